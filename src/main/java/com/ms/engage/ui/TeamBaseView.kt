/*
 * Base activity for the team listing screens. It hosts a tab bar over a non-swipeable pager of
 * BaseTeamFragment pages, which subclasses add in setupViewPager. Text typed in the filter box
 * goes through SearchWithRx1 to whichever page is selected. cacheModified turns each finished
 * transaction into messages on mHandler, and handleUI answers them, mostly by refreshing the
 * current page's list. onCreate must set instance before building the toolbar and compose button,
 * because both read instance.get().
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.GreaterThanElevenHelper
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import java.lang.ref.SoftReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Subclasses supply the team kind (whichTeam), the header text, the pager pages and the category
 * filter id. Compose callbacks come in through OnComposeActionTouch.
 */
abstract class TeamBaseView : EngageBaseActivity(), OnComposeActionTouch {
    /**
     * Read by getCurrentFragment, so setupViewPager must assign it before any search, activity
     * result or refresh message reaches this class.
     */
    lateinit var adapterPager: ViewPagerAdapter

    abstract val whichTeam: String?
    lateinit var instance: SoftReference<TeamBaseView>

    /**
     * Only one of isAll and isMy is read from the extras, so at most one of them becomes true.
     */
    var isAll = false
    var isMy = false
    var mPrefs: SharedPreferences? = null
    var landingPage: String? = null
    var headerBar: MAToolBar? = null
    /**
     * Read only when the launching intent carries extras; otherwise it stays null.
     */
    var tempImportedDocPath: String? = null

    /**
     * Filled by updateUniversalComposeOptions. onTouch refills it just before it opens the compose
     * dialog, so the dialog never shows a stale list.
     */
    private lateinit var composeOptions: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initToolbar and initComposeButton, which dereference instance.get().
        instance = SoftReference(this)
        super.setMenuDrawer(R.layout.team_base_layout)
        mPrefs = PulsePreferencesUtility.get(this)
        // Falls back to "D" when the preference key is missing.
        landingPage = mPrefs!!.getString("domain_landing_page", "D")

        initToolbar()
        initComposeButton()

        val extras = intent.extras
        if (extras != null) {
            tempImportedDocPath =
                getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString(
                    "temp_import_doc_path",
                    null
                )

            // "all" is checked first. If both keys are present, only "all" is read and isMy stays
            // false.
            if (extras.containsKey("all")) {
                isAll = extras.getBoolean("all", false)
            } else if (extras.containsKey("my")) {
                isMy = extras.getBoolean("my", false)
            }
            // A true flag from either key clears MATeamsCache.allFilteredProjects.
            if (isAll || isMy) {
                MATeamsCache.allFilteredProjects.clear()
            }
        }

