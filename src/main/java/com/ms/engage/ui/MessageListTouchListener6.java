/*
 * Works with RightGifLongPressListener through the shared isLongPressed flag. ACTION_DOWN clears
 * the flag; the ACTION_UP that ends a long press is consumed and clears it too. All other events
 * go to the view's own onTouchEvent.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class MessageListTouchListener6 implements View.OnTouchListener {
    final MessageListRecyclerView view;

    MessageListTouchListener6(MessageListRecyclerView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && view.isLongPressed) {
            view.isLongPressed = false;
            return true;
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                view.isLongPressed = false;
            }
            return v.onTouchEvent(event);
        }
    }
}
