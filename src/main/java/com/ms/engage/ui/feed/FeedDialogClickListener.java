/*
 * Routes a dialog button press to one of two static handlers chosen by mode, passing the dialog
 * and the pressed index along unchanged.
 */
package com.ms.engage.ui.feed;

import android.content.DialogInterface;

public final class FeedDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public FeedDialogClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Mode 0 needs target to be a BaseFeedListActivity; every other mode casts it to
        // BaseFeedsListFragment.
        switch (this.mode) {
            case 0:
                BaseFeedListActivity.onChoiceDialogClick((BaseFeedListActivity) this.target, dialogInterface, which);
                return;
            default:
                BaseFeedsListFragment.onDialogOptionClick((BaseFeedsListFragment) this.target, dialogInterface, which);
                return;
        }
    }
}
