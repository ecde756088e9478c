/*
 * Shows the courses of one learning section, chosen by the "sectionKey", "userID" and "isProject"
 * arguments, in the list supplied by the base catalog fragment. setListData looks the section up
 * in one of three cache collections. If the stated course count differs from the cached courses,
 * it shows the progress bar and asks for learning data once. Otherwise it copies the courses into
 * listData and rebuilds the list. Pull-to-refresh is turned off, and loading more does nothing.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import ms.imfusion.comm.ICacheModifiedListener

class AllCourseFragment : BaseCourseCatalogFragment() {

    private var sectionKey = ""
    private var userId = ""
    private var isProject = false

    companion object {
        const val TAG = "AllCourseFragment"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Pull-to-refresh is off here, and with isGotZero true every later buildList call sets
        // isFooter to false, so no load-more footer appears.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isEnabled = false
        isGotZero = true
    }

    override fun sendRequest() {
        // isRequestSend is never reset in this class, so at most one request is sent; while it
        // stays true, the base onResume also skips reloading the list.
        if (!isRequestSend) {
            RequestUtility.getMyLearning(activity as ICacheModifiedListener)
            isRequestSend = true
        }
    }

    override fun setListData(fromReq: Boolean) {
        if (view == null)
            return

        sectionKey = requireArguments().getString("sectionKey", "")
        userId = requireArguments().getString("userID", "")
        if (requireArguments().containsKey("isProject")) {
            isProject = requireArguments().getBoolean("isProject", false)
        }

        // Project sections come from the team list; other users' sections from their own map
        val currentSection: LearnSectionModel = if (isProject) {
            Cache.teamLearningList.firstOrNull { (it as LearnSectionModel).keyName == sectionKey } as LearnSectionModel
        } else if (userId.isNotEmpty() && userId != Engage.felixId) {
            Cache.otherLearnSectionMasterMap[sectionKey] as LearnSectionModel
        } else {
            Cache.learnSectionMasterMap[sectionKey] as LearnSectionModel?
        }!!

        // Example: count 12 with 10 cached courses and fromReq false sends a request. When
        // setListData is called with fromReq true, the 10 cached courses are shown even if the
        // counts still differ, so it cannot keep re-requesting.
        if (currentSection.count != currentSection.courses.size && !fromReq) {
            show(requireView().findViewById(R.id.progressBar))
            sendRequest()
        } else {
            listData.clear()
            listData.addAll(currentSection.courses)
            buildList()
            hide(requireView().findViewById(R.id.progressBar))
        }

        // Runs on both branches, so any refresh spinner stops whether data was shown or a request
        // was started.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
    }

    override fun loadMoreData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
