/*
 * Swallows the finger-up event that ends a long press, so the view's own handling does not also
 * treat it as a click. It clears the list's isLongPressed flag on each new touch-down and passes
 * every other event to the view's onTouchEvent.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageTouchListener implements View.OnTouchListener {
    final MessageListRecyclerView list;

    MessageTouchListener(MessageListRecyclerView messageListRecyclerView) {
        super();
        this.list = messageListRecyclerView;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && this.list.isLongPressed) {
            this.list.isLongPressed = false;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.list.isLongPressed = false;
        }
        return v.onTouchEvent(event);
    }
}
