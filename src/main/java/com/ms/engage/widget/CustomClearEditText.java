/*
 * Adds a tap-to-clear icon to a text field. init takes the end drawable from the layout, or a
 * default icon, and wires the view as its own touch listener and text watcher. The icon then
 * appears while the field is focused and holds text. A touch that ends on the icon's strip empties
 * the field, hides the icon and reports the clear. Every text change, including that clear, is
 * passed on as a string after it happens.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.ms.engage.R;

/**
 * An EditText with a clear (x) icon at its end while it holds text; a tap on the icon empties it. The
 * CustomTouchListener is told of the clear and of every change of the text.
 */
public class CustomClearEditText extends AppCompatEditText implements View.OnTouchListener, TextWatcher {

    public interface CustomTouchListener {
        void didClearText(View v);

        void onEditTextChanged(String text);
    }

    private Drawable clearIcon;
    private CustomTouchListener listener;
    private boolean clearIconAllowed = true;

    public CustomClearEditText(Context context) {
        super(context);
        init();
    }

    public CustomClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 of the relative drawables is the end slot, so a drawable set there in the layout
        // becomes the clear icon.
        clearIcon = getCompoundDrawablesRelative()[2];
        if (clearIcon == null)
            clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.clear_text_icon);
        if (clearIcon != null)
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnTouchListener(this);
        addTextChangedListener(this);
        // Leaving the field hides the icon, and focusing it shows the icon only when the field
        // already has text.
        setOnFocusChangeListener((v, hasFocus) -> setClearIconVisible(hasFocus && length() > 0));
    }

    public void setListener(CustomTouchListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the clear icon (hidden also while the field is disabled). */
    public void setClearIconVisible(boolean visible) {
        if (!visible)
            clearIconAllowed = isFocused() && length() > 0 && clearIconAllowed;
        Drawable[] drawables = getCompoundDrawablesRelative();
        Drawable icon = visible && isEnabled() ? clearIcon : null;
        // The start, top and bottom drawables are passed back unchanged, so only the end slot
        // changes.
        setCompoundDrawablesRelative(drawables[0], drawables[1], icon, drawables[3]);
        clearIconAllowed = visible;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable icon = getCompoundDrawablesRelative()[2];
        if (icon != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The hit test uses x only. In RTL the end icon sits on the left, so a hit is within
            // the left padding plus the icon's width. In LTR it is within the icon's width plus
            // the right padding from the right edge; for example, width 400, right padding 16 and
            // icon 48 give a hit for x above 336.
            boolean onIcon = getLayoutDirection() == LAYOUT_DIRECTION_RTL
                    ? event.getX() < getPaddingLeft() + icon.getIntrinsicWidth()
                    : event.getX() > getWidth() - getPaddingRight() - icon.getIntrinsicWidth();
            if (onIcon) {
                setText("");
                setClearIconVisible(false);
                if (listener != null)
                    listener.didClearText(this);
                // Returning true consumes this up event, while all other touches return false so
                // normal editing handling goes on.
                return true;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The icon changes only while the field is focused, so text set in an unfocused field
        // doesn't show it.
        if (isFocused())
            setClearIconVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null)
            listener.onEditTextChanged(s.toString());
    }
}
