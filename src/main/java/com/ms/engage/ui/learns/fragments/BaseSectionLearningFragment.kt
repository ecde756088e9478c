/*
 * Shows course sections in a swipe-to-refresh list with a filter box, and for My Learning it also
 * shows a summary header built from Cache counts. Subclasses fill listData through setListData and
 * call buildList, which creates LMSAdapter once and only pushes new data to it on later calls.
 * Typing in the filter goes through EditTextDebounce to SearchWithRxCallBack. That callback
 * flattens listData into searchData and swaps the list between the main adapter and a
 * CourseCatalogAdapter, using resetMainAdapter and setSearchAdapter. The view must already exist,
 * because every method looks up its widgets through requireView().
 */
package com.ms.engage.ui.learns.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.communication.TextBuilderUtils
import com.ms.engage.model.LearnModel
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.adapters.CourseCatalogAdapter
import com.ms.engage.ui.learns.adapters.LMSAdapter
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.isHide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.ArrayList

/**
 * Base fragment for learning course lists, with search filtering and the My Learning summary header.
 */
abstract class BaseSectionLearningFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Null until the first buildList call, then reused. resetMainAdapter reattaches it after a
     * search.
     */
    private var lmsAdapter: LMSAdapter? = null
    /**
     * Sections supplied by subclasses. SearchWithRxCallBack reads their courses to build
     * searchData.
     */
    var listData = ArrayList<LearnSectionModel>()
    /**
     * Flat list of courses behind the search adapter. It is cleared when the filter is emptied or
     * the main adapter is restored, so the next search rebuilds it from listData.
     */
    var searchData = ArrayList<LearnModel>()

    /**
     * Non-null only while the search adapter is attached to the list.
     */
    var courseCatalogAdapter: CourseCatalogAdapter? = null
    var isRequestSend = false
    /**
     * Together with LMSActivity.firstTimeLandingPage, decides whether buildList posts a
     * LandingPageRunnable.
     */
    var isListDataAvailable = false

    /**
     * onResume calls this with the default fromReq = false.
     */
    abstract fun setListData(fromReq: Boolean = false)
    abstract fun sendRequest()

    /**
     * Runs after onCreateView, so requireView() is safe here. The hint is set before
     * updateFilterUI resets the text and attaches the debounce listener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.mSwipeView), requireContext())
        val swipeView = requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
        swipeView.setOnRefreshListener(this)


        val learnList = requireView().findViewById<EmptyRecyclerView>(R.id.learnList)
        UiUtility.setRecyclerDecoration(learnList, -1, activity, swipeView)

        requireView().findViewById<EmptyRecyclerView>(R.id.learnList)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        // Empty-state text, e.g. "No %s available" filled with the plural course label.
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(
            getString(R.string.str_format_no_available), ConfigurationCache.lmsCourseLabelPlural
        )
        registerForContextMenu(requireView().findViewById(R.id.learnList))
        setupFilterHint()
        updateFilterUI("")
    }


    fun buildList() {
        // The adapter is created only once. Later calls pass the new list to setListData, so
        // scroll state and the attached adapter are kept.
        if (lmsAdapter == null) {
            // The view-all callback is the host activity if it implements OnViewAllCourse. Inside
            // ColleagueProfileView it is the fragment tagged "ColleagueLearnFragment", if that
            // fragment implements it. Otherwise it is null.
            val onViewAll: OnViewAllCourse? = when (val act = activity) {
                is OnViewAllCourse -> act
                is ColleagueProfileView -> act.supportFragmentManager
                    .findFragmentByTag("ColleagueLearnFragment") as? OnViewAllCourse
                else -> null
            }

            // Initialize adapter ONCE
            lmsAdapter = LMSAdapter(listData, requireContext(), onViewAll)
            requireView().findViewById<EmptyRecyclerView>(R.id.learnList)
                .adapter = lmsAdapter

        } else {
            lmsAdapter?.setListData(listData)
        }

        // There is nothing to filter when no sections exist, so the search box is hidden.
        if (listData.isEmpty()) {
            hide(requireView().findViewById(R.id.search_box_layout))
        } else {
            show(requireView().findViewById(R.id.search_box_layout))
        }

        // The summary block is filled only under the three conditions checked in
        // isMyLearningCourseSummaryShown.
        if (isMyLearningCourseSummaryShown()) {
            if (ConfigurationCache.isTrainingTimeShown) {
                // Non-breaking spaces pad the bold total away from the label that follows.
                requireView().findViewById<TextView>(R.id.tvTrainingTimeCount).text =
                    KUtility.fromHtml("<b>${Cache.totalTrainingTime}&nbsp;&nbsp;&nbsp; </b>")
                show(requireView().findViewById(R.id.tvTrainingTime))
            } else {
                hide(requireView().findViewById(R.id.tvTrainingTime))
            }

            // A non-empty label from Cache wins, e.g. "Assigned: <b>3</b>". Otherwise a resource
            // string is formatted with the plural course label and the count is appended in bold.
            if (Cache.assignedText != null && Cache.assignedText.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvAssignedCourses).text =
                    KUtility.fromHtml("${Cache.assignedText}: <b>${Cache.assignedCourseCount}</b>")
            } else {
                val text = String.format(
                    getString(R.string.str_assigned_courses),ConfigurationCache.lmsCourseLabelPlural
                )
                requireView().findViewById<TextView>(R.id.tvAssignedCourses).text =
                    KUtility.fromHtml("$text<b> ${Cache.assignedCourseCount}</b>")
            }

            if (Cache.ongoingText != null && Cache.ongoingText.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvOngoingCourses).text =
                    KUtility.fromHtml("${Cache.ongoingText}:  <b>${Cache.ongoingCourseCount}</b>")
            } else {
                val text = String.format(getString(R.string.str_ongoing_courses), ConfigurationCache.lmsCourseLabelPlural)
                requireView().findViewById<TextView>(R.id.tvOngoingCourses).text =
                    KUtility.fromHtml("$text<b> ${Cache.ongoingCourseCount}</b>")
            }

            if (Cache.completedText != null && Cache.completedText.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvCompletedCourses).text =
                    KUtility.fromHtml("${Cache.completedText}:  <b>${Cache.completedCourseCount}</b>")
            } else {
                val text = String.format(
                    getString(R.string.str_completed_courses),
                    ConfigurationCache.lmsCourseLabelPlural
                )
                requireView().findViewById<TextView>(R.id.tvCompletedCourses).text =
                    KUtility.fromHtml("$text<b> ${Cache.completedCourseCount}</b>")
            }

            // A credit count of zero hides the credits row entirely, rather than showing 0.
            if (Cache.creditsEarnedCount != 0) {
                requireView().findViewById<TextView>(R.id.tvCreditsEarned).text =
                    KUtility.fromHtml(
                        String.format(
                            getString(R.string.str_credits_earned),
                            " <b>${Cache.creditsEarnedCount}</b>"
                        )
                    )
                show(requireView().findViewById(R.id.tvCreditsEarned))
            } else {
                hide(requireView().findViewById(R.id.tvCreditsEarned))
            }

            // The header is hidden only when all four rows (training time, ongoing, completed and
            // credits) are hidden. The assigned row is not part of this check.
            if (isHide(requireView().findViewById(R.id.tvTrainingTime))
                && isHide(requireView().findViewById(R.id.tvOngoingCourses))
                && isHide(requireView().findViewById(R.id.tvCompletedCourses))
                && isHide(requireView().findViewById(R.id.tvCreditsEarned))
            ) {
                hide(requireView().findViewById(R.id.myLearnHeader))
            } else {
                show(requireView().findViewById(R.id.myLearnHeader))
            }

            val activity = activity
            if (activity is LMSActivity) {
                // Runs only on the first landing and only once data is available. Posting delays
                // the runnable until the current message, including this list build, has finished.
                if (activity.firstTimeLandingPage && isListDataAvailable) {
                    Handler().post(LandingPageRunnable(activity))
                }
            }

            // The outer layout is shown on every pass through the summary path, even when the
            // inner header was just hidden.
            show(requireView().findViewById(R.id.myLearnHeaderLayout))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The inflated layout has to contain every ID this class looks up, such as learnList,
        // mSwipeView, filter_edit_text and the summary TextViews.
        return inflater.inflate(R.layout.my_leaning_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Data is reloaded on every resume, and the filter is reset to empty, which also clears
        // searchData.
        setListData()
        updateFilterUI("")
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Shows the name of the model the adapter marked as selected. The item is still passed
            // on to super, and its result is returned.
            R.id.pin_btn -> {
                MAToast.makeText(
                    context,
                    lmsAdapter?.selectedModel?.name,
                    Toast.LENGTH_SHORT
                )
            }
        }
        return super.onContextItemSelected(item)
    }

    /**
     * Only clears the filter and starts the spinner; this method sends no request.
     */
    override fun onRefresh() {
        requireView().findViewById<EditText>(R.id.filter_edit_text).text.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
            .isRefreshing = true
    }

    /**
     * The summary applies only to a MyLearningFragment hosted by LMSActivity, and only when the
     * configuration enables it.
     */
    private fun isMyLearningCourseSummaryShown(): Boolean {
        return this is MyLearningFragment
                && ConfigurationCache.isMyLMSSummaryShown
                && activity is LMSActivity
    }

    /**
     * Restores the section list. Nulling courseCatalogAdapter makes the next non-empty search
     * create a fresh one.
     */
    fun resetMainAdapter() {
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = lmsAdapter
        courseCatalogAdapter = null
        searchData.clear()
    }

    /**
     * A new adapter is built on every call. It shares the searchData list, so later changes to
     * that list show up in it.
     */
    fun setSearchAdapter() {

        courseCatalogAdapter = CourseCatalogAdapter(searchData, requireContext(), this)
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList)
            .adapter = courseCatalogAdapter
    }

    /**
     * The header is visible only when the caller asks for it and the summary is allowed at all; a
     * non-empty search hides it.
     */
    fun showHeaderDetails(showheader: Boolean) {
        if (showheader && isMyLearningCourseSummaryShown()) {
            show(requireView().findViewById(R.id.myLearnHeader))
        } else {
            hide(requireView().findViewById(R.id.myLearnHeader))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) == null) {
            setupFilterHint()
        }

        requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)
        updateFilterCursorVisibility(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener(object : View.OnTouchListener {
            // Returning false lets the EditText still handle the touch itself, so focus and the
            // keyboard follow normally once it becomes focusable.
            override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
                updateFilterCursorVisibility(true)
                return false
            }
        })
        EditTextDebounce(requireView().findViewById(R.id.filter_edit_text), SearchWithRxCallBack(this)).init()

        if (text.isEmpty()) {
            searchData.clear()
        }
    }

    /**
     * The hint is built from three leading spaces plus the appended hint, and its first character
     * is replaced by the search icon. For example, a 40 px text size gives a 50 px square icon.
     */
    private fun setupFilterHint() {
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)
        val ssb = TextBuilderUtils.appendHint(requireView().findViewById<EditText>(R.id.filter_edit_text), StringBuilder("   "))
        val ss = SpannableString(ssb)
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)!!
        val size = (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt()
        drawable.setBounds(0, 0, size, size)
        ss.setSpan(ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint =  ss
    }
    /**
     * Cursor and both focus flags move together. While they are false the field cannot take focus,
     * so no keyboard opens until it is touched.
     */
    private fun updateFilterCursorVisibility(visible: Boolean) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = visible
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = visible
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode = visible
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Empty, so reaching the end of the list loads nothing more.
     */
    override fun onLoadMore() {}

}
