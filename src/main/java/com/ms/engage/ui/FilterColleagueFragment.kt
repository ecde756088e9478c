/*
 * Shows the colleagues matching parentActivity.filterUsers. Rows are read only from
 * MAColleaguesCache.locationBaseEveryone, and both the first request and paging go through
 * sendEveryoneFilterUserRequest. Both requests pass "200". sendRequest passes "0" and onLoadMore
 * passes the number of rows already cached.
 */
package com.ms.engage.ui

import ms.imfusion.model.MModel
import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class FilterColleagueFragment : BaseColleaguesFragment() {

    /**
     * Unlike setListData, this neither checks nor sets isReqSend, so each call sends a request.
     * For example, 200 cached rows send "200".
     */
    override fun onLoadMore() {
        val lastIdx = MAColleaguesCache.locationBaseEveryone.size
        RequestUtility.sendEveryoneFilterUserRequest(parentActivity, "200", "" + lastIdx, parentActivity.filterUsers)
    }

    override fun sendRequest() {
        RequestUtility.sendEveryoneFilterUserRequest(parentActivity, "200", "0", parentActivity.filterUsers)
    }

    /**
     * Rebuilds the colleague list from the filtered users cache.
     * @param showList when false and the list is empty, a request for filtered users is sent.
     */
    override fun setListData(showList: Boolean) {
        // The list is rebuilt from scratch, so rows from an earlier filter do not linger.
        userData.clear()

        //toggle visibility
        parentActivity.findViewById<View>(R.id.search_box_layout).visibility = View.GONE

        val pplList = MAColleaguesCache.locationBaseEveryone
        userData.addAll(pplList as Collection<MModel>)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        isGotEmpty = true

        // isReqSend lets an empty cache trigger only one automatic request. Later empty rebuilds
        // just build the empty list and hide the spinner.
        if (userData.isEmpty() && !showList && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
            isReqSend = true
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
