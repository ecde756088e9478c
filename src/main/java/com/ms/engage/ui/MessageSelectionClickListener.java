/*
 * Routes a tap on a message row: in the adapter's selection mode it toggles that message and
 * redraws the list, otherwise it sends an acknowledgement request for the message.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

class MessageSelectionClickListener implements View.OnClickListener
{
    final MessageListAdapter adapter;
    final EngageMMessage message;
    /**
     * Row view captured at construction; this view, not the clicked one, is the one passed to
     * sendAckRequest.
     */
    final View view;

    MessageSelectionClickListener(MessageListAdapter adapter, EngageMMessage message, View view)
    {
        this.adapter = adapter;
        this.message = message;
        this.view = view;
    }

    @Override
    public void onClick(View view)
    {
        if (adapter.selectionMode)
        {
            MessageListAdapter.toggleMessageSelection(adapter, message);
            adapter.notifyDataSetChanged();
        }
        else
            MessageListAdapter.sendAckRequest(adapter, message, this.view);
    }
}
