/*
 * Confirms deletion of one media search result: it closes the dialog, shows a processing dialog
 * and sends a delete request for the item's id.
 */
package com.ms.engage.ui.mediagallery.search

import android.content.DialogInterface

import com.ms.engage.R
import com.ms.engage.model.MediaGalleryItem
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility

internal class DeleteMediaItemListener(private val listener: MediaSearchAdapter.MyMenuItemClickListener, private val item: MediaGalleryItem) : DialogInterface.OnClickListener {

    override fun onClick(alert: DialogInterface, which: Int) {
        alert.dismiss()

        // Stores on the adapter which row is being deleted, before the request is sent.
        listener.mediaSearchAdapter.currPosition = listener.position
        ProgressDialogHandler.show(listener.mediaSearchAdapter.activity, listener.mediaSearchAdapter.context!!.getString(R.string.processing_str), true, false, "-1")
        RequestUtility.sendDeleteFolderFileRequest(listener.mediaSearchAdapter.activity, item.id, false)
    }
}
