/*
 * Handles a pick in the clear-after dialog. `which` indexes clearAfters, so the array must match
 * the dialog's item order. The chosen name fills the label, the key goes to the fragment, and then
 * the dialog closes.
 */
package com.ms.engage.ui.status

import android.content.DialogInterface
import android.widget.TextView

import com.ms.engage.R
import com.ms.engage.model.ClearAfter

class ClearAfterClickListener(private val fragment: SetCustomStatusFragment, private val clearAfters: Array<ClearAfter>) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.requireView().findViewById<TextView>(R.id.clearAfter_txt_view).text = clearAfters[which].name
        fragment.selecClearAfter = clearAfters[which].key
        dialog.dismiss()
    }
}
