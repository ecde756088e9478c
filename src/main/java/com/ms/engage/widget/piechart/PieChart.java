/*
 * Draws poll answers as a pie from a PieData set and lets a tap select a slice. angles converts
 * entry values into sweep angles: onDraw uses them to lay slices clockwise from rotationAngle, and
 * sliceAt uses them to map a touch back to a slice index. Both compute the same square drawing
 * area from the padding and extraOffsets. onTouchEvent stores the tapped index in selected, which
 * onDraw reads to shift that slice outward, and reports the choice to the listener.
 */
package com.ms.engage.widget.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A pie chart of a poll's answers: one slice per entry, its share written on it, a tap selects the slice
 * (and tells the OnChartValueSelectedListener), a tap outside clears the selection.
 */
public class PieChart extends View {

    /** A part of the chart that can be turned off (the legend, the description). */
    public static class ComponentBase {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    private final ComponentBase legend = new ComponentBase();
    private final ComponentBase description = new ComponentBase();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private OnChartValueSelectedListener listener;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean highlightPerTap = true;
    private boolean rotationEnabled = true;
    /**
     * Degrees in canvas terms, where 0 is three o'clock and angles grow clockwise; 270 starts the
     * first slice at twelve o'clock.
     */
    private float rotationAngle = 270f;
    /**
     * Hole radius as a percentage of the pie radius; 55 gives a hole of radius 0.55 r, so labels
     * drawn at 0.65 r stay outside it.
     */
    private float transparentCircleRadius = 55f;
    private float frictionCoef = 0.9f;
    /**
     * Left, top, right and bottom margins, in the order setExtraOffsets fills them.
     */
    private final float[] extraOffsets = new float[4];
    /**
     * Index of the shifted slice, -1 for none; setData clears it because a new data set may have
     * fewer entries.
     */
    private int selected = -1;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(Utils.convertDpToPixel(10f));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        holePaint.setColor(Color.WHITE);
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = Utils.convertDpToPixel(left);
        extraOffsets[1] = Utils.convertDpToPixel(top);
        extraOffsets[2] = Utils.convertDpToPixel(right);
        extraOffsets[3] = Utils.convertDpToPixel(bottom);
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        frictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setTransparentCircleAlpha(int alpha) {
        holePaint.setAlpha(alpha);
    }

    public void setTransparentCircleColor(int color) {
        // Paint.setColor replaces the alpha too, so the alpha from setTransparentCircleAlpha is
        // saved and put back; an alpha of 100 survives a later white colour.
        int alpha = holePaint.getAlpha();
        holePaint.setColor(color);
        holePaint.setAlpha(alpha);
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        // Java's remainder keeps the sign, so 450 becomes 90 but -90 stays -90; sliceAt normalises
        // either form.
        rotationAngle = angle % 360;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setEntryLabelColor(int color) {
        labelPaint.setColor(color);
    }

    public void setEntryLabelTextSize(float size) {
        labelPaint.setTextSize(size);
    }

    public void setData(PieData data) {
        this.data = data;
        selected = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private float[] angles() {
        List<PieEntry> entries = data.dataSet.entries;
        float total = data.dataSet.total();
        float[] sweep = new float[entries.size()];
        for (int i = 0; i < sweep.length; i++)
            sweep[i] = total == 0 ? 0 : Math.abs(entries.get(i).getValue()) / total * 360f;
        return sweep;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.dataSet.entries.isEmpty())
            return;
        float left = getPaddingLeft() + extraOffsets[0], top = getPaddingTop() + extraOffsets[1];
        float right = getWidth() - getPaddingRight() - extraOffsets[2], bottom = getHeight() - getPaddingBottom() - extraOffsets[3];
        // The pie fits a centred square: a 400x300 area without padding gives size 300, r 150 and
        // centre (200, 150).
        float size = Math.min(right - left, bottom - top);
        float cx = (left + right) / 2, cy = (top + bottom) / 2, r = size / 2;
        float[] sweep = angles();
        float total = data.dataSet.total();
        float start = rotationAngle;
        valuePaint.setColor(data.valueTextColor);
        valuePaint.setTextSize(data.valueTextSize);
        for (int i = 0; i < sweep.length; i++) {
            // Only the selected slice moves, pushed selectionShift pixels outward along its
            // mid-angle.
            float shift = i == selected ? data.dataSet.selectionShift : 0;
            double mid = Math.toRadians(start + sweep[i] / 2);
            float dx = (float) Math.cos(mid) * shift, dy = (float) Math.sin(mid) * shift;
            oval.set(cx - r + dx, cy - r + dy, cx + r + dx, cy + r + dy);
            slicePaint.setColor(data.dataSet.colorAt(i));
            // Half of sliceSpace is trimmed from each end of a slice, and a sweep smaller than the
            // gap draws nothing.
            canvas.drawArc(oval, start + data.dataSet.sliceSpace / 2, Math.max(0, sweep[i] - data.dataSet.sliceSpace), true, slicePaint);
            // Slices of 10 degrees or less get no label; labels sit at 65% of the radius and move
            // with their slice.
            if (sweep[i] > 10) {
                float tx = cx + dx + (float) Math.cos(mid) * r * 0.65f, ty = cy + dy + (float) Math.sin(mid) * r * 0.65f;
                float value = data.dataSet.entries.get(i).getValue();
                if (usePercentValues && total != 0)
                    value = Math.abs(value) / total * 100f;
                canvas.drawText(data.formatter.getFormattedValue(value), tx, ty, valuePaint);
            }
            start += sweep[i];
        }
        if (drawHole)
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, holePaint);
    }

    /** The slice under (x, y), or -1. */
    int sliceAt(float x, float y) {
        if (data == null)
            return -1;
        float left = getPaddingLeft() + extraOffsets[0], top = getPaddingTop() + extraOffsets[1];
        float right = getWidth() - getPaddingRight() - extraOffsets[2], bottom = getHeight() - getPaddingBottom() - extraOffsets[3];
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        float r = Math.min(right - left, bottom - top) / 2;
        // The test uses the unshifted circle of radius r.
        double dist = Math.hypot(x - cx, y - cy);
        if (dist > r)
            return -1;
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
        // atan2 in screen coordinates gives the same clockwise angles as the canvas; subtracting
        // rotationAngle and wrapping into 0 to 360 measures from the first slice's start. With
        // rotation 270, a tap straight above the centre gives -90 - 270 = -360, wrapped to 0, the
        // first slice; a tap to the right gives 90.
        float a = ((angle - rotationAngle) % 360 + 360) % 360;
        float[] sweep = angles();
        float acc = 0;
        // Accumulated sweeps find the slice containing a; gaps from sliceSpace count toward their
        // slice, and -1 follows when a exceeds the summed sweeps, as when all are 0.
        for (int i = 0; i < sweep.length; i++) {
            acc += sweep[i];
            if (a < acc)
                return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null)
            return super.onTouchEvent(event);
        // Acts only on release but returns true for every event, since consuming the down is what
        // delivers the up.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int index = sliceAt(event.getX(), event.getY());
            // Tapping the selected slice again, or outside the pie, clears the selection, so
            // repeated taps toggle.
            if (index < 0 || index == selected) {
                selected = -1;
                if (listener != null)
                    listener.onNothingSelected();
            } else {
                selected = index;
                PieEntry entry = data.dataSet.entries.get(index);
                if (listener != null)
                    listener.onValueSelected(entry, new Highlight(index, entry.getValue()));
            }
            invalidate();
            // Routes the tap through the standard click path, so click listeners and accessibility
            // services see it.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
