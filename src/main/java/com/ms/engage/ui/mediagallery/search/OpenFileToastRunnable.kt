/*
 * A Runnable that, when run, shows a short toast on the adapter's activity saying a file is being
 * opened.
 */
package com.ms.engage.ui.mediagallery.search

import android.widget.Toast

import com.ms.engage.R
import com.ms.engage.widget.MAToast

internal class OpenFileToastRunnable(private val mediaSearchAdapter: MediaSearchAdapter) : Runnable {

    override fun run() {
        MAToast.makeText(mediaSearchAdapter.activity, mediaSearchAdapter.activity.getString(R.string.str_opening_file), Toast.LENGTH_SHORT)
    }
}
