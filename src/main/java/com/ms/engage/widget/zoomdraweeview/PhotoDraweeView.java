/*
 * Keeps zoom and pan in one Matrix, which onDraw applies to the canvas before Fresco draws.
 * Pinches post scale steps clamped so the total stays between 1x and 3x. Drags translate only
 * while zoomed, and a double tap steps 1x to 1.75x to 3x and back to 1x. After each change
 * fixBounds shifts the content back so its frame still covers the view. update resets the matrix
 * when a new image size is given.
 */
package com.ms.engage.widget.zoomdraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image that can be zoomed by pinching or double tap (1x to 3x) and moved while zoomed; update
 * tells it the loaded image's size.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    /**
     * Only uniform scales and translations are posted here, so MSCALE_X is the current zoom.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Reused by every fixBounds call instead of allocating a rectangle per gesture event.
     */
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private int imageWidth = -1;
    private int imageHeight = -1;

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Example: at 2.5x a factor of 1.4 would give 3.5x, so the factor becomes 3/2.5 =
                // 1.2 and the zoom lands on exactly 3x.
                if (scale * factor > MAX_SCALE)
                    factor = MAX_SCALE / scale;
                else if (scale * factor < MIN_SCALE)
                    factor = MIN_SCALE / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x the drag is not consumed here and is left to other handlers.
                if (getScale() <= MIN_SCALE)
                    return false;
                matrix.postTranslate(-dx, -dy);
                fixBounds();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 1.75 goes to 1.75, below 3 goes to 3, and anything else returns to 1; for
                // example, at 2x a double tap zooms to 3x around the tap point.
                float target = getScale() < MID_SCALE ? MID_SCALE : getScale() < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale, float focusX, float focusY) {
        // postScale multiplies, so the factor is the clamped target divided by the current scale;
        // from 1.75 to 3 it is about 1.714.
        float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale)) / getScale();
        matrix.postScale(factor, factor, focusX, focusY);
        fixBounds();
    }

    /** The loaded image's size: resets the zoom. */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        matrix.reset();
        invalidate();
    }

    /** Keeps the zoomed image covering the view: no empty border can be dragged in. */
    private void fixBounds() {
        // Maps the view's bounds through the matrix to find where the drawn frame now lies on
        // screen; when zoomed it is larger than the view.
        rect.set(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // A left edge right of 0 is pulled back, else a right edge inside the view is pushed out;
        // at 2x a 1000 px view has a 2000 px frame, and left=150 gives dx=-150.
        if (rect.left > 0)
            dx = -rect.left;
        else if (rect.right < getWidth())
            dx = getWidth() - rect.right;
        if (rect.top > 0)
            dy = -rect.top;
        else if (rect.bottom < getHeight())
            dy = getHeight() - rect.bottom;
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and the non-short-circuit |= runs the gesture detector
        // even when scaling already handled the event.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // While zoomed, the parent may not intercept, so drags pan the image instead of moving the
        // parent.
        if (getScale() > MIN_SCALE && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the matrix limited to the drawee's own drawing.
        int save = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
