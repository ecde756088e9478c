package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener3 implements View.OnLongClickListener
{
    final MessageListRecyclerView view;

    MessageLongClickListener3(MessageListRecyclerView view)
    {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View arg0)
    {
        view.isLongPressed = true;
        // False leaves the long click unconsumed; it only raises the flag.
        return false;
    }
}
