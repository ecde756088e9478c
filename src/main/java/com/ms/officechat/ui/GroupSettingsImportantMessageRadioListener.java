/*
 * Sends the chosen important-message setting for the screen's project to the server when a radio
 * option in this group is picked. Each of the three known ids marks the screen as refreshing,
 * shows the progress dialog, then makes the same request with its own one-letter code. The
 * activity from activityRef must implement ICacheModifiedListener, or the cast fails.
 */
package com.ms.officechat.ui;

import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import com.ms.engage.utils.RequestUtility;
import com.ms.officechat.R;

import ms.imfusion.comm.ICacheModifiedListener;

class GroupSettingsImportantMessageRadioListener implements RadioGroup.OnCheckedChangeListener {
    private final GroupSettingsScreen screen;

    GroupSettingsImportantMessageRadioListener(GroupSettingsScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any other id sends nothing and leaves refreshing and the dialog as they were. This
        // includes the -1 that RadioGroup reports when its check is cleared.
        switch (checkedId) {
            case R.id.radio_important_domain_admin:
                screen.refreshing = true;
                screen.showProgressDialog();
                RequestUtility.sendOCImportantMessageRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "S", screen.project);
                break;
            case R.id.radio_important_domain_admin_network:
                screen.refreshing = true;
                screen.showProgressDialog();
                RequestUtility.sendOCImportantMessageRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "G", screen.project);
                break;
            case R.id.radio_important_user:
                screen.refreshing = true;
                screen.showProgressDialog();
                RequestUtility.sendOCImportantMessageRequest((ICacheModifiedListener) screen.activityRef.get(), screen.getIHttpTransactionListener(), "B", screen.project);
                break;
            default:
                break;
        }
    }
}
