/*
 * Opens the domain dropdown when the domain field is touched while it shows a right-hand compound
 * drawable and has an adapter with a filter. In every other case the event goes straight to the
 * field's own onTouchEvent, and that result is returned.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.ms.engage.utils.Utility;

class ForgotPasswordDropdownTouchListener implements View.OnTouchListener {
    private final ForgotPasswordScreen screen;

    ForgotPasswordDropdownTouchListener(ForgotPasswordScreen screen) {
        this.screen = screen;
    }

    public boolean onTouch(View v, MotionEvent event) {
        Drawable[] drawables = screen.domainField.getCompoundDrawables();
        // Index 2 of getCompoundDrawables is the right drawable, but the touch position is never
        // checked, so a touch anywhere on the field counts.
        if (drawables[2] != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (screen.domainAdapter == null || screen.domainAdapter.getFilter() == null) {
                    return screen.domainField.onTouchEvent(event);
                }
                // Focus is turned off so this tap doesn't bring up text entry. Returning false
                // leaves the event unconsumed, so Android's normal dispatch still runs the
                // attached view's onTouchEvent.
                screen.domainField.setFocusableInTouchMode(false);
                screen.domainField.setFocusable(false);
                Utility.hideKeyboard((Activity) ForgotPasswordScreen.activityRef.get());
                screen.domainField.showDropDown();
                return false;
            }
            return screen.domainField.onTouchEvent(event);
        }
        return screen.domainField.onTouchEvent(event);
    }
}
