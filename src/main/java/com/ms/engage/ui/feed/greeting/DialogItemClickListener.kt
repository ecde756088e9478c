/*
 * Click handler for a greeting dialog's item list, which passes the tapped index to openLinkAt.
 */
package com.ms.engage.ui.feed.greeting

import android.content.DialogInterface

class DialogItemClickListener(private val fragment: BaseGreetingFeedFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.openLinkAt(which)
    }
}
