/*
 * Shared base for fragments that show a list of hashtag feed posts and handle what the user does
 * with each row. Subclasses fill `feedData` through `setListData`, `sendRequest` and `onLoadMore`,
 * and `buildListView` binds that list to a lazily created adapter. Row clicks go through
 * `onClick`, and reaction popup picks go through `onSelectReaction` into the `handle*Reaction`
 * helpers. Server replies arrive in `cacheModified`, which flags the ones it consumes and posts
 * what=1 messages to the host's handler; `handleUI` later turns those messages into list rebuilds,
 * dialogs and toasts. `selPosition` is recorded before a child activity is started with request
 * code 13, so `onActivityResult` can refresh just that row.
 */
package com.ms.engage.ui.hashtag.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.FeedDetailsView
import com.ms.engage.ui.FeedsListRecyclerAdapter
import com.ms.engage.ui.LinkShare
import com.ms.engage.ui.ListMemberReactionListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ShareScreen
import com.ms.engage.ui.feed.FeedListenerForBaseFragment
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * The host activity must be a BaseActivity, because nearly every path casts `activity` to it to
 * reach `mHandler` or `isActivityPerformed`; any other host throws ClassCastException on the first
 * such call.
 */
abstract class BaseHashTagFeedFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, View.OnClickListener, ReactionView.SelectedReactionListener {

    var isReqSend = false
    /**
     * Stays null until the first `buildListView`; until then `notifyPosition` does nothing and
     * `openReactionList` throws.
     */
    private var feedAdapter: FeedsListRecyclerAdapter? = null
    /**
     * Reset to false by `onRefresh`. While it is true, `buildListView` hides the load-more footer
     * whatever the list size.
     */
    var isGotEmpty = false
    /**
     * Set only in `onCreate`, and only when the host implements the listener; `handleUI`
     * dereferences it with `!!` for every message whose what is not 1.
     */
    var parentActivity: FeedListenerForBaseFragment? = null
    /**
     * The row chosen in the more-actions dialog. Delete, hide, flag, open details and the 88
     * branch of `handleUI` all read it with `!!`, and each new more-actions tap with a non-empty
     * option list replaces it.
     */
    var feed: Feed? = null
    /**
     * Called with the default false from `onResume`, and with an explicit false after successful
     * 7/367 and 514 replies and after a confirmed hide.
     */
    abstract fun setListData(showList: Boolean = false)
    private var moreActionsDialog: Dialog? = null
    /**
     * Links of the last row whose more-actions tag carried a "feedLink" entry. If a later tag has
     * no such entry, the old value is kept.
     */
    private var feedLink: ArrayList<Int>? = null
    /**
     * The popup most recently opened from `like_layout`. Every `handle*Reaction` dismisses it with
     * `!!`, so they assume a popup was created first.
     */
    private var reactionPopup: RelativePopupWindow? = null
    /**
     * Backing list shared with the adapter. Positions stored in row tags index straight into it,
     * so it must match what the adapter shows.
     */
    var feedData = ArrayList<Feed>()
    /**
     * Row to refresh after the current action or child screen; -1 means none, and
     * `notifyPosition(-1)` redraws the whole list.
     */
    var selPosition = -1
    
    companion object {
        /**
         * Key passed to ProgressDialogHandler so the processing dialog shown by delete or hide can
         * be dismissed from `cacheModified` or `handleUI`.
         */
        const val DIALOG_CHOICE_PROCESSING = "3"
    }

