/*
 * Runs a three-level library browser inside one container: the list of libraries (MODEL), the
 * categories of a chosen library (CATEGORY) and the items of a chosen category (ITEM). Each level
 * is a fragment swapped into R.id.container, and currentFragment records which level is showing so
 * that back navigation climbs one level or finishes. Server results for request types 646 and 647
 * come through cacheModified, go as handler messages to handleUI, and reach the visible fragment,
 * which is looked up by its tag. The compose button fades while pressed and opens a share-action
 * dialog when released.
 */
package com.ms.engage.ui.library

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.R
import com.ms.engage.model.LibraryCategoryModel
import com.ms.engage.model.LibraryModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.library.fragment.BaseLibraryFragment
import com.ms.engage.ui.library.fragment.LibraryCategoryListFragment
import com.ms.engage.ui.library.fragment.LibraryItemListFragment
import com.ms.engage.ui.library.fragment.LibraryListFragment
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.TextAwesome

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Implementing OnComposeActionTouch routes compose-button hide/show and "more" clicks to this
 * activity.
 */
class LibraryActivity : EngageBaseActivity(), OnComposeActionTouch {
    /**
     * Holds one of MODEL, CATEGORY or ITEM. showLibraryList and the two attach methods write it,
     * and handleBack and onServiceStart read it.
     */
    var currentFragment: String = MODEL
    /**
     * Kept after moving on to items so that back from ITEM can reattach the categories of the same
     * library.
     */
    var selectModel: LibraryModel? = null
    var selectCategory: LibraryCategoryModel? = null
    /**
     * Taken from the FROM_LINK extra and passed to the header only at the library-list level.
     * Deeper levels always pass true.
     */
    var isFromLink = false

    companion object {
        const val MODEL = "MODEL"
        const val CATEGORY = "CATEGORY"
        const val ITEM = "ITEM"
    }

    /**
     * Built once in onCreate with the flag false and used by onTouch. onMoreClick builds its own
     * list with the flag true.
     */
    private var shareActions: ArrayList<String>? = null

