package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ms.engage.R;

public class LongPressTouchListView extends TouchListView{
    public LongPressTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleTouch = false;
        grabberId = R.id.todo_item_layout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With reordering off no detector exists or runs, and events go straight to the parent.
        if(activateReorderOfItems)
        {
            // The detector is created on the first intercepted event, and that event reaches it
            // too.
            if(mGestureDetector == null)
            {
                mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e)
                    {
                        return super.onDown(e);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if(mDragView != null)
                        {
                            // Velocity is in pixels per second and positive means rightward, so
                            // only a quick swipe to the right qualifies.
                            if(velocityX > 1000)
                            {
                                Rect r = mTempRect;
                                mDragView.getDrawingRect(r);
                                // The finger must end past two thirds of the drag view's drawing
                                // rect; for a width of 900 that means x greater than 600.
                                if (e2.getX() > r.right * 2 / 3)
                                {
                                    stopDragging();
                                    mRemoveListener.remove(mFirstDragPos);
                                    unExpandViews(true);
                                }
                            }

                        }
                        else
                        {
                            // With no drag in progress the fling is not consumed.
                            return false;
                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e)
                    {
                        int x = (int) e.getX();
                        int y = (int) e.getY();
                        int itemnum = pointToPosition(x, y);
                        // A long press between or outside rows does nothing.
                        if (itemnum == AdapterView.INVALID_POSITION)
                        {
                            return;
                        }
                        scrollingLocked = true;
                        getFirstVisiblePosition();
                        // Child index is the adapter position minus the first visible position;
                        // position 12 with 10 first visible is child 2.
                        ViewGroup item = (ViewGroup) getChildAt(itemnum - getFirstVisiblePosition());
                        // mDragPoint is the touch offset inside the row, and mCoordOffset converts
                        // view y to screen y.
                        mDragPoint = y - item.getTop();
                        mCoordOffset = ((int)e.getRawY()) - y;
                        View dragHandle = item.findViewById(grabberId);
                        Rect r = mTempRect;
                        if (dragHandle != null)
                        {
                            r.left = dragHandle.getLeft();
                            r.right = dragHandle.getRight();
                            r.top = dragHandle.getTop();
                            r.bottom = dragHandle.getBottom();
                            // Dragging starts only when the touch lies to the right of the
                            // handle's left edge.
                            if (r.left < x)
                            {
                                item.setDrawingCacheEnabled(true);
                                // The bitmap is copied before the drawing cache is disabled, which
                                // releases the cached image.
                                Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
                                item.setDrawingCacheEnabled(false);
                                startDragging(bm, y, item.getHeight());
                                mDragPos = itemnum;
                                mFirstDragPos = mDragPos;
                                mItemHeight = item.getHeight();
                                mHeight = getHeight();
                                int touchSlop = mTouchSlop;
                                // Bounds keep a touch-slop margin around the start point; with
                                // height 900, y 450 and slop 16 they are 300 and 600, and with y
                                // 100 they are 84 and 600.
                                mUpperBound = Math.min(y - touchSlop, mHeight / 3);
                                mLowerBound = Math.max(y + touchSlop, mHeight * 2 / 3);
                                return;
                            }
                            // The handle exists but the press is left of it, so any previous drag
                            // view is cleared.
                            mDragView = null;
                        }
                        super.onLongPress(e);
                    }

                });
                // The event that caused the detector's creation is fed to it as well, so the
                // gesture's down event is not lost.
                mGestureDetector.onTouchEvent(ev);
            }
            else
            {
                mGestureDetector.onTouchEvent(ev);
            }
        }
        // The parent's intercept decision is returned regardless of what the detector did.
        return super.onInterceptTouchEvent(ev);
    }

}
