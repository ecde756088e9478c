/*
 * Lists the user's departments on the teams screen. When the parent activity's filterCatID is
 * anything other than "0", setListData takes projects from MATeamsCache.allFilteredProjects,
 * keeping only those marked isMyGroup; otherwise it uses MATeamsCache's department lists.
 * sendRequest makes the same "0" test, so the request it sends matches the cache that setListData
 * reads. An empty list shows a progress view and sends a request.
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
import com.ms.engage.utils.Utility
import java.util.Vector

class MyDepartmentFragment : BaseTeamFragment() {

    override fun sendRequest() {
        // Same filter test as setListData, so the data fetched is the data the list is built from.
        if (parentActivity.filterCatID != "0") {
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "depts")
        } else {
            // The server-version check here is Utility.isServerVersion13_1, while setListData
            // chooses its list by isNewServer.
            RequestUtility.sendGroupsRequest(parentActivity, context, "depts", Utility.isServerVersion13_1(context))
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

            // The sorted list is used when isNewServer is true, the unsorted one otherwise.
            val departments: Vector<Project?> = if (isNewServer)
                MATeamsCache.getMySortedDepartment()
            else
                MATeamsCache.getMyDepartments()

            if (departments.size > 0) {
                teamData.addAll(departments)
            }
        }
        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
        // Set to true on every call, before the empty check.
        isGotEmpty = true
        // An empty list triggers a request only when showList is false and
        // Cache.projectsRequestResponse is not 2; in every other case the list is built, even if
        // empty.
        if (teamData.isEmpty() && !showList && Cache.projectsRequestResponse != 2) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            (requireView().findViewById<View>(R.id.progressLarge) as LinearLayout).visibility = View.GONE
            buildListView()
        }
    }

    /**
     * Shows the "none available" text filled with the configured department label.
     */
    override fun updateEmptyViewText() {
        (requireView().findViewById<View>(R.id.emptyView) as TextView).text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.DepartmentLabel)
    }

    override fun onLoadMore() {
    }
}
