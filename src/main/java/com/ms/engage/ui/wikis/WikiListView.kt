/*
 * Shows wikis as tabs in a pager that cannot be swiped, plus an overlay container that shows one
 * project's wikis in place of the tabs. onCreate builds the tab fragments and their titles,
 * restores the last chosen tab from preferences, and saves each new choice. cacheModified turns
 * finished transactions into handler messages, and handleUI sends each one either to the project
 * fragment tagged "wikis_of_project" or to the current tab. Whether wikiContainer is visible is
 * the shared state behind back keys, menu taps and message routing: attachProjectFragment shows it
 * and handleBack hides it.
 */
package com.ms.engage.ui.wikis

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.storage.ConfigurationPreferencesManager
import com.ms.engage.ui.DraftWikisFragment
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.Constants
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.menudrawer.MenuDrawer
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.lang.ref.WeakReference

/**
 * Implements OnComposeActionTouch so the compose button's touches come to onTouch.
 */
class WikiListView : EngageBaseActivity(), OnComposeActionTouch {

    var mPrefs: SharedPreferences? = null
    private var composeOptions: ArrayList<String>? = null
    var landingPage: String? = null
    /**
     * Index of the selected tab. onPageSelected compares against it so a repeated selection does
     * not write preferences again.
     */
    var currentHeader = 0
    private lateinit var tabLayout: TabLayout
    lateinit var headerBar: MAToolBar
    /**
     * Weak self-reference, set first in onCreate. Later calls cast it to AppCompatActivity,
     * Activity or listener interfaces.
     */
    lateinit var instance: WeakReference<WikiListView>
    internal lateinit var viewPager: NonSwipeableViewPager
    internal lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * Tab fragments in display order. They are paired by index with the titles in optionsArray, so
     * both lists must be built with the same conditions.
     */
    val fragment: ArrayList<Fragment> = ArrayList()
    /**
     * Id of the post whose wikis are shown in the overlay, set by attachProjectFragment.
     */
    var projectID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before anything else, because the calls below read instance.get().
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setMenuDrawer(R.layout.activity_wiki_list_view)
        mPrefs = PulsePreferencesUtility.get(this)
        SettingPreferencesUtility.get(this)
        landingPage = mPrefs!!.getString("domain_landing_page", "D")
        // Looks up compose_btn with findViewById, so it must run after setMenuDrawer has installed
        // the layout.
        updateUniversalComposeOptions()
        openScreenFromPendingIntent(intent!!)
        Utility.restoreRootWiki(applicationContext)
        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
        // Falls back to ConfigurationCache.wikiFilter when no tab index has been saved yet.
        currentHeader = mPrefs!!.getInt("WIKI_SELECTED_POS", ConfigurationCache.wikiFilter)
        updateHeaderBar()
        findViewById<View>(R.id.compose_btn).setOnTouchListener(instance.get() as View.OnTouchListener)
        tabLayout = findViewById(R.id.tabs)
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout.visibility = View.VISIBLE
        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        viewPager = findViewById(R.id.viewpager)
        viewPager.visibility = View.VISIBLE
        // A limit of 5 pages on each side keeps all four or five tabs created while you switch
        // between them.
        viewPager.offscreenPageLimit = 5

        //Recent
        fragment.add(RecentWikiFragment.getInstance())

        // Pinned
        fragment.add(PinnedWikiFragment.getInstance())

        //Drafts
        if (Utility.isServerVersion13_2(instance.get()))
            // The Drafts tab exists only when this server check passes. This shifts every later
            // index: without it, index 2 is My Wikis, and with it, index 2 is Drafts.
            fragment.add(DraftWikisFragment.getInstance())

        // My Wikis
        fragment.add(MyWikiFragment.getInstance())

        // ALL WIKIS
        fragment.add(AllWikiFragment.getInstance())

        val optionsArray = ArrayList<String>()

