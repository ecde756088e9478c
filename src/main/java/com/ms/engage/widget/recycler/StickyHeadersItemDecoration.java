/*
 * Uses the header ids from a StickyHeadersAdapter to reserve space above the first row of each
 * group and to paint headers over the list. A row with a negative id has no header. Sizes come
 * from the list's density and are refreshed at the start of both callbacks.
 */
package com.ms.engage.widget.recycler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header above the first row of each group, and keeps the header of the top group pinned to the
 * top of the list until the next group's header pushes it away.
 */
public class StickyHeadersItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeadersAdapter headersAdapter;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int headerHeight;

    StickyHeadersItemDecoration(StickyHeadersAdapter headersAdapter) {
        this.headersAdapter = headersAdapter;
        background.setColor(0xFFF2F2F2);
        text.setColor(Color.DKGRAY);
        text.setFakeBoldText(true);
    }

    private void measure(RecyclerView parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        // Headers are 28dp high with 14dp text; at density 2 that is 56 px and 28 px.
        headerHeight = (int) (28 * density);
        text.setTextSize(14 * density);
    }

    private boolean isFirstOfGroup(int position) {
        // A row starts a group when it is row 0 or its id differs from the row above: ids 65, 65,
        // 66 start groups at rows 0 and 2.
        return position == 0 || headersAdapter.getHeaderId(position) != headersAdapter.getHeaderId(position - 1);
    }

    private boolean hasHeader(int position) {
        return position != RecyclerView.NO_POSITION && headersAdapter.getHeaderId(position) >= 0;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        measure(parent);
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, hasHeader(position) && isFirstOfGroup(position) ? headerHeight : 0, 0, 0);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        measure(parent);
        // Remembers the last drawn id, so consecutive visible rows of one group draw a single
        // header.
        long drawnId = Long.MIN_VALUE;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasHeader(position))
                continue;
            long id = headersAdapter.getHeaderId(position);
            if (id == drawnId)
                continue;
            // A group start's header fills the space its offset reserved; clamping at 0 pins the
            // top child's header to the top of the list.
            int top = Math.max(0, child.getTop() - headerHeight);
            if (i == 0 || isFirstOfGroup(position)) {
                if (i == 0) {
                    // pinned: pushed up by the next group's header
                    for (int j = i + 1; j < parent.getChildCount(); j++) {
                        View next = parent.getChildAt(j);
                        int p = parent.getChildAdapterPosition(next);
                        if (hasHeader(p) && headersAdapter.getHeaderId(p) != id) {
                            // Keeps the pinned header above the next group's header. With 56 px
                            // headers and the next group's row at top 90, that header spans
                            // 34..90, so the pinned header moves to top -22 and ends at 34.
                            top = Math.min(top, next.getTop() - 2 * headerHeight);
                            break;
                        }
                    }
                }
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + headerHeight, background);
                c.drawText(headersAdapter.getHeaderText(position), parent.getPaddingLeft() + headerHeight / 2f,
                        top + headerHeight / 2f + text.getTextSize() / 3, text);
                drawnId = id;
            }
        }
    }
}
