/*
 * Lists projects, picking the new or old group request in RequestUtility by isNewServer, both
 * called with the "projects" type. setListData fills teamData from MATeamsCache. It uses
 * allFilteredProjects when parentActivity.filterCatID is not "0" and the full list otherwise. It
 * sends a request when nothing is cached and showList is false.
 */
package com.ms.engage.ui

import com.ms.engage.Cache.Project
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility

class AllProjectFragment : BaseTeamFragment() {

    override fun onLoadMore() {
        if(isNewServer) RequestUtility.sendAllGroupsRequestNew(parentActivity,context,"projects")
        else RequestUtility.sendAllGroupsRequest(parentActivity,context,"projects")
    }

    override fun sendRequest() {
        if(isNewServer) {
            // With a network, an active filter and isGotEmpty still false, old filtered results
            // are cleared before the new request refills them.
            if(Utility.isNetworkAvailable(parentActivity) && !isGotEmpty && parentActivity.filterCatID != "0") {
                MATeamsCache.allFilteredProjects.clear()
            }
            RequestUtility.sendAllGroupsRequestNew(parentActivity,context,"projects")
        }
        else RequestUtility.sendAllGroupsRequest(parentActivity,context,"projects")
    }

    override fun setListData(showList: Boolean) {
        teamData.clear()
        if(parentActivity.filterCatID != "0"){
            if(MATeamsCache.allFilteredProjects.size > 0)  teamData.addAll(MATeamsCache.allFilteredProjects as Collection<Project?>)
        }else {
            // On the new server the list includes pinned projects; otherwise getAllProjects is
            // used.
            val allProjectsWithPinned = if (isNewServer) MATeamsCache.getAllProjectsWithPinned() else MATeamsCache.getAllProjects()
            if (allProjectsWithPinned.size > 0) teamData.addAll(allProjectsWithPinned)
        }
        // Any list under 1000 entries sets isGotEmpty, for example 40 projects. Nothing here
        // resets it, so sendRequest afterwards stops clearing allFilteredProjects.
        if(teamData.size < 1000)isGotEmpty = true
        (requireView().findViewById(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false
        if (teamData.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
    }

    override fun updateEmptyViewText() {
        // The empty-state text uses the configured ProjectLabel in place of a fixed word.
        requireView().findViewById<TextView>(R.id.emptyView).text = String.format(getString(R.string.str_format_no_available),ConfigurationCache.ProjectLabel)
    }

}
