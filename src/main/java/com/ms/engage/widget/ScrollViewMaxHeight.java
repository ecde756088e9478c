package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.ms.engage.utils.UiUtility;

/**
 * NestedScrollView whose height is capped at 100dp.
 */
public class ScrollViewMaxHeight extends NestedScrollView{
    public ScrollViewMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Calculate max height in pixels
        // This depends entirely on your needs, in this case a static value is used
        int maxHeight = UiUtility.dpToPx(getContext(), 100);
        // The parent's height spec is replaced outright. The cap is always 100dp AT_MOST, even
        // when the parent offers less or demands an exact size.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);

        // Set the measure spec
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
