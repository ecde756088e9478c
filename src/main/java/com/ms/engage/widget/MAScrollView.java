/*
 * Nested scroll view that tells a listener which way the user drags and when scrolling has
 * settled. The touchActive flag is shared by both touch methods: a down sets it, the first move
 * with a nonzero whole-pixel change reports a direction and clears it, and an up sets it again. So
 * each gesture reports at most one direction. On release, only if no direction was reported, the
 * scroll position is polled by a runnable until it stops changing, and then completion is
 * reported. Without a listener the touch handling is just the superclass's.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class MAScrollView extends NestedScrollView {

    private ScrollDirectionListener scrollListener;
    private float lastY;
    private boolean touchActive;
    private int lastScrollY;

    public MAScrollView(Context context) {
        super(context);
    }

    public MAScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MAScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns 1, -1 or 0 for positive, negative or zero input.
     */
    public long sign(long x) {
        long i;
        if (x > 0) {
            i = 1;
        } else if (x < 0) {
            i = -1;
        } else {
            i = 0;
        }
        return i;
    }

    public boolean canScrollUp() {
        // A negative direction asks whether the content can still move toward its top.
        return canScrollVertically(-1);

    }

    public boolean canScrollDown() {
        return canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Marks a new gesture here too, because a child may take the down event before
            // onTouchEvent sees it.
            touchActive = true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent t) {

        if (scrollListener != null) {

            switch (t.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastY = t.getY();
                    touchActive = true;
                    Log.e("down","down");
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The difference is truncated to whole pixels, so a 0.7 pixel move gives 0 and
                    // reports nothing.
                    long dy = (long) (t.getY() - lastY);
                    // lastY is 0 right after an up, so the first move of a gesture without a down
                    // here only records its position.
                    if (touchActive && lastY != 0) {
                        // A finger moving up gives a negative difference, which is reported as
                        // scrolling down through the content.
                        if (dy < 0) {
                            scrollListener.onScrollDown();
                            touchActive = false;
                        } else if(dy > 0 ){
                            scrollListener.onScrollUp();
                            touchActive = false;
                        }
                        lastY = t.getY();
                    } else {
                        lastY = t.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    Log.e("up","up");

                    // touchActive is still true only if no direction was reported during this
                    // gesture.
                    if (touchActive) {
                        lastScrollY = getScrollY();

                        post(scrollCheckRunnable);
                    }

                    touchActive = true;
                    lastY = 0;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    Log.e("cancel", "cancel");
                // Cancel falls through, and any other action, such as a second pointer, also
                // clears the flag and stops direction reports.
                default:
                    touchActive = false;
                    break;
            }
        }

        return super.onTouchEvent(t);
    }

    private final Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Two equal reads mean the position has settled; otherwise the position is recorded
            // and checked again ten seconds later, until two reads match.
            if (lastScrollY == getScrollY()) {
                if(scrollListener != null)
                    scrollListener.onScrollCompleted();
                // scroll position has settled
            } else {
                lastScrollY = getScrollY();
                postDelayed(scrollCheckRunnable, 10000);
            }
        }
    };

    public void setScrollDirectionListener(ScrollDirectionListener scrollListener){
        this.scrollListener = scrollListener;
    }
}
