/*
 * On every touch, asks the LocationSelection to show the keyboard and returns false so the view
 * still handles the event.
 */
package com.ms.engage.ui

import android.view.MotionEvent
import android.view.View

internal class KeyboardShowTouchListener(
    private val selection: LocationSelection
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        selection.showKeyBoard()
        return false
    }
}
