/*
 * Copies the completed/pending radio choice into originalItem.isCompleted and calls markEdited
 * only when the state actually changes.
 */
package com.ms.engage.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ms.engage.R;

class ToDoStatusCheckListener implements RadioGroup.OnCheckedChangeListener {
	final ToDoDetailsActivity activity;

	ToDoStatusCheckListener(ToDoDetailsActivity activity) {
		this.activity = activity;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
		if (radioButton.isChecked()) {
			// Choosing completed on an item that is already completed, or pending on one that is
			// already pending, leaves everything as it was.
			if (checkedId == R.id.completed_todo && !activity.originalItem.isCompleted) {
				ToDoDetailsActivity.markEdited(activity);
				activity.originalItem.isCompleted = true;
			} else if (checkedId == R.id.pending_todo && activity.originalItem.isCompleted) {
				ToDoDetailsActivity.markEdited(activity);
				activity.originalItem.isCompleted = false;
			}
		}
	}
}
