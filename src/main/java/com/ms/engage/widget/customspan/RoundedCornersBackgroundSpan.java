/*
 * Builder appends text parts, putting a zero-width space between consecutive parts. Each part gets
 * a span holding its own background colour plus the builder's padding, radius and stroke at that
 * moment. When the text is drawn, each span clips its range to the line being drawn, measures
 * where that range sits on the line, and paints a filled rounded rectangle, with an outline when a
 * stroke width is set. A part that wraps over several lines gets one background per line.
 */
package com.ms.engage.widget.customspan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;

/**
 * Draws rounded "chip" backgrounds behind parts of a text (hashtags, linked names). Parts are joined by
 * a separator and each gets its own background colour.
 */
public class RoundedCornersBackgroundSpan implements LineBackgroundSpan {

    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;
    /**
     * A zero-width space between parts, so neighbouring spans never share an edge.
     */
    private static final String SEPARATOR = "\u200B";

    private final int backgroundColor;
    private final float padding;
    private final float radius;
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch values set on each draw call, holding the span's range clipped to the current line.
     */
    private int partStart;
    private int partEnd;
    private float strokeWidth;
    private int strokeColor = Color.TRANSPARENT;

    private RoundedCornersBackgroundSpan(int backgroundColor, float padding, float radius) {
        this.backgroundColor = backgroundColor;
        this.padding = padding;
        this.radius = radius;
    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        if (!(text instanceof Spanned))
            return;
        Spanned spanned = (Spanned) text;
        partStart = Math.max(spanned.getSpanStart(this), start);
        partEnd = Math.min(spanned.getSpanEnd(this), end);
        // Nothing is drawn on lines the span does not reach.
        if (partStart >= partEnd)
            return;
        // Positions come from measuring text from the line start with the paint passed in, offset
        // by the line's left.
        float x0 = left + p.measureText(text, start, partStart);
        float x1 = x0 + p.measureText(text, partStart, partEnd);
        // Padding widens the box only sideways; it always fills the line's full height.
        rect.set(x0 - padding, top, x1 + padding, bottom);
        paint.setColor(backgroundColor);
        c.drawRoundRect(rect, radius, radius, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            c.drawRoundRect(rect, radius, radius, paint);
            // The paint is reused on every call, so it returns to fill style for the next
            // background.
            paint.setStyle(Paint.Style.FILL);
        }
    }

    public static class Builder {
        private final Context context;
        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        private float textPadding;
        private float cornersRadius;
        private float partsSpacing;
        private int textAlignment = ALIGN_START;
        private float strokeWidth;
        private int strokeColor = Color.TRANSPARENT;

        public Builder(Context context) {
            this.context = context;
            float density = context.getResources().getDisplayMetrics().density;
            // Radius and part spacing default to 4 dp; padding and stroke start at 0.
            cornersRadius = 4 * density;
            partsSpacing = 4 * density;
        }

        public Builder setTextPadding(float padding) {
            textPadding = padding;
            return this;
        }

        public Builder setCornersRadius(float radius) {
            cornersRadius = radius;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            strokeWidth = width;
            return this;
        }

        public Builder setStrokeColor(int color) {
            strokeColor = color;
            return this;
        }

        public Builder setPartsSpacing(float spacing) {
            partsSpacing = spacing;
            return this;
        }

        public Builder setTextAlignment(int alignment) {
            textAlignment = alignment;
            return this;
        }

        /**
         * A part without a colour gets a transparent background.
         */
        public Builder addTextPart(CharSequence text) {
            return addTextPart(text, Color.TRANSPARENT);
        }

        /**
         * Each span takes the padding, radius and stroke current at the time it is added, so set
         * them before adding parts.
         */
        public Builder addTextPart(CharSequence text, int backgroundColor) {
            if (builder.length() > 0)
                builder.append(SEPARATOR);
            int start = builder.length();
            builder.append(text);
            RoundedCornersBackgroundSpan span = new RoundedCornersBackgroundSpan(backgroundColor, textPadding, cornersRadius);
            span.strokeWidth = strokeWidth;
            span.strokeColor = strokeColor;
            // Exclusive on both ends, so text inserted at a part's edges is not covered by its
            // background.
            builder.setSpan(span, start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        /**
         * Returns the builder's own text rather than a copy; later addTextPart calls change it
         * too.
         */
        public SpannableStringBuilder build() {
            return builder;
        }
    }
}
