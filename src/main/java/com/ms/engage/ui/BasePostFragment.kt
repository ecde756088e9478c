/*
 * Shared base for fragments that show posts in a swipe-to-refresh recycler list, where subclasses
 * supply loading through sendRequest, setListData, onRefresh and onLoadMore. buildListView turns
 * feedsList into adapter state and decides the footer flag. Row clicks come back through onClick:
 * reaction icons open a member list, reaction actions send like or undo requests, and the
 * acknowledge button sends an ack request. parentActivity is only set in onActivityCreated, so
 * buildListView and every click path depend on that callback having run. A post detail result with
 * request code 1000 triggers a reload.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener

/**
 * Implements the row, reaction and cache listener interfaces itself, so the adapter is built with
 * this fragment passed three times as callback arguments.
 */
abstract class BasePostFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener, ReactionView.SelectedReactionListener, OnItemClick, ICacheModifiedListener, IUIHandlerListener {
    abstract override fun onLoadMore() //OnLoadMoreListener
    abstract override fun onRefresh() //SwipeRefreshLayout.OnRefreshListener
    abstract fun sendRequest()

    /**
     * Reaction actions look up the matching entry here by equality before sending a request, and
     * buildListView hands this list to the adapter.
     */
    var feedsList: ArrayList<Feed> = ArrayList()

    /**
     * When true, later rebuilds call setNoFooter(false) whatever the list size is.
     */
    var isGotEmpty: Boolean = false


    var isReqSend: Boolean = false

    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parentActivity: BaseActivity

    /**
     * Created in onCreateView with this fragment as its listener.
     */
    lateinit var mHandler: MangoUIHandler

    /**
     * Built lazily by buildListView and cleared in onDestroyView and onDestroy, so the next build
     * binds a new adapter to the new view.
     */
    private var postAdapter: CompanyPostAdapterNew? = null

    /**
     * Set by a like_txt click; applyReactionAction and onSelectReaction dismiss it with !!, so
     * they expect a popup to have been created first.
     */
    private var reactionPopup: RelativePopupWindow? = null

