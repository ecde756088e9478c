/*
 * Stops a ViewPager and all of its pages from receiving touch: every event is intercepted and
 * consumed, so pages change only through code.
 */
package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager that takes no touches at all: its pages move only from code. */
public class NonClicableViewPager extends ViewPager {

    public NonClicableViewPager(Context context) {
        super(context);
    }

    public NonClicableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true intercepts every touch, so no page content ever receives one.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
