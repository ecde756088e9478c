/*
 * Shows draft wikis, stored as the posts of one Post registered in Cache.masterPostList under
 * Constants.DRAFT_WIKIS_ID. Construction makes sure that entry exists and points Cache.draftWikis
 * at it. Requests of type 185 go through RequestUtility.getWikisByIdType, and handleUI turns their
 * results into a toast or a redraw from the cache.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.ui.wikis.BaseWikiListFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

/*
 * Draft Wiki List Screen
 */
class DraftWikisFragment : BaseWikiListFragment() {

    companion object {
        var instance1: DraftWikisFragment? = null
        const val TAG = "DraftWikisFragment"

        /**
         * Every call builds a new fragment, so the init block below runs again.
         */
        fun getInstance(): DraftWikisFragment {
            instance1 = DraftWikisFragment()
            return instance1 as DraftWikisFragment
        }
    }

    init {
        // Register the draft wikis post when it is not cached yet
        if (Cache.masterPostList[Constants.DRAFT_WIKIS_ID] == null) {
            val post = Post(Constants.DRAFT_WIKIS_ID)
            post.name = BaseActivity.baseIntsance.get()?.getString(R.string.str_dm_draft_list)
            post.uiParentId = "0"
            post.isExplored = true
            post.type = 5
            Cache.masterPostList.put(post.id, post)
        }
        // Runs on every construction, so Cache.draftWikis always refers to the entry in
        // masterPostList.
        Cache.draftWikis = Cache.masterPostList[Constants.DRAFT_WIKIS_ID] as Post
    }

    override fun handleUI(msg: Message) {
        // Every message first triggers a redraw with showList true, before its code is checked.
        if (view != null) setListData(true)
        when (msg.what) {
            1 -> {
                // 185: draft wikis request
                if (msg.arg1 == 185) {
                    when (msg.arg2) {
                        // request failed
                        4 -> {
                            val ch = msg.obj.toString()
                            MAToast.makeText(parentActivity, ch, Toast.LENGTH_SHORT)
                        }
                        else -> {
                            reqSend = false
                            if (msg.obj != null) {
                                // A count of 0 sets gotEmpty, so the setListData(false) call below
                                // shows the empty view instead of requesting again. A non-zero
                                // count with an empty cache sends sendRequest once more.
                                gotEmpty = ((msg.obj as Int) == 0)
                            }
                            if (view != null) setListData(false)
                        }
                    }
                } else {
                    super.handleUI(msg)
                }
            }
            else -> super.handleUI(msg)
        }
    }

    override fun onRefresh() {
        // Passes 0 where sendRequest passes the number of cached draft wikis; both calls pass 20.
        RequestUtility.getWikisByIdType(parentActivity, Constants.DRAFT_WIKIS_ID, "", context,
            185, 0, 20, false)
    }

    override fun sendRequest() {
        RequestUtility.getWikisByIdType(parentActivity, Constants.DRAFT_WIKIS_ID, "", context,
            185, Cache.draftWikis.posts.size, 20, false)
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    /**
     * Rebuilds wikiList from Cache.draftWikis. It requests only when that copy is empty, showList
     * is false and the last reply was not empty.
     */
    override fun setListData(showList: Boolean) {
        wikiList.clear()
        if (Cache.draftWikis != null && Cache.draftWikis.posts.size > 0)
            wikiList.addAll(Cache.draftWikis.posts)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (wikiList.isEmpty() && !showList && !gotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // A refresh also needs a network connection, so when offline the cached list is shown
            // without starting the spinner.
            if (!Cache.isDraftWikiParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(
                    context
                )
            ) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    override fun updateEmptyView() {
        // Attaches the empty layout to the recycler as its empty view, then sets the draft image
        // and the draft empty text.
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.wikiRecycler).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.draft_wiki_empty)
        requireView().findViewById<TextView>(R.id.emptyView).text = getString(R.string.str_draft_post_empty_msg)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
