/*
 * Shows a drawable through two combined matrices: base fits the image centred in the view, and
 * zoom holds the user's pinches and pans. apply sets their product as the image matrix. Pinch
 * factors are clamped so the total zoom stays between 1x and 4x, panning works only while zoomed
 * in, and a double tap returns to the fitted view. A new drawable resets the zoom, and a size
 * change refits the base.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** An image (a PDF page) fitted to the view that can be zoomed by pinching (1x-4x) and moved while zoomed. */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix draw = new Matrix();
    /**
     * Product of all applied pinch factors, i.e. the zoom level relative to the fitted image.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 3 a factor of 1.5 is cut to 4/3, giving 4; at scale 1.2 a
                // factor of 0.5 is raised to 1/1.2, giving 1.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                scale *= factor;
                // Scaling about the focus point keeps the spot between the fingers in place.
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale <= 1f)
                    return false;
                // Scroll distances run opposite to the finger's movement, hence the negation.
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom.reset();
                scale = 1f;
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom.reset();
        scale = 1f;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the image into the view, centred. */
    private void fit() {
        Drawable d = getDrawable();
        // Skips fitting until the view has a size and the drawable has positive intrinsic
        // dimensions.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        // Example: a 2000x1000 image in a 1000x800 view gives s = min(0.5, 0.8) = 0.5, so 1000x500
        // drawn with offsets 0 and 150.
        float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        base.reset();
        base.postScale(s, s);
        base.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
        apply();
    }

    private void apply() {
        draw.set(base);
        // postConcat applies zoom after base, so pinch focus points and pans work in view
        // coordinates.
        draw.postConcat(zoom);
        setImageMatrix(draw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        // While zoomed in, stops parents from intercepting, so a scrolling parent does not take
        // the pan.
        if (scale > 1f && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return handled || super.onTouchEvent(event);
    }
}
