/*
 * Handles taps on message rows whose view tag holds their EngageMMessage. In delete mode, the
 * message's selection is toggled and its row redrawn; in acknowledge-selection mode, only the
 * acknowledgement selection is toggled. Delete mode is checked first, and otherwise the tap does
 * nothing.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageClickListener implements View.OnClickListener {
    final MessageListRecyclerView list;

    MessageClickListener(MessageListRecyclerView messageListRecyclerView) {
        super();
        this.list = messageListRecyclerView;
    }

    public void onClick(View v) {
        EngageMMessage message = (EngageMMessage) v.getTag();
        if (this.list.deleteMode) {
            MessageListRecyclerView.toggleActionItemSelection(this.list, message);
            this.list.notifyListItemChanged(message);
        } else if (this.list.ackSelectionMode) {
            MessageListRecyclerView.toggleAckSelection(this.list, message);
        }
    }
}
