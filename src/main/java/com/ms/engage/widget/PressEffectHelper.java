package com.ms.engage.widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed, so that plain images and texts show a press effect.
 */
public final class PressEffectHelper implements View.OnTouchListener {

    private static final float PRESSED_ALPHA = 0.5f;
    private final float normalAlpha;

    private PressEffectHelper(float normalAlpha) {
        this.normalAlpha = normalAlpha;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void attach(View view) {
        if (view != null)
            view.setOnTouchListener(new PressEffectHelper(view.getAlpha()));
    }

    public static void remove(View view) {
        if (view != null)
            view.setOnTouchListener(null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(PRESSED_ALPHA);
                return !(v.isClickable() || v.isLongClickable());
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(normalAlpha);
                break;
            default:
                break;
        }
        return false;
    }
}
