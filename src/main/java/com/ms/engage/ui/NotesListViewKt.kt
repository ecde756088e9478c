/*
 * Shows the user's notes in three tabs (all, pinned, mine), each a fragment in a non-swipeable
 * ViewPager, and lets the user sort, search and compose from a shared toolbar. Cache transaction
 * results arrive in cacheModified, which turns each one into a Message (what 1, arg1 the request
 * type, arg2 3 for success or 4 for error) and posts it through mHandler. handleUI then passes
 * that message to whichever fragment is on screen. The sort choice and the selected tab are kept
 * in ConfigurationCache and written to configuration preferences, so they carry over to the next
 * launch. Search text is debounced and handed to the current fragment.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.model.NoteModel
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.utils.Constants
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference
import java.util.Locale

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Also acts as the click and touch listener for its own toolbar buttons, the sort dialog entries
 * and the compose button, so onClick and onTouch branch on view ids.
 */
open class NotesListViewKt : EngageBaseActivity(), OnComposeActionTouch {
    private var preferences: SharedPreferences? = null
    /**
     * Filled by updateUniversalComposeOptions in onCreate and read by onTouch when the compose
     * button is released.
     */
    private lateinit var composeOptions: ArrayList<String>
    var landingPage: String? = null
    /**
     * Index of the selected tab (0 all, 1 pinned, 2 mine), restored from
     * ConfigurationCache.notesFilter and updated on every page change.
     */
    var currentHeader = 0
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: NonSwipeableViewPager
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    protected var projID: String? = ""
    /**
     * Plural label used in the first tab title; onCreate lowercases it for the Dutch locale.
     */
    var configNoteName: String = ConfigurationCache.NotesPluralName
    private var sortDialog: Dialog? = null
    lateinit var headerBar: MAToolBar
    /**
     * Set first in onCreate; every instance.get() call in this class depends on that assignment
     * having happened.
     */
    lateinit var instance: WeakReference<NotesListViewKt>

    /**
     * The superclass sees every transaction first; only responses it leaves unhandled are turned
     * into messages here, and handled ones are passed to the superclass again.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        val respCobj = super.cacheModified(transaction)
        val requesttype = transaction!!.requestType
        if (!respCobj.isHandled) {
            if (respCobj.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                var errCode: String? = respCobj.errorString
                var errDesc: String? = null

                // the error text is dropped only for the "1003" code
                if (respCobj.code == null || respCobj.code.trim { it <= ' ' }.isEmpty() || !respCobj.code.equals("1003", ignoreCase = true)) errDesc =
                    errCode
                errCode = errDesc
                when (requesttype) {
                    // Error messages use arg2 4 and carry the error text (or null) as obj.
                    528, 529, 530, 531 -> {
                        val message = mHandler.obtainMessage(1, requesttype, 4, errCode)
                        mHandler.sendMessage(message)
                    }
                    547 -> {
                        val message = mHandler.obtainMessage(1, requesttype, 4, errCode)
                        mHandler.sendMessage(message)
                    }
                    else -> super.cacheModified(transaction)
                }
            } else {
                // Success messages use arg2 3; success types not listed here post nothing.
                when (requesttype) {
                    528, 529, 530, 531 -> {
                        val message = mHandler.obtainMessage(1, requesttype, 3, transaction.extraInfo)
                        mHandler.sendMessage(message)
                    }
                    533, 542, 543 -> {
                        // Stays null when "data" is not a HashMap, so the fragment receives a null
                        // note.
                        var noteModel: NoteModel? = null
                        val response = transaction.mResponse.response["data"] // Note model is in "data"
                        if (response is HashMap<*, *>) {
                            // The cast targets a non-null type, so a missing or differently typed
                            // "note" entry throws instead of producing null.
                            noteModel = response["note"] as NoteModel
                        }
                        val message = mHandler.obtainMessage(1, requesttype, 3, noteModel)
                        mHandler.sendMessage(message)
                    }
                    534, 544 -> {
                        // These types carry no payload, so the request type itself is sent as obj.
                        val message = mHandler.obtainMessage(1, requesttype, 3, requesttype)
                        mHandler.sendMessage(message)
                    }
                }
            }
        } else {
            super.cacheModified(transaction)
        }
        return respCobj
    }

    /**
     * Looked up on each access from the adapter's fragment list at the ViewPager's current index,
     * so it always follows the visible tab.
     */
    val currentFragment: BaseNotesFragment
        get() = viewPagerAdapter!!.getItem(findViewById<ViewPager>(R.id.viewpager).currentItem) as BaseNotesFragment
    /**
     * Uses the same mapping as the sort dialog: 0 gives "Title", 1 gives "Recently Modified", and
     * any other value gives "Recently Accessed By Me".
     */
    val selectedFilter: String
        get() {
            if (ConfigurationCache.notesSorting == 0) return "Title"
            return if (ConfigurationCache.notesSorting == 1) "Recently Modified" else "Recently Accessed By Me"
        }

