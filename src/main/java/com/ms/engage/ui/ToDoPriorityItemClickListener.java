package com.ms.engage.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;

class ToDoPriorityItemClickListener implements AdapterView.OnItemClickListener {
	final ToDoDetailsActivity activity;

	ToDoPriorityItemClickListener(ToDoDetailsActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row must carry its Priority under the R.id.about_list tag key.
		ToDoItem.Priority selectedPriority = (ToDoItem.Priority) view.getTag(R.id.about_list);
		activity.reservedCount = selectedPriority.priority;
		activity.priorityDialog.dismiss();

		// Choosing the current priority only closes the dialog, because the values then match.
		boolean priorityChanged = activity.reservedCount != activity.editedItem.priority.priority;
		if (priorityChanged) {
			ToDoDetailsActivity.markEdited(activity);
			activity.originalItem.priority.priority = activity.reservedCount;
			activity.editedItem.priority.priority = activity.reservedCount;
			activity.originalItem.position = ToDosCache.getLastPositionOfPriority(activity.reservedCount);
			TextView priorityValue = activity.findViewById(R.id.priority_value);
			priorityValue.setText(selectedPriority.name);
		}
	}
}