    lateinit var headerBar: MAToolBar
    /**
     * Every helper call below casts instance.get() to the interface it needs, such as Activity,
     * AppCompatActivity or a listener.
     */
    lateinit var instance: WeakReference<LibraryActivity>
    /*********************************
     * LIFE CYCLE METHODS
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before anything else so that every later call in onCreate can dereference it.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setMenuDrawer(R.layout.library_layout)

        // Read intent extras
        if (getIntent() != null) {
            val prepareExtra = getIntent().extras
            if (prepareExtra != null) {
                isFromLink = prepareExtra.getBoolean("FROM_LINK", false)
            }
        }
        openScreenFromPendingIntent(getIntent())
        val filterArray: Array<String> = Utility.getAppsRelatedShareActions(instance.get(), "Libraries", false)
        // The array is spread into a mutable ArrayList as openComposeDialog expects.
        shareActions = ArrayList(listOf(*filterArray))
        // The listener is this activity, so touches land in onTouch below.
        findViewById<View>(R.id.compose_btn).setOnTouchListener(instance.get() as View.OnTouchListener?)

        // Set up header bar
        headerBar = MAToolBar(instance.get() as AppCompatActivity?, findViewById<Toolbar>(R.id.toolbar))

        // Must run after headerBar is assigned, because showLibraryList uses it. Called earlier,
        // the lateinit access would throw.
        showLibraryList()
    }

    /*********************** OVERRIDE METHODS  */
    public override fun onServiceStart() {
        super.onServiceStart()
        //  Handle service started
        if (currentFragment == MODEL) {
            // The safe cast gives null if no fragment carries the tag or it is of another type,
            // and then nothing is refreshed.
            val libraryListFragment: BaseLibraryFragment? = supportFragmentManager.findFragmentByTag("LibraryListFragment") as? BaseLibraryFragment
            if (libraryListFragment != null) {
                libraryListFragment.setDataList(false)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For any drawer state other than 8 or 4, back navigates up a level; for those two it
            // only closes the menu.
            if (mMenuDrawer.drawerState != 8 && mMenuDrawer.drawerState != 4) {
                handleBack()
            } else {
                mMenuDrawer.closeMenu()
            }
            // Every back press is consumed here. Other keys return false without reaching super.
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Results of requests 646 and 647 are posted to handleUI with arg2 3 on success and 4 on error
    public override fun cacheModified(returnObject: MTransaction?): MResponse {
        Log.d("QuestionReviewActivity", "cacheModified() : BEGIN")
        val response: MResponse = super.cacheModified(returnObject)
        // Only responses the base class left unhandled are examined, and the caller always gets
        // the first response from super.
        if (!response.isHandled) {
            if (response.isError) {
                if (returnObject?.requestType != 646 && returnObject?.requestType != 647) {
                    super.cacheModified(returnObject)
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(1, returnObject.requestType, 4, response.errorString))
                }
            } else if (returnObject?.requestType != 646 && returnObject?.requestType != 647) {
                super.cacheModified(returnObject)
            } else {
                mHandler.sendMessage(mHandler.obtainMessage(1, returnObject.requestType, 3, returnObject.extraInfo))
            }
        }
        Log.d("QuestionReviewActivity", "cacheModified() : END")
        return response
    }

    public override fun handleUI(msg: Message?) {
        if (msg == null)
            return
        // Only what == 1 with arg1 646 or 647 is handled here; everything else falls through to
        // the base handler.
        when (msg.what) {
            1 -> {
                when (msg.arg1) {
                    646 -> {
                        if (msg.arg2 == 4) {
                            if (msg.obj != null) {
                                MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
                            }
                        }
                        // The library list is refreshed whether the request succeeded or failed,
                        // after any error toast.
                        val libraryListFragment: BaseLibraryFragment? = supportFragmentManager.findFragmentByTag("LibraryListFragment") as? BaseLibraryFragment
                        libraryListFragment?.setDataList(true)
                    }
                    647 -> {
                        if (msg.arg2 == 4) {
                            if (msg.obj != null) {
                                MAToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
                            }
                        }
                        // The item fragment is registered under the tag
                        // "LibraryCategoryListFragment". While the category list holds that tag
                        // the cast yields null and the result is dropped.
                        val libraryItemListFragment: LibraryItemListFragment? = supportFragmentManager.findFragmentByTag("LibraryCategoryListFragment") as? LibraryItemListFragment
                        if (libraryItemListFragment != null) {
                            if (msg.arg2 == 3) {
                                if (msg.obj != null) {
                                    // On success obj is the transaction's extraInfo, taken as the
                                    // Boolean stored in isGotZero before the list is refreshed.
                                    libraryItemListFragment.isGotZero = msg.obj as Boolean
                                }
                            }
                            libraryItemListFragment.setDataList(true)
                        }
                    }
                    else -> super.handleUI(msg) // Call super handleUI
                }
            }
            else -> super.handleUI(msg) // Call super handleUI
        }
    }

    override fun hideComposeBtn() {
        val btnCompose = findViewById<View>(R.id.compose_btn)
        // Zero alpha only makes the button invisible; it stays in the layout and still receives
        // touches.
        btnCompose.alpha = 0f
    }

    override fun showComposeBtn() {
        val btnCompose = findViewById<View>(R.id.compose_btn)
        btnCompose.alpha = 1f
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onMoreClick() {
        // A fresh list built with the flag true, separate from the shareActions field; both the
        // result and the dialog are asserted non-null.
        val shareActions: ArrayList<String> = ArrayList(Utility.getAppsRelatedShareActions(instance.get(), "Libraries", true)?.toList()!!)
        val mInfoDialog: Dialog = Utility.openComposeDialog(instance.get() as Activity?, shareActions)!!
        mInfoDialog.show()
    }

    /** Fades the compose button while it is pressed (alpha from, to), like the other list screens. */
    private fun cmnDownAnim(view: View, from: Float, to: Float) = view.startAnimation(AlphaAnimation(from, to))

    /** Fades the compose button back when it is released. */
    private fun cmnUpAnim(view: View, from: Float, to: Float) = view.startAnimation(AlphaAnimation(from, to))

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (view.id) {
            R.id.compose_btn -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Press fades the button from half to full opacity; release and cancel
                        // fade it from full back to half.
                        cmnDownAnim(view, 0.5f, 1.0f)
                    }
                    MotionEvent.ACTION_UP -> {
                        cmnUpAnim(view, 1.0f, 0.5f)
                        if (view.id == R.id.compose_btn) {
                            // The dialog opens on ACTION_UP, so a cancelled gesture only animates.
                            Utility.openComposeDialog(instance.get() as Activity?, shareActions).show()
                        }
                        // performClick routes through onClick, which only delegates to the base
                        // class.
                        view.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        cmnDownAnim(view, 1.0f, 0.5f)
                    }
                }
            }
            else -> {
                super.onTouch(view, event)
            }
        }

