/*
 * Draws a spinner of twelve dots around a circle and animates it. A repeating 1.2-second animator
 * sweeps phase from 0 to 1 and redraws, and draw turns phase into which dot leads and how faded
 * the others are. Showing the drawable starts the animation and hiding it stops it.
 */
package com.ms.engage.widget.loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/** A loading indicator: twelve dots on a circle, each fading out in turn. */
public class FadingCircle extends Drawable implements Animatable {

    private static final int DOTS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;
    /**
     * Overall opacity is kept apart from the paint, because draw overwrites the paint's alpha for
     * each dot.
     */
    private int alpha = 255;

    public FadingCircle() {
        paint.setColor(Color.WHITE);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (Float) a.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        float radius = size / 2f;
        // Dots get a sixth of the radius and their centres sit radius - dot from the middle, so
        // they touch the edge; 60x60 bounds give radius 30, dot 5 and centres 25 out.
        float dot = radius / 6f;
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        int lead = (int) (phase * DOTS);
        for (int i = 0; i < DOTS; i++) {
            double angle = Math.PI * 2 * i / DOTS;
            // Steps since dot i led, 0 to 11: with lead 2, dot 0 has age 2 and gets 255 * (1 -
            // 2/12) = 212 at full alpha; phase exactly 1 gives lead 12, which this modulo treats
            // as 0.
            int age = (lead - i + DOTS) % DOTS;
            paint.setAlpha((int) (alpha * (1f - age / (float) DOTS)));
            // Angle 0 puts a dot straight above the centre, and larger angles go clockwise because
            // screen y grows downward.
            canvas.drawCircle(cx + (float) Math.sin(angle) * (radius - dot), cy - (float) Math.cos(angle) * (radius - dot), dot, paint);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible)
            start();
        else
            stop();
        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // The guard keeps repeated setVisible(true) calls from restarting the cycle.
        if (!animator.isStarted())
            animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
