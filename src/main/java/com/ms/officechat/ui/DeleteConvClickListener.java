/*
 * Dialog button handler for the team members screen. It deletes that screen's conversation, if one
 * is set, through Utility.deleteConv, using the current base activity as context. It then closes
 * the screen with result code 1015.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Utility;

import ms.imfusion.model.MModel;

class DeleteConvClickListener implements DialogInterface.OnClickListener {
    final TeamMembersListScreen membersScreen;

    DeleteConvClickListener(TeamMembersListScreen screen) {
        super();
        membersScreen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if(membersScreen.conversation != null)
            Utility.deleteConv((Context) BaseActivity.baseIntsance.get(), ((MModel)(membersScreen.conversation)).id);
        // The result is set and the screen finished even when there was no conversation to delete.
        membersScreen.setResult(1015);
        membersScreen.finish();
    }
}
