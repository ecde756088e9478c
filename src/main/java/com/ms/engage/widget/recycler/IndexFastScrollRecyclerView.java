/*
 * Draws the section labels of a SectionIndexer adapter in a 20dp strip on the right edge and turns
 * touches in that strip into jumps to a section's first row. sections() gates drawing and both
 * touch methods: it returns null when the bar is hidden, the adapter is not an indexer, or there
 * are no sections. In that case they fall back to plain list behaviour.
 */
package com.ms.engage.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * An EmptyRecyclerView with an A-Z index bar on its right edge; touching a letter scrolls to the first
 * row of that section (the adapter must be a SectionIndexer).
 */
public class IndexFastScrollRecyclerView extends EmptyRecyclerView {

    private boolean indexBarVisible = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
        init();
    }

    public IndexFastScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexFastScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBarVisible = visible;
        invalidate();
    }

    private Object[] sections() {
        if (indexBarVisible && getAdapter() instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) getAdapter()).getSections();
            if (sections != null && sections.length > 0)
                return sections;
        }
        return null;
    }

    private float barWidth() {
        return 20 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        Object[] sections = sections();
        if (sections == null)
            return;
        // Splits the full height evenly: 520 px with 26 sections gives a 20 px slot per label, and
        // adding a third of the text size lowers each baseline so the label sits near the middle
        // of its slot.
        float step = (float) getHeight() / sections.length;
        float x = getWidth() - barWidth() / 2;
        for (int i = 0; i < sections.length; i++)
            c.drawText(String.valueOf(sections[i]), x, step * i + step / 2 + paint.getTextSize() / 3, paint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Claims a down event inside the strip, so the rest of the gesture comes to onTouchEvent
        // instead of scrolling the list.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null && e.getX() > getWidth() - barWidth())
            return true;
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Object[] sections = sections();
        if (sections != null && e.getX() > getWidth() - barWidth()) {
            // Maps y to a slot and clamps it: with 26 sections and a height of 520, y = 105 gives
            // 5.25, so section 5; dragging past either end stays on the first or last section.
            int section = Math.max(0, Math.min(sections.length - 1, (int) (e.getY() / getHeight() * sections.length)));
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
            // A LinearLayoutManager puts the row at the very top with offset 0; other layout
            // managers only scroll it into view.
            if (getLayoutManager() instanceof LinearLayoutManager)
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            else
                scrollToPosition(position);
            return true;
        }
        return super.onTouchEvent(e);
    }
}
