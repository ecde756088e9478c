package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the presence banner when it shows no info icon: any touch is handled as a banner click
 * and consumed.
 */
public final class PresenceViewTouchListener implements View.OnTouchListener {
    public final MAComposeScreen screen;

    public PresenceViewTouchListener(MAComposeScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        screen.handlePresenceInfoClick();
        return true;
    }
}
