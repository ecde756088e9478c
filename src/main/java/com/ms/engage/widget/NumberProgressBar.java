/*
 * Draws a horizontal progress bar with a percentage label. The setters clamp progress to the range
 * 0 to max and redraw. onDraw draws the done line up to the label, the label itself, and the
 * remaining line after it.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A flat progress bar with the percentage written at the end of the done part. */
public class NumberProgressBar extends View {

    private final Paint reached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always above 0, because setMax ignores other values; this keeps the divisions in onDraw
     * defined.
     */
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reached.setColor(Color.rgb(66, 145, 241));
        reached.setStrokeWidth(2 * density);
        unreached.setColor(Color.rgb(204, 204, 204));
        unreached.setStrokeWidth(1.5f * density);
        text.setColor(Color.rgb(66, 145, 241));
        text.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps to the range 0 to max; for example, with max 100, 150 becomes 100 and -5 becomes
        // 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Values of 0 or below are ignored, and lowering max pulls progress down to it.
        if (max > 0) {
            this.max = max;
            if (progress > max)
                progress = max;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the taller of the text size and the done line's stroke width, plus the top
        // and bottom padding.
        int height = (int) (Math.max(text.getTextSize(), reached.getStrokeWidth()) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses long arithmetic so that progress * 100 cannot overflow; for example, 37 of 200
        // gives 3700 / 200 = 18%.
        String label = (progress * 100L / max) + "%";
        float textWidth = text.measureText(label);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() / 2f;
        // The bar's length excludes the label width, so the label still fits at 100%. For example,
        // a width of 300, a label of 30 and progress 50 of 100 put the end 135px from the left
        // padding.
        float end = getPaddingLeft() + (width - textWidth) * progress / max;
        if (progress > 0)
            canvas.drawLine(getPaddingLeft(), y, end, y, reached);
        // Subtracting half of descent plus ascent centres the text vertically on the line.
        canvas.drawText(label, end + 2, y - (text.descent() + text.ascent()) / 2, text);
        // The remaining line is drawn only if there is room after the label plus a 4px gap.
        if (end + textWidth + 4 < getWidth() - getPaddingRight())
            canvas.drawLine(end + textWidth + 4, y, getWidth() - getPaddingRight(), y, unreached);
    }
}
