/*
 * One click listener class reused for five different actions. mode selects the branch, and target
 * and extra are cast to the types that branch expects, so each caller must pair a mode with
 * matching objects or the cast throws a ClassCastException. Mode 0 is handled inline; modes 1 to 3
 * and the default hand off to static helpers on the adapter or screen passed as target.
 */
package com.ms.engage.ui;

import android.view.View;

import com.google.android.material.chip.ChipGroup;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.model.FilterTeamCategory;

public final class MultiActionClickListener3 implements View.OnClickListener {
    public final int mode;
    /**
     * Untyped; the real types of target and extra depend on mode and are checked only by the casts
     * in onClick.
     */
    public final Object target;
    public final Object extra;

    public MultiActionClickListener3(Object target, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;

    }
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                AdvancedDocument advancedDocument = (AdvancedDocument) this.target;
                NewAdvancedDocsRecyclerAdapter.DocViewHolder docViewHolder = (NewAdvancedDocsRecyclerAdapter.DocViewHolder) this.extra;
                // Toggles the document in the shared DocsCache.tempSelection keyed by id: an
                // absent id is added and its box ticked, a present one removed and unticked.
                if (!DocsCache.tempSelection.containsKey(advancedDocument.id)) {
                    docViewHolder.selectCheckBox.setChecked(true);
                    DocsCache.tempSelection.put(advancedDocument.id, advancedDocument);
                    return;
                } else {
                    docViewHolder.selectCheckBox.setChecked(false);
                    DocsCache.tempSelection.remove(advancedDocument.id);
                    return;
                }
            }
            case 1: {
                CategoryListViewItemCheckboxBaseAdapter.onCategoryClicked((CategoryListViewItemCheckboxBaseAdapter) this.target, (FilterTeamCategory) this.extra, view);
                return;
            }
            case 2: {
                FeedsListRecyclerAdapter.openQuizResults((FeedsListRecyclerAdapter) this.target, (Feed) this.extra, view);
                return;
            }
            case 3: {
                ShareScreen.removeProjectChip((ShareScreen) this.target, (ChipGroup) this.extra, view);
                return;
            }
            // Any mode other than 0 to 3 lands here, so an unexpected mode is still cast to
            // ShareScreen and CustomGalleryItem.
            default: {
                ShareScreen.openGifView((ShareScreen) this.target, (CustomGalleryItem) this.extra, view);
            }
        }
    }
}
