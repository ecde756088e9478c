/*
 * Shows the trackers list, either as one project-scoped fragment in a container or as a two-tab
 * pager of all and pinned trackers, chosen in onCreate by whether the intent's projectId is
 * non-empty. Header actions, the sort popup and the quick-find field act on whichever fragment
 * currentFragment resolves to at that moment. Cache transactions for a few request types are
 * posted to mHandler by cacheModified, then forwarded by handleUI to that fragment. The chosen tab
 * is stored under "default_tracker_filter" in the setting preferences, while the list-wide sort
 * choice lives in ConfigurationCache.trackerFilter. instance must be set first in onCreate,
 * because most later calls cast instance.get() to the listener type they need.
 */
package com.ms.engage.ui.trackers

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.ProjectBaseActivity
import com.ms.engage.ui.ProjectDetailsView
import com.ms.engage.utils.Constants
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference
import java.util.Locale

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Acts as the touch listener for the compose button and as the click listener for header actions
 * and sort rows, so onTouch and onClick receive both.
 */
class TrackersListView : ProjectBaseActivity(), OnComposeActionTouch {
    private lateinit var viewPager: NonSwipeableViewPager
    private var viewPagerAdapter: ViewPagerAdapter? = null
    private lateinit var tabLayout: TabLayout
    /**
     * True whenever the intent has a projectId key, even an empty one. In that case the pager
     * branch still runs, because that choice tests projectId.isNotEmpty().
     */
    var isProject: Boolean = false
    /**
     * Index of the selected pager tab, 0 for all trackers and 1 for pinned ones. onCreate restores
     * it from settings and onPageSelected updates it.
     */
    var currentHeader = 0
    lateinit var headerBar: MAToolBar
    private var pulsePref: SharedPreferences? = null
    /**
     * Compose actions built once in onCreate with the flag false. onMoreClick builds its own list
     * with the flag true instead.
     */
    private var shareActions: ArrayList<String>? = null
    /**
     * Set when the activity is left through the back key and cleared in onResume. While it is set,
     * onPause does not copy the parent's pause state.
     */
    var isKeyPressed = false
    /**
     * Weak self-reference that other members cast to Activity, AppCompatActivity,
     * View.OnClickListener or View.OnTouchListener. It is assigned first in onCreate, so any use
     * before then throws.
     */
    lateinit var instance: WeakReference<TrackersListView>
    lateinit var settingPref: SharedPreferences


