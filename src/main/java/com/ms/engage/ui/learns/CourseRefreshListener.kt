/*
 * Handles pull-to-refresh on course details. It marks the refresh as lite, keeps the swipe spinner
 * showing and hides the header loader, then reloads the course and, for curriculum courses, the
 * curriculum content as well.
 */
package com.ms.engage.ui.learns

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import ms.imfusion.comm.ICacheModifiedListener

internal class CourseRefreshListener(private val activity: CourseDetailsActivity) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.isRefreshLite = true
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        activity.headerBar.hideProgressLoaderInUI()
        activity.sendRequest(false, true)
        // learnModel must already be loaded, or this throws.
        if (activity.learnModel!!.isCurriculum)
            RequestUtility.getCurriculumContent(activity.instance.get() as ICacheModifiedListener, activity.courseId, false)
    }

}
