/*
 * Draws a scrolling bar graph of recording amplitudes. updateAmplitude scales each value into 0..1
 * and appends it, trimming the oldest values so no more bars are kept than fit across the width.
 * onDraw paints them from the newest at the right edge toward the left as round-capped vertical
 * lines centred on the middle. stopWave empties the list and redraws.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ms.engage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The wave of a voice recording: one bar per amplitude reported while recording or playing, newest at
 * the right; stopWave clears it.
 */
public class WaveFormView extends View {

    /**
     * Amplitudes are divided by this value and capped at 1.
     */
    private static final float MAX_AMPLITUDE = 32767f;
    private final List<Float> amplitudes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float gap;

    public WaveFormView(Context context) {
        this(context, null);
    }

    public WaveFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 2 * density;
        gap = 1.5f * density;
        paint.setColor(ContextCompat.getColor(context, R.color.wave_orange_color));
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Adds the latest amplitude (0..32767); redraws if asked. */
    public void updateAmplitude(float amplitude, boolean redraw) {
        // Example: 16384 gives about 0.5; -40000 takes its absolute value and is capped at 1.
        amplitudes.add(Math.min(1f, Math.abs(amplitude) / MAX_AMPLITUDE));
        // Bars that fit the width, plus one. With density 2 (bar 4 px, gap 3 px) and width 700,
        // that is 101; before layout, when the width is 0, up to 200 are kept.
        int max = getWidth() > 0 ? (int) (getWidth() / (barWidth + gap)) + 1 : 200;
        while (amplitudes.size() > max)
            amplitudes.remove(0);
        if (redraw)
            invalidate();
    }

    public void stopWave() {
        amplitudes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float mid = getHeight() / 2f;
        float x = getWidth() - barWidth / 2;
        // Walks from newest to oldest and stops once x passes the left edge.
        for (int i = amplitudes.size() - 1; i >= 0 && x > 0; i--) {
            // At least half a bar width, so silence still shows as a round dot.
            float half = Math.max(barWidth / 2, amplitudes.get(i) * mid);
            canvas.drawLine(x, mid - half, x, mid + half, paint);
            x -= barWidth + gap;
        }
    }
}
