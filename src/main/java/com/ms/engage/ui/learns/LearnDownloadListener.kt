/*
 * Handles files that the learn-course WebView asks to download. Without storage permission it asks
 * for it and drops the download. Links that do not start with https go to an external app. Https
 * links are queued with the system DownloadManager, and after a hand-off or a queued download the
 * WebView stops loading.
 */
package com.ms.engage.ui.learns

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.Toast
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.NestedWebView
import java.util.Locale

// ── LearnDownloadListener ────────────────────────────────────────────────────
// DownloadListener for the learn-course WebView.
internal class LearnDownloadListener(
    private val webView: LearnDetailsWebView
) : DownloadListener {

    /**
     * Looked up again from the activity's instance holder on each access, not kept in a field.
     */
    private val context: Context
        get() = webView.instance.get() as Context

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // After asking for permission this returns, and nothing here retries the download once
        // permission is granted.
        if (!PermissionUtil.checkStoragePermission(context)) {
            PermissionUtil.askStorageStatePermission(webView.instance.get() as BaseActivity)
            return
        }
        if (!url!!.startsWith("https") && !url.startsWith("https://")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                webView.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // no installed app can view this URL
            }
            val webViewReference = webView.findViewById<NestedWebView>(R.id.learnCourseWebView)
            webViewReference.stopLoading()
        } else {
            var mm = mimetype
            if (mm == null) {
                val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                if (extension != null) {
                    val mime = MimeTypeMap.getSingleton()
                    mm = mime.getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
                }
            }

            // If no type can be found, nothing is queued and the page keeps loading.
            if (mm != null) {
                val request = DownloadManager.Request(Uri.parse(url))
                // Sends the cookies the WebView holds for this URL.
                val cookies = CookieManager.getInstance().getCookie(url)
                request.addRequestHeader("Cookie", cookies)
                request.allowScanningByMediaScanner()
                request.setMimeType(mm)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                try {
                    // The file name comes from Content-Disposition or the URL, with an extension
                    // that fits the type.
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mm)
                    )
                } catch (e: Exception) {
                    // the download proceeds without a public destination
                }
                request.setDescription(webView.getString(R.string.str_download_via) + " " + Utility.getApplicationName(context) + "...")
                MAToast.makeText(context, R.string.str_download_started, Toast.LENGTH_LONG)
                val dm = webView.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)
                // Stops the WebView's own load of the link once the download is queued.
                val webViewReference = webView.findViewById<NestedWebView>(R.id.learnCourseWebView)
                webViewReference.stopLoading()
            }
        }
    }
}
