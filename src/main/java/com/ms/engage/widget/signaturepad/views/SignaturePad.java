/*
 * Draws a finger signature as one Path. Touch events extend the path, onDraw paints it with the
 * shared paint, and both bitmap getters replay the same path onto a fresh bitmap the size of the
 * view. isEmpty turns false on the first move or lift after creation or clear, and only clear sets
 * it back. The listener hears the start of each stroke, the first signing after each reset, and
 * each clear.
 */
package com.ms.engage.widget.signaturepad.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A pad to sign on with a finger; the signature can be cleared and taken as a bitmap. */
public class SignaturePad extends View {

    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();
    }

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSignedListener listener;
    /**
     * A lone tap also counts as signing, because ACTION_UP clears this flag as well.
     */
    private boolean isEmpty = true;
    /**
     * The last touch point is the control point for the next quadTo, and the curve ends at the
     * midpoint to the new point, which smooths the stroke.
     */
    private float lastX;
    private float lastY;

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Three density-independent pixels, for example 9 px at density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.listener = listener;
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void clear() {
        path.reset();
        isEmpty = true;
        invalidate();
        if (listener != null)
            listener.onClear();
    }

    /** The signature on a white background. */
    public Bitmap getSignatureBitmap() {
        // Math.max(1, …) avoids a zero size before layout, because createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /** The signature on a transparent background. */
    public Bitmap getTransparentSignatureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as scroll views from taking the gesture while signing;
                // ACTION_UP releases this again.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (listener != null)
                    listener.onStartSigning();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: last point (10,10) and new point (20,30) give a curve ending at (15,20)
                // with (10,10) as its control point.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                if (isEmpty) {
                    isEmpty = false;
                    if (listener != null)
                        listener.onSigned();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Closes the gap between the last midpoint ending and the point where the finger
                // lifted.
                path.lineTo(x, y);
                if (isEmpty) {
                    isEmpty = false;
                    if (listener != null)
                        listener.onSigned();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                // Other actions are neither consumed nor redrawn.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }
}
