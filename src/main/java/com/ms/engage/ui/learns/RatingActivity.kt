/*
 * Lets the user give a rating to a course or view its ratings, with both the course and its
 * reviews taken from shared `Cache` state. `onCreate` reads the intent extras and looks up the
 * `LearnModel` in `Cache.learnMasterMap`. It then builds the toolbar through `init` and shows
 * `GiveRatingFragment` or `ShowRatingFragment`, depending on `ratingDone`. Submitting stores the
 * rating in `Cache.myRating` and sends it through `RequestUtility.giveRatingCourse`. Replies come
 * back through `UIStale` and `cacheModified`, which post what-1 messages carrying the request type
 * and a status code. `handleUI` then shows an error, refreshes the shown ratings, or copies the
 * entered review into every cached copy of the course.
 */
package com.ms.engage.ui.learns

import com.ms.engage.model.ReviewsModel
import com.ms.engage.model.LearnSectionModel
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.learns.fragments.GiveRatingFragment
import com.ms.engage.ui.learns.fragments.ShowRatingFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.maratingbar.MaRatingBar
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class RatingActivity : EngageBaseActivity() {
    /**
     * Key into `Cache.learnMasterMap`, also matched against course ids in `Cache.myLearningList`;
     * stays null when the extra is absent.
     */
    var courseId: String? = null
    private var ratingDone = false
    private var isCourseDone = false

    /**
     * Read only by `setActionBtnState`; while false the submit button stays disabled and has no
     * click listener.
     */
    var isRated = false

    var isAlreadyRated = false

    /**
     * Sent with the rating request; when true, `handleUI` sets `users.id` to "-1" on each matching
     * cached review.
     */
    var isAnonymous = false

    /**
     * Selects which cached `ReviewsModel` entries `handleUI` overwrites; when it is null or
     * matches nothing, no review entry changes.
     */
    var reviewId: String? = null

    var reviewStar: Double? = null

    var reviewComment: String? = null

    var actionBtn: TextView? = null

    /**
     * When false, `onClick` closes the screen right after sending. When true, the screen stays
     * open until `handleUI` finds `reviewId` among the course's reviews.
     */
    var isEditReview = false

    var learnModel: LearnModel? = null

    var mainCurriculumCourseId: String? = null

    lateinit var headerBar: MAToolBar

    /**
     * Assigned in `onCreate` before `init` runs; `init` and `setActionBtnState` read it, so they
     * must not be called earlier.
     */
    lateinit var instance: WeakReference<RatingActivity>


    /**
     * Shared exit for the back key, the home button, the submit click and `handleUI`; it sets
     * `isActivityPerformed` before finishing.
     */
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }

    /**
     * Only request type 606 is posted, with arg2 3; the 606 branch of `handleUI` never reads arg2.
     */
    override fun UIStale(requestType: Int) {
        if (requestType == 606) mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3)) else super.UIStale(
            requestType
        )
    }

    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        // The base result must be non-null, since `!!` throws otherwise; only responses the base
        // left unhandled are routed here.
        val response: MResponse = super.cacheModified(transaction)!!
        if (!response.isHandled) {
            if (response.isError) {
                // A 622 error carries its error string as `obj` with arg2 4 so that `handleUI` can
                // show it in a toast. For other request types the base `cacheModified` is called
                // again.
                if (transaction?.requestType == 622) mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 4, response.errorString)) else super.cacheModified(
                    transaction
                )
            } else {
                // A successful 622 posts arg2 3, which makes `handleUI` refresh
                // `ShowRatingFragment`.
                if (transaction?.requestType == 622) mHandler.sendMessage(mHandler.obtainMessage(1, transaction.requestType, 3)) else super.cacheModified(
                    transaction
                )
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return response
    }

    override fun handleUI(message: Message?) {
        Log.d(TAG, "handleUI() : BEGIN")
        if (message != null) {
            if (message.what == 1) {
                when (message.arg1) {
                    // ratings response: show the error or refresh the shown ratings
                    622 -> if (message.arg2 == 4 && message.obj != null) {
                        MAToast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT)
                    } else {
                        // Looked up by the tag used in `onCreate`; it exists only when
                        // `ratingDone` was true, so otherwise nothing is refreshed.
                        val frag: Fragment? = supportFragmentManager.findFragmentByTag("ShowRatingFragment")
                        if (frag != null && frag is ShowRatingFragment) {
                            frag.setRatings()
                        }
                    }

                    // submitted rating: copy the entered review into the cached models
                    606 -> {
                        // Values come from the on-screen `reviewTxt` and `ratingBar` views, not
                        // from `reviewStar` or `reviewComment`. Only the first entry whose id
                        // equals `reviewId` is changed.
                        for (model in Cache.tempReviewsList as ArrayList<ReviewsModel>) {
                            if (model.id != reviewId) continue
                            val comment = findViewById<EditText>(R.id.reviewTxt)
                            model.comment = comment.text.toString()
                            val ratingBar = findViewById<MaRatingBar>(R.id.ratingBar)
                            model.rating = ratingBar.rating.toDouble()
                            if (isAnonymous) model.users.id = "-1"
                            break
                        }
                        //update the LearnMaster Map
                        val model: LearnModel = (Cache.learnMasterMap[courseId] as LearnModel)

                        model.myAnonymousRating = isAnonymous
                        val ratingBar = findViewById<MaRatingBar>(R.id.ratingBar)
                        model.myRating = ratingBar.rating.toDouble()
                        // There is no break here, so each matching review is updated and
                        // `handleBack` runs for each match. The screen finishes only if `reviewId`
                        // is found.
                        for (review in model.reviews as ArrayList<ReviewsModel>)
                            if (review.id == reviewId) {
                                val comment = findViewById<EditText>(R.id.reviewTxt)
                                review.comment = comment.text.toString()

                                val ratingBar1 = findViewById<MaRatingBar>(R.id.ratingBar)
                                review.rating = ratingBar1.rating.toDouble()
                                if (isAnonymous) review.users.id = "-1"
                                handleBack()
                            }

                        //update rating in MyLearning list
                        for (list in Cache.myLearningList as ArrayList<LearnSectionModel>)
                            // Only the completed and pinned sections are updated; a course listed
                            // in both gets each copy changed. For example, a rating bar at 4.5
                            // sets `myRating` to 4.5 in both.
                            if (list.keyName == "completed_courses" || list.keyName == "my_pinned_courses")
                                for (mLearnModel in list.courses as ArrayList<LearnModel>) run {
                                    if (mLearnModel.id == courseId) {
                                        mLearnModel.myAnonymousRating = (isAnonymous)
                                        val ratingBar2 = findViewById<MaRatingBar>(R.id.ratingBar)
                                        mLearnModel.myRating = ratingBar2.rating.toDouble()

                                        for (reviewsModel in mLearnModel.reviews as ArrayList<ReviewsModel>) {
                                            if (reviewsModel.id == reviewId) {
                                                val comment = findViewById<EditText>(R.id.reviewTxt)
                                                reviewsModel.comment = comment.text.toString()

                                                val ratingBar2 = findViewById<MaRatingBar>(R.id.ratingBar)
                                                reviewsModel.rating = ratingBar2.rating.toDouble()
                                                if (isAnonymous) reviewsModel.users.id = "-1"

                                                break
                                            }
                                        }
                                    }
                                }
                    }
                }
            } else super.handleUI(message)
        }
        Log.d(TAG, "handleUI() : END")
    }

    fun init() {
        val activity: AppCompatActivity? = instance.get()
        val headerLayout = findViewById<Toolbar>(R.id.toolbar)

        headerBar = MAToolBar(activity, headerLayout)
        headerBar.removeAllActionViews()

        // With `ratingDone` the title is the ratings label. A finished or already rated course
        // gets an empty title. Otherwise the rate label is filled with the curriculum or course
        // label, and `learnModel` must be non-null.
        if (ratingDone) {
            headerBar.setActivityName(getString(R.string.str_ratings), this.instance.get(), true)
        } else {
            if (isCourseDone || ratingDone || isAlreadyRated) {
                headerBar.setActivityName("", this.instance.get(), true, true)
            } else if (learnModel!!.isCurriculum) {
                headerBar.setActivityName(
                    String.format(getString(R.string.str_rate_this_course),
                        ConfigurationCache.lmsCurriculumLabel), this.instance.get(), true
                )
            } else {
                headerBar.setActivityName(
                    String.format(getString(R.string.str_rate_this_course),
                        ConfigurationCache.lmsCourseLabelSingular), this.instance.get(), true
                )
            }
        }

        // The submit button is added only when a new rating can be given; otherwise `actionBtn`
        // stays null and `setActionBtnState` does nothing.
        if (!ratingDone && !isAlreadyRated) {
            headerBar.setLastActionTextBtn(R.string.str_submit,
                getString(R.string.str_submit), this.instance.get())
            actionBtn = headerBar.getActionBtnTextByTag(R.string.str_submit)
            setActionBtnState()
        }
    }

    override fun onClick(view: View?) {
        if (view!!.id == R.id.action_btn) {
            val ratingBar = findViewById<MaRatingBar>(R.id.ratingBar)
            // The rating is cached before the request is sent, so `Cache.myRating` holds it even
            // if the request later fails.
            Cache.myRating = ratingBar.rating.toDouble()
            sendRequest()
            if (!isEditReview) handleBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)

        setContentView(R.layout.activity_rating)

        Cache.isCurriculumRatingShown = false

        // Extras are required, since `!!` throws without them; each field keeps its default unless
        // its key is present.
        val extras = intent.extras!!
        if (extras.containsKey("courseId")) courseId = intent.getStringExtra("courseId")
        if (extras.containsKey("ratingDone")) ratingDone = intent.getBooleanExtra("ratingDone", false)
        if (extras.containsKey("isCourseDone")) isCourseDone = intent.getBooleanExtra("isCourseDone", false)
        if (extras.containsKey("isAlreadyRated")) isAlreadyRated = intent.getBooleanExtra("isAlreadyRated", false)
        if (extras.containsKey("reviewId")) reviewId = intent.getStringExtra("reviewId")
        if (extras.containsKey("reviewStar")) reviewStar = intent.getDoubleExtra("reviewStar", 0.0)
        if (extras.containsKey("reviewComment")) reviewComment = intent.getStringExtra("reviewComment")
        if (extras.containsKey("isEditReview")) isEditReview = intent.getBooleanExtra("isEditReview", false)
        if (extras.containsKey("mainCurriculumCourseId")) mainCurriculumCourseId = intent.getStringExtra("mainCurriculumCourseId")

        // May be null if the map lacks `courseId`; it is dereferenced with `!!` in `init` and
        // below when `ratingDone` is false.
        learnModel = Cache.learnMasterMap[courseId] as LearnModel?

        init()

        val frag: Fragment?
        if (!ratingDone) {
            frag = GiveRatingFragment()
            val bundle = Bundle()
            bundle.putString("courseId", courseId)
            bundle.putBoolean("isCourseDone", isCourseDone)
            // The parent curriculum id is forwarded only for a plain course, never for a
            // curriculum.
            if (!learnModel!!.isCurriculum && mainCurriculumCourseId != null) {
                bundle.putString("mainCurriculumCourseId", mainCurriculumCourseId)
            }
            frag.arguments = bundle
            try {
                // `commitAllowingStateLoss` lets the commit go through after the state is saved;
                // any exception is only printed.
                supportFragmentManager.beginTransaction().replace(R.id.container, frag, "GiveRatingFragment")
                    .commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            frag = ShowRatingFragment()
            val bundle = Bundle()
            bundle.putString("courseId", courseId)
            frag.arguments = bundle
            try {
                supportFragmentManager.beginTransaction().replace(R.id.container, frag, "ShowRatingFragment")
                    .commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back and home both set result code 1 before closing; the submit path sets no
                // result.
                setResult(1)
                handleBack()
                true
            }

            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(1)
            run { handleBack() }
        }
        // The base handler still runs after `handleBack`, whatever the item.
        return super.onOptionsItemSelected(item)
    }

    fun sendRequest() {
        val tvComment = findViewById<EditText>(R.id.reviewTxt)
        val ratingComment = tvComment.text.toString()

        val ratingBar = findViewById<MaRatingBar>(R.id.ratingBar)
        // The rating goes out as the float's string form, so 4 stars becomes "4.0".
        RequestUtility.giveRatingCourse(
            this,
            ratingComment,
            ratingBar.rating.toString(),
            courseId,
            isAnonymous
        )
    }

    /**
     * Enables the button and attaches the listener only when `isRated` is true. Nothing watches
     * `isRated`, so this must be called again after it changes.
     */
    fun setActionBtnState() {
        val action_btn = actionBtn
        if (action_btn != null) {
            if (isRated) {
                action_btn.isEnabled = true
                action_btn.setOnClickListener(this.instance.get())
            } else {
                action_btn.isEnabled = false
                action_btn.setOnClickListener(null)
            }
        }
    }

    companion object {
        /**
         * Tag for the BEGIN and END log lines in `cacheModified` and `handleUI`.
         */
        const val TAG = "RatingActivity"
    }
}
