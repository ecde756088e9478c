package com.ms.engage.widget.recycler;

/** Told when a list has shown its last row, to fetch the next page. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
