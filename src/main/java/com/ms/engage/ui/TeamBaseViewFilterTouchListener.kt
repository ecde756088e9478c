package com.ms.engage.ui

import android.view.MotionEvent
import android.view.View

/**
 * Shows the team list's filter cursor when the filter field is touched.
 */
internal class TeamBaseViewFilterTouchListener(private val view: TeamBaseView) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        view.updateFilterCursorVisibility(true)
        // Returning false leaves the event unconsumed, so the field still handles the touch.
        return false
    }
}