    /**
     * Uses `requireView`, so it depends on `onCreateView` having returned the inflated layout. It
     * styles the swipe layout, decorates the list, links the empty text view and registers this
     * fragment as the refresh listener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList), R.id.emptyView, activity, null)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList).setEmptyView(requireView().findViewById<TextView>(R.id.emptyViewText))
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast happens only when the host implements the listener; otherwise `parentActivity`
        // stays null.
        if (activity is FeedListenerForBaseFragment) {
            parentActivity = activity as FeedListenerForBaseFragment
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The layout is inflated with no parent, so its root layout params are not taken from
        // `container`; the lint suppression above covers that.
        return inflater.inflate(R.layout.hash_tag_feed_list, null, false)
    }

    /**
     * Every child screen started from this fragment uses request code 13; other codes go to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        Log.d("", "onActivityResult -resultCode" + resultCode + "requestCode" + requestCode)
        when (requestCode) {
            13 -> {
                // A detached fragment cannot finish or refresh anything, so the result is dropped.
                if (activity == null) return
                // Result code 100 finishes the host with RESULT_OK instead of refreshing the list.
                if (resultCode == 100) {
                    (activity as BaseActivity).isActivityPerformed = true
                    activity!!.setResult(Activity.RESULT_OK)
                    activity!!.finish()
                } else if (selPosition != -1 && feedAdapter != null) {
                    notifyPosition(selPosition)
                    selPosition = -1
                } else {
                    // With no recorded row or no adapter yet, the whole list is rebuilt.
                    buildListView()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The tag type depends on the clicked id: a Feed for reaction counts, like and comment views;
     * an Int position for content, pin, copy and mark-read; a HashMap for more-actions and
     * reaction actions. A wrong tag type throws ClassCastException.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            // Tapping a reaction count opens the member list starting on that reaction type; the
            // total count opens it on "Like".
            R.id.reaction_like_img, R.id.reaction_count_total -> {
                val item = v.tag as Feed
                openReactionList(item, item.id, "Like")
            }
            R.id.reaction_superlike_img -> {
                val item = v.tag as Feed
                openReactionList(item, item.id, "SuperLike")
            }
            R.id.reaction_haha_img -> {
                val item = v.tag as Feed
                openReactionList(item, item.id, "Haha")
            }
            R.id.reaction_yay_img -> {
                val item = v.tag as Feed
                openReactionList(item, item.id, "Yay")
            }
            R.id.reaction_wow_img -> {
                val item = v.tag as Feed
                openReactionList(item, item.id, "Wow")
            }
            R.id.reaction_sad_img -> {
                val item = v.tag as Feed
                openReactionList(item, item.id, "Sad")
            }
            // Action buttons inside the reaction popup send or undo that reaction.
            R.id.reaction_like_action -> handleLikeReaction(v)
            R.id.reaction_superlike_action -> handleSuperLikeReaction(v)
            R.id.reaction_haha_action -> handleHahaReaction(v)
            R.id.reaction_yay_action -> handleYayReaction(v)
            R.id.reaction_wow_action -> handleWowReaction(v)
            R.id.reaction_sad_action -> handleSadReaction(v)
            // The tag is the row position. The feed opens only when the position is inside
            // `feedData` and the feed id parses to a positive Int; a non-numeric id makes `toInt`
            // throw.
            R.id.smContentView -> {
                val tag = v.tag as Int
                val id = v.id
                selPosition = tag
                if (id != -1) {
                    if (tag >= 0 && feedData.size != 0 && feedData.size > tag) {
                        val feed = feedData[tag]
                        if (feed.id.toInt() > 0)
                            openFeedDetails(feed, false)
                    } else {
                        val message = (activity as BaseActivity)
                                .mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable))
                        (activity as BaseActivity).mHandler.sendMessage(message)
                    }
                }
            }
            // Chooses by category: 6 opens details with comments focused, and 3 sends an "ALL"
            // like and marks the feed liked at once. Any other category except 4, when not yet
            // acknowledged, toggles the reaction popup. Otherwise the feed is marked read if
            // unseen and liked if not yet liked; for example, category 4, unseen and unliked gives
            // both a read request and an "ALL" like.
            R.id.like_layout -> if (v.tag is Feed) {
                val feed = v.tag as Feed
                // The row position is kept in a second tag keyed by the layout id; without it
                // `selPosition` becomes -1 and the whole list is refreshed.
                selPosition = if (v.getTag(R.id.like_layout) != null) {
                    v.getTag(R.id.like_layout) as Int
                } else -1
                val cate = feed.intCategory
                if (cate != -1 && cate == 6) {
                    openFeedDetails(feed, true)
                } else if (cate != -1 && cate == 3) {
                    sendLikeRequest(feed, "ALL")
                    feed.isLiked = true
                    notifyPosition(selPosition)
                } else if (cate != 4 && !feed.isAcked) {
                    // A second tap while the popup is open only closes it.
                    if (reactionPopup != null && reactionPopup!!.isShowing) {
                        reactionPopup!!.dismiss()
                    } else {
                        reactionPopup = UiUtility.showAddaReactionDialog(feed, activity, this)
                        reactionPopup?.showOnAnchor(v, 1, 3, true)
                    }
                } else {
                    if (feed.isUnseen)
                        markFeedAsReadAndNotify(feed, selPosition)

                    if (!feed.isLiked)
                        sendLikeRequest(feed, "ALL")
                }
            }
            // Opens ShareScreen with share value 207 for this feed id; the result comes back
            // through request code 13 and refreshes the row saved in `selPosition`.
            R.id.comment_layout -> {
                if (v.tag is Feed) {
                    val feed = v.tag as Feed
                    if (v.getTag(R.id.comment_layout) != null) {
                        selPosition = v.getTag(R.id.comment_layout) as Int
                    }
                    val intent = Intent(activity, ShareScreen::class.java)
                    intent.putExtra("shareValue", 207)
                    intent.putExtra("feedId", feed.id)
                    (activity as BaseActivity).isActivityPerformed = true
                    startActivityForResult(intent, 13)
                }
            }
            R.id.comment_count_layout -> {
                if (v.tag is Feed) {
                    openFeedDetails(v.tag as Feed, true)
                }
            }
            // Toggles watch state. Example: an unwatched feed gives newWatchStatus "U"; unless its
            // sub category is already "U", it is marked watched, put at index 0 of the cached
            // watch lists and marked read if unseen. A watched feed gives "N" and is removed. The
            // request carries both the old and the new sub category.
            R.id.pin_it, R.id.pin_it_btn_parent -> {
                val position = v.tag as Int
                selPosition = position
                val feed = feedData[position]
                // On older servers the tap does nothing, though `selPosition` has already been
                // overwritten.
                if (!Utility.isServerVersionLatest(context)) return
                val newWatchStatus = if (feed.isWatched) "N" else "U"
                // Nothing to send when the feed already holds the target sub category.
                if (newWatchStatus.equals(feed.watchedSubCategory, ignoreCase = true)) return
                // A null or empty sub category is reported to the server as "N".
                val oldSubCategory = if (feed.watchedSubCategory == null ||
                        feed.watchedSubCategory!!.isEmpty()) "N" else feed.watchedSubCategory
                val isSubCatGiven = if (newWatchStatus.equals("N", ignoreCase = true)) "N" else "Y"
                val isWatched = isSubCatGiven.equals("Y", ignoreCase = true)
                if (isWatched) {
                    FeedsCache.getInstance().removeFilteredWatchedFeed(feed)
                    feed.isWatched = true
                    feed.watchedSubCategory = newWatchStatus
                    // Cached watch lists are edited only when the watched-feed response is held in
                    // Cache; otherwise only the feed object changes.
                    if (Cache.watchedFeedRequestResponse) {
                        @Suppress("UNCHECKED_CAST")
                        val feedsList1 = FeedsCache.filterWatchedFeedsList[newWatchStatus] as ArrayList<Feed>?
                                ?: ArrayList()
                        FeedsCache.getInstance().addFilteredWatchedFeed(feed, feedsList1, 0)
                        FeedsCache.getInstance().addWatchedFeed(feed, 0)
                    }
                    if (feed.isUnseen)
                        markFeedAsReadAndNotify(feed, selPosition)
                } else {
                    if (Cache.watchedFeedRequestResponse) FeedsCache.getInstance().removeWatchedFeed(feed)
                    feed.isWatched = false
                    feed.watchedSubCategory = null
                }
                // update ui
                notifyPosition(selPosition)
                selPosition = -1
                // send Request
                RequestUtility.sendRequestForWatchUnwatchFeed(oldSubCategory, newWatchStatus, feed, activity as BaseActivity)
            }
            // The clipboard message is posted through the host handler only when the copy
            // succeeds.
            R.id.copy_link -> {
                val pos = v.tag as Int
                val item = feedData[pos]
                if (Utility.copytext(item.mLink, context)) {
                    val mHandler = (activity as BaseActivity).mHandler!!
                    val alertMsg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard))
                    (activity as BaseActivity).mHandler.sendMessage(alertMsg)
                }
            }
            // Toggles read state, and only while online. An unseen feed goes through the full
            // mark-read path; a read feed is flagged unseen locally, an unread request is sent and
            // its row is redrawn. Offline taps do nothing.
            R.id.mark_as_read -> {
                val position = v.tag as Int
                val feed = feedData[position]
                if (Utility.isNetworkAvailable(context)) {
                    if (feed.isUnseen) {
                        markFeedAsReadAndNotify(feed, position)
                    } else {
                        feed.isUnseen = true
                        RequestUtility.sendMarkFeedAsUnreadRequest(activity as BaseActivity, activity as BaseActivity, feed.id, null)
                        notifyPosition(position)
                    }
                }
            }
            // The tag map holds "pos" (row index), "optionList" (string resource ids shown as
            // dialog rows) and an optional "feedLink". optionList must be present because of `!!`;
            // when it is empty, no dialog opens and `feed` is left unchanged.
            R.id.more_action -> {
                val pos = v.tag as HashMap<*, *>
                val position = pos["pos"] as Int
                @Suppress("UNCHECKED_CAST")
                val optionList = pos["optionList"] as ArrayList<Int>?
                if (pos["feedLink"] != null) {
                    @Suppress("UNCHECKED_CAST")
                    feedLink = pos["feedLink"] as ArrayList<Int>
                }
                val item = feedData[position]
                if (!optionList!!.isEmpty()) {
                    feed = item
                    // The dialog helper takes an IntArray, so the boxed list is copied element by
                    // element.
                    val itemArray = IntArray(optionList.size)
                    for (i in optionList.indices) {
                        itemArray[i] = optionList[i]
                    }
                    moreActionsDialog = UiUtility.showMuteDialog(itemArray, activity, MoreActionsItemClickListener())
                    // The dialog is shown only while the activity is alive, so a closing activity
                    // does not get a window added.
                    if (UiUtility.isActivityAlive(activity)) {
                        moreActionsDialog!!.show()
                    }
                }
            }
        }
    }

    /**
     * The six `handle*Reaction` methods differ only in the reaction name. The tag map supplies
     * "feed" and "type": "do" sends the reaction, "undo" withdraws it, and any other type sends
     * nothing but still closes the popup.
     */
    private fun handleSuperLikeReaction(v: View) {
        val valueMap = v.tag as HashMap<*, *>
        val feed = valueMap["feed"] as Feed
        val type = valueMap["type"] as String
        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLikeRequest(feed, "SuperLike")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLikeRequest(feed, "SuperLike")
        }
    }
    private fun handleLikeReaction(v: View) {
        val valueMap = v.tag as HashMap<*, *>
        val feed = valueMap["feed"] as Feed
        val type = valueMap["type"] as String
        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLikeRequest(feed, "Like")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLikeRequest(feed, "Like")
        }
    }
    private fun handleHahaReaction(v: View) {
        val valueMap = v.tag as HashMap<*, *>
        val feed = valueMap["feed"] as Feed
        val type = valueMap["type"] as String
        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLikeRequest(feed, "Haha")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLikeRequest(feed, "Haha")
        }
    }
    private fun handleYayReaction(v: View) {
        val valueMap = v.tag as HashMap<*, *>
        val feed = valueMap["feed"] as Feed
        val type = valueMap["type"] as String
        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLikeRequest(feed, "Yay")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLikeRequest(feed, "Yay")
        }
    }
    private fun handleWowReaction(v: View) {
        val valueMap = v.tag as HashMap<*, *>
        val feed = valueMap["feed"] as Feed
        val type = valueMap["type"] as String
        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLikeRequest(feed, "Wow")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLikeRequest(feed, "Wow")
        }
    }
    private fun handleSadReaction(v: View) {
        val valueMap = v.tag as HashMap<*, *>
        val feed = valueMap["feed"] as Feed
        val type = valueMap["type"] as String
        reactionPopup!!.dismiss()
        if (type.equals("do", ignoreCase = true)) {
            sendLikeRequest(feed, "Sad")
        } else if (type.equals("undo", ignoreCase = true)) {
            sendUndoLikeRequest(feed, "Sad")
        }
    }

    /**
     * Sends the read request with fixed parameters, then updates local state: the unseen flag is
     * cleared before the row redraws, so the row shows as read. The feed is dropped from the
     * unread primary collection and then stored in `FeedsCache.unreadFeedsList` under its id.
     */
    private fun markFeedAsReadAndNotify(feed: Feed, position: Int) {
        val urlParameters = Hashtable<String, Any>()
        urlParameters["from"] = 9
        urlParameters["isDirectMessage"] = false
        urlParameters["fromTab"] = ""
        RequestUtility.sendMarkFeedAsReadRequest(activity as BaseActivity, activity as BaseActivity, feed.id, urlParameters)
        feed.isUnseen = false
        markFeedAsRead(feed.id)
        notifyPosition(position)
        FeedsCache.unreadFeedsList[feed.id] = feed
    }

    /**
     * The shared like lists in Cache are cleared so the new screen does not show the previous
     * feed's members. The six counts are passed in the fixed order Like, SuperLike, Haha, Yay,
     * Wow, Sad, which matches the type names used in `onClick`.
     */
    private fun openReactionList(feed: Feed, feedId: String, type: String) {
        Cache.likeList.clear()
        Cache.allLikeList.clear()
        val intent = Intent(activity as BaseActivity, ListMemberReactionListView::class.java)
        intent.putExtra("feedId", feedId)
        intent.putExtra("type", type)
        intent.putExtra("from", 1)
        val reactionList = ArrayList<String?>()
        reactionList.add(feed.likeCount.toString()) // like count
        reactionList.add(feed.superlikeCount.toString())
        reactionList.add(feed.hahaCount.toString())
        reactionList.add(feed.yayCount.toString())
        reactionList.add(feed.wowCount.toString())
        reactionList.add(feed.sadCount.toString())
        intent.putExtra("reactionCount", reactionList)

        intent.putExtra("inital_reaction_type", type)
        (activity as BaseActivity).isActivityPerformed = true
        // The adapter resolves the row from the feed id, so the adapter must already exist; a null
        // adapter throws here.
        selPosition = feedAdapter?.getPositionByID(feedId)!!
        startActivityForResult(intent, 13)
    }

    /**
     * Offline calls only show a network toast. The request is sent for the instance held in
     * `feedData` that equals the given feed, so a feed missing from the list sends nothing; the
     * row at `selPosition` is then redrawn.
     */
    private fun sendLikeRequest(feed: Feed, type: String) {
        Log.d("OLD FEED", feed.id)
        if (Utility.isNetworkAvailable(context)) {
            if (feedData.contains(feed)) {
                val feedIdx = feedData[feedData.indexOf(feed)]
                Log.d("NEW FEED FROM LIST", feedIdx.id)
                RequestUtility.sendLikeFeedRequest(feedIdx, activity as BaseActivity, type)
                notifyPosition(selPosition)
            }
        } else MAToast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG)
    }
    /**
     * Mirror of `sendLikeRequest` for withdrawing a reaction, with the same lookup in `feedData`
     * and the same offline toast.
     */
    private fun sendUndoLikeRequest(feed: Feed, type: String) {
        Log.d("OLD FEED", feed.id)
        if (Utility.isNetworkAvailable(context)) {
            if (feedData.contains(feed)) {
                val feedIdx = feedData[feedData.indexOf(feed)]
                Log.d("NEW FEED FROM LIST", feedIdx.id)
                RequestUtility.sendUndoLikeFeedRequest(feedIdx, activity as BaseActivity, type)
                notifyPosition(selPosition)
            }
        } else MAToast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG)
    }

    /**
     * Does nothing while the cache marks this feed id as updating, which delete and hide set, so
     * taps during those requests are ignored. The details screen gets `feedId`, while the local
     * read mark uses `feed.id`.
     */
    private fun openFeedDetails(feed: Feed, isIncludeFragment: Boolean) {
        val feedId = feed.feedId
        if (!FeedsCache.getInstance().isUpdating(feedId)) {
            val intent = Intent(context, FeedDetailsView::class.java)
            intent.putExtra("feedId", feedId)
            intent.putExtra("focusComments", isIncludeFragment)
            intent.putExtra("fromTab", "")
            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false)
            markFeedAsRead(feed.id)
            (activity as BaseActivity).isActivityPerformed = true
            startActivityForResult(intent, 13)
        }
    }

    /**
     * Repopulates the list on each resume, but only once the view exists.
     */
    override fun onResume() {
        super.onResume()
        if (view != null) {
            setListData()
        }
    }

    abstract fun sendRequest()
    /**
     * The base version only clears `isGotEmpty`, so the next `buildListView` can show the footer
     * again.
     */
    override fun onRefresh() {
        isGotEmpty = false
    }

    /**
     * Returns null once the view is gone; otherwise returns the response, flagged as handled for
     * the types consumed here. Responses already handled elsewhere are passed through untouched.
     * Each posted message has what=1 and arg1 set to the request type, which `handleUI` switches
     * on.
     */
    open fun cacheModified(transaction: MTransaction): MResponse? {
        if (view == null) return null
        val modRes = transaction.mResponse
        val messageType = transaction.requestType
        val mHandler = (activity as BaseActivity).mHandler
        // arg2 of the posted message: 3 = success, 4 = failure
        if (!modRes.isHandled) {
            if (modRes.isError) {
                val errString = modRes.errorString
                when (messageType) {
                    // The error text travels as the message object, so `handleUI` can read it.
                    6, 342 -> {
                        val alert = (activity as BaseActivity).mHandler.obtainMessage(1,
                                messageType, 4, errString)
                        mHandler.sendMessage(alert)
                    }
                    // A failed 63 is posted without marking the response handled, so later
                    // consumers still see it.
                    63 -> {
                        val message = mHandler.obtainMessage(1, messageType, 4)
                        mHandler.sendMessage(message)
                    }
                    // These errors close the processing dialog; a failed 88 is also posted so
                    // handleUI clears the updating flag.
                    7, 88 -> {
                        modRes.isHandled = true
                        ProgressDialogHandler.dismiss(activity as BaseActivity, Companion.DIALOG_CHOICE_PROCESSING)
                        if (messageType == 88) mHandler.sendMessage(mHandler.obtainMessage(1, messageType, 4))
                    }
                }
            } else {
                // On success, 63 forwards `extraInfo`, while 88 and 99 forward the raw response,
                // which `handleUI` casts to a HashMap for 88.
                when (messageType) {
                    63 -> {
                        modRes.isHandled = true
                        val message = mHandler.obtainMessage(1,
                                messageType, 3, transaction.extraInfo)
                        mHandler.sendMessage(message)
                    }
                    7 -> {
                        modRes.isHandled = true
                        val message = mHandler.obtainMessage(1, messageType, 3)
                        mHandler.sendMessage(message)
                        // The success message for 7 is posted before the processing dialog is
                        // dismissed.
                        ProgressDialogHandler.dismiss(activity as BaseActivity, Companion.DIALOG_CHOICE_PROCESSING)
                    }
                    88, 99 -> {
                        modRes.isHandled = true
                        val message = mHandler.obtainMessage(1,
                                messageType, 3, transaction.mResponse.response)
                        mHandler.sendMessage(message)
                    }
                }
            }
        }
        return modRes
    }

    abstract override fun onLoadMore()

    /**
     * Only removes the id from the unread primary collection in the cache; it neither changes the
     * feed's unseen flag nor contacts the server.
     */
    fun markFeedAsRead(feedId: String) {
        FeedsCache.getInstance().removeFeedFromCollection(feedId, FeedsCache.unreadPrimaryFeedsList)
    }

    /**
     * Requires `feed` to be set by the more-actions dialog. The updating flag set here blocks
     * `openFeedDetails` for this feed until a reply clears it.
     */
    fun sendDeleteRequest() {
        selPosition = -1
        ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false,
                Companion.DIALOG_CHOICE_PROCESSING)
        FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), true)
        RequestUtility.sendDeleteFeedRequest(feed, activity as BaseActivity)
    }

    /**
     * An unseen feed is marked read using the current `selPosition` before that is reset, then the
     * processing dialog and the updating flag are set up as in delete.
     */
    private fun sendHideFeedRequest() {
        if (feed!!.isUnseen) {
            markFeedAsReadAndNotify(feed!!, selPosition)
        }
        selPosition = -1
        ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false,
                Companion.DIALOG_CHOICE_PROCESSING)
        FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), true)
        RequestUtility.sendHideFeedReedRequest(feed, activity as BaseActivity)
    }

    /**
     * Bound to the positive button of the delete confirmation. Offline taps show a toast instead
     * of sending, and the dialog closes in both cases.
     */
    private inner class SendDeleteClickListener internal constructor(private val fragment: BaseHashTagFeedFragment) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (Utility.isNetworkAvailable(context)) {
                fragment.sendDeleteRequest()
            } else {
                MAToast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT)
            }
            dialog.dismiss()
        }
    }

    /**
     * `which` is the index of the chosen link, in the same order as `feedLink`.
     */
    private inner class DialogChoiceClickListener internal constructor(private val fragment: BaseHashTagFeedFragment) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            fragment.openLinkShare(which)
        }
    }

    /**
     * Requires `feedLink` to be non-null and `linkPosition` to lie within it. The link is passed
     * as text, and no result is expected back.
     */
    fun openLinkShare(linkPosition: Int) {
        val intent = Intent(activity, LinkShare::class.java)
        intent.putExtra("link", (feedLink!! as List<*>)[linkPosition].toString())
        (activity as BaseActivity).isActivityPerformed = true
        startActivity(intent)
    }

    /**
     * Messages with what=1 are handled here by request type in arg1; every other message goes to
     * `parentActivity`, which must be set.
     */
    open fun handleUI(message: Message) {
        val type = message.what
        if (type == 1) {
            // arg2: 3 = success, 4 = failure
            when (message.arg1) {
                // For 6 and 342, a failure rebuilds the list, while a success shows the object
                // string as a toast when it is not blank.
                6, 342 -> when (message.arg2) {
                    4 -> buildListView()
                    3 -> {
                        val reqstatusErr = message.obj as String
                        if (reqstatusErr.trim { it <= ' ' }.isNotEmpty() && activity != null)
                            MAToast.makeText(activity,
                                    reqstatusErr, Toast.LENGTH_SHORT)
                    }
                }
                // On success a non-empty object is shown as a toast, then the data is reloaded and
                // the list rebuilt.
                7, 367 -> {
                    if (message.arg2 == 3) {
                        if (message.obj != null && (StringBuilder().append(message.obj).toString()).isNotEmpty())
                            MAToast.makeText(context,
                                    StringBuilder().append(message.obj).toString(), Toast.LENGTH_SHORT)
                        setListData(false)
                        buildListView()
                    }
                }
                // A failed 63 hides the toolbar progress loader, but only when the host implements
                // the listener.
                63 -> {
                    if (message.arg2 == 4 && parentActivity != null) {
                        parentActivity!!.getMAToolBar().hideProgressLoaderInUI()
                    }
                }
                // The updating flag for `feed` is cleared whatever the outcome. On success, the
                // map must hold both "success" and "message"; when success is true, a dialog shows
                // the message, and its OK deletes the feed from the cache and rebuilds the list,
                // with any exception only printed.
                88 -> {
                    FeedsCache.getInstance().updateIsUpdatingFlag(feed!!.feedId.toString(), false)
                    if (message.arg2 == 3) {
                        ProgressDialogHandler.dismiss(activity, Companion.DIALOG_CHOICE_PROCESSING)
                        val request = message.obj as HashMap<*, *>
                        if (request.containsKey("success") && request.containsKey("message")) {
                            val reqstatus = request["success"] as Boolean
                            if (reqstatus) {
                                val okl: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        try {
                                            FeedsCache.getInstance().deleteFeed(feed!!.feedId)
                                            setListData(false)
                                            buildListView()
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        dialog.dismiss()
                                    }
                                }
                                UiUtility.showHideFeedDialog(activity as BaseActivity, okl,
                                        request["message"] as String, feed!!.feedId, Companion.DIALOG_CHOICE_PROCESSING)
                            }
                        }
                    }
                }
                99 -> {
                    if (message.arg2 == 3)
                        ProgressDialogHandler.dismiss(activity, Companion.DIALOG_CHOICE_PROCESSING)
                }
                // A successful 514 reloads the data only while the activity exists and the network
                // is up.
                514 -> {
                    if (message.arg2 == 3 && activity != null && Utility.isNetworkAvailable(activity)) {
                        setListData(false)
                    }
                }
            }
        } else {
            parentActivity!!.callSuperHandleUI(message)
        }
    }

    /**
     * Class to handle click events of more dialog options.
     */
    private inner class MoreActionsItemClickListener : AdapterView.OnItemClickListener {
        /**
         * Each dialog row's tag is the string resource id of its option, so each case matches one
         * label.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            when (view.tag as Int) {
                R.string.str_hide_feed -> {
                    moreActionsDialog?.dismiss()
                    sendHideFeedRequest()
                }
                // Several links open a chooser listing them; a single link opens directly; with no
                // links nothing happens.
                R.string.str_view_link -> {
                    moreActionsDialog!!.dismiss()
                    feedLink?.let {
                        if (it.size > 1) {
                            @Suppress("UNCHECKED_CAST") val builder = AlertDialog.Builder(activity!!, R.style.AppCompatAlertDialogStyle)
                                    .setTitle(getString(R.string.select_str))
                                    .setItems((it as ArrayList<CharSequence>)
                                            .toTypedArray(), DialogChoiceClickListener(this@BaseHashTagFeedFragment))
                            builder.create().show()
                        } else {
                            openLinkShare(0)
                        }
                    }
                }
                // Deletion needs confirmation; the dialog can be cancelled by back or by touching
                // outside it.
                R.string.str_delete -> {
                    moreActionsDialog!!.dismiss()
                    val builder = AlertDialog.Builder(activity!!, R.style.AppCompatAlertDialogStyle)
                    builder.setTitle(R.string.str_delete)
                    builder.setMessage(R.string.delete_feed_comments_attachment_dialog_txt)

                    builder.setPositiveButton(getString(R.string.ok), SendDeleteClickListener(this@BaseHashTagFeedFragment))
                    builder.setNegativeButton(getString(android.R.string.no)) { dialog, _ -> dialog.dismiss() }

                    builder.setCancelable(true)
                    val dialog = builder.create()

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.show()
                }
                R.string.str_flag_this_feed -> {
                    moreActionsDialog!!.dismiss()
                    UiUtility.handleFlagThisFeed(activity, Companion.DIALOG_CHOICE_PROCESSING, feed!!.feedId,
                            activity as BaseActivity, feed!!.convId)
                }
                // Join and the like options open the details screen instead of acting in place.
                R.string.str_join, R.string.str_answer_like, R.string.str_comment_like -> {
                    moreActionsDialog!!.dismiss()
                    openDetailsView()
                }
            }
        }
    }

    /**
     * The feed id must parse to a positive Int; a non-numeric value throws NumberFormatException.
     * The details screen is given `feed.id`, not `feedId`.
     */
    protected fun openDetailsView() {
        if (Integer.parseInt(feed!!.feedId) > 0) {
            val intent = Intent(activity, FeedDetailsView::class.java)
            intent.putExtra("feedId", feed!!.id)
            (activity as BaseActivity).isActivityPerformed = true
            startActivityForResult(intent, 13)
        }
    }

    /**
     * The first call creates the adapter over `feedData`, with this fragment as its click,
     * load-more and reaction listener, and shows the footer only for 20 or more items. Later calls
     * hide the footer when `isGotEmpty` is set or the list is empty, and show it otherwise; for
     * example, 15 items give no footer the first time, but do show one on a later rebuild.
     */
    protected fun buildListView() {
        Log.d("GreetingFeedFragment", "BuildListView BAse Post")
        if (feedAdapter == null) {
            feedAdapter = FeedsListRecyclerAdapter(activity as BaseActivity, context, feedData,
                    (activity as BaseActivity).mHandler, this, this, this, requireView().findViewById<SwipeMenuRecyclerView>(R.id.feedList))
            if (feedData.size >= 20) {
                feedAdapter!!.setFooter(true)
            }
            requireView().findViewById<EmptyRecyclerView>(R.id.feedList).adapter = feedAdapter
        } else {
            if (isGotEmpty) {
                feedAdapter!!.setFooter(false)
            } else if (feedData.isEmpty()) {
                feedAdapter!!.setFooter(false)
            } else if (feedData.size % 20 == 0) {
                feedAdapter!!.setFooter(true)
            } else {
                feedAdapter!!.setFooter(true)
            }
            feedAdapter!!.setFeedList(feedData)
            feedAdapter!!.notifyDataSetChanged()
        }
        // Every call ends any load-more in progress and re-enables pull-to-refresh.
        feedAdapter!!.setIsLoading(false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
    }

    /**
     * Does nothing before the adapter exists; -1 redraws the whole list instead of a single row.
     */
    private fun notifyPosition(position: Int) {
        feedAdapter?.let {
            if (position != -1)
                it.notifyItemChanged(position)
            else
                it.notifyDataSetChanged()
        }
    }

    /**
     * The popup labels ("Super\nLike" with a line break, and "HaHa") are mapped to the same
     * handlers the popup buttons use. A throwaway View only carries the emotion's action map as
     * its tag; an unknown label just closes the popup.
     */
    override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {
        val view = View(context)
        when (selectedReaction) {
            "Like" -> {
                view.tag = emotion.actionMap
                handleLikeReaction(view)
            }
            "Super\nLike" -> {
                view.tag = emotion.actionMap
                handleSuperLikeReaction(view)
            }
            "HaHa" -> {
                view.tag = emotion.actionMap
                handleHahaReaction(view)
            }
            "Yay" -> {
                view.tag = emotion.actionMap
                handleYayReaction(view)
            }
            "Wow" -> {
                view.tag = emotion.actionMap
                handleWowReaction(view)
            }
            "Sad" -> {
                view.tag = emotion.actionMap
                handleSadReaction(view)
            }
        }
        reactionPopup!!.dismiss()
    }
}
