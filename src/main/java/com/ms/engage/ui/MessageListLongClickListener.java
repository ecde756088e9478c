/*
 * Marks a MessageListRecyclerView as long-pressed and returns false, so the long click is not
 * consumed and other handling still runs.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageListLongClickListener implements View.OnLongClickListener {

    final MessageListRecyclerView recyclerView;

    MessageListLongClickListener(MessageListRecyclerView messageListRecyclerView) {
        this.recyclerView = messageListRecyclerView;
    }

    @Override
    public  boolean onLongClick(View view) {
        recyclerView.isLongPressed = true;
        return false;
    }
}
