/*
 * A stateless, shared dialog button handler that only closes the dialog it was clicked in.
 */
package com.ms.engage.ui.mediagallery.search

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {

    override fun onClick(alert: DialogInterface, which: Int) {
        alert.dismiss()
    }
}
