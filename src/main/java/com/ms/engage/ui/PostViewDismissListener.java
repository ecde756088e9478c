/*
 * Dismiss listener that calls dismiss again on the dialog it receives.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

class PostViewDismissListener implements DialogInterface.OnDismissListener {

    PostViewDismissListener(PostView postView) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
