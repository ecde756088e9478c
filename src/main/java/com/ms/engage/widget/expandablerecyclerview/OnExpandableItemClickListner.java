package com.ms.engage.widget.expandablerecyclerview;

import android.view.View;

/** Told of clicks on the views of parent rows and child rows of an expandable list. */
public interface OnExpandableItemClickListner {
    void onParentClick(Object item, int clickEvent, View v);

    void onChildClick(Object item, int clickEvent, View v);
}