    /**
     * Routes messages built in cacheModified to the visible fragment; a fragment whose view is not
     * yet created or already destroyed is skipped, so the message is dropped for it.
     */
    override fun handleUI(message: Message?) {
        headerBar!!.hideProgressLoaderInUI()

        when (message!!.what) {
            1 -> if (message.arg1 == 528 ||
                    message.arg1 == 529 ||
                    message.arg1 == 530 || message.arg1 == 531 ||
                    message.arg1 == 533 ||
                    message.arg1 == 534 ||
                    message.arg1 == 542 ||
                    message.arg1 == 543 ||
                    message.arg1 == 544
            ) {
                headerBar!!.hideProgressLoaderInUI()
                if (currentFragment.view != null) {
                    currentFragment.handleUI(message)
                }
            } else if (message.arg1 == 538) {
                if (currentFragment.view != null) {
                    currentFragment.onRefresh()
                }
                handleUiInParent(message)
            } else if (message.arg1 == 547) {
                if (currentFragment.view != null) {
                    currentFragment.handleUI(message)
                }
            } else {
                handleUiInParent(message)
            }
            else -> handleUiInParent(message)
        }
    }

    /**
     * Gives callers and the branches above direct access to the base activity's handling,
     * bypassing the fragment routing.
     */
    fun handleUiInParent(message: Message) {
        super.handleUI(message)
    }

    /**
     * Only alpha changes, so the hidden button still receives touches and onTouch still reacts to
     * it.
     */
    override fun hideComposeBtn() {
        val composeButton = findViewById<View>(R.id.compose_btn)
        composeButton.alpha = 0f
    }

    override fun showComposeBtn() {
        val composeButton = findViewById<View>(R.id.compose_btn)
        composeButton.alpha = 1f
    }

