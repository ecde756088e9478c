package com.ms.engage.ui.learns

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

// ── LearnAppBarOffsetListener ────────────────────────────────────────────────
// OnOffsetChangedListener for the AppBarLayout in LearnDetailsWebView that
// shows the bottom view once the app bar is collapsed down to the toolbar
// and hides it otherwise.
internal class LearnAppBarOffsetListener(
    private val webView: LearnDetailsWebView
) : AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
        val appBarLayout = webView.findViewById<AppBarLayout>(R.id.app_bar)
        // The app bar's full height as a negative offset. With a 600px app bar and a 150px
        // toolbar, bottomView shows only at exactly -450, and any other offset hides it.
        val scrollRange = -appBarLayout!!.height
        val tbar = webView.findViewById<Toolbar>(R.id.toolbar)!!
        if (verticalOffset == scrollRange + tbar.height) {
            val bottomView = webView.findViewById<View>(R.id.bottomView)
            bottomView.show()
        } else {
            val bottomView = webView.findViewById<View>(R.id.bottomView)
            bottomView.hide()
        }
    }
}
