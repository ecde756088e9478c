/*
 * Confirms a delete: dismisses the dialog first, then asks the feed fragment to send its delete
 * request.
 */
package com.ms.engage.ui.hashtag.fragment

import android.content.DialogInterface

internal class SendDeleteClickListener(private val feedFragment: BaseHashTagFeedFragment) :
    DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        feedFragment.sendDeleteRequest()
    }
} // End for Class
