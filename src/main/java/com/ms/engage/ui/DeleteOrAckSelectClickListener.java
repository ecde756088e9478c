/*
 * Routes a tap on a message row to the list's selection logic, using the message stored as the
 * view's tag.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class DeleteOrAckSelectClickListener implements View.OnClickListener
{
	final MessageListRecyclerView listView;
	
	DeleteOrAckSelectClickListener(MessageListRecyclerView recyclerView) {
		listView = recyclerView;
	}
	
	@Override
	public void onClick(View v) {
		EngageMMessage message = (EngageMMessage) v.getTag();
		// Delete mode wins over acknowledgement mode, and only delete mode refreshes the row. In
		// neither mode the tap does nothing.
		if (listView.deleteMode) {
			MessageListRecyclerView.toggleActionItemSelection(listView, message);
			listView.notifyListItemChanged(message);
		} else if (listView.ackSelectionMode) {
			MessageListRecyclerView.toggleAckSelection(listView, message);
		}
	}
}
