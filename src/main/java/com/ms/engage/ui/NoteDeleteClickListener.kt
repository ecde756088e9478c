package com.ms.engage.ui

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

/**
 * Confirm button of the delete dialog of a note list: deletes [BaseNotesFragment.selectedNote]
 * (request 544, answered to the host NotesListViewKt) when online, else shows a network error.
 * The dialog closes either way.
 */
internal class NoteDeleteClickListener(private val fragment: BaseNotesFragment, private val dialog: AppCompatDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val note = BaseNotesFragment.selectedNote
        if (note != null && Utility.isNetworkAvailable(fragment.parentActivity))
            RequestUtility.sendNoteCURD("", fragment.parentActivity, note.id, 544)
        else if (note != null)
            MAToast.makeText(fragment.parentActivity, fragment.getString(R.string.network_error), Toast.LENGTH_SHORT)
        dialog.dismiss()
    }
}
