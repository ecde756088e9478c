/*
 * Clickable span that only styles its text, with the underline chosen at construction and a fixed
 * blue colour; its click handler does nothing.
 */
package com.ms.engage.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class HideShowSpannableText extends ClickableSpan {
    private boolean underlined;
    public HideShowSpannableText(boolean underlined) {
        this.underlined = underlined;
    }

    @Override
    public void updateDrawState(TextPaint ds) {// override updateDrawState
        ds.setUnderlineText(underlined); // set to false to remove underline
        // The fixed colour replaces the paint's link colour, so the span looks the same whatever
        // the text view's link colour is.
        ds.setColor(Color.parseColor("#1b76d3"));

    }

    @Override
    public void onClick(View view)
    {
    }
}
