/*
 * Applies a choice from the task-type dialog: it updates the icon and label views, stores the
 * chosen entry's id in selectedAssigneeId and sets hasUnsavedChanges. Position 0 clears the
 * choice.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

class TaskTypeDialogListener implements DialogInterface.OnClickListener {
    final AdvancedTaskDetails taskDetails;
    final TextAwesome taskTypeImageTextAwesome;
    final TextView taskTypeTextView;

    TaskTypeDialogListener(AdvancedTaskDetails advancedtaskdetails,
                           TextAwesome textawesome, TextView textview) {
        taskDetails = advancedtaskdetails;
        taskTypeImageTextAwesome = textawesome;
        taskTypeTextView = textview;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != 0){
            // For any other position, items maps the position to a key into
            // TaskCache.taskTypeList, whose String[] value holds at index 1 a string resource name
            // that is passed with the icon view to Utility.getStringResourceByName.
            String stringcode = ((String[]) TaskCache.taskTypeList.get(taskDetails.items.get(which)))[1];
            Utility.getStringResourceByName((Context) taskDetails.contextRef.get(), stringcode, taskTypeImageTextAwesome);
            taskTypeTextView.setText(taskDetails.reviewerList.get(which).toString());
            taskDetails.selectedAssigneeId = "" + taskDetails.items.get(which);
            taskDetails.hasUnsavedChanges=true;
        }else {
            // Position 0 shows the fa_times_circle_o icon, the first reviewerList label and an
            // empty id, and still sets hasUnsavedChanges even when nothing was chosen before.
            taskTypeImageTextAwesome.setText(R.string.fa_times_circle_o);
            taskTypeTextView.setText(taskDetails.reviewerList.get(0).toString());
            taskDetails.selectedAssigneeId = "";
            taskDetails.hasUnsavedChanges=true;
        }
        dialog.dismiss();
    }
}
