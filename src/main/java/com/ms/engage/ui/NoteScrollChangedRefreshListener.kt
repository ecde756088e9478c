/*
 * On each scroll change, enables pull-to-refresh only while the note web view shows a URL
 * containing editor_mode=true and is scrolled to the very top; otherwise refresh is turned off.
 */
package com.ms.engage.ui

import android.view.ViewTreeObserver
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.widget.NestedWebViewForNote

internal class NoteScrollChangedRefreshListener(private val notesView: NotesDetailsViewKt) :
    ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        // Posted to the refresh layout's queue, so the URL and scroll position are read on a later
        // UI-thread pass rather than inside the scroll callback.
        notesView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).post({
            if (notesView.findViewById<NestedWebViewForNote>(R.id.webView).getUrl() != null &&
                notesView.findViewById<NestedWebViewForNote>(R.id.webView).getUrl()!!
                    .contains("?editor_mode=true")
            ) notesView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setEnabled(
                notesView.findViewById<NestedWebViewForNote>(
                    R.id.webView
                ).getScrollY() == 0
            )
            else notesView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
        })
    }
}
