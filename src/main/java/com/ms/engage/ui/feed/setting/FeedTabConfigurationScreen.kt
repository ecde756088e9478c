/*
 * Shows a screen for configuring feed tabs, with a primary and a secondary page in a non-swipeable
 * pager and two header buttons whose labels carry item counts from Cache. On creation it requests
 * the feed configuration and shows a loader. The result comes back through cacheModified, which
 * posts a message to mHandler. handleUI then hides the loader, fills the current page and
 * refreshes the counts. setDirty records whether anything changed, and leaving by back or home
 * either saves the configuration and returns RESULT_OK, or returns RESULT_CANCELED.
 */
package com.ms.engage.ui.feed.setting

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager

import java.lang.ref.WeakReference

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class FeedTabConfigurationScreen : EngageBaseActivity(), UpdateCount {
    private lateinit var adapterPager: ViewPagerAdapter
    /**
     * Changed only through setDirty, and read in handleBack to choose between saving and
     * cancelling.
     */
    private var dirty = false
    lateinit var headerBar: MAToolBar
    /**
     * Weak reference to this activity, cast at each use to the type the callee expects.
     */
    lateinit var instance: WeakReference<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feed_tab_confi_screen)
        headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolBar))
        headerBar.setActivityName(getString(R.string.str_configure_tabs),instance.get() as AppCompatActivity, true)
        // adapterPager is not assigned yet, so the isInitialized guard skips the page refresh and
        // only the button labels are set from whatever Cache already holds.
        updatedHeaderCount()
        findViewById<TextView?>(R.id.select_team_btn)!!.setOnClickListener(
            SelectTeamTabListener(
                this
            ))
        findViewById<TextView?>(R.id.select_people_btn)!!.setOnClickListener(
            SelectPeopleTabListener(
                this
            ))
        // The response arrives in cacheModified as request type 583, and the loader shown next is
        // hidden in handleUI.
        RequestUtility.getFeedConfiguration(instance.get() as ICacheModifiedListener)
        headerBar.showProgressLoaderInUI()
        adapterPager = ViewPagerAdapter(supportFragmentManager)
        // The order of the addFragment calls fixes the page positions, with primary at 0 and
        // secondary at 1.
        adapterPager.addFragment(PrimaryConfigurationFragment(), getString(R.string.str_primary))
        adapterPager.addFragment(SecondaryConfigurationFragment(), getString(R.string.str_secondary))
        findViewById<NonSwipeableViewPager?>(R.id.viewpager)!!.setAdapter(adapterPager)
        findViewById<NonSwipeableViewPager?>(R.id.viewpager)!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }

    override fun updatedHeaderCount() {

        // With 5 primary items the label becomes the str_primary text, a space, then "(5)". With
        // no items the count is empty and the label ends in a trailing space.
        val primaryCount = if (Cache.primaryConfigItems.size != 0) """(${Cache.primaryConfigItems.size})""" else ""
        val secondaryCount = if (Cache.secondaryConfigItems.size != 0) "(" + Cache.secondaryConfigItems.size + ")" else ""
        val s1: String = getString(R.string.str_primary) + " " + primaryCount
        val s2: String = getString(R.string.str_secondary) + " " + secondaryCount
        findViewById<TextView?>(R.id.select_team_btn)!!.text = s1
        findViewById<TextView?>(R.id.select_people_btn)!!.text = s2
        if (::adapterPager.isInitialized) {
            currentPage().updateEmpty()
        }
    }

    /** The page on screen, the one the pager holds (after a recreate, not a new one). */
    private fun currentPage(): BaseFeedConfigFragment {
        val pager = findViewById<NonSwipeableViewPager>(R.id.viewpager)!!
        // The cast assumes every page extends BaseFeedConfigFragment. instantiateItem can begin a
        // fragment transaction, and finishUpdate commits it before the fragment is used.
        val fragment = adapterPager.instantiateItem(pager, pager.getCurrentItem()) as BaseFeedConfigFragment
        adapterPager.finishUpdate(pager)
        return fragment
    }

    // arg2 of the posted message: 3 = loaded, 4 = failed
    override fun cacheModified(transaction: MTransaction?): MResponse {
        // The base class sees every transaction first, and its isHandled flag decides whether this
        // screen looks at the result.
        val response = super.cacheModified(transaction)
        val requestType = transaction!!.requestType
        if (!response.isHandled) {
            if (response.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                var errorString: String? = response.errorString
                // An error code of "1003", in any letter case, clears the error text, so the
                // failure message carries null.
                if (response.code != null && response.code.trim().isNotEmpty() && response.code.equals("1003", ignoreCase = true)) {
                    errorString = null
                }
                when (requestType) {
                    // The message is what 1, arg1 is the request type, arg2 is the failure code,
                    // and obj is the error text (possibly null).
                    583 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            requestType,
                            4,
                            errorString
                        )
                    )
                    else -> super.cacheModified(transaction)
                }
            } else {
                when (requestType) {
                    // The message carries extraInfo as obj, but handleUI does not read it.
                    583 -> mHandler.sendMessage(mHandler.obtainMessage(
                        1, requestType, 3, transaction.extraInfo))
                    else -> super.cacheModified(transaction)
                }
            }
        } else {
            super.cacheModified(transaction)
        }
        return response
    }

    override fun handleUI(message: Message?) {
        // Only what 1 with arg1 583 is handled here. Every other message goes to the base class.
        if (message!!.what == 1) {
            when (message.arg1) {
                583 -> run {
                    headerBar.hideProgressLoaderInUI()
                    // On failure (arg2 4) the loader is hidden and nothing else happens here.
                    when (message.arg2) {
                        3 -> {
                            currentPage().setListData()
                            // Runs after setListData so the header counts match the list just
                            // loaded from Cache.
                            updatedHeaderCount()
                        }
                    }
                }
                else -> super.handleUI(message)
            }
        } else {
            super.handleUI(message)
        }
    }

    /**
     * Holds the page instances in insertion order, with titles kept in a parallel list at the same
     * index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
     * state.
     */
    inner class ViewPagerAdapter internal constructor(manager: FragmentManager) : FragmentPagerAdapter(manager,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragments = ArrayList<Fragment>()
        private val fragmentTitles = ArrayList<String>()
        internal fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            fragmentTitles.add(title)
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragmentTitles[position]
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed, because handleBack finishes the activity itself.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            true
        }
        else {
            super.onKeyDown(keyCode, event)
        }
    }


    override fun setDirty(isDirty: Boolean) {
        dirty = isDirty
    }

    override fun isDirty(): Boolean {
        return dirty
    }

    private fun handleBack() {
        val returnIntent = Intent()
        // When dirty, the save request is sent and the activity finishes straight away without
        // waiting for its response.
        if (isDirty()) {
            setResult(AppCompatActivity.RESULT_OK, returnIntent)
            RequestUtility.saveFeedConfiguration(instance.get() as ICacheModifiedListener)
        } else setResult(AppCompatActivity.RESULT_CANCELED, returnIntent)
        isActivityPerformed = true
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button leaves the same way as back, but the call still falls through to the
            // base class.
            android.R.id.home -> {
                handleBack()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
