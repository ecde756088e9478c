/*
 * Leaves the conversation through the group settings screen's static leaveConversation when its
 * first action control is clicked.
 */
package com.ms.officechat.ui;

import android.view.View;

class GroupSettingsFirstActionClickListener implements View.OnClickListener {
    private final GroupSettingsScreen screen;

    GroupSettingsFirstActionClickListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        GroupSettingsScreen.leaveConversation(screen);
    }
}
