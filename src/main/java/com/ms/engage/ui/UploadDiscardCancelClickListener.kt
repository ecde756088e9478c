/*
 * Closes the upload screen's alert dialog when the bound view is clicked.
 */
package com.ms.engage.ui

import android.view.View

internal class UploadDiscardCancelClickListener(private val screen: MediaGalleryUploadScreen) : View.OnClickListener {

    override fun onClick(v: View?) {
        screen.alertDialog.dismiss()
    }
}
