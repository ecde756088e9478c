/*
 * On click, sends a note request for this note's id if the network is available, or shows a
 * network error toast otherwise; the dialog closes in both cases.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import ms.imfusion.comm.ICacheModifiedListener

internal class NoteSendClickListener(private val notesView: NotesDetailsViewKt, private val dialog: AppCompatDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The activity is cast to ICacheModifiedListener to receive the response, and the cast
        // throws if the activity does not implement it.
        if (Utility.isNetworkAvailable(notesView.instance.get())) RequestUtility.sendNoteCURD(
            "", notesView.instance.get() as ICacheModifiedListener?,
            notesView.noteId, 544
        )
        else MAToast.makeText(notesView.instance.get(), notesView.getString(R.string.network_error), Toast.LENGTH_SHORT)
        dialog.dismiss()
    }
}
