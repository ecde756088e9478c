/*
 * When the listened-to dialog is dismissed, also dismisses the activity's filter dialog, if one is
 * open, and clears the reference to it.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class ToDoListDialogDismissListener implements DialogInterface.OnDismissListener {

    final ToDoListActivityOld activity;

    ToDoListDialogDismissListener(ToDoListActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity.filterDialog != null) {
            activity.filterDialog.dismiss();
            // Setting the field to null lets later code see that no filter dialog is open, and
            // makes a repeated dismissal do nothing.
            activity.filterDialog = null;
        }
    }
}
