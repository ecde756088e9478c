/*
 * Shared stateless click handler that only dismisses the greeting dialog.
 */
package com.ms.engage.ui.feed.greeting

import android.content.DialogInterface

object DialogDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
