/*
 * Shows the colleagues held in MAColleaguesCache as a list. setListData copies the cache into
 * userData. If nothing is cached and no request has gone out, it asks sendRequest to refresh, and
 * otherwise it builds the list.
 */
package com.ms.engage.ui

import ms.imfusion.model.MModel
import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility

class IAmFollowingColleagueFragment : BaseColleaguesFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setListData(showList: Boolean) {
        // The list is rebuilt from scratch each time, so stale entries from an earlier load never
        // survive.
        userData.clear()
        val colleaguesList = MAColleaguesCache.colleaguesList
        if (colleaguesList.isNotEmpty()) userData.addAll(colleaguesList as Collection<MModel>)
        val swipeRefreshLayout: SwipeRefreshLayout =
            requireView().findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setRefreshing(false)

        isGotEmpty = true
        // A request goes out only when the list is empty, the caller did not ask to show the list
        // as is, and isReqSend is not already set, so repeat calls send no duplicate refreshes.
        if (userData.isEmpty() && !showList && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge)
                .setVisibility(View.VISIBLE)
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge)
                .setVisibility(View.GONE)
            buildListView()
        }
    }

    override fun sendRequest() {
        if (view != null) {
            RequestUtility.refreshColleaguesRequest(parentActivity)
            // Set only when a view exists, so a detached fragment never marks a request as
            // pending.
            isReqSend = true
        }
    }

    override fun onLoadMore() {
    }
}
