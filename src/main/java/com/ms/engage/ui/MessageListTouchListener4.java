/*
 * Touch filter for message list rows that uses the adapter's longPressed flag to drop the finger
 * lift that ends a long press. All other events go to the view's own handling.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageListTouchListener4 implements View.OnTouchListener {

    final MessageListAdapter adapter;

    MessageListTouchListener4(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Swallow the release that ends a long press
        if (MotionEvent.ACTION_UP == ev.getAction() && adapter.longPressed) {
            adapter.longPressed = false;
            // Consuming the event keeps the view from treating this lift as a click; the flag is
            // cleared so the next gesture is handled normally.
            return true;
        }
        // The flag is reset at the start of each gesture, so a value left from an earlier gesture
        // cannot swallow a later tap.
        if (MotionEvent.ACTION_DOWN == ev.getAction())
            adapter.longPressed = false;
        return view.onTouchEvent(ev);
    }
}
