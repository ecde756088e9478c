/*
 * Shows a course's curriculum steps in a list, reading them from the shared course cache by course
 * id. onResume calls setListData, which copies the cached steps into listdata. If none are cached,
 * it shows the progress bar and asks RequestUtility for them through the hosting
 * CourseDetailsActivity. Calling setListData(true) clears the pending-request flag and renders
 * whatever is cached, even an empty list, so an empty result does not start another request.
 * isRequestSend keeps at most one request outstanding, and the activity's isCurriculumRefreshLite
 * flag triggers one extra lite request after the list is shown.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.model.CurriculumStepsModel
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.learns.CourseDetailsActivity
import com.ms.engage.ui.learns.adapters.CurriculumAdapter
import com.ms.engage.ui.learns.adapters.OnCurricullumCourseListener
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

import kotlinx.android.synthetic.main.fragment_course_content.*

class CurriculumContentFragment : Fragment() {

    private var courseId: String? = null
    var listdata: ArrayList<CurriculumStepsModel> = ArrayList()
    private var adapter: CurriculumAdapter? = null
    var isRequestSend: Boolean = false

    // The host is cast on every access, so sendRequest and the lite-refresh check in setListData
    // assume the fragment sits inside CourseDetailsActivity.
    private val courseActivity: CourseDetailsActivity
        get() = activity as CourseDetailsActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_course_content, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val args = arguments
        // courseId is the key into Cache.learnMasterMap and is also passed to the request and to
        // the adapter.
        courseId = args?.getString("courseId")
        emptyText.text = String.format(getString(R.string.str_format_no_available),
                ConfigurationCache.lmsCourseLabelPlural)

        chapterList.layoutManager = LinearLayoutManager(context)
        chapterList
                .setEmptyView(emptyLayout)

    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    // If a request is already pending, nothing is sent until setListData(true) resets the flag;
    // isLite is passed straight through to RequestUtility.
    fun sendRequest(isLite: Boolean = false) {
        if (!isRequestSend) {
            isRequestSend = true
            RequestUtility.getCurriculumContent(courseActivity, courseId, isLite)
        }
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isRequestSend = false
        if (view == null) return
        val learnPathModel = Cache.learnMasterMap[courseId] as LearnModel?
        listdata.clear()
        // The course must already be in the cache, because a missing entry makes the !! throw
        // here.
        listdata.addAll(learnPathModel!!.curriculumStepsList as ArrayList<CurriculumStepsModel>)
        // Example: on the first resume with no cached steps, fromReq is false, so a request goes
        // out; when setListData(true) still finds no steps, the else branch hides the progress bar
        // and the empty view shows instead.
        if (listdata.isEmpty() && !fromReq) {
            progressBar.show()
            sendRequest()
        } else {
            progressBar.hide()

            if (learnPathModel.isSequential) {
                llContentSequence.show()
                hintStepsSequence.text = String.format(requireContext().getString(R.string.str_complete_steps_in_sequence), ConfigurationCache.lmsStepLabel.toLowerCase())
            } else {
                llContentSequence.hide()
            }

            // The adapter is built once and holds listdata itself, which is why listdata is
            // cleared and refilled in place and later calls only notify.
            if (adapter == null) {
                val listener: OnCurricullumCourseListener? = if (activity is CourseDetailsActivity) {
                    activity as OnCurricullumCourseListener
                } else {
                    null
                }
                adapter = CurriculumAdapter(courseId, listdata, requireContext(), listener)
                chapterList.adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }
            // After display, a pending lite refresh sends one lite request and clears the activity
            // flag; if a request is already pending, sendRequest skips it but the flag is still
            // cleared.
            if (courseActivity.isCurriculumRefreshLite) {
                sendRequest(true)
                courseActivity.isCurriculumRefreshLite = false
            }
        }


    }

    companion object {

        const val TAG = "CurriculumContentFragment"
    }
}
