/*
 * Passes the index of the dialog item the user picked, unchanged, to the feed fragment's
 * openLinkShare.
 */
package com.ms.engage.ui.hashtag.fragment

import android.content.DialogInterface

internal class DialogChoiceClickListener(private val feedFragment: BaseHashTagFeedFragment) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        feedFragment.openLinkShare(which)
    }
} // End for Class
