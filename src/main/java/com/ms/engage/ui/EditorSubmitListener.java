/*
 * Saves the custom status when the keyboard's Done action fires on the status text field.
 */
package com.ms.engage.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorSubmitListener implements TextView.OnEditorActionListener {
    final AddCustomStatusScreen screen;

    EditorSubmitListener(AddCustomStatusScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            screen.saveCustomStatus();
            // Returning true consumes Done. Other actions return false and keep their default
            // handling.
            return true;
        }
        return false;
    }
}
