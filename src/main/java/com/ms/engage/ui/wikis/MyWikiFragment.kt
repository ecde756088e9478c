/*
 * Shows the user's own wikis from a shared Post placeholder in Cache, using request code 177.
 * handleUI picks out responses to 177: it clears the in-flight flag, records whether the server
 * returned zero items, and redraws through setListData(false). That redraw asks for another page
 * only while the list is still empty and no empty result has been recorded. Messages with arg2 4
 * and all other messages go to BaseWikiListFragment.handleUI. Once the list is shown, a refresh
 * from offset 0 also starts while Cache.isMyWikiParse is false and a network is available.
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

class MyWikiFragment : BaseWikiListFragment() {

    companion object {
        const val TAG: String = "MyWikiFragment"
        /**
         * Each getInstance call replaces this with a new fragment.
         */
        var instance1: MyWikiFragment? = null

        fun getInstance(): MyWikiFragment {
            instance1 = MyWikiFragment()
            return instance1 as MyWikiFragment
        }
    }

    /**
     * Creates the placeholder only once, so every instance shares the same cached posts through
     * Cache.myWikis.
     */
    init {
        if (Cache.masterPostList[Constants.MY_WIKIS_ID] == null) {
            val post = Post(Constants.MY_WIKIS_ID)
            post.name = BaseActivity.baseIntsance.get()?.getString(R.string.str_recent)
            post.uiParentId = "0"
            post.isExplored = true
            post.type = 5
            Cache.masterPostList[post.id] = post
        }
        Cache.myWikis = Cache.masterPostList[Constants.MY_WIKIS_ID]
    }

    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    177 -> {
                        // When arg2 is 4, the base class shows obj's text and ends the loading;
                        // nothing is asked again, so a failing server is not asked in a loop.
                        if (message.arg2 == 4) {
                            super.handleUI(message)
                            return
                        } else {
                            // Clears the in-flight flag before the list is redrawn.
                            setReqSend(false)
                            // obj is read as an Int: 0 sets the got-empty flag, so an empty list
                            // then shows the empty view instead of asking again. A null obj leaves
                            // the flag unchanged.
                            message.obj?.let {
                                setGotEmpty((it as Int) == 0)
                            }
                        }
                        // showList false lets setListData ask again only if the cache is still
                        // empty and no empty result was recorded.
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
            parentActivity, Constants.MY_WIKIS_ID, "", context,
            177, 0, 20, false
        )
    }

    override fun sendRequest() {
        // Pages by the shown count: with 20 wikis in wikiList, this asks for 20 more starting at
        // offset 20.
        RequestUtility.getWikisByIdType(
            parentActivity, Constants.MY_WIKIS_ID, "",
            context, 177, wikiList.size, 20, false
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
        if (Cache.myWikis != null && Cache.myWikis.posts.size > 0) {
            wikiList.addAll(Cache.myWikis.posts)
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = false
        // Sends a request only for an empty list that the caller did not force, and only before
        // the server has reported zero items.
        if (wikiList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()

            if (!Cache.isMyWikiParse && !Cache.isFromPostNotification) {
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
