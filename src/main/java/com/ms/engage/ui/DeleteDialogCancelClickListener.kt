/*
 * Click handler that only dismisses the dialog passed to its constructor.
 */
package com.ms.engage.ui

import android.view.View
import androidx.appcompat.app.AppCompatDialog

internal class DeleteDialogCancelClickListener(internal val dialog: AppCompatDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
