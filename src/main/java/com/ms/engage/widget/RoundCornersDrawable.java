/*
 * Draws a bitmap clipped to a rounded rectangle inset by margin on every side, and can square off
 * the top or bottom corners. The constructor puts a clamped bitmap shader on the single paint,
 * onBoundsChange recomputes the inset rectangle, and draw fills that rectangle. draw depends on
 * onBoundsChange having run first, because rect stays empty until then.
 */
package com.ms.engage.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn with rounded corners (a card background before API 21). squareTop keeps the top
 * corners square, squareBottom the bottom ones.
 */
public class RoundCornersDrawable extends Drawable {

    private final float cornerRadius;
    private final int margin;
    private final boolean squareTop;
    private final boolean squareBottom;
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundCornersDrawable(Bitmap bitmap, float cornerRadius, int margin, boolean squareTop, boolean squareBottom) {
        this.cornerRadius = cornerRadius;
        this.margin = margin;
        this.squareTop = squareTop;
        this.squareBottom = squareBottom;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // With a margin of 8 and 100x60 bounds, the rectangle spans from 8,8 to 92,52.
        rect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        // Each square flag paints a plain band, cornerRadius tall and using the same shader, over
        // the rounded edge, so those two corners come out square.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        if (squareTop)
            canvas.drawRect(rect.left, rect.top, rect.right, rect.top + cornerRadius, paint);
        if (squareBottom)
            canvas.drawRect(rect.left, rect.bottom - cornerRadius, rect.right, rect.bottom, paint);
    }

    @Override
    public int getOpacity() {
        // The drawable is translucent because the rounded corners leave the bitmap's corner pixels
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
