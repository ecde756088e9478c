/*
 * Confirm handler for a greeting delete dialog: it dismisses the dialog, then asks the fragment to
 * send the delete request.
 */
package com.ms.engage.ui.feed.greeting

import android.content.DialogInterface

class DeleteConfirmListener(private val fragment: BaseGreetingFeedFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        fragment.sendDeleteRequest()
    }
}
