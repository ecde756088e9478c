/*
 * Shows the details of one learning course or curriculum, keyed by the courseId extra, from the
 * LearnModel held in Cache.learnMasterMap. It renders a header with stats, a summary card, a
 * certificate card and a start button, and pages between an info fragment and a content fragment.
 * Network calls go through RequestUtility with this activity as the ICacheModifiedListener.
 * cacheModified turns each finished transaction into an mHandler message with what 1, arg1 set to
 * the request type, arg2 set to 3 or 4 and obj holding an optional text, and handleUI handles
 * messages of that shape by reloading the model and rebinding. Flags set in onActivityResult
 * (isRefreshLite, isFromReviewActivity, lastStage) are read when the next reply arrives. onCreate
 * sets instance and headerBar, which nearly every other method uses.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.callback.IUIStaleListener
import com.ms.engage.model.CertificateDetails
import com.ms.engage.model.CourseQuestionsModel
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.model.ReviewsModel
import com.ms.engage.model.PreRequisiteModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ViewAnimationHelper
import com.ms.engage.ui.WikiUserViewList
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.ui.learns.fragments.CourseContentFragment
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.ui.learns.fragments.CurriculumContentFragment
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isShowing
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.maratingbar.MaRatingBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Implements OnOffsetChangedListener to switch swipe-to-refresh and the toolbar title as the app
 * bar moves, and OnCurricullumCourseListener to receive taps on courses listed inside a
 * curriculum.
 */
class CourseDetailsActivity : EngageBaseActivity(), AppBarLayout.OnOffsetChangedListener, OnCurricullumCourseListener {
    /**
     * Key into Cache.learnMasterMap and the id sent with every detail request. It comes from the
     * courseId intent extra.
     */
    var courseId: String? = null
    /**
     * Starts as the courseName extra and is replaced by learnModel.name in setupCourseUi. It is
     * shown as the course title and as the toolbar title while the app bar is collapsed.
     */
    private var courseName: String? = null
    /**
     * Built in onCreate. While it is null, getCurrentFragment returns null.
     */
    private var adapterPager: ViewPagerAdapter? = null
    /**
     * Reloaded from the cache in handleUI after a 600 or 624 reply. Most methods dereference it
     * with !!, so they may only run once a model is cached.
     */
    var learnModel: LearnModel? = null
    /**
     * Set when a course inside this curriculum is tapped. While it is non-null, the prerequisite
     * dialog and the 621 branch of handleUI act on it instead of learnModel.
     */
    var curriculumCourseModel: LearnModel? = null
    /**
     * When true, setupCourseUi rebuilds the header actions once the model is known.
     */
    var isFromLink: Boolean = false
    var fromCertificate: Boolean = false
    var isFromActivityResult: Boolean = false
    /**
     * Set by a successful 606 message and consumed once by bindViews, which copies this course's
     * rating data into the cached learning sections.
     */
    private var ratingsStale = false
    /**
     * Stage recorded when the learn screen returns. bindViews compares it with the refreshed stage
     * to decide whether to prompt for a rating.
     */
    private var lastStage = 0
    /**
     * Set from a non-lite 624 reply, unless that reply follows a review deletion. It is one of the
     * conditions for the automatic rating prompt in bindViews.
     */
    private var refreshPending = false
    /**
     * Set just before the refresh that follows a deleted review, so that the 624 reply leaves
     * refreshPending false. handleUI resets it.
     */
    var isFromReviewActivity: Boolean = false
    /**
     * One-shot flag. The next onResume collapses the app bar and clears it.
     */
    var isToolbarExpanded: Boolean = false
    /**
     * Marks the next detail refresh as lite. A 624 reply then only clears this flag and leaves
     * refreshPending untouched.
     */
    var isRefreshLite: Boolean = false
    var isCurriculumRefreshLite: Boolean = false

    /**
     * Wraps the layout toolbar. It is created in onCreate and used for the progress loader, the
     * title and the action buttons.
     */
    lateinit var headerBar: MAToolBar
    lateinit var controller : DraweeController
    /**
     * Weak reference to this activity, assigned first in onCreate. It is passed as the listener
     * for RequestUtility calls and cast to the interfaces those calls need.
     */
    lateinit var instance : WeakReference<CourseDetailsActivity>
    /**
     * Assigned each time the overflow menu opens. CourseItemClickListener dismisses it, so it is
     * always set before an item can be clicked.
     */
    lateinit var moreOptionsPopup : PopupWindow
    /**
     * Swipe-to-refresh handler. It sends a lite request with onSwipeRefreshLite true, so the
     * header loader stays hidden while the SwipeRefreshLayout spinner is visible.
     */
    private class CourseRefreshListener(activity : CourseDetailsActivity) : SwipeRefreshLayout.OnRefreshListener {
        private var mActivity : CourseDetailsActivity? = null

        init{
            mActivity = activity
        }

        override fun onRefresh() {
           mActivity!!.sendRequest(true, true)
        }

    }