    /**
     * Page titles come from a fixed two-entry list, so the fragment list must hold exactly the
     * all-trackers and pinned pages, in that order. Only the visible page is moved to the resumed
     * state.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, val fragment: ArrayList<Fragment>) : FragmentPagerAdapter(fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragment.size
        }

        override fun getItem(position: Int): Fragment {
            return fragment[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return arrayListOf(getString(R.string.str_all_trackers), getString(R.string.str_pinned_trackers)).get(position)
        }
    }


    /**
     * The order of steps matters here. The drawer layout must be set before any findViewById
     * calls, and projectId must be set before updateHeaderBar, which reads it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        // A non-empty projectId extra selects the project drawer layout. A missing or empty one
        // falls back to the standard layout.
        if (intent != null && intent.extras != null && intent.extras!!.getString("projectId") != null) {
            val newProjectId = intent.extras!!.getString("projectId")!!
            if (newProjectId.length > 0) {
                super.setProjectMenuDrawer(R.layout.tracker_navigation_layout, true)
            } else {
                setMenuDrawer(R.layout.mangonotes_layout)
            }
        } else
            setMenuDrawer(R.layout.mangonotes_layout)
        pulsePref = PulsePreferencesUtility.get(this)

        SettingPreferencesUtility.get(this)
        // The landing page key, with "D" when nothing is stored, is compared with "TRACKER" in
        // onKeyDown to decide whether to restore the drawer selection on back.
        val defaultLanding = pulsePref!!.getString("domain_landing_page", "D")
        landingPage = defaultLanding!!
        val allappActions = Utility.getAppsRelatedShareActions(instance.get(), "Trackers", false)
        shareActions = ArrayList(listOf(*allappActions))
        openScreenFromPendingIntent(intent!!)
        readIntent()

        headerBar = MAToolBar(instance.get() as AppCompatActivity?, findViewById<Toolbar>(R.id.toolbar))
        label = ConfigurationCache.TrackersLabel
        settingPref = SettingPreferencesUtility.get(this)
        // Restores the last tab the user picked. It falls back to the field's current value, which
        // is 0 on first launch.
        currentHeader = settingPref.getInt(
            "default_tracker_filter",
            currentHeader
        )
        val currentLocale = settingPref.getString("user_locale", getString(R.string.default_lang))

        // For the Dutch locale the header label is shown in lowercase.
        if (currentLocale!!.equals(Constants.LANGUAGE_DUTCH, ignoreCase = true)) {
            label = label.lowercase(Locale.getDefault())
        }


        // Only the key's presence sets project mode, and the stored id may be empty.
        // projectIDLocal keeps a copy for setJointFragment.
        if (intent.extras?.containsKey("projectId") == true) {
            projectId = intent.extras!!.getString("projectId", "")
            projectIDLocal = projectId
            isProject = true
        } else {
            projectId = ""
            isProject = false
        }

        updateHeaderBar()


        // Project mode shows a single fragment under the tag "project", which currentFragment
        // later looks up. The tabs and pager are hidden, and sortInt starts again at 0.
        if (projectId.isNotEmpty()) {
            findViewById<TabLayout>(R.id.tabs).hide()
            sortInt = 0
            val container = findViewById<FrameLayout>(R.id.fragment_container)
            container.show()
            val viewpager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
            viewpager.hide()
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container,ProjectTrackerFragment.getInstance(),"project")
                .commit()
        } else {
            tabLayout = findViewById(R.id.tabs)
            tabLayout.visibility = View.VISIBLE
            tabLayout.tabMode = TabLayout.MODE_FIXED
            viewPager = findViewById(R.id.viewpager)
            viewPager.visibility = View.VISIBLE
            // A limit of 2 keeps both pages alive when switching tabs, so neither list is rebuilt
            // from scratch.
            viewPager.offscreenPageLimit = 2
            val fragments = ArrayList<Fragment>()
            fragments.add(AllTrackerFragment.instance)
            fragments.add(PinnedTrackerFragment.getInstance())
            viewPagerAdapter = ViewPagerAdapter(supportFragmentManager,fragments)
            viewPager.adapter = viewPagerAdapter
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // On every tab change the index is saved, the keyboard is hidden, the app bar is
                // expanded and the filter text is cleared. Clearing the text stops a search typed
                // on one tab from carrying over to the other.
                override fun onPageSelected(pos: Int) {
                    currentHeader = pos
                    ConfigurationCache.notesFilter = currentHeader
                    settingPref.edit().putInt("default_tracker_filter", currentHeader).apply()
                    Utility.hideKeyboard(instance.get() as Activity?)
                    findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                    findViewById<EditText>(R.id.filter_edit_text).setText("")
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
            tabLayout.setupWithViewPager(viewPager)
            // Set after setupWithViewPager, so the restored tab is also highlighted in the
            // TabLayout.
            viewPager.currentItem = currentHeader
        }


        findViewById<View>(R.id.compose_btn).setOnTouchListener(instance.get() as View.OnTouchListener?)

        findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)
        // The three leading spaces leave room for an icon. The ImageSpan replaces the first
        // character with the search icon, sized at 1.25 times the text size. For example, a 40px
        // text size gives a 50 by 50 icon.
        var searchString = SpannableString("   " +findViewById<EditText>(R.id.filter_edit_text).hint)
        val d : Drawable? = ContextCompat.getDrawable(instance.get()!!, R.drawable.search_icon)
        val textSize = (findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt()
        d!!.setBounds(0, 0, textSize , textSize)
        val span = ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE)
        searchString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.filter_edit_text).hint = searchString

        updateFilterUI()
    }


    /**
     * This initializer runs at construction, before onCreate. onCreate then reassigns the label,
     * possibly lowercased, before the header is drawn.
     */
    private var label =
        ConfigurationCache.TrackersLabel

