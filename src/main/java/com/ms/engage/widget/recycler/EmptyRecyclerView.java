/*
 * Keeps a list and its empty view in step: an observer on the current adapter re-checks the row
 * count whenever rows are added or removed, and setAdapter and setEmptyView re-check at once.
 * After each check exactly one of the two views is visible. Nothing is toggled until both an
 * adapter and an empty view are set.
 */
package com.ms.engage.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import im.ene.toro.widget.Container;

/**
 * A RecyclerView (a toro Container, so that video rows autoplay) that shows its empty view instead of
 * itself while its adapter has no rows.
 */
public class EmptyRecyclerView extends Container {

    private View emptyView;

    /**
     * Only count-changing events are watched; in-place changes and moves leave the count as it is.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void checkIfEmpty() {
        if (emptyView != null && getAdapter() != null) {
            boolean empty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = getAdapter();
        // Unregisters from the old adapter first, so its later changes no longer toggle this
        // view's visibility.
        if (old != null)
            old.unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    public View getEmptyView() {
        return emptyView;
    }
}
