/*
 * Records a long press on the adapter and returns false, so the long click is not consumed.
 */
package com.ms.engage.ui;

import android.view.View;

class MessageLongClickListener6 implements View.OnLongClickListener {
    final MessageListAdapter adapter;

    MessageLongClickListener6(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.longPressed = true;
        return false;
    }
}
