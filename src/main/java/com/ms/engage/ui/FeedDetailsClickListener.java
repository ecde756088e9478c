/*
 * Dialog button handler shared by two FeedDetailsView dialogs and chosen by type: 0 forwards to
 * onFeedDialogClick, and any other value forwards to onFeedOptionDialogClick, both with the view,
 * the dialog and the pressed button index.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class FeedDetailsClickListener implements DialogInterface.OnClickListener {
    public final FeedDetailsView view;
    public final int type;

    public FeedDetailsClickListener(FeedDetailsView view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                FeedDetailsView.onFeedDialogClick(this.view, dialogInterface, which);
                return;
            default:
                FeedDetailsView.onFeedOptionDialogClick(this.view, dialogInterface, which);
        }
    }
}
