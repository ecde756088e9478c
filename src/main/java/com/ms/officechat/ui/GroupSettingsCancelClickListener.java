/*
 * Closes the group settings screen's mute dialog when its cancel control is clicked, with no other
 * effect.
 */
package com.ms.officechat.ui;

import android.view.View;

class GroupSettingsCancelClickListener implements View.OnClickListener {
    private final GroupSettingsScreen screen;

    GroupSettingsCancelClickListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.muteDialog.dismiss();
    }
}
