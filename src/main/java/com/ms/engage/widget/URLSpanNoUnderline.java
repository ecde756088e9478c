/*
 * Keeps URLSpan's link colour and click but draws the link without an underline.
 */
package com.ms.engage.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;

/** A link without the underline. */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after the superclass has set the underline, so it turns it off again.
        ds.setUnderlineText(false);
    }
}
