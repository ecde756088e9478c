package com.ms.engage.ui;

import android.view.View;

    class RightBubbleLongPressListener implements View.OnLongClickListener {
        final MessageListAdapter adapter;

        RightBubbleLongPressListener(MessageListAdapter mMessageChatAdapter) {
            adapter = mMessageChatAdapter;
        }

        @Override
        public boolean onLongClick(View v) {
            // Lets RightBubbleTouchListener swallow the release that follows. Returning false leaves
            // the long press unconsumed.
            adapter.longPressed = true;
            return false;
        }
    }
