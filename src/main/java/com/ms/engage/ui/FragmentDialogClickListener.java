/*
 * Sends a dialog click to one of two fragment handlers, chosen by the integer type given at
 * construction. The stored fragment is cast to the matching class only when the click arrives.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.ms.engage.ui.feed.questions.BaseQuestionsFeedListFragment;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public FragmentDialogClickListener(Fragment fragment, int type) {
        this.type = type;
        this.target = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        // Type 0 goes to ColleagueWallFragment and every other value to
        // BaseQuestionsFeedListFragment, so a mismatched fragment and type fails with
        // ClassCastException at click time.
        switch (this.type) {
            case 0:
                ColleagueWallFragment.openLinkFromDialog((ColleagueWallFragment) this.target, dialog, which);
                return;
            default:
                BaseQuestionsFeedListFragment.onLinkItemSelected((BaseQuestionsFeedListFragment) this.target, dialog, which);
                return;
        }
    }
}