        optionsArray.add(getString(R.string.str_recent))
        optionsArray.add(getString(R.string.unwatch))
        // Same check as the Drafts fragment above, so the titles stay aligned with the fragments.
        if (Utility.isServerVersion13_2(instance.get()))
            optionsArray.add(getString(R.string.str_dm_draft_list))
        optionsArray.add(getString(R.string.str_my_wikis))
        optionsArray.add(getString(R.string.str_all_questions, "Wikis"))


        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragment, optionsArray)

        viewPager.adapter = viewPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {


            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

            }

            override fun onPageSelected(pos: Int) {

                // wikiFilter is updated before the early return, so it tracks every selection,
                // even a repeat of the current tab.
                ConfigurationCache.wikiFilter = pos
                if (currentHeader == pos)
                    return
                currentHeader = pos
                val editor = mPrefs!!.edit()
                editor.putInt("WIKI_SELECTED_POS", currentHeader)
                editor.apply()

                // The same index is also stored in the configuration preferences under
                // "default_notes_filter".
                ConfigurationPreferencesManager.getInstance(baseContext).setValue("default_notes_filter", ConfigurationCache.wikiFilter)

                Utility.hideKeyboard(instance.get() as Activity)
                findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)

            }

            override fun onPageScrollStateChanged(p0: Int) {

            }
        })

        tabLayout.setupWithViewPager(viewPager)
        // Restores the saved tab. If the saved index is past the last tab, ViewPager clamps it to
        // the last valid page.
        viewPager.currentItem = currentHeader
    }

    /**
     * Request 537 becomes a -129 message with arg1 537. Requests 569 and 567 become -129 messages
     * with the request in arg1. handleUI then refreshes lists for 569 and 537 and passes 567 to
     * the parent. Every other request type goes to the base class.
     */
    override fun UIStale(requestType: Int) {
        if (requestType == 537) {
            mHandler.sendMessage(mHandler.obtainMessage(-129, requestType, requestType))
        } else if (requestType != 569 && requestType != 567) {
            super.UIStale(requestType)
        } else {
            val message = mHandler.obtainMessage(-129, requestType, -129)
            mHandler.sendMessage(message)
        }
    }

    /**
     * Clears old action views before setting the title and the unread counts. handleBack also
     * calls this to undo the project title set by attachProjectFragment.
     */
    fun updateHeaderBar() {

        headerBar.removeAllActionViews()
        val c = ConfigurationCache.WikisLabel
        headerBar.setActivityName(c, instance.get() as AppCompatActivity)
        headerBar.setWhatsNewIcon(instance.get() as View.OnClickListener, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)

    }

    /**
     * While the project overlay is visible, any menu item, including home, closes the overlay
     * instead of toggling the drawer.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (findViewById<FrameLayout>(R.id.wikiContainer).visibility == View.VISIBLE) {
            handleBack()
            return true
        } else if (item.itemId == android.R.id.home) {
            mMenuDrawer?.toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Passing false asks for the short action list (onMoreClick passes true). This only ever shows
     * the button when actions exist; it never hides it.
     */
    fun updateUniversalComposeOptions() {
        val filterArray: Array<String> = Utility.getAppsRelatedShareActions(instance.get(), "Wikis", false)
        val options = ArrayList(filterArray.toList())
        composeOptions = options
        if (options.isNotEmpty())
            findViewById<View>(R.id.compose_btn).visibility = View.VISIBLE
    }

    /**
     * While the overlay is visible, any key closes it and false is returned. Otherwise only BACK
     * is handled: it closes an open or opening drawer, or else finishes the activity, and returns
     * true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (findViewById<FrameLayout>(R.id.wikiContainer).visibility == View.VISIBLE) {
            handleBack()
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                val drawerState = mMenuDrawer?.drawerState
                if (drawerState != null && drawerState == MenuDrawer.STATE_OPEN || drawerState != null && drawerState == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer!!.closeMenu()
                } else {
                    // landingPage defaults to "D" in onCreate. When it is not "WIKI", the drawer
                    // selection is reset to the saved "WIKI" position before finishing.
                    if (!landingPage.equals("WIKI", ignoreCase = true)) {
                        val active = mPrefs!!.getInt("WIKI", Constants.DEFAULT_MODEL_POSITION)
                        MenuDrawer.setSelectedIndex(active)
                        Utility.setActiveScreenPosition(instance.get(), active)
                        isActivityPerformed = true
                    }
                    finish()
                }
                return true
            }
        }
        return false
    }

    /**
     * Gives the compose button press feedback with alpha animations. On release it refreshes the
     * options so the dialog reflects current actions. Touches on other views go to the base class,
     * and every touch is reported as consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (v.id) {
            R.id.compose_btn ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.startAnimation(AlphaAnimation(0.5f, 1.0f))
                    }
                    MotionEvent.ACTION_UP -> {
                        v.startAnimation(AlphaAnimation(1.0f, 0.5f))
                        if (v.id == R.id.compose_btn) {
                            updateUniversalComposeOptions()
                            Utility.openComposeDialog(instance.get() as Activity, composeOptions).show()
                        }
                        v.performClick()

                    }
                    MotionEvent.ACTION_CANCEL ->
                        v.startAnimation(AlphaAnimation(1.0f, 0.5f))
                }

            else ->
                super.onTouch(v, event)
        }
        return true
    }

    /**
     * Asks for the full action list (true), unlike the compose button, and opens it in the same
     * dialog.
     */
    override fun onMoreClick() {
        val xdata = Utility.getAppsRelatedShareActions(instance.get(), "Wikis", true)
        Utility.openComposeDialog(instance.get() as Activity, ArrayList(xdata?.toList()!!))!!.show()
    }

    /**
     * getItem returns the stored instance, so this is the live tab fragment. The cast requires
     * every pager fragment to extend BaseWikiListFragment.
     */
    fun getCurrentFragment(): BaseWikiListFragment {
        return viewPagerAdapter.getItem(findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem) as BaseWikiListFragment
    }

    /**
     * Hides the tabs and pager and puts ProjectWikiFragment into wikiContainer under the tag that
     * handleUI looks up. commit() is asynchronous, so the fragment is not attached yet when this
     * returns.
     */
    fun attachProjectFragment(post: Post) {

        findViewById<FrameLayout>(R.id.wikiContainer).visibility = View.VISIBLE
        projectID = post.id
        findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        supportFragmentManager.beginTransaction().replace(findViewById<FrameLayout>(R.id.wikiContainer).id, ProjectWikiFragment.getInstance(), "wikis_of_project").commit()
        findViewById<NonSwipeableViewPager>(R.id.viewpager).visibility = View.GONE
        headerBar.setActivityName(post.name, this, true)
    }

    /**
     * Only hides the overlay and shows the tabs again. The project fragment stays in the container
     * until the next replace.
     */
    private fun handleBack() {
        findViewById<FrameLayout>(R.id.wikiContainer).visibility = View.GONE
        findViewById<NonSwipeableViewPager>(R.id.viewpager).visibility = View.VISIBLE
        updateHeaderBar()
        findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
    }

    /**
     * Runs the base class first. Only responses it left unhandled get per-request messages. In
     * every message, what is 1, arg1 is the request, and arg2 is 4 on error or 3 on success. A few
     * success cases instead produce what 2 with arg1 -129. The base response is always returned.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        val super_response = super.cacheModified(transaction)
        val request = transaction!!.requestType
        if (!super_response.isHandled) {
            if (super_response.isError) {
                ProgressDialogHandler.dismiss(this, DIALOG)
                var error: String? = super_response.errorString
                val responseCode = super_response.code
                // The trim predicate strips characters up to the space. When the code equals
                // "1003", the message carries a null error instead of the text.
                if (responseCode != null && responseCode.trim { it <= ' ' }.isNotEmpty() && super_response.code.equals("1003", ignoreCase = true))
                {
                    error = null
                }
                when (request) {
                    175, 177, 384 -> {
                        val msg_success = mHandler.obtainMessage(1, request, 4, error)
                        mHandler.sendMessage(msg_success)
                    }
                    390 -> {
                        // For 390, the message object is the Post from Cache.masterPostList keyed
                        // by extraInfo, not the raw extraInfo.
                        val post = Cache.masterPostList[transaction.extraInfo]
                        val msg_success = mHandler.obtainMessage(1, request, 4, post)
                        mHandler.sendMessage(msg_success)
                    }
                    183, 184, 185 -> {
                        val msg_success = mHandler.obtainMessage(1, request, 4, error)
                        mHandler.sendMessage(msg_success)
                    }
                    else -> super.cacheModified(transaction)
                }
            } else {
                when (request) {
                    175, 177, 384 -> {
                        val msg_success = mHandler.obtainMessage(1, request, 3, transaction.extraInfo)
                        mHandler.sendMessage(msg_success)
                    }
                    183, 184, 185 -> {
                        val msg_success = mHandler.obtainMessage(1, request, 3, transaction.extraInfo)
                        mHandler.sendMessage(msg_success)
                    }
                    390 -> {
                        val post = Cache.masterPostList[transaction.extraInfo]
                        val msg_success = mHandler.obtainMessage(1, request, 3, post)
                        mHandler.sendMessage(msg_success)
                    }
                    // These requests are forwarded only when extraInfo is non-null. arg2 holds the
                    // request type, which handleUI case 2 does not inspect.
                    569, 385, 386, 387 -> {
                        if (transaction.extraInfo != null) {
                            val msg_success = mHandler.obtainMessage(2, -129, request)
                            mHandler.sendMessage(msg_success)
                        }
                    }
                    else -> super.cacheModified(transaction)
                }
            }
        } else {
            super.cacheModified(transaction)
        }
        return super_response
    }

    /**
     * The loader is hidden before every dispatch. Fragment-bound messages go to the overlay
     * fragment when wikiContainer is visible, otherwise to the current tab.
     */
    override fun handleUI(message: Message?) {
        headerBar.hideProgressLoaderInUI()
        when (message!!.what) {
            1 -> {
                val arg1 = message.arg1
                if (arg1 == 177 || arg1 == 183 || arg1 == 185 || arg1 == 184 || arg1 == 390 || arg1 == 384) {
                    headerBar.hideProgressLoaderInUI()
                    if (findViewById<FrameLayout>(R.id.wikiContainer).visibility == View.VISIBLE) {
                        val fragement = supportFragmentManager.findFragmentByTag("wikis_of_project") as BaseWikiListFragment
                        fragement.handleUI(message)
                    } else
                        getCurrentFragment().handleUI(message)
                } else if (arg1 == 175) {
                    // Request 175 is routed to the tagged project fragment whether or not the
                    // overlay is visible.
                    val fragment = supportFragmentManager.findFragmentByTag("wikis_of_project") as BaseWikiListFragment
                    fragment.handleUI(message)
                } else {
                    handleUiInParent(message)
                }
            }
            2 -> {
                if (message.arg1 == -129) {
                    if (findViewById<FrameLayout>(R.id.wikiContainer).visibility == View.VISIBLE) {
                        val fragment = supportFragmentManager.findFragmentByTag("wikis_of_project") as BaseWikiListFragment
                        fragment.handleUI(message)
                    } else
                        getCurrentFragment().handleUI(message)
                }
            }
            -129 -> {
                val arg1 = message.arg1
                if (arg1 == 569) {
                    headerBar.hideProgressLoaderInUI()
                    if (findViewById<FrameLayout>(R.id.wikiContainer).visibility == View.VISIBLE) {
                        val fragement = supportFragmentManager.findFragmentByTag("wikis_of_project") as BaseWikiListFragment
                        fragement.setListData(true)
                    } else getCurrentFragment().setListData(true)
                } else if (arg1 == 537) {
                    // 537 always refreshes the current tab, even while the overlay is shown.
                    getCurrentFragment().setListData(true)
                } else {
                    handleUiInParent(message)
                }
            }
        }

    }

    /**
     * Gives access to the base handleUI, which the override above otherwise shadows.
     */
    fun handleUiInParent(message: Message) {
        super.handleUI(message)
    }

    /**
     * Sets alpha and visibility together so the button is also fully transparent once it
     * reappears, until showComposeBtn resets it.
     */
    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).run {
            alpha = 0f
            visibility = View.GONE
        }
    }

    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).run {
            alpha = 1f
            visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible tab reach RESUMED; the others
     * stop at STARTED. Titles come from optionsArray at the same index.
     */
    inner class ViewPagerAdapter internal constructor(fm: FragmentManager, val fragment: ArrayList<Fragment>, val optionsArray: ArrayList<String>)
        : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getPageTitle(position: Int): CharSequence? {
            return optionsArray[position]
        }

        override fun getItem(i: Int): Fragment {
            return fragment[i]
        }

        override fun getCount(): Int {
            return fragment.size
        }
    }

    /**
     * Handles only request 1000 with RESULT_OK. The current tab is rebuilt if its tag is
     * "PinnedWikiFragment"; otherwise the inherited adapter, if set, is notified. Other request
     * codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e("Request Code$requestCode" , "Result Code$resultCode")
        if(requestCode == 1000)
        {
            if(resultCode == Activity.RESULT_OK )
            {
                val fragment = getCurrentFragment()
                if(fragment.tag == "PinnedWikiFragment")
                    fragment.buildListView()
                else
                    adapter?.notifyDataSetChanged()
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Tag passed to ProgressDialogHandler.dismiss when an error response arrives.
         */
        const val DIALOG = "DIALOG"
    }

}
