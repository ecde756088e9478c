/*
 * Shows the soft keyboard for the screen's status text field when the watched view gains focus.
 * Losing focus does nothing.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FocusShowKeyboardListener implements View.OnFocusChangeListener {
    final AddCustomStatusScreen screen;

    FocusShowKeyboardListener(AddCustomStatusScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Skips the request if the input method service is unavailable. SHOW_IMPLICIT asks for
            // the keyboard as a non-explicit request.
            if (imm != null) {
                imm.showSoftInput(screen.statusEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
