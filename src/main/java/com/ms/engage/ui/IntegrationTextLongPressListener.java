/*
 * Sets the message list's isLongPressed flag on a long press. It returns false, so the long click
 * is reported as not consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class IntegrationTextLongPressListener implements View.OnLongClickListener {
    final MessageListRecyclerView messageListView;

    IntegrationTextLongPressListener(MessageListRecyclerView messageListRecyclerView) {
        this.messageListView = messageListRecyclerView;
    }

    public boolean onLongClick(View view) {
        this.messageListView.isLongPressed = true;
        return false;
    }
}
