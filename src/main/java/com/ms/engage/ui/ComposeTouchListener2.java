package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ComposeTouchListener2 implements View.OnTouchListener {
    public final MAComposeScreen screen;

    public ComposeTouchListener2(MAComposeScreen mAComposeScreen) {
        this.screen = mAComposeScreen;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MAComposeScreen.onAttachTouch(this.screen, view, motionEvent);
        // Always consumes the touch, so the view's own touch and click handling never run.
        return true;
    }
}
