/*
 * Applies a share role picked from a dialog to a user's row. It sets the row's text to the
 * matching label. If the label changed and the row carries a ShareUser tag, it sends a role update
 * for that user on the parent activity's note.
 */
package com.ms.engage.ui

import android.content.DialogInterface
import android.widget.TextView
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.utils.RequestUtility

internal class SharePermissionRoleClickListener(
    private val permission: NoteSharePermission, private val textView: TextView
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val prev = textView.getText().toString()
        when (which) {
            0 -> textView.text = permission.getString(R.string.str_editor)
            1 -> textView.text = permission.getString(R.string.str_viewer)
            2 -> textView.text = permission.getString(R.string.str_viewer_no_download)
        }
        // Reselecting the current label, picking an index above 2, or using an untagged row only
        // closes the dialog.
        if (prev != textView.getText() && textView.getTag() != null) {
            val user = textView.getTag() as ShareUser
            // Index 1 maps to role "3" and index 2 to "8"; index 0 and any other index map to "2".
            val roleType = when (which) {
                1 -> "3"
                2 -> "8"
                else -> "2"
            }
            RequestUtility.shareNoteUserUpdateRole(
                permission.parentActivity,
                permission.parentActivity!!.noteModel.id,
                roleType,
                user.id
            )
        }
        dialog.dismiss()
    }
}
