/*
 * Dialog button listener that only dismisses the dialog, shared as one stateless object.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface

object DismissDialogClickListener
    : DialogInterface.OnClickListener {
    override fun onClick(arg0: DialogInterface, arg1: Int) {
        arg0.dismiss()
    }
}
