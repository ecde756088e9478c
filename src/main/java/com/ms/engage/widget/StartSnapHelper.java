/*
 * Snaps a linear RecyclerView so the chosen item lines up with the list's padded start edge rather
 * than its centre. findSnapView builds an OrientationHelper for the scroll axis on first use and
 * picks the first visible item, or the next item when less than half of the first is still shown.
 * calculateDistanceToFinalSnap turns that choice into the scroll offset, and both methods share
 * the two cached helpers. No snap target is returned once the last item is fully visible, so the
 * end of the list stays where the user left it.
 */
package com.ms.engage.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class StartSnapHelper extends LinearSnapHelper {

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    /**
     * For example, a 200 px item whose decorated end is at 120 still shows 120 >= 100 px and is
     * returned; with its end at 80, the next position is returned instead.
     */
    private View findCenterSnapView(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull OrientationHelper helper) {
        if ((layoutManager instanceof LinearLayoutManager) ) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            int firstItem = llm.findFirstVisibleItemPosition();
            boolean lastItem = llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
            if (firstItem == RecyclerView.NO_POSITION || lastItem) {
                return null;
            }
            View child = layoutManager.findViewByPosition(firstItem);
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0)
                return child;
            else if(llm.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount()-1)
                return null;
            else
                return layoutManager.findViewByPosition(firstItem+1);

        }
        return super.findSnapView(layoutManager);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            if (horizontalHelper == null)
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            // The offset is the distance from the target's start to the padded start. A start at
            // -80 with 16 px padding gives -96, which scrolls back by 96 px.
            out[0] = horizontalHelper.getDecoratedStart(targetView) - horizontalHelper.getStartAfterPadding();
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            if (verticalHelper == null)
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            out[1] = verticalHelper.getDecoratedStart(targetView) - verticalHelper.getStartAfterPadding();
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if ((layoutManager instanceof LinearLayoutManager)) {
            if (layoutManager.canScrollHorizontally()) {
                if (horizontalHelper == null)
                    horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                return findCenterSnapView(layoutManager, horizontalHelper);
            } else {
                if (verticalHelper == null)
                    verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                return findCenterSnapView(layoutManager, verticalHelper);
            }
        }
        return super.findSnapView(layoutManager);
    }
}
