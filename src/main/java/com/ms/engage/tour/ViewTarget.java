package com.ms.engage.tour;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ViewTarget implements Target {

    private final View targetView;

    public ViewTarget(View view) {

        targetView = view;
    }

    /**
     * The id must exist in the activity's current layout; a null lookup result is stored and the
     * getters then throw.
     */
    public ViewTarget(int viewResId, Activity activity) {
        targetView = activity.findViewById(viewResId);
    }

    /**
     * Coordinates are relative to the window, not the screen. Halving rounds down: a 101 px wide
     * view at x 20 gives centre x 70.
     */
    @Override
    public Point getPoint() {

        // Get location in the window of the View
        int[] location = new int[2];
        this.targetView.getLocationInWindow(location);

        // Calculate the center of the View
        int centerX = location[0] + this.targetView.getWidth() / 2;
        int centerY = location[1] + this.targetView.getHeight() / 2;

        return new Point(centerX, centerY);
    }

    @Override
    public Rect getBounds() {

        // Get location in the window of the View
        int[] location = new int[2];
        this.targetView.getLocationInWindow(location);

        // Calculate the bounds of the View
        int left = location[0];
        int top = location[1];
        // Uses the measured size, which can differ from the laid-out size used by getPoint.
        int right = left + this.targetView.getMeasuredWidth();
        int bottom = top + this.targetView.getMeasuredHeight();

        return new Rect(left, top, right, bottom);
    }

    @Override
    public View getTargetView() {
        return this.targetView;
    }
}
