/*
 * Handles touches for the compose screen, with kind choosing the behaviour. Kind 0 dismisses the
 * screen's popup window when the touch lands outside it and consumes that event. Any other kind
 * passes the touch on to MAComposeScreen.onComposeTouch and never consumes it.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;

public final class ComposeTouchListener implements android.view.View.OnTouchListener {
    public final int kind;
    public final MAComposeScreen screen;

    public ComposeTouchListener(MAComposeScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final boolean onTouch(android.view.View view, android.view.MotionEvent event) {
        int kind1 = kind;
        boolean wasDismissed = false;
        switch (kind1) {
            case 0: {
                MAComposeScreen screen1 = screen;
                screen1.getClass();
                // ACTION_OUTSIDE is compared with getAction() as is, so only a plain outside event
                // matches; any other action leaves the popup open.
                boolean isDismiss = MotionEvent.ACTION_OUTSIDE == event.getAction();
                if (isDismiss) {
                    screen1.popupWindow.dismiss();
                    wasDismissed = true;
                }
                break;
            }
            default: {
                MAComposeScreen.onComposeTouch(this.screen, view, event);
                // Returning false here lets the view run its own touch handling after the compose
                // handler.
                wasDismissed = false;
            }
        }

        return wasDismissed;
    }
}