        // Returns true for every view, so touches on other views are consumed after the base class
        // sees them.
        return true
    }

    /*********************** OTHER METHODS  */
    private fun handleBack() {
        Utility.hideKeyboard(instance.get() as Activity?)
        // Back from ITEM goes to CATEGORY, from CATEGORY to MODEL, and from MODEL closes the
        // activity.
        when (currentFragment) {
            MODEL -> {
                isActivityPerformed = true
                finish()
            }
            CATEGORY -> {
                showLibraryList()
            }
            ITEM -> {
                attachCategoryLibraryFragment(selectModel)
            }
        }
    }

    private fun showLibraryList() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, LibraryListFragment.instance, "LibraryListFragment").commit()
        currentFragment = MODEL
        // Set up header bar
        headerBar.removeAllActionViews()
        headerBar.setActivityName(ConfigurationCache.LibraryLabel, instance.get() as AppCompatActivity?, isFromLink)
        // The "what's new" icon shows the overall unread-notification and unread-conversation
        // counts.
        headerBar.setWhatsNewIcon(instance.get() as View.OnClickListener?, Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        // The compose button and bottom navigation appear only at this top level; both attach
        // methods hide them.
        findViewById<TextAwesome>(R.id.compose_btn).show()
        findViewById<RelativeLayout>(R.id.bottomNavigation).show()
    }

    /**
     * Called with selectModel by handleBack to return from items. The header title becomes the
     * model's name, or null if there is none.
     */
    fun attachCategoryLibraryFragment(selectModel: LibraryModel?) {
        this.selectModel = selectModel
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, LibraryCategoryListFragment.getInstance(), "LibraryCategoryListFragment").commit()
        // The "what's new" icon is hidden here and only restored by showLibraryList.
        headerBar.hideWhatsNewIcon()
        headerBar.setActivityName(this.selectModel?.name, instance.get() as AppCompatActivity?, true)
        currentFragment = CATEGORY
        findViewById<TextAwesome>(R.id.compose_btn).hide()
        findViewById<RelativeLayout>(R.id.bottomNavigation).hide()
    }

    fun attachLibraryItemFragment(category: LibraryCategoryModel?) {
        this.selectCategory = category
        // Reuses the category fragment's tag, which is the tag handleUI searches for on request
        // 647.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, LibraryItemListFragment.instance, "LibraryCategoryListFragment").commit()
        headerBar.setActivityName(selectCategory?.name, instance.get() as AppCompatActivity?, true)
        currentFragment = ITEM
        findViewById<TextAwesome>(R.id.compose_btn).hide()
        findViewById<RelativeLayout>(R.id.bottomNavigation).hide()
    }

}
