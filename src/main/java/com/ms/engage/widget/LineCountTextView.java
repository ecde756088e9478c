/*
 * Text view that reports every completed layout pass to one optional listener, so callers can read
 * values that exist only after layout, such as the line count, once they are current.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class LineCountTextView extends AppCompatTextView{
    public LineCountTextView(Context context) {
        super(context);
    }

    public LineCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineCountTextView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after super.onLayout so the text layout is already updated, and on every pass,
        // including those where changed is false.
        if(onLayoutListener != null){
            onLayoutListener.onLayouted(this);
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops the callbacks.
     */
    private OnLayoutListener onLayoutListener;

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public interface OnLayoutListener{
        void onLayouted(TextView view);
    }

}
