/*
 * Click handler for the docs delete dialog's cancel button, which closes the fragment's
 * deleteDialog.
 */
package com.ms.engage.ui.docs

import android.view.View

class CancelDeleteListener(private val fragment: BaseDocsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.deleteDialog!!.dismiss()
    }
}
