/*
 * Confirm handler for the docs delete dialog: it closes the dialog, shows a progress dialog and
 * sends a delete request for the selected folder or file.
 */
package com.ms.engage.ui.docs

import android.view.View

import com.ms.engage.Cache.DocsCache
import com.ms.engage.R
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility

class DeleteConfirmListener(private val fragment: BaseDocsFragment, private val isFolder: Boolean) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.deleteDialog!!.dismiss()
        ProgressDialogHandler.show(fragment.parentActivity, fragment.getString(R.string.processing_str), true, false, "1")
        // Only the first key of DocsCache.tempSelection is deleted, and an empty selection throws
        // here.
        RequestUtility.sendDeleteFolderFileRequest(
            fragment.parentActivity, DocsCache.tempSelection.keys.toTypedArray()[0], isFolder)
    }
}
