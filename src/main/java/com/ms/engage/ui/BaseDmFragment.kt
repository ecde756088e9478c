/*
 * Backs the direct-message list tabs. It owns the RecyclerView adapter over feedsList, the row and
 * context-menu actions, and the ids marked read locally that the server has not yet confirmed.
 * Subclasses supply sendRequest, setListData and setEmptyViewText. onCreateView creates mHandler
 * and the pending id list, and onActivityCreated binds parentActivity and the swipe layout, so
 * actions that use parentActivity need both to have run. Each action updates the Feed and
 * FeedsCache at once and then sends a RequestUtility request with this fragment as listener.
 * cacheModified turns each reply into a Message (what 1, request type in arg1, 3 for success or 4
 * for error in arg2), and handleUI reacts to those messages.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.util.TypedValue
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DirectMessage
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.Integer.parseInt
import java.util.Hashtable
import kotlinx.android.synthetic.main.dm_fragment_list.*
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

abstract class BaseDmFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener,
    View.OnClickListener, ICacheModifiedListener, IUIHandlerListener {

    /**
     * onLoadMore sets isReqSend, so only one page request goes out until the flag is reset.
     */
    var isReqSend = false
    /**
     * When isGotEmpty is true, onResume skips setListData and later buildListView calls hide the
     * footer.
     */
    var isGotEmpty = false

    /**
     * Created lazily by buildListView and set to null in onDestroyView and onDestroy, so the next
     * build makes a new adapter bound to the current directMsgList.
     */
    private var directMsgAdapter: DirectMessagesRecyclerAdapter? = null

    lateinit var mHandler: MangoUIHandler
    /**
     * Shared by the delete and discard-draft dialogs; the yes and no buttons of either dialog come
     * back to onClick as signout_yes_btn_id and signout_no_btn_id.
     */
    protected var deleteFeedDialog: Dialog? = null
    lateinit var parentActivity: DirectMessagesListView
    /**
     * Built in onClick for more_action; MoreActionsItemClickListener dismisses it before starting
     * a delete.
     */
    var moreActionsDialog : Dialog?= null

    /**
     * Declared as Any, but every read casts entries to Feed, and the indexes stored in row view
     * tags point into this list.
     */
    var feedsList: ArrayList<Any> = ArrayList<Any>()

    /**
     * The feed chosen last from the context menu or the more-actions dialog; onContextItemSelected
     * and the untagged delete confirmation act on it.
     */
    var feedObj: Feed? = null
    /**
     * Set by row clicks and showFeedDetails; a MARK_SINGLE_FEED_AS_READ send uses this id alone.
     */
    var feedID: String = ""

    /**
     * Archive state captured when the context menu was built, so handleUI's 467 toast reports the
     * opposite, new state: false before the toggle shows "archived successfully".
     */
    private var archived = false

    /**
     * Posts a what -1 message with the clipboard text only when Utility.copytext reports success.
     */
    private fun copyLink(feedObj: Feed) {
        val link = feedObj.mLink
        if (Utility.copytext(link, context)) {
            val msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.copy_to_clipboard))
            mHandler.sendMessage(msg)
        }
    }

    /**
     * The feed is stored as the yes button's tag; onClick uses that tag to tell a draft discard
     * from a server delete, which sets no tag.
     */
    private fun showDiscardDraftDialog(feedObj: Feed) {
        deleteFeedDialog = null
        deleteFeedDialog = UiUtility.getDialogBox(
            parentActivity,
            this,
            R.string.discard,
            R.string.discard_message_comments_attachment_dialog_txt
        )

        val button = deleteFeedDialog!!.findViewById<View>(R.id.signout_yes_btn_id)
        button.tag = feedObj

        deleteFeedDialog!!.setTitle(R.string.str_discard_draft)
        deleteFeedDialog!!.setCancelable(true)
        deleteFeedDialog!!.setCanceledOnTouchOutside(true)
        deleteFeedDialog!!.show()
    }

    /**
     * Works out the target watch category from the current flag ("N" to unwatch, "U" to watch),
     * applies it to the feed and cache at once, and sends the old and new categories to the
     * server.
     */
    private fun toggleWatch(feedObj: Feed) {
        val originalFeedWatchFlag = feedObj.isWatched
        val showWatchPopUp = if (originalFeedWatchFlag) "N" else "U"

        // A target equal to the stored category means nothing changes, so no request is sent. For
        // example, an unwatched feed with a null category has target "U", and since null differs
        // from "U" it continues.
        if (!showWatchPopUp.equals(feedObj.watchedSubCategory, ignoreCase = true)) {
            var watchedSubCategory: String = feedObj.watchedSubCategory.orEmpty()
            // The old category sent to the server defaults to "N" when it is null or empty.
            if (watchedSubCategory.isEmpty()) watchedSubCategory = "N"

            // This is the new state after the toggle, not the state before it.
            val isCurrentlyWatched = !showWatchPopUp.equals("N", ignoreCase = true)
            if (isCurrentlyWatched) {
                feedObj.isWatched = true
                feedObj.watchedSubCategory = showWatchPopUp
                FeedsCache.getInstance().addWatchedDMFeed(feedObj, 0)
            } else {
                // Removing the feed from the watched cache depends on
                // Cache.watchedFeedRequestResponse, while the flag and category are cleared in
                // every case.
                if (Cache.watchedFeedRequestResponse)
                    FeedsCache.getInstance().removeWatchedFeed(feedObj)
                feedObj.isWatched = false
                feedObj.watchedSubCategory = null
            }

            directMsgList.requestFocus()
            // The adapter refresh is delayed by 500 ms and runs through NotifyRunnable, which does
            // nothing once the view is gone.
            directMsgList.postDelayed(NotifyRunnable(), 500)

            RequestUtility.sendRequestForWatchUnwatchFeed(watchedSubCategory, showWatchPopUp, feedObj, this)
        }
    }

    /**
     * Creates the adapter on the first call; later calls hand the same adapter the current list
     * and refresh it. A footer is shown only for 10 or more rows: 9 rows get none and 10 get one.
     */
    fun buildListView() {
        if (directMsgAdapter == null) {
            directMsgAdapter = DirectMessagesRecyclerAdapter(
                context, feedsList, this, directMsgList, this, parentActivity, this
            )
            if (feedsList.size >= 10)
                directMsgAdapter!!.setFooter(true)
            else
                directMsgAdapter!!.setFooter(false)
            directMsgList.adapter = directMsgAdapter
        } else {
            // On later builds the footer is also hidden when isGotEmpty is set or the list is
            // empty, even if an earlier page showed one.
            if (!isGotEmpty && feedsList.isNotEmpty()) {
                if (feedsList.size >= 10)
                    directMsgAdapter!!.setFooter(true)
                else
                    directMsgAdapter!!.setFooter(false)
            } else {
                directMsgAdapter!!.setFooter(false)
            }
            directMsgAdapter!!.setFeedList(feedsList)
            directMsgAdapter!!.notifyDataSetChanged()
        }
        // An empty list expands the parent's tab layout; the tabs and bottom bar are notified
        // after every build.
        if (feedsList.isEmpty()) {
            parentActivity.expandTabLayout()
        }
        parentActivity.notifyTabsAndBottomBar()
    }

    /**
     * The yes button gets no tag here, so onClick takes the feedObj branch and sends a server
     * delete under a progress dialog.
     */
    fun handleDeleteFeed() {
        deleteFeedDialog = null
        deleteFeedDialog = UiUtility.getDialogBox(
            parentActivity, this,
            R.string.str_delete,
            R.string.delete_message_comments_attachment_dialog_txt
        )
        deleteFeedDialog!!.setTitle(R.string.str_delete)
        deleteFeedDialog!!.setCancelable(true)
        deleteFeedDialog!!.setCanceledOnTouchOutside(true)
        deleteFeedDialog!!.show()
    }

    /**
     * Marks the id read locally by removing it from FeedsCache's unread DM list, and keeps it
     * queued until a bulk read request confirms it.
     */
    fun markFeedAsRead(feedid: String) {
        pendingReadIds!!.add(feedid)
        FeedsCache.getInstance().removeUnreadDirectMessage(feedid)
    }

    /**Send Request for retrieving list of feeds*/
    abstract fun sendRequest()

    /**Re- Create the list view after pull to refresh*/
    abstract fun setListData(showList: Boolean = false)

    /**To set text for empty view*/
    abstract fun setEmptyViewText()

    /**
     * Ids marked read locally that are still waiting for the server. sendMarkAsReadFeedsRequest
     * joins them into one list, and only a successful response with "from" == 1 drops the ones it sent.
     * onCreateView replaces the list, so ids never carry over into a new view.
     */
    private var pendingReadIds: ArrayList<String>? = ArrayList()

    /**
     * Does nothing when the list is empty, so the header loader is not shown. Otherwise it clears
     * every unseen flag, queues those ids, records the feeds in FeedsCache.unreadFeedsList by id,
     * sends one request and rebuilds the list.
     */
    fun sendMarkAsReadFeedsRequest(markAsReadFrom: Int) {
        if (feedsList.isNotEmpty()) {
            parentActivity.headerBar.showProgressLoaderInUI()
            // This cast relies on every entry being a Feed.
            for (feedObj in (feedsList as ArrayList<Feed>)) {
                if (feedObj.isUnseen) {
                    feedObj.isUnseen = false
                    pendingReadIds!!.add(feedObj.feedId)

                    val cache = FeedsCache.unreadFeedsList
                    cache["" + feedObj.feedId] = feedObj
                }
            }
            // A single-feed send uses feedID only. Otherwise the request joins every queued id,
            // including ids queued earlier by markFeedAsRead or showFeedDetails: ["12","15"]
            // becomes "12,15,", and the trailing comma is then cut to give "12,15".
            val feedIDs = when {
                markAsReadFrom == MARK_SINGLE_FEED_AS_READ -> {
                    feedID
                }

                pendingReadIds != null && pendingReadIds!!.isNotEmpty() -> {
                    var tmpFeedIDs = ""
                    val total = pendingReadIds!!.size
                    for (i in 0 until total) {
                        tmpFeedIDs += "${pendingReadIds!![i]},"
                    }
                    tmpFeedIDs = if (tmpFeedIDs.isNotEmpty()) tmpFeedIDs.substring(0, tmpFeedIDs.length - 1) else ""
                    tmpFeedIDs
                }
                else -> ""
            }

            val extraInfo = Hashtable<String, Any?>()
            // feed_size records how many ids were queued at send time, so handleUI can later
            // remove exactly that many from the front and keep ids added while the request was in
            // flight.
            extraInfo["feed_size"] = pendingReadIds?.size
            extraInfo["from"] = markAsReadFrom
            extraInfo["fromFilter"] = parentActivity.currentHeader
            extraInfo["isDirectMessage"] = true
            RequestUtility.sendMarkFeedAsReadRequest(this, context, feedIDs, extraInfo)

            buildListView()
        }
    }

    abstract override fun onRefresh()

    /**
     * Opens a feed unless FeedsCache marks it as updating. Drafts go back to ShareScreen for
     * editing, and every other feed opens FeedDetailsView.
     */
    protected fun showFeedDetails(feedObject: Feed) {
        feedID = feedObject.feedId
        val isUpdating = FeedsCache.getInstance().isUpdating(feedID)
        Log.w("FeedsList", "isUpdating - $isUpdating")
        if (!isUpdating) {
            // Ids of zero or below never open. A negative id whose feedRequestResponse is 3
            // triggers a list rebuild instead.
            if (parseInt(feedID) <= 0) {
                if (parseInt(feedObject.id) < 0 && feedObject.feedRequestResponse == 3) buildListView()
                return
            }

            // In the drafts tab the draft is reopened with its message and recipient ids, and the
            // request code is DRAFT_CODE.
            if (parentActivity.currentFragment is DraftDmFragment) {
                val intent = Intent(parentActivity, ShareScreen::class.java)
                intent.apply {
                    putExtra("feedId", feedID)
                    putExtra("message", feedObject.feedMessage)
                    putExtra("FILTER_STRING", getString(R.string.send_direct_messages))
                    putExtra("isDirectMessage", true)
                    putExtra("isDraft", true)
                    putStringArrayListExtra("userIDList", (feedObject as DirectMessage).toUserIDList)
                }
                parentActivity.isActivityPerformed = true
                startActivityForResult(intent, DRAFT_CODE)
                return
            }
            // Opening an unread DM queues its id for the next bulk read request and removes it
            // from the unread list locally.
            if (FeedsCache.unreadDirectMessagesList.contains(feedObject))  {
                pendingReadIds?.add(feedObject.feedId)
                FeedsCache.getInstance().removeUnreadDirectMessage(feedObject)
            }
            val intent = Intent(context, FeedDetailsView::class.java)
            intent.putExtra("feedId", feedID)
            // The updating flag is cleared before FeedFeedDetailsView is launched with request
            // code 13.
            FeedsCache.getInstance().updateIsUpdatingFlag(feedID, false)
            parentActivity.isActivityPerformed = true
            startActivityForResult(intent, 13)
        }
    }

    /**
     * Posted with a delay from toggleWatch. The view check keeps a callback that runs after
     * onDestroyView from touching the list.
     */
    inner class NotifyRunnable : Runnable {
        override fun run() {
            if (view != null) {
                directMsgAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The clicked view's tag holds a string resource id. Only the delete label is handled; any
     * other option does nothing.
     */
    private inner class MoreActionsItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
            val labelId = view.tag as Int

            if (labelId == R.string.str_delete) {
                moreActionsDialog!!.dismiss()
                handleDeleteFeed()
            }
        }
    }

    /**
     * Row views carry their feedsList index as the tag, more_action carries a map with "pos" and
     * "optionList", and the dialog yes button carries either a Feed or nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.copy_link -> {
                val index = view.tag as Int
                val feed = feedsList[index] as Feed
                feedID = feed.id
                copyLink(feed)
            }
            R.id.mark_as_read -> {
                val index = view.tag as Int
                val feed = feedsList[index] as Feed
                feedID = feed.id
                // An unseen feed is marked read. A seen feed becomes unread only if it is in the
                // master feeds list: its flag is set, a request is sent, and it is put at the
                // front of the unread DM list.
                if (feed.isUnseen) {
                    handleMarkAsRead(feed)
                } else {
                    if (FeedsCache.getMasterFeedsList().containsKey(feed.id)) {
                        feed.isUnseen = true
                        RequestUtility.markDMAsUnread(feed.id, this, context)
                        FeedsCache.unreadDirectMessagesList.add(0, feed as DirectMessage)
                        directMsgAdapter?.notifyDataSetChanged()
                    }
                }
            }
            R.id.pin_it, R.id.pin_it_btn_parent -> {
                val index = view.tag as Int
                val feed = feedsList[index] as Feed
                feedID = feed.id
                // The pin control discards a draft and toggles watch for any other feed.
                if (feed is DirectMessage && feed.isDraft) {
                    showDiscardDraftDialog(feed)
                } else {
                    toggleWatch(feed)
                }
            }
            R.id.signout_yes_btn_id -> {
                // A Feed tag means a draft discard: the feed is deleted from the cache and the
                // all-DM fragment is reattached, with no server call. Without a tag, feedObj is
                // deleted on the server, and cacheModified clears its updating flag for request
                // type 7 on error.
                if (view.tag is Feed) {
                    val feedObject = view.tag as Feed
                    FeedsCache.getInstance().deleteFeed(feedObject.id)
                    deleteFeedDialog!!.cancel()
                    parentActivity.attachAllDmFragment()
                    directMsgList.requestFocus()
                } else if (feedObj != null) {
                    deleteFeedDialog?.dismiss()
                    val feed: Feed = feedObj!!
                    ProgressDialogHandler.show(
                        parentActivity, getString(R.string.processing_str), true, false, DIALOG_CHOICE_PROCESSING
                    )
                    FeedsCache.getInstance().updateIsUpdatingFlag(feed.feedId.toString(), true)
                    RequestUtility.sendDeleteFeedRequest(feed, this)
                }
            }
            R.id.signout_no_btn_id -> deleteFeedDialog?.dismiss()
            R.id.more_action -> {
                // Copies the option ids into an IntArray for UiUtility.showMoreOptions and keeps
                // the feed in feedObj, so a delete chosen in the dialog acts on it.
                val map = view.tag as HashMap<*, *>
                val index = map["pos"] as Int
                val optionList = map["optionList"] as ArrayList<Int>
                val feed = feedsList[index] as Feed
                if (optionList.isNotEmpty()) {
                    val titleBar = feed.name
                    feedObj = feed
                    val finalOptions = IntArray(optionList.size)
                    for (i in 0 until optionList.size) {
                        finalOptions[i] = optionList[i]
                    }

                    moreActionsDialog = UiUtility.showMoreOptions(
                        finalOptions, context, MoreActionsItemClickListener(),
                        R.color.list_item_text_selector
                    )
                    // The padding is derived from 20 by Utility.convertPixelsToDP; the horizontal
                    // padding is half of it.
                    val padding = Utility.convertPixelsToDP(20, context)
                    moreActionsDialog!!.findViewById<View>(R.id.title)
                        .setPadding(padding / 2, padding, padding / 2, padding)
                    (moreActionsDialog!!.findViewById<View>(R.id.title) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    (moreActionsDialog!!.findViewById<View>(R.id.title) as TextView).text = titleBar
                    // The dialog is shown only while the parent activity is alive.
                    if (UiUtility.isActivityAlive(parentActivity)) {
                        moreActionsDialog!!.show()
                    }
                }

            }
            R.id.smContentView -> {
                val index = view.tag as Int
                if (view.id == -1) return

                Log.v(TAG, "onItemClick() - $feedsList")
                // An index outside feedsList posts a "details unavailable" message instead of
                // opening anything.
                if (index < 0 || feedsList.size == 0 || feedsList.size <= index) {
                    val msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.feed_details_unavailable))
                    mHandler.sendMessage(msg)
                    return
                }

                val message = feedsList[index] as Feed

                // A positive id opens details, a negative id with feedRequestResponse 3 rebuilds
                // the list, and an id of zero does nothing.
                if (parseInt(message.id) > 0) {
                    showFeedDetails(message)
                } else if (parseInt(message.id) < 0 && message.feedRequestResponse == 3) {
                    buildListView()
                }

            }
        }
    }

    /**
     * Stores the long-pressed feed in feedObj before building the menu, so onContextItemSelected
     * acts on it. Items appear only for positive ids, ordered mark read (0), delete (2), link (4),
     * watch (5), flag (12), mute or discard (13), archive (14). Any exception ends the method
     * quietly and leaves the items already added.
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        try {
            val tag = v.tag as Int
            feedObj = feedsList[tag] as Feed?
            feedObj?.let { obj ->
                val dm = obj as DirectMessage
                if (dm.directMsgItemUser != null) {
                    menu.setHeaderTitle(dm.directMsgItemName)
                }
                if (obj.id.toInt() > 0) {
                    if (Utility.canDeleteFeed(obj)) {
                        menu.add(Menu.NONE, DELETE, 2, getString(R.string.str_delete))
                    }
                    if (obj.mLink != null && obj.mLink!!.isNotEmpty()) {
                        menu.add(Menu.NONE, SHARE_FEED, 4, getString(R.string.str_get_link))
                    }
                    if (obj.isWatched) {
                        menu.add(
                            Menu.NONE,
                            WATCH_UNWATCH_FEED,
                            5,
                            getString(R.string.str_dm_unwatch_it)
                        )
                    } else {
                        menu.add(Menu.NONE, WATCH_UNWATCH_FEED, 5, getString(R.string.str_watch))
                    }
                    if (obj.isUnseen) {
                        menu.add(Menu.NONE, MARK_AS_READ_FEED, 0, getString(R.string.str_mark_as_read))
                    }
                    if (Utility.canAddAsFlagFeed(obj, context)) {
                        menu.add(Menu.NONE, FEED_THIS_FLAG, 12, getString(R.string.str_flag_this_feed))
                    }

                    if (!dm.isDraft) {
                        menu.add(
                            Menu.NONE,
                            MUTE_UN_MUTE,
                            13,
                            if (dm.isMute) getString(R.string.str_dm_unmute) else getString(R.string.str_dm_mute)
                        )
                        menu.add(
                            Menu.NONE,
                            ARCHIEVE_UN_ARCHIEVE,
                            14,
                            if (dm.isArchived) getString(R.string.str_dm_unarchive_conversation) else getString(
                                R.string.str_dm_archive_conversation
                            )
                        )
                        // Saved here so handleUI can choose the archive or unarchive toast after
                        // the request succeeds.
                        archived = dm.isArchived
                    } else
                        menu.add(Menu.NONE, DISCARD_DRAFT, 13, getString(R.string.str_discard_draft))
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns false when no feed was chosen. Actions run only for a positive feedId, and the
     * method then returns the superclass result.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        val msg = feedObj ?: run {
            Log.d(TAG, "onContextItemSelected() - end")
            return false
        }

        if (msg.feedId.toInt() > 0) {
            when (item.itemId) {
                FEED_THIS_FLAG -> {

                }

                DELETE -> {
                    Log.d(TAG, "onContextItemSelected() - Delete")
                    handleDeleteFeed()
                }

                // The mute request is sent and the list is refreshed at once, without waiting for
                // the reply.
                MUTE_UN_MUTE -> feedObj?.let {
                    RequestUtility.sendMuteUnMuteDirectMessageRequest(this, it, context)
                    directMsgAdapter?.notifyDataSetChanged()
                }

                ARCHIEVE_UN_ARCHIEVE -> if (feedObj != null)
                    RequestUtility.sendArchiveUnarchiveDirectMessageRequest(
                        this,
                        feedObj!!,
                        context
                    )

                DISCARD_DRAFT -> feedObj?.let { showDiscardDraftDialog(it) }

                SHARE_FEED -> copyLink(feedObj!!)

                WATCH_UNWATCH_FEED -> {
                    Log.d(TAG, "ContextItemClick :: feed ${feedObj.toString()}")
                    toggleWatch(feedObj!!)
                }

                MARK_AS_READ_FEED -> handleMarkAsRead(feedObj!!)
            }
        }
        Log.d(TAG, "onContextItemSelected() - end")
        return super.onContextItemSelected(item)
    }

    /**
     * Sends a read request for this one id with "from" set to MARK_SINGLE_FEED_AS_READ (9).
     * Because that is not 1, a successful reply leaves the queued ids in place, and markFeedAsRead
     * queues this id again for the next bulk send.
     */
    protected fun handleMarkAsRead(message: Feed) {
        val extraInfo = Hashtable<String, Any?>()
        extraInfo["from"] = MARK_SINGLE_FEED_AS_READ
        extraInfo["isDirectMessage"] = false
        extraInfo["fromTab"] = ""
        RequestUtility.sendMarkFeedAsReadRequest(this, context, message.id, extraInfo)
        message.isUnseen = false
        markFeedAsRead(message.id)
        buildListView()
        val cache = FeedsCache.unreadFeedsList
        cache[message.id] = message
    }

    /**
     * Each new view gets a new handler and an empty pending list, so queued read ids never carry
     * over from an earlier view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mHandler = MangoUIHandler(activity, this)
        pendingReadIds = ArrayList()
        return inflater.inflate(R.layout.dm_fragment_list, container, false)
    }

    val fromNotificationFlag: Boolean
        get() = true

    /**
     * The drafts list is refreshed only when resultCode equals DRAFT_CODE and the drafts tab is
     * current.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == DRAFT_CODE) {
            if (parentActivity.currentFragment is DraftDmFragment) {
                directMsgAdapter?.notifyDataSetChanged()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Dropping the adapter makes the next buildListView create one bound to the new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        directMsgAdapter = null
    }

    override fun onDestroy() {
        super.onDestroy()

        directMsgAdapter = null
    }

    /**
     * The cast throws ClassCastException if the host is not a DirectMessagesListView. The
     * synthetic view references used here need the view inflated by onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        parentActivity = activity as DirectMessagesListView

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)
        UiUtility.setRecyclerDecoration(directMsgList, R.id.emptyView, activity, swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(this)
        setEmptyViewText()
        directMsgList.setEmptyView(emptyView)
    }

    /**
     * Further scroll-end callbacks are ignored while isReqSend is true.
     */
    override fun onLoadMore() {
        if (!isReqSend) {
            sendRequest()
            isReqSend = true
        }
    }

    /**
     * The list is reloaded on every resume unless the last load came back empty or there is no
     * view.
     */
    override fun onResume() {
        super.onResume()
        if (!isGotEmpty && view != null) {
            setListData(false)
        }
    }

    /**
     * Returns null when detached and returns an already handled response unchanged. Otherwise it
     * maps the reply to a handler message or passes it to the parent activity.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse? {
        if (activity == null) return null

        val response = transaction!!.mResponse
        val requestType = transaction.requestType
        if (response.isHandled) return response

        if (response.isError) {
            val errorMessage = response.errorString
            when (requestType) {
                // On error the progress dialog is dismissed, the error text is posted, and the
                // updating flag set before the delete request is cleared on feedObj.
                7 -> {
                    ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
                    response.isHandled = true
                    val msg = mHandler.obtainMessage(-1, 0, 0, errorMessage)
                    mHandler.sendMessage(msg)
                    val id = "" + feedObj!!.id
                    FeedsCache.getInstance().updateIsUpdatingFlag(id, false)
                }

                // An error for any "from" other than 1 increments Cache.dirMsgFeedCount. In every
                // case the queued ids stay in place, so the next bulk send includes them, and arg2
                // 4 only hides the loader.
                63 -> {
                    val hashTable = transaction.extraInfo as Hashtable<String, Any?>
                    val from = hashTable["from"] as Int
                    if (from != 1)
                        Cache.dirMsgFeedCount++

                    val msg = mHandler.obtainMessage(1, requestType, 4)
                    mHandler.sendMessage(msg)
                }

                // This posts arg1 4, which handleUI does not match, so it goes on to
                // parentActivity.superHandleUI.
                472 -> {
                    val msg = mHandler.obtainMessage(1, 4, 4)
                    mHandler.sendMessage(msg)
                }

                else -> {
                    // Unknown request types go to the parent activity only once parentActivity has
                    // been bound.
                    if (this::parentActivity.isInitialized) {
                        parentActivity.superCacheModified(transaction)
                    }
                }
            }
        } else { //Success
            when (requestType) {
                63 -> {
                    // The whole extraInfo is sent as the message object so handleUI can read
                    // "from", "fromFilter" and "feed_size".
                    val hashTable = transaction.extraInfo as Hashtable<String, Any?>
                    val from = hashTable["from"] as Int
                    // The queued read ids are dropped in handleUI, only for "from" == 1. Other
                    // senders keep theirs.

                    val msg = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo)
                    mHandler.sendMessage(msg)
                }

                467 -> {
                    // Request types 467 and 7 mark the response handled; 63, 44 and 472 leave it
                    // for other listeners.
                    response.isHandled = true
                    val msg = mHandler.obtainMessage(1, requestType, 3)
                    mHandler.sendMessage(msg)
                }

                44 -> {
                    val msg = mHandler.obtainMessage(1, requestType, 3)
                    mHandler.sendMessage(msg)
                }

                7 -> {
                    response.isHandled = true
                    val msg = mHandler.obtainMessage(1, requestType, 3)
                    mHandler.sendMessage(msg)
                    // The progress dialog shown for the delete is dismissed after the refresh
                    // message is queued.
                    ProgressDialogHandler.dismiss(parentActivity, DIALOG_CHOICE_PROCESSING)
                }

                472 -> {
                    val msg = mHandler.obtainMessage(1, requestType, 3, 4)
                    mHandler.sendMessage(msg)
                }
                else -> {
                    if (this::parentActivity.isInitialized) {
                        parentActivity.superCacheModified(transaction)
                    }
                }
            }
        }
        return response
    }

    /**
     * Runs the UI side of the messages built in cacheModified. Messages with any other what value,
     * or a request type not listed, go to the parent activity when it is bound.
     */
    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    63 -> {
                        // An error message for type 63 only hides the header loader.
                        if (message.arg2 == 4) {
                            parentActivity.headerBar.hideProgressLoaderInUI()
                        } else if (message.arg2 == 3) {
                            val from = (message.obj as Hashtable<String, Any?>)["from"] as Int
                            // A missing "fromFilter" counts as 0.
                            val fromFilter = ((message.obj as Hashtable<String, Any?>)["fromFilter"] ?: 0) as Int
                            if (from == 1) {
                                val sent = ((message.obj as Hashtable<String, Any?>)["feed_size"] as? Int) ?: 0
                                // If the queue holds ["12","15","18"] and feed_size was 2, "12"
                                // and "15" are removed and "18" stays. minOf keeps the range
                                // within a queue that onCreateView has since replaced with a
                                // shorter list.
                                pendingReadIds?.let { it.subList(0, minOf(sent, it.size)).clear() }
                            }
                            parentActivity.headerBar.hideProgressLoaderInUI()
                            // The Unread tab empties its list before setListData reloads it, so
                            // rows that are now read do not stay.
                            if (this is UnreadDmFragment)
                                feedsList.clear()

                            setListData(false)
                            // The header bar is updated only after a bulk send made with
                            // fromFilter 0.
                            if (from == 1 && fromFilter == 0) {
                                parentActivity.updateHeaderBar()
                            }
                        }
                    }

                    44 -> if (message.arg2 == 3) setListData(false)

                    472 -> if (message.arg2 == 3) parentActivity.notifyTabsAndBottomBar()

                    // A successful delete reloads the list; the toast appears only when the
                    // message carries non-empty text.
                    7 -> if (message.arg2 == 3) {
                        if (message.obj != null && ("" + message.obj).isNotEmpty())
                            MAToast.makeText(parentActivity, "" + message.obj, Toast.LENGTH_SHORT)
                        setListData(false)
                    }

                    // Because archived holds the state from before the toggle, false shows
                    // "archived successfully" and true shows "unarchived successfully".
                    467 -> {
                        if (!archived)
                            MAToast.makeText(
                                context,
                                getString(R.string.archived_sccessfully),
                                Toast.LENGTH_SHORT
                            )
                        else
                            MAToast.makeText(
                                context,
                                getString(R.string.unarchived_sccessfully),
                                Toast.LENGTH_SHORT
                            )

                        setListData(false)
                    }
                    else -> {
                        if (this::parentActivity.isInitialized) {
                            parentActivity.superHandleUI(message)
                        }
                    }
                }
            }
            else -> {
                if (this::parentActivity.isInitialized) {
                    parentActivity.superHandleUI(message)
                }
            }
        }
    }

    /**
     * DELETE through DISCARD_DRAFT are context-menu item ids, DRAFT_CODE is the draft editor
     * request code, DIALOG_CHOICE_PROCESSING is the ProgressDialogHandler key, and
     * MARK_SINGLE_FEED_AS_READ is sent as "from" for single-feed sends.
     */
    companion object {
        const val TAG = "BaseDMFragment"
        const val DELETE = 4
        const val SHARE_FEED = 6
        const val WATCH_UNWATCH_FEED = 7
        const val MARK_AS_READ_FEED = 13
        const val MUTE_UN_MUTE = 15
        const val ARCHIEVE_UN_ARCHIEVE = 16
        const val FEED_THIS_FLAG = 14
        const val DRAFT_CODE = 801
        const val DIALOG_CHOICE_PROCESSING = "3"
        const val DISCARD_DRAFT = 17
        const val MARK_SINGLE_FEED_AS_READ = 9
    }
}
