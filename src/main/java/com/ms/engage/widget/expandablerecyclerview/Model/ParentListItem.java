package com.ms.engage.widget.expandablerecyclerview.Model;

import java.util.List;

/** A row of an expandable list that has child rows under it. */
public interface ParentListItem {
    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
