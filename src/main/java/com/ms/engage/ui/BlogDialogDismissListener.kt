/*
 * When a blog settings dialog closes, any negative expiry selection is reset to the first option.
 */
package com.ms.engage.ui

import android.content.DialogInterface

internal class BlogDialogDismissListener(private val fragment: BlogSettingFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // For example, -1 becomes 0, while 0 or higher is left unchanged.
        if (fragment.selectedExpireIndex < 0) fragment.selectedExpireIndex = 0
    }
}
