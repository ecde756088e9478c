/*
 * Turns swipe-to-refresh back on 500 ms after the list reaches its top or has no children.
 */
package com.ms.engage.ui;

import androidx.recyclerview.widget.RecyclerView;

class CompanyInfoScrollListener extends RecyclerView.OnScrollListener {
    final CompanyInfoActivity requestInvoice;

    CompanyInfoScrollListener(CompanyInfoActivity ActivityRequestInvoice) {
        requestInvoice = ActivityRequestInvoice;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // && binds tighter than ||, so an empty RecyclerView enables refresh whatever the scroll
        // direction; otherwise dy must be 0 or negative and item 0 must be fully visible.
        if (dy <= 0 && requestInvoice.layoutManager.findFirstCompletelyVisibleItemPosition() == 0 || requestInvoice.recyclerView.getChildCount() == 0) {
            requestInvoice.swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestInvoice.swipeRefreshLayout.setEnabled(true);

                }
            }, 500);
        }
    }
}
