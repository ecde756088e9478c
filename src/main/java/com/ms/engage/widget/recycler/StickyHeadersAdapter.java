package com.ms.engage.widget.recycler;

/** Groups the rows of a list under headers: rows with the same header id share one header. */
public interface StickyHeadersAdapter {
    long getHeaderId(int position);

    String getHeaderText(int position);
}
