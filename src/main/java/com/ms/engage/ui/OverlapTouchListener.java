package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the overlay shown while the bottom sheet is expanded: resets or collapses the sheets.
 */
public final class OverlapTouchListener implements View.OnTouchListener {
    public final int kind;
    public final MAComposeScreen screen;

    public OverlapTouchListener(MAComposeScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return MAComposeScreen.handleBottomSheetTouch(screen, view, event);
    }
}
