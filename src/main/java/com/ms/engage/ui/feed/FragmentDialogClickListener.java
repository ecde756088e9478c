/*
 * Forwards a dialog item click to a link handler on the owning fragment, chosen by mode: feed list
 * fragments or question feed list fragments.
 */
package com.ms.engage.ui.feed;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.ms.engage.ui.feed.questions.BaseQuestionsFeedListFragment;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public FragmentDialogClickListener(Fragment fragment, int mode) {
        this.mode = mode;
        this.target = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The Fragment is stored untyped and cast per mode. Mode 0 needs a BaseFeedsListFragment,
        // and any other mode needs a BaseQuestionsFeedListFragment.
        switch (this.mode) {
            case 0:
                BaseFeedsListFragment.openLinkFromDialog((BaseFeedsListFragment) this.target, dialogInterface, which);
                return;
            default:
                BaseQuestionsFeedListFragment.onLinkItemSelected((BaseQuestionsFeedListFragment) this.target, dialogInterface, which);
                return;
        }
    }
}
