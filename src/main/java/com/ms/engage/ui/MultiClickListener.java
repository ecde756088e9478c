package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Feed;
import com.ms.engage.model.FilterTeamCategory;

/**
 * {@link View.OnClickListener} that forwards the click to a three-argument handler, binding the
 * trailing arguments at construction time. The handler is selected by {@link #kind}.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object item;
    public final Object data;

    public MultiClickListener(Object target, Object item, Object data, int convertedTo) {
        kind = convertedTo;
        this.target = target;
        this.item = item;
        this.data = data;
    }

    /**
     * kind 0 handles a category checkbox, and any other kind opens a profile from a feed tap. The
     * target, item and data must have the types that kind's handler casts them to.
     */
    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: CategoryListViewItemCheckboxBaseAdapter.onCheckboxClicked((CategoryListViewItemCheckboxBaseAdapter) target, (CategoryListViewItemViewHolder) item, (FilterTeamCategory) data, view); break;
            default: FeedsListRecyclerAdapter.openProfileFromTap((FeedsListRecyclerAdapter) target, (String) item, (Feed) data, view); break;
        }

    }
}
