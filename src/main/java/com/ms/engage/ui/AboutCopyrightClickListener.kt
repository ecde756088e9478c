package com.ms.engage.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.ms.engage.R

/**
 * A tap on the About screen's copyright line opens the site link shown above it, when that text is
 * a web address.
 */
internal object AboutCopyrightClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val siteLink = v.rootView.findViewById<TextView>(R.id.about_sitelink) ?: return
        val link = siteLink.text.toString().trim()
        if (link.isEmpty()) return
        val url = if (link.startsWith("http://") || link.startsWith("https://")) link else "https://$link"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(v.context.packageManager) != null) {
            v.context.startActivity(intent)
        }
    }
}
