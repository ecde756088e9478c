/*
 * Lists the "recent" wikis kept in the shared Cache and pages more in from the server through
 * RequestUtility under request id 184, 20 items at a time. Construction makes sure a placeholder
 * Post for RECENT_WIKI_ID exists in Cache.masterPostList and points Cache.recentWikis at it.
 * setListData copies that post's children into wikiList, then either requests the first page or
 * builds the list and may start a background refresh. Responses come back through handleUI, which
 * updates isReqSend and isGotEmpty and calls setListData again.
 */
package com.ms.engage.ui.wikis

import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

class RecentWikiFragment : BaseWikiListFragment() {
    init {
        // The placeholder is created only when absent, so a cached post and the children already
        // loaded into it are reused by later instances.
        if (Cache.masterPostList[Constants.RECENT_WIKI_ID] == null) {
            val post = Post(Constants.RECENT_WIKI_ID)
            val activity = BaseActivity.baseIntsance.get()
            post.name = activity?.getString(R.string.str_recent)
            post.uiParentId = "0"
            post.isExplored = true
            post.type = 5
            Cache.masterPostList[post.id] = post
        }
        Cache.recentWikis = Cache.masterPostList[Constants.RECENT_WIKI_ID]
    }


    override fun handleUI(message: Message) {
        // With showList true, setListData never sends a request, even when the list is empty; it
        // only rebuilds the list from the cache.
        setListData(true)
        when (message.what) {
            1 -> when (message.arg1) {
                // 184 is the request id passed to getWikisByIdType below
                184 -> {
                    // When arg2 is 4, the text of message.obj is shown as a toast and isReqSend is
                    // left unchanged.
                    if (message.arg2 == 4) {
                        val errorMsg = message.obj.toString()
                        MAToast.makeText(parentActivity, errorMsg, Toast.LENGTH_SHORT)
                    } else {
                        isReqSend = false
                        if (message.obj != null && message.obj is Int) {
                            // A count of 0 marks the feed as exhausted, so an empty list then
                            // shows the empty state instead of requesting again.
                            isGotEmpty = message.obj as Int == 0
                        }
                    }
                    // With showList false, another request is sent if the list is still empty and
                    // no empty result has arrived.
                    setListData(false)
                }
                else -> super.handleUI(message)
            }
            else ->
                super.handleUI(message)
        }
    }

    override fun onRefresh() {
        // A refresh always starts at offset 0 with a page size of 20.
        RequestUtility.getWikisByIdType(
            parentActivity,
            Constants.RECENT_WIKI_ID, "", context,
            184, 0, 20, false
        )
    }

    override fun sendRequest() {
        // The offset is the number of loaded items, so with 20 rows shown the next page starts at
        // item 20.
        RequestUtility.getWikisByIdType(
            parentActivity,
            Constants.RECENT_WIKI_ID, "", context,
            184, wikiList.size, 20, false
        )
    }

    override fun setEmptyViewText() {

        val emptyView = requireView().findViewById<View?>(R.id.emptyView) as TextView
        emptyView.text = String.format(
            getString(R.string.str_format_no_available),
            getString(R.string.str_wikis)
        )
    }

    override fun setListData(showList: Boolean) {
        // wikiList is rebuilt from the cache on every call, so the cache decides what rows are
        // shown.
        wikiList.clear()
        if (Cache.recentWikis != null && Cache.recentWikis!!.posts.size > 0) {
            wikiList.addAll(Cache.recentWikis!!.posts)
        }
        val refreshLayout =
            requireView().findViewById<View?>(R.id.swipeRefreshLayout) as SwipeRefreshLayout
        refreshLayout.isRefreshing = false
        // A request is sent only when nothing is cached, the caller allows it and the server has
        // not yet reported an empty result.
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            val progressBar =
                requireView().findViewById<View>(R.id.progressBar)
            progressBar.visibility = View.VISIBLE
            sendRequest()
        } else {
            val progressBar =
                requireView().findViewById<View>(R.id.progressBar)
            progressBar.visibility = View.GONE
            buildListView()
            // The background refresh runs only when the recent wikis have not been parsed yet, the
            // screen was not opened from a post notification, and a network is available.
            if (!Cache.isRecentWikiParse && !Cache.isFromPostNotification) {
                if (Utility.isNetworkAvailable(context)) {
                    val swipeRefreshLayout = requireView().findViewById<View?>(
                        R.id.swipeRefreshLayout
                    ) as SwipeRefreshLayout
                    swipeRefreshLayout.isRefreshing = true
                    onRefresh()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        const val TAG: String = "RecentWikiFragment"
        /**
         * Each getInstance call replaces this field, so it holds the most recently created
         * fragment.
         */
        var currentInstance: RecentWikiFragment? = null

        fun getInstance(): RecentWikiFragment {
            currentInstance = RecentWikiFragment()
            return currentInstance as RecentWikiFragment
        }
    }
}
