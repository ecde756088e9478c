/*
 * Click listener that dismisses the dialog it was given at construction whenever the view it is
 * attached to is clicked.
 */
package com.ms.engage.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

public final class DialogDismissListener implements View.OnClickListener {

    public final AppCompatDialog dialog;

    @Override
    public final void onClick(View view) {
        AppCompatDialog dialog = this.dialog;
        dialog.dismiss();
    }

    public DialogDismissListener(AppCompatDialog dialog) {
        this.dialog = dialog;
    }
}
