/*
 * Routes a tap on a message row whose tag holds the message. Outside delete mode it opens the
 * message on the web. In delete mode it toggles either the acknowledgement selection or the action
 * selection, and it refreshes the row here only for the action selection.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageListClickListener implements View.OnClickListener {
	final MessageListRecyclerView listView;

	MessageListClickListener(MessageListRecyclerView messageListRecyclerView) {
		this.listView = messageListRecyclerView;
	}

	@Override
	public void onClick(View v) {
		EngageMMessage message = (EngageMMessage) v.getTag();
		
		if(!listView.deleteMode)
		{
			listView.redirectToWeb( message);
		}
		else
		{
			if(listView.ackSelectionMode)
			{
				MessageListRecyclerView.toggleAckSelection(listView, message);
			}
			else
			{
				MessageListRecyclerView.toggleActionItemSelection(listView, message);
				listView.notifyListItemChanged(message);
				
			}
		}
	}
}
