/*
 * Fills the shared team list with the user's projects, reading from one of two cache sources
 * depending on the parent activity's category filter. When filterCatID is not "0", both the
 * request and the list use the filtered path: sendAllGroupsRequestNew and
 * MATeamsCache.allFilteredProjects, keeping only entries marked isMyGroup. Otherwise the plain
 * groups request and the user's project vector are used. setListData rebuilds teamData from the
 * cache each time and then either starts a request or builds the list view.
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

class MyProjectFragment : BaseTeamFragment() {
    override fun sendRequest() {
        // Must use the same filterCatID test as setListData so that the request fills the cache
        // source that setListData reads.
        if (parentActivity.filterCatID != "0") {
            RequestUtility.sendAllGroupsRequestNew(
                parentActivity,
                context,
                "projects"
            )
        } else {
            RequestUtility.sendGroupsRequest(
                parentActivity,
                context,
                "projects",
                Utility.isServerVersion13_1(
                    context
                )
            )
        }
    }

    override fun setListData(showList: Boolean) {
        teamData.clear()
        if (parentActivity.filterCatID != "0") {
            if (MATeamsCache.allFilteredProjects.size > 0) {
                val it = MATeamsCache.allFilteredProjects.iterator()
                while (it.hasNext()) {
                    // The filtered collection is read untyped, so each element is cast to Project,
                    // and a non-Project entry would throw here.
                    val teams: Project = it.next() as Project
                    if (teams.isMyGroup) {
                        teamData.add(teams)
                    }
                }
            }
        } else {
            val vector: Vector<Project>
            // isNewServer selects the sorted project vector; otherwise the unsorted one is taken.
            vector = if (isNewServer) {
                MATeamsCache.getMySortedProject()
            } else {
                MATeamsCache.getMyProjects()
            }
            if (vector.size > 0) {
                teamData.addAll(vector)
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isGotEmpty = true
        // Example: empty teamData with showList false and projectsRequestResponse 0 shows the
        // spinner and sends a request, while the same state with a response value of 2 skips the
        // request and builds a list with no rows.
        if (teamData.isEmpty() && !showList && Cache.projectsRequestResponse != 2) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
    }

    /**
     * Load-more is ignored, so the list changes only through setListData.
     */
    override fun onLoadMore() {
    }

    override fun updateEmptyViewText() {
        // The "no available" message is formatted with the configured project label.
        requireView().findViewById<TextView>(R.id.emptyView).text = String.format(
            getString(R.string.str_format_no_available),
            ConfigurationCache.ProjectLabel
        )
    }
}
