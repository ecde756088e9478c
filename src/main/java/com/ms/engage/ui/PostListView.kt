/*
 * Shows a screen of post lists as tabs in a non-swipeable pager, with a header toolbar that offers
 * a category filter and a more-options popup, plus a compose button driven by touch events. The
 * cache callbacks (cacheModified, UIStale) do no UI work themselves; they post Messages to
 * mHandler, and handleUI then acts on them by what, arg1 (the request type) and arg2 (3 for
 * success, 4 for error). handleUI refreshes the current tab fragment, shows toasts or opens a
 * subscribe URL. The selected tab index and the post category ID are stored in the preferences
 * from PulsePreferencesUtility, and updateHeaderBar is re-run whenever either one changes. The
 * lateinit fields headerBar, viewPager, tabLayout and instance are only usable after onCreate has
 * assigned them.
 */
package com.ms.engage.ui

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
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

class PostListView : EngageBaseActivity(), OnComposeActionTouch {
    private lateinit var tabLayout: TabLayout

    /**
     * Filled by updateUniversalComposeOptions; onTouch rebuilds it just before passing it to the
     * compose dialog.
     */
    private lateinit var composeOptions:ArrayList<String>
    var mPrefs: SharedPreferences? = null

    /**
     * Read from "domain_landing_page" with default "D"; onKeyDown compares it with "POST" to
     * decide whether to restore the saved drawer selection.
     */
    var landingPage: String? = null
    /**
     * Index of the selected pager tab, persisted under "POST_SELECTED_POS". Only index 0
     * (AllPostFragment) gets the filter button in updateHeaderBar.
     */
    var currentFilter = 0
    /**
     * Assigned first in onCreate; most helper calls here take instance.get() as their Context or
     * Activity.
     */
    lateinit var instance: WeakReference<PostListView>
    private lateinit var viewPager: NonSwipeableViewPager
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    lateinit var headerBar: MAToolBar //init in oncreate

    var moreOptionsPopup: PopupWindow? = null

    /**
     * Compared with SUBSCRIBE_PODCAST_RSS in handleUI: when equal, the subscribe URL is copied to
     * the clipboard; otherwise it is opened with ACTION_VIEW.
     */
    private var subscribeType = ""
    private lateinit var sheetBehavior: BottomSheetBehavior<View>

    companion object {
        // Request code used to start CategoryChooserView and matched in onActivityResult;
        // @JvmField exposes it to Java as a plain static field.
        @JvmField
        val CAT_FILTER_REQ = 150
        const val SUBSCRIBE_PODCAST_APPLE = "apple"
        const val SUBSCRIBE_PODCAST_GOOGLE = "google"
        const val SUBSCRIBE_PODCAST_RSS = "rss"
    }

    /**
     * For request types 340 and 567, posts a message with what -129, which makes handleUI reload
     * the current tab if it is a BasePost1Fragment. All other request types are ignored.
     */
    override fun UIStale(requestType: Int) {
        when (requestType) {
            340 -> {
                val msg = mHandler.obtainMessage(-129, requestType,
                        -129)
                mHandler.sendMessage(msg)
            }

            567 -> {
                val msg = mHandler.obtainMessage(-129, requestType,
                        -129)
                mHandler.sendMessage(msg)

            }
        }
    }

