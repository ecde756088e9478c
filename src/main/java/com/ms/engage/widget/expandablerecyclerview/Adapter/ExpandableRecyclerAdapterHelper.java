/*
 * Builds the flat row list an expandable adapter shows: each parent becomes a new ParentWrapper,
 * followed by all of its children in order when that wrapper is expanded. A null parent list
 * yields an empty list.
 */
package com.ms.engage.widget.expandablerecyclerview.Adapter;

import com.ms.engage.widget.expandablerecyclerview.Model.ParentListItem;
import com.ms.engage.widget.expandablerecyclerview.Model.ParentWrapper;

import java.util.ArrayList;
import java.util.List;

/** Flattens parents into the adapter's item list: each parent, then its children if expanded. */
public final class ExpandableRecyclerAdapterHelper {

    private ExpandableRecyclerAdapterHelper() {
    }

    public static List<Object> generateParentChildItemList(List<? extends ParentListItem> parentItemList) {
        List<Object> items = new ArrayList<>();
        if (parentItemList == null)
            return items;
        for (ParentListItem parent : parentItemList) {
            ParentWrapper wrapper = new ParentWrapper(parent);
            items.add(wrapper);
            // The wrapper was just created, so its expanded flag here is whatever
            // isInitiallyExpanded returned.
            if (wrapper.isExpanded() && parent.getChildItemList() != null)
                items.addAll(parent.getChildItemList());
        }
        return items;
    }
}
