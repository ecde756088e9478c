/*
 * Runs one of two touch actions chosen by actionId. Action 0 forwards the touch to
 * MAComposeScreen.onComposeTouch and returns its result. Any other value turns the
 * TaskListNewScreen filter field's cursor and focus back on.
 */
package com.ms.engage.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class SwitchTouchListener implements View.OnTouchListener {
    // selects which touch action this listener performs
    public final int actionId;

    /**
     * target is stored as an Object; for action 0 it must be an MAComposeScreen and otherwise a
     * TaskListNewScreen, or the cast throws.
     */
    public final Object target;

    public SwitchTouchListener(ProjectBaseActivity activity, int actionId) {
        this.actionId = actionId;
        this.target = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.actionId) {
            case 0:
                return MAComposeScreen.onComposeTouch((MAComposeScreen) this.target, view, event);
            default:
                TaskListNewScreen screen = (TaskListNewScreen) this.target;
                EditText editText = screen.filterEditText;
                if (editText != null) {
                    editText.setCursorVisible(true);
                    screen.filterEditText.setFocusable(true);
                    screen.filterEditText.setFocusableInTouchMode(true);
                }
                // On release, performClick runs the view's click handling, and returning false
                // still lets the view process the event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                return false;
        }
    }
}
