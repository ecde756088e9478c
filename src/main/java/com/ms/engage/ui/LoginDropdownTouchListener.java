/*
 * Opens the login domain field's suggestion dropdown when that field is pressed while it shows a
 * right-hand drawable. When there is no adapter or filter, the press goes to the field's normal
 * touch handling.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.utils.Utility;

class LoginDropdownTouchListener implements View.OnTouchListener {
    final LoginView loginView;

    LoginDropdownTouchListener(LoginView loginView) {
        this.loginView = loginView;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_DOWN, and only while the domain field shows a right compound
        // drawable (index 2).
        if (this.loginView.domainEdit.getCompoundDrawables()[2] == null || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (this.loginView.domainAdapter == null || this.loginView.domainAdapter.getFilter() == null) {
            // The field's own onTouchEvent result is returned, so normal editing behaviour
            // applies.
            return this.loginView.domainEdit.onTouchEvent(event);
        }
        // Turning focus off keeps the press from putting the field into text entry while the
        // dropdown opens.
        this.loginView.domainEdit.setFocusableInTouchMode(false);
        this.loginView.domainEdit.setFocusable(false);
        Utility.hideKeyboard((Activity) LoginView.activityRef.get());
        this.loginView.domainEdit.showDropDown();
        // Returns false even after opening the dropdown, so the event is not marked consumed.
        return false;
    }
}
