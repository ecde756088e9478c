/*
 * Dialog button handler that starts the given activity's upgrade download and then dismisses the
 * dialog; the button index is ignored, so any button wired to it does the same.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class ActivityDismissClickListener implements DialogInterface.OnClickListener {
    public final EngageBaseActivity activity;

    public ActivityDismissClickListener(EngageBaseActivity engageBaseActivity) {
        this.activity = engageBaseActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        EngageBaseActivity engageBaseActivity = this.activity;
        engageBaseActivity.downloadUpgrade();
        dialogInterface.dismiss();
    }
}
