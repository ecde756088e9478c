/*
 * Shows a course certificate either as a PDF inside an embedded viewer fragment or as an image
 * loaded through Fresco. onCreate reads the intent extras and finishes at once when there is no
 * certificate id. Otherwise it sets up the toolbar and picks the PDF path when running on Lollipop
 * or later with a non-empty download URL. If not, it loads previewUrl into the image view and
 * resizes it through updateViewSize as frames arrive. The overflow button opens a two-option
 * popup. onRequestPermissionsResult either resumes the download in the fragment tagged "MA_PDF" or
 * closes the screen.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.drawable.Animatable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ViewAnimationHelper
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.widget.MAPdfViewer
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

class CertificatePreviewActivity : EngageBaseActivity() {

    /**
     * Required extra: when it is null or empty, onCreate finishes before building any UI.
     */
    var certificateId: String? = null
    var courseName: String? = null
    var downloadUrl: String? = null
    var courseId: String? = null
    /**
     * Computed once in onCreate; it gates the PDF path.
     */
    var isAboveLolipop: Boolean = false
    lateinit var headerBar: MAToolBar
    /**
     * Assigned first in onCreate, because the toolbar, image builder, popup and permission dialog
     * all receive instance.get().
     */
    lateinit var instance: WeakReference<CertificatePreviewActivity>
    /**
     * Kept after onClick shows it, so the popup window stays referenced beyond that call.
     */
    var moreOptionsPopup: PopupWindow? = null
    var from_course_details: Boolean = false
    var previewUrl: String? = null

    @SuppressLint("NewApi")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.certificate_preview_activity)

        isAboveLolipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        val bundle = intent.extras
        if (bundle != null) {
            certificateId = bundle.getString("certificateId")
            courseName = bundle.getString("courseName")
            downloadUrl = bundle.getString("downloadUrl")
            courseId = bundle.getString("courseId")
            previewUrl = bundle.getString("previewUrl")
            from_course_details = bundle.getBoolean("from_course_details")
        }

        // Covers both cases: a missing extra (null) and "" both lead to finish(). The return keeps
        // the toolbar and viewer from being built.
        if (certificateId == null || certificateId?.isNotEmpty() != true) {
            isActivityPerformed = true
            finish()
            return
        }

        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        headerBar = MAToolBar(instance.get(), toolbar)
        headerBar.removeAllActionViews()
        headerBar.setActivityName(courseName, instance.get(), true)
        // The same drawable id is what onClick compares the action button's tag against before
        // opening the options popup.
        headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_ellipsis_v, instance.get())

        // The PDF viewer is used only on Lollipop or later and only when downloadUrl is non-empty.
        // An empty URL falls through to the image preview below.
        if (isAboveLolipop) {
            if (downloadUrl!!.isNotEmpty()) {
                val webViewFragment = MAPdfViewer().apply {
                    // Keys "DownloadUrl" and "Id" are the arguments handed to MAPdfViewer.
                    arguments = Bundle().apply {
                        putString("DownloadUrl", downloadUrl)
                        putString("Id", courseId)
                    }
                }
                // The "MA_PDF" tag is how onRequestPermissionsResult later finds this fragment to
                // call startDownload.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, webViewFragment, "MA_PDF")
                    .commit()

                findViewById<SimpleDraweeView>(R.id.image).hide()
                findViewById<FrameLayout>(R.id.container).show()
                // Returning here skips the image-loading setup entirely, so only one of the two
                // views is ever shown.
                return
            }
        }

        findViewById<SimpleDraweeView>(R.id.image).show()

        // Updating on both intermediate and final images lets the view's aspect ratio follow each
        // progressive frame, not just the last one.
        val listener: ControllerListener<ImageInfo> = object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                updateViewSize(findViewById<SimpleDraweeView>(R.id.image), imageInfo)
            }

            override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
                super.onIntermediateImageSet(id, imageInfo)
                updateViewSize(findViewById<SimpleDraweeView>(R.id.image), imageInfo)
            }
        }
        val builder = Fresco.newDraweeControllerBuilder()
        // The placeholder is applied as the low-resolution image first. setOldController lets
        // Fresco reuse the view's current controller, and setRetainImageOnFailure keeps the last
        // shown image if a later load fails.
        val controller = (ViewAnimationHelper.setLowResResource(
            instance.get(),
            R.drawable.placeholder_1,
            builder
        ) as PipelineDraweeControllerBuilder)
            .setImageRequest(ImageRequest.fromUri(previewUrl))
            .setOldController(findViewById<SimpleDraweeView>(R.id.image).controller)
            .setAutoPlayAnimations(true)
            .setRetainImageOnFailure(true)
            .setControllerListener(listener)
            .build()
        if (controller != null) findViewById<SimpleDraweeView>(R.id.image).controller =
            controller
    }

    /**
     * Only the home button is handled, by finishing. Every item, handled or not, is reported as
     * consumed by returning true.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                isActivityPerformed = true
                finish()
            }
        }
        return true
    }

    /**
     * @param v - view selected on which event is directed
     */
    override fun onClick(v: View?) {
        // The popup opens only for the action button whose tag equals main_menu_logo. It offers
        // two options in order: view course, then share. Other views go to the base class.
        if (v!!.id == R.id.image_action_btn) {
            if (v.tag as Int == R.drawable.main_menu_logo) {
                val tempOptionsID = ArrayList<Int>()
                tempOptionsID.add(R.string.str_view_course)
                tempOptionsID.add(R.string.str_share)
                val optionsID = KUtility.toIntArray(tempOptionsID)

                moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(
                    optionsID,
                    instance.get(),
                    CertificateItemClickListener(this),
                    this@CertificatePreviewActivity.getString(R.string.str_mark_everything_as_read)
                )
                val editTextView = findViewById<View>(R.id.image_action_btn)

                // The popup is anchored to the top-end corner. The x offset is arrow_padding. The
                // y offset is half the header height plus arrow_padding, so a 56-unit header with
                // 8-unit padding gives 28 + 8 = 36.
                moreOptionsPopup!!.showAtLocation(
                    editTextView, Gravity.END or Gravity.TOP,
                    resources.getDimension(R.dimen.arrow_padding).toInt(),
                    (resources.getDimension(R.dimen.headerbar_height) / 2).toInt()
                            + resources.getDimension(R.dimen.arrow_padding).toInt()
                )
            }
        } else
            super.onClick(v)
    }

    /**
     * For request code 1000, flag becomes true only when every permission in the loop is granted.
     * It stops as false at the first permission needing a rationale, or at the first denied one,
     * which also opens the settings dialog. An empty permissions array or any other request code
     * leaves flag false, so the activity finishes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var flag = false
        when (requestCode) {
            1000 -> {
                for (p in permissions.indices) {
                    if (permissions.isNotEmpty()) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[p])) {
                            flag = false
                            break
                        }
                        if (ContextCompat.checkSelfPermission(
                                this,
                                permissions[p]
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            PermissionUtil.showPermissionDialogSetting(
                                instance.get(), permissions[p],
                                true
                            )
                            flag = false
                            break
                        } else flag = true
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (flag) {
            // The fragment exists only if onCreate took the PDF path. If it is absent, a granted
            // result does nothing further.
            val mediaPdfViewer = this.supportFragmentManager.findFragmentByTag("MA_PDF")
            if (mediaPdfViewer != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    (mediaPdfViewer as MAPdfViewer).startDownload()
            }
        } else {
            isActivityPerformed = true
            finish()
        }
    }

    /**
     * The aspect ratio comes from width divided by height, so an 800×600 image gives 1.333. A null
     * imageInfo leaves the view's current ratio as it was.
     */
    internal fun updateViewSize(drawView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            var ratio = imageInfo.width.toFloat() / imageInfo.height
            drawView.aspectRatio = ratio
        }
    }

    companion object {
        const val TAG = "CertificatePreviewActivity"
    }
}
