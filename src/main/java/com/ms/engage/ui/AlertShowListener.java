/*
 * Keeps the positive and negative buttons of an AlertDialog in their normal letter case once the
 * dialog is on screen.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.SoftReference;

public final class AlertShowListener implements android.content.DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public AlertShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        SoftReference baseIntsance = BaseActivity.baseIntsance;
        // Runs after the dialog is shown, when both buttons exist, and turns off all-caps on each.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
    }
}
