/*
 * Builds the rating screen shown inside RatingActivity. It reads the course id, completion flag
 * and optional curriculum id from the fragment arguments, looks the models up in
 * Cache.learnMasterMap and fills a congratulation header with curriculum, step and course labels.
 * It then restores any earlier star rating and comment held by the activity. It also wires the
 * rating bar and the anonymous checkbox so that changes are written back to the activity's isRated
 * and isAnonymous fields. onCreateView must have inflated the layout before onActivityCreated
 * runs, since every view is fetched through requireView(), and the host must be a RatingActivity,
 * because each access casts to it.
 */
package com.ms.engage.ui.learns.fragments

import com.ms.engage.model.CurriculumStepsModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.RatingActivity
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.maratingbar.MaRatingBar

class GiveRatingFragment : Fragment() {
    lateinit var courseId: String
    var mainCurriculumCourseId: String? = null
    var mainCurriculumCourseModel: LearnModel? = null
    /**
     * Decides whether the congratulation header and divider line are shown or hidden.
     */
    private var courseDone = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A missing "courseId" argument throws here through the non-null assertion.
        courseId = requireArguments().getString("courseId")!!
        courseDone = requireArguments().getBoolean("isCourseDone", false)

        // The curriculum model stays null unless this argument is present and its id is found in
        // the cache; a null model sends the code down the standalone branch.
        if (requireArguments().containsKey("mainCurriculumCourseId")) {
            mainCurriculumCourseId = requireArguments().getString("mainCurriculumCourseId")
            mainCurriculumCourseModel =
                Cache.learnMasterMap[mainCurriculumCourseId] as LearnModel?
        }

