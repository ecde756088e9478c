package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The nested-scrolling WebView of a note. In the note module the page is an editor, so the view
 * reports itself as a text editor and the keyboard can open on it.
 */
public class NestedWebViewForNote extends NestedWebView {

    /** Set when the view shows a note (the note editor page). */
    public boolean isNoteModule = false;

    public NestedWebViewForNote(Context context) {
        super(context);
    }

    public NestedWebViewForNote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedWebViewForNote(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return isNoteModule || super.onCheckIsTextEditor();
    }
}
