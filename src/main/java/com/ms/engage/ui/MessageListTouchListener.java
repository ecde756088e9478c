package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that swallows the release following a long press on a message list item.
 */
class MessageListTouchListener implements View.OnTouchListener {

    /** Message list instance. */
    final MessageListRecyclerView list;

    /**
     * Instantiates a new message list touch listener.
     *
     * @param list the list
     */
    MessageListTouchListener(MessageListRecyclerView list) {
        this.list = list;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP && list.isLongPressed) {
            list.isLongPressed=false;
            /* Consume the release so it does not propagate to the item click */
            return true;
        }
        // A new press clears a leftover flag, so only the release right after a long press is
        // swallowed.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            list.isLongPressed=false;
        }
        // Other events go to the view's own handling, so normal clicks still work.
        return v.onTouchEvent(event);
    }
}
