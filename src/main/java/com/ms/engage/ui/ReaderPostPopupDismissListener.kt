/*
 * On popup dismissal, dismisses and clears the activity's stored popup and resets the header's
 * down icon; it does nothing if the popup is already cleared.
 */
package com.ms.engage.ui

import android.widget.PopupWindow

internal class ReaderPostPopupDismissListener(private val activity: NewReaderPostDetailActivity) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        if (activity.popupWindow != null) {
            activity.popupWindow!!.dismiss()
            activity.headerBar!!.setDownIcon()
            activity.popupWindow = null
        }
    }
}
