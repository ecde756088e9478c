/*
 * Dialog button listener for unhiding a feed: it closes the dialog, shows a progress dialog with
 * the stored message, and then sends the unhide request for the stored feed id.
 */
package com.ms.engage.utils;

import android.content.DialogInterface;

import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.ProgressDialogHandler;

public final class UnhideFeedListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;
    public final String progressMessage;
    public final String feedId;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        BaseActivity activity = this.activity;
        String progressMessage = this.progressMessage;
        String feedId = this.feedId;

        // The confirmation dialog is closed first, so only the progress dialog stays visible while
        // the request runs.
        dialog.dismiss();
        ProgressDialogHandler.show(activity, activity.getString(R.string.processing_str), true, false, progressMessage);
        RequestUtility.sendUnHideFeedReedRequest(feedId, activity);

    }

    public UnhideFeedListener(BaseActivity feedUnhideActionListener, String feedUnhideProgressString, String feedId) {
        this.activity = feedUnhideActionListener;
        this.progressMessage = feedUnhideProgressString;
        this.feedId = feedId;
    }
}
