/*
 * Collects the row adapter, the list and the header adapter, then builds the header decoration;
 * only the header adapter is required. build does not attach the decoration, so the caller still
 * has to add it to the list.
 */
package com.ms.engage.widget.recycler;

import androidx.recyclerview.widget.RecyclerView;

/** Builds the sticky headers decoration of a list from its adapter and a headers adapter. */
public class StickyHeadersBuilder {

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private StickyHeadersAdapter headersAdapter;

    public StickyHeadersBuilder setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public StickyHeadersBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public StickyHeadersBuilder setStickyHeadersAdapter(StickyHeadersAdapter headersAdapter) {
        this.headersAdapter = headersAdapter;
        return this;
    }

    public StickyHeadersItemDecoration build() {
        if (headersAdapter == null)
            throw new IllegalStateException("StickyHeadersAdapter required");
        final StickyHeadersItemDecoration decoration = new StickyHeadersItemDecoration(headersAdapter);
        if (adapter != null && recyclerView != null) {
            // When both the adapter and the list were given, a full data change makes the list
            // recompute decoration offsets, because group starts move when rows change. Other
            // change events are not watched.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    recyclerView.invalidateItemDecorations();
                }
            });
        }
        return decoration;
    }
}
