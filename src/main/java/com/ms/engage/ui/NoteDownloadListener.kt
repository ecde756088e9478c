/*
 * Handles downloads started from the note web view. It asks for storage permission if that is
 * missing. URLs that do not start with https go to an external viewer, and https ones are queued
 * with the system DownloadManager. If the page gives no MIME type, the type is guessed from the
 * URL extension. With no type at all, nothing is downloaded.
 */
package com.ms.engage.ui

import android.app.DownloadManager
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
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.NestedWebViewForNote
import java.util.Locale

internal class NoteDownloadListener(private val notesView: NotesDetailsViewKt) : DownloadListener {
    override fun onDownloadStart(
        url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?,
        contentLength: Long
    ) {
        // Without permission, the app only prompts for it and drops this download, so the user
        // must start the download again.
        if (!PermissionUtil.checkStoragePermission(notesView.instance.get())) {
            PermissionUtil.askStorageStatePermission(notesView.instance.get() as BaseActivity?)
            return
        }

        // url must be non-null. Anything else, such as plain http, opens through an ACTION_VIEW
        // intent and the page stops loading.
        if (!(url!!.startsWith("https") || url.startsWith("https://"))) {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            notesView.startActivity(i)
            notesView.findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
        } else {
            var mimetype = mimetype
            // A missing MIME type is guessed from the URL's extension in lower case, so report.PDF
            // yields pdf.
            if (mimetype == null) {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)
                if (fileExtension != null) mimetype = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
            }
            if (mimetype != null) {
                val request = DownloadManager.Request(Uri.parse(url))
                // Adds the cookies the web view holds for this URL to the download request.
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
                request.allowScanningByMediaScanner()
                request.setMimeType(mimetype)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // If the public Downloads folder cannot be set, the error is ignored and the
                // request goes ahead without a set destination.
                try {
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimetype)
                    )
                } catch (e: Exception) {
                }
                request.setDescription(
                    notesView.getString(R.string.str_download_via) + " " + Utility.getApplicationName(
                        notesView.instance.get()
                    ) + "..."
                )
                MAToast.makeText(notesView.instance.get(), R.string.str_download_started, Toast.LENGTH_LONG)
                val downloadManager = notesView.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                downloadManager.enqueue(request)
                // Stops the web view from loading the file itself once the download is queued.
                notesView.findViewById<NestedWebViewForNote>(R.id.webView).stopLoading()
            }
        }
    }
}
