/*
 * When a popup closes, cancels everything queued on its handler and forgets lastToast, keeping the
 * replay item.
 */
package com.ms.engage.widget

import android.os.Handler
import android.widget.PopupWindow

internal class DismissListener(private val handler: Handler) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        NotificationToast.dismissPopUp()
        handler.removeCallbacksAndMessages(null)
        NotificationToast.lastToast = null
    }

}
