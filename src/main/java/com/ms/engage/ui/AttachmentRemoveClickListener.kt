package com.ms.engage.ui

import android.view.View

import androidx.appcompat.app.AppCompatDialog

/**
 * Removes the attachment tagged on the anchor view and closes the dialog.
 */
internal class AttachmentRemoveClickListener(
    private val screen: MediaGalleryUploadScreen,
    private val anchorView: View?,
    private val dialog: AppCompatDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The anchor's tag must be the attachment object itself. A tag that matches no entry
        // removes nothing, and a null anchor throws.
        screen.attachmentList.remove(anchorView!!.tag)
        val adapter = screen.attachmentAdapter
        adapter?.notifyDataSetChanged()
        screen.updateDoneButtonState()
        dialog.dismiss()
    }
}
