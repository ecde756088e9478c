/*
 * Opens a date-only picker for a to-do's due date. A chosen date fills the field, becomes the
 * layout's tag and is stored in originalItem.dueDate as epoch milliseconds. Clearing empties all
 * three, and 0 means no due date; the picker starts on the stored date or today and offers Clear
 * only when a date exists.
 */
package com.ms.engage.ui;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.utils.TimeUtility;

import java.util.Date;

class ToDoDueDateClickListener implements View.OnClickListener {

	final TextInputLayout layout;
	final ToDoDetailsActivity activity;

	ToDoDueDateClickListener(ToDoDetailsActivity activity, TextInputLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	public void onClick(View v) {
		new SlideDateTimePicker.Builder(activity.getSupportFragmentManager())
				.setListener(new SlideDateTimeListener() {
					public void onDateTimeSet(Date date) {
						// Any chosen date marks the to-do as edited and refreshes the toolbar
						// actions, even if it matches the previous date.
						String dateTime = TimeUtility.formatTimeOfByUserDate(date.getTime());
						layout.getEditText().setText(dateTime);
						layout.setTag(date);
						activity.originalItem.dueDate = date.getTime();
						activity.isEditing = true;
						activity.refreshToolbarActions();
					}

					public void onDateTimeCancel() {
					}

					public void onDateTimeClear() {
						// Edit state is raised only when the field had text, so clearing an
						// already empty field leaves isEditing unchanged.
						String currentValue = layout.getEditText().getText().toString();
						if (!currentValue.isEmpty()) {
							activity.isEditing = true;
							activity.refreshToolbarActions();
						}
						layout.getEditText().setText("");
						layout.setTag(null);
						activity.originalItem.dueDate = 0L;
					}
				})
				.setInitialDate(activity.originalItem.dueDate != 0L ? new Date(activity.originalItem.dueDate) : new Date())
				.setShowClear(activity.originalItem.dueDate != 0L)
				.setShowDateOnly(true)
				.build()
				.show();
	}
}
