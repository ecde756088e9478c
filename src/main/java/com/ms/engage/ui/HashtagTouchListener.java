/*
 * Sends every touch on the hashtag search view to SelectHastagFragment.onSearchTouch.
 */
package com.ms.engage.ui;

public final class HashtagTouchListener implements android.view.View.OnTouchListener {
    public final SelectHastagFragment fragment;

    public HashtagTouchListener(com.ms.engage.ui.SelectHastagFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(android.view.View view, android.view.MotionEvent event) {
        SelectHastagFragment.onSearchTouch(this.fragment, view, event);
        // Returning false leaves the touch unconsumed, so the view still handles it in its usual
        // way.
        return false;
    }
}
