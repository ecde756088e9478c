/*
 * Routes a click on a GIF message row by the list's mode: delete mode toggles the row's selection
 * and redraws it, ack-selection mode toggles acknowledgement selection, and otherwise the GIF is
 * opened.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class GifMessageClickListener implements View.OnClickListener {

    final MessageListRecyclerView listView;
    final EngageMMessage message;


    GifMessageClickListener(MessageListRecyclerView listView, EngageMMessage message) {
        this.listView = listView;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // The clicked message comes from the view's tag, while the ack branch uses the message
        // given to the constructor.
        EngageMMessage message = (EngageMMessage) view.getTag();
        if (listView.deleteMode) {
            MessageListRecyclerView.toggleActionItemSelection(listView, message);
            listView.notifyListItemChanged(message);
        } else if (listView.ackSelectionMode) {
            MessageListRecyclerView.toggleAckSelection(listView, this.message);
        } else {
            listView.openGifImage(listView.context, message);
        }
    }
}
