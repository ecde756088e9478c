/*
 * Handles taps on an acknowledgement chat item, checking modes in order. Delete mode toggles
 * selection of the tapped message, and ack selection mode toggles the message given at
 * construction. Otherwise, when the network is available and the message isn't acknowledged yet,
 * it shows the row's progress bar and sends an acknowledge request.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

class MessageItemClickListener implements View.OnClickListener {
    final MessageListRecyclerView.AckChatItemHolder holder;
    final MessageListRecyclerView view;
    final EngageMMessage messageObj;

    MessageItemClickListener(MessageListRecyclerView view, EngageMMessage message, MessageListRecyclerView.AckChatItemHolder holder) {
        this.view = view;
        this.messageObj = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The tapped view's tag must hold its EngageMMessage. That message drives selection and
        // the request, while messageObj is only used in ack selection mode.
        EngageMMessage msg = (EngageMMessage) v.getTag();
        if (view.deleteMode) {
            MessageListRecyclerView.toggleActionItemSelection(view, msg);
            view.notifyListItemChanged(msg);
            return;
        }

        if (view.ackSelectionMode) {
            MessageListRecyclerView.toggleAckSelection(view, this.messageObj);
            return;
        }
        if (!Utility.isNetworkAvailable(view.context)) {
            return;
        }
        if (msg.haveIAcked) //already acked, return
        {
            return;
        }
        Utility.hideKeyboard(view.activity);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.startProgress();
        MessageListRecyclerView.sendGetAckRequest(view, msg);
    }
}
