/*
 * Marks the PostView as touched on every touch event, then returns false so the event is not
 * consumed and normal handling continues.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

class PostTouchListener implements View.OnTouchListener {

    final PostView postView;

    PostTouchListener(PostView postView) {
        this.postView = postView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        PostView.setTouched(postView, true);
        return false;
    }
}