    /**
     * Adapts a no-argument function to View.OnClickListener. bindViews uses it to attach
     * QuestionReviewClickListener instances to the review and question counts.
     */
    private class FunctionClickListener(var f: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View) {
           f()
        }
    }

    /**
     * Callable that opens QuestionReviewActivity for the model, passing onlyView as the tag extra.
     * The result returns under QUESTION_REVIEW_ACTIVITY, where a deleted review triggers a
     * refresh.
     */
    private class QuestionReviewClickListener(var activity : CourseDetailsActivity, var onlyView: String?, var model : LearnModel) : ()->Unit{
        override fun invoke() {
            getResultListener()
        }

        private fun getResultListener(){
            val intent = Intent(activity, QuestionReviewActivity::class.java)
            intent.putExtra("tag", onlyView)
            intent.putExtra("courseId", model.id)
            // Every launch from this class sets the inherited isActivityPerformed flag before
            // starting the other screen.
            activity.isActivityPerformed = true
            activity.startActivityForResult(intent, QUESTION_REVIEW_ACTIVITY)
        }

    }

    /**
     * Start button handler for curricula. bindViews attaches it only when learnModel is a
     * curriculum.
     */
    private class CurriculumButtonClickListener(activity : CourseDetailsActivity) : View.OnClickListener {
        private var mActivity : CourseDetailsActivity? = null

        init{
            mActivity = activity
        }

        override fun onClick(view : View) {
            mActivity!!.startCurriculumButtonClick()
        }

    }

    /**
     * Click handler for the content tab button. It switches the pager to page 1 through
     * selectContentTab.
     */
    private class CourseActionClickListener(activity : CourseDetailsActivity) : View.OnClickListener {
        private var mActivity : CourseDetailsActivity? = null

        init{
            mActivity = activity
        }

        override fun onClick(v : View) {
            mActivity!!.selectContentTab()
        }

    }

    /**
     * Click handler for the info tab button. It switches the pager back to page 0.
     */
    private class InfoTabClickListener(activity : CourseDetailsActivity) : View.OnClickListener {
        private var mActivity : CourseDetailsActivity? = null

        init{
            mActivity = activity
        }

        override fun onClick(v : View) {
            mActivity!!.infoTabSelection()
        }

    }

    /**
     * Closes the prerequisite dialog from its OK button. Since the dialog cannot be cancelled,
     * this is the only way to close it. A null dialog or one already hidden is ignored.
     */
    private class DismissClickListener(var dialog : AlertDialog?) : View.OnClickListener {
        override fun onClick(view: View) {
            if (dialog != null && dialog!!.isShowing())
                dialog!!.dismiss()
        }
    }

    /**
     * Start button handler for courses that are not curricula and have no delivery mode. With no
     * pending prerequisites it opens the course straight away. Otherwise it shows the progress bar
     * and requests the prerequisite list, which is resolved later by the 621 branch of handleUI.
     * Without a network connection the tap does nothing.
     */
    private class PrerequisiteClickListener(activity : CourseDetailsActivity) : View.OnClickListener {
        private var mActivity : CourseDetailsActivity? = null

        init{
            mActivity = activity
        }

        override fun onClick(v : View) {
            if (!mActivity!!.learnModel!!.isPreRequisite) {
                mActivity!!.openCourse(mActivity!!.learnModel!!)
            } else if (Utility.isNetworkAvailable(mActivity)) {
                mActivity!!.findViewById<LinearLayout>(R.id.llProgressBar).show()
                mActivity!!.loadPreRequisites(mActivity!!.learnModel!!.id)
            }
        }

    }

    /**
     * Handles taps in the overflow popup. Each row's tag holds the string resource id of its
     * option, which is the same id added to optionList in onClick.
     */
    private class CourseItemClickListener(activity : CourseDetailsActivity) : AdapterView.OnItemClickListener {
        private var mActivity : CourseDetailsActivity? = null

        init{
            mActivity = activity
        }

        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            mActivity!!.moreOptionsPopup.dismiss()
            // The cast requires the tag to be an Int. Any other tag throws a ClassCastException.
            val requiredValue = view.tag as Int
            when (requiredValue) {

                R.string.str_share -> {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity!!.learnModel!!.name)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, mActivity!!.learnModel!!.startCourseUrl)
                    mActivity!!.isActivityPerformed = true
                    mActivity!!.startActivity(Intent.createChooser(shareIntent, mActivity!!.getString(R.string.str_share)))
                }
                R.string.str_watch, R.string.str_dm_unwatch_it -> {
                    // Flips the pin state locally before sending it, so pinUnpinCourse receives
                    // the new value. A 602 reply then rebuilds the header from that flag.
                    mActivity!!.learnModel!!.isPinned = !mActivity!!.learnModel!!.isPinned
                    val listener = mActivity!!.instance.get() as ICacheModifiedListener
                    RequestUtility.pinUnpinCourse(listener, mActivity!!.learnModel!!)
                }
            }
        }

    }


    /**
     * Lists the prerequisite courses in the dialog. A course found in the cache opens through
     * KUtility. Any other course starts a fresh CourseDetailsActivity, whose onCreate finds no
     * cached model and so sends a full detail request.
     */
    class CoursePreRequisiteAdapter(val context : Context, private var courseList : ArrayList<PreRequisiteModel>) : RecyclerView.Adapter<CoursePreRequisiteAdapter.CustomViewHolder>() {

        override fun getItemCount(): Int {
            return courseList.size
        }

        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            val model = courseList[position]
            holder.itemView.findViewById<TextView>(R.id.tvCourseTitle).text = model.name
            holder.itemView.setOnClickListener {
                val courseModel =  Cache.learnMasterMap.get(model.id) as LearnModel?
                if (courseModel != null) {
                    KUtility.openCourseDetail(courseModel,context)
                }else{
                    val intent = Intent(context,CourseDetailsActivity::class.java)
                    intent.putExtra("courseId",model.id)
                    intent.putExtra("courseName",model.name)
                    intent.putExtra("IS_FROM_LINK",true)
                    // Only a BaseActivity context carries the isActivityPerformed flag. Other
                    // contexts just start the activity.
                    if (context is BaseActivity) {
                        context.isActivityPerformed = true
                    }
                    context.startActivity(intent)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            val view : View = LayoutInflater.from(context).inflate(R.layout.course_prerequisite_list_item, parent, false)
            return CustomViewHolder(view)
        }

        /**
         * Has no fields. onBindViewHolder looks up its views through itemView each time.
         */
        inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }
    }

    /**
     * Forwards the click to the top-level CertificateButtonClickListener in this package. The
     * fully qualified name is required because this nested private class has the same simple name.
     */
    private class CertificateButtonClickListener(var activity: CourseDetailsActivity, var certificateDetails: CertificateDetails, var model: LearnModel) : View.OnClickListener {

        override fun onClick(view : View) {
            com.ms.engage.ui.learns.CertificateButtonClickListener(activity, certificateDetails, model).onClick(view)
        }
    }

    internal fun loadPreRequisites(courseId: String?) {
        // run executes the block immediately on the calling thread. The reply arrives through
        // cacheModified as request type 621 handling in handleUI expects.
        run { RequestUtility.getCoursePreRequisiteList(instance.get() as ICacheModifiedListener, courseId) }
    }

    /**
     * Fills the "my summary" card and the certificate card from learnModel. Each of the six
     * summary rows has its visibility set first, and the card itself shows only if at least one
     * row ended up visible.
     */
    private fun setCertificateInfo() {
        // Automated enrolments show the "via" line and never an assigner. Manual ones show
        // "assigned by" only when an assigner name exists.
        if (!learnModel!!.isAutomation) {
            findViewById<TextView>(R.id.courseVia).hide()
            if (learnModel!!.assignedBy.isNotEmpty()) {
                findViewById<TextView>(R.id.courseAssignedBy).text = String.format(getString(R.string.str_assigned_by), learnModel!!.assignedBy)
                findViewById<TextView>(R.id.courseAssignedBy).show()
            } else {
                findViewById<TextView>(R.id.courseAssignedBy).hide()
            }

        } else {
            findViewById<TextView>(R.id.courseVia).show()
            findViewById<TextView>(R.id.courseAssignedBy).hide()
        }

        // Stage 0 shows the ongoing label and stage 1 the completed label. Any other stage shows
        // "incomplete" only when the course was assigned, and otherwise hides the status row.
        when (learnModel!!.stage) {
            0 -> {
                // Formatting the ongoing-count string with an empty argument and trimming it
                // leaves the label without a number.
                findViewById<TextView>(R.id.courseStatus).text = String.format(getString(R.string.str_course_status), String.format(getString(R.string.ongoing_course_count), "").trim())
                findViewById<TextView>(R.id.courseStatus).show()
            }
            1 -> {
                findViewById<TextView>(R.id.courseStatus).text = String.format(getString(R.string.str_course_status), getString(R.string.completed))
                findViewById<TextView>(R.id.courseStatus).show()
            }
            else -> if (learnModel!!.assignedBy.isNotEmpty()) {
                findViewById<TextView>(R.id.courseStatus).text = String.format(getString(R.string.str_course_status), getString(R.string.str_incomplete))
                findViewById<TextView>(R.id.courseStatus).show()
            } else {
                findViewById<TextView>(R.id.courseStatus).hide()
            }
        }
        // Requires dueIn to be non-null. An empty value hides the row.
        if (learnModel!!.dueIn!!.isNotEmpty()) {
            findViewById<TextView>(R.id.courseDueIn).text = learnModel!!.dueIn
            findViewById<TextView>(R.id.courseDueIn).show()
        } else {
            findViewById<TextView>(R.id.courseDueIn).hide()
        }

        if (learnModel!!.assignedOn.isNotEmpty()) {
            // assignedOn holds a numeric timestamp string. A non-numeric value makes toLong throw
            // NumberFormatException.
            findViewById<TextView>(R.id.courseAssignedOn).text = String.format(getString(R.string.str_assigned_on_date), TimeUtility.formatTimeOfByUserDate(learnModel!!.assignedOn.toLong()))
            findViewById<TextView>(R.id.courseAssignedOn).show()
        } else
            findViewById<TextView>(R.id.courseAssignedOn).hide()
        if (learnModel!!.completedOn.isNotEmpty()) {
            findViewById<TextView>(R.id.courseCompletedOn).text = String.format(getString(R.string.str_completed_on_date), TimeUtility.formatTimeOfByUserDate(learnModel!!.completedOn.toLong()))
            findViewById<TextView>(R.id.courseCompletedOn).show()
            // A completion date hides the due text set just above, so a completed course never
            // shows both.
            findViewById<TextView>(R.id.courseDueIn).hide()
        } else
            findViewById<TextView>(R.id.courseCompletedOn).hide()
        // Reads the visibility set by the steps above, so this check must come after all six rows
        // are configured.
        if (findViewById<TextView>(R.id.courseStatus).isShowing() || findViewById<TextView>(R.id.courseDueIn).isShowing() || findViewById<TextView>(R.id.courseVia).isShowing() || findViewById<TextView>(R.id.courseAssignedBy).isShowing() || findViewById<TextView>(R.id.courseAssignedOn).isShowing() || findViewById<TextView>(R.id.courseCompletedOn).isShowing()) {

            if (learnModel!!.isCurriculum)
                findViewById<TextView>(R.id.courseSummaryTitle).text = String.format(getString(R.string.str_my_course_summary), ConfigurationCache.lmsCurriculumLabel)
            else
                findViewById<TextView>(R.id.courseSummaryTitle).text = String.format(getString(R.string.str_my_course_summary), ConfigurationCache.lmsCourseLabelSingular)
            findViewById<TextView>(R.id.courseSummaryTitle).show()
            findViewById<CardView>(R.id.courseSummaryLayout).show()
        } else {
            findViewById<TextView>(R.id.courseSummaryTitle).hide()
            findViewById<CardView>(R.id.courseSummaryLayout).hide()
        }

        if ((learnModel != null)) {
            // The rate prompt appears only for a completed course the user has not rated, and only
            // while ratings are enabled in ConfigurationCache.
            if ((learnModel!!.stage == 1 && !learnModel!!.isRated) && ConfigurationCache.isLMSReviewRatingShown) {
                findViewById<FrameLayout>(R.id.ratingLayout).show()
                findViewById<AppCompatButton>(R.id.ratebtn).text = String.format(getString(R.string.str_rate_this_course), if (learnModel!!.isCurriculum) ConfigurationCache.lmsCurriculumLabel else ConfigurationCache.lmsCourseLabelSingular)
                findViewById<FrameLayout>(R.id.ratingLayout).setOnClickListener { view -> openRating(courseId,false) }
                findViewById<AppCompatButton>(R.id.ratebtn).setOnClickListener { view -> openRating(courseId,false) }
            } else {
                findViewById<FrameLayout>(R.id.ratingLayout).hide()
            }
        } else {
            findViewById<FrameLayout>(R.id.ratingLayout).hide()
        }

        // The single-certificate card is used, and the session certificate list is hidden whenever
        // a certificate exists.
        val certificateDetails: CertificateDetails?
        if (learnModel!!.certificateDetails != null) {
            findViewById<RelativeLayout>(R.id.singleCertificateLayout).show()
            findViewById<EmptyRecyclerView>(R.id.sessionCertificateList).hide()

            certificateDetails = learnModel!!.certificateDetails
            findViewById<CardView>(R.id.certificateContainer1).show()
            findViewById<TextView>(R.id.myCompletedLebel1).show()
            findViewById<TextView>(R.id.obtainAt1).text = String.format(getString(R.string.str_obtained), TimeUtility.formatTimeOfByUserDate(certificateDetails!!.obtainedAt))
            // The validity row is hidden when the text equals "No Expiry" in any letter case. For
            // example, "no expiry" also hides it.
            if (!certificateDetails!!.validity.equals("No Expiry", ignoreCase = true)) {

                findViewById<TextView>(R.id.validity1).text = String.format(getString(R.string.str_validity), certificateDetails!!.validity)
            } else {
                findViewById<TextView>(R.id.validity1).hide()
            }
            // Status 2 shows the expired text, status 1 shows the server's expiringText, and any
            // other value hides the row.
            when (certificateDetails!!.certificatetatus) {
                2 -> {
                    findViewById<TextView>(R.id.expiredOn1).text = getString(R.string.str_expired)
                    findViewById<TextView>(R.id.expiredOn1).show()
                }
                1 -> {
                    findViewById<TextView>(R.id.expiredOn1).text = certificateDetails!!.expiringText
                    findViewById<TextView>(R.id.expiredOn1).show()
                }
                else -> findViewById<TextView>(R.id.expiredOn1).hide()
            }

            findViewById<SimpleDraweeView>(R.id.certificateImage1).show()
            // Resizes the certificate preview to the loaded image's aspect ratio
            val listener = object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                    if (findViewById<SimpleDraweeView>(R.id.certificateImage1) != null) {
                        updateViewSize(findViewById(R.id.certificateImage1), imageInfo)
                    }
                }
            }

            // Shows the bundled placeholder as the low-resolution image while the preview URL
            // loads. It reuses the view's old controller and keeps the last image if loading
            // fails.
            val controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(ImageRequest.fromUri(UiUtility.resourceToUri(this, R.drawable.placeholder_1))!!)
                    .setImageRequest(ImageRequest.fromUri(certificateDetails!!.certificatePreviewUrl)).setOldController(findViewById<SimpleDraweeView>(R.id.certificateImage1).getController()).setAutoPlayAnimations(true).setRetainImageOnFailure(true).setControllerListener(listener).build()
            if (controller != null) {
                this@CourseDetailsActivity.findViewById<SimpleDraweeView>(R.id.certificateImage1).setController(controller as DraweeController)
            }
            findViewById<CardView>(R.id.certificateContainer1).setOnClickListener(CertificateButtonClickListener(this, certificateDetails!!, learnModel!!))
            findViewById<CardView>(R.id.certificateContainer1).show()
            findViewById<TextView>(R.id.myCompletedLebel1).show()
        } else {
            findViewById<CardView>(R.id.certificateContainer1).hide()
            findViewById<TextView>(R.id.myCompletedLebel1).hide()

        }
    }

    /**
     * Builds a modal dialog that ignores outside taps and the back key, so only its OK button
     * closes it. The list comes from curriculumCourseModel when an inner course was tapped, and
     * from learnModel otherwise. The cast requires that list to be an ArrayList.
     */
    private fun showPreRequisiteDialog() {
        val builder = AlertDialog.Builder(this@CourseDetailsActivity)
        val inflater = this@CourseDetailsActivity.getLayoutInflater()
        val dialogLayout = inflater.inflate(R.layout.course_prerequest_dialog_layout, null)
        builder.setView(dialogLayout)
        val alertDialog = builder.create()
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        val recyclerView = dialogLayout.findViewById<EmptyRecyclerView>(R.id.rvCourseList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        dialogLayout.findViewById<TextView>(R.id.preHeaderName).text = String.format(getString(R.string.str_pre_requisite_title), ConfigurationCache.lmsCourseLabelSingular.toLowerCase())
        // The subtitle names the curriculum only when the whole curriculum, not an inner course,
        // is being started.
        if (learnModel!!.isCurriculum && curriculumCourseModel == null)
            dialogLayout.findViewById<TextView>(R.id.preHeaderDescription).text = String.format(getString(R.string.str_pre_requisite_subtitle), ConfigurationCache.lmsCurriculumLabel.toLowerCase(), ConfigurationCache.lmsCourseLabelPlural.toLowerCase())
        else
            dialogLayout.findViewById<TextView>(R.id.preHeaderDescription).text = String.format(getString(R.string.str_pre_requisite_subtitle), ConfigurationCache.lmsCourseLabelSingular.toLowerCase(), ConfigurationCache.lmsCourseLabelPlural.toLowerCase())

        if (curriculumCourseModel != null) {
            dialogLayout.findViewById<EmptyRecyclerView>(R.id.rvCourseList).adapter = CoursePreRequisiteAdapter(this@CourseDetailsActivity, curriculumCourseModel!!.preRequisiteList as ArrayList<PreRequisiteModel>)
        } else {
            dialogLayout.findViewById<EmptyRecyclerView>(R.id.rvCourseList).adapter = CoursePreRequisiteAdapter(this@CourseDetailsActivity, learnModel!!.preRequisiteList as ArrayList<PreRequisiteModel>)
        }
        val btnOk = dialogLayout.findViewById<Button>(R.id.okBtn)
        btnOk.setOnClickListener(DismissClickListener(alertDialog))
        alertDialog.show()
    }

    /**
     * Sets the drawee's aspect ratio from the loaded image. For example, an 800×600 preview gives
     * 800/600 ≈ 1.33. A null imageInfo leaves the size unchanged.
     */
    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            draweeView.setAspectRatio(imageInfo.width.toFloat() / imageInfo.height)
        }
    }


    /**
     * Opens the rating screen in rate mode (ratingDone false) without waiting for a result. Both
     * the rate button and the automatic prompt in bindViews use it.
     */
    private fun openRating(courseId : String?, isCourseDone : Boolean) {
        var intent = Intent(instance.get(),RatingActivity::class.java)
        intent.putExtra("courseId",courseId)
        intent.putExtra("ratingDone", false)
        intent.putExtra("isCourseDone", isCourseDone)
        isActivityPerformed = true
        startActivity(intent)
    }


    /**
     * Adds mainCurriculumCourseId when an inner curriculum course is selected. Only the curriculum
     * prompt in handleUI passes startForResult, and its result 1 triggers a lite refresh in
     * onActivityResult.
     */
    private fun openRatingActivity(ratingDone : Boolean, isCourseDone : Boolean, startForResult: Boolean = false) {
        var intent = Intent(instance.get(),RatingActivity::class.java)
        intent.putExtra("courseId",courseId)
        intent.putExtra("ratingDone", ratingDone)
        intent.putExtra("isCourseDone", isCourseDone)
        if (curriculumCourseModel != null){
            intent.putExtra("mainCurriculumCourseId",curriculumCourseModel!!.id)
        }
        isActivityPerformed = true
        if (startForResult)
            startActivityForResult(intent,CURRICULUM_RATING_ACTIVITY)
        else
            startActivity(intent)
    }

    @SuppressLint("LogConditional")
    private fun setupCourseUi() {
        courseName = learnModel!!.name
        bindViews()
        if (learnModel != null && learnModel!!.courseType != "scorm") {
            findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).show()
            if (learnModel!!.isCurriculum)
                findViewById<TextView>(R.id.select_content_btn).text = String.format(getString(R.string.str_curriculum_content), ConfigurationCache.lmsCurriculumLabel)
            else
                findViewById<TextView>(R.id.select_content_btn).text = ConfigurationCache.lmsChapterLabelPlural

            findViewById<TextView>(R.id.select_info_btn).setOnClickListener(InfoTabClickListener(this))
            findViewById<TextView>(R.id.select_content_btn).setOnClickListener(CourseActionClickListener(this))
        } else
            findViewById<CollapsingToolbarLayout>(R.id.ctlTabLayout).hide()
        // onCreate may have built the header before any model was cached, which gives the overflow
        // menu. Rebuilding here switches to the pin button where the model calls for it.
        if (isFromLink)
            updateHeaderBar()

        findViewById<RelativeLayout>(R.id.progressBarView).hide()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindViews() {
        if (ratingsStale) {
            ratingsStale = false
            // Copies this course's anonymity flag, the cached rating and matching review edits
            // into the "completed_courses" and "my_pinned_courses" sections. The inner break stops
            // at the first review with the same id. An anonymous rating marks the review's user id
            // as "-1".
            for (model in Cache.myLearningList as ArrayList<LearnSectionModel>) {
                if (model.keyName == "completed_courses" || model.keyName == "my_pinned_courses") {
                    for (courseModel in model.courses as ArrayList<LearnModel>) {
                        if (courseModel.id == courseId) {
                            courseModel.myAnonymousRating = learnModel!!.myAnonymousRating
                            courseModel.myRating = Cache.myRating
                            for (review in courseModel.reviews as ArrayList<ReviewsModel>) {
                                for (modelReview in learnModel!!.reviews as ArrayList<ReviewsModel>) {
                                    if (review.id == modelReview.id) {
                                        review.comment = modelReview.comment
                                        review.rating = modelReview.rating
                                        if (learnModel!!.myAnonymousRating)
                                            review.users.id = "-1"
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Requires adapterPager to be built. A fragment without a view yet is skipped and draws
        // its data once it is created.
        val fragment = getCurrentFragment()!!
        if (fragment.view != null) {
            if (fragment is CourseInfoFragment)
                fragment.updateUI(learnModel)
            else if (fragment is CourseContentFragment)
                fragment.setListData()
            else if (fragment is CurriculumContentFragment)
                fragment.setListData()
        }

        val label = if (learnModel!!.isCurriculum) ConfigurationCache.lmsCurriculumLabel else ConfigurationCache.lmsCourseLabelSingular
        // Label priority: stage 0 gives "resume". Otherwise instructors get a view label, stage 1
        // gives "go to" and anything else gives "start". For example, a learner on a completed
        // course gets str_goto_course formatted with the course label.
        val label2 = if (learnModel!!.stage == 0) String.format(getString(R.string.str_resume_course), label) else if (learnModel!!.isInstructor) if (learnModel!!.isCurriculum) String.format(getString(R.string.str_format_view), String.format(getString(R.string.str_curriculum_content), ConfigurationCache.lmsCurriculumLabel)) else getString(R.string.str_view_as_learner) else if (learnModel!!.stage == 1)
            String.format(getString(R.string.str_goto_course), label)
        else
            String.format(getString(R.string.str_start_course), label)


        // For curricula, the info page shows the button whenever the label is non-empty. On the
        // content page, instructors never see it and learners see it only at stage 2 or -1.
        if (learnModel!!.isCurriculum) {

            if (findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem == 0) {
                if (label2.isEmpty()) {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                } else {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).text = label2
                    findViewById<AppCompatButton>(R.id.startCourseBtn).show()
                }
            } else {
                findViewById<AppCompatButton>(R.id.startCourseBtn).text = label2
                if (learnModel!!.isInstructor)
                    findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                else {
                    if (learnModel!!.stage == 2 || learnModel!!.stage == -1)
                        findViewById<AppCompatButton>(R.id.startCourseBtn).show()
                    else
                        findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                }
            }
            findViewById<AppCompatButton>(R.id.startCourseBtn).setOnClickListener(CurriculumButtonClickListener(this))
        } else {
            // Non-curriculum courses with a delivery mode never get a start button. The click
            // listener is attached only in the branch that shows it.
            if (learnModel!!.deliveryMode!!.isEmpty()) {
                if (label2.isEmpty()) {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
                } else {
                    findViewById<AppCompatButton>(R.id.startCourseBtn).text = label2
                    findViewById<AppCompatButton>(R.id.startCourseBtn).show()
                    findViewById<AppCompatButton>(R.id.startCourseBtn).setOnClickListener(PrerequisiteClickListener(this))
                }
            } else {
                findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
            }
        }

        // Automatic rating prompt. Example: lastStage 0 before the learn screen, then a 624
        // refresh reports stage 1 and unrated, so the prompt opens. A learn screen result of 1
        // sets lastStage to 1 and suppresses it.
        if ((refreshPending && lastStage != 1) && (learnModel!!.stage == 1 && !learnModel!!.isRated) && ConfigurationCache.isLMSReviewRatingShown) {
            openRating(courseId,true)
        }

        if (learnModel!!.isCurriculum) {
            findViewById<TextView>(R.id.courseLearningType).text = ConfigurationCache.lmsCurriculumLabel
            // Color.parseColor throws IllegalArgumentException unless the configured label colour
            // is a parseable colour string.
            findViewById<TextView>(R.id.courseLearningType).setTextColor(Color.parseColor(ConfigurationCache.lmsCurriculumLabelColor))
        } else {
            findViewById<TextView>(R.id.courseLearningType).text = ConfigurationCache.lmsSelfPacedLearningLabel
            findViewById<TextView>(R.id.courseLearningType).setTextColor(Color.parseColor(ConfigurationCache.lmsSelfPacedLearningLabelColor))
        }

        findViewById<TextView>(R.id.courseTitle).text = courseName
        if (learnModel!!.averageRating != 0.0 && ConfigurationCache.isLMSReviewRatingShown) {
            findViewById<MaRatingBar>(R.id.ratingBar).rating = learnModel!!.averageRating.toFloat()
            // Returns true for every event, so the bar never changes its rating from touch.
            // Lifting the finger opens the rating screen in view mode (ratingDone true).
            findViewById<MaRatingBar>(R.id.ratingBar).setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        openRatingActivity(true, false)
                        v.isPressed = false
                    }
                }
                true
            }
            findViewById<MaRatingBar>(R.id.ratingBar).show()
        } else
            findViewById<MaRatingBar>(R.id.ratingBar).hide()
        if (learnModel!!.reviewsCount != 0 && ConfigurationCache.isLMSReviewRatingShown) {
            // Picks singular or plural by count. For example, 1 gives "1 " plus str_review, and 5
            // gives "5 " plus str_reviews.
            findViewById<TextView>(R.id.reviewCount).text = if (learnModel!!.reviewsCount == 1) learnModel!!.reviewsCount.toString() + " " + getString(R.string.str_review) else learnModel!!.reviewsCount.toString() + " " + getString(R.string.str_reviews)
            val f : ()->Unit = QuestionReviewClickListener(this, "ReviewsFragment", learnModel!!)
            findViewById<TextView>(R.id.reviewCount).setOnClickListener(FunctionClickListener(f))
            findViewById<LinearLayout>(R.id.llReview).show()
            // Each stat's divider shows only when some stat to its left is visible. For example,
            // with the rating bar hidden and reviews shown, the question divider still appears.
            if (findViewById<MaRatingBar>(R.id.ratingBar).isShowing())
                findViewById<View>(R.id.reviewVertical).show()
            else
                findViewById<View>(R.id.reviewVertical).hide()
        } else
            findViewById<LinearLayout>(R.id.llReview).hide()
        if (learnModel!!.totalAnsweredQuestions != 0 && ConfigurationCache.isQuesAnsShown) {
            findViewById<TextView>(R.id.answeredQues).text = if (learnModel!!.totalAnsweredQuestions == 1) String.format(getString(R.string.str_question_answered_singular), learnModel!!.totalAnsweredQuestions.toString()) else String.format(getString(R.string.str_question_answered), learnModel!!.totalAnsweredQuestions.toString())
            val f : ()->Unit = QuestionReviewClickListener(this, "QuestionAnswerFragment", learnModel!!)
            findViewById<TextView>(R.id.answeredQues).setOnClickListener(FunctionClickListener(f))
            findViewById<LinearLayout>(R.id.llAnsweredQues).show()
            if (findViewById<MaRatingBar>(R.id.ratingBar).isShowing())
                findViewById<View>(R.id.ansQuesVertical).show()
            else if (findViewById<LinearLayout>(R.id.llReview).isShowing())
                findViewById<View>(R.id.ansQuesVertical).show()
            else
                findViewById<View>(R.id.ansQuesVertical).hide()
        } else
            findViewById<LinearLayout>(R.id.llAnsweredQues).hide()
        if (learnModel!!.totalReadCount != 0 && ConfigurationCache.isLMSCourseViewsShown) {
            findViewById<TextView>(R.id.totalViews).text = String.format(getString(R.string.views_count), learnModel!!.totalReadCount)
            findViewById<TextView>(R.id.totalViews).setOnClickListener {
                val intent = Intent(instance.get(), WikiUserViewList::class.java)
                intent.putExtra("courseID", courseId)
                isActivityPerformed = true
                // Request code 2003 matches none of the codes in onActivityResult, so its result
                // goes to the superclass.
                startActivityForResult(intent, 2003)
            }
            findViewById<LinearLayout>(R.id.llTotalViews).show()
            if (findViewById<MaRatingBar>(R.id.ratingBar).isShowing())
                findViewById<View>(R.id.viewCountVertical).show()
            else if (findViewById<LinearLayout>(R.id.llReview).isShowing())
                findViewById<View>(R.id.viewCountVertical).show()
            else if (findViewById<LinearLayout>(R.id.llAnsweredQues).isShowing())
                findViewById<View>(R.id.viewCountVertical).show()
            else
                findViewById<View>(R.id.viewCountVertical).hide()
        } else
            findViewById<LinearLayout>(R.id.llTotalViews).hide()

        findViewById<LinearLayout>(R.id.llDetailsHeader).show()

        // Runs last, after the header and button state are set.
        setCertificateInfo()
    }

    /**
     * Styles the info tab as selected and switches to page 0. For curricula it shows the start
     * button unconditionally, without the stage checks bindViews applies.
     */
    internal fun infoTabSelection() {
        findViewById<TextView>(R.id.select_info_btn).background = ContextCompat.getDrawable(baseContext, R.drawable.team_selector_bg_selected)
        findViewById<TextView>(R.id.select_info_btn).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.select_content_btn).background = ContextCompat.getDrawable(baseContext, R.drawable.select_channel_tab_bg_unselected)
        findViewById<TextView>(R.id.select_content_btn).setTextColor(ContextCompat.getColor(baseContext, R.color.compose_tab_selected))
        findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = 0
        if (learnModel!!.isCurriculum)
            findViewById<AppCompatButton>(R.id.startCourseBtn).show()
    }

    /**
     * With no pending prerequisites, it starts the curriculum on the server and switches to the
     * content tab at once. Otherwise, with a network connection, it loads the prerequisite list
     * and handleUI decides the rest.
     */
    private fun startCurriculumButtonClick() {
        if (!learnModel!!.isPreRequisite) {
            val listener = instance.get() as ICacheModifiedListener
            RequestUtility.startCurriculumCourse(listener, learnModel!!.id)
            selectContentTab()
        } else if (Utility.isNetworkAvailable(this)) {
            findViewById<LinearLayout>(R.id.llProgressBar).show()
            loadPreRequisites(learnModel!!.id)
        }
    }

    /**
     * Shared exit path for the back key, the home button and failed detail loads.
     */
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }

    /**
     * Shows the header loader for lite requests or when a cached model has a start URL, except
     * during swipe refresh. It expands the app bar, then asks for course details with the given
     * lite flag.
     */
    fun sendRequest(isLite: Boolean, onSwipeRefreshLite : Boolean = false) {
        if (isLite || (learnModel != null && learnModel!!.startCourseUrl!!.isNotEmpty())) {
            if (!onSwipeRefreshLite)
                headerBar.showProgressLoaderInUI()
        }

        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
        run { RequestUtility.getCourseDetail(instance.get() as ICacheModifiedListener, courseId, isLite) }
    }

    /**
     * Clears all header actions and adds one. Curricula and courses with a delivery mode get a pin
     * button, tilted 45° when pinned and upright otherwise. Everything else gets the overflow
     * menu. onClick tells the two apart by the button tag.
     */
    private fun updateHeaderBar(){
        headerBar.removeAllActionViews()
        if (learnModel != null && (learnModel!!.isCurriculum || learnModel!!.deliveryMode!!.isNotEmpty())) {
            if (learnModel!!.isPinned) {
                headerBar.setTextAwesomeButtonAction(R.drawable.pin_it, R.string.far_fa_thumbtack, instance.get())
                headerBar.getActionBtnTextByTag(R.drawable.pin_it).setRotation(45f)
            }
            else {
                headerBar.setTextAwesomeButtonAction(R.drawable.pin_it, R.string.far_fa_thumbtack, instance.get())
                headerBar.getActionBtnTextByTag(R.drawable.pin_it).setRotation(0f)
            }
        }else
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_ellipsis_v, instance.get())

    }

    /**
     * Styles the content tab as selected and moves to page 1. Instructors never see the start
     * button here. Curricula show it only at stage 2 or -1, and plain courses only when they have
     * no delivery mode.
     */
    private fun selectContentTab() {
        run {
            val view = findViewById<TextView>(R.id.select_content_btn)
            view.background = ContextCompat.getDrawable(baseContext, R.drawable.select_channel_tab_bg_selected)
            findViewById<TextView>(R.id.select_content_btn).setTextColor(Color.WHITE)
            val infoTabView = findViewById<TextView>(R.id.select_info_btn)
            infoTabView.background = ContextCompat.getDrawable(baseContext, R.drawable.select_category_tab_bg_unselected)
            findViewById<TextView>(R.id.select_info_btn).setTextColor(ContextCompat.getColor(baseContext, R.color.compose_tab_selected))
            val pager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
            pager.currentItem = 1
            if (learnModel!!.isInstructor)
                findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
            else if ((learnModel!!.isCurriculum && learnModel!!.stage == 2) || (learnModel!!.isCurriculum && learnModel!!.stage == -1))
                findViewById<AppCompatButton>(R.id.startCourseBtn).show()
            else if (!learnModel!!.isCurriculum && learnModel!!.deliveryMode!!.isEmpty()) {
                findViewById<AppCompatButton>(R.id.startCourseBtn).show()
            } else
                findViewById<AppCompatButton>(R.id.startCourseBtn).hide()
        }
    }


    /**
     * For curricula, it opens the given inner course's URL and passes this curriculum's id. It
     * waits for a result unless the user instructs that course. For other courses, it ignores the
     * parameter and uses learnModel: stage 1 opens gotoCourseUrl, other stages startCourseUrl, and
     * instructors get learnerCourseUrl without a result.
     */
    internal fun openCourse(model: LearnModel) {
        val intent = Intent(instance.get(), LearnDetailsWebView::class.java)
        isActivityPerformed = true
        if (learnModel!!.isCurriculum) {
            intent.putExtra("courseId", model.id)
            intent.putExtra("headertitle", model.name)
            intent.putExtra("courseUrl", model.startCourseUrl)
            intent.putExtra("mainCurriculumCourseId",learnModel!!.id)
            if (!model.isInstructor)
                startActivityForResult(intent, CURRICULUM_LEARN_ACTIVITY)
            else
                startActivity(intent)
        } else {
            intent.putExtra("courseId", learnModel!!.id)
            intent.putExtra("headertitle", learnModel!!.name)
            if (!learnModel!!.isInstructor) {
                if (learnModel!!.stage == 1)
                    intent.putExtra("courseUrl", learnModel!!.gotoCourseUrl)
                else
                    intent.putExtra("courseUrl", learnModel!!.startCourseUrl)

                startActivityForResult(intent, OTHER_LEARN_ACTIVITY)
            } else {
                intent.putExtra("courseUrl", learnModel!!.learnerCourseUrl)
                startActivity(intent)
            }
        }
    }

    /**
     * Request codes matched in onActivityResult.
     */
    companion object {
        const val TAG = "CourseDetailsActivity"

        const val CURRICULUM_LEARN_ACTIVITY = 3030
        const val OTHER_LEARN_ACTIVITY = 1010
        const val QUESTION_REVIEW_ACTIVITY = 2020
        const val CURRICULUM_RATING_ACTIVITY = 4040
    }

    /**
     * Turns a 606 stale notice into a success message (arg2 3), so handleUI marks ratings stale.
     * Any other code goes to the superclass.
     */
    override fun UIStale(iConstant: Int) {
        if (iConstant == 606) {
            mHandler.sendMessage(mHandler.obtainMessage(1, iConstant, 3))
        } else
            super.UIStale(iConstant)
    }

    /**
     * Lets the superclass handle the transaction first and hides the inline progress bar.
     * Unhandled transactions are then mapped to messages, and types not listed go back to the
     * superclass.
     */
    override fun cacheModified(iTransaction: MTransaction?): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        val mResponse = super.cacheModified(iTransaction)
        if (findViewById<LinearLayout>(R.id.llProgressBar) != null)
            findViewById<LinearLayout>(R.id.llProgressBar).hide()

        // The posted message carries arg2 = 3 on success and arg2 = 4 on failure
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                when (iTransaction?.requestType) {
                    // All listed types report failure as arg2 4 with the error string, which
                    // handleUI may show as a toast.
                    600, 624, 602, 659, 660, 661 -> mHandler.sendMessage(mHandler.obtainMessage(1, iTransaction!!.requestType, 4, mResponse.errorString))
                    621 -> mHandler.sendMessage(mHandler.obtainMessage(1, iTransaction!!.requestType, 4, mResponse.errorString))
                    604 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "Question")
                        mHandler.sendMessage(mHandler.obtainMessage(1, iTransaction!!.requestType, 4, mResponse.errorString))
                    }
                    else -> super.cacheModified(iTransaction)
                }
            } else {
                when (iTransaction?.requestType) {
                    600, 624 -> {
                        var arg2: Int
                        var obj : Any? = null
                        // A missing "success" entry counts as success. Example: a reply with
                        // success false and a message gives arg2 4, and handleUI then toasts the
                        // message and closes the screen.
                        if ((mResponse.response["success"] ==  null) || (mResponse.response["success"] == true)) {
                            arg2 = 3
                        } else {
                            arg2 = 4
                            obj = iTransaction!!.mResponse.response["message"]
                        }

                        mHandler.sendMessage(mHandler.obtainMessage(1, iTransaction!!.requestType, arg2, obj))
                    }
                    // For these types, any "success" entry, whatever its value, posts arg2 4, and
                    // its absence posts 3. The "message" text goes with either. A null response
                    // posts nothing.
                    621, 602, 659, 660 -> {
                        if (iTransaction!!.mResponse.response != null) {
                            val obj = iTransaction!!.mResponse.response["message"]
                            if (iTransaction!!.mResponse.response["success"] != null)
                                mHandler.sendMessage(mHandler.obtainMessage(1, iTransaction!!.requestType, 4, obj))
                            else
                                mHandler.sendMessage(mHandler.obtainMessage(1, iTransaction!!.requestType, 3, obj))
                        }
                    }
                    661 -> mHandler.sendMessage(mHandler.obtainMessage(1, iTransaction!!.requestType, 3))
                    604 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity, "Question")
                        // Puts the newly posted question first in the cached model's list and
                        // recounts totalQuestions before notifying the UI. Recounting requires the
                        // questions list to be non-null.
                        if (iTransaction!!.mResponse.response != null && iTransaction!!.mResponse.response["question"] != null) {
                            val successMsg = iTransaction!!.mResponse.response["message"]
                            Cache.tempCourseQuestionList.clear()
                            val model = Cache.learnMasterMap[courseId] as LearnModel?
                            if (model != null && model.questions != null) {
                                model.questions!!.add(0, iTransaction!!.mResponse.response["question"] as CourseQuestionsModel)
                            }
                            if (model != null)
                                model.totalQuestions = model.questions!!.size
                            mHandler.sendMessage(mHandler.obtainMessage(1, iTransaction!!.requestType, 3, successMsg))
                        } else {
                            val model = Cache.learnMasterMap[courseId] as LearnModel?
                            val question = iTransaction!!.mResponse.response?.get("question") as CourseQuestionsModel?
                            if (model != null && question != null) {
                                model.questions!!.add(0, question)
                                model.totalQuestions = model.questions!!.size
                                bindViews()
                            }
                        }
                    }
                    else -> super.cacheModified(iTransaction)
                }
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return mResponse
    }


    /**
     * Returns the adapter's own instance for the page the pager currently shows. It is null until
     * onCreate has built the adapter.
     */
    fun getCurrentFragment(): Fragment? {
        return if (adapterPager != null) {
            val pager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
            adapterPager!!.getItem(pager.currentItem)
        } else {
            null
        }
    }

    /**
     * Handles messages posted by cacheModified and UIStale. The arg1 value selects the request
     * type and arg2 3 or 4 selects success or failure. Anything else goes to the superclass.
     */
    override fun handleUI(iMessage: Message?) {
        Log.d(TAG, "handleUI() : BEGIN")
        if (iMessage != null) {
            when (iMessage.what) {
                1 -> when (iMessage.arg1) {
                    600, 624 -> {
                        // A failure with a non-empty message closes the screen. A failure without
                        // a message falls through and redraws from whatever the cache holds.
                        if (iMessage.arg2 == 4 && iMessage.obj != null && iMessage.obj.toString().isNotEmpty()){
                            MAToast.makeText(this@CourseDetailsActivity, iMessage.obj.toString(), Toast.LENGTH_LONG)
                            handleBack()
                        }
                        else{
                            // A full 624 reply arms the rating check unless it follows a review
                            // deletion. Example: with isFromReviewActivity true, refreshPending
                            // becomes false and both flags reset. A lite 624 reply only clears
                            // isRefreshLite.
                            if (iMessage.arg1 == 624 && !isRefreshLite) {
                                refreshPending = !isFromReviewActivity
                                isFromReviewActivity = false
                                isRefreshLite = false
                            } else if (iMessage.arg1 == 624) {
                                isRefreshLite = false
                            }
                            learnModel = Cache.learnMasterMap.get(courseId) as LearnModel?
                            headerBar.hideProgressLoaderInUI()
                            setupCourseUi()
                        }
                    }
                    // On success, clears the ask-question input in the info fragment and rebinds
                    // so the question count updates. Any message is toasted on success or failure.
                    604 -> {
                        if (iMessage.arg2 == 3) {
                            val currentFragment = getCurrentFragment()
                            if (currentFragment is CourseInfoFragment) {
                                currentFragment.clearAskQ()
                                bindViews()
                            }
                        }
                        if (iMessage.obj != null && iMessage.obj.toString().isNotEmpty())
                            MAToast.makeText(this@CourseDetailsActivity, iMessage.obj.toString(), Toast.LENGTH_SHORT)
                    }
                    // Marks ratings stale. A completed course refreshes at once, and the reply's
                    // bindViews performs the sync. Otherwise the sync waits for the next
                    // bindViews.
                    606 -> {
                        if (iMessage.arg2 == 3) {
                            ratingsStale = true
                            if (learnModel!!.stage == 1) {
                                sendRequest(true)
                            }
                        }
                        if (iMessage.obj != null && iMessage.obj.toString().isNotEmpty())
                            MAToast.makeText(this@CourseDetailsActivity, iMessage.obj.toString(), Toast.LENGTH_SHORT)
                    }
                    // On success, pending prerequisites with a non-empty list show the dialog and
                    // stop there. An empty list clears the flag and opens the course. On failure,
                    // the prerequisites are dropped and the course opens anyway, while a
                    // curriculum with no inner course selected starts on the server and switches
                    // to the content tab.
                    621 -> {
                        if (iMessage.arg2 == 3) {
                            if (curriculumCourseModel != null) {
                                if (curriculumCourseModel!!.isPreRequisite) {
                                    if (curriculumCourseModel!!.preRequisiteList.size > 0) {
                                        showPreRequisiteDialog()
                                        Log.d(TAG, "handleUI() : END")
                                        return
                                    }
                                }
                                curriculumCourseModel!!.isPreRequisite = false
                                openCourse(curriculumCourseModel!!)
                            } else {
                                if (learnModel!!.isPreRequisite) {
                                    if (learnModel!!.preRequisiteList.size > 0) {
                                        showPreRequisiteDialog()
                                        Log.d(TAG, "handleUI() : END")
                                        return
                                    }
                                }
                                learnModel!!.isPreRequisite = false
                                openCourse(learnModel!!)
                            }
                        } else {
                            if (learnModel!!.isCurriculum) {
                                if (curriculumCourseModel != null) {
                                    curriculumCourseModel!!.isPreRequisite = false
                                    curriculumCourseModel!!.preRequisiteList.clear()
                                    openCourse(curriculumCourseModel!!)
                                } else {
                                    learnModel!!.isPreRequisite = false
                                    learnModel!!.preRequisiteList.clear()
                                    val listener = instance.get() as ICacheModifiedListener
                                    run { RequestUtility.startCurriculumCourse(listener, learnModel!!.id) }
                                    selectContentTab()
                                }
                            } else {
                                learnModel!!.isPreRequisite = false
                                learnModel!!.preRequisiteList.clear()
                                openCourse(learnModel!!)
                            }
                        }
                    }
                    // The pin flag was already flipped locally, so rebuilding the header shows the
                    // new state.
                    602 -> updateHeaderBar()
                    // Only refreshes when the curriculum content page is the one showing.
                    659, 660 -> {
                        val currentFragment = getCurrentFragment()
                        if (currentFragment is CurriculumContentFragment) {
                            currentFragment.setListData(true)
                            bindViews()
                        }
                        // Only 660 leads on to the curriculum rating prompt. It needs a completed
                        // and unrated curriculum, with ratings enabled in both ConfigurationCache
                        // and Cache, and it starts for a result so that onActivityResult can refresh.
                        if (iMessage.arg1 == 660) {
                            if (learnModel!!.isCurriculum) {
                                if (learnModel!!.stage == 1) {
                                    if (!learnModel!!.isRated && ConfigurationCache.isLMSReviewRatingShown && Cache.isCurriculumRatingShown)
                                    openRatingActivity(false, true, true)
                                }
                            }
                        }
                    }
                    // Shows any failure text, then refreshes the curriculum list on success and on
                    // failure alike.
                    661 -> {
                        if (iMessage.arg2 == 4) {
                            if (iMessage.obj != null) {
                                MAToast.makeText(this@CourseDetailsActivity, iMessage.obj.toString(), Toast.LENGTH_SHORT)
                            }
                        }
                        val currentFragment = getCurrentFragment()
                        if (currentFragment is CurriculumContentFragment) {
                            currentFragment.setListData(true)
                            bindViews()
                        }
                    }
                    else -> super.handleUI(iMessage)

                }
                else -> super.handleUI(iMessage)
            }
        }
        Log.d(TAG, "handleUI() : END")
    }

    /**
     * Codes matched here do not call the superclass. Unmatched codes fall to the else branch.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A refresh happens only when the review screen reports a deleted review, and it is
            // marked as coming from there so handleUI skips the rating prompt.
            QUESTION_REVIEW_ACTIVITY  -> if (data != null) {
                // Requires the returned intent to carry extras.
                if (data.extras!!.getBoolean("isReviewDeletedFlag")) {
                    isRefreshLite = false
                    isFromReviewActivity = true
                    sendRequest(true)
                }
            }
            // Clears the fragment's isRequestSend flag before asking it to resend, so that the
            // curriculum list reloads after an inner course closes.
            CURRICULUM_LEARN_ACTIVITY -> {
                val currentFragment = getCurrentFragment()
                if (currentFragment is CurriculumContentFragment) {
                    currentFragment.isRequestSend = false
                    currentFragment.sendRequest(true)
                }
            }
            OTHER_LEARN_ACTIVITY ->{
                // A result code of 1 from the learn screen means the course is finished. Otherwise
                // the stage as known before the refresh is kept, so that bindViews can compare it
                // with the new stage.
                lastStage = if (resultCode == 1) 1 else learnModel!!.stage
                if (!learnModel!!.isCurriculum) {
                    sendRequest(true)
                    isFromActivityResult = true
                }
            }
            // A result of 1 sends a lite refresh. Because isRefreshLite is set, a 624 reply does
            // not arm refreshPending, so no second rating prompt follows.
            CURRICULUM_RATING_ACTIVITY -> if (resultCode == 1) {
                isRefreshLite = true
                sendRequest(true)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Handles the header action button. With the overflow tag, it shows a popup listing watch or
     * unwatch (only when a model is cached) followed by share. With the pin tag, it flips the pin
     * state and sends it through BaseActivity.baseIntsance.
     */
    override fun onClick(v : View?) {
        if (v!!.getId() == R.id.image_action_btn) {
            if(v.tag == R.drawable.main_menu_logo) {
                val optionList : ArrayList<Int> = ArrayList()
                if (learnModel != null){
                    if (learnModel!!.isPinned)
                        optionList.add(R.string.str_dm_unwatch_it)
                    else
                        optionList.add(R.string.str_watch)
                }
                optionList.add(R.string.str_share)
                var mMoreOptions : IntArray = KUtility.toIntArray(optionList)

                moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(mMoreOptions, instance.get(), CourseItemClickListener(this), getString(R.string.str_mark_everything_as_read))
                // Anchors the popup to the top end. It is offset by arrow_padding horizontally,
                // and vertically by half the header bar height plus arrow_padding.
                moreOptionsPopup.showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.END or Gravity.TOP, getResources().getDimension(R.dimen.arrow_padding).toInt(), (getResources().getDimension(R.dimen.headerbar_height) / 2).toInt() + getResources().getDimension(R.dimen.arrow_padding).toInt())

            }else {
                learnModel!!.isPinned = !learnModel!!.isPinned
                val listener = BaseActivity.baseIntsance.get() as ICacheModifiedListener
                run { RequestUtility.pinUnpinCourse(listener, learnModel!!) }
            }
        } else
            super.onClick(v)
    }

    /**
     * instance must be set before anything that reads it. The pager always gets the info page,
     * plus a content page for non-scorm models already in the cache. A cached model with a start
     * URL either forces a full request once (certificate refresh flag) or renders immediately and
     * then refreshes lite. With no usable cache entry, a full request is sent.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_course_details)
        courseId = intent.getStringExtra("courseId")
        courseName = intent.getStringExtra("courseName")
        isFromLink = intent.getBooleanExtra("IS_FROM_LINK", false)
        fromCertificate = intent.getBooleanExtra("from_certificate", false)

        UiUtility.dpToPx(instance.get(), (-30f))
        UiUtility.dpToPx(instance.get(), (-50f))
        UiUtility.dpToPx(instance.get(), (-70f))

        learnModel = Cache.learnMasterMap.get(courseId) as LearnModel?
        headerBar = MAToolBar(instance.get() as AppCompatActivity, (findViewById<Toolbar>(R.id.toolbar) as Toolbar))
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true)
        updateHeaderBar()
        // The refresh spinner appears 150 px from the top and travels to 180 px.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setProgressViewOffset(false, 150, 180)
        UiUtility.setSwipeRefreshLayoutColor(findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), instance.get())
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(CourseRefreshListener(this))
        findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(instance.get() as AppBarLayout.OnOffsetChangedListener)

        val args = Bundle()
        args.putString("courseId", courseId)

        val fm = supportFragmentManager
        adapterPager = ViewPagerAdapter(fm)
        var fragment: Fragment
        fragment = CourseInfoFragment()
        fragment.arguments = args
        adapterPager!!.addFragment(fragment, getString(R.string.info_str))
        // The page set is decided once, here, from whatever model is cached at creation.
        if (learnModel != null && learnModel!!.courseType != "scorm") {
            if (learnModel!!.isCurriculum) {
                fragment = CurriculumContentFragment()
                fragment.arguments = args
                adapterPager!!.addFragment(fragment, String.format(getString(R.string.str_curriculum_content), ConfigurationCache.lmsCurriculumLabel))
            } else {
                fragment = CourseContentFragment()
                fragment.arguments = args
                adapterPager!!.addFragment(fragment, getString(R.string.str_chapters))
            }
        }

        findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = adapterPager
        if (learnModel != null && learnModel!!.startCourseUrl!!.isNotEmpty()) {
            if (learnModel!!.isCertificateAttachRefresh) {
                sendRequest(false)
                learnModel!!.isCertificateAttachRefresh = false
            } else {
                setupCourseUi()
                isRefreshLite = true
                isCurriculumRefreshLite = true
                sendRequest(true)
            }
        } else {
            sendRequest(false)
        }
    }

    /**
     * Remembers the tapped inner course so that later prerequisite handling and ratings use it. It
     * also arranges for the app bar to collapse on the next resume.
     */
    override fun onCurricullumCourseClicked(model: LearnModel) {
        curriculumCourseModel = model
        isToolbarExpanded = true
        if (!model.isPreRequisite) {
            openCourse(model)
        } else {
            if (Utility.isNetworkAvailable(this@CourseDetailsActivity)) {
                findViewById<LinearLayout>(R.id.llProgressBar).show()
                loadPreRequisites(model.id)
            }
        }
    }


    /**
     * Resets question, review and user lists held in the shared Cache.
     */
    override fun onDestroy() {
        super.onDestroy()
        Cache.tempCourseQuestionList = ArrayList<Any>()
        Cache.tempReviewsList = ArrayList<Any>()
        Cache.courseOngoingUsersList.clear()
        Cache.courseCompletedUsersList.clear()
    }


    /**
     * Intercepts the back key so that handleBack sets its flag before finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Runs the update later on the app bar's message queue. A fully expanded bar (offset 0)
     * enables swipe refresh and clears the title. Any other offset disables swipe refresh and
     * shows the course name.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        appBarLayout!!.post {
            if (verticalOffset == 0) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
                headerBar.setActivityName("",instance.get() as AppCompatActivity, true)
            }
            else {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
                headerBar.setActivityName(courseName,instance.get() as AppCompatActivity, true)
            }
        }
    }

    /**
     * Still returns the superclass result after finishing on the home button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Expands the app bar unless an inner curriculum course was just opened, in which case it
     * collapses the bar once. It registers for UI stale notices on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (!isToolbarExpanded) {
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
        } else {
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(false, true)
            isToolbarExpanded = false
        }

        registerUIStaleListener(instance.get() as IUIStaleListener)
    }

    /**
     * Keeps its own fragment list, and getItem returns those instances. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
     */
    @SuppressLint("WrongConstant")
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val mFragmentList = ArrayList<Fragment>()
        /**
         * Parallel to mFragmentList: addFragment appends to both, so a position indexes the same
         * page in each.
         */
        private val titles = ArrayList<String>()

        internal fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            titles.add(title)
        }


        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

    }
}
