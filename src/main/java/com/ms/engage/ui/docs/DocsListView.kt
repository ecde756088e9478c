/*
 * Runs the documents screen: a tabbed pager of document fragments (recent, pinned, offline and
 * all), a popup for sort field and order, a compose button, and back and home navigation. Network
 * results arrive in cacheModified, which mostly turns each request type into a message on
 * mHandler. handleUI then takes that message and passes the result to the page the pager shows at
 * that moment, which currentFragment looks up fresh on every read. onCreate must set instance,
 * inflate the drawer layout and load mPrefs before init runs. The chosen tab is stored in
 * preferences, and the sort field and order are stored in DocsCache.
 */
package com.ms.engage.ui.docs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.AdvancedDocument
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.MFolder
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.Constants
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.PressEffectHelper
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Activity for the document tabs; it also acts as the click and touch listener for the header, the
 * sort popup and the compose button.
 */
class DocsListView : EngageBaseActivity(), OnComposeActionTouch {

    /**
     * Read from "domain_landing_page" with a default of "D". On back from the landing page it is
     * compared with "FILE" to decide whether the drawer selection must be reset before finishing.
     */
    var landingPage: String? = null
    /**
     * Assigned in onCreate before init, and the many !! reads of it rely on that order.
     */
    var mPrefs: SharedPreferences? = null
    /**
     * Share actions for the compose dialog. updateUniversalComposeOptions refills it just before
     * each dialog opens.
     */
    private val composeOptions = arrayListOf<String>()
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * Mirrors the pager index. init restores it from DOC_SELECTED_POS, and onPageSelected returns
     * early when the index is unchanged, so preferences are only written on a real tab change.
     */
    private var selectedTabPos = 0
    /**
     * Weak self reference, set first in onCreate. Its get() is cast to Context, Activity and
     * listener types throughout, so it must be set before init or any click.
     */
    lateinit var instance: WeakReference<DocsListView>
    /**
     * Built anew on each tap of the sort action. The four option handlers dismiss it only if it is
     * still showing.
     */
    private var sortDialog: Dialog? = null
    /**
     * Set in init. The error path of cacheModified hides its loader, so responses must not arrive
     * before init.
     */
    lateinit var headerBar: MAToolBar

    /**
     * Called after a sort value changes so the visible page reloads under the new DocsCache sort
     * settings.
     */
    private fun refreshCurrentFragment() {
        val f = currentFragment
        f.onRefresh()
    }

