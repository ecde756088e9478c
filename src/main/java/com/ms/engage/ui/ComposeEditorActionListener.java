package com.ms.engage.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ms.engage.utils.Utility;

public final class ComposeEditorActionListener implements TextView.OnEditorActionListener {
    public final MAComposeScreen screen;

    public ComposeEditorActionListener(MAComposeScreen mAComposeScreen) {
        this.screen = mAComposeScreen;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        MAComposeScreen mAComposeScreen = this.screen;
        mAComposeScreen.getClass();
        boolean handled = true;
        // Only the Done action hides the keyboard and returns true to consume the event. Any other
        // code returns false, so the default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utility.hideKeyboard((Activity) mAComposeScreen._instance.get());
        } else {
            handled = false;
        }
        return handled;
    }
}
