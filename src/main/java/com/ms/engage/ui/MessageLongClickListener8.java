/*
 * Long-press handler that only sets the list's isLongPressed flag and returns false, so the press
 * is not consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener8 implements View.OnLongClickListener {

    final MessageListRecyclerView listView;

    MessageLongClickListener8(MessageListRecyclerView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onLongClick(View v) {
        listView.isLongPressed = true;
        return false;
    }
}
