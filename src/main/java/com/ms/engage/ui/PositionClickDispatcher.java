/*
 * Click listener for recycler rows that carries the row position and uses kind to pick the
 * adapter. Kind 0 records the position as the selected award sub-category. Any other kind passes
 * the click to CompanyPostAdapterNew.dispatchItemClick.
 */
package com.ms.engage.ui;

public final class PositionClickDispatcher implements android.view.View.OnClickListener {
    public final int kind;
    public final java.lang.Object target;
    /**
     * The position fixed when the listener was built. It is not read again from the holder at
     * click time.
     */
    public final int position;

    public PositionClickDispatcher(androidx.recyclerview.widget.RecyclerView.Adapter target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0: {
                com.ms.engage.ui.SelectAwardCategoryFragment.AwardSubCategoryAdapter awardSubCategoryAdapter = (com.ms.engage.ui.SelectAwardCategoryFragment.AwardSubCategoryAdapter) this.target;
                // The position is stored on the fragment, and then all rows are redrawn so each
                // one binds against the new selection.
                awardSubCategoryAdapter.fragment.selectedPosition = this.position;
                awardSubCategoryAdapter.notifyDataSetChanged();
                break;
            }
            default: {
                com.ms.engage.ui.CompanyPostAdapterNew.dispatchItemClick(((com.ms.engage.ui.CompanyPostAdapterNew) this.target), this.position, view);
            }
        }
    }
}
