/*
 * Runs the feed settings screen: a drag-to-reorder list of feed tabs, a team-filter switch,
 * pickers for comment order and for which feeds count as unread, and a sub-view,
 * ShowInFeedFragment, for renaming tabs. onCreate builds the list from
 * ConfigurationCache.feedTabOrder and asks the server for the current settings. cacheModified
 * turns each server reply into a Message for handleUI, with what 1, arg1 the request type and arg2
 * 3 for success or 4 for failure. User edits set flags, and a successful 589 reply sets
 * isServerMadeDirty and serverChangeList. handleBack reads all of these to choose whether to call
 * saveFeedOrderSettings and what extras to put in the result Intent.
 */
package com.ms.engage.ui.feed.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Implements OnDirty so the list adapter can report changes back through setDirty.
 */
class FeedSettingScreen : EngageBaseActivity(), OnDirty {
    /**
     * Set by an unread-appearance pick, by a rename save from the sub-view, or by an OK result for
     * request code 132. When true, leaving the screen runs the full save and returns RESULT_OK
     * with no extras.
     */
    var isDirty: Boolean = false
    var isTeamFilterChange: Boolean = false
    var isTabOrderChange: Boolean = false
    var isCommentOrderChange: Boolean = false
    /**
     * This flag and serverChangeList are filled only from a successful 589 reply, and only
     * handleBack reads them.
     */
    var isServerMadeDirty: Boolean = false
    var serverChangeList: ArrayList<String> = arrayListOf<String>()

    /**
     * Snapshot of the order before the latest pick, so a failed 586 message can put it back.
     */
    private var previousCommentsOrder = Engage.commentsOrder

    /**
     * Every dialog, adapter and request takes its Context, listener or OnDirty from this
     * reference. It is assigned at the very start of onCreate, before anything reads it.
     */
    lateinit var instance: WeakReference<FeedSettingScreen>
    /**
     * Assigned in populateFeedOrderList. Its feedOrderList is the list that drags reorder and that
     * saveFeedOrderSettings reads.
     */
    lateinit var feedFilterOptionAdapter: FeedFilterOptionAdapter

