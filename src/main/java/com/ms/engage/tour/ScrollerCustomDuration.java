package com.ms.engage.tour;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Stretches the duration of every timed startScroll by m_ScrollFactor to slow the slide animation.
 */
public class ScrollerCustomDuration extends Scroller {

    private double m_ScrollFactor = 6;

    /**
     * Scroller to change the sliding scroll animation speed.
     */
    public ScrollerCustomDuration(Context context) {
        super(context);
    }

    /**
     * Scroller to change the sliding scroll animation speed.
     */
    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Scroller to change the sliding scroll animation speed.
     */
    @SuppressLint("NewApi")
    public ScrollerCustomDuration(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * Set the factor by which the duration will change
     *
     * @param scrollFactor default is 6
     */
    public void setScrollDurationFactor(double scrollFactor) {
        // Takes effect from the next startScroll call; a scroll already running keeps its
        // duration.
        m_ScrollFactor = scrollFactor;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Scroller#startScroll(int, int, int, int, int)
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int: 250 ms with the default factor 6 becomes 1500 ms, and a
        // factor below 1 speeds scrolling up.
        super.startScroll(startX, startY, dx, dy, (int) (duration * m_ScrollFactor));
    }

}
