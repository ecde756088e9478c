/*
 * Works with the list view's isLongPressed flag: a down event clears it, and an up event that
 * finds it set clears it too and is reported as handled.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class RecyclerTouchListener implements View.OnTouchListener {
    final MessageListRecyclerView recyclerView;

   RecyclerTouchListener(MessageListRecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
    }

    // Consumes the release that ends a long press; other touches go to the view.
    public boolean onTouch(View v, final MotionEvent ev) {
        final int touchAction = ev.getAction();
        switch (touchAction) {
            case MotionEvent.ACTION_UP:
                if(recyclerView.isLongPressed) {
                    recyclerView.isLongPressed = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                recyclerView.isLongPressed = false;
                break;
        }
        // Every touch not consumed above, including a plain tap's up event, goes to the view's own
        // onTouchEvent, and its result is returned.
        return v.onTouchEvent(ev);
    }
}
