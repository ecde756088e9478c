package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.ms.engage.model.AwardCategoryModel;

/**
 * When $r8$classId is 0, f$0 is treated as a Dialog and dismissed. Any other value treats f$0 as a
 * category row holder.
 */
public final class AwardCategoryClickListener implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public AwardCategoryClickListener(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                Dialog dialog = (Dialog) this.f$0;
                int[] pieColors = FeedDetailsView.pieColors;
                dialog.dismiss();
                return;
            default:
                SelectAwardCategoryFragment.AwardCategoryAdapter.ViewHolder holder = (SelectAwardCategoryFragment.AwardCategoryAdapter.ViewHolder) this.f$0;
                SelectAwardCategoryFragment.AwardCategoryAdapter adapter = holder.adapter;
                // The position is read at click time, so the requested id matches the row the
                // holder shows now.
                adapter.fragment.listScreen.requestSubCategory(((AwardCategoryModel) adapter.items.get(holder.getAdapterPosition())).id);
                return;
        }
    }
}
