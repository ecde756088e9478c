/*
 * Marks the recycler view as long-pressed and returns false, so the long press is not consumed and
 * other handlers still see it.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageListLongClickListener2 implements View.OnLongClickListener {

    final MessageListRecyclerView recyclerView;

    MessageListLongClickListener2(MessageListRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onLongClick(View view) {
        recyclerView.isLongPressed = true;
        return false;
    }
}
