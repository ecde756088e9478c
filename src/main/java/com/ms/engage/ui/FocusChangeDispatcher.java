/*
 * Sends focus changes to one of two screens. A sourceType of 0 goes to FeedDetailsView, and any
 * other value goes to MAComposeScreen.
 */
package com.ms.engage.ui;

import android.view.View;

public final class FocusChangeDispatcher implements View.OnFocusChangeListener {

    private final Object target;
    private final int    sourceType;

    public FocusChangeDispatcher(EngageBaseActivity target, int value) {
        sourceType = value;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {

        // The target is cast to match sourceType, so a target of the other type throws
        // ClassCastException.
        switch (sourceType) {
        case 0:
            ((FeedDetailsView) target).onFocusChange(view, hasFocus);
            break;
        default:
            MAComposeScreen.onConversationFocusChange((MAComposeScreen) target, view, hasFocus);
            break;
        }
    }
}
