/*
 * A dialog button handler that starts the activity's downloadUpgrade and then dismisses the dialog
 * that was clicked.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class EngageConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final EngageBaseActivity activity;

    public EngageConfirmListener(EngageBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * The button index is ignored, so any button wired to this listener starts the download.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        EngageBaseActivity activity = this.activity;
        activity.downloadUpgrade();
        dialogInterface.dismiss();
    }
}
