/*
 * Deletes the conversation through the group settings screen's static deleteConversation when its
 * second action control is clicked.
 */
package com.ms.officechat.ui;

import android.view.View;

class GroupSettingsSecondActionClickListener implements View.OnClickListener {
    private final GroupSettingsScreen screen;

    GroupSettingsSecondActionClickListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        GroupSettingsScreen.deleteConversation(screen);
    }
}
