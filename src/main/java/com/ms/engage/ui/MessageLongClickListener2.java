package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener2 implements View.OnLongClickListener {
    final MessageListRecyclerView messageListView;

    MessageLongClickListener2(MessageListRecyclerView messageListRecyclerView) {
        this.messageListView = messageListRecyclerView;
    }

    public boolean onLongClick(View view) {
        // Only sets the flag. Returning false leaves the long press unconsumed.
        this.messageListView.isLongPressed = true;
        return false;
    }
}
