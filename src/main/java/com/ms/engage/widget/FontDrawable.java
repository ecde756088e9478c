/*
 * Draws one character of a typeface as a square drawable, turning an icon font glyph into an
 * image. The Builder collects the glyph, typeface, colour and pixel size, which defaults to 24 dp.
 * The drawable starts with bounds of that size and reports it as its intrinsic width and height.
 * On each draw, the text size is refit to the smaller side of the current bounds and the glyph is
 * centred both ways.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** One glyph of an icon font drawn as a drawable of a given size and colour. */
public class FontDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String glyph;
    private final int size;

    private FontDrawable(Builder builder) {
        // The char becomes a one-character string because drawText takes a string.
        glyph = String.valueOf(builder.glyph);
        size = builder.sizePx;
        // A null typeface falls back to the system default typeface.
        paint.setTypeface(builder.typeface != null ? builder.typeface : Typeface.DEFAULT);
        paint.setColor(builder.color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        // Initial bounds match the intrinsic size, so the drawable draws even if nothing sets its
        // bounds.
        setBounds(0, 0, size, size);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The text size is refit on every draw so that bounds set by a view scale the glyph; with
        // non-square bounds, the smaller side is used.
        paint.setTextSize(Math.min(b.width(), b.height()));
        // Text is drawn on a baseline, and ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline down until the glyph's middle sits at the centre; for example,
        // ascent -40 and descent 10 put the baseline 15 px below the centre.
        canvas.drawText(glyph, b.exactCenterX(), b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the glyph covers only part of its bounds.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private final Context context;
        private final char glyph;
        private final Typeface typeface;
        private int color = Color.BLACK;
        private int sizePx;

        public Builder(Context context, char glyph, Typeface typeface) {
            this.context = context;
            this.glyph = glyph;
            this.typeface = typeface;
            // The default is 24 dp in pixels; for example, density 3 gives 72 px.
            sizePx = (int) (24 * context.getResources().getDisplayMetrics().density);
        }

        public Builder(Context context, char glyph, String fontAssetName) {
            // Loads the font from the app's assets, and Typeface.createFromAsset throws if the
            // asset is missing.
            this(context, glyph, Typeface.createFromAsset(context.getAssets(), fontAssetName));
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setSizeDp(int sizeDp) {
            // Converts to pixels using the density and truncates; for example, 20 dp at density
            // 1.5 gives 30 px.
            sizePx = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
            return this;
        }

        /**
         * Takes the pixel size as it is, with no density scaling.
         */
        public Builder setSizePx(int sizePx) {
            this.sizePx = sizePx;
            return this;
        }

        public FontDrawable build() {
            return new FontDrawable(this);
        }
    }
}
