/*
 * Handles taps on a message's acknowledgement bubble in the message list, acting on whether the
 * list adapter is in selection mode. In selection mode a tap selects or deselects the message;
 * otherwise it sends an acknowledgement request.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class AckBubbleClickListener implements View.OnClickListener {

    final MessageListAdapter adapter;
    final EngageMMessage message;
    /**
     * The view given at construction, which is passed on for the ack request instead of the view
     * that received the click.
     */
    final View view;

    AckBubbleClickListener(MessageListAdapter adapter, EngageMMessage message, View view) {
        this.adapter = adapter;
        this.message = message;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        if (adapter.selectionMode) {
            MessageListAdapter.toggleMessageSelection(adapter, message);
            // Every row is redrawn so that the selection state shown on screen follows the toggle.
            adapter.notifyDataSetChanged();
        } else {
            MessageListAdapter.sendAckRequest(adapter, message, this.view);
        }
    }
}
