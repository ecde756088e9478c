package com.ms.engage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/** A clickable text inside a clickable row that does not show the row's pressed state as its own. */
public class DontPressWithParentTextView extends AppCompatTextView {

    public DontPressWithParentTextView(Context context) {
        super(context);
    }

    public DontPressWithParentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DontPressWithParentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        // a press of the parent row reaches here while the parent is pressed; only own presses count
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed())
            return;
        super.setPressed(pressed);
    }
}
