/*
 * Remembers the last touched row that is a SwipeMenuLayout and closes its menu when a different
 * row is pressed or the user starts dragging the list.
 */
package com.ms.engage.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * An EmptyRecyclerView whose rows may be SwipeMenuLayouts: one row's menu open at a time, closed again
 * when another row is touched or the list scrolls.
 */
public class SwipeMenuRecyclerView extends EmptyRecyclerView {

    private SwipeMenuLayout openLayout;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View child = findChildViewUnder(e.getX(), e.getY());
            // Closing takes the whole gesture, so pressing another row while a menu is open only
            // closes the menu and does not reach that row.
            if (openLayout != null && openLayout != child && openLayout.isMenuOpen()) {
                openLayout.smoothCloseMenu();
                openLayout = null;
                return true;
            }
            // Only direct children are checked, so the row view itself must be the
            // SwipeMenuLayout.
            if (child instanceof SwipeMenuLayout)
                openLayout = (SwipeMenuLayout) child;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING && openLayout != null && openLayout.isMenuOpen())
            openLayout.smoothCloseMenu();
    }
}
