package com.ms.engage.ui

import android.view.MotionEvent
import android.view.View

/**
 * Shows the colleague list's filter cursor when the filter field is touched.
 */
internal class ColleaguesFilterTouchListener(private val activity: ColleaguesListView) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        activity.updateFilterCursorVisibility(true)
        // false leaves the touch unconsumed, so the field still handles it normally.
        return false
    }
}
