/*
 * Lists the user's groups on the teams screen. When filterCatID is not "0", setListData keeps the
 * isMyGroup projects from MATeamsCache.allFilteredProjects. Otherwise it takes MATeamsCache's
 * group lists, sorted when isNewServer is true. sendRequest uses the same "0" test to choose
 * between the filtered and the plain groups request. An empty list shows a progress view and sends
 * a request.
 */
package com.ms.engage.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import java.util.Vector

class MyGroupFragment : BaseTeamFragment() {

    override fun sendRequest() {
        // Matches the branch in setListData, so the request fills the cache the list reads.
        if (parentActivity.filterCatID != "0") {
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "groups")
        } else {
            // isNewServer is also passed to the plain request, the same flag that picks sorted or
            // unsorted groups below.
            RequestUtility.sendGroupsRequest(parentActivity, context, "groups", isNewServer)
        }
    }

    override fun setListData(showList: Boolean) {
        teamData.clear()

        if (parentActivity.filterCatID != "0") {
            if (MATeamsCache.allFilteredProjects.size > 0) {
                for (project in MATeamsCache.allFilteredProjects as Collection<Project>) {
                    if (project.isMyGroup) {
                        teamData.add(project)
                    }
                }
            }
        } else {
            val groups: Vector<Project?> = if (isNewServer) {
                MATeamsCache.getMySortedGroup()
            } else {
                MATeamsCache.getMyGroups()
            }
            if (groups.size > 0) {
                teamData.addAll(groups)
            }
        }

        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
        // Set to true on every call, before the empty check.
        isGotEmpty = true
        // Requests only when nothing is listed, the caller did not ask to show the list, and
        // Cache.projectsRequestResponse is not 2; otherwise the list is built, possibly empty.
        if (teamData.isEmpty() && !showList && (Cache.projectsRequestResponse != 2)) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            (requireView().findViewById<View>(R.id.progressLarge) as LinearLayout).visibility = View.GONE
            buildListView()
        }
    }

    /**
     * Shows the "none available" text filled with the configured group label.
     */
    override fun updateEmptyViewText() {
        (requireView().findViewById<View>(R.id.emptyView) as TextView).text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.GroupLabel)
    }

    override fun onLoadMore() {
    }
}
