package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageClickListener2 implements View.OnClickListener {
    final MessageListRecyclerView view;

    MessageClickListener2(MessageListRecyclerView messageListRecyclerView) {
        this.view = messageListRecyclerView;
    }

    @Override
    public void onClick(View view2) {
        if (view.deleteMode) {
            EngageMMessage engageMMessage = (EngageMMessage) view2.getTag();
            MessageListRecyclerView.toggleActionItemSelection(view, engageMMessage);
            view.notifyListItemChanged(engageMMessage);
        }
    }
}
