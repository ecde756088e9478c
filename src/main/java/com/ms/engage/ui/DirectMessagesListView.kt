/*
 * Shows direct messages as a tabbed, non-swipeable pager of list fragments, with a compose button,
 * a header bar and a side menu drawer. onCreate reads the saved landing page, the last selected
 * tab ("dm_feed_filter") and the server version, which together fix the tab count (3, 5 or 6).
 * Each page change saves the index and redraws the tab headers through updateTabsView. Pushes
 * arrive only between onResume and onPause and refresh the visible fragment. Network results from
 * cacheModified go out through mHandler as what 1, arg1 request type and arg2 3 (success) or 4
 * (error), the same layout handleUI reads.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.callback.IPushNotifier
import com.ms.engage.callback.OnHeaderItemClickListener
import com.ms.engage.communication.PushService
import com.ms.engage.utils.Constants
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

@Suppress("UNUSED_PARAMETER")
class DirectMessagesListView : EngageBaseActivity(), OnHeaderItemClickListener, IPushNotifier,
    OnComposeActionTouch, AdapterView.OnItemClickListener {
    /**
     * Set first thing in onCreate; later calls pass instance.get() wherever an Activity, context
     * or listener is needed, so nothing may use it before that.
     */
    lateinit var instance: WeakReference<DirectMessagesListView>

    private lateinit var viewPager: NonSwipeableViewPager
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    private lateinit var tabLayout: TabLayout
    lateinit var headerBar: MAToolBar


    /**
     * Assigned in onCreate and always read with !!, so it is only safe to touch after onCreate has
     * run.
     */
    private var pulsePreferences: SharedPreferences? = null
    var landingPage: String? = null
    /**
     * Index of the selected pager tab, restored from "dm_feed_filter" and rewritten by
     * onPageSelected; it picks the highlighted tab in updateTabsView and the cached list in
     * onClick.
     */
    var currentHeader: Int = 0

    var moreOptionsPopup: PopupWindow? = null
    private var composeOptions: ArrayList<String>? = null
    /**
     * Set once in onCreate from the stored server version; totalTabs and getPageTitle both branch
     * on it, so the tab count and title array stay in step.
     */
    var isLatestServer12D12 = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)

        // The toolbar, tabs, pager and container looked up below are found only after this layout
        // is handed to the drawer setup.
        setMenuDrawer(R.layout.post_list_layout)

        pulsePreferences = PulsePreferencesUtility.get(this)
        SettingPreferencesUtility.get(this)

        // Default "D" never equals "MESSAGE", so with no stored value onKeyDown takes the branch
        // that restores the landing page index on back.
        landingPage = pulsePreferences!!.getString("domain_landing_page", "D")
        currentHeader = pulsePreferences!!.getInt("dm_feed_filter", 0)

        val preferences =
            getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE)
        val serverVersion =
            preferences.getString("mangoapps_current_version", "0.0")
        // Versions are compared part by part as numbers, so this is true when the stored version is
        // at or after 12.92. The default "0.0" gives false, which leaves the three-tab layout.
        isLatestServer12D12 = Utility.compareVersion(serverVersion, "12.92")
        Cache.selectedPostCategoryID = pulsePreferences!!.getString("selected_post_category_id", "0")

        headerBar = MAToolBar(
            instance.get() as AppCompatActivity,
            findViewById<Toolbar>(R.id.toolbar)
        )

        // Needs headerBar from the line above; it clears old action views before re-adding the
        // what's-new icon with the notification and conversation unread counts.
        updateHeaderBar()
        tabLayout = findViewById(R.id.tabs)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        tabLayout.visibility = View.VISIBLE
        viewPager = findViewById(R.id.view_pager)
        viewPager.visibility = View.VISIBLE
        // The pager replaces the plain container here; attachAllDmFragment is the only code in
        // this class that fills that container.
        findViewById<View>(R.id.container).visibility = View.GONE
        // With a limit of 5, from any position up to five neighbours stay created, so even with
        // six tabs every page stays in the fragment manager for the tag lookups in currentFragment
        // and handleUI.
        viewPager.offscreenPageLimit = 5
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPager.adapter = viewPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Saves the new index at once so reopening the screen lands on the same tab, then
            // recolours the headers and re-expands the app bar in case it was collapsed by
            // scrolling.
            override fun onPageSelected(position: Int) {
                val pref = pulsePreferences!!.edit()
                currentHeader = position
                pref.putInt("dm_feed_filter", currentHeader)
                pref.apply()
                updateTabsView()
                expandTabLayout()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Creates one tab per adapter page with the adapter titles; the custom tab views are
        // installed afterwards by updateTabsView, which needs these tabs to exist.
        tabLayout.setupWithViewPager(viewPager)
        // If the saved index is 0 no page-selected callback fires, which is why updateTabsView is
        // also called directly on the next line.
        viewPager.currentItem = currentHeader
        updateTabsView()
        // The activity itself is the touch listener; onTouch below handles the press feedback and
        // opens the compose dialog.
        findViewById<View>(R.id.compose_btn).setOnTouchListener(instance.get() as View.OnTouchListener)
        updateUniversalComposeOptions()

        // Only runs when the launching intent carries extras, handing it to the base class's
        // pending-intent routing.
        if (intent.extras != null) openScreenFromPendingIntent(getIntent()!!)
    }

    /**
     * Builds the compose dialog from the direct-message share actions fetched with flag true,
     * unlike the cached list from updateUniversalComposeOptions, which uses false.
     */
    override fun onMoreClick() {
        Utility.openComposeDialog(
            instance.get() as Activity,
            ArrayList(Utility.getAppsRelatedShareActions(instance.get(), "DirectMessage", true)?.toList()!!)
        )!!.show()
    }

    fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        headerBar.setWhatsNewIcon(instance.get() as View.OnClickListener, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        headerBar.setActivityName(ConfigurationCache.MessageLabel, instance.get() as AppCompatActivity, false)
    }

    /**
     * Fills composeOptions once in onCreate; the compose button reuses this list each time instead
     * of fetching it again.
     */
    fun updateUniversalComposeOptions() {
        val filterArray = Utility.getAppsRelatedShareActions(instance.get(), "DirectMessage", false)
        composeOptions = ArrayList(listOf(*filterArray))
    }

    /**
     * Gives press feedback on the compose button: down dims it to 0.5, up restores 1.0 and opens
     * the compose dialog, cancel only restores. Other views go to the base handler. It always
     * returns true, which consumes the event, so performClick is called by hand on release.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (view.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    view.alpha = 1.0f
                    val id = view.id
                    if (id == R.id.compose_btn) {
                        Utility.openComposeDialog(instance.get() as Activity?, composeOptions).show()
                    }
                    view.performClick()
                }
                MotionEvent.ACTION_DOWN -> view.alpha = 0.5f
                MotionEvent.ACTION_CANCEL -> view.alpha = 1.0f
                else -> {
                }
            }
        } else super.onTouch(view, event)
        return true
    }

    /**
     * Reuses each tab's custom view or inflates main_tabs_layout_single_tab on first use, sets its
     * title, shows the count badge only on tab 1 and gives the selected colour only to
     * currentHeader. For example, with Cache.dirMsgFeedCount 7 and tab 2 selected, tab 1 shows a
     * "7" badge and tab 2's label takes the selected colour. getTabAt(i)!! assumes
     * setupWithViewPager already made totalTabs tabs.
     */
    fun updateTabsView() {
        val totalTabs = totalTabs
        val currentPosition = currentHeader
        for (i in 0 until  totalTabs) {
            val customView = if (tabLayout.getTabAt(i)!!.customView != null) {
                tabLayout.getTabAt(i)!!.customView
            } else {
                LayoutInflater.from(instance.get()).inflate(R.layout.main_tabs_layout_single_tab, null)
            }
            val tabLabel = customView!!.findViewById<TextView>(R.id.tabLabel)
            tabLabel.text = viewPagerAdapter.getPageTitle(i)
            val iconLayout = customView.findViewById<View>(R.id.updateCountIcon_layout)
            if (i == 1) {
                if (Cache.dirMsgFeedCount == 0) iconLayout.visibility = View.GONE
                else {
                    val updateIcon = iconLayout.findViewById<TextView>(R.id.updateCountIcon)
                    updateIcon.text = Cache.dirMsgFeedCount.toString()
                    iconLayout.visibility = View.VISIBLE
                }
            } else iconLayout.visibility = View.GONE
            if (i == currentPosition) tabLabel.setTextColor(ContextCompat.getColor(applicationContext, R.color.selected_tab_text_color))
            else tabLabel.setTextColor(ContextCompat.getColor(applicationContext, R.color.default_tab_text_color))
            tabLayout.getTabAt(i)!!.customView = customView
        }
    }

    /**
     * A 12.92+ server that also passes isServerVersion13_1 gives 6 tabs, a 12.92+ server that
     * fails it gives 5, and anything older gives 3.
     */
    val totalTabs: Int
        get() = if (isLatestServer12D12) {
            if (Utility.isServerVersion13_1(instance.get())) {
                6
            } else 5
        } else {
            3
        }

    /**
     * Only the visible page is moved to resumed; the others stay created but started. Page 4 is
     * approvals on a 13.1 server and archived otherwise, so archived sits at 4 with five tabs and
     * at 5 with six.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment = when (position) {
            0 -> InboxDmFragment.getInstance()
            1 -> UnreadDmFragment.instance
            2 -> PinnedDmFragment.getInstance()
            3 -> DraftDmFragment.getInstance()

            4 -> if (Utility.isServerVersion13_1(instance.get())){
                     ApprovalsDmFragment.instance
                }else  {
                    ArchivedDmFragment.instance
                }

            5 -> ArchivedDmFragment.instance
            else -> InboxDmFragment.getInstance()
        }

        /**
         * Each array is indexed directly by position, so each must hold at least as many titles as
         * totalTabs yields for the same version branch.
         */
        override fun getPageTitle(position: Int): CharSequence? = if (isLatestServer12D12)
            if (Utility.isServerVersion13_1(instance.get()))  resources.getStringArray(R.array.dm_list_filters_apporval)[position]
            else resources.getStringArray(R.array.dm_list_filters_draft)[position]
    else resources.getStringArray(R.array.dm_list_filters)[position]

        override fun getCount(): Int {
            return totalTabs
        }
    }

    /**
     * Push callbacks are only wanted while the screen is in front; registration in onResume is
     * undone here, and a missing service is skipped in both places.
     */
    protected override fun onPause() {
        super.onPause()
        val pushServiceObj = PushService.getPushService()
        pushServiceObj?.unRegisterPushNotifier(this)
    }

    protected override fun onResume() {
        super.onResume()
        val pushServiceObj = PushService.getPushService()
        pushServiceObj?.registerPushNotifier(this)

        expandTabLayout()
    }

    /**
     * Back first closes an open or opening drawer. Otherwise, when messages are not the landing
     * page, it restores the stored landing index in the drawer and as the active screen before
     * finishing. Other keys return false without reaching the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val menuState = mMenuDrawer.drawerState
            // drawer open or opening
            if (menuState == 8 || menuState == 4) {
                mMenuDrawer.closeMenu()
            } else {
                if (!landingPage.equals("MESSAGE", ignoreCase = true)) {
                    val defaultPosition = pulsePreferences!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                    MenuDrawer.setSelectedIndex(defaultPosition)
                    Utility.setActiveScreenPosition(instance.get(), defaultPosition)
                    isActivityPerformed = true
                }
                finish()
            }
            return true
        }
        return false
    }

    override fun setFilterListActions(selText: String?) {
        //No implementation
    }

    fun notifyTabsAndBottomBar() {
        updateTabsView()
        updateHeaderBar()
        updateMenuDrawer(false)
    }

    /**
     * Changing the page this way also runs onPageSelected when the index differs, so the choice is
     * saved and the tabs redrawn.
     */
    override fun handleListFilterActions(pos: Int) {
        viewPager.currentItem = pos
    }

    override fun handleListFilterActions(filterString: String?) {
        //No implementation
    }

    /**
     * Alpha and visibility are both set, so showComposeBtn must restore both.
     */
    override fun hideComposeBtn() {
        val fab = findViewById<View>(R.id.compose_btn)

        fab.alpha = 0f

        fab.visibility = View.GONE
    }

    override fun showComposeBtn() {
        val fab = findViewById<View>(R.id.compose_btn)

        fab.alpha = 1f

        fab.visibility = View.VISIBLE
    }

    /**
     * Only pushType 1 is acted on; after a 100 ms delay the visible fragment reloads its list with
     * true, and only if its view has been created.
     */
    override fun gotPush(hm: HashMap<Any?, Any?>?) {
        if (hm!!.containsKey("pushType")) {
            val s = hm["pushType"] as Int
            when (s) {
                1 -> mHandler.postDelayed({
                    val item = currentFragment as BaseDmFragment
                    if (item.view != null) item.setListData(true)
                }, 100)
            }
        }
    }

    /**
     * For the header's more-action icon it picks the cached list matching currentHeader (the inbox
     * list for 0 and any other index). It shows the mark-all-as-read popup only when at least one
     * feed is unseen, anchored top-end with an arrow_padding horizontal offset and a vertical
     * offset of half the header height plus arrow_padding.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v!!.id == R.id.image_action_btn) {
            val resourceId =  v.tag as Int
            if (resourceId == R.drawable.more_action) {
                val list: ArrayList<out Feed>? = when (currentHeader) {
                    2 -> FeedsCache.pinnedDirectMessagesList
                    1 -> FeedsCache.unreadDirectMessagesList
                    3 -> FeedsCache.draftDirectMessagesList
                    4 -> FeedsCache.archivedDirectMessagesList
                    else -> FeedsCache.directMessagesList
                }
                var isUnreadAvailable = false
                if (list!=null && list.isNotEmpty()) {
                    for (dmData in list) {
                        if (dmData.isUnseen) {
                            isUnreadAvailable = true
                            break
                        }
                    }
                }
                if (isUnreadAvailable) {
                    moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(
                        intArrayOf(R.string.str_mark_all_as_read),
                        instance.get(),
                        MoreOptionsClickListener(),
                        getString(R.string.str_mark_everything_as_read)
                    )
                    moreOptionsPopup!!.showAtLocation(
                        findViewById<View>(R.id.image_action_btn),
                        Gravity.TOP or Gravity.END,
                        resources.getDimension(R.dimen.arrow_padding).toInt(),
                        (resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt()
                    )
                }
            }
        }
    }

    /**
     * The base class runs first, and this method only acts on responses it left unhandled. Errors
     * dismiss the progress dialog, and for request 496 post arg2 4 with the error text. Code
     * "1003" clears that text, so no toast follows. Successes for 496 (which also dismisses the
     * dialog) and 385 post arg2 3 with the raw response map. Other request types only get the base
     * handling.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        val mR = transaction!!.mResponse.response
        val response = super.cacheModified(transaction)
        val reqType = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                ProgressDialogHandler.dismiss(this@DirectMessagesListView, "DIALOG")
                var errStr = response.errorString
                val code = response.code
                if (code != null) {
                    if (code.trim { it <= ' ' }.length > 0 && response.code.equals("1003", ignoreCase = true)) {
                        errStr = null
                    }
                }
                if (reqType == 496) {
                    val message = mHandler.obtainMessage(1, reqType, 4, errStr)
                    mHandler.sendMessage(message)
                }
            } else {
                when (reqType) {
                    496 -> {
                        ProgressDialogHandler.dismiss(this@DirectMessagesListView, "DIALOG")
                        val message = mHandler.obtainMessage(1, reqType, 3, mR)
                        mHandler.sendMessage(message)
                    }
                    385 -> {
                        val message = mHandler.obtainMessage(1, reqType, 3, mR)
                        mHandler.sendMessage(message)
                    }
                    else -> {
                    }
                }
            }
        }
        return response
    }

    /**
     * Runs only the base class handling, without the extra message posting of the override above.
     */
    fun superCacheModified(transaction: MTransaction) {
        super.cacheModified(transaction)
    }

    /**
     * Handles what 1 for request types 496 and 385 and passes every other message to the base
     * class. For 496, an error shows its text if any, and a success logs subscribe_url or shows
     * the reminder error toast when that key is absent. For 385, a success reloads the pinned list
     * with false.
     */
    override fun handleUI(msg: Message?) {
        if (msg!!.what == 1) {
            when (msg.arg1) {
                496 -> {
                    if (msg.arg2 == 4) {
                        val message = msg.obj as String?
                        if (message != null) MAToast.makeText(this@DirectMessagesListView, message, Toast.LENGTH_SHORT)
                    }
                    if (msg.arg2 == 3) {
                        val responce = msg.obj as HashMap<*, *>
                        val location = responce["subscribe_url"] as String?
                        if (location != null) Log.d("PostListView", location)
                        if (responce["subscribe_url"] == null) {
                            MAToast.makeText(this,
                                    getString(R.string.reminder_str_error), Toast.LENGTH_SHORT)
                        }
                    }
                }
                385 -> if (msg.arg2 == 3) {
                    // Matches the tag FragmentPagerAdapter gives its pages,
                    // "android:switcher:<pager id>:<position>", with PINNED as position 2.
                    val fragment = supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id + ":" + PINNED)
                    if (fragment != null && fragment.view != null) (fragment as BaseDmFragment).setListData(false)
                }
                else -> superHandleUI(msg)
            }
        } else superHandleUI(msg)
    }

    fun superHandleUI(message: Message) {
        super.handleUI(message)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }

    /**
     * Uses the same pager tag scheme with the current position; it is null when that page has not
     * been added yet.
     */
    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.currentItem)

    /**
     * Forwards every result to the visible page so fragment-started flows get their answers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val f = currentFragment
        f?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (mMenuDrawer != null) mMenuDrawer.toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

     /**
      * Reuses an Inbox fragment already tagged "InboxDmFragment" before asking for an instance, so
      * a replace never stacks a second copy in the container.
      */
     fun attachAllDmFragment() {
        var fragment = supportFragmentManager.findFragmentByTag("InboxDmFragment")
        if (fragment == null) fragment = InboxDmFragment.getInstance()
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment, "InboxDmFragment").commit()
    }

    fun expandTabLayout() {
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    /**
     * Pager positions 0 to 4; ARCHIVED equals the actual archived position only when tab 4 is not
     * approvals.
     */
    companion object {
        const val SHOW_ALL = 0
        const val UNREAD = 1
        const val PINNED = 2
        const val DRAFT = 3
        const val ARCHIVED = 4
    }

    /**
     * Item tags hold string resource ids. Mark-all-as-read asks the visible fragment to send the
     * request with 1, and the popup is dismissed after any item from more_option_list.
     */
    private inner class MoreOptionsClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (parent.id == R.id.more_option_list) {
                val item  = view.tag as Int
                if (item == R.string.str_mark_all_as_read) {
                    (currentFragment as BaseDmFragment).sendMarkAsReadFeedsRequest(1)
                }
                moreOptionsPopup!!.dismiss()

            }
        }
    }
}
