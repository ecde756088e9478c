/*
 * Handles taps on a GIF message preview according to the list's current mode. In delete mode it
 * toggles the tapped message's selection and redraws that row, in acknowledgement selection mode
 * it toggles acknowledgement selection, and otherwise it opens the GIF.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class GifPreviewClickListener implements View.OnClickListener {
    final MessageListRecyclerView list;
    final EngageMMessage message;

    GifPreviewClickListener(MessageListRecyclerView messageListRecyclerView, EngageMMessage engageMMessage) {
        this.list = messageListRecyclerView;
        this.message = engageMMessage;
    }

    @Override
    public void onClick(View v) {
        EngageMMessage tagMessage = (EngageMMessage) v.getTag();
        if (list.deleteMode) {
            MessageListRecyclerView.toggleActionItemSelection(list, tagMessage);
            list.notifyListItemChanged(tagMessage);
        } else if (list.ackSelectionMode) {
            // This branch uses the message given at construction, while the other two branches use
            // the message stored in the view's tag.
            MessageListRecyclerView.toggleAckSelection(list, message);
        } else {
            list.openGifImage(list.context, tagMessage);
        }
    }
}
