/*
 * Dismisses the dialog whose button was tapped; every caller can share the one companion instance.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface

internal class AlertDismissListener : DialogInterface.OnClickListener {
    override fun onClick(alert: DialogInterface, id: Int) {
        alert.dismiss()
    }

    companion object {
        @JvmField
        val instance = AlertDismissListener()
    }
}
