package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.utils.Utility;

/**
 * Acknowledge button of a message that asks for a read receipt. The button's tag holds the
 * message; the request goes out only online and only once per message.
 */
class AckButtonClickListener implements View.OnClickListener {
    final MessageListRecyclerView recyclerView;
    final View acknowledgeIcon;
    final View messageContainer;
    final View progressBar;

    AckButtonClickListener(MessageListRecyclerView recyclerView, View acknowledgeIcon, View messageContainer, View progressBar) {
        this.recyclerView = recyclerView;
        this.acknowledgeIcon = acknowledgeIcon;
        this.messageContainer = messageContainer;
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View view) {
        EngageMMessage message = (EngageMMessage) view.getTag();
        if (!Utility.isNetworkAvailable(recyclerView.context) || message.haveIAcked) {
            return;
        }
        // Pending state until the ack answer refreshes the row.
        acknowledgeIcon.setVisibility(View.GONE);
        messageContainer.setAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);
        Utility.hideKeyboard(recyclerView.activity);
        MessageListRecyclerView.sendGetAckRequest(recyclerView, message);
    }
}
