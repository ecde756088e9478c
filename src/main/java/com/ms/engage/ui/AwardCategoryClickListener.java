/*
 * Sends a view click to one of two actions chosen by a fixed id. This lets one listener type serve
 * both a dialog close button and the award category rows.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.ms.engage.model.AwardCategoryModel;

/**
 * When actionId is 0, target is treated as a Dialog and dismissed. Any other value treats target as a
 * category row holder.
 */
public final class AwardCategoryClickListener implements View.OnClickListener {
    public final int actionId;
    public final Object target;

    public AwardCategoryClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                Dialog dialog = (Dialog) this.target;
                int[] pieColors = FeedDetailsView.pieColors;
                dialog.dismiss();
                return;
            default:
                SelectAwardCategoryFragment.AwardCategoryAdapter.ViewHolder holder = (SelectAwardCategoryFragment.AwardCategoryAdapter.ViewHolder) this.target;
                SelectAwardCategoryFragment.AwardCategoryAdapter adapter = holder.adapter;
                // The row's adapter position is read at click time, not at bind time. It selects
                // the AwardCategoryModel in the adapter's items, and the fragment's list screen is
                // asked to load sub-categories for that model's id.
                adapter.fragment.listScreen.requestSubCategory(((AwardCategoryModel) adapter.items.get(holder.getAdapterPosition())).id);
                return;
        }
    }
}