    /**
     * Marks a sort option as chosen by placing a checkmark at its end side. The tint is skipped
     * when the app type is 6, so the drawable keeps its own colour there. setEms(8) gives every
     * marked option the same width.
     */
    private fun styleSortOption(tv: TextView) {
        tv.setEms(8)
        tv.compoundDrawablePadding = 4
        val drawable = ContextCompat.getDrawable(instance.get() as Context, R.drawable.checkmark)
        if (EngageApp.getAppType() != 6) {
        drawable!!.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(instance.get() as Context, R.color.theme_selector), PorterDuff.Mode.SRC_IN)
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * Runs the base handling first and acts only when it left the response unhandled. Most
     * branches post a message with what=1, arg1 set to the request type and arg2 set to 4 for an
     * error or 3 for success; handleUI reads arg2==4 as the error flag. The response object from
     * the base call is returned unchanged in every branch.
     */
    public override fun cacheModified(req: MTransaction?): MResponse {
        val reponseData = req!!.mResponse.response
        val cacheObj = super.cacheModified(req)
        val reqType = req.requestType
        if (!cacheObj.isHandled) {
            if (cacheObj.isError) {
                var errorMsg: String? = cacheObj.errorString
                val errorCode: String? = cacheObj.code
                // Error code "1003" (compared ignoring case, and only if non-blank after trimming)
                // clears the message. Request types 277, 278, 381 and 382 then post a null obj,
                // while 325 and 379 still send errorString.
                if (errorCode != null && errorCode.trim { it <= ' ' }.isNotEmpty() && cacheObj.code.equals("1003", ignoreCase = true)) {
                    errorMsg = null
                }
                // The loader is hidden for every unhandled error before the message is sent.
                headerBar.hideProgressLoaderInUI()
                when (reqType) {
                    277, 278, 381, 382 -> {
                        // These error posts reuse the success message shape (what 1, arg2 4), so
                        // handleUI refreshes the same lists and decides from arg2 whether to show
                        // a toast.
                        val msg = mHandler.obtainMessage(1, reqType, 4, errorMsg)
                        mHandler.sendMessage(msg)
                    }
                    325, 379 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 4, cacheObj.errorString))
                    }
                    368, 369, 371, 373, 376 -> {
                        // Failed requests of these types also dismiss the progress dialog tagged
                        // "1". Their message uses what=-1, which handleUI passes to the base
                        // class.
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                        mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, cacheObj.errorString))
                    }
                    420 -> {
                        // A 420 error posts only what=2 with a null obj, so handleUI simply
                        // reloads the visible list.
                        mHandler.sendMessage(mHandler.obtainMessage(2, -130, -130))
                    }
                    else -> {
                        super.cacheModified(req)
                    }
                }
            } else {
                when (reqType) {
                    277, 278, 368, 371, 376, 382 -> {
                        // The raw response becomes msg.obj. For 278 and 382, handleUI looks inside
                        // it for data.ServerFileSize.
                        val msg = mHandler.obtainMessage(1, reqType, 3, reponseData)
                        mHandler.sendMessage(msg)
                    }
                    325, 379 -> {
                        // Search results skip mHandler and go straight to the visible page.
                        currentFragment.cacheSearchResult(req, reponseData, reqType)
                    }
                    420 -> {
                        // Two messages are queued in this order: first the map with documentID,
                        // used to drop unpinned items from PINNED, then the what=2 reload, so the
                        // removal happens before the list is redrawn.
                        mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3, req.extraInfo))
                        mHandler.sendMessage(mHandler.obtainMessage(2, -130, -130))
                    }
                    381 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3, req.extraInfo))
                    }
                    369, 373 -> {
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                        // requestParam[1] is taken as the ID of the folder that handleUI opens on
                        // the All tab.
                        mHandler.sendMessage(mHandler.obtainMessage(1, reqType, 3, req.requestParam[1]))
                    }
                    else -> {
                        super.cacheModified(req)
                    }
                }
            }
        } else {
            super.cacheModified(req)
        }
        return cacheObj
    }

    /**
     * Looked up on every read from the adapter's list at the pager's current index, so it follows
     * setCurrentItem at once. The cast requires every page in fragmentList to be a
     * BaseDocsFragment, which holds for the four fragments init adds.
     */
    val currentFragment: BaseDocsFragment
        get() {
            val adapter = viewPagerAdapter
            val viewPager = findViewById<NonSwipeableViewPager>(R.id.view_pager)
            return adapter.getItem(viewPager.currentItem) as BaseDocsFragment
        }

    /**
     * Each of these actions first switches to the "All" tab and then forwards to it. The tab is
     * found by its title because its index depends on the build: 0 when isYard4App is set, 3
     * otherwise.
     */
    fun handleCreateAFolder() {
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.view_pager)
        viewPager.setCurrentItem(viewPagerAdapter.fragmentTitleList.indexOf(resources.getString(R.string.all)))
        val f = currentFragment
        f.handleCreateAFolder()
    }

    /**
     * Same order as handleCreateAFolder: switch to "All", then pass the argument to that page.
     */
    fun handlePickFromGallery(any: Any?) {
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.view_pager)
        viewPager.setCurrentItem(viewPagerAdapter.fragmentTitleList.indexOf(resources.getString(R.string.all)))
        val currentFragment = currentFragment
        currentFragment.handlePickFromGallery(any)
    }

    /**
     * Switches to "All" before recording so the page that receives the audio is the folder list.
     */
    fun handleRecordAudio(any: Any?) {
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.view_pager)
        viewPager.setCurrentItem(viewPagerAdapter.fragmentTitleList.indexOf(resources.getString(R.string.all)))
        val currentFragment = currentFragment
        currentFragment.handleRecordAudio(any)
    }

    /**
     * Switches to "All", then forwards the selected files to it.
     */
    fun handleSelectFiles(any: Any?) {
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.view_pager)
        viewPager.setCurrentItem(viewPagerAdapter.fragmentTitleList.indexOf(resources.getString(R.string.all)))
        val currentFragment = currentFragment
        currentFragment.handleSelectFiles(any)
    }

    /**
     * Switches to "All", then forwards the captured photo or video to it.
     */
    fun handleTakePhotoVideo(any: Any?) {
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.view_pager)
        viewPager.setCurrentItem(viewPagerAdapter.fragmentTitleList.indexOf(resources.getString(R.string.all)))
        val currentFragment = currentFragment
        currentFragment.handleTakePhotoVideo(any)
    }

    /**
     * Handles what cacheModified posts. what=1 carries the request type in arg1 and the error flag
     * in arg2. what=2 only reloads the list. Any other what, and any unlisted request type, goes
     * to the base class.
     */
    override fun handleUI(msg: Message?) {

        when (msg!!.what) {
            1 -> {
                when (msg.arg1) {
                    // Search replies: the loader is hidden, and arg2==4 tells the page the search
                    // failed.
                    38, 325, 379 -> {
                        headerBar.hideProgressLoaderInUI()
                        currentFragment.handleUIForSearch(msg.arg2 == 4, msg)
                    }
                    -187 -> {
                        // Refreshes only when arg2 is also -187 and the offline tab is the one on
                        // screen with its view created.
                        if (msg.arg2 == -187 && currentFragment.view != null && currentFragment is OfflineDocsFragment) {
                            (currentFragment as OfflineDocsFragment).setListData()
                        }
                    }
                    382, 278 -> {
                        val fragment = currentFragment
                        if (fragment.view != null) {
                            // A ServerFileSize below 50 sets isGotEmpty. For example, 20 gives
                            // true and 50 gives false. When the field is missing, the flag keeps
                            // its previous value.
                            if (msg.obj != null && msg.obj is HashMap<*, *>) {
                                val `object` = msg.obj as HashMap<String, Any>
                                if (`object`["data"] != null) {
                                    val dataObject = `object`["data"] as HashMap<String, Any>
                                    if (dataObject.containsKey("ServerFileSize")) {
                                        val size: Int = dataObject["ServerFileSize"] as Int
                                        fragment.isGotEmpty = size < 50
                                    }
                                }
                            }
                            fragment.setListData()
                            // The header is updated only when the page's docID is present in
                            // masterDocsList.
                            if (DocsCache.masterDocsList[fragment.docID] != null) {
                                val folder = DocsCache.masterDocsList[fragment.docID] as MFolder
                                fragment.updateHeader(folder)
                            }
                        }
                    }
                    371, 376, 368 -> {
                        val fragment = currentFragment
                        // The progress dialog "1" is dismissed even when the page has no view yet.
                        ProgressDialogHandler.dismiss(instance.get() as FragmentActivity?, "1")
                        if (fragment.view != null) {
                            fragment.setListData()
                        }
                    }
                    // Reloads only when the All page is on screen; a 277 reply is ignored on the
                    // other tabs.
                    277 -> {
                        if (currentFragment.view != null && currentFragment is AllDocsFragment) {
                            (currentFragment as AllDocsFragment).setListData()
                        }
                    }
                    381 -> {
                        if (currentFragment.view != null) {
                            // Any obj that is not an AdvancedDocument, such as an error string,
                            // becomes null. The action runs 300 ms later and reads currentFragment
                            // again at that time, so it goes to whichever page is shown then.
                            val document = if (msg.obj is AdvancedDocument) msg.obj as AdvancedDocument else null
                            mHandler.postDelayed({
                                currentFragment.handleFileAction(document)
                            }, 300)
                        }
                        // The toast appears only on error with a message. Code 1003 leaves obj
                        // null, so no toast is shown.
                        if (msg.arg2 == 4 && msg.obj != null) {
                            MAToast.makeText(baseContext, msg.obj.toString(), Toast.LENGTH_LONG)
                        }
                    }
                    373, 369 -> {
                        val viewPager = findViewById<NonSwipeableViewPager>(R.id.view_pager)
                        // Opens the new folder on the All tab: docID is replaced and
                        // updateUI(false) hides the tabs and shows the folder name. The ID must
                        // already be in masterDocsList, because the non-null cast to MFolder
                        // throws otherwise.
                        viewPager.currentItem = viewPagerAdapter.fragmentTitleList.indexOf(resources.getString(R.string.all))
                        if (currentFragment.view != null) {
                            val id = msg.obj.toString()
                            currentFragment.docID = id
                            val folder = DocsCache.masterDocsList[id] as MFolder
                            updateUI(false, folder)
                            currentFragment.setListData()
                        }
                    }
                    420 -> {
                        // Acts only while the pinned tab is shown. If the document is no longer
                        // pinned, it is removed from the folders or files list of PINNED, and the
                        // what=2 message that follows redraws the list without it.
                        if (currentFragment.view != null && (currentFragment is PinnedDocsFragment)) {
                            val `object` = msg.obj as HashMap<String, Any>
                            if (`object`["documentID"] != null) {
                                val documentID = `object`["documentID"] as String
                                val document = DocsCache.masterDocsList[documentID] as AdvancedDocument
                                if (!document.isPinned) {
                                    val pinnedFolder = DocsCache.masterDocsList["PINNED"] as MFolder?
                                    if (pinnedFolder != null) {
                                        if (document.isFolder) {
                                            if (pinnedFolder.folders.contains(document)) {
                                                pinnedFolder.folders.remove(document)
                                            }
                                        } else {
                                            if (pinnedFolder.files.contains(document)) {
                                                pinnedFolder.files.remove(document)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        super.handleUI(msg)
                    }
                }
            }
            // Same ServerFileSize check as for 278 and 382, followed by a list reload, without the
            // header update.
            2 -> {
                val fragment = currentFragment
                if (fragment.view != null) {
                    if (msg.obj != null && msg.obj is HashMap<*, *>) {
                        val `object` = msg.obj as HashMap<String, Any>
                        if (`object`["data"] != null) {
                            val dataObject = `object`["data"] as HashMap<String, Any>
                            if (dataObject.containsKey("ServerFileSize")) {
                                val size: Int = dataObject["ServerFileSize"] as Int
                                fragment.isGotEmpty = size < 50
                            }
                        }
                    }
                    fragment.setListData()
                }
            }
            else -> super.handleUI(msg)
        }
    }

    /**
     * Hides the button only through alpha. Its visibility stays the same, so it keeps its place in
     * the layout.
     */
    override fun hideComposeBtn() {
        val fab = findViewById<View>(R.id.compose_btn)
        fab.alpha = 0f
    }

    /**
     * Builds the toolbar, tabs and pager. The tab order depends on isYard4App: with it, All is
     * first, then Recent, Pinned and Offline; without it, All comes last. An offscreen limit of 4
     * keeps every page alive, so currentFragment can reach each page's view.
     */
    fun init() {
        var phoneView = false
        headerBar = MAToolBar(instance.get() as AppCompatActivity?, findViewById<Toolbar>(R.id.toolbar))
        headerBar.setActivityName(ConfigurationCache.FilesLabel, instance.get() as AppCompatActivity?, false)
        headerBar.setWhatsNewIcon(instance.get() as View.OnClickListener?, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        val fab = findViewById<View>(R.id.compose_btn) as TextAwesome
        // The activity itself receives the button's touches; onTouch handles the press animation
        // and opens the dialog.
        fab.setOnTouchListener(instance.get() as View.OnTouchListener?)
        selectedTabPos = mPrefs!!.getInt("DOC_SELECTED_POS", 0)
        val m_tabLayout = findViewById<TabLayout>(R.id.tabs)
        m_tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        m_tabLayout.visibility = View.VISIBLE
        (findViewById<View>(R.id.view_pager) as ViewPager).visibility = View.VISIBLE
        // The single-fragment container is hidden because this screen shows the pager instead.
        findViewById<View>(R.id.container).visibility = View.GONE
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.view_pager)
        viewPager.offscreenPageLimit = 4

        // Creating The Adapter Instance
        val fragmentList = arrayListOf<Fragment>()
        val fragmentTitles = arrayListOf<String>()

        if (resources.getBoolean(R.bool.isYard4App)) {

            fragmentList.add(AllDocsFragment.getInstance())
            fragmentTitles.add(this.getString(R.string.all))
            phoneView = true

        }

        fragmentList.add(RecentlyAccessDocsFragment.getInstance())
        fragmentTitles.add(this.getString(R.string.str_recent_drive))
        fragmentList.add(PinnedDocsFragment.getInstance())
        fragmentTitles.add(this.getString(R.string.str_my_pinned))
        fragmentList.add(OfflineDocsFragment.getInstance())
        fragmentTitles.add(this.getString(R.string.str_offline_file))
        if (!phoneView) {
            fragmentList.add(AllDocsFragment.getInstance())
            fragmentTitles.add(this.getString(R.string.all))
        }
        viewPagerAdapter =
            ViewPagerAdapter(supportFragmentManager, fragmentList, fragmentTitles)

        // Binding the Adapter with the View Pager
        viewPager.adapter = viewPagerAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // On a real tab change, the new index is saved, the app bar is expanded and the filter
            // on the newly shown page is cleared.
            override fun onPageSelected(pos: Int) {
                if (selectedTabPos == pos)  // Same tab
                    return
                selectedTabPos = pos
                val editor = mPrefs!!.edit()
                editor.putInt("DOC_SELECTED_POS", selectedTabPos)
                editor.apply()

                // Expand the app bar
                findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
                currentFragment.updateFilterUI("")
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.setupWithViewPager(findViewById(R.id.view_pager))
        // The restored index is applied only after the tabs are bound. Because selectedTabPos
        // already holds this value, any onPageSelected that fires here returns early.
        viewPager.currentItem = selectedTabPos
    }

    /**
     * The sort action builds and shows the popup. The four option views inside it call back into
     * this same method with their own IDs.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.image_action_btn -> {
                sortDialog = Dialog(instance.get() as Context)
                sortDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                sortDialog!!.setContentView(R.layout.task_sort_layout)
                sortDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                sortDialog!!.setCanceledOnTouchOutside(true)
                val wmlp = sortDialog!!.window!!.attributes
                // The popup is anchored at the top end, 5 px from the side, and placed at the
                // header height minus 50 px.
                wmlp.gravity = Gravity.TOP or Gravity.END
                wmlp.x = 5   //x position
                wmlp.y = resources.getDimension(R.dimen.headerbar_height)
                    .toInt() - 50 //y position
                val bySeq = sortDialog!!.findViewById<TextView>(R.id.by_sequence)
                val byPriority = sortDialog!!.findViewById<TextView>(R.id.by_priority)
                val byDueDate = sortDialog!!.findViewById<TextView>(R.id.by_due_date)
                val byDescOrder = sortDialog!!.findViewById<TextView>(R.id.sort_by_desc)
                val divider = sortDialog!!.findViewById<View>(R.id.divider)
                divider.visibility  =View.VISIBLE
                // The labels of task_sort_layout are reused: by_priority means updated-at (sort
                // position 0), by_sequence means name (position 1), by_due_date means ascending
                // (order 0), and sort_by_desc means descending (order 1).
                byPriority.setText(R.string.str_updated_at)
                bySeq.text =
                    getString(R.string.lbl_name).replace(":", "")
                byDueDate.setText(R.string.sort_by_asc)
                byDescOrder.setText(R.string.sort_by_desc)
                byDescOrder.visibility = View.VISIBLE
                bySeq.setOnClickListener(this)
                byPriority.setOnClickListener(this)
                byDueDate.setOnClickListener(this)
                byDescOrder.setOnClickListener(this)

                PressEffectHelper.attach(bySeq)
                PressEffectHelper.attach(byPriority)
                PressEffectHelper.attach(byDueDate)
                PressEffectHelper.attach(byDescOrder)
                // Mark the currently selected sort options
                styleSortOption(if (DocsCache.currentSortPos == 0) byPriority else bySeq)
                styleSortOption(if (DocsCache.currentSortOrder == 0) byDueDate else byDescOrder)
                val filterAnchor = headerBar.getActionBtnTextByTag(R.drawable.sort_action)
                val anchorLoc = IntArray(2)
                filterAnchor.getLocationInWindow(anchorLoc)
                val filterIconSize = filterAnchor.width.toFloat() / 2
                val point = Point()
                windowManager.defaultDisplay.getSize(point)
                val width = point.x
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                // Right margin of the popup's arrow. For AUTO_DELETE_FILES it is a fixed 10 dp.
                // Otherwise it is the distance from the screen's right edge to the centre of the
                // sort icon plus 10 dp. For example, width 1080, icon x 900 and icon width 80 give
                // 1080 - 900 - 40 = 140 px, plus 10 dp.
                val pos =
                    if (currentFragment.docID.equals("AUTO_DELETE_FILES", true))
                        UiUtility.dpToPx(instance.get() as Context?, 10f)
                    else {
                        width - anchorLoc[0] - filterIconSize.toInt() + UiUtility.dpToPx(
                            instance.get() as Context?,
                            10f
                        )
                    }
                params.setMargins(
                    0, 30, pos,
                    UiUtility.dpToPx(instance.get() as Context?, -2F) + 3
                )
                // Aligning the arrow to the right makes the right margin set its position.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                val v = sortDialog!!.findViewById<View>(R.id.arrow_up)
                v.layoutParams = params
                sortDialog!!.setOnDismissListener { }
                sortDialog!!.show()
            }
            // Each option closes the popup and reloads the page only if the stored value actually
            // changes, so picking the current choice costs nothing.
            R.id.by_priority -> {
                if (sortDialog != null && sortDialog!!.isShowing) sortDialog!!.dismiss()
                if (DocsCache.currentSortPos != 0) {
                    DocsCache.currentSortPos = 0
                    refreshCurrentFragment()
                }
            }
            R.id.by_sequence -> {
                if (sortDialog != null && sortDialog!!.isShowing) sortDialog!!.dismiss()
                if (DocsCache.currentSortPos != 1) {
                    DocsCache.currentSortPos = 1
                    refreshCurrentFragment()
                }
            }
            R.id.by_due_date -> {
                if (sortDialog != null && sortDialog!!.isShowing) sortDialog!!.dismiss()
                if (DocsCache.currentSortOrder != 0) {
                    DocsCache.currentSortOrder = 0
                    refreshCurrentFragment()
                }
            }
            R.id.sort_by_desc -> {
                if (sortDialog != null && sortDialog!!.isShowing) sortDialog!!.dismiss()
                if (DocsCache.currentSortOrder != 1) {
                    DocsCache.currentSortOrder = 1
                    refreshCurrentFragment()
                }
            }
            else ->
                super.onClick(v)
        }
    }

    /**
     * Order matters here: instance, the drawer layout and mPrefs must exist before init reads
     * views and preferences. The compose options come next, and any pending intent is opened last,
     * once the pager is ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = WeakReference(this)
        super.setMenuDrawer(R.layout.post_list_layout)
        mPrefs = PulsePreferencesUtility.get(this)
        landingPage = mPrefs!!.getString("domain_landing_page", "D")
        init()
        updateUniversalComposeOptions()
        if (intent.extras != null) openScreenFromPendingIntent(intent!!)
    }

    /**
     * Back first closes an open or opening drawer. Otherwise the activity finishes only when the
     * page is at its landing level; any other level is passed to the page's handleBack, and false
     * is returned.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var consumed = false
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val drawerState = mMenuDrawer!!.drawerState
                if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer!!.closeMenu()
                } else {
                    if (currentFragment.isOnLandingPage()) {
                        if (!landingPage.equals("FILE", ignoreCase = true)) {
                            // This local shadows the field. It is an int read from the key "FILE"
                            // and is used as the drawer index and the active screen position.
                            val landingPage =
                                mPrefs!!.getInt("FILE", Constants.DEFAULT_MODEL_POSITION)
                            MenuDrawer.setSelectedIndex(landingPage)
                            Utility.setActiveScreenPosition(
                                instance.get() as Context?,
                                landingPage
                            )
                            // Set only on this branch, which finishes the screen after resetting
                            // the drawer and active screen selection.
                            isActivityPerformed = true
                        }
                        finish()
                    } else {
                        currentFragment.handleBack()
                        return consumed
                    }
                }
                consumed = true
            }
            else -> {}
        }
        return consumed
    }

    /**
     * Opens the compose dialog with the share actions fetched with the flag set to true, unlike
     * updateUniversalComposeOptions, which passes false. The result must not be null, because of
     * the !! calls.
     */
    override fun onMoreClick() {
        Utility.openComposeDialog(
            instance.get() as Activity?,
            ArrayList(
                Utility.getAppsRelatedShareActions(
                    instance.get() as Context?,
                    "MangoDocs",
                    true
                )?.toList()!!
            )
        )!!.show()
    }

    /**
     * Home toggles the drawer, if there is one, only at the landing level and returns true. Deeper
     * in a folder, it steps back through the page and returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                if (currentFragment.isOnLandingPage()) {
                    if (mMenuDrawer != null)
                        mMenuDrawer!!.toggleMenu()
                    return true
                } else
                    currentFragment.handleBack()
                handled = false
            }
            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    /**
     * Press animation for the compose button. On release, the options are reloaded and the dialog
     * opens, then performClick runs. Other views go to the base handler. The method returns true
     * for every touch, so the event always counts as consumed.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.animate().alpha(0.5f).scaleX(1.0f).scaleY(0.5f)
                    .setDuration(50).start()
                MotionEvent.ACTION_UP -> {
                    v.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(50).start()
                    if (v.id == R.id.compose_btn)
                    {
                        updateUniversalComposeOptions()
                        Utility.openComposeDialog(instance.get() as Activity?, composeOptions)
                            .show()
                    }
                    v.performClick()
                }
                MotionEvent.ACTION_CANCEL -> v.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
                    .setDuration(50).start()
                else -> {}
            }
        } else
            super.onTouch(v, event)
        return true
    }

    override fun showComposeBtn() {
        val fab = findViewById<View>(R.id.compose_btn)
        fab.alpha = 1f
    }

    /**
     * At the root, the tabs are shown with the files title. Inside a folder, the tabs are hidden
     * and the folder's name is shown with the flag set to true. A null folder passes a null name.
     */
    fun updateUI(isRootFolder: Boolean, currentFolder: MFolder?) {
        if (isRootFolder) {
            val m_tabLayout = findViewById<TabLayout>(R.id.tabs)
            m_tabLayout.visibility = View.VISIBLE
            headerBar.setActivityName(
                getString(R.string.str_files),
                instance.get() as AppCompatActivity?
            )
        } else {
            val m_tabLayout = findViewById<TabLayout>(R.id.tabs)
            m_tabLayout.visibility = View.GONE
            headerBar.setActivityName(currentFolder?.name, instance.get() as AppCompatActivity?, true)
        }
    }

    // region | Compose options of the installed related apps
    fun updateUniversalComposeOptions() {
        // Replaces composeOptions with the current share actions. The button is made visible when
        // the list is non-empty; an empty list leaves its visibility unchanged.
        val filterArray = Utility.getAppsRelatedShareActions(
            instance.get() as Context?, "MangoDocs",
            false
        )
        val tempList = ArrayList(listOf(*filterArray))
        composeOptions.clear()
        composeOptions.addAll(tempList)
        if (composeOptions.isNotEmpty()) {
            val fab = findViewById<View>(R.id.compose_btn)
            fab.visibility = View.VISIBLE
        }
    }
    // endregion

    inner class ViewPagerAdapter(
        fm: FragmentManager,
        private val fragmentList: ArrayList<Fragment>,
        var fragmentTitleList: ArrayList<String>
    ) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Returns the instance kept in the list at that position, so currentFragment reaches the
         * same objects that init created.
         */
        override fun getItem(i: Int): Fragment {
            return fragmentList[i]
        }

        /**
         * The page count equals the number of fragments init added: four.
         */
        override fun getCount(): Int {
            return fragmentList.size
        }

        /**
         * Titles follow the same order as the fragments. TabLayout shows them, and the handlers
         * look up the All tab by its title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return fragmentTitleList[position]
        }
    }
}
