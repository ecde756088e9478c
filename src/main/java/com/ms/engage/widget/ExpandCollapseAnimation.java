/*
 * Animates a view's layout height between zero and a measured full height. The constructor
 * measures the view once, against the window's width when an activity is given, and keeps that
 * height. For expand, it also starts the view at height 0 and makes it visible. Each frame then
 * sets the height in proportion to the interpolated time and requests a layout. At the end the
 * height returns to WRAP_CONTENT, and a collapsed view is made GONE.
 */
package com.ms.engage.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from nothing to its full height (type 0, expand) or shrinks it away (type 1, collapse),
 * leaving it visible or gone at the end.
 */
public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View animatedView;
    private final int endHeight;
    private final int type;

    public ExpandCollapseAnimation(View view, int duration, int type, Activity activity) {
        setDuration(duration);
        animatedView = view;
        this.type = type;
        // The decor view's width bounds the measure, so wrapped content gets its real height. A
        // width of 0, when there is no activity or the window is not laid out yet, measures with
        // no width limit.
        int width = activity != null ? activity.getWindow().getDecorView().getWidth() : 0;
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Collapse takes the larger of the current and measured heights, so it starts from at
        // least the view's present size.
        endHeight = type == EXPAND ? view.getMeasuredHeight() : Math.max(view.getHeight(), view.getMeasuredHeight());
        if (type == EXPAND) {
            // Setting height 0 before making the view visible keeps it from appearing at full size
            // before the first step.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        ViewGroup.LayoutParams params = animatedView.getLayoutParams();
        if (interpolatedTime < 1.0f) {
            // For example, endHeight 200 at time 0.25 gives 50 when expanding and 150 when
            // collapsing.
            params.height = type == EXPAND ? (int) (endHeight * interpolatedTime) : endHeight - (int) (endHeight * interpolatedTime);
            animatedView.requestLayout();
        } else {
            if (type == EXPAND) {
                // WRAP_CONTENT instead of endHeight lets the view resize to later changes in its
                // content.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                // The collapsed view is GONE, so restoring WRAP_CONTENT doesn't show it again but
                // leaves it ready for a later expand.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                animatedView.setVisibility(View.GONE);
            }
            animatedView.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        // Returns true because the animated view's size changes on every frame.
        return true;
    }
}
