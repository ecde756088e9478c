package com.ms.engage.ui.learns.adapters

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatDialog

/**
 * Holds no state, so the one shared instance can serve every dialog. Built over a dialog, it
 * also serves as a button's click listener that closes that dialog.
 */
internal class DismissDialogListener private constructor(private val dialog: Dialog?) : DialogInterface.OnClickListener, View.OnClickListener {

    constructor(dialog: AppCompatDialog) : this(dialog as Dialog?)

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    override fun onClick(view: View) {
        dialog?.dismiss()
    }

    companion object {

        @JvmField
        val instance = DismissDialogListener(null as Dialog?)
    }
}
