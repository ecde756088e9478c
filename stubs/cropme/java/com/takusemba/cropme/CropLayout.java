// A small stand-in for the crop library com.takusemba.cropme (not served here), written from this
// project's calls: a view that shows a bitmap under a fixed square frame, lets the user move it (drag)
// and zoom it (pinch), and crops the bitmap to the part inside the frame.
package com.takusemba.cropme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CropLayout extends FrameLayout {
    /**
     * In this stub the frame is always a square, 0.8 of the view's shorter side. The library
     * instead reads the frame's width and height percentages from its cropme_ XML attributes, and
     * this constructor ignores them.
     */
    private static final float FRAME_PERCENT = 0.8f;
    /**
     * The zoom limit is fixed here at five times the fitted scale, whereas the library takes its
     * maximum scale from the cropme_max_scale XML attribute.
     */
    private static final float MAX_ZOOM = 5f;

    private final List<OnCropListener> listeners = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float minScale = 1f;
    private float lastX;
    private float lastY;

    public CropLayout(Context context) {
        this(context, null);
    }

    public CropLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, current * factor));
                factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /** Shows the bitmap, scaled so that it just covers the frame and centred on it. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitToFrame();
        invalidate();
    }

    public void addOnCropListener(OnCropListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** True when the bitmap, as moved and zoomed, leaves part of the frame uncovered. */
    public boolean isOffFrame() {
        if (bitmap == null || frame.isEmpty()) return true;
        RectF shown = shownBitmapRect();
        float slack = 1f;
        return shown.left > frame.left + slack || shown.top > frame.top + slack
                || shown.right < frame.right - slack || shown.bottom < frame.bottom - slack;
    }

    /** Cuts the part of the bitmap inside the frame and hands it to the listeners. */
    public void crop() {
        try {
            if (bitmap == null || frame.isEmpty()) throw new IllegalStateException("nothing to crop");
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse)) throw new IllegalStateException("image has no area");
            RectF source = new RectF(frame);
            inverse.mapRect(source);
            int left = clamp(Math.round(source.left), 0, bitmap.getWidth() - 1);
            int top = clamp(Math.round(source.top), 0, bitmap.getHeight() - 1);
            int right = clamp(Math.round(source.right), left + 1, bitmap.getWidth());
            int bottom = clamp(Math.round(source.bottom), top + 1, bitmap.getHeight());
            Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
            for (OnCropListener listener : new ArrayList<>(listeners)) listener.onSuccess(cropped);
        } catch (Exception e) {
            for (OnCropListener listener : new ArrayList<>(listeners)) listener.onFailure(e);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * FRAME_PERCENT;
        frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        fitToFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!frame.isEmpty()) {
            Path shade = new Path();
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            shade.addRect(frame, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawRect(frame, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    private void fitToFrame() {
        matrix.reset();
        if (bitmap == null || frame.isEmpty()) return;
        minScale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * minScale / 2f,
                frame.centerY() - bitmap.getHeight() * minScale / 2f);
    }

    private RectF shownBitmapRect() {
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        return shown;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
