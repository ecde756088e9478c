/*
 * Clears the posts adapter's selected row when a dialog closes. A position of -1 means no row is
 * selected, and nothing happens when there is no adapter.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class PostDismissListener implements DialogInterface.OnDismissListener {
    final PostView postView;

    PostDismissListener(PostView postView) {
        super();
        this.postView = postView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (postView.postsAdapter != null) {
            postView.postsAdapter.setSelectedPosition(-1);
            postView.postsAdapter.notifyDataSetChanged();
        }
    }
}
