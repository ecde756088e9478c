/*
 * Touching the GIF search field makes the activity show the filter cursor, and returning false
 * leaves the touch unconsumed so the field still handles it.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;

public final class GifSearchTouchListener implements View.OnTouchListener {
    public final GifListActivity activity;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        GifListActivity activity = this.activity;
        int DEFAULT_MODE = GifListActivity.DEFAULT_MODE;
        activity.updateFilterCursorVisibility(true);
        return false;
    }

    public GifSearchTouchListener(GifListActivity activity) {
        this.activity = activity;
    }
}