    /**
     * The base class handles the transaction first; only unhandled results are routed here.
     * Forwarded messages use what 1, arg1 = request type and arg2 = 4 on error or 3 on success.
     * Request types without a case are passed to super.cacheModified.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        val response = transaction!!.mResponse.response
        val result = super.cacheModified(transaction)
        val requestType = transaction.requestType

        if (!result.isHandled) {
            if (result.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")

                var errMsg: String? = result.errorString

                // Error code "1003" (case-insensitive, ignoring surrounding whitespace) clears
                // errMsg. For request 496, handleUI's `as? String` then yields null, so no toast
                // appears.
                if (result.code != null && (result.code!!.trim { it <= ' ' }.isNotEmpty()) && result.code!!.equals("1003", ignoreCase = true)) {
                    errMsg = null
                }
                when (requestType) {
                    343 -> {
                        // For 343 errors, the raw "error" entry of the response is sent instead of
                        // errMsg; handleUI reads it as a HashMap with "message" and "status" keys.
                        val msg = mHandler.obtainMessage(1,
                                requestType, 4, transaction.mResponse.response["error"])
                        mHandler.sendMessage(msg)
                    }

                    496 -> {
                        val msg = mHandler.obtainMessage(1,
                                requestType, 4, errMsg)
                        mHandler.sendMessage(msg)
                    }

                    else -> super.cacheModified(transaction)

                }
            } else {
                when (requestType) {
                    496 -> {
                        // The progress dialog is dismissed before the response map is forwarded;
                        // handleUI reads "subscribe_url" from that map.
                        ProgressDialogHandler.dismiss(this, "DIALOG")
                        val msg = mHandler.obtainMessage(1, requestType,
                                3, response)
                        mHandler.sendMessage(msg)
                    }

                    343 -> {
                        val msg = mHandler.obtainMessage(1, requestType,
                                3)
                        mHandler.sendMessage(msg)

                    }

                    385 -> {
                        val msg = mHandler.obtainMessage(1, requestType,
                                3, response)
                        mHandler.sendMessage(msg)
                    }

                    else -> super.cacheModified(transaction)

                }
            }
        }
        return result
    }



    /**
     * Relies on FragmentPagerAdapter's default tag "android:switcher:<pager id>:<item id>", where
     * the item id equals the position. Returns null when that page's fragment has not been added
     * yet.
     */
    fun getCurrentFragment(): Fragment? =
        supportFragmentManager.findFragmentByTag("android:switcher:" + viewPager.id + ":" + viewPager.currentItem)


