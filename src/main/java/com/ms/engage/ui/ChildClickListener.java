/*
 * Handles taps on child rows of an expandable list in MAConversationScreen. It passes the group
 * and child positions to the screen's toEditText and returns true, marking the click as consumed.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.ExpandableListView;

class ChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {
    final MAConversationScreen screen;

    ChildClickListener(MAConversationScreen maConversationScreen) {
        super();
        this.screen = maConversationScreen;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        this.screen.toEditText.handleItemClick(groupPosition, childPosition);
        return true;
    }
}
