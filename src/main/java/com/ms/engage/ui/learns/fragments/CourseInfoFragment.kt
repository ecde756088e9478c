/*
 * Renders the course information page from the LearnModel held by the parent
 * CourseDetailsActivity. The page has a description that toggles between more and less, an
 * instructor strip, grouped detail fields, the first review, a questions section, learner counts,
 * a view count, and either an embedded video player or a header image or icon. onResume calls
 * updateUI with the activity's current model, so every section is rebuilt or hidden again on each
 * resume. updateUI always ends by stopping the activity's swipe-refresh spinner. The player web
 * view is paused and resumed with the fragment, and MyChromeClient moves fullscreen video into the
 * activity's own container. onActivityCreated must run first, because it reads courseId from the
 * arguments and sets the question list's layout manager before updateUI attaches an adapter.
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.FieldsModel
import com.ms.engage.model.LearnModel
import com.ms.engage.model.ReviewsModel
import com.ms.engage.model.SubFieldsModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.adapters.CourseInfoAdapter
import com.ms.engage.ui.learns.adapters.CourseQuestionsAdapter
import com.ms.engage.ui.ViewAnimationHelper.setLowResResource
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.CustomWebView
import com.ms.engage.widget.TextDrawable
import com.ms.engage.widget.maratingbar.MaRatingBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class CourseInfoFragment : Fragment() {
    /**
     * Read from the "courseId" argument in onActivityCreated and stays null if that argument is
     * missing. It is dereferenced with !! when the questions adapter is built, so a missing
     * argument throws once the questions section is enabled.
     */
    private var courseId: String? = null
    /**
     * Each updateUI call that shows instructors replaces this with a new adapter, so it only ever
     * holds the adapter for the latest model.
     */
    private var instructorAdapter: CourseInfoAdapter? = null
    val visibleRect = Rect()
    /**
     * The host is cast on every access, so any use throws if the fragment is hosted elsewhere or
     * no longer attached. The review, chrome-client and refresh code all reach the activity
     * through this cast.
     */
    val parentActivity: CourseDetailsActivity
        get() = activity as CourseDetailsActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_course_info, container, false)
    }

    /**
     * Empties the question box, disables the ask button and hides the keyboard. The button is
     * disabled explicitly so it ends up off even if no text watcher is attached yet.
     */
    fun clearAskQ() {
        (requireView().findViewById<View>(R.id.askQuestion) as AppCompatEditText).setText("")
        val askBtn = requireView().findViewById<View>(R.id.askBtn) as AppCompatButton
        askBtn.isEnabled = false
        Utility.hideKeyboard(activity)
    }

    /**
     * Reads courseId here once, before onResume. The question list only needs its layout manager
     * set a single time, while updateUI swaps the adapter on every refresh.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = arguments
        courseId = bundle?.getString("courseId")
        val questionList = requireView().findViewById<View>(R.id.questionList) as RecyclerView
        questionList.layoutManager = LinearLayoutManager(context)
    }

    override fun onPause() {
        super.onPause()
        // Only pauses the player when it exists and is visible. When the video section is disabled
        // the player is hidden, so it is left untouched.
        if (view?.findViewById<View>(R.id.player_view) != null && requireView().findViewById<View>(
                R.id.player_view
            ).visibility == View.VISIBLE
        ) {
            (requireView().findViewById<View>(R.id.player_view) as CustomWebView).onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rendering happens on every resume rather than only once at creation. Coming back from a
        // profile, review or question screen therefore redraws the page from whatever model the
        // activity holds now.
        updateUI((activity as CourseDetailsActivity).learnModel)
        if (view?.findViewById<View>(R.id.player_view) != null && requireView().findViewById<View>(
                R.id.player_view
            ).visibility == View.VISIBLE
        ) {
            (requireView().findViewById<View>(R.id.player_view) as CustomWebView).onResume()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 2020 flags the activity as returning from the review screen and asks it to
        // reload through sendRequest(true); any other code goes to the default handling. The
        // toolbar is marked expanded after either branch.
        if (requestCode == 2020) {
            (activity as CourseDetailsActivity).isFromReviewActivity = true
            parentActivity.sendRequest(true)
        } else super.onActivityResult(requestCode, resultCode, data)
        (activity as CourseDetailsActivity).isToolbarExpanded = true
    }

    /**
     * Gives the player web view fullscreen support by moving the page's custom video view into the
     * activity's videocontainer frame and back again.
     */
    inner class MyChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            super.onShowCustomView(view, callback)
            // The inline player is hidden while the fullscreen view is shown. The container lives
            // in the activity, not in this fragment's layout, so it can cover more than the
            // fragment.
            requireView().findViewById<View>(R.id.player_view).visibility =
                View.GONE
            val videoContainer = parentActivity.findViewById<View>(R.id.videocontainer) as FrameLayout
            videoContainer.visibility = View.VISIBLE
            (parentActivity.findViewById<View>(R.id.videocontainer) as FrameLayout).addView(view)
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            requireView().findViewById<View>(R.id.player_view).visibility =
                View.VISIBLE
            val viewContainer = parentActivity.findViewById<View>(R.id.videocontainer) as FrameLayout
            // Removing all children drops the fullscreen view, so the next onShowCustomView starts
            // with an empty container.
            viewContainer.removeAllViews()
            viewContainer.visibility = View.GONE
        }
    }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    fun renderReviews(learnModel: LearnModel) {
        val reviewItemsView =
            LayoutInflater.from(context).inflate(R.layout.reviews_list_item, null, false) as FrameLayout
        if (learnModel.reviews.size > 0) {
            val reviewsLayout = requireView().findViewById<View>(R.id.flReviews) as FrameLayout
            // The frame is cleared first so that repeated updateUI calls replace the review
            // instead of stacking copies.
            reviewsLayout.removeAllViews()
            val reviewsModel = learnModel.reviews[0] as ReviewsModel
            // A user id of "-1" is treated as an anonymous review. That branch hides the
            // designation, shows the anonymous image, sets no name and adds no profile click
            // handler.
            if (reviewsModel.users.id != "-1") {
                val designation = reviewItemsView.findViewById<View>(R.id.name) as TextView
                designation.text = reviewsModel.users.name
                val genericDraweeHierarchy =
                    (reviewItemsView.findViewById<View>(R.id.profileImg) as SimpleDraweeView).hierarchy as GenericDraweeHierarchy
                // A placeholder drawable derived from the reviewer's name is shown. The real photo
                // is requested only when its URL is non-empty and Utility does not flag it as a
                // default photo, so reviewers without a photo keep the generated placeholder.
                genericDraweeHierarchy.setPlaceholderImage(
                    Cache.getDefaultDrawableFromMessageSenderName(
                        context,
                        reviewsModel.users.name
                    )
                )
                if (reviewsModel.users.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(reviewsModel.users.profileImg)) {
                    (reviewItemsView.findViewById<View>(R.id.profileImg) as SimpleDraweeView).setImageURI(
                        reviewsModel.users.profileImg
                    )
                }
                (reviewItemsView.findViewById<View>(R.id.profileImg) as SimpleDraweeView).setOnClickListener {
                    val userModel = reviewsModel.users
                    val felixId = userModel.id
                    val launchtype: Intent
                    // Tapping the reviewer's photo opens the self profile when the reviewer's id
                    // matches the signed-in Engage.felixId, and the colleague profile otherwise.
                    // Both screens receive the same felixId and currentTabNumber extras.
                    launchtype = if (felixId == Engage.felixId) {
                        Intent(context, SelfProfileView::class.java)
                    } else {
                        Intent(context, ColleagueProfileView::class.java)
                    }
                    launchtype.putExtra("felixId", felixId)
                    launchtype.putExtra("currentTabNumber", 1)
                    // The flag is set through a weak reference, so it is skipped if that activity
                    // has already been collected.
                    val baseActivity = BaseActivity.baseIntsance?.get()
                    if (baseActivity != null) {
                        baseActivity.isActivityPerformed = true
                    }
                    requireContext().startActivity(launchtype)
                }
            } else {
                val designation = reviewItemsView.findViewById<TextView>(R.id.designation)
                hide(designation)
                (reviewItemsView.findViewById<View>(R.id.profileImg) as SimpleDraweeView).setActualImageResource(R.drawable.anonymous_default_image)
            }
            val maRatingBar = reviewItemsView.findViewById<View>(R.id.ratingBar) as MaRatingBar
            maRatingBar.rating = reviewsModel.rating.toFloat()
            (reviewItemsView.findViewById<View>(R.id.ratingBar) as MaRatingBar).setOnTouchListener { _, _ -> true }
            val reviewComment = reviewItemsView.findViewById<View>(R.id.comment) as TextView
            reviewComment.text = reviewsModel.comment
            val timeStampView = reviewItemsView.findViewById<View>(R.id.posteddate) as TextView
            val template = getString(R.string.str_posted_on)
            // createdAt is parsed with toLong, so a non-numeric value throws NumberFormatException
            // before the review is added.
            timeStampView.text =
                String.format(template, TimeUtility.formatMessegeTime(reviewsModel.createdAt.toLong()))
            val helpfulLayout = reviewItemsView.findViewById<View>(R.id.voteCountLayout) as LinearLayout
            // The helpful-vote row is always hidden in this single-review preview.
            hide(helpfulLayout)
            val reviewsLayout1 = requireView().findViewById<View>(R.id.flReviews) as FrameLayout
            reviewsLayout1.addView(reviewItemsView)
        } else {
            // Hides the whole reviews card when there are no reviews. updateUI itself only calls
            // this method with a non-empty list.
            val reviewsLayout = requireView().findViewById<View>(R.id.reviewsLayout) as RelativeLayout
            hide(reviewsLayout)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateUI(learnModel: LearnModel?) {
        learnModel?.let { learn ->
            if (learn.description.isNotEmpty()) {
                val descriptionLabel = requireView().findViewById<View>(R.id.tvDescription) as TextView
                descriptionLabel.text = KUtility.fromHtml(learn.description)
                val viewTreeObserver = descriptionLabel.viewTreeObserver
                viewTreeObserver.addOnGlobalLayoutListener(ShowMoreLayoutListener(this, descriptionLabel))
                (requireView().findViewById<View>(R.id.showMore) as TextView).setOnClickListener {
                    // The toggle decides its state from the button's current text. If it reads
                    // show-more, the description expands to Int.MAX_VALUE lines and the label
                    // flips to show-less. Otherwise it collapses to MAX_LINES (4) and scrolls the
                    // nested view to the top so the shortened card is back in view.
                    if ((requireView().findViewById<View>(R.id.showMore) as TextView).text == getString(R.string.show_more_text)) {
                        (requireView().findViewById<View>(R.id.tvDescription) as TextView).maxLines =
                            Int.MAX_VALUE
                        (requireView().findViewById<View>(R.id.showMore) as TextView).text =
                            getString(R.string.show_less_text)
                    } else {
                        (requireView().findViewById<View>(R.id.tvDescription) as TextView).maxLines = MAX_LINES
                        (requireView().findViewById<View>(R.id.showMore) as TextView).text =
                            getString(R.string.show_more_text)
                        (requireView().findViewById<View>(R.id.nestedView) as NestedScrollView).scrollTo(0, 0)
                    }
                }
                val descriptionLayout =
                    requireView().findViewById<View>(R.id.cvDescription) as CardView
                show(descriptionLayout)
            } else {
                val descriptionLayout = requireView().findViewById<View>(R.id.cvDescription) as CardView
                hide(descriptionLayout)
            }
            // The instructor strip needs the instructor flag on and at least one instructor; the
            // isNotEmpty and size > 0 checks test the same thing.
            if (learn.isInstructorEnabled && learn.instructors.isNotEmpty() && learn.instructors.size > 0) {
                val recyclerView = requireView().findViewById<View>(R.id.instructorList) as EmptyRecyclerView
                // A horizontal layout manager is set on each call, so the instructors scroll
                // sideways.
                recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // A RecyclerView keeps its decorations across adapter changes. Without this count
                // check, every refresh would add another divider.
                if (recyclerView.itemDecorationCount == 0) {
                    (requireView().findViewById<View>(R.id.instructorList) as EmptyRecyclerView).addItemDecoration(
                        SimpleDividerItemDecoration(context)
                    )
                }
                instructorAdapter = CourseInfoAdapter(context, learn.instructors)
                (requireView().findViewById<View>(R.id.instructorList) as EmptyRecyclerView).adapter =
                    instructorAdapter
                val instructorLayout = requireView().findViewById<View>(R.id.llInstructorView) as LinearLayout
                show(instructorLayout)
            } else {
                val instructorLayout = requireView().findViewById<View>(R.id.llInstructorView) as LinearLayout
                hide(instructorLayout)
            }
            // Each FieldsModel becomes a labelled group, and each of its sub-fields becomes a
            // child row only if it produced something to show (isAdded). Sub-fields whose id is
            // skill_gained or hashtags and are arrays render as chips; any other sub-field renders
            // its value as HTML text.
            if (learn.fields.isNotEmpty()) {
                val fields = learn.fields
                val fiealdsLayout = requireView().findViewById<View>(R.id.details) as LinearLayout
                // The container is cleared before the groups are rebuilt, so a refresh does not
                // duplicate them.
                fiealdsLayout.removeAllViews()
                for (fieldModel in fields as ArrayList<FieldsModel>) {
                    val fieldsView =
                        LayoutInflater.from(context).inflate(R.layout.learn_details_parent_layout, null, false)
                    val fieldsViewItem = fieldsView as LinearLayout
                    val secondaryLabel = fieldsViewItem.findViewById<View>(R.id.label) as TextView
                    secondaryLabel.text = fieldModel.name
                    var isAnyViewAdded = false
                    for (obj in fieldModel.subFields as ArrayList<SubFieldsModel>) {
                        val fieldsViewItemChild =
                            LayoutInflater.from(context).inflate(R.layout.learn_details_child_layout, null, false)
                        val labelValue = fieldsViewItemChild.findViewById<View>(R.id.label) as TextView
                        labelValue.text = obj.name
                        var isAdded = false
                        val value: TextView
                        // Skill values are a list of maps read by their "name" key. Each non-empty
                        // name becomes a white, non-clickable chip with a 1-unit black stroke, and
                        // a null list entry throws at the !!.
                        if (obj.id == "skill_gained" && obj.isArray) {
                            value = fieldsViewItemChild.findViewById<View>(R.id.value) as TextView
                            hide(value)
                            val chipGroup = fieldsViewItemChild.findViewById<View>(R.id.chipGroupParent) as ChipGroup
                            show(chipGroup)
                            (fieldsViewItemChild.findViewById<View>(R.id.chipGroupParent) as ChipGroup).removeAllViews()
                            for (data in obj.values as ArrayList<HashMap<*, *>?>) {
                                if (data!!["name"].toString().isNotEmpty()) {
                                    isAdded = true
                                    val skillChip =
                                        LayoutInflater.from(context).inflate(R.layout.skill_chip, null, false) as Chip
                                    skillChip.text = data["name"].toString()
                                    (fieldsViewItemChild.findViewById<View>(R.id.chipGroupParent) as ChipGroup).addView(
                                        skillChip
                                    )
                                    skillChip.setChipBackgroundColorResource(R.color.white)
                                    skillChip.setChipStrokeColorResource(R.color.black)
                                    skillChip.chipStrokeWidth = 1f
                                    skillChip.isClickable = false
                                    skillChip.setTextColor(Color.BLACK)
                                }
                            }
                        } else if (obj.id == "hashtags" && obj.isArray) {
                            value = fieldsViewItemChild.findViewById<View>(R.id.value) as TextView
                            hide(value)
                            val chipGroup = fieldsViewItemChild.findViewById<View>(R.id.chipGroupParent) as ChipGroup
                            show(chipGroup)
                            (fieldsViewItemChild.findViewById<View>(R.id.chipGroupParent) as ChipGroup).removeAllViews()
                            for (data in obj.values as ArrayList<HashMap<*, *>?>) {
                                if (data!!["name"].toString().isNotEmpty()) {
                                    isAdded = true
                                    val tagView =
                                        LayoutInflater.from(context).inflate(R.layout.hash_tag_item, null, false) as FrameLayout
                                    val tagText = tagView.findViewById<View>(R.id.tagText) as TextView
                                    tagText.text = data["name"].toString()
                                    if (data["color"].toString().isNotEmpty()) {
                                        val card = tagView.findViewById<View>(R.id.cardView) as CardView
                                        card.setCardBackgroundColor(
                                            Color.parseColor(
                                                "#" + data["color"].toString()
                                            )
                                        )
                                    }
                                    (fieldsViewItemChild.findViewById<View>(R.id.chipGroupParent) as ChipGroup).addView(
                                        tagView
                                    )
                                }
                            }
                        } else {
                            // Plain sub-fields are skipped when empty or when equal to either of
                            // the two zero-duration strings. A course with no set duration
                            // therefore shows no duration row at all.
                            if (obj.value.isNotEmpty() && obj.value != "0 hours 00 minutes" && obj.value != "0h 00m") {
                                isAdded = true
                                value = fieldsViewItemChild.findViewById<View>(R.id.value) as TextView
                                value.text = KUtility.fromHtml(obj.value)
                            }
                        }
                        if (isAdded) {
                            isAnyViewAdded = true
                            fieldsViewItem.addView(fieldsViewItemChild)
                        }
                    }
                    // A group is added to the page only if at least one of its sub-fields added a
                    // row, so groups with nothing to show are left out.
                    if (fieldsViewItem.childCount != 0 && isAnyViewAdded) {
                        (requireView().findViewById<View>(R.id.details) as LinearLayout).addView(
                            fieldsViewItem
                        )
                    }
                }
                // The details container is shown whenever the model has fields, even if no group
                // ended up being added.
                val detailsLayout = requireView().findViewById<View>(R.id.details) as LinearLayout
                show(detailsLayout)
            } else {
                val detailsLayout = requireView().findViewById<View>(R.id.details) as LinearLayout
                hide(detailsLayout)
            }
            // Reviews appear only when the list is non-empty, the rating total is non-zero and the
            // configuration allows review ratings. The title shows reviewsCount, which can differ
            // from the size of the list.
            if (learn.reviews.isNotEmpty() && learn.reviews.size > 0 && learn.totalUserRatings != 0 && ConfigurationCache.isLMSReviewRatingShown) {
                val reviewsTitle = requireView().findViewById<View>(R.id.reviewsLabel) as TextView
                val reviewTempl = getString(R.string.str_reviews_count)
                reviewsTitle.text = String.format(reviewTempl, learn.reviewsCount)
                renderReviews(learn)
                (requireView().findViewById<View>(R.id.seeAllReviews) as TextView).setOnClickListener(
                    OpenQuestionReviewAction(
                        this,
                        "ReviewsFragment",
                        learn
                    )
                )
                show(requireView().findViewById<View>(R.id.reviewsLayout) as RelativeLayout)
            } else {
                val reviewsLayout = requireView().findViewById<View>(R.id.reviewsLayout) as RelativeLayout
                hide(reviewsLayout)
            }
            (requireView().findViewById<View>(R.id.askQuestion) as AppCompatEditText).setText("")
            if (ConfigurationCache.isQuesAnsShown) {
                // A question count of zero uses the plain section title; any other count is
                // formatted into the counted title.
                if (learn.totalQuestions != 0) {
                    val researchQuestion = requireView().findViewById<View>(R.id.questionLabel) as TextView
                    val template = getString(R.string.str_total_questions_answers)
                    researchQuestion.text =
                        String.format(template, learn.totalQuestions.toString())
                } else {
                    (requireView().findViewById<View>(R.id.questionLabel) as TextView).text =
                        getString(R.string.str_questions_answers)
                }
                // The see-all link appears only when there are more than three questions, so 4
                // shows it and 3 hides it.
                if (learn.totalQuestions > 3) {
                    show(requireView().findViewById<TextView>(R.id.seeAllQuestions))
                } else {
                    hide(requireView().findViewById<TextView>(R.id.seeAllQuestions))
                }
                val questionAnswerAdapter =
                    CourseQuestionsAdapter(requireContext(), learn.questions, null, courseId!!, this)
                questionAnswerAdapter.isFooter = false
                (requireView().findViewById<View>(R.id.questionList) as RecyclerView).adapter =
                    questionAnswerAdapter
                (requireView().findViewById<View>(R.id.seeAllQuestions) as TextView).setOnClickListener(
                    OpenQuestionReviewAction(
                        this,
                        "QuestionAnswerFragment",
                        learn
                    )
                )
                (requireView().findViewById<View>(R.id.askQuestion) as AppCompatEditText).addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            val askBtn = requireView().findViewById<View>(R.id.askBtn) as AppCompatButton
                            askBtn.isEnabled = s!!.isNotEmpty()
                        }

                        override fun afterTextChanged(editable: Editable?) {}
                    })
                (requireView().findViewById<View>(R.id.askBtn) as AppCompatButton).setOnClickListener(
                    AskQuestionClickListener(this)
                )
                // The question title and ask row are shown together and hidden together in the
                // else branch, along with the see-all link.
                show(requireView().findViewById<View>(R.id.ques_ans_title) as RelativeLayout)
                show(requireView().findViewById<View>(R.id.ask_ques_ans) as LinearLayout)
            } else {
                hide(requireView().findViewById<View>(R.id.ques_ans_title) as RelativeLayout)
                hide(requireView().findViewById<View>(R.id.ask_ques_ans) as LinearLayout)
                hide(requireView().findViewById<TextView>(R.id.seeAllQuestions))
            }
            // The learner card appears when its configuration flag is on and at least one count is
            // non-zero. Each row is then shown or hidden on its own: for example, ongoing 5 and
            // completed 0 show only the ongoing row, and both rows open their own lists.
            if (ConfigurationCache.isLearnerListShown && (learn.ongoingCount != 0 || learn.completedCount != 0)) {
                show(requireView().findViewById<View>(R.id.countLayout) as CardView)
                show(requireView().findViewById<View>(R.id.learnersLabel) as TextView)
                if (learn.ongoingCount != 0) {
                    val ongoingCourses = requireView().findViewById<View>(R.id.ongoingCourses) as TextView
                    val scoreTemplate = getString(R.string.str_ongoing_course)
                    ongoingCourses.text = String.format(scoreTemplate, learn.ongoingCount)
                    (requireView().findViewById<View>(R.id.ongoingCourses) as TextView).setOnClickListener(
                        OpenQuestionReviewAction(
                            this,
                            "OngoingCourseFragment",
                            learn
                        )
                    )
                    show(requireView().findViewById<View>(R.id.ongoingLayout) as LinearLayout)
                } else {
                    hide(requireView().findViewById<View>(R.id.ongoingLayout) as LinearLayout)
                }
                if (learn.completedCount != 0) {
                    val completedCourses = requireView().findViewById<View>(R.id.completedCourses) as TextView
                    val scoreTemplate = getString(R.string.completed_course_count)
                    completedCourses.text = String.format(scoreTemplate, learn.completedCount)
                    (requireView().findViewById<View>(R.id.completedCourses) as TextView).setOnClickListener(
                        OpenQuestionReviewAction(
                            this,
                            "CompletedCourseFragment",
                            learn
                        )
                    )
                    show(requireView().findViewById<View>(R.id.completedLayout) as LinearLayout)
                } else {
                    hide(requireView().findViewById<View>(R.id.completedLayout) as LinearLayout)
                }
            } else {
                hide(requireView().findViewById<View>(R.id.countLayout) as CardView)
                hide(requireView().findViewById<View>(R.id.learnersLabel) as TextView)
            }
            (requireView().findViewById<View>(R.id.seeAllQuestions) as TextView).setOnClickListener(
                OpenQuestionReviewAction(
                    this,
                    "QuestionAnswerFragment",
                    learn
                )
            )
            val watchTimesTextView = requireView().findViewById<View>(R.id.viewedTimes) as TextView
            val watchTimesTemplate = getString(R.string.str_viewed_times)
            // The view count is written on every refresh, whatever sections are shown.
            watchTimesTextView.text = String.format(watchTimesTemplate, learn.totalReadCount)
            if (learn.isVideoSectionEnabled) {
                // When the activity reports that it is coming back from an activity result, the
                // player is not reloaded this one time and the flag is cleared, so playback state
                // survives. The next refresh reloads the video URL.
                if (!parentActivity.isFromActivityResult) {
                    show(requireView().findViewById<View>(R.id.player_view) as CustomWebView)
                    hide(requireView().findViewById<View>(R.id.attach_image) as SimpleDraweeView)
                    (requireView().findViewById<View>(R.id.player_view) as CustomWebView).loadUrl(learn.videoSrc)
                    (requireView().findViewById<View>(R.id.nestedView) as NestedScrollView).setOnScrollChangeListener(
                        PlayerScrollListener(this)
                    )
                    val playerWebview = requireView().findViewById<View>(R.id.player_view) as CustomWebView
                    playerWebview.webChromeClient = MyChromeClient()
                    // From API 17 on, playback requires a user gesture, so the loaded video does
                    // not start without a tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        playerWebview.settings.mediaPlaybackRequiresUserGesture = true
                    }
                } else parentActivity.isFromActivityResult = false
            } else {
                hide(requireView().findViewById<View>(R.id.player_view) as CustomWebView)
                // The header image is loaded through Fresco with a low-resolution placeholder and
                // the view's previous controller reused. The last image is kept on failure, and a
                // listener resizes the view on both intermediate and final images.
                if (learn.imageUrl.isNotEmpty()) {
                    show(requireView().findViewById<View>(R.id.attach_image) as SimpleDraweeView)
                    val controllerListener: BaseControllerListener<Any?> =
                        object : BaseControllerListener<Any?>() {
                            override fun onFinalImageSet(
                                id: String,
                                imageInfo: Any?,
                                animatable: Animatable?
                            ) {
                                super.onFinalImageSet(id, imageInfo, animatable)
                                updateViewSize(
                                    requireView().findViewById<View>(R.id.attach_image) as SimpleDraweeView,
                                    imageInfo as ImageInfo?
                                )
                            }

                            override fun onIntermediateImageSet(id: String, imageInfo: Any?) {
                                super.onIntermediateImageSet(id, imageInfo)
                                updateViewSize(
                                    requireView().findViewById<View>(R.id.attach_image) as SimpleDraweeView,
                                    imageInfo as ImageInfo?
                                )
                            }
                        }
                    val controller = (setLowResResource(
                        context,
                        R.drawable.placeholder_1,
                        Fresco.newDraweeControllerBuilder()
                    ) as PipelineDraweeControllerBuilder)
                        .setImageRequest(ImageRequest.fromUri(learn.imageUrl))
                        .setOldController((requireView().findViewById<View>(R.id.attach_image) as SimpleDraweeView).controller)
                        .setAutoPlayAnimations(true)
                        .setRetainImageOnFailure(true)
                        .setControllerListener(controllerListener)
                        .build()
                    // The controller is only swapped in when build returned one, so the view
                    // otherwise keeps its previous controller.
                    if (controller != null) {
                        (requireView().findViewById<View>(R.id.attach_image) as SimpleDraweeView).controller =
                            controller
                    }
                } else if (learn.iconProperty.isNotEmpty()) {
                    // iconProperty is split on ":" into font color, background color and icon
                    // name; for example "#FFFFFF:#3366CC:book" yields those three parts. A missing
                    // part or a color that cannot be parsed throws, and the exception is
                    // swallowed, leaving the placeholder as it was.
                    try {
                        val iconAttributes = learn.iconProperty.split(":").toTypedArray()
                        val fontColor = iconAttributes[0]
                        val backgroundColor = iconAttributes[1]
                        val iconName = iconAttributes[2]
                        (requireView().findViewById<View>(R.id.placeHolder) as TextView).setBackgroundColor(
                            Color.parseColor(backgroundColor)
                        )
                        (requireView().findViewById<View>(R.id.placeHolder) as TextView).setTextColor(
                            Color.parseColor(
                                fontColor
                            )
                        )
                        (requireView().findViewById<View>(R.id.placeHolder) as TextView).typeface = TextDrawable.getFont(
                            context, iconName
                        )
                        (requireView().findViewById<View>(R.id.placeHolder) as TextView).text =
                            Utility.getStringResourceByName(context, iconName)
                        show(requireView().findViewById<View>(R.id.placeHolder) as TextView)
                    } catch (e: Exception) {
                    }
                } else {
                    // With no video, image or icon, both the image view and the icon placeholder
                    // are hidden.
                    hide(requireView().findViewById<View>(R.id.attach_image) as SimpleDraweeView)
                    hide(requireView().findViewById<View>(R.id.placeHolder) as TextView)
                }
            }
        }
        // Runs even when the model is null, so any pull-to-refresh spinner always stops after an
        // update.
        parentActivity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    /**
     * Sets the view's aspect ratio to width divided by height; a 1200x600 image gives 2.0. Images
     * at least 100 pixels in both dimensions are stretched with FIT_XY, smaller ones use
     * CENTER_INSIDE, so an 80x200 image is centred unscaled. A null info leaves the view
     * unchanged, and a height of 0 gives a float division result rather than an exception.
     */
    fun updateViewSize(draweeView: SimpleDraweeView, imageInfo: ImageInfo?) {
        if (imageInfo != null) {
            draweeView.aspectRatio =
                imageInfo.width / imageInfo.height.toFloat()
            if (imageInfo.width >= 100 && imageInfo.height >= 100) {
                (draweeView.hierarchy as GenericDraweeHierarchy).actualImageScaleType =
                    ScalingUtils.ScaleType.FIT_XY
            } else (draweeView.hierarchy as GenericDraweeHierarchy).actualImageScaleType =
                ScalingUtils.ScaleType.CENTER_INSIDE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "CourseInfoFragment"

        var DP_50 = 50

        /**
         * The number of description lines shown while collapsed; the show-less branch of the
         * toggle returns the description to this height.
         */
        const val MAX_LINES = 4
    }
}
