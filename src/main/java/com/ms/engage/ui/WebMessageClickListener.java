/*
 * Outside selection mode, a click opens the bound message through the adapter's redirectToWeb. In
 * selection mode it instead toggles the message found in the clicked view's tag and redraws the
 * list.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class WebMessageClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final EngageMMessage message;

    WebMessageClickListener(MessageListAdapter adapter, EngageMMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.selectionMode) {
            adapter.redirectToWeb(message);
        } else {
            EngageMMessage message = (EngageMMessage) view.getTag();
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
        }
    }
}
