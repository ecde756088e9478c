/*
 * Handles a tap on a message's integration text in MessageListRecyclerView. Outside delete mode it
 * opens the message on the web; in delete mode it toggles the message's acknowledgement selection
 * or its action selection instead.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class IntegrationTextClickListener implements View.OnClickListener {
    final MessageListRecyclerView messageList;

    IntegrationTextClickListener(MessageListRecyclerView messageList) {
        this.messageList = messageList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        final MessageListRecyclerView messageList = this.messageList;
        // The tapped view must carry its EngageMMessage as its tag.
        EngageMMessage message = (EngageMMessage) v.getTag();
        if (!messageList.deleteMode) {
            messageList.redirectToWeb(message);
        } else if (messageList.ackSelectionMode) {
            MessageListRecyclerView.toggleAckSelection(messageList, message);
        } else {
            MessageListRecyclerView.toggleActionItemSelection(messageList, message);
            messageList.notifyListItemChanged(message);
        }
    }
}
