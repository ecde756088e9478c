/*
 * Marks the message list as long-pressed on any long click, and returns false so the event is not
 * consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener implements View.OnLongClickListener {

    final MessageListRecyclerView listView;

    MessageLongClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.listView = messageListRecyclerView;
    }

    @Override
    public boolean onLongClick(View view) {
        this.listView.isLongPressed = true;
        return false;
    }
}
