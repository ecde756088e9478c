package com.ms.engage.ui;

import android.view.View;

class ChatBubbleLongPressListener implements View.OnLongClickListener {
    final MessageListAdapter adapter;

    ChatBubbleLongPressListener(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        // Sets the flag that ChatBubbleTouchListener uses to swallow the following ACTION_UP.
        // Returning false leaves the long click unconsumed.
        this.adapter.longPressed = true;
        return false;
    }
}
