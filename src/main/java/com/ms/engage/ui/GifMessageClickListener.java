package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class GifMessageClickListener implements View.OnClickListener {

    final MessageListRecyclerView tempLayoutView;
    final EngageMMessage message;


    GifMessageClickListener(MessageListRecyclerView guestsListDisplayLayoutView, EngageMMessage message) {
        tempLayoutView = guestsListDisplayLayoutView;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // Delete mode and GIF opening use the message in the view's tag. Ack selection uses the
        // message given at construction.
        EngageMMessage message = (EngageMMessage) view.getTag();
        if (tempLayoutView.deleteMode) {
            MessageListRecyclerView.toggleActionItemSelection(tempLayoutView, message);
            tempLayoutView.notifyListItemChanged(message);
        } else if (tempLayoutView.ackSelectionMode) {
            MessageListRecyclerView.toggleAckSelection(tempLayoutView, this.message);
        } else {
            tempLayoutView.openGifImage(tempLayoutView.context, message);
        }
    }
}