    /**
     * Created with the activity but attached to the RecyclerView only inside
     * populateFeedOrderList. It allows long-press vertical drags and no swipes.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
            return makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                0
            ) // Only up and down movements are allowed.
        }

        override fun onMove(
            recyclerView: RecyclerView, viewHolder: ViewHolder,
            target: ViewHolder
        ): Boolean {
            // Rows of different view types never swap, so a drag stops at the edge between two
            // kinds of row.
            if (viewHolder.itemViewType != target.itemViewType) return false
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition

            // Moves the item in the backing list by removing it and inserting it again. For
            // example, [A,B,C] moved from 0 to 2 gives [B,C] and then [B,C,A], which matches
            // notifyItemMoved(0, 2).
            val item = feedFilterOptionAdapter.feedOrderList.removeAt(fromPosition)
            feedFilterOptionAdapter.feedOrderList.add(toPosition, item)
            recyclerView.adapter!!.notifyItemMoved(fromPosition, toPosition)
            isTabOrderChange = true
            return true
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true // Enable long press drag
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false // Disable swipe
        }

        // Left empty because isItemViewSwipeEnabled returns false, so no swipe reaches it.
        override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
        }

    })

    lateinit var headerBar: MAToolBar

    /**
     * Whatever the adapter reports is counted as a tab-order change. On exit it leads to a save,
     * unless an earlier branch in handleBack wins.
     */
    override fun setDirty() {
        isTabOrderChange = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set first, because every later step reaches the activity through instance.get().
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setMenuDrawer(R.layout.feed_setting_screen)
        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolBar))
        headerBar.setActivityName(ConfigurationCache.InboxLabel + " " + getString(R.string.settings_str), instance.get() as AppCompatActivity, true)

        // Builds the list from the cached order. It is built again after a successful 585 or 589
        // reply.
        populateFeedOrderList()

        findViewById<CardView>(R.id.feedTabConfig).setOnClickListener(TabConfigClickListener(this))

        findViewById<CardView>(R.id.commentOrder).setOnClickListener {
            handleCommentOrder()
        }
        findViewById<CardView>(R.id.appearAsUnread).setOnClickListener {
            handFeedAppearAsUnread()
        }

        findViewById<CardView>(R.id.showInFeed).setOnClickListener {
            attachedShowInFeed()
        }

        updateDisplayOrderText()
        // Starts the server fetch. The loader shown next is hidden when handleUI gets a 585, 587,
        // 439 or 589 message.
        RequestUtility.getFeedSetting(instance.get() as ICacheModifiedListener)
        headerBar.showProgressLoaderInUI()
        updateTeamFilter()
        // The listener is attached after updateTeamFilter sets the initial checked state, so that
        // first assignment does not reach TeamFilterCheckListener.
        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).setOnCheckedChangeListener(
            TeamFilterCheckListener(this)
        )
    }

    /**
     * handleBack finds the sub-view by the "showInFeed" tag and knows it is open from the
     * container's visibility. The tag and the swap of the two layouts must therefore stay in step.
     */
    private fun attachedShowInFeed() {
        supportFragmentManager.beginTransaction().replace(R.id.container, ShowInFeedFragment(), "showInFeed").commit()
        findViewById<FrameLayout>(R.id.container).show()
        findViewById<LinearLayout>(R.id.mainLayout).hide()
        headerBar.setActivityName(getString(R.string.str_show_in_feed), instance.get() as AppCompatActivity, true)
    }

    /**
     * Index 0 means "NTO" and index 1 means "OTN"; any stored value other than "NTO" shows item 1
     * as checked. The new order is applied and shown at once, before the server answers. For
     * example, stored "NTO" and a tap on item 1 keep "NTO" as previous, set "OTN", send it and
     * show the oldest-to-newest label.
     */
    private fun handleCommentOrder() {
        val commentOrderDialog = AlertDialog.Builder(instance.get() as Context, R.style.AppCompatAlertDialogStyle)
        commentOrderDialog.setIcon(0)
        commentOrderDialog.setTitle(R.string.str_display_order_setting)
        val checkedItem = if (Engage.commentsOrder == "NTO") 0 else 1
        val dialog = commentOrderDialog.setSingleChoiceItems(resources.getStringArray(R.array.comment_order), checkedItem) { dialogInterface, which ->
            if (which != checkedItem) {
                previousCommentsOrder = Engage.commentsOrder
                Engage.commentsOrder = if (which == 0) "NTO" else "OTN"
                RequestUtility.saveCommentOrderConfiguration(instance.get() as ICacheModifiedListener, Engage.commentsOrder)
                isCommentOrderChange = true
                updateDisplayOrderText()
            }
            dialogInterface.dismiss()
        }.create()
        dialog.show()
    }

    /**
     * Any stored value other than "ALL_PRIMARY_SECONDARY_FEEDS" shows item 1 as checked. Tapping
     * the item already checked only closes the dialog.
     */
    private fun handFeedAppearAsUnread() {
        val commentOrderDialog = AlertDialog.Builder(instance.get() as Context, R.style.AppCompatAlertDialogStyle)
        commentOrderDialog.setIcon(0)
        commentOrderDialog.setTitle(R.string.str_unread_feeds_which)
        val checkedItem = if (ConfigurationCache.unreadFeedAppear == "ALL_PRIMARY_SECONDARY_FEEDS") 0 else 1
        val dialog = commentOrderDialog.setSingleChoiceItems(resources.getStringArray(R.array.unread_feed_appear), checkedItem) { dialogInterface, which ->
            if (which != checkedItem) {
                // Index 0 maps to "ALL_PRIMARY_SECONDARY_FEEDS" and 1 to "ALL_PRIMARY_FEEDS". The
                // pick is sent at once, and isDirty makes the exit path run the full save as well.
                ConfigurationCache.unreadFeedAppear = if (which == 0) "ALL_PRIMARY_SECONDARY_FEEDS" else "ALL_PRIMARY_FEEDS"
                RequestUtility.saveUnreadTabConfiguration(instance.get() as ICacheModifiedListener, ConfigurationCache.unreadFeedAppear)
                isDirty = true
            }
            dialogInterface.dismiss()
        }.create()
        dialog.show()
    }

    /**
     * Turns the comma-separated order into FeedOrderItem rows, adjusting for single-tab mode, and
     * installs a new adapter each time it runs.
     */
    private fun populateFeedOrderList() {
        // The tab order is kept in the "feed_tab_order" preference (MAColleaguesCache writes it from the
        // user's feeds_tab_orders; BaseFeedListActivity builds the tabs from it, with this default).
        if (ConfigurationCache.feedTabOrder.isEmpty()) ConfigurationCache.feedTabOrder = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE)
            .getString("feed_tab_order", "PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS")!!
        if (ConfigurationCache.feedTabOrder.split(",").isEmpty()) return
        var feedOrderArray =
            ArrayList(ConfigurationCache.feedTabOrder.split(","))
        // In single-tab mode the PRIMARY_NEWS_FEED slot becomes MY_FEEDS, unless MY_FEEDS is
        // already there, and SECONDARY_NEWS_FEED is dropped. For example, the default
        // "PRIMARY_NEWS_FEED,MENTIONS,SECONDARY_NEWS_FEED,PINNED_FEEDS" becomes MY_FEEDS,
        // MENTIONS, PINNED_FEEDS.
        if (ConfigurationCache.isSingleTab) {
            val index = feedOrderArray.indexOf("PRIMARY_NEWS_FEED")
            if (!feedOrderArray.contains("MY_FEEDS")) {
                feedOrderArray[index] = "MY_FEEDS"
            }
            feedOrderArray.remove("SECONDARY_NEWS_FEED")
        } else {
            // In multi-tab mode, if either news feed is missing, the MY_FEEDS slot becomes
            // PRIMARY_NEWS_FEED and SECONDARY_NEWS_FEED is inserted right after it. For example,
            // MY_FEEDS, MENTIONS, PINNED_FEEDS becomes PRIMARY_NEWS_FEED, SECONDARY_NEWS_FEED,
            // MENTIONS, PINNED_FEEDS.
            if (!(feedOrderArray.contains("PRIMARY_NEWS_FEED") && feedOrderArray.contains("SECONDARY_NEWS_FEED"))) {
                val index = feedOrderArray.indexOf("MY_FEEDS")
                feedOrderArray[index] = "PRIMARY_NEWS_FEED"

                if (!feedOrderArray.contains("SECONDARY_NEWS_FEED")) {
                    feedOrderArray.add(index + 1, "SECONDARY_NEWS_FEED")
                }
            }
        }

        // Each key takes its active state from the matching ConfigurationCache flag.
        // PRIMARY_NEWS_FEED and MY_FEEDS are always active and use the tab names from the cache.
        // Any key not listed becomes an UNREAD row.
        val feedOrderList =
            feedOrderArray.mapTo(ArrayList()) {
                when (it) {
                    "UNREAD" -> {
                        FeedOrderItem(
                            "UNREAD",
                            getString(R.string.str_unread),
                            ConfigurationCache.unreadOnlyFilterEnabled
                        )
                    }

                    "ACTIVITIES" -> {
                        FeedOrderItem(
                            "ACTIVITIES",
                            getString(R.string.str_activities),
                            ConfigurationCache.activitiesOnlyFilterEnabled
                        )
                    }

                    "MENTIONS" -> {
                        FeedOrderItem(
                            "MENTIONS",
                            getString(R.string.str_my_mentioned),
                            ConfigurationCache.mentionsOnlyFilterEnabled
                        )
                    }

                    "PINNED_FEEDS" -> {
                        FeedOrderItem(
                            "PINNED_FEEDS",
                            getString(R.string.unwatch),
                            ConfigurationCache.pinnedOnlyFilterEnabled
                        )
                    }

                    "PRIMARY_NEWS_FEED" -> {
                        FeedOrderItem(
                            "PRIMARY_NEWS_FEED",
                            ConfigurationCache.primaryTabName,
                            true,
                            false
                        )
                    }

                    "SECONDARY_NEWS_FEED" -> {
                        FeedOrderItem(
                            "SECONDARY_NEWS_FEED",
                            ConfigurationCache.secondaryTabName,
                            ConfigurationCache.secondaryOnlyFilterEnabled
                        )
                    }

                    "MY_FEEDS" -> {
                        FeedOrderItem(
                            "MY_FEEDS",
                            ConfigurationCache.myFeedTabName,
                            true,
                            false
                        )
                    }

                    else -> {
                        FeedOrderItem(
                            "UNREAD",
                            getString(R.string.str_unread),
                            ConfigurationCache.unreadOnlyFilterEnabled
                        )
                    }
                }
            }


        // A rebuild replaces the adapter, so the new list comes from ConfigurationCache and not
        // from any earlier drag.
        findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView).layoutManager =
            LinearLayoutManager(instance.get() as Context)
        itemTouchHelper.attachToRecyclerView(findViewById(R.id.feedFilterOrderRecyclerView))
        feedFilterOptionAdapter =
            FeedFilterOptionAdapter(
                instance.get() as Context,
                feedOrderList, instance.get() as OnDirty
            )
        findViewById<RecyclerView>(R.id.feedFilterOrderRecyclerView).adapter =
            feedFilterOptionAdapter
    }


    /**
     * Only what 1 is handled here; anything else goes to the base class. Inside, arg1 picks the
     * request, and arg2 4 is the only value treated as failure.
     */
    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            // A 586 message never touches the loader, because handleCommentOrder does not show it.
            if (msg.arg1 == 586) {
                if (msg.arg2 == 4)// transaction failed
                {
                    if (msg.obj != null ) {
                        val msgString = msg.obj as String

                        if (msgString.trim { it <= ' ' }.isNotEmpty()) MAToast.makeText(BaseActivity.baseIntsance.get() as Context, msgString, Toast.LENGTH_LONG)
                    }
                    // After a failed comment-order request, the previous order is restored and
                    // the label is redrawn from Engage.commentsOrder.
                    Engage.commentsOrder = previousCommentsOrder
                    isCommentOrderChange = false
                    updateDisplayOrderText()
                }
            } else if (msg.arg1 == 585) {

                // Hidden for 585 on both success and failure.
                headerBar.hideProgressLoaderInUI()

                if (msg.arg2 == 4)// transaction failed
                {
                    if (msg.obj != null ) {
                        val msgString = msg.obj as String

                        if (msgString.trim { it <= ' ' }.isNotEmpty())
                            MAToast.makeText(BaseActivity.baseIntsance.get() as Context, msgString, Toast.LENGTH_LONG)
                    }
                } else {
                    // On success the list is rebuilt from the cache that the reply updated.
                    populateFeedOrderList()
                }
            } else if (msg.arg1 == 587) {

                headerBar.hideProgressLoaderInUI()

                if (msg.arg2 == 4)// transaction failed
                {
                    if (msg.obj != null ) {
                        val msgString = msg.obj as String

                        if (msgString.trim { it <= ' ' }.isNotEmpty())
                            MAToast.makeText(BaseActivity.baseIntsance.get() as Context, msgString, Toast.LENGTH_LONG)
                    }
                }
            } else if (msg.arg1 == 439) {

                // For 439, a failure flips the switch back, undoing the user's toggle. A success
                // copies the switch state into Engage and the "enable_news_feed_filter"
                // preference.
                headerBar.hideProgressLoaderInUI()

                if (msg.arg2 == 4)// transaction failed
                {
                    if (msg.arg1 == 439) {
                        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked =
                            !findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked
                    }
                } else {
                    Engage.isFeedTeamFilterEnable =
                        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked
                    ConfigurationPreferencesManager.getInstance(instance.get() as Context)
                        .setValue("enable_news_feed_filter", Engage.isFeedTeamFilterEnable)
                }
            } else if (msg.arg1 == 589) {

                headerBar.hideProgressLoaderInUI()

                if (msg.arg2 == 4)// transaction failed
                {
                    if (msg.obj != null ) {
                        val msgString = msg.obj as String

                        if (msgString.trim { it <= ' ' }.isNotEmpty())
                            MAToast.makeText(BaseActivity.baseIntsance.get() as Context, msgString, Toast.LENGTH_LONG)
                    }
                } else {
                    // A successful 589 refreshes the list, the comment-order label and the switch
                    // from cached values.
                    populateFeedOrderList()
                    updateDisplayOrderText()
                    updateTeamFilter()
                }
            }
        } else {
            super.handleUI(msg)
        }
    }

    /**
     * The response map is read before super.cacheModified runs. A null or empty map posts nothing
     * and just returns super's response, and request type 10 is also passed through untouched.
     */
    override fun cacheModified(mTransaction: MTransaction): MResponse? {
        val hMap = mTransaction.mResponse.response
        val mResponse = super.cacheModified(mTransaction)
        if (hMap != null && hMap.size > 0) {
            val requestType = mTransaction.requestType
            Log.d("feedSetting", "cacheModified() :requestType $requestType")

            if (requestType == 10) return mResponse

            if (mResponse.isError) {
                if (requestType == 586 || requestType == 585 || requestType == 587 || requestType == 589) {
                    // Failures for 585, 586, 587 and 589 carry the server error text in obj, and
                    // handleUI shows it as a toast when it is not blank.
                    val msg = mHandler.obtainMessage(1, requestType, 4, mResponse.errorString)
                    mHandler.sendMessage(msg)
                } else if (requestType == 439) {
                    // A 439 error posts two messages. The first, what -1 with the error text, is
                    // handled by super.handleUI; the second is a failure message that reverts the
                    // switch.
                    val msg = mHandler.obtainMessage(-1, 0, 0, mResponse.errorString)
                    mHandler.sendMessage(msg)
                    if (requestType == 439) {
                        val msg1 = mHandler.obtainMessage(1, requestType, 4)
                        mHandler.sendMessage(msg1)
                    }
                }
            } else {
                //success
                when (requestType) {
                    // Only 439, 585 and 589 successes post a message; a successful 586 or 587
                    // posts nothing.
                    439 -> {
                        val msg = mHandler.obtainMessage(1, requestType, 3)
                        mHandler.sendMessage(msg)
                    }
                    585 -> {
                        val msg = mHandler.obtainMessage(1, requestType, 3)
                        mHandler.sendMessage(msg)
                    }
                    589 -> {
                        // The reply map supplies both values, and they are kept only for
                        // handleBack's exit decision.
                        isServerMadeDirty = hMap["isServerMadeDirty"] as Boolean
                        serverChangeList = hMap["serverChangeList"] as ArrayList<String>
                        Log.d("feedSetting", "serverChanges:$serverChangeList")
                        // update UI objects with changes.
                        val msg = mHandler.obtainMessage(1, requestType, 3)
                        mHandler.sendMessage(msg)
                    }
                }
            }
        }
        return mResponse
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key and the toolbar home button both go to handleBack and return true, so the
        // default finish never runs from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            handleBack()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * While the sub-view is shown, back closes only the sub-view and saves any renames. Otherwise
     * it sets a result from the flags and finishes the activity.
     */
    private fun handleBack() {
        if (findViewById<FrameLayout>(R.id.container).isShown) {
            val fragment = supportFragmentManager.findFragmentByTag("showInFeed")
            if (fragment != null) {
                if ((fragment as ShowInFeedFragment).isDirty()) {
                    val isSingleTab = fragment.isSingleTab()

                    // All three names are read in both modes, but the single-tab name is required
                    // only when isSingleTab is true. For example, multi-tab mode with primary
                    // "News", secondary "Team" and a blank single-tab name passes. A blank primary
                    // name shows a toast and returns, leaving the sub-view open.
                    val primaryName :String = fragment.view!!.findViewById<EditText>(R.id.primaryRenameEdit).text.toString()
                    val secondaryName :String = fragment.view!!.findViewById<EditText>(R.id.secondaryRenameEdit).text.toString()
                    val singleTablName = fragment.view!!.findViewById<EditText>(R.id.myFeedRenameEdit).text.toString()
                    if(((isSingleTab && TextUtils.isEmpty(singleTablName)) || TextUtils.isEmpty(primaryName) || TextUtils.isEmpty(secondaryName) )){
                        MAToast.makeText(instance.get() as Context, getString(R.string.name_validity),Toast.LENGTH_LONG )
                      return
                    }else{
                        isDirty = true
                        headerBar.showProgressLoaderInUI()
                        RequestUtility.saveFeedRenameTabsConfiguration(instance.get() as ICacheModifiedListener, primaryName, secondaryName, singleTablName,isSingleTab)
                    }
                }
                // The fragment is removed whether or not anything changed.
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
            findViewById<FrameLayout>(R.id.container).hide()
            findViewById<LinearLayout>(R.id.mainLayout).show()
            Utility.hideKeyboard(instance.get() as Activity)
            headerBar.setActivityName(ConfigurationCache.InboxLabel + " " + getString(R.string.settings_str), instance.get() as AppCompatActivity, true)
        } else {
            // The first matching branch wins. More than one server change, or any local isDirty,
            // leads to a full save and RESULT_OK with no extras. For example, with isDirty false
            // and serverChangeList ["tabOrderChange"], the next branch runs instead.
            if (isDirty || (isServerMadeDirty && serverChangeList.size > 1)) {
                saveFeedOrderSettings()
                setResult(RESULT_OK, Intent())
            } else if (isTabOrderChange || (isServerMadeDirty && serverChangeList.contains("tabOrderChange"))) {
                // A tab-order change reported by the server skips the save and adds
                // TabOrderChanges. A local-only change saves and returns no extra.
                val isServerTabOrderChange = isServerMadeDirty && serverChangeList.contains("tabOrderChange")
                if(!isServerTabOrderChange)saveFeedOrderSettings()
                val intent = Intent()
                if(isServerTabOrderChange)intent.putExtra("TabOrderChanges",true)
                setResult(RESULT_OK, intent)
            }  else if(isTeamFilterChange  || (isServerMadeDirty && serverChangeList.contains("teamFilterChange"))){
                // A team-filter change saves everything and marks the result with the "teamFilter"
                // extra.
                saveFeedOrderSettings()
                val intent = Intent()
                intent.putExtra("teamFilter", true)
                setResult(RESULT_OK, intent)
            } else if (isCommentOrderChange  || (isServerMadeDirty && serverChangeList.contains("comments_order"))) {
                // Nothing is saved here, because the comment order was already sent when it was
                // picked.
                val intent = Intent()
                intent.putExtra("commentOrder", true)
                setResult(RESULT_OK, intent)
            } else if ((isServerMadeDirty && serverChangeList.contains("UnreadFeedAppreance")) || serverChangeList.contains("SingleTab")) {
                val intent = Intent()
                setResult(RESULT_OK, intent)
            }
            Log.d(
                "FEEDSETTINGBACK",
                "isServerMadeDirty--$isServerMadeDirty"
            )
            Log.d(
                "FEEDSETTINGBACK",
                "isDirty--$isDirty"
            )
            isActivityPerformed = true
            this.finish()
        }
    }




    /**
     * Sends the whole settings set in one request: the active flag of each tab, the tab order as
     * shown, and the switch state. A tab missing from the list is sent as "false".
     */
    private fun saveFeedOrderSettings() {
        var isUnreadFeedChecked = false
        var isPrimaryFeedChecked = false
        var isSecondaryFeedChecked = false
        var isMyFeedChecked = false
        var isMentionChecked = false
        var isPinnedFeedChecked = false
        var isActivityChecked = false
        val feedSettingLogString = StringBuffer()
        for (feedOrderItem in feedFilterOptionAdapter.feedOrderList) {
            // Each known key sets its own flag, and any other key sets the unread flag.
            when (feedOrderItem.key) {
                "SECONDARY_NEWS_FEED" -> {
                    isSecondaryFeedChecked = feedOrderItem.isActive
                }
                "PRIMARY_NEWS_FEED" -> {
                    isPrimaryFeedChecked = feedOrderItem.isActive
                }
                "MENTIONS" -> {
                    isMentionChecked = feedOrderItem.isActive
                }
                "MY_FEEDS" -> {
                    isMyFeedChecked = feedOrderItem.isActive
                }
                "PINNED_FEEDS" -> {
                    isPinnedFeedChecked = feedOrderItem.isActive
                }
                "ACTIVITIES" -> {
                    isActivityChecked = feedOrderItem.isActive
                }

                else -> {
                    isUnreadFeedChecked = feedOrderItem.isActive
                }
            }

            // Builds the order string with a trailing comma. For example, MY_FEEDS then MENTIONS
            // gives "MY_FEEDS,MENTIONS,", and the next step trims it to "MY_FEEDS,MENTIONS".
            feedSettingLogString.append(feedOrderItem.key)
            feedSettingLogString.append(",")
        }

        val modifiedOrder = feedSettingLogString.substring(0, feedSettingLogString.length - 1)

        // The switch state is stored before the request, so the team-filter value sent matches
        // what the switch shows.
        Engage.isFeedTeamFilterEnable =  findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked
        ConfigurationPreferencesManager.getInstance(instance.get() as Context)
            .setValue("enable_news_feed_filter", Engage.isFeedTeamFilterEnable)

        RequestUtility.saveFeedSetting(
            instance.get() as ICacheModifiedListener,
            isMyFeedChecked.toString(),
            isPrimaryFeedChecked.toString(),
            isSecondaryFeedChecked.toString(),
            isUnreadFeedChecked.toString(),
            isMentionChecked.toString(),
            isPinnedFeedChecked.toString(),
            isActivityChecked.toString(),
            modifiedOrder,Engage.isFeedTeamFilterEnable.toString()
        )
    }

    private fun updateTeamFilter() {
        // Shows the stored team-filter state and re-enables the switch. It runs in onCreate and
        // after a successful 589.
        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isChecked = Engage.isFeedTeamFilterEnable
        findViewById<SwitchCompat>(R.id.feed_filter_setting_switch).isEnabled = true
    }

    /**
     * Any value other than "NTO" shows the oldest-to-newest label. handleCommentOrder and the 586
     * rollback both call this to keep the label in step.
     */
    internal fun updateDisplayOrderText() {
        findViewById<TextView>(R.id.displayOrderText).text = getString(if(
            Engage.commentsOrder == "NTO") R.string.str_newest_to_oldest else R.string.str_oldest_to_newest)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {

            // An OK result for request code 132 marks isDirty, so leaving the screen runs the full
            // save.
            if (requestCode == 132) {
                isDirty = true
            }
        }
    }
}