        if (courseDone) {
            requireView().findViewById<LinearLayout>(R.id.llCongratsView).show()
            requireView().findViewById<View>(R.id.viewLine).show()

            // Check if the course is a standalone course or part of a curriculum.
            val model = Cache.learnMasterMap[courseId] as LearnModel
            if (mainCurriculumCourseModel != null) {
                // When the finished item is itself a curriculum nested in the main one, the header
                // names the main curriculum and the step line is hidden.
                if (model.isCurriculum) {
                    requireView().findViewById<TextView>(R.id.tvCourseName).text =
                        ConfigurationCache.lmsCurriculumLabel + ":\n" + mainCurriculumCourseModel!!.name
                    requireView().findViewById<TextView>(R.id.tvStepName).hide()
                } else {
                    // Scans every step's course list for courseId. Indexes are zero-based, so the
                    // third course of the second step is shown as "<step label> 2" and "<course
                    // label> 3". If no course matches, neither text view is set in this branch.
                    val curriculumStepList = mainCurriculumCourseModel!!.curriculumStepsList
                    for (curriculumSteplist in curriculumStepList as ArrayList<CurriculumStepsModel>) {
                        val steplist = curriculumStepList.indexOf(curriculumSteplist)
                        val courseList = curriculumSteplist.courses

                        for (course in courseList as ArrayList<LearnModel>) {
                            val courselist = courseList.indexOf(course)
                            if (course.id == courseId) {
                                requireView().findViewById<TextView>(R.id.tvStepName).text =
                                    String.format(
                                        getString(R.string.str_step_coourse_rating),
                                        ConfigurationCache.lmsStepLabel + " " + (steplist + 1),
                                        curriculumSteplist.stepName
                                    )
                                requireView().findViewById<TextView>(R.id.tvStepName).show()
                                requireView().findViewById<TextView>(R.id.tvCourseName).text =
                                    String.format(
                                        getString(R.string.str_step_coourse_rating),
                                        ConfigurationCache.lmsCourseLabelSingular + " " + (courselist + 1),
                                        course.name
                                    )

                                // This break leaves only the inner course loop, so the remaining
                                // steps are still scanned.
                                break
                            }
                        }
                    }
                }
            } else {
                if (model.isCurriculum) {
                    requireView().findViewById<TextView>(R.id.tvCourseName).text =
                        ConfigurationCache.lmsCurriculumLabel + ":\n" + model.name
                    requireView().findViewById<TextView>(R.id.tvStepName).hide()
                } else {
                    requireView().findViewById<TextView>(R.id.tvStepName).hide()
                    requireView().findViewById<TextView>(R.id.tvCourseName).text =
                        model.name
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llCongratsView).hide()
            requireView().findViewById<View>(R.id.viewLine).hide()
        }

        // An earlier rating hides the rating block and the divider, overriding the divider shown
        // for a finished course above.
        if ((activity as RatingActivity).isAlreadyRated) {
            requireView().findViewById<View>(R.id.viewLine).hide()
            requireView().findViewById<LinearLayout>(R.id.llRatingLayout).hide()
        }
        if ((activity as RatingActivity).reviewStar != null) {
            // A stored star value of 0.0 counts as no earlier rating. isRated is read back from
            // the bar after setting it, and setActionBtnState then refreshes the activity's action
            // button.
            if ((activity as RatingActivity).reviewStar != 0.0) {
                requireView().findViewById<MaRatingBar>(R.id.ratingBar)
                    .setRating((activity as RatingActivity).reviewStar!!.toFloat())
                (activity as RatingActivity).isRated =
                    requireView().findViewById<MaRatingBar>(R.id.ratingBar).getRating() != 0f
                (activity as RatingActivity).setActionBtnState()
            }
        }
        if ((activity as RatingActivity).reviewComment != null) {
            // An empty stored comment is skipped and leaves the text box untouched.
            if ((activity as RatingActivity).reviewComment != "") {
                requireView().findViewById<EditText>(R.id.reviewTxt)
                    .setText((activity as RatingActivity).reviewComment)
            }
        }
        // Click Listeners
        requireView().findViewById<MaRatingBar>(R.id.ratingBar)
            .setOnRatingChangeListener(object : MaRatingBar.OnRatingChangeListener {
                // Moving the bar back to zero clears isRated, so the action button state follows
                // each change.
                override fun onRatingChanged(
                    ratingBar: MaRatingBar?,
                    rating: Float
                ) {
                    (activity as RatingActivity).isRated = rating != 0f
                    (activity as RatingActivity).setActionBtnState()
                }
            })
        // The anonymous option appears only when the configuration allows it. Otherwise the row is
        // hidden and isAnonymous is not changed here.
        if (ConfigurationCache.isRatingReviewAnonymous) {
            requireView().findViewById<CheckBox>(R.id.cbAnonymous)
                .setOnCheckedChangeListener(
                    CompoundButton.OnCheckedChangeListener { _: CompoundButton?, b: Boolean ->
                        (activity as RatingActivity).isAnonymous = b
                    })

            // Tapping anywhere on the row flips the checkbox. The checked-change listener already
            // fires on that flip, so the explicit assignment below writes the same value again.
            requireView().findViewById<LinearLayout>(R.id.rating_anonymous_layout)
                .setOnClickListener {
                    requireView().findViewById<CheckBox>(R.id.cbAnonymous)
                        .isChecked = !requireView().findViewById<CheckBox>(R.id.cbAnonymous)
                        .isChecked
                    (activity as RatingActivity).isAnonymous =
                        requireView().findViewById<CheckBox>(R.id.cbAnonymous).isChecked
                }

            // A reviewId of "-1" pre-checks the box. Because the listener is already attached,
            // this also sets isAnonymous to true.
            if ((activity as RatingActivity).reviewId == "-1") {
                requireView().findViewById<CheckBox>(R.id.cbAnonymous).isChecked = true
            }
            requireView().findViewById<LinearLayout>(R.id.rating_anonymous_layout).show()
        } else {
            requireView().findViewById<LinearLayout>(R.id.rating_anonymous_layout).hide()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Resize the layout when the keyboard is shown
        requireActivity().window
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // The view is inflated without attaching it to the container, because the fragment manager
        // adds it later.
        return inflater.inflate(R.layout.fragment_give_rating, container, false)
    }

    companion object {
        const val TAG: String = "GiveRatingFragment"
    }
}
