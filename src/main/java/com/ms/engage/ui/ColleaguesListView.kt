/*
 * Hosts the colleague list screen in one of two modes: four tabbed lists in a non-swipeable pager,
 * or a single FilterColleagueFragment in a plain container when a filter_users extra arrives.
 * Finished requests reach cacheModified, which turns each request type into a Message for
 * mHandler; handleUI then refreshes whichever fragment getCurrentFragment resolves. Push events
 * come through gotPush only while the activity is started, because onStart registers it with the
 * push service and onStop unregisters it. A debounced quick-find field sends its text to the
 * current fragment's search. A location filter picked in another activity resets the shared
 * everyone cache when the selection changes.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.Toast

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
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.callback.IPushNotifier
import com.ms.engage.communication.PushService
import com.ms.engage.storage.DBManager
import com.ms.engage.storage.UsersTable
import com.ms.engage.utils.Constants
import com.ms.engage.utils.GreaterThanElevenHelper
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.SoftReference
import java.util.ArrayList
import java.util.HashMap
import java.util.Vector

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Implements OnComposeActionTouch to show or hide the compose button and IPushNotifier to receive
 * push maps. The soft reference in instance is the context most callbacks pass along, so onCreate
 * must set it before any of them runs.
 */
class ColleaguesListView : EngageBaseActivity(), OnComposeActionTouch, IPushNotifier {

    /**
     * Built only in setupViewPager, so it stays uninitialized in filter mode; getCurrentFragment
     * checks isInitialized before touching it.
     */
    lateinit var adapterPager: ViewPagerAdapter
    /**
     * Set first thing in onCreate; every instance.get()!! below needs the referent to still be
     * alive.
     */
    lateinit var instance: SoftReference<ColleaguesListView>
    var mPrefs: SharedPreferences? = null
    /**
     * Read from domain_landing_page, defaulting to "D"; onKeyDown compares it to PEOPLE to decide
     * whether back restores the saved landing index.
     */
    var landingPage: String? = null
    var headerBar: MAToolBar? = null
    var tempImportedDocPath: String? = null
    /**
     * Filled by updateUniversalComposeOptions and handed to the compose dialog by the compose
     * button's touch handler; null until that fill runs.
     */
    private var composeOptions: ArrayList<String>? = null
    /**
     * Taken from the following extra; when a bundle exists but lacks that key, onCreate sets it to
     * true.
     */
    var followingColleaguesFlag = false
    /**
     * When true, setupViewPager opens the pager on the everyone tab (index 3) instead of the saved
     * tab.
     */
    private var toHeaderEveryone = false
    /**
     * A non-empty value switches the whole screen into filter mode: onCreate shows
     * FilterColleagueFragment, and getCurrentFragment looks that fragment up by tag instead of
     * using the pager. Starts as an empty string, so with no filter_users extra the screen uses
     * tabs.
     */
    var filterUsers: String? = ""

    /**
     * Colors the filter action text with the unread-count color while any location is selected,
     * else with the normal header color. Does nothing if the filter button is absent, and
     * updateHeaderBar adds it only on the everyone page.
     */
    private fun updateFilterIconColor() {
        val filter = headerBar!!.getActionBtnTextByTag(R.drawable.feed_filter)
        if (filter != null) {
            if (Cache.selectedLocations.isNotEmpty()) {
                filter.setTextColor(ContextCompat.getColor(instance.get()!!, R.color.unreadCountColor))
            } else {
                filter.setTextColor(ContextCompat.getColor(instance.get()!!, R.color.header_bar_icon_txt_color))
            }
        }
    }

    /**
     * Toggles the cursor and both focus flags together, so the quick-find field either accepts
     * typing or only reacts to taps; onCreate starts it with false.
     */
    fun updateFilterCursorVisibility(focusable: Boolean) {
        if (findViewById<EditText>(R.id.filter_edit_text) != null) {
            findViewById<EditText>(R.id.filter_edit_text)!!.isCursorVisible = focusable
            findViewById<EditText>(R.id.filter_edit_text)!!.isFocusable = focusable
            findViewById<EditText>(R.id.filter_edit_text)!!.isFocusableInTouchMode = focusable
        }
    }

