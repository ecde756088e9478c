/*
 * Sends the setting for who may send messages in the screen's project when a radio option is
 * picked. Each of the three known ids sets refreshing, shows the progress dialog, and makes the
 * same request with its own one-letter code. The activity from activityRef is cast to
 * ICacheModifiedListener, so it must implement that interface.
 */
package com.ms.officechat.ui;

import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import com.ms.engage.utils.RequestUtility;
import com.ms.officechat.R;

import ms.imfusion.comm.ICacheModifiedListener;

class GroupSettingsSendingRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final GroupSettingsScreen screen;

    GroupSettingsSendingRadioListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any id outside the three cases, such as the -1 RadioGroup gives after clearCheck, is
        // ignored, and no flag, dialog or request is triggered.
        switch (checkedId) {
            case R.id.radio_domain_admin:
                screen.refreshing = true;
                screen.showProgressDialog();
                RequestUtility.sendOCIMSendingInGroupRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "S", screen.project);
                break;
            case R.id.radio_domain_admin_network:
                screen.refreshing = true;
                screen.showProgressDialog();
                RequestUtility.sendOCIMSendingInGroupRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "G", screen.project);
                break;
            case R.id.radio_user:
                screen.refreshing = true;
                screen.showProgressDialog();
                RequestUtility.sendOCIMSendingInGroupRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "B", screen.project);
                break;
            default:
                break;
        }
    }
}
