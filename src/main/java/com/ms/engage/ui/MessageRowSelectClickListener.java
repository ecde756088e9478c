/*
 * Toggles selection of one fixed message when its row is clicked, but only while the adapter is in
 * selection mode. Outside that mode the click is ignored.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageRowSelectClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final EngageMMessage message;

    MessageRowSelectClickListener(MessageListAdapter adapter, EngageMMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        if (adapter.selectionMode) {
            MessageListAdapter.toggleMessageSelection(adapter, message);
            // Redraws every row so the changed selection shows.
            adapter.notifyDataSetChanged();
        }
    }
}
