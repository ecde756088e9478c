/*
 * Sends who may view the member list for the screen's project when one of two radio options is
 * picked. The listener flags the screen as refreshing, shows progress, and passes the option's
 * code to the request.
 */
package com.ms.officechat.ui;

import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import com.ms.engage.utils.RequestUtility;
import com.ms.officechat.R;

import ms.imfusion.comm.ICacheModifiedListener;

class GroupSettingsMemberListRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final GroupSettingsScreen screen;

    GroupSettingsMemberListRadioListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // An unmatched id, including -1 from a cleared group, does nothing, so refreshing is only
        // set when a request actually goes out.
        if (checkedId == R.id.radio_any_user_member_list) {
            screen.refreshing = true;
            screen.showProgressDialog();
            RequestUtility.sendOCCanViewMemberListGroupRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "B", screen.project);
        } else if (checkedId == R.id.radio_domain_grp_admin_member_list) {
            screen.refreshing = true;
            screen.showProgressDialog();
            RequestUtility.sendOCCanViewMemberListGroupRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "G", screen.project);
        }
    }
}
