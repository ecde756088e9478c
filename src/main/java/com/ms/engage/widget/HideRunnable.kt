/*
 * Hide timer action: closes the current popup, drops the replay item and clears its handler's
 * queue.
 */
package com.ms.engage.widget

import android.os.Handler

internal class HideRunnable(private val handler: Handler) : Runnable {
    override fun run() {
        NotificationToast.dismissPopUp()
        NotificationToast.lastShownToast =  null
        handler.removeCallbacksAndMessages(null)

    }
}
