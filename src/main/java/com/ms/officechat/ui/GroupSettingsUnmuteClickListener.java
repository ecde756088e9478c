/*
 * Unmutes the screen's project from the mute dialog. It clears the local flag and redraws the mute
 * state first, then sends the unmute request, and it closes the dialog in every case.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

class GroupSettingsUnmuteClickListener implements View.OnClickListener {
    private final GroupSettingsScreen screen;

    GroupSettingsUnmuteClickListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // When offline, nothing is changed or sent, but the dialog still closes below.
        if (Utility.isNetworkAvailable((Context) screen.activityRef.get())) {
            screen.project.isMute = false;
            screen.refreshMuteState();
            // The project is cast to MModel to read its id, and the reply goes to
            // Cache.responseHandler.
            RequestUtility.sendUnmuteConversationRequest(((MModel) screen.project).id, (ICacheModifiedListener) screen.activityRef.get(), Cache.responseHandler);
        }
        screen.muteDialog.dismiss();
    }
}
