/*
 * Forwards a long press on a feed row to FeedsListRecyclerAdapter.dispatchLongClick. It passes the
 * pressed view and the row position fixed when the listener was created.
 */
package com.ms.engage.ui;

import android.view.View;

public final class FeedLongClickListener implements View.OnLongClickListener {

    public final FeedsListRecyclerAdapter adapter;
    public final int position;

    public FeedLongClickListener(FeedsListRecyclerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View v) {
        FeedsListRecyclerAdapter.dispatchLongClick(this.adapter, this.position, v);
        // Returning false reports the long press to the view system as not consumed.
        return false;
    }
}
