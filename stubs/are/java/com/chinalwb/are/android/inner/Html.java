// A small stand-in for the rich-text editor library com.chinalwb.are (not served here), written from this
// project's calls: its copy of android.text.Html. fromHtml renders through the platform parser with the
// editor's tag handler; noTrailingwhiteLines trims the blank lines a rendered paragraph leaves at the end.
package com.chinalwb.are.android.inner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import org.xml.sax.XMLReader;

public class Html {

    /** The context the editor's spans load their resources from. */
    public static Context sContext;

    public interface ImageGetter {
        Drawable getDrawable(String source);
    }

    public interface TagHandler {
        void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);
    }

    private Html() {
    }

    public static Spanned fromHtml(String source, int flags, ImageGetter imageGetter, TagHandler tagHandler) {
        android.text.Html.ImageGetter platformImageGetter = imageGetter == null ? null : imageGetter::getDrawable;
        android.text.Html.TagHandler platformTagHandler = tagHandler == null ? null : tagHandler::handleTag;
        return android.text.Html.fromHtml(source == null ? "" : source, flags, platformImageGetter, platformTagHandler);
    }

    public static CharSequence noTrailingwhiteLines(CharSequence text) {
        if (text == null) return null;
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
        }
        if (end == text.length()) return text;
        return text instanceof Spanned ? new SpannableStringBuilder(text, 0, end) : text.subSequence(0, end);
    }
}
