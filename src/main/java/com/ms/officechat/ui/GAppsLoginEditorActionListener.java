/*
 * Submits the domain through the login view when the keyboard's Done action fires.
 */
package com.ms.officechat.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class GAppsLoginEditorActionListener implements TextView.OnEditorActionListener {
    private final GAppsLoginView view;

    GAppsLoginEditorActionListener(GAppsLoginView view) {
        this.view = view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            view.submitDomain();
        }
        // Returns false for every action, Done included, so the editor's default handling still
        // runs.
        return false;
    }
}
