/*
 * Dismisses the dialog on button click, and throws if the dialog argument is null.
 */
package com.ms.engage.ui

import android.content.DialogInterface

internal object DialogCancelClickListener2 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di!!.dismiss()
    }
}