        // Runs after the flags are read, so the subclass header code can see isAll and isMy.
        updateHeaderBar()

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.viewpager)
        // The tabs are linked to the pager before setupViewPager attaches the adapter; they take
        // their labels from ViewPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        setupViewPager()

        val mFilter: EditText = findViewById<EditText>(R.id.filter_edit_text)
        mFilter.hint = getString(R.string.quick_find)
        // Three spaces are prefixed, and the first is replaced by the search icon span (range 0 to
        // 1), leaving two spaces between the icon and the hint text.
        val hint = "   " + mFilter.hint
        val ss = SpannableString(hint)
        val d = ContextCompat.getDrawable(this, R.drawable.search_icon)
        // The icon is a square 1.25 times the text size in pixels; for example, a 40px text size
        // gives a 50px icon.
        val size: Int = (findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt()
        d!!.setBounds(0, 0, size, size)
        val span: ImageSpan = ImageSpan(d, ImageSpan.ALIGN_BASELINE)
        ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.filter_edit_text).hint = ss
        findViewById<EditText>(R.id.filter_edit_text).setText("")
        // The filter starts non-focusable with its cursor hidden; it becomes editable only after
        // updateFilterCursorVisibility(true) is called.
        updateFilterCursorVisibility(false)

        findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener(TeamBaseViewFilterTouchListener(this))
        // Filter text changes reach SearchWithRx1.search, which hands the key to the selected
        // page.
        EditTextDebounce(
            findViewById<EditText>(R.id.filter_edit_text),
            SearchWithRx1(this)
        ).init()


        // Computed at creation so the compose button is shown when at least one option exists.
        updateUniversalComposeOptions()

        // Pending-intent routing is tried only when the intent has extras.
        if (intent.extras != null) {
            openScreenFromPendingIntent(intent)
        }
    }

    private fun initComposeButton() {
        val composeBtn = findViewById<View>(R.id.compose_btn)
        // The cast works because this activity handles the touches itself in onTouch below.
        composeBtn.setOnTouchListener(instance.get() as View.OnTouchListener)
    }

    abstract fun updateHeaderBar()

    /**
     * Every result is handed to the selected page after the base class sees it, whatever the
     * request code; adapterPager must already be set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Fragment calls
        getCurrentFragment().onActivityResult(requestCode, resultCode, data)

    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolBar)
        headerBar = MAToolBar(instance.get() as AppCompatActivity, toolbar)
    }

    /**
     * Skips the search when the selected page has no view yet or has lost it, because fragment
     * search needs its views.
     */
    class SearchWithRx1(private val view: TeamBaseView) : CallBack {

        override fun search(searchKey: String) {
            if (view.getCurrentFragment().view != null) {
                view.getCurrentFragment().search(searchKey)
            }
        }
    }

    /**
     * Cursor visibility and both focus flags are switched together. The null check leaves layouts
     * without a filter box untouched.
     */
    fun updateFilterCursorVisibility(show: Boolean) {
        if (findViewById<View>(R.id.filter_edit_text) != null) {
            findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = show
            findViewById<EditText>(R.id.filter_edit_text).isFocusable = show
            findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode = show
        }
    }


    /**
     * Method used to add and setup child fragments list.
     */
    abstract fun setupViewPager()

    abstract val filterCatID: String

    abstract fun setFilterCatId(selectedCategoryID: String?)

    /**
     * The base class handles the transaction first. The result is then sent to handleUI as a
     * what=1 message: arg1 is the request type, and arg2 is 3 for success or 4 for error. Every
     * call, whatever the outcome, ends with a -135 message.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse.response
        val mResponse = super.cacheModified(transaction)
        val requestType = transaction.requestType

        if (mResponse.isHandled) {
            if (mResponse.isError) {
                // A handled error only needs the loader hidden, which is done through the -149
                // command.
                val message = mHandler.obtainMessage(2, -149, -149)
                mHandler.sendMessage(message)
            }
        } else {
            if (mResponse.isError) {
                val errmsg = mResponse.errorString
                // Unhandled errors are forwarded only for request types 38 and 126. The map
                // carries the type and the error text for the arg2=4 branch.
                if (requestType == 38 || requestType == 126) {
                    val map = HashMap<String, Any>()
                    map["requestType"] = requestType
                    map["errString"] = errmsg
                    val message = mHandler.obtainMessage(1, requestType, 4, map)
                    mHandler.sendMessage(message)
                }
            } else {
                if (requestType == 53 || requestType == 429 || requestType == 38) {
                    val message = mHandler.obtainMessage(1, requestType, 3)
                    mHandler.sendMessage(message)
                } else if (requestType == 126) {
                    // Casts require that extraInfo holds Project values under "project" and
                    // "addedProject", and that the response "data" map holds a String "message";
                    // otherwise a ClassCastException is thrown.
                    val objMap = transaction.extraInfo as HashMap<String, Any>
                    val currentProject = objMap["project"] as Project
                    val addedProject = objMap["addedProject"] as Project
                    val responseObject = response["data"] as HashMap<String, Any>
                    val map = HashMap<String, Any>()
                    map["selProject"] = currentProject
                    map["addedProject"] = addedProject
                    map["successString"] = responseObject["message"] as String
                    val message = mHandler.obtainMessage(1, requestType, 3, map)
                    mHandler.sendMessage(message)
                } else if (requestType == 291) {
                    // The searched text comes from the request's extraInfo, not from the response.
                    val searchText =
                        (transaction.extraInfo as HashMap<String, Any>)["strToBeSearch"] as String
                    val message = mHandler.obtainMessage(1, requestType, 3, searchText)
                    mHandler.sendMessage(message)
                } else if (requestType == 24 || requestType == 428 || requestType == 518 || requestType == 519) {
                    val message = mHandler.obtainMessage(1, requestType, 3)
                    mHandler.sendMessage(message)
                    // Types 518 and 519 only get the success message. For 24 and 428, the returned
                    // "teams" list is compared with the cache.
                    if (response["data"] != null && requestType != 518 && requestType != 519) {
                        val responseObject = response["data"] as HashMap<String, Any>
                        val projectsResponse = responseObject["teams"] as ArrayList<Project>
                        // For example, request 24 returning an empty teams list while the cache
                        // holds five projects sends a -131 message. For 428, only a non-empty
                        // pinned count leads to -131.
                        if (MATeamsCache.getInstance().getSizeByType("projects") > 0 && projectsResponse.size == 0 && requestType == 24) {
                            val notifyMessage = mHandler.obtainMessage(1, -131, 3)
                            mHandler.sendMessage(notifyMessage)
                        } else if (MATeamsCache.getInstance().getPinnedSizeByType("projects") > 0 && projectsResponse.size == 0) {
                            val notifyMessage = mHandler.obtainMessage(1, -131, 3)
                            mHandler.sendMessage(notifyMessage)
                        }
                    }
                }
            }
        }
        // Sent for every transaction, so the options menu is invalidated after each one.
        val message = mHandler.obtainMessage(2, -135, -135)
        mHandler.sendMessage(message)

        return mResponse
    }

    /**
     * what=1 messages carry request results keyed by arg1. what=2 messages are UI commands keyed
     * by arg1. Anything not matched falls through to the base class.
     */
    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            val msgType = msg.arg1
            if (msgType == 126) {
                when (msg.arg2) {
                    // The success map's "addedProject" entry supplies the id of the
                    // ProjectDetailsView to open and the project for the action list. The
                    // "selProject" entry supplies the name and team type used in the toast.
                    3 -> {
                        val projObject: HashMap<String, Any> = msg.obj as HashMap<String, Any>
                        val selProject: Project = projObject["addedProject"] as Project
                        val view_Profile: Project =
                            projObject["selProject"] as Project
                        val project_added: String =
                            (this.getString(R.string.str_have_joined) + " '" + view_Profile.name) + "' "
                        com.ms.engage.Cache.Cache.getInstance()
                            .buildProjectActionList(applicationContext, selProject)
                        // teamType 2 picks the group plural and 3 the department plural; any other
                        // value picks the project plural. For example, team "Ops" of type 3 gives
                        // the joined string, 'Ops', the department plural and the successfully
                        // string.
                        val project: String = when (view_Profile.teamType) {
                            2 -> {
                                ConfigurationCache.GroupPluralName
                            }
                            3 -> {
                                ConfigurationCache.DepartmentPluralName
                            }
                            else -> {
                                ConfigurationCache.ProjectPluralName
                            }
                        }
                        val msgProjectCreatedSuccessFully: String =
                            project_added + project + " " + getString(R.string.successfully) + "."

                        isActivityPerformed = true
                        startActivity(
                            Intent(
                                instance.get(),
                                ProjectDetailsView::class.java
                            ).putExtra(
                                "projectId",
                                selProject.id
                            )
                        )
                        MAToast.makeText(
                            instance.get(),
                            msgProjectCreatedSuccessFully,
                            Toast.LENGTH_SHORT
                        )
                    }
                    // Error path: hide the loader, show the server-search text only for request
                    // 38, and toast only a non-blank message. The return skips all later handling.
                    4 -> {
                        val projObject = msg.obj as HashMap<String, Any>
                        val requestType = projObject["requestType"] as Int
                        val responseErr: String = projObject["errString"] as String
                        headerBar!!.hideProgressLoaderInUI()
                        if (requestType == 38) findViewById<View>(R.id.search_on_server_txt).visibility =
                            View.VISIBLE
                        // The trim predicate removes every character up to a space, so a message
                        // of only spaces or control characters gives no toast.
                        if (responseErr.trim { it <= ' ' }.isNotEmpty()) MAToast.makeText(
                            instance.get(),
                            responseErr,
                            Toast.LENGTH_SHORT
                        )
                        return
                    }
                }
            } else if (msgType == 38) {
                when (msg.arg2) {
                    3 -> {
                        // Success messages for 38 carry no obj, so this falls back to an empty
                        // string.
                        val strSearchName: String = msg.obj as? String ?: ""
                        headerBar!!.hideProgressLoaderInUI()
                        refreshListData()
                        // After the list refresh, the server-search text is shown with the
                        // search-next wording.
                        findViewById<View>(R.id.search_on_server_txt).visibility = View.VISIBLE
                        (findViewById<View>(R.id.search_on_server_txt) as TextView).text =
                            getString(R.string.search_next_on_server)
                        strSearchName.trim { it <= ' ' }
                    }
                    4 -> {
                        val projObject = msg.obj as HashMap<String, Any>
                        val requestType = projObject["requestType"] as Int
                        val responseErr: String = projObject["errString"] as String
                        headerBar!!.hideProgressLoaderInUI()
                        if (requestType == 38) findViewById<View>(R.id.search_on_server_txt).visibility =
                            View.VISIBLE
                        if (responseErr.trim { it <= ' ' }.isNotEmpty()) MAToast.makeText(
                            instance.get(),
                            responseErr,
                            Toast.LENGTH_SHORT
                        )
                        return
                    }
                }
            } else if (msgType == 53 || msgType == 429) {
                when (msg.arg2) {
                    // Types 53 and 429 need only a list refresh, without a loader.
                    3 -> refreshListData() //just refresh data
                }
            } else if (msgType == 291) {
                when (msg.arg2) {
                    3 -> {
                        val searchText: String = msg.obj as String
                        // The page receives the text that was searched for request 291.
                        getCurrentFragment().setSearchData(searchText)
                    }
                }
            } else if (msgType == 24 || msgType == 428 || msgType == 519 || msgType == 518) {
                when (msg.arg2) {
                    3 -> {
                        //just refresh data
                        val fragment = getCurrentFragment()
                        if (fragment.view != null) {
                            // Unlike refreshListData, this asks the page to show its loader.
                            fragment.setListData(true)
                        }
                    }
                }
            } else if (msgType == 1) {
                refreshListData()
            } else if (msgType != -131) {
                super.handleUI(msg)
            }
        } else if (msg.what == 2) {
            when (msg.arg1) {
                -148 -> {
                    headerBar!!.showProgressLoaderInUI()
                }
                -129 -> {
                    // nothing to do
                }
                -138 -> {
                    try {
                        // The counter alternates: a positive value resets to 0, while 0 or less is
                        // incremented, so repeated -138 commands give 1, 0, 1.
                        if ((Engage.autoLoginCounter > 0) == true)
                            Engage.autoLoginCounter = 0
                        else
                            Engage.autoLoginCounter += 1
                    } catch (e: Exception) {
                    }
                }
                -135 -> {
                    GreaterThanElevenHelper.invalidateOptionsMenu(instance.get() as Activity)
                }
                2 -> {
                    // With an empty project cache, a refresh happens only when
                    // Cache.projectsRequestResponse is 2 or 3. With projects present, the large
                    // spinner is swapped for the list before refreshing.
                    if (MATeamsCache.projects.size == 0) {
                        if (Cache.projectsRequestResponse != 1 && Cache.projectsRequestResponse != -1) {
                            if ((Cache.projectsRequestResponse == 3 || Cache.projectsRequestResponse == 2)) {
                                if (MATeamsCache.projects == null || MATeamsCache.projects.size == 0) refreshListData()
                            }
                        }
                    } else {
                        findViewById<View>(R.id.progress_large).visibility = View.GONE
                        findViewById<View>(R.id.projects_list_id).visibility = View.VISIBLE
                        refreshListData()
                    }
                }
                3 -> {
                    // Refreshes only while the project cache is null or empty.
                    if (MATeamsCache.projects == null || MATeamsCache.projects.size == 0) refreshListData()
                }
                -149 -> {
                    headerBar!!.hideProgressLoaderInUI()
                }
                -133 -> {
                    if (headerBar != null) {
                        // The what's-new icon gets the notification and conversation unread
                        // counts, and the bottom menu is redrawn. Nothing happens while headerBar
                        // is null.
                        headerBar!!.setWhatsNewIcon(instance.get() as View.OnClickListener,
                            Cache.allUnreadNotifyCount,
                            MAConversationCache.convUnreadCount
                        )
                        if (bottomMenuAdapter != null) bottomMenuAdapter!!.notifyDataSetChanged()
                    }
                }
                else -> {
                    super.handleUI(msg)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // The action button's tag picks the screen. The filter icon opens a single-selection
        // category chooser for SELECT_PROJECT_CATEGORY, and the add icon opens AddEditTeamScreen
        // with request code 433; both pass whichTeam. A null view throws here.
        if (v!!.id == R.id.image_action_btn) {
            when (v.tag) {
                R.drawable.feed_filter -> {
                    isActivityPerformed = true
                    startActivityForResult(
                        Intent(
                            instance.get(),
                            CategoryChooserView::class.java
                        ).putExtra("isMultipleSelection", false).putExtra("fromCompose", false)
                            .putExtra("whichTeam", whichTeam), SELECT_PROJECT_CATEGORY
                    )
                }
                R.drawable.action_add -> {
                    val intent = Intent(instance.get(), AddEditTeamScreen::class.java)
                    intent.putExtra("whichTeam", whichTeam)
                    isActivityPerformed = true
                    startActivityForResult(intent, 433)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only when the filter button has text: any category id other than "0" colours it with the
        // unread colour, and "0" restores the normal header icon colour.
        if (headerBar!!.getActionBtnTextByTag(R.drawable.feed_filter) != null) if (filterCatID != "0") headerBar!!.getActionBtnTextByTag(
            R.drawable.feed_filter
        ).setTextColor(
            ContextCompat.getColor(baseContext, R.color.unreadCountColor)
        ) else headerBar!!.getActionBtnTextByTag(R.drawable.feed_filter).setTextColor(
            ContextCompat.getColor(baseContext, R.color.header_bar_icon_txt_color)
        )

        // The app bar is expanded on every resume, so the tabs are shown again after returning.
        expandTabLayout()
    }

    fun expandTabLayout() {
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    /**
     * Press shrinks the compose button to half size at once (duration 0). Release restores it,
     * reloads the options, opens the compose dialog and performs the click. Cancel restores it
     * without opening anything. The method returns true for every event, including those passed to
     * the base class.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate().scaleX(0.5f).scaleY(0.5f).setDuration(0L).start()
                }
                MotionEvent.ACTION_UP -> {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(0L).start()
                    if (v.id == R.id.compose_btn) {
                        updateUniversalComposeOptions()
                        Utility.openComposeDialog(
                            instance.get() as Activity,
                            composeOptions
                        ).show()
                    }
                    v.performClick()
                }

                MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(0L)
                    .start()
            }
        } else {
            super.onTouch(v, event)
        }
        return true

    }

    /**
     * Callback from compose button for post in universal format.
     */
    override fun onMoreClick() {
        // Builds its option list with the flag set to true, where updateUniversalComposeOptions
        // passes false. The list is used only for this dialog and is not stored in composeOptions.
        Utility.openComposeDialog(
            instance.get() as Activity,
            ArrayList(
                Utility.getAppsRelatedShareActions(
                    instance.get() as Context,
                    "MangoProjects", true
                )!!.toList()
            )
        )
            .show()
    }

    override fun showComposeBtn() {
        // Only opacity changes here; visibility and touch handling of the button are left as they
        // were.
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }

    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }

    /**
     * Callback for update compose options
     */
    fun updateUniversalComposeOptions() {
        // Replaced on each call. A non-empty list shows the button, but an empty list does not
        // hide it here.
        composeOptions = ArrayList(
            Utility.getAppsRelatedShareActions(
                instance.get() as Context,
                "MangoProjects", false
            )!!.toList()
        )
        if (composeOptions.isNotEmpty()) findViewById<View>(R.id.compose_btn).visibility =
            View.VISIBLE
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page is moved to resumed
     * state. Titles and fragments sit in parallel lists kept aligned by addFragment.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<String>()

        /**
         * Does not notify the pager, so pages should be added before the adapter is attached.
         */
        internal fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitles.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitles[position]
        }

    }

    /**
     * Every page must be a BaseTeamFragment or the cast throws. It also throws if adapterPager has
     * not been assigned.
     */
    fun getCurrentFragment(): BaseTeamFragment {
        return adapterPager.getItem(findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem) as BaseTeamFragment
    }

    /**
     * Defaults to no loader, and does nothing while the selected page has no view.
     */
    private fun refreshListData(showLoader: Boolean = false) {
        val fragment = getCurrentFragment()
        if (fragment.view != null) {
            fragment.setListData(showLoader)
        }
    }

    companion object {
        /**
         * Request code for the category chooser opened from the filter button in onClick.
         */
        const val SELECT_PROJECT_CATEGORY = 8
        const val PROJECT_DETAIL_VIEW = 40
    }
}
