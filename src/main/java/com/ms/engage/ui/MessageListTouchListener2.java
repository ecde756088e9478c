/*
 * Swallows the finger-up that ends a long press on the message list so it is not also handled as a
 * tap; other events go to the view's own handling.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageListTouchListener2 implements View.OnTouchListener {
    final MessageListRecyclerView recyclerView;

    MessageListTouchListener2(MessageListRecyclerView target) {
        this.recyclerView = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A new ACTION_DOWN also clears the flag, so a leftover flag from an earlier gesture
        // cannot swallow a later tap.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && recyclerView.isLongPressed) {
            recyclerView.isLongPressed = false;
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            recyclerView.isLongPressed = false;
        }
        return view.onTouchEvent(motionEvent);
    }
}
