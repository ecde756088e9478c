/*
 * Fills the shared colleague list from BaseColleaguesFragment with the "everyone" rows in
 * MAColleaguesCache, and asks RequestUtility.sendEveryoneRequest for more. setListData picks the
 * source vector: the plain everyone vector when no locations are selected, otherwise the
 * location-based one. onLoadMore passes "200" and the number of rows already cached. sendRequest
 * passes "1000" and "0". The isReqSend flag, kept in the base class, stops onLoadMore from sending
 * again while it stays true.
 */
package com.ms.engage.ui

import ms.imfusion.model.MModel
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import ms.imfusion.collection.MModelVector

class EveryoneColleagueFragment : BaseColleaguesFragment() {
    override fun onLoadMore() {
        val sc = parentActivity.findViewById<EditText>(R.id.filter_edit_text)
        val len = sc.text.length

        // Paging is skipped whenever the filter box holds any text.
        if (len == 0) {
            if (!isReqSend) {
                // The location-based count is used only when office locations are on, at least one
                // location is selected and that cache already has rows. For example, 40 cached
                // rows send "40".
                if (Engage.isOfficeLocation && Cache.selectedLocations.size > 0 && MAColleaguesCache.locationBaseEveryone.size > 0) {
                    val ln = MAColleaguesCache.locationBaseEveryone.size
                    RequestUtility.sendEveryoneRequest(parentActivity, "200", "" + ln, Cache.selectedLocations)
                } else {
                    if (MAColleaguesCache.everyone.size > 0) {
                        val ln = MAColleaguesCache.everyone.size
                        RequestUtility.sendEveryoneRequest(parentActivity, "200", "" + ln, Cache.selectedLocations)
                    }
                }
                isReqSend = true
            }
        }
    }

    override fun sendRequest() {
        if (view != null) {
            // Nothing is sent unless the fragment currently has a view.
            RequestUtility.sendEveryoneRequest(parentActivity, "1000", "0", Cache.selectedLocations)
            isReqSend = true
        }
    }

    override fun setListData(showList: Boolean) {
        userData.clear()

        // An empty selection reads the plain everyone vector. Any selected location switches to
        // the location-based vector.
        val pplList: MModelVector =
            if (Cache.selectedLocations.isEmpty()) MAColleaguesCache.everyone
            else MAColleaguesCache.locationBaseEveryone
        userData.addAll(pplList as Collection<MModel>)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false

        // The spinner shows and a fetch starts only when nothing is cached, showList is false and
        // Cache.everyonePplReqSend is not 1. Otherwise the list is built from whatever is cached,
        // even if that is nothing.
        if (userData.isEmpty() && !showList && Cache.everyonePplReqSend != 1) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            buildListView()
        }
        // This runs after the branch above, so a built list still shows the spinner while
        // everyonePplReqSend is 1 and no location is selected.
        if (Cache.everyonePplReqSend == 1 && Cache.selectedLocations.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
