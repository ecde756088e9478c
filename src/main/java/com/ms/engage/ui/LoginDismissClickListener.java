/*
 * Hides the soft keyboard opened for the given input field, then dismisses the login screen's SSO
 * dialog. The keyboard service comes from the activity held in LoginView.activityRef, which must
 * still be live.
 */
package com.ms.engage.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class LoginDismissClickListener implements View.OnClickListener {
    final EditText inputField;
    final LoginView loginView;

    LoginDismissClickListener(LoginView loginView, EditText editText) {
        this.loginView = loginView;
        this.inputField = editText;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ((InputMethodManager) ((LoginView) LoginView.activityRef.get()).getSystemService("input_method")).hideSoftInputFromWindow(this.inputField.getWindowToken(), 0);
        this.loginView.ssoDialog.dismiss();
    }
}
