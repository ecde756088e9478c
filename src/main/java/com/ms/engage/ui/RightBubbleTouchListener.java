/*
 * Consumes the finger-up event that ends a flagged long press, so the view's own touch handling
 * never sees it and it does not also count as a click.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

    class RightBubbleTouchListener implements View.OnTouchListener {
        final MessageListAdapter adapter;

        RightBubbleTouchListener(MessageListAdapter mMessageChatAdapter) {
            adapter = mMessageChatAdapter;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && adapter.longPressed) {
                adapter.longPressed = false;
                return true;
            }
            // A new press clears any flag left from an earlier gesture; all other events go to the
            // view's own touch handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                adapter.longPressed = false;
            }
            return v.onTouchEvent(event);
        }
    }
