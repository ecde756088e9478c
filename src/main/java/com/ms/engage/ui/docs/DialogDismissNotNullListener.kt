/*
 * Shared stateless listener that calls dismiss on the dismissed dialog.
 */
package com.ms.engage.ui.docs

import android.content.DialogInterface

object DialogDismissNotNullListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
