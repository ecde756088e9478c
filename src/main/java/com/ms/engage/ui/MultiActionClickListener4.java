/*
 * One click listener class that serves four actions, chosen by actionId. Each action is a static
 * call that gets the target, the argument and the clicked view. Id 0 forwards the click to a feed
 * item's content view, using the FeedsListRecyclerAdapter and its FeedViewHolder. Id 1 plays a
 * feed's audio in CompanyPostAdapterNew. Id 2 opens a post or draft in ProjectPostAdapterNew. Any
 * other id removes a recipient chip from a ChipGroup on ShareScreen. Target and argument are plain
 * Objects, so their types must match the id, or the casts throw.
 */
package com.ms.engage.ui;

import android.view.View;

import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.Post;

public final class MultiActionClickListener4 implements View.OnClickListener {
    // Selects which click action this shared listener performs
    public final int actionId;
    public final Object target;
    public final Object argument;

    public MultiActionClickListener4(Object target, Object argument, int actionId) {
        this.actionId = actionId;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                FeedsListRecyclerAdapter.forwardClickToContentView((FeedsListRecyclerAdapter) this.target, (FeedsListRecyclerAdapter.FeedViewHolder) this.argument, view);
                return;
            case 1:
                CompanyPostAdapterNew.playAudio((CompanyPostAdapterNew) this.target, (Feed) this.argument, view);
                return;
            case 2:
                ProjectPostAdapterNew.openPostOrDraft((ProjectPostAdapterNew) this.target, (Post) this.argument, view);
                return;
            // Every id other than 0, 1 and 2 ends up here.
            default:
                ShareScreen.removeRecipientChip((ShareScreen) this.target, (ChipGroup) this.argument, view);
                return;
        }
    }
}
