package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageSelectClickListener implements View.OnClickListener {
    final MessageListRecyclerView view;

    MessageSelectClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public void onClick(View view2) {
        EngageMMessage engageMMessage = (EngageMMessage) view2.getTag();
        if (view.deleteMode) {
            MessageListRecyclerView.toggleActionItemSelection(view, engageMMessage);
            view.notifyListItemChanged(engageMMessage);
        } else if (view.ackSelectionMode) {
            MessageListRecyclerView.toggleAckSelection(view, engageMMessage);
        }
    }
}
