/*
 * Records a long press in the adapter's longPressed flag. Returning false leaves the event
 * unconsumed, so the view's ordinary click can still follow.
 */
package com.ms.engage.ui;

import android.view.View;

class  MessageListLongClickListener3 implements View.OnLongClickListener {
    final MessageListAdapter adapter;

    MessageListLongClickListener3(MessageListAdapter messagelistadapter) {
        super();
        adapter = messagelistadapter;
    }

    public boolean onLongClick(View view) {
        adapter.longPressed = true;
        return false;
    }
}
