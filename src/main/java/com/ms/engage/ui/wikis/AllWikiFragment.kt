/*
 * Shows the cached list of all wikis in a swipe-to-refresh list. The list is read from a shared
 * Post placeholder in Cache that the constructor creates once and reuses. setListData copies that
 * Post's children into wikiList. It then either asks for the first page when nothing is cached, or
 * shows the list and starts a refresh from offset 0 until Cache.isAllWikiParse is set. handleUI
 * always redraws with showList true, so a response never asks for another page.
 */
package com.ms.engage.ui.wikis

import android.os.Message
import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility

class AllWikiFragment : BaseWikiListFragment() {

    companion object {
        const val TAG: String = "AllWikiFragment"
        /**
         * Each getInstance call replaces this with a new fragment.
         */
        var instance1: AllWikiFragment? = null

        fun getInstance(): AllWikiFragment {
            instance1 = AllWikiFragment()
            return instance1 as AllWikiFragment
        }
    }

    /**
     * Runs on every construction but creates the placeholder only once, so later instances read
     * the same cached posts.
     */
    init {
        if (Cache.masterPostList[Constants.ALL_WIKIS_ID] == null) {
            val post = Post(Constants.ALL_WIKIS_ID)
            post.name = BaseActivity.baseIntsance.get()?.getString(R.string.str_recent)
            post.uiParentId = "0"
            post.isExplored = true
            post.type = 5
            Cache.masterPostList[post.id] = post
        }
        Cache.allWikis = Cache.masterPostList[Constants.ALL_WIKIS_ID]
    }

    override fun handleUI(message: Message) {
        setListData(true)
    }

    override fun onItemClick(selPost: Post) {
        if (postAdapter != null) {
            parentActivity.attachProjectFragment(selPost)
        }
    }

    override fun onRefresh() {
        RequestUtility.getWikisByIdType(
            parentActivity, Constants.ALL_WIKIS_ID, "", context, 384, 0, 20, false
        )
    }

    override fun sendRequest() {
        // The offset is the number of posts already cached: with 40 cached posts this asks for 20
        // more starting at offset 40.
        RequestUtility.getWikisByIdType(
            parentActivity, Constants.ALL_WIKIS_ID, "",
            context, 384, Cache.allWikis.posts.size, 20, false
        )
    }

    override fun setEmptyViewText() {
        val emptyViewText = requireView().findViewById<TextView>(R.id.emptyView)
        emptyViewText.text = String.format(
            getString(R.string.str_format_no_available),
            getString(R.string.str_wikis)
        )
    }

    override fun setListData(showList: Boolean) {
        wikiList.clear()
        if (Cache.allWikis != null && Cache.allWikis.posts.size > 0) {
            wikiList.addAll(Cache.allWikis.posts)
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        // A request is sent only when nothing is cached, the caller did not force the list, and
        // the server has not already reported an empty result.
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()

            // The refresh is skipped while a post notification is being handled, and also when no
            // network is available.
            if (!Cache.isAllWikiParse && !Cache.isFromPostNotification) {
                if (Utility.isNetworkAvailable(context)) {
                    swipeRefreshLayout.isRefreshing = true
                    onRefresh()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
