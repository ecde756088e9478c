/*
 * Hands every touch on the compose screen's attach control to MAComposeScreen.onAttachTouch.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ComposeAttachTouchListener implements View.OnTouchListener {
    public final MAComposeScreen screen;

    public ComposeAttachTouchListener(MAComposeScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MAComposeScreen.onAttachTouch(this.screen, view, motionEvent);
        // Returning true consumes the event, so the view's own touch and click handling does not
        // run.
        return true;
    }
}
