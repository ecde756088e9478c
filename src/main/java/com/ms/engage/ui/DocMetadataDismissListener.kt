/*
 * Calls dismiss again on the dialog that has just reported its own dismissal.
 */
package com.ms.engage.ui

import android.content.DialogInterface

internal object DocMetadataDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        di.dismiss()
    }
}
