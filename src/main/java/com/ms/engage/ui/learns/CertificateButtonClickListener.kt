/*
 * Handles the certificate button on the course details screen. It either opens a preview of this
 * course's certificate or, when the details screen was opened from a certificate, finishes it to
 * go back. Both paths set the activity's isActivityPerformed flag before leaving.
 */
package com.ms.engage.ui.learns

import android.content.Context
import android.content.Intent
import android.view.View
import com.ms.engage.model.CertificateDetails
import com.ms.engage.model.LearnModel

internal class CertificateButtonClickListener(private val activity: CourseDetailsActivity, private val certificate: CertificateDetails, private val learnModel: LearnModel):View.OnClickListener {
    override fun onClick(view: View) {
        if (!activity.fromCertificate) {
            val intent = Intent(activity.instance.get() as Context, CertificatePreviewActivity::class.java)
            intent.putExtra("certificateId", certificate.id)
            intent.putExtra("courseName", learnModel.name)
            intent.putExtra("downloadUrl", certificate.certificateDownloadUrl)
            intent.putExtra("courseId", learnModel.id)
            intent.putExtra("previewUrl", certificate.certificatePreviewUrl)
            // The preview's view-course option reads from_course_details, so it finishes back to
            // this screen instead of starting another details screen.
            intent.putExtra("from_course_details", true)
            activity.isActivityPerformed = true
            activity.startActivity(intent)
        } else {
            activity.isActivityPerformed = true
            activity.finish()
        }
    }

}
