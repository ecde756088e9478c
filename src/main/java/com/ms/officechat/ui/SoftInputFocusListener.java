/*
 * Shows the soft keyboard for the user details screen's mobile number field whenever the view this
 * listener is attached to gains focus; losing focus does nothing.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {

    final UserDetailsActivity userDetailsScreen;

    SoftInputFocusListener(UserDetailsActivity screen) {
        super();
        this.userDetailsScreen = screen;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) userDetailsScreen
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The service lookup can return null, and in that case no keyboard request is made.
            if (imm != null) {
                imm.showSoftInput(userDetailsScreen.mobileEditText,InputMethodManager.SHOW_IMPLICIT);
            }
        }

    }
}
