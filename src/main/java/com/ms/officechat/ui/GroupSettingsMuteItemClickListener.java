/*
 * Applies the mute choice at the tapped list position through the screen, then closes the mute
 * dialog.
 */
package com.ms.officechat.ui;

import android.view.View;
import android.widget.AdapterView;

class GroupSettingsMuteItemClickListener implements AdapterView.OnItemClickListener {
    private final GroupSettingsScreen screen;

    GroupSettingsMuteItemClickListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is passed on unchanged, and handleMuteConversation decides what each
        // index means.
        screen.handleMuteConversation(position);
        screen.muteDialog.dismiss();
    }
}
