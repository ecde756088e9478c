// A small stand-in for the rich-text editor library com.chinalwb.are (not served here), written from this
// project's calls: the editor view the project's mention editor extends, a MultiAutoCompleteTextView that
// keeps its text as spans.
package com.chinalwb.are;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

public class AREditText extends AppCompatMultiAutoCompleteTextView {

    public AREditText(Context context) {
        super(context);
    }

    public AREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
