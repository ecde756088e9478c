/*
 * Closes the one dialog given at construction, whichever view with this listener is clicked.
 */
package com.ms.engage.ui.learns

import android.view.View
import androidx.appcompat.app.AppCompatDialog

/**
 * OnClickListener that dismisses the given dialog.
 */
internal class DialogDismissClickListener(
    private val dialog: AppCompatDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
