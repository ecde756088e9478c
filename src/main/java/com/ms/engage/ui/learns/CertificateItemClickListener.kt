/*
 * Handles the more-options menu on the certificate preview screen, dispatching on the string
 * resource id stored as each row's view tag. Share sends the downloaded PDF as a FileProvider
 * content URI when isAboveLolipop holds, and otherwise shares the download link as text. View
 * course either returns to the course details screen or opens a new one. The popup is dismissed
 * after any row.
 */
package com.ms.engage.ui.learns

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import com.ms.engage.R
import com.ms.engage.widget.MAPdfViewer
import java.io.File

internal class CertificateItemClickListener(private val activity: CertificatePreviewActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Each row must carry an Int tag; a missing or non-Int tag throws here.
        val tag = view.tag as Int
        when (tag) {
            R.string.str_share -> {
                if (activity.isAboveLolipop) {
                    val fragment = activity.supportFragmentManager.findFragmentByTag("MA_PDF")
                    val mPdfFragment = if (fragment is MAPdfViewer) {
                        fragment
                    } else {
                        null
                    }
                    // Sharing happens only when the PDF viewer fragment holds a file with a local
                    // download path that exists on disk; otherwise the tap just closes the popup.
                    if (mPdfFragment?.mFile != null && mPdfFragment.mFile!!.localStorageDownloadedPath != null) {
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "application/pdf"
                        val filePath = mPdfFragment.mFile!!.localStorageDownloadedPath
                        val files = File(filePath)
                        if (files.exists()) {
                            // The content URI plus the read-permission flag let the receiving app
                            // open a file it could not reach by path.
                            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity.instance.get() as Context,activity.getString(R.string.str_file_provider_name), files))
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            activity.isActivityPerformed = true
                            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.str_share_file)))
                        }
                    }
                } else {
                    // This path shares the download URL as plain text, not the file itself.
                    ShareCompat
                            .IntentBuilder.from(activity)
                            .setText(activity.downloadUrl)
                            .setType("text/plain")
                            .setChooserTitle(activity.getString(R.string.share_link))
                            .startChooser()
                }
            }
            R.string.str_view_course -> {
                // A preview opened from course details finishes back there. Otherwise a new
                // details screen is started with from_certificate set, so its certificate button
                // finishes back to this preview.
                if (activity.from_course_details) {
                    activity.isActivityPerformed = true
                    activity.finish()
                } else {
                    val intent = Intent(activity.instance.get() as Context, CourseDetailsActivity::class.java)
                    intent.putExtra("courseId", activity.courseId)
                    intent.putExtra("courseName", activity.courseName)
                    intent.putExtra("IS_FROM_LINK", true)
                    intent.putExtra("from_certificate", true)
                    activity.isActivityPerformed = true
                    activity.startActivity(intent)
                }
            }
        }
        // Runs for every tag, including unmatched ones, and throws if the popup is null.
        activity.moreOptionsPopup!!.dismiss()
    }

}
