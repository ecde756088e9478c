package com.ms.engage.ui;

import android.view.View;

    class MessageLongClickListener5 implements View.OnLongClickListener {
        final MessageListAdapter adapter;

        MessageLongClickListener5(MessageListAdapter mMessageChatAdapter) {
            adapter = mMessageChatAdapter;
        }

        @Override
        public boolean onLongClick(View v) {
            // Lets MessageTouchListener3 swallow the release that follows. Returning false leaves
            // the long press unconsumed.
            adapter.longPressed = true;
            return false;
        }
    }
