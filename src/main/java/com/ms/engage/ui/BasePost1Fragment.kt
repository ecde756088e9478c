/*
 * Shows a swipe-to-refresh list of feed posts and leaves fetching and filling the list to
 * subclasses through sendRequest, onRefresh, onLoadMore and setListData. onCreateView creates the
 * UI handler and inflates the layout, onActivityCreated wires the refresh listener and empty view,
 * and onResume calls setListData every time the fragment resumes. buildListView then creates the
 * adapter once, or pushes feedsList into the existing one and sets its footer from the list size.
 * Reaction icon clicks open the member reaction list, the like button shows a reaction popup, and
 * the acknowledge button sends a request.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.Post
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.model.MModel

abstract class BasePost1Fragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener, ReactionView.SelectedReactionListener, OnItemClick, ICacheModifiedListener, IUIHandlerListener
{
    // The adapter receives this same list when it is created and again through setData on later
    // rebuilds.
    var feedsList: ArrayList<Feed?> = ArrayList()
    var isReqSend: Boolean = false
    private var popupWindow: RelativePopupWindow? = null
    // In this class it is only read by buildListView, where true forces the footer off on an
    // existing adapter whatever the list size.
    var isGotEmpty: Boolean = false
    private var postAdapter: ProjectPostAdapterNew? = null
    // mHandler is set in onCreateView and parentActivity in onActivityCreated, so reading either
    // earlier throws UninitializedPropertyAccessException.
    lateinit var mHandler: MangoUIHandler
    lateinit var parentActivity: BaseActivity

    abstract fun sendRequest()
    abstract fun updateEmptyText()
    abstract override fun onRefresh()
    abstract fun setListData(showList: Boolean = false)
    abstract override fun onLoadMore()

    // Hides the compose button once the last item of the list is visible
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        // Attached only while the list has more than five items. For example, with 12 items the
        // button is hidden when the last visible position is 11 and shown again once the user
        // scrolls back up.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val llm = recyclerView.getLayoutManager() as LinearLayoutManager
            val composeButton = parentActivity.findViewById<TextAwesome>(R.id.compose_btn)
            val lastItemPosition = llm.findLastVisibleItemPosition()
            if (lastItemPosition == llm.itemCount - 1)
                composeButton.visibility = View.GONE
            else
                composeButton.visibility = View.VISIBLE

            super.onScrolled(recyclerView, dx, dy)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The handler is built before the view exists, with this fragment as its listener.
        mHandler = MangoUIHandler(activity, this)
        // The layout is inflated without a parent, which is why the lint warning is suppressed.
        return inflater.inflate(R.layout.posts_list, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException if the host activity is not a BaseActivity.
        parentActivity = activity as BaseActivity

        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), context)

        UiUtility.setRecyclerDecoration(requireView().findViewById<EmptyRecyclerView>(R.id.postsList), R.id.emptyView, activity, null)

        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout?)!!.setOnRefreshListener(this)

        (requireView().findViewById(R.id.postsList) as EmptyRecyclerView).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))

        // Runs after the empty view is attached, so subclasses can fill in its text.
        updateEmptyText()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the adapter makes the next buildListView create a fresh one bound to the
        // recreated RecyclerView.
        postAdapter = null
    }

    override fun onResume() {
        super.onResume()
        // Reloads with the default showList of false on every resume.
        setListData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Request code 1000 reloads the data with showList set to true and rebuilds the list.
            1000 -> {
                setListData(true)
                buildListView()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        postAdapter = null
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.like_txt -> {
                // The like button's tag must hold the Feed, otherwise the click is ignored.
                if ((v.tag == null) || (v.tag !is Feed))
                    return

                val feed = v.tag as Feed
                popupWindow = UiUtility.showAddaReactionDialog(feed, parentActivity as BaseActivity, this)

                if ((popupWindow != null) && popupWindow!!.isShowing)
                    popupWindow!!.dismiss()
                else
                    popupWindow!!.showOnAnchor(v, 1, 3, false)
            }

            // For every reaction icon the tag is cast to Feed without a check, and the reaction
            // type string picks the list the next screen opens on.
            R.id.reaction_like_img, R.id.reaction_count_total -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Like")
            }

            R.id.reaction_superlike_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "SuperLike")
            }

            R.id.reaction_haha_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Haha")
            }

            R.id.reaction_yay_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Yay")
            }

            R.id.reaction_wow_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Wow")
            }

            R.id.reaction_sad_img -> {
                val feed = v.tag as Feed
                openReactionList(feed, feed.id, "Sad")
            }

            R.id.ackPostBtn -> {
                // The tag must be a Post, and its id is read through the MModel type.
                val mModel: MModel = v.tag as Post
                if (Utility.isNetworkAvailable(context)) {
                    (parentActivity as PostListView).headerBar.showProgressLoaderInUI()
                    // Runs only with a network connection, and otherwise the click does nothing.
                    // The progress loader cast above requires the host to be a PostListView.
                    RequestUtility.sendAckPostRequest(parentActivity, parentActivity, mModel.id, Engage.felixId)
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {

    }

    // On the first call the adapter is created, and the footer is switched off only when at least
    // 10 feeds exist. Later calls set the footer from full pages: 20 feeds gives 20 % 10 == 0, so
    // the footer is off, 15 feeds leaves it on, and an empty list or isGotEmpty also leaves it on.
    fun buildListView() {
        Log.d("BasePostFragment", "BuildListView BAse Post")
        if (postAdapter == null) {
            postAdapter = ProjectPostAdapterNew(activity as BaseActivity, context, feedsList, requireView().findViewById(R.id.postsList), this, this)

            if (feedsList.size >= 10)
                postAdapter?.setNoFooter(true)
            postAdapter!!.isScheduleOrDraftPost = true
            requireView().findViewById<EmptyRecyclerView>(R.id.postsList)?.adapter = postAdapter
        } else {
            if (isGotEmpty)
                postAdapter!!.setNoFooter(false)
            else if (feedsList.isEmpty())
                postAdapter!!.setNoFooter(false)
            else {
                if (feedsList.size % 10 == 0)
                    postAdapter!!.setNoFooter(true)
                else
                    postAdapter!!.setNoFooter(false)
            }

            postAdapter!!.setData(feedsList)
            postAdapter!!.notifyDataSetChanged()
        }

        // Swipe refresh is enabled only once the list has been built.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isEnabled = true

        // The compose-button scroll listener is used only for lists longer than five items, so
        // short lists keep the button visible.
        if (feedsList.size > 5)
            requireView().findViewById<EmptyRecyclerView>(R.id.postsList)?.addOnScrollListener(scrollListener)
        else
            requireView().findViewById<EmptyRecyclerView>(R.id.postsList)?.removeOnScrollListener(scrollListener)

        // An empty list expands the tab layout, but only when the host is a PostListView.
        if (feedsList.isEmpty()) {
            if (parentActivity is PostListView)
                (parentActivity as PostListView).expandTabLayout()
        }
    }

    override fun onItemClick(view: View?, position: Int) {
        // Only applies an enter animation, with no navigation done here.
        parentActivity!!.overridePendingTransition(R.anim.slide_in_to_top_fast, 0)
    }

    // Both cached like lists are cleared first so the reaction screen starts empty. The counts are
    // sent in a fixed order (like, superlike, haha, yay, wow, sad), and the result comes back
    // under request code 4.
    private fun openReactionList(feed: Feed, feedId: String, type: String) {

        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(context, ListMemberReactionListView::class.java)
        intent.putExtra("feedId", feedId)
        intent.putExtra("type", type)
        intent.putExtra("from", 1)
        val reactionCountList = ArrayList<String?>()
        reactionCountList.add(feed.likeCount.toString())
        reactionCountList.add(feed.superlikeCount.toString())
        reactionCountList.add(feed.hahaCount.toString())
        reactionCountList.add(feed.yayCount.toString())
        reactionCountList.add(feed.wowCount.toString())
        reactionCountList.add(feed.sadCount.toString())

        intent.putExtra("reactionCount", reactionCountList)
        intent.putExtra("inital_reaction_type", type)
        // The flag is set on the host activity before the new screen is started.
        parentActivity.isActivityPerformed = true
        parentActivity.startActivityForResult(intent, 4)
    }
}
