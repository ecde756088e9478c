/*
 * Passes touches on a compose-screen view to MAComposeScreen.onPresenceDrawableTouch, together
 * with the TextView captured at construction.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class ComposeTextTouchListener implements View.OnTouchListener {
    public final MAComposeScreen screen;
    public final TextView textView;

    public ComposeTextTouchListener(MAComposeScreen mAComposeScreen, TextView textView) {
        this.screen = mAComposeScreen;
        this.textView = textView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MAComposeScreen.onPresenceDrawableTouch(this.screen, this.textView, view, motionEvent);
        // The event is always consumed here, and the static handler decides what each touch does.
        return true;
    }
}
