/*
 * Shows the list of all groups inside the team screen that BaseTeamFragment sets up, filling the
 * shared teamData list from MATeamsCache. When a category filter other than "0" is selected, the
 * data comes from the filtered-projects cache. Otherwise it comes from the full group cache, which
 * includes pinned entries on the new server. Requests go through RequestUtility with the "groups"
 * kind, and isNewServer picks the new or the old request call.
 */
package com.ms.engage.ui

import com.ms.engage.Cache.Project
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility

class AllGroupFragment : BaseTeamFragment() {

    override fun onLoadMore() {
        if (isNewServer) {
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "groups")
        } else {
            RequestUtility.sendAllGroupsRequest(parentActivity, context, "groups")
        }
    }

    override fun sendRequest() {
        if (isNewServer) {
            if (Utility.isNetworkAvailable(parentActivity)) {
                if (!isGotEmpty) {
                    // The filtered cache is cleared before the new request only when all of these
                    // hold: the server is new, the network is available, isGotEmpty is still false
                    // and a category filter is selected.
                    if (parentActivity.filterCatID != "0") {
                        MATeamsCache.allFilteredProjects.clear()
                    }
                }
            }
            RequestUtility.sendAllGroupsRequestNew(parentActivity, context, "groups")
        } else {
            RequestUtility.sendAllGroupsRequest(parentActivity, context, "groups")
        }
    }

    override fun setListData(showList: Boolean) {
        teamData.clear()

        if (parentActivity.filterCatID != "0") {
            if (MATeamsCache.allFilteredProjects.size > 0) {
                teamData.addAll(MATeamsCache.allFilteredProjects as Collection<Project?>)
            }
        } else {
            val allGroups = if (isNewServer) {
                MATeamsCache.getAllGroupsWithPinned()
            } else {
                MATeamsCache.getAllGroups()
            }
            if (allGroups.size > 0) {
                teamData.addAll(allGroups)
            }
        }

        // Fewer than 1000 entries sets isGotEmpty; this method only ever sets it to true.
        if (teamData.size < 1000) {
            isGotEmpty = true
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // An empty list with showList false shows the progress view and sends a request. An empty
        // list with showList true still goes on to buildListView.
        if (teamData.isEmpty() && !showList) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
    }

    override fun updateEmptyViewText() {
        // The group label from ConfigurationCache fills the placeholder in the no-available
        // string.
        requireView().findViewById<TextView>(R.id.emptyView).text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.GroupLabel)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
