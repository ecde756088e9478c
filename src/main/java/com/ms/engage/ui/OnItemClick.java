package com.ms.engage.ui;

import android.view.View;

/** Told when a row of a list is tapped: the row's view and its position in the adapter. */
public interface OnItemClick {
    void onItemClick(View view, int position);
}
