/*
 * Lets the user reorder list rows by pressing a row's grabber view and dragging it. On a down
 * touch inside the grabber, onInterceptTouchEvent copies the row into a bitmap, shows it as a
 * translucent overlay, and records the start position and the scroll thresholds. onTouchEvent then
 * moves the picture with the finger, reports each change of row to the DragListener, and scrolls
 * near the edges. On up or cancel it removes the picture and passes the start and end positions to
 * the DropListener. A drag starts only when a grabber id is set and a drag or drop listener is
 * present.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place by their grabber view (and thrown out to the right
 * by a subclass): while dragging, a picture of the row follows the finger, the list scrolls near its
 * edges, and the drop tells the DropListener where the row went.
 */
public class TouchListView extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** Whether touches on the grabber start a drag directly (subclasses may start it otherwise). */
    protected boolean handleTouch = true;
    /** Whether rows may be reordered at all. */
    public boolean activateReorderOfItems = true;
    /** Set while a drag runs, so the list does not scroll under it. */
    protected boolean scrollingLocked;
    protected int grabberId = -1;
    protected GestureDetector mGestureDetector;
    protected ImageView mDragView;
    private BitmapDrawable dragDrawable;
    protected final Rect mTempRect = new Rect();
    /**
     * The adapter position currently under the finger; mFirstDragPos keeps where the drag began,
     * and the drop reports both.
     */
    protected int mDragPos;
    protected int mFirstDragPos;
    /**
     * The finger's y inside the grabbed row, so the picture keeps the same offset under the
     * finger.
     */
    protected int mDragPoint;
    /**
     * Difference between the raw screen y and the view y at the start of the drag.
     */
    protected int mCoordOffset;
    protected int mItemHeight;
    protected int mHeight;
    /**
     * Scroll thresholds in view y: above mUpperBound the list scrolls up, below mLowerBound it
     * scrolls down.
     */
    protected int mUpperBound;
    protected int mLowerBound;
    /**
     * The platform's scaled touch slop, used to widen the scroll thresholds around the start
     * point.
     */
    protected final int mTouchSlop;
    protected DragListener mDragListener;
    protected DropListener mDropListener;
    protected RemoveListener mRemoveListener;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener l) {
        mDragListener = l;
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        mRemoveListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a down event can start a drag, and only when reordering is on and someone listens.
        if (handleTouch && activateReorderOfItems && ev.getAction() == MotionEvent.ACTION_DOWN && (mDragListener != null || mDropListener != null)) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int itemnum = pointToPosition(x, y);
            if (itemnum != AdapterView.INVALID_POSITION) {
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index.
                View item = getChildAt(itemnum - getFirstVisiblePosition());
                View grabber = grabberId != -1 ? item.findViewById(grabberId) : null;
                if (grabber != null) {
                    grabber.getHitRect(mTempRect);
                    // The grabber's hit rect is relative to the row, so y is shifted by the row's
                    // top while x is used unchanged.
                    if (mTempRect.contains(x, y - item.getTop())) {
                        mDragPoint = y - item.getTop();
                        mCoordOffset = (int) ev.getRawY() - y;
                        // The drawing cache is on only long enough to copy it with createBitmap,
                        // then turned off again.
                        item.setDrawingCacheEnabled(true);
                        Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
                        item.setDrawingCacheEnabled(false);
                        startDragging(bm, y, item.getHeight());
                        mDragPos = itemnum;
                        mFirstDragPos = itemnum;
                        mItemHeight = item.getHeight();
                        mHeight = getHeight();
                        // Example: height 900, y 100, slop 8 gives upper min(92, 300) = 92 and
                        // lower max(108, 600) = 600, so a drag begun near the top does not scroll
                        // at once.
                        mUpperBound = Math.min(y - mTouchSlop, mHeight / 3);
                        mLowerBound = Math.max(y + mTouchSlop, mHeight * 2 / 3);
                        // Returning false keeps normal dispatch; the drag itself is driven from
                        // onTouchEvent, which sees mDragView set.
                        return false;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    protected void startDragging(Bitmap bm, int y, int height) {
        // Clears any earlier overlay first, so two drag pictures never show together.
        stopDragging();
        mDragView = new ImageView(getContext());
        mDragView.setImageBitmap(bm);
        mDragView.layout(0, 0, bm.getWidth(), height);
        dragDrawable = new BitmapDrawable(getResources(), bm);
        // Alpha 180 of 255 keeps the rows under the picture partly visible.
        dragDrawable.setAlpha(180);
        // The view overlay draws above the rows without adding a child to the list.
        getOverlay().add(dragDrawable);
        dragView(y);
    }

    private void dragView(int y) {
        if (dragDrawable == null)
            return;
        // Example: a row grabbed 20 px below its top with the finger at y 300 puts the picture's
        // top at 280.
        int top = y - mDragPoint;
        dragDrawable.setBounds(0, top, getWidth(), top + dragDrawable.getBitmap().getHeight());
        invalidate();
    }

    /**
     * Clearing mDragView ends the drag branch in onTouchEvent; later touches go back to normal
     * list handling.
     */
    protected void stopDragging() {
        if (dragDrawable != null) {
            getOverlay().remove(dragDrawable);
            dragDrawable = null;
        }
        mDragView = null;
        scrollingLocked = false;
    }

    /** Puts every row back to its normal look after a drag. */
    protected void unExpandViews(boolean deletion) {
        // Makes every attached row visible again; with deletion the children are also laid out
        // afresh.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null)
                v.setVisibility(View.VISIBLE);
        }
        if (deletion)
            layoutChildren();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(ev);
        // Without a drag in progress, touches get the normal list behaviour.
        if (mDragView == null || (mDragListener == null && mDropListener == null))
            return super.onTouchEvent(ev);
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                // The drop is reported only when the last position is inside the adapter's range.
                if (mDropListener != null && mDragPos >= 0 && mDragPos < getCount())
                    mDropListener.drop(mFirstDragPos, mDragPos);
                unExpandViews(false);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragView(y);
                // Uses x = 0, so the row is picked from the left edge and only the finger's height
                // counts.
                int itemnum = pointToPosition(0, y);
                // Reports each move from the previous row to the new one, then takes the new row
                // as current.
                if (itemnum != AdapterView.INVALID_POSITION && itemnum != mDragPos) {
                    if (mDragListener != null)
                        mDragListener.drag(mDragPos, itemnum);
                    mDragPos = itemnum;
                }
                // Scrolls a quarter row over 30 ms per move event; with 120 px rows that is 30 px.
                if (y > mLowerBound)
                    smoothScrollBy(mItemHeight / 4, 30);
                else if (y < mUpperBound)
                    smoothScrollBy(-mItemHeight / 4, 30);
                break;
            default:
                break;
        }
        // Consumes every event while dragging, so the list does not scroll or click under the
        // finger.
        return true;
    }
}
