/*
 * Fresco controller listener for the certificate image in a CourseDetailsActivity. Each time an
 * intermediate or final image is set, it looks up the view with id certificateImage1 in that
 * activity. It then passes that view and the image info to the activity's updateViewSize.
 */
package com.ms.engage.ui.learns

import android.graphics.drawable.Animatable

import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.ms.engage.R

class CertificateInfoListener(
    private val activity: CourseDetailsActivity
) : BaseControllerListener<ImageInfo>() {

    /**
     * Both callbacks do the same thing, so progressive frames and the final image each pass their
     * dimensions on. imageInfo may be null and is forwarded unchanged.
     */
    override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
        super.onFinalImageSet(id, imageInfo, animatable)
        val certificateImage =
            activity.findViewById<SimpleDraweeView>(R.id.certificateImage1)
        activity.updateViewSize(certificateImage, imageInfo)
    }

    override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
        super.onIntermediateImageSet(id, imageInfo)
        val certificateImage =
            activity.findViewById<SimpleDraweeView>(R.id.certificateImage1)
        activity.updateViewSize(certificateImage, imageInfo)
    }
}
