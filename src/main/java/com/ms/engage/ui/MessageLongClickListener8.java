package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener8 implements View.OnLongClickListener {

    final MessageListRecyclerView tempLayoutView;

    MessageLongClickListener8(MessageListRecyclerView guestsListDisplayLayoutView) {
        tempLayoutView = guestsListDisplayLayoutView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Only sets the flag. Returning false leaves the long press unconsumed for other handlers.
        tempLayoutView.isLongPressed = true;
        return false;
    }
}
