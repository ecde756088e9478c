/*
 * Toggles selection of the message stored in the clicked view's tag, but only while the adapter is
 * in selection mode, then redraws the whole list.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.EngageMMessage;

    class RightBubbleSelectClickListener implements View.OnClickListener {
        final MessageListAdapter adapter;

        RightBubbleSelectClickListener(MessageListAdapter mMessageChatAdapter) {
            adapter = mMessageChatAdapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter.selectionMode) {
                // The view's tag must hold the EngageMMessage the bubble shows, or the cast fails.
                EngageMMessage message = (EngageMMessage) v.getTag();
                MessageListAdapter.toggleMessageSelection(adapter, message);
                adapter.notifyDataSetChanged();
            }
        }
    }
