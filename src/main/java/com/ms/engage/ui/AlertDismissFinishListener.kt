/*
 * Click handler that dismisses the upload screen's alert, sets isActivityPerformed, then finishes
 * that screen.
 */
package com.ms.engage.ui

import android.view.View

internal class AlertDismissFinishListener(internal val screen: MediaGalleryUploadScreen) : View.OnClickListener {
    override fun onClick(v: View?) {
        screen.alertDialog.dismiss()
        screen.isActivityPerformed = true
        screen.finish()
    }
}
