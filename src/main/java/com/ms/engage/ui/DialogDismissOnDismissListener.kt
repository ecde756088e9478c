/*
 * Calls dismiss on the dialog that reported its dismissal, and throws if that dialog is null.
 */
package com.ms.engage.ui

import android.content.DialogInterface

internal object DialogDismissOnDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        dialog!!.dismiss()
    }
}
