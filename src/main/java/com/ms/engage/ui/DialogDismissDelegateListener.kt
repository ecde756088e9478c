/*
 * When one dialog is dismissed, this also dismisses the separate dialog held here, chaining their
 * closing.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.content.DialogInterface

internal class DialogDismissDelegateListener(private val dialog: Dialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        dialog.dismiss()
    }
}