    /**
     * Request 1000 with RESULT_OK updates the list in place; a non-OK result for 1000 is ignored
     * and not passed to the superclass.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("Request Code$requestCode", "Result Code$resultCode")
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // Pinned notes rebuild their list view; the other tabs only notify the adapter
                // field of a data change.
                if (currentFragment is PinnedNotesFragment) {
                    currentFragment.buildListView()
                } else {
                    adapter?.notifyDataSetChanged()
                }
                // Extra data returned from the opened screen triggers a full reload on top of the
                // in-place update.
                if (data != null) {
                    currentFragment.onRefresh()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Three cases: the toolbar sort button opens the sort dialog, a dialog entry applies a sort,
     * and any other view goes to the superclass.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.image_action_btn) {
            // The toolbar action button is identified by the drawable id stored in its tag; only
            // R.drawable.sort_action opens the dialog.
            val actionBtnDrawable = v.tag as Int
            if (actionBtnDrawable == R.drawable.sort_action) {
                val selectedOption = ConfigurationCache.notesSorting
                sortDialog = Dialog(this)
                sortDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Reuses a task sort layout: by_sequence becomes "last accessed" (option 2),
                // by_priority "recently modified" (1) and by_due_date "title" (0).
                sortDialog!!.setContentView(R.layout.task_sort_layout)
                sortDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                sortDialog!!.setCanceledOnTouchOutside(true)

                val textViewFromDate = sortDialog!!.findViewById<TextView>(R.id.by_sequence)
                val textViewToDate = sortDialog!!.findViewById<TextView>(R.id.by_priority)
                val textViewRecords = sortDialog!!.findViewById<TextView>(R.id.by_due_date)

                textViewFromDate.setText(R.string.str_last_accessed_by_me)
                textViewToDate.setText(R.string.str_recently_modified)
                textViewRecords.setText(R.string.notes_sort_by_title)

                val upArrowView = sortDialog!!.findViewById<ImageView>(R.id.arrow_up)
                val layoutParams: RelativeLayout.LayoutParams? =
                    upArrowView.layoutParams as RelativeLayout.LayoutParams?
                layoutParams!!.setMargins(
                    0, 0, UiUtility.dpToPx(
                        instance.get(),
                        5f
                    ), UiUtility.dpToPx(instance.get(), -2f)
                )
                sortDialog!!.findViewById<ImageView>(R.id.arrow_up)
                    .setLayoutParams(layoutParams)

                val dialogMainLayout = sortDialog!!.findViewById<View>(R.id.mainLayout)
                dialogMainLayout.minimumWidth = UiUtility.dpToPx(instance.get(), 230f)

                // The entries report back to this activity, so a tap lands in the second branch of
                // this method.
                textViewFromDate.setOnClickListener(this)
                textViewToDate.setOnClickListener(this)
                textViewRecords.setOnClickListener(this)

                PressEffectHelper.attach(textViewFromDate)
                PressEffectHelper.attach(textViewToDate)
                PressEffectHelper.attach(textViewRecords)

                // 0: by title, 1: recently modified, otherwise recently accessed
                val textViewSelected =
                    if (selectedOption == 0) textViewRecords else if (selectedOption == 1) textViewToDate else textViewFromDate
                textViewSelected.setEms(8)
                textViewSelected.setCompoundDrawablePadding(4)
                val icon = ContextCompat.getDrawable(
                    instance.get()!!, R.drawable.checkmark
                )
                // App type 6 keeps the checkmark in its own colours; every other type tints it
                // with the theme selector colour.
                if (EngageApp.getAppType() != 6) {
                    val color = ContextCompat.getColor(
                        instance.get()!!, R.color.theme_selector
                    )
                    icon!!.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                }
                textViewSelected.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, icon, null
                )

                val window = sortDialog!!.window
                val wlp = window!!.attributes
                val screenLocation = IntArray(2)
                v.getLocationInWindow(screenLocation)
                // With top-start gravity, x and y are offsets from the window's top-left corner,
                // which places the dialog at the sort button's position, 5 pixels to its left.
                wlp.gravity = Gravity.TOP or Gravity.START
                wlp.x = screenLocation[0] - 5
                wlp.y = screenLocation[1]
                sortDialog!!.setOnDismissListener { }
                sortDialog!!.show()
            }
        } else if (v.id == R.id.by_sequence || v.id == R.id.by_priority || v.id == R.id.by_due_date) {
            // Example: with the current sort at 1, tapping by_sequence gives 2, which differs, so
            // the new order is stored and the list reloads; tapping by_priority changes nothing
            // and only closes the dialog.
            val sortOption =
                if (v.id == R.id.by_sequence) 2 else if (v.id == R.id.by_priority) 1 else 0
            if (sortOption != ConfigurationCache.notesSorting) {
                openTeamFilter()
                ConfigurationCache.notesSorting = sortOption
                // Stored under "default_notes_sorting" so the choice persists across launches.
                ConfigurationPreferencesManager.getInstance(baseContext)
                    .setValue("default_notes_sorting", ConfigurationCache.notesSorting)
                headerBar!!.showProgressLoaderInUI()
                // The reload starts before the four cached note lists are cleared below.
                currentFragment.onRefresh()

                Cache.allNotes.clear()
                Cache.pinnedNotes.clear()
                Cache.sharedNotes.clear()
                Cache.myNotes.clear()
            }
            sortDialog!!.dismiss()
        } else {
            super.onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        // Inflates the layout inside the menu drawer; every findViewById below depends on this
        // call.
        setMenuDrawer(R.layout.mangonotes_layout)

        preferences = PulsePreferencesUtility.get(this)
        val settingPreferences = SettingPreferencesUtility.get(this)
        // Falls back to "D" when no landing page is stored; onKeyDown compares this value with
        // "NOTES".
        landingPage = preferences!!.getString("domain_landing_page", "D")

        updateUniversalComposeOptions()
        openScreenFromPendingIntent(intent!!)

        val headerToolBarLayout = findViewById<Toolbar>(R.id.toolbar)
        headerBar = MAToolBar(instance.get() as AppCompatActivity?, headerToolBarLayout)
        currentHeader = ConfigurationCache.notesFilter
        // Called after currentHeader is set, and headerBar must exist before updateHeaderBar runs.
        updateHeaderBar()
        // Read again here, before the adapter is built, so getPageTitle uses the lowercased Dutch
        // form when it applies.
        configNoteName = ConfigurationCache.NotesPluralName
        val locale = settingPreferences.getString("user_locale", this.getString(R.string.default_lang))!!
        if (locale.equals(Constants.LANGUAGE_DUTCH, ignoreCase = true)) {
            configNoteName = configNoteName.lowercase(Locale.getDefault())
        }

        tabLayout = findViewById(R.id.tabs)
        tabLayout.setVisibility(View.VISIBLE)
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)

        viewPager = findViewById(R.id.viewpager)
        viewPager.setVisibility(View.VISIBLE)
        // With three pages, a limit of 3 keeps every tab's fragment alive while another tab is
        // shown.
        viewPager.setOffscreenPageLimit(3)
        val fragments = ArrayList<Fragment>()
        fragments.add(AllNotesFragment.Companion.getInstance())
        fragments.add(PinnedNotesFragment.Companion.getInstance())
        fragments.add(MyNotesFragment.Companion.getInstance())
        // The list order fixes the tab positions 0, 1 and 2 that notesFilter and getPageTitle rely
        // on.
        viewPagerAdapter = ViewPagerAdapter(this.supportFragmentManager, fragments)
        viewPager.setAdapter(viewPagerAdapter)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                currentHeader = position
                // Persisted under "default_notes_filter" so the same tab opens next time.
                ConfigurationCache.notesFilter = currentHeader
                ConfigurationPreferencesManager.getInstance(baseContext)
                    .setValue("default_notes_filter", ConfigurationCache.notesFilter)

                Utility.hideKeyboard(instance.get() as Activity?)
                val appbarLayout = findViewById<AppBarLayout>(R.id.appBar)
                appbarLayout.setExpanded(true, true)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        tabLayout.setupWithViewPager(viewPager)
        // Runs after setupWithViewPager so the tabs and pages start on the last used tab; a
        // nonzero index also fires onPageSelected, which stores the same value again.
        viewPager.setCurrentItem(currentHeader)


        val composeButton = findViewById<View>(R.id.compose_btn)
        // The activity itself receives the button's touches; see onTouch.
        composeButton.setOnTouchListener(instance.get() as View.OnTouchListener?)
        val editText = findViewById<EditText>(R.id.filter_edit_text)
        editText.setHint(this.getString(R.string.quick_find))
        // The first of these spaces is replaced below by an ImageSpan, so the hint shows a search
        // icon followed by the localized "quick find" text.
        val searchHint = "   "
        val sb = StringBuilder(searchHint)
        sb.append(findViewById<EditText>(R.id.filter_edit_text).hint)
        val spannableString = SpannableString(sb.toString())
        val searchIcon = ContextCompat.getDrawable(instance.get()!!, R.drawable.search_icon)
        val searchIconSize = findViewById<EditText>(R.id.filter_edit_text).textSize.toDouble()
        // The icon is 1.25 times the text size; for example, 40px text gives a 50px square icon.
        val searchIconSizeAdded = (1.25 * searchIconSize).toInt()
        searchIcon!!.setBounds(0, 0, searchIconSizeAdded, searchIconSizeAdded)
        spannableString.setSpan(ImageSpan(searchIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<EditText>(R.id.filter_edit_text).setHint(spannableString)
        updateFilterUI()
    }

    /**
     * Back closes an open or opening drawer; otherwise it restores the drawer's selected entry to
     * the landing page (unless the landing page is NOTES) and finishes the activity. Other keys
     * return false without calling the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val menuState = mMenuDrawer.drawerState
            // 8: open, 4: opening
            if (menuState != 8 && menuState != 4) {
                if (!landingPage.equals("NOTES", ignoreCase = true)) {
                    // Uses the stored landing-page position, or Constants.DEFAULT_MODEL_POSITION
                    // when none is stored.
                    val selectedIndex = preferences!!.getInt(
                        "landing_page_index",
                        Constants.DEFAULT_MODEL_POSITION
                    )
                    MenuDrawer.setSelectedIndex(selectedIndex)
                    Utility.setActiveScreenPosition(instance.get(), selectedIndex)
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

    override fun onMoreClick() {
        // Passes true here, while updateUniversalComposeOptions passes false for the compose
        // button's list.
        val moreArrayList: Array<String>? = Utility.getAppsRelatedShareActions(
            instance.get(),
            "Notes",
            true
        )
        val dialog: Dialog =
            Utility.openComposeDialog(instance.get() as Activity?, ArrayList(moreArrayList!!.toList()))
        dialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (mMenuDrawer != null) mMenuDrawer!!.toggleMenu()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Every event returns true, including those passed to the superclass, so no view reaching here
     * gets default touch handling.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view.id == R.id.compose_btn) {
            // dim the compose button while it is pressed
            when (motionEvent.action) {
                // Restores full opacity, opens the compose dialog, then calls performClick so
                // click listeners and accessibility still see a click.
                MotionEvent.ACTION_UP -> {
                    val releaseAnimation = AlphaAnimation(0.5f, 1.0f)
                    // fillAfter keeps the end alpha after each animation, so the button stays
                    // dimmed between down and up.
                    releaseAnimation.fillAfter = true
                    view.startAnimation(releaseAnimation)
                    if (view.id == R.id.compose_btn) {
                        Utility.openComposeDialog(instance.get() as Activity?, composeOptions)
                            .show()
                    }
                    view.performClick()
                }
                MotionEvent.ACTION_DOWN -> {
                    val pressAnimation = AlphaAnimation(1.0f, 0.5f)
                    pressAnimation.fillAfter = true
                    view.startAnimation(pressAnimation)
                }
                MotionEvent.ACTION_CANCEL -> {
                    val cancelAnimation = AlphaAnimation(0.5f, 1.0f)
                    cancelAnimation.fillAfter = true
                    view.startAnimation(cancelAnimation)
                }
            }
        } else {
            super.onTouch(view, motionEvent)
        }
        return true
    }

    /**
     * Only expands the app bar; called before a new sort is applied so the toolbar is fully
     * visible.
     */
    fun openTeamFilter() {
        val appbarLayout = findViewById<AppBarLayout>(R.id.appBar)
        appbarLayout.setExpanded(true, true)
    }

