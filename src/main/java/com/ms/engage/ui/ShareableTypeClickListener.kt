/*
 * Sets the shareable-type text from the dialog choice and, only when the text changes, sends the
 * note's new sharable type: "0" for the first option and "1" otherwise.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

internal class ShareableTypeClickListener(
    private val permission: NoteSharePermission, private val textView: TextView
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val prev = textView.getText().toString()
        when (which) {
            0 -> textView.text = permission.getString(R.string.str_edit)
            1 -> textView.text = permission.getString(R.string.str_view)
        }
        // Picking the option already shown sends nothing; parentActivity must be non-null here.
        if (prev != textView.getText()) RequestUtility.shareNoteSharableType(
            permission.parentActivity, permission.parentActivity!!.noteModel.id,
            if (which == 0) "0" else "1"
        )
        dialog.dismiss()
    }
}
