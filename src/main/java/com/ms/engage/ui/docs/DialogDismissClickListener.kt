/*
 * Shared stateless click handler that only dismisses the clicked dialog.
 */
package com.ms.engage.ui.docs

import android.content.DialogInterface

object DialogDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
