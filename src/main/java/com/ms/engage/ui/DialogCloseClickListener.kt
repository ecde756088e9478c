/*
 * Closes the dialog given at construction when the bound view is clicked, whichever view that is.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.app.AppCompatDialog

internal class DialogCloseClickListener(private val dialog: AppCompatDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
