/*
 * Shows pinned wikis from a shared Post placeholder in Cache, using request code 183. sendRequest
 * asks for the next page and marks a request in flight. handleUI takes responses to 183, clears
 * that mark, records whether zero items came back, and redraws through setListData(false).
 * Messages with arg2 4 and all other messages go to BaseWikiListFragment.handleUI. After the list
 * is shown, a refresh from offset 0 runs while Cache.isPinnedWikiParse is false, no post
 * notification is being handled, and a network is available.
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

class PinnedWikiFragment : BaseWikiListFragment() {

    companion object {
        const val TAG: String = "PinnedWikiFragment"
        /**
         * Each getInstance call replaces this with a new fragment.
         */
        var instance1: PinnedWikiFragment? = null

        fun getInstance(): PinnedWikiFragment {
            instance1 = PinnedWikiFragment()
            return instance1 as PinnedWikiFragment
        }
    }

    init {
        if (Cache.masterPostList[Constants.PINNED_WIKI_ID] == null) {
            val post = Post(Constants.PINNED_WIKI_ID)
            // This placeholder is titled with the pinned-wiki string rather than the recent one,
            // and it is created only once.
            post.name = BaseActivity.baseIntsance.get()?.getString(R.string.str_pinned_wiki)
            post.uiParentId = "0"
            post.isExplored = true
            post.type = 5
            Cache.masterPostList[post.id] = post
        }
        Cache.pinnedWikis = Cache.masterPostList[Constants.PINNED_WIKI_ID]
    }

    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    183 -> {
                        // When arg2 is 4, the base class shows obj's text and ends the loading;
                        // nothing is asked again, so a failing server is not asked in a loop.
                        if (message.arg2 == 4) {
                            super.handleUI(message)
                            return
                        } else {
                            setReqSend(false)
                            // obj is read as an Int: 0 sets the got-empty flag, so an empty list
                            // then stops asking. A null obj leaves the flag unchanged.
                            message.obj?.let {
                                setGotEmpty((it as Int) == 0)
                            }
                        }
                        // Redraws with showList false, so a still-empty list with no empty result
                        // sends a further request.
                        setListData(false)
                    }

                    else -> super.handleUI(message)
                }
            }

            else -> super.handleUI(message)
        }
    }

    override fun onRefresh() {
        RequestUtility.getWikisByIdType(
            parentActivity, Constants.PINNED_WIKI_ID, "", context,
            183, 0, 20, false
        )
    }

    override fun sendRequest() {
        // Pages by the shown count: with 20 pinned wikis listed, this asks for 20 more starting at
        // offset 20.
        RequestUtility.getWikisByIdType(
            parentActivity, Constants.PINNED_WIKI_ID, "",
            context, 183, wikiList.size, 20, false
        )
        // Marks a request as in flight. A 183 response, an error included, clears this flag.
        setReqSend(true)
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
        if (Cache.pinnedWikis != null && Cache.pinnedWikis.posts.size > 0) {
            wikiList.addAll(Cache.pinnedWikis.posts)
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        // Asks only when the list is empty, the caller did not force it to show, and no empty
        // result has been recorded. Otherwise the list or empty view is built.
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()

            // The refresh asks for the first page again, so the cached posts are replaced from the
            // server while the shown list stays visible.
            if (!Cache.isPinnedWikiParse && !Cache.isFromPostNotification) {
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
