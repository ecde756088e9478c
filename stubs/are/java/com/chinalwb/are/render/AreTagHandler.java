// A small stand-in for the rich-text editor library com.chinalwb.are (not served here), written from this
// project's calls: the tag handler its Html uses for the editor's own tags. The stand-in knows <hr>,
// written as a line break, and leaves other unknown tags' text as it is.
package com.chinalwb.are.render;

import android.text.Editable;

import com.chinalwb.are.android.inner.Html;

import org.xml.sax.XMLReader;

public class AreTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening && "hr".equalsIgnoreCase(tag)) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
        }
    }
}
