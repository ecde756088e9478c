/*
 * A click opens the GIF viewer on the first URL only, so gifUrls must hold at least one entry.
 */
package com.ms.engage.ui.story

import android.view.View

import com.ms.engage.utils.Utility

class GifClickListener(private val adapter: ShareStoryAdapter, private val gifUrls: ArrayList<String>) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        Utility.openGIFView(adapter.context,gifUrls[0])
    }
}
