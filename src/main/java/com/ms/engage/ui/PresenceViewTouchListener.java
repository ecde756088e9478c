package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the presence banner when it shows no info icon: a touch release is handled as a banner
 * click and every touch is consumed.
 */
public final class PresenceViewTouchListener implements View.OnTouchListener {
    public final MAComposeScreen screen;

    public PresenceViewTouchListener(MAComposeScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            screen.handlePresenceInfoClick();
        }
        return true;
    }
}
