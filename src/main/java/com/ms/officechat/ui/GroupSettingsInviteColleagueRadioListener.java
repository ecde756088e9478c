/*
 * Sends the invite-colleague setting for the screen's project when one of its two radio options is
 * picked. The listener sets refreshing, shows the progress dialog, then sends that option's code
 * along with the screen's transaction listener.
 */
package com.ms.officechat.ui;

import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import com.ms.engage.utils.RequestUtility;
import com.ms.officechat.R;

import ms.imfusion.comm.ICacheModifiedListener;

class GroupSettingsInviteColleagueRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final GroupSettingsScreen screen;

    GroupSettingsInviteColleagueRadioListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids other than these two, such as -1 after a cleared check, fall through without any
        // request or progress dialog.
        if (checkedId == R.id.radio_group_admin_other_member_invite) {
            screen.refreshing = true;
            screen.showProgressDialog();
            RequestUtility.sendOCGroupInviteColleagueRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "N", screen.project);
        } else if (checkedId == R.id.radio_normal_user_other_member_invite) {
            screen.refreshing = true;
            screen.showProgressDialog();
            RequestUtility.sendOCGroupInviteColleagueRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "Y", screen.project);
        }
    }
}
