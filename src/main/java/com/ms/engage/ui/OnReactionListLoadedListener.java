package com.ms.engage.ui;

/** Told by a tab's list of members when it has loaded, with the tab's position and how many rows it holds. */
public interface OnReactionListLoadedListener {
    void onReactionListloaded(int position, int count);
}
