package com.ms.engage.widget.recycler;

/** A row that shows when ItemTouchHelper picks it up for a drag and lets it go. */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
