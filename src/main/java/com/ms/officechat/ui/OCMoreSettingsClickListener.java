/*
 * Opens the sign-out dialog on the more settings screen when the attached view is clicked.
 */
package com.ms.officechat.ui;

import android.view.View;

class OCMoreSettingsClickListener implements View.OnClickListener {
    private final OCMoreSettingsScreen screen;

    OCMoreSettingsClickListener(OCMoreSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.showSignOutDialog();
    }
}
