/*
 * Lists the chapters of one course, found in Cache.learnMasterMap under the "courseId" argument.
 * It can be hosted by CourseDetailsActivity or LearnDetailsWebView. The "fromDetailsWebView"
 * argument chooses which activity the detail request is cast to and whether a chapter header is
 * shown. LearnDetailsWebView also receives chapter clicks. onResume calls setListData, which
 * either renders cached chapters or requests course details once and keeps the progress bar up
 * until setListData(true) is called.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.LearnDetailsWebView
import com.ms.engage.ui.learns.adapters.ChapterClickListener
import com.ms.engage.ui.learns.adapters.ChaptersAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class CourseContentFragment : Fragment() {
    private var adapter: ChaptersAdapter?=null
    private var courseId: String?=null
    /**
     * When true, the first branch of setListData is skipped, so chapters are rendered only through
     * the else path.
     */
    private var fromDetailsWebView =false
    /**
     * Set when a detail request is sent and cleared by setListData(true), so each wait for a
     * response sends at most one request.
     */
    var isRequestSend = false


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        courseId = arguments?.getString("courseId")
        // requireArguments throws if the fragment was created without arguments.
        fromDetailsWebView = requireArguments().getBoolean("fromDetailsWebView")
        requireView().findViewById<TextView>(R.id.emptyText)
            .text = String.format(getString(R.string.str_format_no_available),ConfigurationCache.lmsChapterLabelPlural)
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.chapterList)
            .setEmptyView(requireView().findViewById(R.id.emptyLayout))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_content, container, false)
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isRequestSend=false
        if (view == null)
            return


        // The model may be absent from the cache, and the code below depends on that.
        var model = Cache.learnMasterMap[courseId] as LearnModel?
        if (!fromDetailsWebView && model != null && model.chapters.isNotEmpty()) {

            updateUI(model)
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
        }   else {

            // The course must already be in the cache with a non-null chapter list, because the !!
            // throws otherwise. Empty chapters before any response trigger a request. Empty
            // chapters after a response, or any chapters when fromDetailsWebView is set, fall to
            // updateUI.
            if (model?.chapters?.isEmpty()!! && !fromReq) {
                if (!isRequestSend) {
                    isRequestSend = true
                    // The host activity must be of the matching type, otherwise the cast throws
                    // ClassCastException.
                    if (fromDetailsWebView)
                        RequestUtility.getCourseDetail(
                            activity as LearnDetailsWebView,
                            courseId,
                            true
                        )
                    else RequestUtility.getCourseDetail(
                        activity as CourseDetailsActivity,
                        courseId,
                        true
                    )
                }
                requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            }   else {

                // After a response with no chapters, this builds an adapter over the empty list,
                // so the list's empty view, emptyLayout, is shown.
                updateUI(model)
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()

            }
        }
    }

    /**
     * learnModel must be non-null on the first call for a view, because the adapter is built from
     * its chapters with !!.
     */
    fun updateUI(learnModel: LearnModel?) {
        var CClisener: ChapterClickListener? = null
        // only when called from the details web view activity
        CClisener = if (activity is LearnDetailsWebView)
            (this.activity as ChapterClickListener)
        else
            null

        // The adapter keeps the chapters list of the first model passed for this view. Later calls only notify,
        // so they show changes only if that same list instance was updated.
        if (adapter == null) {
            adapter = ChaptersAdapter(context, learnModel!!.chapters, CClisener)
            requireView().findViewById<EmptyRecyclerView>(R.id.chapterList)
                .adapter = adapter
        }   else
            adapter?.notifyDataSetChanged()


        // Only the web view host shows the header, titled with the configured plural chapter
        // label.
        if (fromDetailsWebView) {
            requireView().findViewById<TextView>(
                R.id.headerTitle
            ).text = ConfigurationCache.lmsChapterLabelPlural
            requireView().findViewById<LinearLayout>(
                R.id.llContentHeader
            ).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter makes the next view build a new one for its own RecyclerView
        // instead of notifying the adapter of the destroyed view.
        adapter = null
    }

    companion object {
        const val TAG = "CourseContentFragment"
    }
}
