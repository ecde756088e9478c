/*
 * Sets the list's isLongPressed flag on a long press and returns false, leaving the long click
 * unconsumed; MessageListTouchListener6 then swallows the release that follows.
 */
package com.ms.engage.ui;

import android.view.View;

class RightGifLongPressListener implements View.OnLongClickListener {
    final MessageListRecyclerView view;

    RightGifLongPressListener(MessageListRecyclerView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        view.isLongPressed = true;
        return false;
    }
}