    override fun handleUI(msg: Message?) {
        when (msg!!.what) {
            -129 -> mHandler.post(object : Runnable {
                override fun run() {
                    getCurrentFragment()?.let{ fragment->
                        if (fragment is BasePost1Fragment) {
                            fragment.setListData(true)
                        }
                    }
                }
            })

            1 -> {
                when (msg.arg1) {
                    496 -> {
                        // The bottom sheet is toggled for both outcomes of request 496, before the
                        // result is inspected.
                        toggleBottomSheet()

                        if (msg.arg2 == 4) {
                            (msg.obj as? String)?.let { errString ->
                                MAToast.makeText(this@PostListView, errString,
                                        Toast.LENGTH_SHORT)
                            }
                        }

                        if (msg.arg2 == 3) {
                            // On success, obj is the response HashMap. A missing subscribe_url
                            // shows the reminder_str_error toast instead.
                            val result = msg.obj as HashMap<*, *>
                            Log.d("PostListView", result["subscribe_url"].toString())
                            val subscribeUrl = result["subscribe_url"] as String?
                            if (subscribeUrl != null) {
                                if (subscribeType == SUBSCRIBE_PODCAST_RSS) {
                                    Utility.copytext(subscribeUrl, instance.get())
                                    MAToast.makeText(instance.get(), getString(R.string.copied_to_clipboard),
                                            Toast.LENGTH_SHORT)
                                } else {
                                    val uri = Uri.parse(subscribeUrl.replace("pcast://", "https://"))
                                    val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                                    try {
                                        startActivity(viewIntent)
                                    } catch (e: Exception) {
                                        if (e is ActivityNotFoundException) {
                                            MAToast.makeText(this@PostListView, e.localizedMessage,
                                                    Toast.LENGTH_SHORT)
                                        } else {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            } else {
                                MAToast.makeText(this@PostListView, getString(R.string.reminder_str_error),
                                        Toast.LENGTH_SHORT)
                            }
                        }
                    }

                    385 -> if (msg.arg2 == 3) {
                        // Found by the tag "PinnedPostFragment" rather than by the pager tag, so
                        // it is refreshed only when a fragment was added under that tag.
                        val fragment = supportFragmentManager.findFragmentByTag("PinnedPostFragment")

                        if (fragment != null) {
                            (fragment as PinnedPostFragment).setListData(false)
                        }
                    }

                    343 -> {
                        if (msg.arg2 == 4) {
                            val map = msg.obj
                            if (map != null) {
                                val result = map as HashMap<*, *>
                                val message = result["message"] as String?
                                val status = result["status"] as String?
                                if ((status == null || !status.equals("POST_ALREADY_ACKNOWLEDGED", ignoreCase = true)) && message != null && message.isNotEmpty()) {
                                    MAToast.makeText(CompanyNewsScreen._instance.get() as Context?, message,
                                            Toast.LENGTH_SHORT)
                                }
                            }

                        }
                        // Checked because touching an unassigned lateinit property throws
                        // UninitializedPropertyAccessException.
                        if (::headerBar.isInitialized) {
                            headerBar.hideProgressLoaderInUI()
                        }
                        // Reached for both success and error of 343. The two fragment base types
                        // are matched separately because each has its own setListData.
                        getCurrentFragment()?.let{ fragment->
                            when (fragment) {
                                is BasePostFragment -> fragment.setListData(true)
                                is BasePost1Fragment -> fragment.setListData(true)
                            }

                        }

                    }

                    else -> super.handleUI(msg)
                }
            }

            else -> super.handleUI(msg)
        }

    }

    /**
     * Only the alpha changes: the button keeps its layout space and its touch listener.
     */
    override fun hideComposeBtn() {
        val composeBtn = this.findViewById<View>(R.id.compose_btn)
        composeBtn.alpha = 0f
    }

    /**
     * Expands the AppBarLayout with animation so the tabs come back into view after scrolling;
     * called on page change and in onResume.
     */
    fun expandTabLayout() {
        val tabLayoutParent = findViewById<AppBarLayout>(R.id.appBar)
        tabLayoutParent.setExpanded(true, true)
    }

    /**
     * Only CAT_FILTER_REQ is handled. A category that differs from Cache.selectedPostCategoryID is
     * stored in Cache and in preferences, and the all-posts tab refreshes with its spinner
     * showing. The header is rebuilt even when data is null, so the filter icon colour follows the
     * current category.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAT_FILTER_REQ) {
            data?.extras?.let{extras ->
                val selectedCatId = extras.getString("SELECTED_PROJECT_CATEGORY_ID")
                if (selectedCatId != Cache.selectedPostCategoryID) {
                    Cache.selectedPostCategoryID = selectedCatId
                    getCurrentFragment()?.let{ fragment->
                        if(fragment is AllPostFragment){
                            // Uses view!!, so the current fragment must already have its view
                            // created.
                            val layout = fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                            layout.setRefreshing(true)
                            fragment.onRefresh()
                        }
                    }
                    val editor = mPrefs!!.edit()
                    editor.putString("selected_post_category_id", selectedCatId)
                    editor.apply()

                }
            }

            updateHeaderBar()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v!!.id) {
            R.id.image_action_btn -> {
                // The tag holds the drawable resource ID of the header action button that was
                // tapped.
                when (v.tag as Int) {
                    // Opens the single-selection category chooser in post mode; the result comes
                    // back through onActivityResult.
                    R.drawable.filter -> {
                        val intent = Intent(instance.get(), CategoryChooserView::class.java)

                        intent.putExtra("isMultipleSelection", false)
                        intent.putExtra("fromPost", true)

                        isActivityPerformed = true

                        startActivityForResult(intent, CAT_FILTER_REQ)
                    }

                    R.drawable.more_action -> {
                        val moreOptions = intArrayOf(R.string.str_subscribe)
                        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(moreOptions, instance.get(),
                                MoreOptionsClickListener(),
                                getString(R.string.str_mark_everything_as_read))

                        // Anchored at the top end. For example, with arrow_padding 8px and
                        // headerbar_height 56px, the offsets are x = 8 and y = 8 + 28 = 36.
                        moreOptionsPopup!!.showAtLocation(this.findViewById<View>(R.id.image_action_btn),
                                Gravity.TOP or Gravity.END,
                                resources.getDimension(R.dimen.arrow_padding).toInt(),
                                resources.getDimension(R.dimen.arrow_padding).toInt()
                                        + (resources.getDimension(R.dimen.headerbar_height) / 2).toInt())

                    }
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = WeakReference(this)

        // With "from_side_navigation", the layout is placed inside the menu drawer through the
        // base class; otherwise it becomes the plain content view.
        if (intent.hasExtra("from_side_navigation")) {
            super.setMenuDrawer(R.layout.post_list_layout)
        }
        else {
            setContentView(R.layout.post_list_layout)

        }
        mPrefs = PulsePreferencesUtility.get(this)

        SettingPreferencesUtility.get(this)

        landingPage = mPrefs!!.getString("domain_landing_page", "D")

        currentFilter = mPrefs!!.getInt("POST_SELECTED_POS", 0)

        // Defaults to "0", which updateHeaderBar treats as no category selected (the filter icon
        // is not recoloured).
        Cache.selectedPostCategoryID = mPrefs!!.getString(
                "selected_post_category_id", "0")

        if (this.intent.extras != null) {
            val extras = intent.extras
            // When "postCatFilter" is present and the first tab is selected, the cached all-posts
            // list is emptied before the pager creates its fragments.
            if (extras!!.containsKey("postCatFilter")){
                if(currentFilter==0){
                    FeedsCache.postAll.clear()
                }
            }
        }

        // Must be created before the updateHeaderBar call below, which uses headerBar.
        headerBar = MAToolBar(instance.get() as AppCompatActivity, this.findViewById<Toolbar>(R.id.toolbar))
        headerBar.setActivityName("", instance.get(), false)
        updateHeaderBar()
        tabLayout = findViewById(R.id.tabs)
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        tabLayout.visibility = View.VISIBLE

        viewPager = findViewById<View>(R.id.view_pager) as NonSwipeableViewPager
        viewPager.visibility = View.VISIBLE

        val containerView = findViewById<View>(R.id.container)
        containerView.visibility = View.GONE

        // A limit of 6 on each side keeps every page of the largest 7-tab setup created once the
        // pager is built, so getCurrentFragment's tag lookup can find them.
        viewPager.offscreenPageLimit = 6 // to keep all fragments in memory


        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        viewPager.adapter = viewPagerAdapter

        // The early return when pos equals currentFilter means restoring the saved tab below does
        // not rewrite preferences or rebuild the header.
        viewPager.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
            override fun onPageSelected(pos: Int) {
                if (currentFilter == pos)
                    return
                currentFilter = pos
                updateHeaderBar()

                val sp_editor: SharedPreferences.Editor = mPrefs!!.edit()
                sp_editor.putInt("POST_SELECTED_POS", currentFilter)
                sp_editor.apply()
                expandTabLayout()

            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        // Builds one tab per adapter page, titled by getPageTitle, then restores the saved tab
        // index.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = currentFilter
        val composeBtnView = findViewById<View>(R.id.compose_btn)
        // This activity is the touch listener; onTouch gives press feedback and opens the compose
        // dialog.
        composeBtnView.setOnTouchListener(instance.get())
        updateUniversalComposeOptions()

        if (intent.extras != null) {
            openScreenFromPendingIntent(intent)
        }
    }

    /**
     * The back key is always consumed. Drawer states 8 or 4 close the menu. Otherwise, unless the
     * landing page is "POST", the saved "landing_page_index" is restored in the menu and as the
     * active screen before finishing. Other keys return false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val drawerState = mMenuDrawer.getDrawerState()
            if(drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu()
            }
            else {
                if (!landingPage.equals("POST", ignoreCase = true)) {
                    val lastUsedIndex = mPrefs!!.getInt(
                            "landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                    MenuDrawer.setSelectedIndex(lastUsedIndex)

                    Utility.setActiveScreenPosition(instance.get(),lastUsedIndex)
                    isActivityPerformed = true
                }
                finish()
            }
            return true
        }

        return false
    }

    /**
     * Uses the same source as updateUniversalComposeOptions, but with the last argument set to
     * true.
     */
    override fun onMoreClick() {
        val appsForSharing = Utility.getAppsRelatedShareActions(
            instance.get(),
            "Posts",
            true
        )
        val dialog: Dialog? = Utility.openComposeDialog(instance.get(), ArrayList(appsForSharing!!.toList()))
        dialog!!.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                mMenuDrawer?.toggleMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        expandTabLayout()
    }

    /**
     * A press dims the button to 0.5 alpha immediately, and cancel or release restores it. Release
     * also rebuilds the compose options and shows the dialog, then calls performClick. The method
     * returns true for every view, including those passed to super.onTouch.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        when (v.id) {
            R.id.compose_btn -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN//press
                    -> v.animate().setDuration(0).alpha(0.5f).start()

                    MotionEvent.ACTION_CANCEL//sometimes cancel is called
                    -> v.animate().setDuration(0).alpha(1.0f).start()

                    MotionEvent.ACTION_UP//release
                    -> {
                        v.animate().setDuration(0).alpha(1.0f).start()
                        if (v.id == R.id.compose_btn) {
                            updateUniversalComposeOptions()
                            val dialog = Utility.openComposeDialog(instance.get(), composeOptions)
                            dialog!!.show()
                        }
                        v.performClick()
                    }
                }
            }
            else -> super.onTouch(v, event)
        }
        return true
    }

    override fun showComposeBtn() {
        val composeBtn = findViewById<View>(R.id.compose_btn)
        composeBtn.alpha = 1f
    }

    /**
     * Any state other than collapsed (expanded, dragging, settling, hidden) goes to collapsed;
     * only a collapsed sheet is expanded.
     */
    fun toggleBottomSheet() {
        if (sheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Clears the toolbar actions and rebuilds them: the what's-new icon with notification and
     * conversation unread counts, then the filter button on tab 0 only, then the title.
     */
    fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        headerBar.setWhatsNewIcon(instance.get(),
                Cache.allUnreadNotifyCount,
                MAConversationCache.convUnreadCount)
        if (currentFilter == 0) {
            headerBar.setTextAwesomeButtonAction(R.drawable.filter,
                    R.string.far_fa_filter, instance.get())
        }

        // Null when no filter button was added, i.e. on any tab other than 0.
        if (headerBar.getActionBtnTextByTag(R.drawable.filter) != null) {
            if (Cache.selectedPostCategoryID != "0") {
                headerBar.getActionBtnTextByTag(R.drawable.filter).setTextColor(
                        ContextCompat.getColor(this.baseContext, R.color.unreadCountColor))
            }
        }


        headerBar.setActivityName(ConfigurationCache.PostLable, instance.get(), false)
    }

    /**
     * Shows the compose button when at least one option exists. Nothing here hides it again if the
     * list later becomes empty.
     */
    fun updateUniversalComposeOptions() {
        val options=Utility.getAppsRelatedShareActions(
            instance.get(),
            "Posts",
            false
        )
        composeOptions = ArrayList(options.toList())
        if (composeOptions.isNotEmpty()) {
            val composeBtn = findViewById<View>(R.id.compose_btn)
            composeBtn.setVisibility(View.VISIBLE)
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page reaches RESUMED; the
     * other pages stop at STARTED.
     */
    inner class ViewPagerAdapter(fm: FragmentManager) :
            FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Positions 0–6 map to fixed fragments; any other position falls back to all posts.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> AllPostFragment.getInstance()
                1 -> AnnounceFragment.getInstance()
                2 -> MustReadFragment.getInstance()
                3 -> PinnedPostFragment.getInstance()
                4 -> DraftPostFragment.getInstance()
                5 -> SchedulePostFragment.instance
                6 -> ArchivedPostFragment.instance

                else -> AllPostFragment.getInstance()
            }
        }

        /**
         * Tab count follows the feature flag and server version: 7 tabs (positions 0–6, including
         * archived) when new144features is set and the server is 14.4; otherwise 6 tabs (adding
         * drafts and scheduled) for 13.2; otherwise 4 tabs (all, announcements, must-read,
         * pinned).
         */
        override fun getCount(): Int = if (resources.getBoolean(R.bool.new144features) &&
                Utility.isServerVersion14_4(instance.get())
        ) {
            7
        } else if (Utility.isServerVersion13_2(instance.get())) {
            6
        } else {
            4
        }

        /**
         * Position 0 formats its title with ConfigurationCache.PostLable; positions 2 and 3 fill
         * their format argument with an empty string; any other position returns "".
         */
        override fun getPageTitle(position: Int): CharSequence? {
            var title: String? = ""
            when (position) {
                0 ->  
                    title = String.format(getString(R.string.str_all_post),
                        ConfigurationCache.PostLable)

                1 -> title = getString(R.string.str_announcement_post)


                2 -> title = String.format(getString(R.string.str_must_read_post), "")

                3 ->  title = String.format(getString(R.string.str_pinned_post_only),
                        "")

                4 -> title = getString(R.string.str_dm_draft_list)

                5 -> title = getString(R.string.str_scheduled)

                6 -> title = getString(R.string.str_dm_archived_list)
            }
            return title
        }
    }

    /**
     * Only the str_subscribe item, identified by the string resource ID in the row's tag, does
     * anything: it dismisses the popup and then toggles the bottom sheet.
     */
    private inner class MoreOptionsClickListener : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            when (parent.id) {
                R.id.more_option_list -> {

                    when (view.tag as Int) {

                        R.string.str_subscribe -> {

                            moreOptionsPopup!!.dismiss()

                            toggleBottomSheet()
                        }
                    }
                }
            }
        }
    }

}
