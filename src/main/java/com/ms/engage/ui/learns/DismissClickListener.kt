package com.ms.engage.ui.learns

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Listener that dismisses the given [AlertDialog] when the
 * registered view is clicked.
 */
internal class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    /**
     * The dialog is held strongly for as long as the view keeps this listener.
     */
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