    /**
     * Resolves the fragment that UI updates go to. In filter mode it is the
     * FilterColleagueFragment added in onCreate; otherwise it is the pager's selected page, or
     * null before setupViewPager has run.
     */
    fun getCurrentFragment(): BaseColleaguesFragment? {
        if (filterUsers!!.isNotEmpty()) {
            return supportFragmentManager.findFragmentByTag("FilterColleagueFragment") as BaseColleaguesFragment?
        } else {
            if (this::adapterPager.isInitialized) {
                val viewPager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
                // Returns the instance the fragment manager holds for the selected position (the
                // pager tags it "android:switcher:<pager id>:<position>"), else the one addFragment stored.
                val fragment = supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id + ":" + viewPager.currentItem)
                        ?: adapterPager.getItem(viewPager.currentItem)
                // The cast inside the log also smart-casts fragment to BaseColleaguesFragment for
                // the return below.
                Log.d("@@", "getCurrentFragment: " + (fragment as BaseColleaguesFragment))
                return fragment
            }
        }
        return null
    }

    /**
     * Reloads the list data of the current fragment only when its view exists, so a fragment
     * without a view is skipped rather than touched.
     */
    private fun refreshCurrentFragment() {
        getCurrentFragment()?.let { fragment ->
            fragment.view?.let {
                fragment.setListData()
            }
        }
    }

    /**
     * Runs when a transaction finishes. The base class handles the response first; if it stays
     * unhandled, the error and success branches post messages with what=1, arg1 = request type and
     * arg2 = 4 on error or 3 on success, which handleUI reads back. For example, a failed type 38
     * request posts (1, 38, 4), and handleUI then hides the loader and shows the search-on-server
     * text.
     */
    override fun cacheModified(trans: MTransaction): MResponse {
        val hmap = trans.mResponse.response
        // Cleared before the base class runs, whatever the outcome of this response.
        Cache.requestInProgress = false
        val response = super.cacheModified(trans)
        val requestType = trans.requestType

        if (!response.isHandled) {
            if (response.isError) {

                when (requestType) {
                    14 -> {
                        // Records the outcome in the shared cache before the UI message is posted.
                        Cache.colleaguesRequestResponse = 3
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4))
                    }
                    54, 38 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4))
                    }
                    110 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4))
                    }
                }

                // After any type-specific message, non-blank error text is posted as what=-1 with
                // the string in obj.
                if (response.errorString != null && response.errorString.trim { it <= ' ' }.isNotEmpty()) {
                    mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, response.errorString))
                }
            } else {

                // Closes the progress dialog tagged "1" for every successful unhandled response,
                // before the per-type handling.
                ProgressDialogHandler.dismiss(instance.get(), "1")   //NON-NLS

                when (requestType) {
                    14 -> {
                        mPrefs = PulsePreferencesUtility.get(instance.get()!!)
                        // When last_logged_in is false (it defaults to true), the response is
                        // marked handled here and the list refreshes directly instead of through a
                        // message.
                        if (!mPrefs!!.getBoolean("last_logged_in", true)) {
                            response.isHandled = true
                            refreshCurrentFragment()
                        }
                    }
                    17 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, getString(R.string.invitation_successful)))
                    }
                    38 -> {
                        // These casts throw if the response map lacks COLLEAGUE_LIST or PE; the
                        // two values are bundled under colleagueList and searchPageStr in the
                        // message object.
                        val coll = hmap["COLLEAGUE_LIST"] as ArrayList<*>
                        val peStr = hmap["PE"] as String
                        val map = hashMapOf("colleagueList" to coll as Any, "searchPageStr" to peStr)                                             //NON-NLS
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, map))
                    }
                    54 -> {
                        if (!PulsePreferencesUtility.get(this).getBoolean("last_logged_in", true)) {
                            response.isHandled = true
                            refreshCurrentFragment()
                        }
                    }
                    110 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
                        refreshCurrentFragment()
                    }
                    290 -> {
                        // The search string comes from the request's extra info, not the response
                        // map, and travels in obj to the 290 case in handleUI.
                        val rqHm = trans.extraInfo as HashMap<*, *>
                        val searchStr = rqHm["searchString"] as String
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, searchStr))
                    }
                    515 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
                        refreshCurrentFragment()
                    }
                    516 -> {
                        val notifyObj = hmap["data"]
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, notifyObj))
                    }
                    354 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
                    }
                    355 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, hmap["data"]))
                    }
                    356 -> {
                        if (!PulsePreferencesUtility.get(instance.get()!!).getBoolean("last_logged_in", true)) {
                            response.isHandled = true
                            refreshCurrentFragment()
                        }
                    }
                }
            }
        }
        // Posted for every transaction, handled or not; handleUI answers -135 with arg2 2 by
        // invalidating the options menu.
        mHandler.sendMessage(mHandler.obtainMessage(2, -135, 2))
        return response
    }

    fun expandTabLayout() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBar)
        appBarLayout.setExpanded(true, true)
    }


    /**
     * A null or empty map does nothing. A map with code posts its text as -138 only for the four
     * listed codes. A map with pushType resets the auto-login counter and, for type 8 only, posts
     * -139 so the current fragment redraws.
     */
    override fun gotPush(hm: HashMap<Any?, Any?>?) {
        Log.d("ColleaguesListView", "gotPush - begin -$hm")                                 //NON-NLS
        if (hm != null && hm.size > 0) {
            if (hm.containsKey("code")) {
                val code = hm["code"] as String
                val isUserMailSubscribed = code == "MSSUB_001" || code == "MSSUB_002" || code == "ERR_001" || code == "ERR_002"

                if (isUserMailSubscribed) {
                    val msg = hm["text"] as String
                    mHandler.sendMessage(mHandler.obtainMessage(2, -138, -138, msg))
                }
            } else if (hm.containsKey("pushType")) {                                             //NON-NLS
                Engage.autoLoginCounter = 0
                // Throws if pushType holds anything but an Int.
                val type = hm["pushType"] as Int                                       //NON-NLS
                when (type) {
                    8 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(2, -139, -139))
                    }
                }
            }
        }
        Log.d("ColleaguesListView", "gotPush - end -")                                   //NON-NLS
    }

    /**
     * Acts only on a successful location-filter result that carries data. The old and new
     * selections are each joined with commas and compared as strings, so the same IDs in another
     * order count as a change: [a,b] becoming [b,a] compares "a,b" with "b,a" and clears the
     * everyone cache.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("", data.toString())
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.FILTER_LOCATION) {
            if (data != null) {
                val prevChecYids = TextUtils.join(",", Cache.selectedLocations)
                Cache.selectedLocations = data.extras!!.getStringArrayList(Constants.SELECTED_LOCATION)
                val currChecYids = TextUtils.join(",", Cache.selectedLocations)

                if (prevChecYids != currChecYids) {
                    // Only a changed selection resets the everyone request state and the
                    // location-based cache; an unchanged one keeps both. The current fragment is
                    // refreshed either way.
                    Cache.everyonePplReqSend = -1
                    MAColleaguesCache.locationBaseEveryone.clear()
                }
                if (getCurrentFragment() != null) {
                    getCurrentFragment()!!.isReqSend = false
                    refreshCurrentFragment()
                }
            }
        }
    }

    /**
     * Handles only the image action button: the filter-tagged button opens location selection with
     * the current list, and any other tag opens the invite screen with invite_coll set. Every
     * other view goes to the base class.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.image_action_btn) {
            if (v.tag != null && v.tag as Int == R.drawable.feed_filter) {
                val intent = Intent(instance.get(), LocationSelection::class.java)
                // Ensures a non-null list goes into the intent, so the picker always receives an
                // array.
                if (Cache.selectedLocations == null) {
                    Cache.selectedLocations = arrayListOf<Any?>()
                }
                intent.putExtra(Constants.SELECTED_LOCATION, Cache.selectedLocations)
                isActivityPerformed = true
                startActivityForResult(intent, Constants.FILTER_LOCATION)
            } else {
                val intent = Intent(instance.get(), MAAddInviteColleagueScreen::class.java)
                intent.putExtra("invite_coll", true)
                isActivityPerformed = true
                startActivity(intent)
            }

        } else {
            super.onClick(v)
        }
    }

    /**
     * Builds the screen in a fixed order. instance and the layout come first, because headerBar
     * and every view lookup need them. Then come the extras, the cache load, the header, either
     * filter mode or tab mode, and finally the quick-find field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = SoftReference(this)
        super.setMenuDrawer(R.layout.team_base_layout)
        val pref = PulsePreferencesUtility
        mPrefs = pref.get(this@ColleaguesListView)

        landingPage = mPrefs!!.getString("domain_landing_page", "D")
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolBar))
        val composeBtn = findViewById<View>(R.id.compose_btn)
        composeBtn.setOnTouchListener(instance.get())
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            followingColleaguesFlag = if (bundle.containsKey("following")) {
                bundle.getBoolean("following")
            } else {
                true
            }
            if (bundle.containsKey("toHeaderEveryone")) {
                toHeaderEveryone = bundle.getBoolean("toHeaderEveryone")
            }
            // A locationList extra replaces the location selection, clears the location-based
            // cache and saves the list as JSON under colleague_location_filter.
            if (bundle.containsKey("locationList")) {
                Cache.selectedLocations = bundle.getStringArrayList("locationList")
                MAColleaguesCache.locationBaseEveryone.clear()
                val ed2 = pref.get(this@ColleaguesListView).edit()
                ed2.putString("colleague_location_filter", Utility.gson.toJson(Cache.selectedLocations))
                ed2.apply()
            }
            if (bundle.containsKey("filter_users")) {

                filterUsers = bundle.getString("filter_users")
            }
            Log.d("ColleaguesListView", "onCreate() - followingColleaguesFlag :: $followingColleaguesFlag") //NON-NLS
        } else {
            // With no extras the activity finishes, but the rest of onCreate still runs in this
            // call.
            isActivityPerformed = true
            finish()
        }

        // Load colleagues from the database while the cache is still empty
        if (MAColleaguesCache.followers.size == 0 && MAColleaguesCache.colleaguesList.size == 0) {
            var db: SQLiteDatabase? = null
            // Holds Cache.lock for the whole load and any table rebuild, so other code that takes
            // the same lock waits until the cache is filled.
            synchronized(Cache.lock) {
                try {
                    db = DBManager(instance.get()).readableDatabase
                    UsersTable.loadToCache(db)
                } catch (e: Exception) {
                    // Recreate the users table when it could not be read
                    try {
                        if (db != null) {
                            db!!.execSQL("DROP TABLE IF EXISTS users_table")
                            DBManager(BaseActivity.baseIntsance.get()).createUsersTable(db)
                        }
                    } catch (ex: Exception) {
                    }
                } finally {

                    // Closed in finally, whether loading succeeded, failed or the table was
                    // recreated.
                    db?.close()
                }
            }
        }

        headerBar!!.setActivityName(ConfigurationCache.ColleagueLabel, instance.get())
        updateHeaderBar()

        // Filter mode hides the tab strip, shows the container and replaces its content with the
        // tagged fragment that getCurrentFragment looks up. Tab mode binds the tab strip to the
        // pager before setupViewPager gives the pager its adapter.
        when {
            filterUsers!!.isNotEmpty() -> {
                headerBar!!.removeAllActionViews()
                headerBar!!.setActivityName(getString(R.string.filter_lists), instance.get(), true)
                headerBar!!.toolbar.setNavigationOnClickListener(ColleaguesCloseClickListener(this))
                MAColleaguesCache.locationBaseEveryone.clear()
                val hsv = findViewById<View>(R.id.tabs) as HorizontalScrollView
                hsv.visibility = View.GONE
                val container = findViewById<View>(R.id.container) as FrameLayout
                container.visibility = View.VISIBLE

                supportFragmentManager.beginTransaction().replace(R.id.container, FilterColleagueFragment(), "FilterColleagueFragment").commit()
            }
            else -> {
                (findViewById<View>(R.id.tabs) as TabLayout).tabMode = TabLayout.MODE_SCROLLABLE
                findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.viewpager))
                setupViewPager()


            }
        }

        updateUniversalComposeOptions()

        findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)

        // Three leading spaces make room for the icon: the ImageSpan covers only the first space
        // (range 0 to 1), leaving two spaces as padding before the hint text.
        val spannable = SpannableString("   " + findViewById<EditText>(R.id.filter_edit_text).hint)
        val drawable = ContextCompat.getDrawable(this@ColleaguesListView, R.drawable.search_icon)
        val size = findViewById<EditText>(R.id.filter_edit_text).textSize
        // The icon is 1.25 times the text size; for example, 40px text gives a 50x50 icon.
        drawable!!.setBounds(0, 0, (size * 1.25).toInt(), (size * 1.25).toInt())
        spannable.setSpan(ImageSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<EditText>(R.id.filter_edit_text).hint = spannable
        findViewById<EditText>(R.id.filter_edit_text).setText("")
        updateFilterCursorVisibility(false)
        findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener(ColleaguesFilterTouchListener(this))
        // The debounced callback searches whichever fragment is current when it fires, so a tab
        // switch between typing and firing sends the key to the new tab.
        EditTextDebounce(findViewById(R.id.filter_edit_text), object : CallBack {

            override fun search(searchKey: String) {
                getCurrentFragment()?.search(searchKey)
            }
        }).init()

        /* Open the screen requested by the pending intent */
        if (intent.extras != null) {
            // Runs last, after the pager or the filter fragment has been set up.
            openScreenFromPendingIntent(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // searchColleagues lives in the shared cache, so this screen's search results are dropped
        // when the screen is destroyed.
        Cache.searchColleagues?.clear()
    }

    /**
     * Back closes the drawer when drawerState is one of the two checked values. Otherwise, unless
     * the landing page is PEOPLE, it restores the saved landing index in the menu and the active
     * screen before finishing. Back is always consumed. Home may exit the app and then falls
     * through to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuDrawer.drawerState == 8 || mMenuDrawer.drawerState == 4) {
                mMenuDrawer.closeMenu()
            } else {
                if (!landingPage.equals("PEOPLE", ignoreCase = true)) {
                    val activeScreenIndex = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                    MenuDrawer.setSelectedIndex(activeScreenIndex)
                    Utility.setActiveScreenPosition(instance.get(), activeScreenIndex)
                    isActivityPerformed = true
                }
                finish()
            }
            return true
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            if (!showExitDialog()) {
                exitApp()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Offers the colleague share actions built with the flag true, unlike the compose button's
     * list, which is built with false.
     */
    override fun onMoreClick() {
        val shareActions = Utility.getAppsRelatedShareActions(instance.get(), "Colleagues", true)
        Utility.openComposeDialog(instance.get(), ArrayList(shareActions!!.toList()))!!.show()
    }

    /**
     * Expands the app bar each time the screen resumes, so the tabs are shown again.
     */
    override fun onResume() {
        super.onResume()
        expandTabLayout()
    }

    /**
     * Pairs with onStop so gotPush only arrives between start and stop. The filter icon color is
     * recomputed in case the location selection changed while the screen was away.
     */
    override fun onStart() {
        super.onStart()
        if (PushService.getPushService() != null) {
            PushService.getPushService()!!.registerPushNotifier(instance.get() as IPushNotifier?)
        }
        updateFilterIconColor()
    }

    override fun onStop() {
        super.onStop()
        if (PushService.getPushService() != null) {
            PushService.getPushService()!!.unRegisterPushNotifier(instance.get() as IPushNotifier?)
        }
    }

    /**
     * The compose button dims to half opacity on press and returns to full on release or cancel.
     * Release also opens the compose dialog with composeOptions, then fires the view's click. The
     * method always returns true, so every event is consumed, including those passed to the base
     * class.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            R.id.compose_btn -> {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        v.alpha = 1.0f
                        if (v.id == R.id.compose_btn) {
                            Utility.openComposeDialog(instance.get(), composeOptions).show()
                        }
                        v.performClick()
                    }
                    MotionEvent.ACTION_DOWN -> {
                        v.alpha = 0.5f
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.alpha = 1.0f
                    }
                }

            }
            else -> super.onTouch(v, event)
        }
        return true
    }

    /**
     * Adds four pages in a fixed order: recent 0, following 1, followers 2, everyone 3. EVERYONE
     * and the toHeaderEveryone jump rely on this order. All four pages share one empty Bundle as
     * arguments.
     */
    fun setupViewPager() {
        adapterPager = ViewPagerAdapter(supportFragmentManager)
        val bundle = Bundle()
        val recentColleagueFragment = RecentColleagueFragment()
        recentColleagueFragment.arguments = bundle
        adapterPager.addFragment(recentColleagueFragment, getString(R.string.str_recent))
        val iAmFollowingColleagueFragment = IAmFollowingColleagueFragment()
        iAmFollowingColleagueFragment.arguments = bundle
        adapterPager.addFragment(iAmFollowingColleagueFragment, getString(R.string.str_i_am_following))
        val myFollowerColleagueFragment = MyFollowerColleagueFragment()
        myFollowerColleagueFragment.arguments = bundle
        adapterPager.addFragment(myFollowerColleagueFragment, getString(R.string.my_followers))
        val everyoneColleagueFragment = EveryoneColleagueFragment()
        everyoneColleagueFragment.arguments = bundle
        adapterPager.addFragment(everyoneColleagueFragment, getString(R.string.everyone))

        findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = adapterPager

        findViewById<NonSwipeableViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Saves the tab index under colleague_filter so the next visit opens on it. It also
            // hides the keyboard, rebuilds the header actions for the new page and hides
            // quick-find on the recent page (position 0).
            override fun onPageSelected(position: Int) {
                val ed = mPrefs!!.edit()
                ed.putInt("colleague_filter", position)
                ed.apply()
                Utility.hideKeyboard(instance.get())
                updateHeaderBar()
                expandTabLayout()
                findViewById<EditText>(R.id.filter_edit_text).visibility = if (position == 0) View.GONE else View.VISIBLE


            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })


        // currentItem is set after the listener is added, so a non-zero start also runs
        // onPageSelected. The check below covers position 0, where the item does not change and no
        // callback fires.
        findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = if (toHeaderEveryone) {
            3
        } else {
            mPrefs!!.getInt("colleague_filter", 0)
        }
        if (findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem == 0) {
            findViewById<EditText>(R.id.filter_edit_text).visibility = View.GONE
        }
        // A limit of 3 keeps all four pages alive whichever tab is selected, so switching tabs
        // does not tear down a list.
        findViewById<NonSwipeableViewPager>(R.id.viewpager).offscreenPageLimit = 3
    }

    /**
     * Dispatches the messages posted by cacheModified and gotPush. For what=1, arg1 carries a
     * request type and arg2 carries 3 or 4 as set by cacheModified; unmatched types go to the base
     * class. For what=2, arg1 carries an event code, and unmatched codes are ignored.
     */
    override fun handleUI(msg: Message) {
        when (msg.what) {
            1 -> {
                when (msg.arg1) {
                    14 -> {
                        if (msg.arg2 == 4) {
                            refreshCurrentFragment()
                        }
                    }

                    54, 38 -> {
                        // On error, both types hide the loader and the progress dialog; only type
                        // 38 also shows the search-on-server text.
                        if (msg.arg2 == 4) {
                            headerBar!!.hideProgressLoaderInUI()
                            ProgressDialogHandler.dismiss(instance.get(), "1")         //NON-NLS
                            if (msg.arg1 == 38) {
                                findViewById<View>(R.id.search_on_server_txt).visibility = View.VISIBLE
                            }
                        }
                    }

                    15 -> {
                        refreshCurrentFragment()
                    }

                    110 -> {
                        refreshCurrentFragment()
                    }

                    354 -> {
                        refreshCurrentFragment()
                    }

                    290 -> {
                        if (getCurrentFragment() != null) {
                            getCurrentFragment()!!.setSearchData(msg.obj.toString())
                        }
                    }

                    515 -> {
                        if (msg.arg2 == 4) {
                            headerBar!!.hideProgressLoaderInUI()
                            refreshCurrentFragment()
                        } else if (msg.arg2 == 3) {
                            headerBar!!.hideProgressLoaderInUI()
                        }
                    }

                    355 -> {
                        if (getCurrentFragment() != null) {
                            // An empty users list sets isGotEmpty on the fragment. In every case
                            // isReqSend is cleared before the refresh.
                            if (msg.obj != null && (msg.obj as HashMap<String, Any>)["users"] != null) {
                                val users = (msg.obj as HashMap<String, Any>)["users"] as ArrayList<*>
                                val usersList = users as ArrayList<EngageUser>
                                if (usersList.size == 0) {
                                    getCurrentFragment()!!.isGotEmpty = true
                                }
                            }
                            getCurrentFragment()!!.isReqSend = false
                            refreshCurrentFragment()
                        }
                    }

                    516 -> {
                        if (msg.arg2 == 4) {
                            refreshCurrentFragment()
                        } else if (msg.arg2 == 3) {
                            headerBar!!.hideProgressLoaderInUI()
                            val notifyObj = msg.obj
                            if (notifyObj != null) {
                                val users = (notifyObj as HashMap<*, *>)["users"] as ArrayList<*>
                                refreshCurrentFragment()
                            }
                        }
                    }

                    290 -> {
                        if (getCurrentFragment() != null) {
                            getCurrentFragment()!!.setSearchData("") //NON-NLS
                        }
                    }
                    else -> super.handleUI(msg)
                }
            }
            2 -> {
                when (msg.arg1) {
                    -148 -> {
                        headerBar!!.showProgressLoaderInUI()
                    }
                    -149 -> {

                        headerBar!!.hideProgressLoaderInUI()
                    }
                    -138 -> {
                        val errString = msg.obj as String
                        try {

                            // Shows the toast only on every second -138. A zero counter is just
                            // incremented; a positive one is reset and the toast shown. For
                            // example, counter 0 then 1 gives no toast, then a toast. The pushType
                            // path in gotPush also resets the counter to 0.
                            val msgCount = Engage.autoLoginCounter
                            if (msgCount > 0) {
                                Engage.autoLoginCounter = 0
                                MAToast.makeText(instance.get(), errString, Toast.LENGTH_LONG)
                            } else {
                                Engage.autoLoginCounter++
                            }
                        } catch (e: Exception) {
                        }
                    }
                    -139 -> {
                        if (getCurrentFragment() != null) {
                            getCurrentFragment()!!.notifyData()
                        }
                    }
                    -150 -> {
                        if (msg.arg2 == 2) {
                            if ((msg.obj as Vector<EngageUser>).size != 0) {

                                refreshCurrentFragment()
                            }
                        } else if (msg.arg2 == 3) {
                            if (MAColleaguesCache.followers.isEmpty()) {
                                if (MAColleaguesCache.colleaguesList.isEmpty()) {
                                }
                            }
                        }
                    }
                    -129 -> {
                        // Sorts the shared colleague list by name before the current fragment
                        // redraws from it.
                        Cache.sortColleaguesByName(MAColleaguesCache.colleaguesList)
                        if (getCurrentFragment() != null) {
                            getCurrentFragment()!!.notifyData()
                        }
                    }
                    -135 -> {
                        if (msg.arg2 == 2) {
                            GreaterThanElevenHelper.invalidateOptionsMenu(instance.get())
                        }
                    }
                    -186 -> {
                        if (msg.arg2 == 3) {

                            refreshCurrentFragment()
                        } else if (msg.arg2 == 4) {
                            if (MAColleaguesCache.everyone.size == 0) {
                                refreshCurrentFragment()
                            } else {

                                refreshCurrentFragment()
                                MAToast.makeText(this@ColleaguesListView.applicationContext, resources.getString(R.string.no_colleagues_available), Toast.LENGTH_SHORT)
                            }
                        }
                    }
                    -133 -> {
                        // Refreshes the header's unread counts and the bottom menu; nothing
                        // happens while headerBar is null.
                        if (headerBar != null) {
                            headerBar!!.setWhatsNewIcon(instance.get() as View.OnClickListener?, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
                            if (bottomMenuAdapter != null) {
                                bottomMenuAdapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * Hides the button by alpha only, so it keeps its place in the layout and still receives
     * touches.
     */
    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0.0f

    }

    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1.0f

    }

    /**
     * Clears and rebuilds the header actions, so it must run on every page change. The unread icon
     * is always added. The filter button is added only when the current page is
     * EveryoneColleagueFragment. The add-user button is added when the user is not a guest, LDAP
     * is not disabled and invite access is not "D"; under isYard4App it also needs admin.
     */
    fun updateHeaderBar() {
        headerBar!!.removeAllActionViews()
        headerBar!!.setWhatsNewIcon(instance.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        if (getCurrentFragment() != null && getCurrentFragment() is EveryoneColleagueFragment) {
            headerBar!!.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get())
            updateFilterIconColor()
        }

        if (!Engage.isGuestUser && !Engage.isDomainLDAPDisabled && !Engage.inviteOtherEmployeesAccess.equals("D", ignoreCase = true)) {

            if (resources.getBoolean(R.bool.isYard4App)) {
                if (Engage.isAdmin) {
                    headerBar!!.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_user_plus, instance.get())
                }
            } else {
                headerBar!!.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_user_plus, instance.get())
            }
        }

    }

    fun updateUniversalComposeOptions() {
        // The button is only ever made visible here, never hidden, so an empty list leaves the
        // visibility the layout gave it.
        composeOptions = ArrayList(listOf(* Utility.getAppsRelatedShareActions(instance.get(), "Colleagues", false)!!))
        if (composeOptions!!.isNotEmpty()) {
            findViewById<View>(R.id.compose_btn).visibility = View.VISIBLE
        }
    }

    /**
     * Keeps pages and titles in parallel lists indexed by position; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page reaches the resumed state. The
     * pager asks getItem only when the fragment manager holds no fragment under its own tag for
     * that position.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragmentList: ArrayList<Fragment> = ArrayList()
        private val titleList: ArrayList<String> = ArrayList()

        /**
         * Appends the fragment and its title together, so one index finds both.
         */
        internal fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            titleList.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position]
        }
    }

    companion object {
        /**
         * Index of the everyone page in the order setupViewPager adds the pages.
         */
        const val EVERYONE = 3
    }
}
