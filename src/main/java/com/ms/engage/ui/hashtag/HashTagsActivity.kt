/*
 * Shows a hashtag feed screen: a toolbar with filter and menu actions, a card for the selected
 * hashtag, and a feed fragment that is added under a fixed tag. onCreate reads the selected tag id
 * from the launching intent or from preferences and looks the tag up in Cache.masterOfHashTags.
 * Server results reach cacheModified, which updates the tag's follow state and then posts Handler
 * messages. handleUI receives those messages, redraws the card and passes the rest on to the feed
 * fragment. The filter screen returns result 1010, which switches the selected tag and refreshes
 * the feed. A subclass, SelectedHashTagActivity, changes the header, back navigation and cache
 * clearing.
 */
package com.ms.engage.ui.hashtag

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.ProjectBaseActivity
import com.ms.engage.ui.feed.FeedListenerForBaseFragment
import com.ms.engage.ui.hashtag.fragment.BaseHashTagFeedFragment
import com.ms.engage.ui.hashtag.fragment.HashTagFeedFragment
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.scaleUp
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

open class HashTagsActivity : ProjectBaseActivity(), OnComposeActionTouch, FeedListenerForBaseFragment {

    private var preferences: SharedPreferences? = null
    /**
     * Hashtag shown in the header card, taken from Cache.masterOfHashTags by fromTagId; null hides
     * the card unless the selection is ALL_SUPER_TAG.
     */
    private var fromTag : HashtagModel? = null
    /**
     * Set once a filter result comes back; after that the filter intent no longer asks
     * SelectedHashTagActivity to hide its selection.
     */
    private var filterApplied: Boolean = false
    lateinit var headerBar: MAToolBar
    private var moreOptionsPopup: PopupWindow? = null
    /**
     * Share actions for the compose dialog, filled in onCreate and opened from onTouch when the
     * compose button is released.
     */
    var composeList: ArrayList<String> = ArrayList()
    /**
     * Weak self-reference used as the Context for views, requests and intents; it is set at the
     * start of onCreate, so nothing that reads it may run before that.
     */
    lateinit var instance: WeakReference<HashTagsActivity>

    /**
     * Id of the tag shown in the card; "" or null means no tag, and loadFromTag then leaves
     * fromTag as it is.
     */
    var fromTagId: String? = ""

    /**
     * Uses the same tag string that onCreate passes to replace(), so it returns null until that
     * transaction has run.
     */
    private fun findHashTagFeedFragment(): BaseHashTagFeedFragment? {
        return supportFragmentManager
            .findFragmentByTag("HashTagFeedFragment") as BaseHashTagFeedFragment?
    }

    /**
     * The filter icon takes the unread-count color while any hashtag is selected and the normal
     * header color when the selection is empty.
     */
    private fun refreshFilterButtonColor() {
        val view = headerBar.getActionBtnTextByTag(R.drawable.feed_filter)
        view?.setTextColor(
            ContextCompat.getColor(
                instance.get()!!, if (Cache.selectedHashTag.isNotEmpty()) {
                    R.color.unreadCountColor
                } else {
                    R.color.header_bar_icon_txt_color
                }
            )
        )
    }

