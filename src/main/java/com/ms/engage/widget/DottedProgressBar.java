/*
 * Draws a row of equally spaced dots: the first done of total dots in the active colour and the
 * rest in the inactive one. setDots sets a fixed state. startProgress posts a runnable on the view
 * that raises the filled count every 300 ms and wraps it back to none, and stopProgress removes it
 * and clears the dots. Both paths share the done field, so a running animation overwrites a count
 * set by setDots.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots, the first ones filled to show how many of the total are done. */
public class DottedProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int total = 5;
    private int done;
    private int activeColor = Color.parseColor("#4CAF50");
    private int inactiveColor = Color.LTGRAY;

    public DottedProgressBar(Context context) {
        super(context);
    }

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDots(int total, int done) {
        this.total = Math.max(0, total);
        // Clamps done into 0..total; for example, setDots(5, 7) fills all 5 dots and setDots(5,
        // -1) fills none.
        this.done = Math.max(0, Math.min(done, this.total));
        invalidate();
    }

    public void setColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        invalidate();
    }

    /** Fills the dots one after another, round and round, until stopProgress. */
    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts 0, 1, … up to total and then back to 0, so total 5 gives six states, from an
            // empty row to a full one.
            done = total == 0 ? 0 : (done + 1) % (total + 1);
            invalidate();
            postDelayed(this, 300);
        }
    };

    public void startProgress() {
        // Removing the runnable first keeps a second start from running two loops at twice the
        // pace.
        removeCallbacks(stepRunnable);
        done = 0;
        post(stepRunnable);
    }

    public void stopProgress() {
        removeCallbacks(stepRunnable);
        done = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (total == 0)
            return;
        float step = (float) getWidth() / total;
        // Each dot gets a cell of width step, and its radius is a third of the cell or half the
        // height, whichever is smaller; for example, width 300, height 20 and total 5 give step 60
        // and radius 10.
        float r = Math.min(step / 3, getHeight() / 2f);
        for (int i = 0; i < total; i++) {
            paint.setColor(i < done ? activeColor : inactiveColor);
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, r, paint);
        }
    }
}
