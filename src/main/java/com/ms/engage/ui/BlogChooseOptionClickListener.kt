/*
 * Passes the chosen dialog option index to the blog settings fragment, then closes the dialog.
 */
package com.ms.engage.ui

import android.content.DialogInterface

internal class BlogChooseOptionClickListener(private val fragment: BlogSettingFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.chooseDialogPotion(which)
        dialog.dismiss()
    }
}
