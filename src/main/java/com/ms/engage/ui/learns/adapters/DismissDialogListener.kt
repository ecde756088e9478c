package com.ms.engage.ui.learns.adapters

import android.content.DialogInterface

/**
 * Holds no state, so the one shared instance can serve every dialog.
 */
internal class DismissDialogListener private constructor() : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    companion object {

        @JvmField
        val instance = DismissDialogListener()
    }
}
