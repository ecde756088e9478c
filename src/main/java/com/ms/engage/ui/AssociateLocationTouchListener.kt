/*
 * Makes the location filter's cursor visible whenever the view is touched.
 */
package com.ms.engage.ui

import android.view.MotionEvent
import android.view.View

internal class AssociateLocationTouchListener(private val locationView: AssociateLocationView) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        locationView.updateFilterCursorVisibility(true)
        // Returns false so the touch is not consumed and the view still handles it normally.
        return false
    }
}