    /**
     * Removes the card's old child first, so repeated calls after each follow, unfollow or filter
     * change show a single fresh card rather than stacked ones.
     */
    private fun updateFollowedHashTagView() {
        findViewById<CardView>(R.id.followedHashtag).removeAllViews()
        val view = LayoutInflater.from(instance.get()).inflate(
            R.layout.hash_tag_followed_by_me_item,
            findViewById<View>(R.id.followedHashtag) as CardView?, false
        )
        if (fromTag != null) {
            view.findViewById<TextView>(R.id.tagText).text = fromTag?.name
            view.findViewById<CardView>(R.id.cardView)
                .setCardBackgroundColor(Color.parseColor("#" + fromTag?.color))
            findViewById<View>(R.id.followedHashtag).show()
            // When the tag has no details, the follower text, follow button and more-options icon
            // are all cleared or hidden further down.
            if (fromTag!!.isDetailsAvailable) {
                // Followers is a string: "0" hides the label, "1" uses the singular format and any
                // other value uses the plural one.
                if (fromTag!!.followers == "0") {
                    view.findViewById<TextView>(R.id.tvHashTagFollowers).hide()
                } else {
                    view.findViewById<TextView>(R.id.tvHashTagFollowers).text = String.format(
                        if (fromTag!!.followers == "1") resources.getString(R.string.hash_tag_follower) else resources.getString(
                            R.string.hash_tag_followers
                        ), fromTag!!.followers)
                }
                view.findViewById<TextView>(R.id.ivMoreOption).show()
                if (fromTag!!.isSuper) {
                    view.findViewById<RelativeLayout>(R.id.ivSuperTag).show()
                } else {
                    view.findViewById<RelativeLayout>(R.id.ivSuperTag).hide()
                }
                // An unfollowed tag shows only the Follow button; a followed tag shows only the
                // more-options icon, whose popup offers unfollow.
                if (!fromTag!!.isFollowed) {
                    view.findViewById<Button>(R.id.btnFollow)
                        .show()
                    view.findViewById<TextView>(R.id.ivMoreOption)
                        .hide()
                    view.findViewById<Button>(R.id.btnFollow)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // The button hides at once and the toolbar loader runs until
                                // handleUI gets the 612 or 613 result and redraws the card.
                                v.hide()
                                headerBar.showProgressLoaderInUI()
                                RequestUtility.sendFollowHashTag(instance.get(), fromTagId)
                            }
                        })
                } else {
                    view.findViewById<TextView>(R.id.ivMoreOption).show()
                    view.findViewById<Button>(R.id.btnFollow).hide()
                    view.findViewById<TextView>(R.id.ivMoreOption)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                showMoreOptionsPopUp(v)
                            }
                        })
                }
            } else {
                view.findViewById<TextView>(R.id.ivMoreOption).hide()
                view.findViewById<Button>(R.id.btnFollow).hide()
                view.findViewById<TextView>(R.id.tvHashTagFollowers).text = ""
            }
            findViewById<CardView>(R.id.followedHashtag).addView(view)
            findViewById<CardView>(R.id.followedHashtag).show()
        } else if (Cache.selectedHashTag.equals("ALL_SUPER_TAG", ignoreCase = true)) {
            view.findViewById<TextView>(R.id.tagText).text = getString(R.string.str_all_hashtags)
            view.findViewById<CardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor("#D4D4D4"))
            view.findViewById<TextView>(R.id.tvHashTagFollowers).text = ""
            view.findViewById<TextView>(R.id.ivMoreOption).hide()
            view.findViewById<Button>(R.id.btnFollow).hide()
            findViewById<CardView>(R.id.followedHashtag).addView(view)
            findViewById<CardView>(R.id.followedHashtag).show()
        } else {
            findViewById<CardView>(R.id.followedHashtag).hide()
        }
    }

    /**
     * Un-follow is the only option offered; the choice is handled by CustomItemClickListener,
     * which also dismisses this popup.
     */
    private fun showMoreOptionsPopUp(view: View) {
        val options = ArrayList<Int>()
        options.add(R.string.un_follow_txt)
        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(
            KUtility.toIntArray(options),
            instance.get(),
            CustomItemClickListener(),
            getString(R.string.empty_doc_list_msg)
        )
        moreOptionsPopup!!.showAsDropDown(view)
    }

    /**
     * If the id is null or empty, fromTag keeps its earlier value, which is why onActivityResult
     * sets it to null before calling this.
     */
    private fun loadFromTag() {
        if (fromTagId != null &&
            fromTagId!!.isNotEmpty()
        ) {
            fromTag = Cache.masterOfHashTags[fromTagId] as HashtagModel?
        }
    }

    /**
     * Only responses the superclass did not handle are looked at here. Each known request type
     * becomes a message with what 2, arg1 set to the request type and arg2 set to 3 on success or
     * 4 on error, plus an optional message object. The views are only changed later, in handleUI.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        val mResponse = super.cacheModified(transaction)
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                when (transaction.requestType) {
                    // Error messages carry the server's error string, which handleUI shows as a
                    // toast for 612 and 613.
                    609, 610 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                2,
                                transaction.requestType,
                                4,
                                mResponse.errorString
                            )
                        )
                    }
                    612 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                2,
                                transaction.requestType,
                                4,
                                mResponse.errorString
                            )
                        )
                    }
                    613 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                2,
                                transaction.requestType,
                                4,
                                mResponse.errorString
                            )
                        )
                    }
                    else -> super.cacheModified(transaction)
                }
            } else {
                when (transaction.requestType) {
                    609, 610 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                2,
                                transaction.requestType,
                                3
                            )
                        )
                    }
                    612 -> {
                        // A response without a "success" key posts no message, so the loader
                        // started by the follow click stays on.
                        if (transaction.mResponse.response != null &&
                            transaction.mResponse.response["success"] != null
                        ) {
                            val message = transaction.mResponse.response["message"]
                            val isSuccess =
                                transaction.mResponse.response["success"] as Boolean
                            if (isSuccess) {
                                // The cached model is changed in place, so the next loadFromTag in
                                // handleUI sees the new follow state without a fresh request.
                                fromTag!!.isFollowed = true
                                // The count is kept as a string, so "5" becomes "6"; a null or
                                // non-numeric value throws, the exception is swallowed and the
                                // count stays as it was.
                                try {
                                    var followers = fromTag!!.followers
                                    followers = (followers!!.toInt() + 1).toString()
                                    fromTag!!.followers  = followers
                                } catch (e: Exception) {}
                                mHandler.sendMessage(
                                    mHandler.obtainMessage(
                                        2,
                                        transaction.requestType,
                                        3,
                                        message
                                    )
                                )
                            } else {
                                mHandler.sendMessage(
                                    mHandler.obtainMessage(
                                        2,
                                        transaction.requestType,
                                        4,
                                        message
                                    )
                                )
                            }
                        }
                    }
                    613 -> {
                        if (transaction.mResponse.response != null &&
                            transaction.mResponse.response["success"] != null
                        ) {
                            val message = transaction.mResponse.response["message"]
                            val isSuccess =
                                transaction.mResponse.response["success"] as Boolean
                            if (isSuccess) {
                                // Mirrors the 612 branch: the tag is marked unfollowed and the
                                // count goes down by one, so "6" becomes "5".
                                fromTag!!.isFollowed = false
                                try {
                                    var followers = fromTag!!.followers
                                    followers = (followers!!.toInt() -1).toString()
                                    fromTag!!.followers  = followers
                                } catch (e: Exception) {}
                                mHandler.sendMessage(
                                    mHandler.obtainMessage(
                                        2,
                                        transaction.requestType,
                                        3,
                                        message
                                    )
                                )
                            } else {
                                mHandler.sendMessage(
                                    mHandler.obtainMessage(
                                        2,
                                        transaction.requestType,
                                        4,
                                        message
                                    )
                                )
                            }
                        }
                    }
                    else -> {
                        // Other successful responses belong to the feed, so the fragment gets the
                        // transaction directly.
                        val baseTagFeedFragment = findHashTagFeedFragment()
                        baseTagFeedFragment!!.cacheModified(transaction)
                    }
                }
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return mResponse
    }

    /**
     * Lets the fragment send messages it does not handle itself to the base class handler.
     */
    override fun callSuperHandleUI(msg: Message?){
        super.handleUI(msg)
    }

    override fun getICacheListener(): ICacheModifiedListener {
        return this
    }

    override fun getHandler(): Handler {
        return mHandler
    }

    /**
     * Runs the messages posted by cacheModified; what 2 is split by the request type held in arg1,
     * and all other messages go straight to the feed fragment.
     */
    override fun handleUI(msg: Message?) {
        if (msg != null) {
            if (msg.what == 2) {
                when (msg.arg1) {
                    // The fragment handles the 609 and 610 results first; then the tag is read
                    // again from the cache and the card is redrawn, since that data may have
                    // changed.
                    609, 610 -> {
                        val baseTagFeedFragment = findHashTagFeedFragment()
                        if(baseTagFeedFragment!=null)
                        baseTagFeedFragment.handleUI(msg)
                        loadFromTag()
                        updateFollowedHashTagView()
                    }
                    612, 613 -> {
                        // Stops the loader shown when Follow or Unfollow was tapped; the toast
                        // shows the server message when one was attached.
                        headerBar.hideProgressLoaderInUI()
                        loadFromTag()
                        updateFollowedHashTagView()
                        if (msg.obj != null) {
                            MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }
                    else -> {
                        val baseTagFeedFragment = findHashTagFeedFragment()
                        baseTagFeedFragment?.handleUI(msg)
                    }
                }
            } else {
                val baseTagFeedFragment = findHashTagFeedFragment()
                baseTagFeedFragment?.handleUI(msg)
            }
        }
    }

    override fun getMAToolBar(): MAToolBar {
        return headerBar
    }

    /**
     * Uses alpha instead of visibility, so the button keeps its place in the layout.
     */
    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0.0f
    }
    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1.0f
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1010 is the request code used when the filter screen is opened from onClick.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            refreshFilterButtonColor()
            // The filter result is read from Cache.selectedHashTag, and fromTag is cleared first
            // so that an empty selection does not leave the old card in place.
            fromTagId = Cache.selectedHashTag
            fromTag = null
            loadFromTag()
            updateFollowedHashTagView()
            // Shows the refresh spinner and then starts the fragment's refresh, so the feed
            // reloads for the new tag.
            findHashTagFeedFragment()?.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = true
            findHashTagFeedFragment()?.onRefresh()
            filterApplied = true
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        when {
            v!!.id == R.id.image_action_btn -> {
                // Toolbar action buttons carry their drawable id as a tag, and that id tells the
                // actions apart.
                when (v.tag as Int) {
                    R.drawable.main_menu_logo -> {
                        toggleDrawerLayoutNew()
                    }
                    R.drawable.feed_filter -> {
                        val intent = Intent(instance.get(), HashTagFilter::class.java)
                        // The flag is true only in SelectedHashTagActivity and only before any
                        // filter result has come back.
                        intent.putExtra("notShowSelection", !filterApplied && this is SelectedHashTagActivity)
                        isActivityPerformed = true
                        startActivityForResult(intent, 1010)
                    }
                    R.drawable.action_add -> {
                        val intent = Intent(instance.get(), AddHashTagActivity::class.java)
                        isActivityPerformed = true
                        startActivity(intent)
                    }
                }
            }
            else -> {
                super.onClick(v)
            }
        }
    }

    /**
     * The order matters: instance must exist before the instance.get() calls, the layout must be
     * set before findViewById, and headerBar must be built before updateHeaderBar and
     * updateFollowedHashTagView run.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setMenuDrawer(R.layout.hash_tag_activity_layout)
        preferences = PulsePreferencesUtility.get(this)
        SettingPreferencesUtility.get(this)
        landingPage = preferences!!.getString("domain_landing_page", "D")!!
        val isFromNotification = this is SelectedHashTagActivity
        // Cached hashtag feeds are cleared when opened as SelectedHashTagActivity or when the
        // selected tag differs from the last one requested, so another tag's feed is not shown.
        if (isFromNotification || Cache.selectedHashTag != Cache.lastReqForHashTag) {
            FeedsCache.hashTagsFeeds.clear()
        }
        val actions = Utility.getAppsRelatedShareActions(instance.get(), "HashTag", false)
        composeList = ArrayList(listOf(*actions!!))
        openScreenFromPendingIntent(intent!!)
        readIntent()
        // SelectedHashTagActivity takes the tag id from the "tagId" extra and changes it from null
        // to ""; otherwise the saved HASH_TAG_SELECTED_ID preference becomes both the cached
        // selection and fromTagId.
        if (intent != null && intent.extras != null && isFromNotification) {
            fromTagId = (this as SelectedHashTagActivity).intent.getStringExtra("tagId")
            loadFromTag()
            if (fromTagId == null) {
                fromTagId = ""
            }
        } else {
            Cache.selectedHashTag = preferences!!.getString("HASH_TAG_SELECTED_ID", "")
            fromTagId = Cache.selectedHashTag
            loadFromTag()
        }
        headerBar = MAToolBar(instance.get(), findViewById<View>(R.id.toolbar) as Toolbar)
        updateHeaderBar()
        val composeBtn = findViewById<View>(R.id.compose_btn)
        composeBtn.setOnTouchListener(instance.get())
        // The fragment is registered under "HashTagFeedFragment", the name findHashTagFeedFragment
        // searches for.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, HashTagFeedFragment(), "HashTagFeedFragment")
            .commit()
        updateFollowedHashTagView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For the two drawer states 8 and 4, Back only closes the menu; in any other state the
            // activity finishes. The key event is consumed either way.
            if (mMenuDrawer.drawerState != 8 &&
                mMenuDrawer.drawerState != 4
            ) {
                // Unless hashtags are the landing page, the saved landing page index is set as the
                // menu selection and active screen before finishing.
                if (!landingPage.equals("HASHTAG", ignoreCase = true)) {
                    val position = preferences!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                    MenuDrawer.setSelectedIndex(position)
                    Utility.setActiveScreenPosition(instance.get(), position)
                    isActivityPerformed = true
                }
                finish()
            } else {
                mMenuDrawer.closeMenu()
            }
            return true
        }
        return false
    }

    /**
     * Loads the share actions again with the third argument true, unlike the list built in
     * onCreate with false, and shows them in a new compose dialog.
     */
    override fun onMoreClick() {
        val dialog = Utility.openComposeDialog(
            instance.get(),
            ArrayList(
                Utility.getAppsRelatedShareActions(
                    instance.get(),
                    "HashTag",
                    true
                )!!.toList()
            )
        )
        dialog!!.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home finishes SelectedHashTagActivity and toggles the side menu everywhere else.
            if (instance.get() is SelectedHashTagActivity) {
                isActivityPerformed = true
                finish()
            } else {
                mMenuDrawer?.toggleMenu()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val id = v.id
        if (id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.scaleUp(0.5f, 1f)
                MotionEvent.ACTION_UP -> {
                    v.scaleUp(1f, 0.5f)
                    if (v.id == R.id.compose_btn) {
                        Utility.openComposeDialog(instance.get(), composeList).show()
                    }
                    v.performClick()
                }
                MotionEvent.ACTION_CANCEL ->  v.scaleUp(1f, 0.5f)
            }
        } else {
            super.onTouch(v, event)
        }
        return true
    }

    /**
     * Rebuilds the toolbar actions from scratch; SelectedHashTagActivity gets neither the
     * what's-new icon nor the filter color update.
     */
    fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        headerBar.setActivityName(ConfigurationCache.HashTagPluralName, instance.get(), instance.get() is SelectedHashTagActivity)
        if(this !is SelectedHashTagActivity)
            headerBar.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get())
        if(this !is SelectedHashTagActivity)
            refreshFilterButtonColor()
    }

    /**
     * Handles the more-options popup list; only Un-follow sends a request, and its result arrives
     * as request type 613 in cacheModified.
     */
    inner class CustomItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            // Check if more options is clicked.
            if (parent.id == R.id.more_option_list) {
                val value = view.tag as Int
                when (value) {
                    R.string.str_edit -> {
                    }
                    R.string.un_follow_txt -> {
                        headerBar.showProgressLoaderInUI()
                        RequestUtility.sendUnFollowHashTag(
                            instance.get(),
                            fromTagId
                        )
                    }
                }
                // Any item picked in the more-options list closes the popup.
                moreOptionsPopup!!.dismiss()
            }
        }
    }

    companion object {
        const val TAG = "HashTagsActivity"
    }
}
