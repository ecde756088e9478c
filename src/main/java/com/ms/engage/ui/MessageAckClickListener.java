/*
 * Handles taps on an acknowledgement chat item, checking modes in order. Delete mode toggles
 * selection of the tapped message, and ack selection mode toggles the bound message. Otherwise,
 * with the network up and the tapped message not yet acknowledged, it shows the holder's progress
 * bar and sends the acknowledge request.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class MessageAckClickListener implements View.OnClickListener {
		
		final EngageMMessage message;
		final MessageListRecyclerView.AckChatItemHolder holder;
		final MessageListRecyclerView messageListView;
		
		MessageAckClickListener(MessageListRecyclerView messageListView,EngageMMessage message, MessageListRecyclerView.AckChatItemHolder holder) {
			this.messageListView = messageListView;
			this.message = message;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			
			// The tapped message comes from the view's tag and may differ from the message held at
			// construction. Only ack selection uses the held message.
			EngageMMessage ackmessage = (EngageMMessage) v.getTag();
			
			if(messageListView.deleteMode){
				MessageListRecyclerView.toggleActionItemSelection(messageListView, ackmessage);
				messageListView.notifyListItemChanged(ackmessage);
				return;
			}
			
			if(messageListView.ackSelectionMode){
				MessageListRecyclerView.toggleAckSelection(messageListView, message);
				return;
			}

			if(Utility.isNetworkAvailable(messageListView.context)) {
				// check if the message is not acknowledged by me
				if (!ackmessage.haveIAcked) {
					Utility.hideKeyboard(messageListView.activity);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.startProgress();
					MessageListRecyclerView.sendGetAckRequest(messageListView, ackmessage);
				}
			} 
		}
	}
