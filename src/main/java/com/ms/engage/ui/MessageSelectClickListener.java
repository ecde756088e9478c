/*
 * Row click handler for the message list that reads the row's message from the view tag, which
 * must be an EngageMMessage. Delete mode takes precedence over acknowledgement mode, only delete
 * mode refreshes the row here, and with neither mode on a click does nothing.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageSelectClickListener implements View.OnClickListener {
    final MessageListRecyclerView adapter;

    MessageSelectClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.adapter = messageListRecyclerView;
    }

    @Override
    public void onClick(View view) {
        EngageMMessage engageMMessage = (EngageMMessage) view.getTag();
        if (adapter.deleteMode) {
            MessageListRecyclerView.toggleActionItemSelection(adapter, engageMMessage);
            adapter.notifyListItemChanged(engageMMessage);
        } else if (adapter.ackSelectionMode) {
            MessageListRecyclerView.toggleAckSelection(adapter, engageMMessage);
        }
    }
}
