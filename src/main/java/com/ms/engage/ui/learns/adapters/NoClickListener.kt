package com.ms.engage.ui.learns.adapters

import android.content.DialogInterface

/**
 * Closes the confirm dialog and does nothing else. Holds no state, so one instance serves all.
 */
internal class NoClickListener private constructor() : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    companion object {

        @JvmField
        val instance = NoClickListener()
    }
}
