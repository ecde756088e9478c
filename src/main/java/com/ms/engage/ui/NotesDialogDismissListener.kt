package com.ms.engage.ui

import android.content.DialogInterface

/**
 * Clears the highlighted row of a note list when its bottom-sheet menu closes.
 */
internal class NotesDialogDismissListener(private val fragment: BaseNotesFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        val adapter = fragment.adapter ?: return
        adapter.selectedPosition = -1
        adapter.notifyDataSetChanged()
    }
}
