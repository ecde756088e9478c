/*
 * Sends an acknowledgement for a received chat message when its mark-as-read control is tapped,
 * switching the row to a pending look first.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class MarkAsReadClickListener implements View.OnClickListener {

    final MessageListRecyclerView recyclerView;

    final MessageListRecyclerView.LeftChatItemHolder holder;

    MarkAsReadClickListener(MessageListRecyclerView recyclerView, MessageListRecyclerView.LeftChatItemHolder holder) {
        this.recyclerView = recyclerView;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The tapped view must carry its EngageMMessage as its tag.
        final EngageMMessage messageReceived = (EngageMMessage) view.getTag();

        // Nothing happens when offline or when the message is already acknowledged.
        if (!(Utility.isNetworkAvailable(recyclerView.context)) || messageReceived.haveIAcked) {
            return;
        }

        holder.markAsReadLayout.setVisibility(View.GONE);
        // The control is hidden, the bubble is faded to half and a progress bar is shown before
        // the request is sent.
        holder.bubbleLayout.setAlpha(0.5f);
        holder.ackProgressBar.setVisibility(View.VISIBLE);

        Utility.hideKeyboard(recyclerView.activity);

        MessageListRecyclerView.sendGetAckRequest(recyclerView,messageReceived);
    }


}
