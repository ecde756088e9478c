/*
 * Copies each edited field of the to-do item back onto the original item, then closes the dialog
 * and the details screen with result code 0.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

class ToDoDetailsRevertListener implements View.OnClickListener {

    final AppCompatDialog dialog;
    final ToDoDetailsActivity activity;

    ToDoDetailsRevertListener(ToDoDetailsActivity activity, AppCompatDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.isActivityPerformed = true;
        activity.originalItem.isCompleted = activity.editedItem.isCompleted;
        activity.originalItem.title = activity.editedItem.title;
        activity.originalItem.position = activity.editedItem.position;
        // Only the inner priority value is copied, so originalItem keeps its own priority object.
        activity.originalItem.priority.priority = activity.editedItem.priority.priority;
        activity.originalItem.status = activity.editedItem.status;
        activity.originalItem.dueDate = activity.editedItem.dueDate;
        // A result code of 0 is Activity.RESULT_CANCELED.
        activity.setResult(0);
        activity.finish();
    }
}
