/*
 * Watches scrolling of the media gallery list and posts one of two runnables to the swipe-refresh
 * layout, depending on whether the list sits at its top. It works with a GridLayoutManager or,
 * otherwise, a StaggeredGridLayoutManager.
 */
package com.ms.engage.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

class MediaGalleryScrollListener extends RecyclerView.OnScrollListener {
    final MediaGalleryListFragment fragment;

    MediaGalleryScrollListener(MediaGalleryListFragment target) {
        this.fragment = target;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (fragment.mediaGalleryList.getLayoutManager() != null) {
            // Stays 0 when the staggered manager returns no positions, which then counts as being
            // at the top.
            int firstCompletelyVisibleItemPosition = 0;
            if (fragment.mediaGalleryList.getLayoutManager() instanceof GridLayoutManager) {
                firstCompletelyVisibleItemPosition = ((GridLayoutManager) fragment.mediaGalleryList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            } else {
                // Any manager that is not a GridLayoutManager is cast to
                // StaggeredGridLayoutManager, and only the first span's position is used.
                int[] firstVisibleItemPositions = ((StaggeredGridLayoutManager) fragment.mediaGalleryList.getLayoutManager()).findFirstCompletelyVisibleItemPositions(null);
                if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                    firstCompletelyVisibleItemPosition = firstVisibleItemPositions[0];
                }
            }
            // At top means not scrolling down with item 0 fully visible, or an empty list. For
            // example, dy = -5 at position 0 picks the delayed branch, and dy = 5 picks the
            // immediate one.
            if ((dy <= 0 && firstCompletelyVisibleItemPosition == 0) || fragment.mediaGalleryList.getChildCount() == 0) {
                // Runnable type 1 is posted after 500 ms; otherwise type 0 is posted with no
                // delay.
                fragment.swipeRefreshLayout.postDelayed(new DeferredActionRunnable2(this, 1), 500);
            } else {
                fragment.swipeRefreshLayout.post(new DispatchRunnable3(this, 0));
            }
        }
    }
}
