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
        if (postView.listAdapter != null) {
            postView.listAdapter.setSelectedPosition(-1);
            postView.listAdapter.notifyDataSetChanged();
        }
    }
}
