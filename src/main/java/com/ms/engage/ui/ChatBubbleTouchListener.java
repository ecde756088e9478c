/*
 * Works with ChatBubbleLongPressListener on the same MessageListAdapter, which sets longPressed.
 * This listener then swallows the ACTION_UP that ends a long press, so the bubble gets no click.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class ChatBubbleTouchListener implements View.OnTouchListener {
    final MessageListAdapter adapter;

    ChatBubbleTouchListener(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming this ACTION_UP keeps it from reaching the view. The flag is cleared so later
        // taps behave normally.
        if (event.getAction() == MotionEvent.ACTION_UP && this.adapter.longPressed) {
            this.adapter.longPressed = false;
            return true;
        }
        // A new gesture clears any leftover flag. This covers the case where the long-press
        // gesture ended without an ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.adapter.longPressed = false;
        }
        return v.onTouchEvent(event);
    }
}
