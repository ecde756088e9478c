/*
 * A stateless dialog button handler that only dismisses, so one shared object can serve any
 * dialog.
 */
package com.ms.engage.ui.learns

import android.content.DialogInterface

internal object DialogDismissListener:DialogInterface.OnClickListener{
    override fun onClick(alert: DialogInterface, which: Int) {
        alert.dismiss()
    }

}
