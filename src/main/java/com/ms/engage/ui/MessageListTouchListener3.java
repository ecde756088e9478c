/*
 * Keeps a long press on a message row from also firing a click, using the adapter's shared
 * longPressed flag.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageListTouchListener3 implements View.OnTouchListener {
    final MessageListAdapter adapter;

    MessageListTouchListener3(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Consuming ACTION_UP after a long press stops the view from running its click; the flag
        // resets for the next gesture.
        if (event.getAction() == MotionEvent.ACTION_UP && adapter.longPressed) {
            adapter.longPressed = false;
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            adapter.longPressed = false;
            return view.onTouchEvent(event);
        }
        return view.onTouchEvent(event);
    }
}
