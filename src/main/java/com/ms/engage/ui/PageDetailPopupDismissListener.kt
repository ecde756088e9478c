/*
 * When the popup window closes, tells the page detail activity to clear its popup.
 */
package com.ms.engage.ui

import android.widget.PopupWindow

internal class PageDetailPopupDismissListener(private val activity: PageDetailActivity) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        activity.clearPopup()
    }
}