    /**
     * Removes all action views first, so calling it again rebuilds the header without adding the
     * buttons twice. The sort button's tag, R.drawable.sort_action, is what onClick and
     * showHideHeaderBarSortAction look for.
     */
    fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        headerBar.setActivityName(label, instance.get() as AppCompatActivity?, false)
        headerBar.setTextAwesomeButtonAction(
            R.drawable.sort_action,
            R.string.far_fa_exchange,
            instance.get() as View.OnClickListener?
        )
        // The what's-new icon with unread counts appears only outside project mode.
        if (!isProject) {
            headerBar.setWhatsNewIcon(
                instance.get() as View.OnClickListener?,
                Cache.allUnreadNotifyCount,
                MAConversationCache.convUnreadCount
            )
        }

        // When hosted inside a parent activity, this activity's own action bar is hidden and the
        // parent's header is used.
        if(parent!=null&&supportActionBar!=null){
            supportActionBar!!.hide()
        }

        // A standalone project screen gets the title with its flag set to true, plus a list button
        // tagged main_menu_logo, which onClick routes to toggleDrawerLayoutNew.
        if (parent == null && projectId.isNotEmpty()) {
            headerBar.setActivityName(label, instance.get() as AppCompatActivity?, true)
            headerBar.setTextAwesomeButtonAction(
                R.drawable.main_menu_logo,
                R.string.far_fa_list_ul,
                instance.get() as View.OnClickListener?
            )
        }
    }

    /**
     * In project mode, home closes the screen after marking it performed. Otherwise it toggles the
     * menu drawer.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (isProject) {
                    super.onOptionsItemSelected(item)
                    isActivityPerformed = true
                    finish()
                    return true
                }
                if (mMenuDrawer != null) {
                    mMenuDrawer!!.toggleMenu()
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Unless the user is leaving through the back key, a screen hosted in ProjectDetailsView marks
     * itself performed only when the parent's own onPause has not been called.
     */
    override fun onPause() {
        if (!this.isKeyPressed) {
            if (parent != null) {
                val parentNotes = parent as ProjectDetailsView
                isActivityPerformed = !parentNotes.isParentOnPauseCalled
            }
        }
        super.onPause()
    }

    /**
     * Clears the back-key flag and empties the filter field, which in turn sends an empty search
     * through the debounce.
     */
    override fun onResume() {
        super.onResume()
        this.isKeyPressed = false

        findViewById<EditText>(R.id.filter_edit_text).setText("")
    }


    protected var projID: String? = ""

    /**
     * The project id that setJointFragment looks up in MATeamsCache.
     */
    var projectIDLocal = ""

    /**
     * Recreated by each showSortPopup call and dismissed by onClick after a sort row is tapped.
     */
    private var sortDialog: Dialog? = null

    /**
     * 0 for the by_sequence row and 1 for the by_priority row. In project mode it holds the choice
     * only locally, while the list screen uses ConfigurationCache.trackerFilter.
     */
    var sortInt = 0

    /**
     * Lets the base class handle the transaction first. Results it leaves unhandled, for request
     * types 575 to 577 and 579, are posted to mHandler with what set to 1 and arg1 set to the
     * request type. arg2 is 3 on success and 4 on error.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val mResponse = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                var errormsg: String? = mResponse.errorString
                val code = mResponse.code
                // When the response code is "1003", the error text is dropped, so the message
                // carries a null obj.
                if (code != null && code.trim { it <= ' ' }.isNotEmpty() && mResponse.code.equals("1003", ignoreCase = true)) {
                    errormsg = null
                }

                // For errors, obj is the error string. Request types not listed here go back to
                // super.cacheModified.
                when (requestType) {
                    575,
                    576,
                    577 -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                requestType,
                                4,
                                errormsg
                            )
                        )
                    }

                    579 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1, requestType,
                            4, errormsg
                        )
                    )

                    else -> {
                        super.cacheModified(transaction)
                    }
                }
            } else {

                // On success, types 575 to 577 pass the transaction's extraInfo as obj, while 579
                // passes its own request type.
                when (requestType) {
                    575,
                    576,
                    577 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1, requestType,
                            3, transaction.extraInfo
                        )
                    )
                    579 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1, requestType,
                            3, requestType
                        )
                    )

                    else -> {
                        super.cacheModified(transaction)
                    }
                }
            }
        } else {
            super.cacheModified(transaction)
        }
        return mResponse
    }



    /**
     * In project mode without a pager, this is the fragment tagged "project". Otherwise it is the
     * pager's visible page. It is null when no adapter exists outside project mode.
     */
    val currentFragment: BaseTrackerFragment?
        get() {
            if(isProject && viewPagerAdapter == null){
                return  supportFragmentManager.findFragmentByTag("project") as BaseTrackerFragment?
            } else{
                if(viewPagerAdapter==null){
                    return null
                }
              return  viewPagerAdapter!!.getItem(viewPager.currentItem) as BaseTrackerFragment
            }
        }


    /**
     * Back first closes an open or opening drawer. Otherwise, when this screen is not the landing
     * page, it restores the saved landing index in the drawer before finishing. Any other key
     * returns false without reaching super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val drawerState = mMenuDrawer.drawerState
            if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu()
            } else {
                if (!landingPage.equals("TRACKER", ignoreCase = true)) {
                    val index = pulsePref!!.getInt(
                        "landing_page_index",
                        Constants.DEFAULT_MODEL_POSITION
                    )
                    MenuDrawer.setSelectedIndex(index)
                    Utility.setActiveScreenPosition(instance.get(), index)
                    makeActivityPerfromed()
                }
                finish()
            }
            return true
        }
        return false
    }


    /**
     * Marks this screen, and a hosting ProjectDetailsView, as performed. It also sets
     * isKeyPressed, so the next onPause skips its parent check.
     */
    fun makeActivityPerfromed() {
        this.isKeyPressed = true
        isActivityPerformed = true
        if (parent != null) {
            val parent = parent as ProjectDetailsView
            parent.isActivityPerformed = true
        }
    }



    /**
     * Only request code 1000 with RESULT_OK is handled here. The pinned page rebuilds its list,
     * any other page only notifies the adapter, and a non-null result intent also triggers a
     * refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("Request Code$requestCode", "Result Code$resultCode")
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                currentFragment.let {
                    if(it is PinnedTrackerFragment) {
                        it?.buildListView()
                    }else{
                        adapter?.notifyDataSetChanged()
                    }

                    if (data != null) {
                       it?.onRefresh()
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Rebuilds the compose actions with the flag true on every call, instead of reusing
     * shareActions.
     */
    public override fun onMoreClick() {
        val composeDialog = Utility.openComposeDialog(instance.get() as Activity?, ArrayList(Utility.getAppsRelatedShareActions(instance.get(),
            "Trackers",true)?.toList()!!))
        composeDialog!!.show()
    }

    /**
     * The compose button dims to half opacity while pressed and is restored on release or cancel.
     * Release also opens the compose dialog before performClick. Every event returns true, so the
     * button consumes the whole gesture.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // dim the compose button while it is pressed
                    val pressAnimation = AlphaAnimation(1.0f, 0.5f)
                    pressAnimation.fillAfter = true
                    v.startAnimation(pressAnimation)
                }
                MotionEvent.ACTION_UP -> {
                    val releaseAnimation = AlphaAnimation(0.5f, 1.0f)
                    releaseAnimation.fillAfter = true
                    v.startAnimation(releaseAnimation)
                    if (v.id == R.id.compose_btn) {
                        Utility.openComposeDialog(instance.get() as Activity?, shareActions).show()
                    }
                    v.performClick()
                }
                MotionEvent.ACTION_CANCEL -> {
                    val cancelAnimation = AlphaAnimation(0.5f, 1.0f)
                    cancelAnimation.fillAfter = true
                    v.startAnimation(cancelAnimation)
                }
            }
        } else {
            super.onTouch(v, event)
        }
        return true
    }

    /**
     * Only alpha is changed, so the button keeps its place in the layout.
     */
    override fun showComposeBtn(){
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }

    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }

    /**
     * Hides the header loader, then sends messages of type 1 for the tracker request types to the
     * current fragment. If no fragment resolves, the message is dropped. Everything else goes to
     * the base handler.
     */
    override fun handleUI(message: Message?) {
        headerBar.hideProgressLoaderInUI()
        if (message!!.what == 1) {
            when (message.arg1) {
                575,
                576,
                577 -> {
                    headerBar.hideProgressLoaderInUI()
                    currentFragment?.handleUI(message)
                }
                579 -> {
                    currentFragment?.handleUI(message)
                }

                else -> handleUiInParent(message)

            }
        } else
            handleUiInParent(message)

    }

    /**
     * Calls the base handleUI directly, skipping this class's routing to the fragment.
     */
    fun handleUiInParent(message: Message) {
        super.handleUI(message)
    }


    /**
     * Shows the shared container and attaches the join fragment for the project stored in
     * projectIDLocal.
     */
    fun setJointFragment() {
        findViewById<View>(R.id.fragment_container).visibility = View.VISIBLE
        val project: Project = MATeamsCache.getProject(this.projectIDLocal)
        (this as ProjectBaseActivity).attacheProjectJoinFragment(R.id.fragment_container, project)
    }

    /**
     * When hosted in ProjectDetailsView with a project id, the sort button lives in the parent's
     * header bar, so that one is shown or hidden instead of this one.
     */
    fun showHideHeaderBarSortAction(isVisible: Boolean){
        var sortAction: TextView? = headerBar.getActionBtnTextByTag(R.drawable.sort_action)
        if(parent != null) {
            if(projectId.isNotEmpty()){
                val parentNotes = parent as ProjectDetailsView
                sortAction = parentNotes.headerBar.getActionBtnTextByTag(R.drawable.sort_action)
            }
        }
        if(sortAction !=null){
            if(isVisible){
                sortAction.show()
            }else{
                sortAction.hide()
            }
        }
    }

    /**
     * For example, on the list screen with trackerFilter at 0, tapping by_priority sets sortInt to
     * 1, stores it and refreshes the current fragment. Tapping by_sequence leaves the list
     * unchanged. In project mode every tap refreshes, and nothing is stored.
     */
    public override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.by_sequence, R.id.by_priority-> {
                sortInt = if (view.id == R.id.by_sequence) {
                    0
                } else {
                    1
                }
                if (sortInt != ConfigurationCache.trackerFilter || projectId.isNotEmpty()) {
                    if(projectId.isEmpty()) {
                        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                        ConfigurationCache.trackerFilter = sortInt
                        ConfigurationPreferencesManager.getInstance(baseContext)
                            .setValue("default_tracker_filter", ConfigurationCache.trackerFilter)
                    }
                    val fragment = currentFragment
                    var swipeLayout  = fragment?.view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    swipeLayout!!.isRefreshing = true
                    fragment!!.onRefresh()
                }
                sortDialog!!.dismiss()
            }

            // The tag holds the drawable id that updateHeaderBar gave the button, which tells the
            // sort action apart from the menu action.
            R.id.image_action_btn -> {
                val imageId = view.tag as Int
                if (imageId == R.drawable.sort_action) {
                    showSortPopup(view)
                } else if (imageId == R.drawable.main_menu_logo) {
                    toggleDrawerLayoutNew()
                }
            }
            else->{
                super.onClick(view)
            }

        }
    }

    /**
     * Reuses the task sort layout with its third row hidden, and marks the current choice with a
     * checkmark on the right. The dialog's top-start corner is placed at the anchor's position in
     * the window, shifted 5px left. In project mode, the arrow's end margin is 30dp instead of
     * 5dp.
     */
    fun showSortPopup(anchor: View) {
        val selectedFilter = if(projectId.isNotEmpty()) sortInt else ConfigurationCache.trackerFilter
        sortDialog = Dialog(this)
        sortDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        sortDialog?.setContentView(R.layout.task_sort_layout)
        sortDialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        sortDialog?.setCanceledOnTouchOutside(true)
        val sequence = sortDialog?.findViewById<TextView>(R.id.by_sequence) as TextView
        val priority = sortDialog?.findViewById<TextView>(R.id.by_priority) as TextView
        val dueDate = sortDialog?.findViewById<TextView>(R.id.by_due_date) as TextView
        sequence.setText(R.string.notes_sort_by_title)
        priority.setText(R.string.str_last_submission)
        dueDate.visibility = View.GONE
        val arrowLp = sortDialog?.findViewById<ImageView>(R.id.arrow_up)?.layoutParams as RelativeLayout.LayoutParams
        arrowLp.setMargins(0, 0,
            UiUtility.dpToPx(
                instance.get(), (if(isProject) 30 else 5).toFloat()), UiUtility.dpToPx(
                instance.get(), (-2).toFloat()))
        sortDialog?.findViewById<ImageView>(R.id.arrow_up)?.layoutParams = arrowLp
        val main_layout = sortDialog?.findViewById<View>(R.id.mainLayout)
        main_layout!!.minimumWidth = UiUtility.dpToPx(instance.get(), 230.toFloat())
        sequence.setOnClickListener(this)
        priority.setOnClickListener(this)
        PressEffectHelper.attach(sequence)
        PressEffectHelper.attach(priority)
        // selectedFilter 1 marks the by_priority row, and any other value marks by_sequence.
        val populate = if(selectedFilter == 1) priority else sequence
        populate.setEms(8)
        populate.compoundDrawablePadding = 4
        val drawable = ContextCompat.getDrawable(
            instance.get()!!, R.drawable.checkmark
        )
        // The checkmark is tinted with the theme colour unless the app type is 6.
        if (EngageApp.getAppType() != 6) {
            drawable!!.setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        instance.get()!!, R.color.theme_selector
                    ), PorterDuff.Mode.SRC_IN
                )
            )
        }
        populate.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        val dialogWindow = sortDialog?.window!!
        val wlp = dialogWindow.attributes
        val loc = IntArray(2)
        anchor.getLocationInWindow(loc)
        wlp.gravity = Gravity.TOP or Gravity.START
        wlp.x = loc[0] - 5
        wlp.y = loc[1]

        sortDialog?.setOnDismissListener { dialog -> dialog.dismiss() }
        sortDialog?.show()
    }
    /**
     * Switching focusability along with the cursor keeps the field from taking focus, or raising
     * the keyboard, until the user touches it.
     */
    fun updateFilterCursorVisibility(show: Boolean) {
        findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = show
        findViewById<EditText>(R.id.filter_edit_text).isFocusable = show
        findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode = show
    }

    /**
     * The field starts unfocusable. Its first touch turns focus on, and returning false lets the
     * EditText handle that touch normally. The debounced text is sent to whichever fragment is
     * current when the search fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI() {
        findViewById<EditText>(R.id.filter_edit_text).setText("")
        updateFilterCursorVisibility(false)
        findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener { _, _ ->
            updateFilterCursorVisibility(true)
            return@setOnTouchListener false
        }
        EditTextDebounce(findViewById<EditText>(R.id.filter_edit_text), object : CallBack {
            override fun search(searchKey: String) {
                (currentFragment)?.search(searchKey)
            }
        }).init()

        // Done and search both hide the keyboard. The listener returns true for every action, so
        // no editor action reaches the default handling.
        findViewById<EditText>(R.id.filter_edit_text).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utility.hideKeyboard(instance.get() as Activity?)
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Utility.hideKeyboard(instance.get() as Activity?)
            }
            true
        }
    }
}
