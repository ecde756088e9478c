package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at its top pinned there while the group's
 * rows scroll under it; the next group's header pushes it up.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    private View headerView;
    private int headerGroup = -1;
    private int headerOffset;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private PinnedHeaderExpandableListAdapter pinnedAdapter() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        return adapter instanceof PinnedHeaderExpandableListAdapter ? (PinnedHeaderExpandableListAdapter) adapter : null;
    }

    private void updateHeader() {
        PinnedHeaderExpandableListAdapter adapter = pinnedAdapter();
        int first = getFirstVisiblePosition();
        if (adapter == null || getChildCount() == 0 || first == INVALID_POSITION) {
            headerView = null;
            return;
        }
        long packed = getExpandableListPosition(first);
        int group = getPackedPositionGroup(packed);
        if (group < 0 || !isGroupExpanded(group) || (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= 0)) {
            headerView = null;
            return;
        }
        headerView = adapter.getPinnedHeaderView(group, headerView, this);
        headerGroup = group;
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerView.layout(0, 0, getWidth(), headerView.getMeasuredHeight());
        headerOffset = 0;
        int nextGroupFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
        int index = nextGroupFlat - first;
        if (group + 1 < adapter.getGroupCount() && index >= 0 && index < getChildCount()) {
            int top = getChildAt(index).getTop();
            if (top < headerView.getMeasuredHeight())
                headerOffset = top - headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateHeader();
        if (headerView != null) {
            int save = canvas.save();
            canvas.translate(0, headerOffset);
            canvas.clipRect(0, 0, getWidth(), headerView.getMeasuredHeight());
            headerView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
