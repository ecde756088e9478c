package com.ms.engage.ui.todos

import android.view.MotionEvent
import android.view.View

/**
 * Shows the filter cursor when the view is touched.
 */
internal class FilterCursorTouchListener(private val fragment: BaseTodoFragment) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        fragment.updateFilterCursorVisibility(true)
        // Returning false leaves the event unconsumed, so the view still handles the touch.
        return false
    }
}
