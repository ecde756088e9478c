/*
 * Colleague list fragment that shows recently accessed people from RecentCache and makes no
 * network request. sendRequest and onRefresh only stop the refresh spinner, and setListData
 * rebuilds the list from the cache. onCreate sets isRecentFragment before the view exists, and the
 * empty state uses the recent-people image and text.
 */
package com.ms.engage.ui

import ms.imfusion.model.MModel
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.RecentCache
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

class RecentColleagueFragment : BaseColleaguesFragment() {

    /**
     * Nothing is fetched; the spinner is stopped and isReqSend is set to mark the request as done.
     */
    override fun sendRequest() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isReqSend = true
    }

    override fun onLoadMore() {
        //onLoadMore not required;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRecentFragment = true
    }

    /**
     * The list is cleared first, so an empty cache leaves it empty; isGotEmpty is set, progress
     * hidden and the list rebuilt whatever showList says.
     */
    override fun setListData(showList: Boolean) {
        userData.clear()
        val recently = RecentCache.recentlyAccessedPeople
        if (recently.isNotEmpty()) {
            userData.addAll(recently as Collection<MModel>)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        isGotEmpty = true
        requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
        buildListView()
    }

    /**
     * The offline empty layout is reused as the empty view, with its first text line and the
     * emptyView text hidden.
     */
    override fun updateEmptyViewText() {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
            .setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.recent_empty)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).setText(R.string.str_no_recent_people)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide()
        requireView().findViewById<TextView>(R.id.emptyView).hide()
    }

    /**
     * A pull to refresh just reads the cache again.
     */
    override fun onRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        setListData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