    /**
     * Empties the cached like lists before launch. Counts go in the fixed order like, superlike,
     * haha, yay, wow, sad. The result goes to the activity with request code 4, not to this
     * fragment's onActivityResult.
     */
    private fun openReactionList(feed: Feed, feedId: String, type: String) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(context, ListMemberReactionListView::class.java)
        intent.putExtra("feedId", feedId)
        intent.putExtra("type", type)
        intent.putExtra("from", 1)
        intent.putExtra("reactionCount", ArrayList<String?>().apply {
            add(feed.likeCount.toString());add(feed.superlikeCount.toString());add(feed.hahaCount.toString())
            add(feed.yayCount.toString()); add(feed.wowCount.toString()); add(feed.sadCount.toString())
        })
        intent.putExtra("inital_reaction_type", type)
        parentActivity.isActivityPerformed = true
        parentActivity.startActivityForResult(intent, 4)
    }

    /**
     * The view tag must be a map with "feed" and "type" keys. "do" sends a like, "undo" sends an
     * undo, and any other type only dismisses the popup. If the feed is not in feedsList, no
     * request is sent.
     */
    private fun applyReactionAction(view: View, type: String) {
        val map = view.tag as HashMap<*, *>
        val feed = map["feed"] as Feed
        val postReaction = map["type"] as String

        reactionPopup!!.dismiss()

        if (postReaction.equals("do", true)) {
            Log.d("OLD FEED", feed.id)
            if (Utility.isNetworkAvailable(parentActivity)) {
                // The request gets the list's own element that equals the tagged feed, which is
                // the object the adapter draws.
                if (feedsList.contains(feed)) {
                    val modelFeed = feedsList[feedsList.indexOf(feed)]
                    Log.d("NEW FEED FROM LIST", modelFeed.id)
                    RequestUtility.sendLikeFeedRequest(modelFeed, parentActivity, type)
                    buildListView()
                }
            } else
                MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG)
        }
        else if (postReaction.equals("undo", true)) {
            Log.d("OLD FEED", feed.id)
            if (Utility.isNetworkAvailable(parentActivity)) {
                if (feedsList.contains(feed)) {
                    val modelFeed = feedsList[feedsList.indexOf(feed)]
                    Log.d("NEW FEED FROM LIST", modelFeed.id)
                    RequestUtility.sendUndoLikeFeedRequest(modelFeed, parentActivity, type)
                    buildListView()
                }
            } else
                MAToast.makeText(parentActivity, getString(R.string.network_error), Toast.LENGTH_LONG)
        }
    }

    /**
     * The first call creates the adapter and sets the footer flag only when there are at least 10
     * posts. Later calls set it true only when isGotEmpty is false and the size is a nonzero
     * multiple of 10. For example, 20 gives true, 23 gives false and 0 gives false.
     */
    fun buildListView() {
        Log.d("BasePostFragment", "BuildListView BAse Post")
        if (postAdapter == null) {
            // requireView throws if this runs after onDestroyView, so this method needs a live
            // view.
            postAdapter = CompanyPostAdapterNew(activity as BaseActivity, context, feedsList, requireView().findViewById<EmptyRecyclerView>(R.id.postsList), this, this, this)
            if(feedsList.size >= 10)
                postAdapter!!.setNoFooter(true)
            postAdapter!!.setPostModule(true)
            requireView().findViewById<EmptyRecyclerView>(R.id.postsList).adapter = postAdapter


        } else {
            if (isGotEmpty) {
                postAdapter!!.setNoFooter(false)
            } else if (feedsList.isEmpty()) {
                postAdapter!!.setNoFooter(false)
            } else if (feedsList.size % 10 == 0) {
                postAdapter!!.setNoFooter(true)
            } else {
                postAdapter!!.setNoFooter(false)
            }
            postAdapter!!.setFeedList(feedsList)
            postAdapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
        // The scroll listener is attached only for more than 5 posts. With 6 posts it is added,
        // and with 5 it is removed.
        if (feedsList.size > 5)
            requireView().findViewById<RecyclerView>(R.id.postsList)?.addOnScrollListener(
                    scrollListener
            )
        else
            requireView().findViewById<RecyclerView>(R.id.postsList)?.removeOnScrollListener(
                    scrollListener
            )
        // An empty list expands the tab layout, but only when the host is a PostListView.
        if(feedsList.isEmpty()){
            if (parentActivity is PostListView) {
                (parentActivity as PostListView).expandTabLayout()
            }
        }

    }

    // Hides the compose button while the last post is visible
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Hides the compose button when the adapter's last position is visible. With itemCount 12
        // and last visible position 11 it becomes GONE, and with position 9 it is VISIBLE.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager

            val composeBtn = parentActivity.findViewById<TextAwesome>(R.id.compose_btn)
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.itemCount - 1)
                composeBtn.visibility = View.GONE
            else
                composeBtn.visibility = View.VISIBLE
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * This sets parentActivity and wires the refresh and empty views, so it must run before any
     * list building or clicks.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        parentActivity = activity as BaseActivity
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.postsList), R.id.emptyView, activity, null)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<EmptyRecyclerView>(R.id.postsList).setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1000 matches the code used in onItemClick. The result code is ignored, so the list
        // reloads with showList true after any return from the detail screen.
        if (requestCode == 1000) {
            setListData(true)
            buildListView()
        }
    }

    override fun onClick(v: View?) {
        // The lambda throws a NullPointerException itself, so a null view fails with that
        // exception.
        requireNotNull(v) { throw NullPointerException() }
        when (v.id) {
            R.id.like_txt ->{
                // like_txt clicks without a Feed tag are ignored. A new popup comes from UiUtility
                // on each click, then it is dismissed if already showing, otherwise anchored to
                // the clicked view.
                if(v.tag == null)
                    return
                if(v.tag is Feed) {
                    reactionPopup = UiUtility.showAddaReactionDialog(v.tag as Feed, parentActivity, this)
                    if (reactionPopup != null && reactionPopup!!.isShowing) {
                        reactionPopup!!.dismiss()
                    } else {

                        reactionPopup!!.showOnAnchor(v, 1, 3, false)
                    }
                }
            }

            // The total-count view opens the member list with Like as the starting tab.
            R.id.reaction_like_img, R.id.reaction_count_total -> {
                var tempFeed: Feed = v.tag as Feed

                openReactionList(tempFeed, tempFeed.id, "Like")
            }

            R.id.reaction_superlike_img -> {
                var tempFeed: Feed = v.tag as Feed
                openReactionList(tempFeed, tempFeed.id, "SuperLike")
            }

            R.id.reaction_haha_img -> {
                var tempFeed: Feed = v.tag as Feed
                openReactionList(tempFeed, tempFeed.id, "Haha")
            }

            R.id.reaction_yay_img -> {
                var tempFeed: Feed = v.tag as Feed
                openReactionList(tempFeed, tempFeed.id, "Yay")
            }

            R.id.reaction_wow_img -> {
                var tempFeed: Feed = v.tag as Feed
                openReactionList(tempFeed, tempFeed.id, "Wow")
            }

            R.id.reaction_sad_img -> {
                var tempFeed: Feed = v.tag as Feed
                openReactionList(tempFeed, tempFeed.id, "Sad")
            }

            // The action views carry the feed and "do"/"undo" map that applyReactionAction reads
            // from the tag.
            R.id.reaction_like_action -> {
                applyReactionAction(v, "Like")
            }
            R.id.reaction_superlike_action -> {
                applyReactionAction(v, "SuperLike")
            }

            R.id.reaction_haha_action -> {
                applyReactionAction(v, "Haha")
            }

            R.id.reaction_yay_action -> {
                applyReactionAction(v, "Yay")
            }

            R.id.reaction_wow_action -> {
                applyReactionAction(v, "Wow")
            }

            R.id.reaction_sad_action -> {
                applyReactionAction(v, "Sad")
            }
            // Casts parentActivity to PostListView, so this branch needs that host. When offline
            // nothing happens and the button stays enabled.
            R.id.ackPostBtn -> {
                val feed: Feed = v.tag as Feed
                if (Utility.isNetworkAvailable(context)) {
                    var detailsUrl = feed.detailsURL
                    (parentActivity as PostListView).headerBar.showProgressLoaderInUI()
                    // The post id is the text after the last "/" of detailsURL, so ".../posts/482"
                    // gives "482".
                    val strPostId: String =
                            detailsUrl.substring(detailsUrl.lastIndexOf("/") + 1)
                    RequestUtility.sendAckPostRequest(parentActivity, parentActivity, strPostId, Engage.felixId)
                    // The button is disabled only once a request was sent.
                    v.isEnabled = false
                }
            }
        }
    }

    /**
     * The layout is inflated without a parent, so the root's layout params are not applied. The
     * annotation suppresses that lint warning.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mHandler = MangoUIHandler(activity, this)
        return inflater.inflate(R.layout.posts_list, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        postAdapter = null
    }

    /**
     * The URL is detailsURL, or mLink when that is null. Its last path segment becomes "id", so
     * ".../post/77" sends "77". The fragment starts the activity itself, so code 1000 returns to
     * this fragment's onActivityResult.
     */
    override fun onItemClick(view: View?, position: Int) {
        val feed: Feed = feedsList.get(position)
        val intent = Intent(context, NewReaderPostDetailActivity::class.java)
        var url = if (feed.detailsURL != null) feed.detailsURL else feed.mLink
        intent.putExtra("url", url)
        intent.putExtra("feed_id", feed.id)
        url = url.substring(url.lastIndexOf("/") + 1, url.length)
        intent.putExtra("id", url)
        intent.putExtra("projectID",feed.convId)
        intent.putExtra("post_type", feed.category)
        intent.putExtra("isFromLink", true)
        intent.putExtra("headertitle", feed.companyNewsHeader ?: "")
        intent.putExtra("showHeaderBar", true)

        parentActivity.isActivityPerformed = true
        startActivityForResult(intent, 1000)
        parentActivity.overridePendingTransition(R.anim.slide_in_to_top_fast, 0)
    }

    override fun onResume() {
        super.onResume()
        // Reload runs only when the view exists, using the default showList false.
        if (view != null)
            setListData()
    }

    /**
     * Maps popup labels to request type names, such as "HaHa" to "Haha" and "Super\nLike" to
     * "SuperLike". A throwaway View only carries the action map as its tag. An unknown label sends
     * nothing, but the popup is still dismissed.
     */
    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {

        val view = View(parentActivity)

        when (selectedReaction) {

            "Sad" -> {
                view.tag = emotion.actionMap
                applyReactionAction(view, "Sad")
            }
            "Wow" -> {
                view.tag = emotion.actionMap
                applyReactionAction(view, "Wow")
            }
            "Yay" -> {
                view.tag = emotion.actionMap
                applyReactionAction(view, "Yay")
            }
            "HaHa" -> {
                view.tag = emotion.actionMap
                applyReactionAction(view, "Haha")
            }
            "Like" -> {
                view.tag = emotion.actionMap
                applyReactionAction(view, "Like")
            }
            "Super\nLike" -> {
                view.tag = emotion.actionMap
                applyReactionAction(view, "SuperLike")
            }
        }

        reactionPopup!!.dismiss()

    }

    /**
     * onActivityResult passes true, while onResume relies on the default false.
     */
    abstract fun setListData(showList: Boolean = false)

    override fun onDestroyView() {
        super.onDestroyView()
        postAdapter = null
    }
}
