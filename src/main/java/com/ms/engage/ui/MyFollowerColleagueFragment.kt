/*
 * Shows the user's followers from MAColleaguesCache.followers. setListData copies them into
 * userData and sends a request when the list is empty. sendRequest does nothing without a view and
 * otherwise marks a request as pending.
 */
package com.ms.engage.ui

import ms.imfusion.model.MModel
import android.view.View
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class MyFollowerColleagueFragment : BaseColleaguesFragment() {

    override fun sendRequest() {
        if (view == null)
            return
        RequestUtility.sendMyFollowersRequest(parentActivity, null, null, true)
        isReqSend = true
    }

    override fun setListData(showList: Boolean) {
        userData.clear()
        val followers = MAColleaguesCache.followers

        if (!followers.isEmpty()) {
            userData.addAll(followers as Collection<MModel>)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isGotEmpty = true
        // isReqSend stops a second request while one is still out, even when the list is empty.
        if (userData.isEmpty() && !showList && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }

        // The large progress view is shown again whenever Cache.myFollowerPplReqSend is 1, even
        // after the list was built above.
        if (Cache.myFollowerPplReqSend == 1) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
        }
    }

    override fun onLoadMore() {
    }
}
