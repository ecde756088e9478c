/*
 * Handles clicks on an integration message in the message list. Outside selection mode it opens
 * the message through the adapter's web redirect. In selection mode it toggles that message's
 * selection and redraws the list.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class IntegrationWebClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final EngageMMessage message;

    IntegrationWebClickListener(MessageListAdapter adapter, EngageMMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.selectionMode) {
            adapter.redirectToWeb(message);
        } else {
            // Reads the message from the view's tag rather than the captured one, so the tag must
            // hold an EngageMMessage.
            EngageMMessage clickedMessage = (EngageMMessage) v.getTag();
            MessageListAdapter.toggleMessageSelection(adapter, clickedMessage);
            adapter.notifyDataSetChanged();
        }
    }
}
