/*
 * Handles the cancel button of the to-do discard dialog, and only closes that dialog.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class ToDoDiscardCancelClickListener implements View.OnClickListener {

    final AppCompatDialog dialog;

    /**
     * Only the dialog is kept; the activity is left untouched.
     */
    ToDoDiscardCancelClickListener(ToDoDetailsActivity activity, AppCompatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
