/*
 * Routes every navigation of a note's web view. The note's own URL loads in place, while tel:,
 * mailto:, the editor_mode signal and other links are stopped and sent on: to the dialer, to a
 * mail app, to the editor layout or to the app's link handler. The page callbacks drive the
 * progress bar, the pull-to-refresh state and the header bar of NotesDetailsViewKt, and this
 * client reads the note URL and the refresh flag from that view.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.R
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.NestedWebViewForNote

class NotesDetailsWebViewClient(notesView: NotesDetailsViewKt) : WebViewClient() {
    private val notesView = notesView
    /**
     * Logs are tagged with the view's name, so this client's lines appear together with those of
     * NotesDetailsViewKt.
     */
    private val DM_TAG = "NotesDetailsViewKt"

    /**
     * Hides both spinners and enables the outline button, then rebuilds the header.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d(DM_TAG,"onPageFinished")
        super.onPageFinished(view, url)
        notesView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
        notesView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        notesView.showOutline = true
        notesView.updateHeaderBar()
    }

    /**
     * The note URL loads normally. The editor_mode scheme URL is blocked. Any other URL is stopped
     * and handed to the app's link handler.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log.d(DM_TAG, "onPageStarted url ::"+url)
        // A refresh shows its own spinner through the swipe layout, so the full progress bar is
        // shown only for a load that a pull-to-refresh did not start.
        if (!notesView.fromRefresh) {notesView.findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE}
        when {
            // URL comparisons ignore case, so the note URL in a different letter case still loads
            // normally.
            url.equals(notesView.noteUrl, ignoreCase = true) -> {
                super.onPageStarted(view, url, favicon)
            }
            url.equals("mangoapps://editor_mode", ignoreCase = true) -> {
                notesView.findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
                view!!.stopLoading()
            }
            else -> {
                notesView.findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
                view!!.stopLoading()
                // When the view was opened from the menu drawer, it closes before the link opens.
                if (notesView.intent!=null &&  notesView.intent.hasExtra("from_menu_drawer")) {
                    notesView.closeActivity()
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                LinkifyWithMangoApps(notesView.instance.get() as Context, intent).handleLinkifyText()
            }
        }
        // This settles the bar after the routing. It stays visible only while the note itself
        // loads outside a refresh, and it is hidden for every stopped URL, which overrides the
        // earlier setting for those URLs.
        notesView.findViewById<RelativeLayout>(R.id.progressBar).visibility =
            if (!notesView.fromRefresh && url.equals(notesView.noteUrl, ignoreCase = true)) View.VISIBLE else View.GONE
    }

    /**
     * From API 24 WebView calls the request overload instead. On older versions this loads every
     * URL in place and onPageStarted does the routing.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Log.d(DM_TAG, "shouldOverrideUrlLoading1 url ::"+url)
        return false
    }

    /**
     * WebResourceRequest exists from API 21, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        Log.d(DM_TAG, "shouldOverrideUrlLoading2 url ::"+request.url)
        val urlNewString = request.url.toString()
        // A phone link opens the dialer with the number filled in rather than placing a call, and
        // returning true keeps the web view from loading the tel: URL.
        if (urlNewString.startsWith("tel:")) {
            notesView.findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(urlNewString))
            notesView.isActivityPerformed = true
            notesView.startActivity(intent)
            return true
        } else if (urlNewString.startsWith("mailto:")) {
            notesView.findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
            // The address runs from just after the first colon to the first question mark, or to
            // the end when there is none. For mailto:team?subject=Hi it is team.
            val email = urlNewString.substring(urlNewString.indexOf(":") + 1,
                    if (urlNewString.indexOf("?") != -1) urlNewString.indexOf("?") else urlNewString.length)

            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(UrlUtils.urlDecode(email)))
            // This is a substring test on the whole URL. The query map then supplies each part,
            // and a missing subject or body is sent as an empty string.
            if (urlNewString.contains("subject") || urlNewString.contains("body")) {
                val queries = Utility.getURLQueryMap(urlNewString)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, if (queries["subject"] != null) UrlUtils.urlDecode((queries["subject"])!!) else "")
                emailIntent.putExtra(Intent.EXTRA_TEXT, if (queries["body"] != null) UrlUtils.urlDecode((queries["body"])!!) else "")
            }

            notesView.isActivityPerformed = true
            notesView.startActivity(emailIntent)
            return true
        } else if (urlNewString.equals(notesView.noteUrl, ignoreCase = true)) {
            // Returning false lets the web view load the note itself, which then reaches the first
            // branch of onPageStarted.
            return false
        } else {
            notesView.findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
            // The page signals entry into edit mode. Pull-to-refresh is turned off and the app bar
            // collapses to give the editor room.
            if (urlNewString.equals("mangoapps://editor_mode", ignoreCase = true)) {
                notesView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
                notesView.findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false, true)
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString))
                LinkifyWithMangoApps(notesView.instance.get() as Context, intent).handleLinkifyText()
            }
            // Every URL other than the note is handled here, so the web view loads none of them.
            return true
        }
    }
}
