package com.ms.engage.ui;

import android.text.Editable;
import android.text.TextWatcher;

class TodoTitleWatcher implements TextWatcher {
	final ToDoDetailsActivity activity;

	TodoTitleWatcher(ToDoDetailsActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Blank or whitespace-only text is ignored, as is text that matches originalItem's title after
	 * trimming. The stored title keeps its spaces.
	 */
	public void afterTextChanged(Editable s) {
		if (!s.toString().trim().isEmpty() && !s.toString().trim().equals(activity.originalItem.title)) {
			ToDoDetailsActivity.markEdited(activity);
			activity.originalItem.title = s.toString();
		}
	}
}
