/*
 * Any touch dismisses and clears the activity's popup without consuming the event; the popup must
 * not be null at that point.
 */
package com.ms.engage.ui

import android.view.MotionEvent
import android.view.View

internal class ReaderPostPopupTouchListener(private val activity: NewReaderPostDetailActivity) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        activity.popupWindow!!.dismiss()
        activity.popupWindow = null
        return false
    }
}