    /**
     * Cursor and focusability switch together, so while this is false the field cannot take focus
     * or show a cursor.
     */
    fun updateFilterCursorVisibility(cursorVisible: Boolean) {
        val editText = findViewById<EditText>(R.id.filter_edit_text)
        editText.isCursorVisible = cursorVisible
        editText.isFocusable = cursorVisible
        editText.isFocusableInTouchMode = cursorVisible
    }

    //updating search filter UI and updating filter's text watcher
    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI() {
        // Resets the field to empty and unfocusable; the first touch re-enables focus.
        val editText = findViewById<EditText>(R.id.filter_edit_text)
        editText.setText("")
        updateFilterCursorVisibility(false)
        editText.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // Returning false lets the EditText go on handling the same touch, so it takes
                // focus as soon as it becomes focusable.
                updateFilterCursorVisibility(true)
                return false
            }
        })

        // The target fragment is resolved when the debounced search fires, so a search lands on
        // whichever tab is shown at that moment.
        EditTextDebounce(editText, object : CallBack {
            override fun search(searchKey: String) {
                currentFragment.search(searchKey)
            }
        }).init()

        // Done and Search only hide the keyboard, and true is returned for every action, so the
        // IME action never falls through to default handling.
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utility.hideKeyboard(instance.get() as Activity?)
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideKeyboard(instance.get() as Activity?)
                }
                return true
            }
        })
    }

    /**
     * Removes existing action views first so repeated calls do not stack duplicate buttons, then
     * adds the title, the sort button and the what's-new icon with its unread counts.
     */
    fun updateHeaderBar() {
        headerBar!!.removeAllActionViews()
        headerBar!!.setActivityName(
            ConfigurationCache.NotesLabel,
            instance.get() as AppCompatActivity?,
            false
        )
        headerBar!!.setTextAwesomeButtonAction(
            R.drawable.sort_action,
            R.string.far_fa_exchange,
            instance.get() as View.OnClickListener?
        )
        headerBar!!.setWhatsNewIcon(
            instance.get() as View.OnClickListener?,
            Cache.allUnreadNotifyCount,
            MAConversationCache.convUnreadCount
        )
    }

    fun updateUniversalComposeOptions() {
        val defaultOptions = Utility.getAppsRelatedShareActions(
            instance.get(),
            "Notes",
            false
        )
        // Copies the array into the mutable list that onTouch passes to the compose dialog.
        composeOptions = arrayListOf(*defaultOptions)
    }

    inner class ViewPagerAdapter(fm: FragmentManager, fragments: ArrayList<Fragment>) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        val fragment: ArrayList<Fragment>

        override fun getCount(): Int {
            return fragment.size
        }

        override fun getItem(position: Int): Fragment {
            return fragment.get(position)
        }

        /**
         * The list is rebuilt on every call, so the three titles must stay in the same order as
         * the fragments passed in; a position past 2 throws.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            val titleList = arrayListOf(
                getString(R.string.str_all_questions, configNoteName),
                getString(R.string.notes_filter_pinned),
                getString(R.string.notes_filter_my)
            )
            return titleList[position]
        }

        init {
            this.fragment = fragments
        }
    }
}
