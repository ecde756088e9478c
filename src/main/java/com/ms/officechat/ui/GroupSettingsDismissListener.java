/*
 * Brings the mute switch back in line with the screen's mute state each time the mute dialog
 * closes.
 */
package com.ms.officechat.ui;

import android.content.DialogInterface;

class GroupSettingsDismissListener implements DialogInterface.OnDismissListener {
    private final GroupSettingsScreen screen;

    GroupSettingsDismissListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is detached first so a checked-state change made by the refresh doesn't
        // fire the toggle handler. Both steps are skipped while the switch is null.
        if (screen.muteSwitch != null) {
            screen.muteSwitch.setOnCheckedChangeListener(null);
        }
        screen.refreshMuteState();
        if (screen.muteSwitch != null) {
            screen.muteSwitch.setOnCheckedChangeListener(screen.muteToggleListener);
        }
    }
}
