// A small stand-in for the rich-text editor library com.chinalwb.are (not served here), written from this
// project's calls: its text helper that tells HTML from plain text.
package com.chinalwb.are;

import java.util.regex.Pattern;

public class Util {
    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?\\s*>");
    private static final Pattern HTML_ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    /** True when the text holds an HTML tag or character entity. */
    public static boolean isHtml(String text) {
        if (text == null || text.isEmpty()) return false;
        return HTML_TAG.matcher(text).find() || HTML_ENTITY.matcher(text).find();
    }
}
