/*
 * Wraps a parent row with its own expanded flag, seeded from isInitiallyExpanded at construction
 * and changed afterwards only through setExpanded; child rows are read from the wrapped item on
 * each getChildItemList call.
 */
package com.ms.engage.widget.expandablerecyclerview.Model;

import java.util.List;

/** A parent in the adapter's flat item list, with whether it is expanded. */
public class ParentWrapper {

    private final ParentListItem parentListItem;
    private boolean expanded;

    public ParentWrapper(ParentListItem parentListItem) {
        this.parentListItem = parentListItem;
        this.expanded = parentListItem.isInitiallyExpanded();
    }

    public ParentListItem getParentListItem() {
        return parentListItem;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<?> getChildItemList() {
        return parentListItem.getChildItemList();
    }
}
