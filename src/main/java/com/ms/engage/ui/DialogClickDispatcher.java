/*
 * Routes a dialog click by actionId. Id 0 goes to ColleagueWallFragment's link opener, and every
 * other id goes to FeedDetailsView's item handler.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int actionId;
    public final Object target;

    public DialogClickDispatcher(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch (actionId) {
            case 0:
                ColleagueWallFragment.openLinkFromDialog((ColleagueWallFragment) target, dialog, which);
                return;
            // The target must be a FeedDetailsView here, or the cast fails.
            default:
                FeedDetailsView.onDialogItemClick((FeedDetailsView) target, dialog, which);
        }
    }
}
