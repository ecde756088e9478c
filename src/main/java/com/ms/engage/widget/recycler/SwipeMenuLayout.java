/*
 * Slides a content view left over a menu view lying beneath it by changing the content's
 * translationX, which stays between minus the menu's width and zero. onInterceptTouchEvent watches
 * each gesture and takes it once the finger moves sideways past the touch slop. onTouchEvent then
 * follows the finger and, on release, animates to fully open or fully closed. isMenuOpen reads
 * only that translation, so it is also true during a drag or an animation.
 */
package com.ms.engage.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ms.engage.R;

/**
 * A row with a content view (id smContentView) over a menu view (id smMenuView) at its right end: a
 * swipe to the left slides the content away and shows the menu, a swipe back or a tap closes it.
 */
public class SwipeMenuLayout extends FrameLayout {

    private View contentView;
    private View menuView;
    private float downX;
    private float startTranslation;
    private boolean dragging;
    private final int touchSlop;
    /** When set, the menu takes the content's height (rows whose height varies). */
    public boolean shouldResizeMenu;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.smContentView);
        menuView = findViewById(R.id.smMenuView);
        // FrameLayout draws later children on top, so bringing the content to the front lets it
        // cover the menu until it is slid away.
        if (contentView != null)
            contentView.bringToFront();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-measures only the menu, keeping its measured width and taking exactly the content's
        // height.
        if (shouldResizeMenu && menuView != null && contentView != null && menuView.getMeasuredHeight() != contentView.getMeasuredHeight())
            menuView.measure(MeasureSpec.makeMeasureSpec(menuView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    private int menuWidth() {
        // Uses the laid-out width, so before the first layout this is 0 and opening moves nothing.
        return menuView != null ? menuView.getWidth() : 0;
    }

    public boolean isMenuOpen() {
        return contentView != null && contentView.getTranslationX() < 0;
    }

    public void smoothOpenMenu() {
        if (contentView != null)
            contentView.animate().translationX(-menuWidth()).setDuration(200).start();
    }

    public void smoothCloseMenu() {
        if (contentView != null)
            contentView.animate().translationX(0).setDuration(200).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (contentView == null || menuView == null)
            return super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = contentView.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Stops the parent list from also taking the gesture to scroll while the row
                    // is being swiped.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView == null || menuView == null)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = contentView.getTranslationX();
                // Returning true on down keeps the following move and up events coming here when
                // no child took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Follows the finger from where the content started, clamped: with a 300 px menu,
                // starting at 0 and moving 180 px left gives -180.
                float t = Math.max(-menuWidth(), Math.min(0, startTranslation + ev.getX() - downX));
                contentView.setTranslationX(t);
                dragging = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens when dragged past half the menu: -180 is past -150 and opens, -100 closes.
                // A tap with no drag always closes.
                if (dragging && contentView.getTranslationX() < -menuWidth() / 2f)
                    smoothOpenMenu();
                else
                    smoothCloseMenu();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
