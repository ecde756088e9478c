package com.ms.engage.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupWindow
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar

/**
 * Reader view of a post (any category but 15, which opens PageDetailActivity with the same
 * extras): url (the post's page), id, feed_id, projectID, post_type, headertitle, showHeaderBar.
 * With a projectID the team's menu drawer hosts it; the bottom audio bar goes into player_view.
 */
open class NewReaderPostDetailActivity : ProjectBaseActivity() {

    var headerBar: MAToolBar? = null

    /** The header's drop-down menu while it is shown; ReaderPostPopup* listeners close it. */
    var popupWindow: PopupWindow? = null

    private var webView: WebView? = null
    private var postUrl = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent?.extras
        val teamId = extras?.getString("projectID")
        if (!teamId.isNullOrEmpty()) {
            projectId = teamId
            setProjectMenuDrawer(R.layout.activity_new_reader_post_detail)
        } else if (BaseActivity.isBottomNavigationOn && extras?.getBoolean("isFromLink", false) == true) {
            setMenuDrawer(R.layout.activity_new_reader_post_detail)
        } else {
            setContentView(R.layout.activity_new_reader_post_detail)
        }

        val toolbar = findViewById<Toolbar>(R.id.headerBar)
        headerBar = MAToolBar(this, toolbar)
        headerBar!!.setActivityName(extras?.getString("headertitle", "") ?: "", this, true)
        if (extras != null && extras.containsKey("showHeaderBar") && !extras.getBoolean("showHeaderBar"))
            toolbar.visibility = View.GONE

        // A full url is used as given; a bare host gets https; with only an id the post's page (a
        // wiki's, post_type W) on the user's domain is opened.
        var url = extras?.getString("url", "") ?: ""
        if (url.isEmpty()) {
            val id = extras?.getString("id", "") ?: ""
            if (id.isNotEmpty())
                url = Engage.domain + "." + Engage.url + (if (extras?.getString("post_type") == "W") "/wikis/" else "/posts/") + id
        }
        if (url.isNotEmpty() && !url.startsWith("http"))
            url = "https://$url"
        postUrl = url

        val progress = findViewById<ProgressBar>(R.id.reader_progress)
        webView = findViewById(R.id.reader_web_view)
        webView!!.settings.javaScriptEnabled = true
        webView!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                progress.visibility = View.GONE
            }
        }
        if (postUrl.isNotEmpty()) {
            // the page answers only with the session cookie, set as NotesDetailsViewKt sets it for a note's page
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setCookie(postUrl, Utility.getCookie())
            webView!!.loadUrl(postUrl)
        } else
            progress.visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // an open header menu closes first, then the page's own history is walked back
            if (popupWindow != null) {
                popupWindow!!.dismiss()
                headerBar?.setDownIcon()
                popupWindow = null
                return true
            }
            if (webView != null && webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
