/*
 * Renders a run of text as a rounded chip with its own text and background colours. The
 * constructor picks white text on the mention_self colour when the mention id equals
 * Engage.felixId, and the other colour pair otherwise. getSize reserves the text width plus
 * padding on both sides. draw fills a rounded rectangle of that same width and then redraws the
 * text inset by the left padding.
 */
package com.ms.engage.mentions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

import com.ms.engage.Engage;
import com.ms.engage.R;

public class MentionReplacementSpan extends ReplacementSpan
{
    /**
     * Pixel inset on each side of the text, also the chip's top inset and half its corner radius.
     */
    private int    padding = 10;
    private int    textColor;
    private int    backgroundColor;

    public MentionReplacementSpan(Context context, String mentionId)
    {
        super();
        Resources res = context.getResources();
        // A null id falls through to the other-mention colours.
        if (mentionId != null&&  mentionId.equals(Engage.felixId))
        {
            textColor = Color.WHITE;
            backgroundColor = res.getColor(R.color.mention_self);
        }
        else
        {
            textColor = res.getColor(R.color.mention_unselected);
            backgroundColor = res.getColor(R.color.mention_other);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint)
    {
        float sWidth = paint.measureText(text.subSequence(start, end).toString());
        // The width matches getSize, so for text 50 px wide the chip spans x to x+70, with the
        // text drawn from x+10.
        RectF rect = new RectF(x, top + padding, x + sWidth + padding *2, bottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, padding*2, padding*2, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm)
    {
        float sWidthString = paint.measureText(text.subSequence(start, end).toString());
        // The font metrics are left untouched, so the line height is not changed by the chip.
        return (int)(sWidthString + padding + padding);
    }
}
