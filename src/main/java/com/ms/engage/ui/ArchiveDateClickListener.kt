/*
 * Opens the fragment's archive date dialog whenever the bound view is clicked.
 */
package com.ms.engage.ui

import android.view.View

internal class ArchiveDateClickListener(private val fragment: BlogSettingFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showArchiveDateDialog()
    }
}
