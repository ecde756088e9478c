package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener4 implements View.OnLongClickListener {
    final MessageListAdapter adapter;

    MessageLongClickListener4(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        // Sets the flag that MessageTouchListener2 uses to swallow the following ACTION_UP.
        // Returning false leaves the long click unconsumed.
        this.adapter.longPressed = true;
        return false;
    }
}
