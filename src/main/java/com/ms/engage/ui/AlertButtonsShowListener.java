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
        // -1 and -2 are the positive and negative buttons. They exist only once the dialog is
        // shown, which is why this runs in onShow.
        alertDialog.getButton(-1).setAllCaps(false);
        alertDialog.getButton(-2).setAllCaps(false);
    }
}
