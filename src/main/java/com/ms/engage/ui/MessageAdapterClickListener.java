/*
 * Handles clicks on message list rows only while the adapter is in selection mode, toggling that
 * message's selection and redrawing the list.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageAdapterClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;

    MessageAdapterClickListener(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (adapter.selectionMode) {
            // The message is read from the clicked view's tag rather than stored here, so the tag
            // must hold an EngageMMessage.
            EngageMMessage message = (EngageMMessage) view.getTag();
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
        }
    }
}
