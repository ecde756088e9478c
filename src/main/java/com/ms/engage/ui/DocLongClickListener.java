/*
 * Forwards a long press on a docs list row, with the position fixed when the listener was built,
 * to whichever host handles it. A DocsBaseActivity is called directly, while a DocsListView passes
 * it to its current fragment. Any other host ignores it.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.ui.docs.DocsListView;

public final class DocLongClickListener implements View.OnLongClickListener {
    public final int position;
    public final NewAdvancedDocsRecyclerAdapter adapter;

    @Override
    public final boolean onLongClick(View view) {
        NewAdvancedDocsRecyclerAdapter newAdvancedDocsRecyclerAdapter = this.adapter;
        int i = this.position;
        if (newAdvancedDocsRecyclerAdapter.activityReference
                .get() instanceof DocsBaseActivity) {
            ((DocsBaseActivity) newAdvancedDocsRecyclerAdapter.activityReference.get()).recyclerViewLongListener(i);
        } else if (newAdvancedDocsRecyclerAdapter.activityReference
                .get() instanceof DocsListView) {
            // When DocsListView has no current fragment, the long press is dropped.
            if (((DocsListView)
                    newAdvancedDocsRecyclerAdapter.activityReference.get()).getCurrentFragment() != null) {
                ((DocsListView) newAdvancedDocsRecyclerAdapter.activityReference.get()).getCurrentFragment().recyclerViewLongListener(i);
            }
        }
        // False leaves the long click unconsumed, so the view's normal long-click handling still
        // runs.
        return false;
    }

    public DocLongClickListener(NewAdvancedDocsRecyclerAdapter newAdvancedDocsRecyclerAdapter, int position) {
        this.adapter = newAdvancedDocsRecyclerAdapter;
        this.position = position;
    }
}
