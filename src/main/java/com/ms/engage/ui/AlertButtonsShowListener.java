package com.ms.engage.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class AlertButtonsShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public AlertButtonsShowListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog alertDialog = this.dialog;
        // The positive and negative buttons exist only once the dialog is shown, which is why
        // this runs in onShow.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
    }
}
