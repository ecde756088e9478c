/*
 * Runs the group screen on top of TeamBaseView: a pager with a "my groups" tab and an "all groups"
 * tab, a header bar and back-key handling. The selected group category lives in
 * Cache.selectedGroupCategoryID and is also written to settings preferences. The last chosen tab
 * is stored in mPrefs under "group_filter", but isAll or isMy override it when the pager is set
 * up. Guest users get only the first tab with the tab strip hidden, and no filter or add buttons.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAConversationCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.menudrawer.MenuDrawer

class GroupListViewKt : TeamBaseView() {
    /**
     * This reads the shared cache field, so setFilterCatId directly changes what it returns.
     */
    override val filterCatID: String
        get() = Cache.selectedGroupCategoryID

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //Capturing the back button click
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val mDrawerState = mMenuDrawer.drawerState
            // For drawer states 8 and 4, back only closes the menu. Any other state finishes the
            // activity.
            if (mDrawerState == 8 || mDrawerState == 4)
                mMenuDrawer.closeMenu()
            else {
                // When groups are not the landing page, the saved landing index is reselected in
                // the menu and the active screen before finishing.
                // Constants.DEFAULT_MODEL_POSITION is used if no index is saved.
                if (!landingPage.equals("GROUP", ignoreCase = true)) {
                    val position = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                    MenuDrawer.setSelectedIndex(position)
                    Utility.setActiveScreenPosition(instance.get(), position)
                    isActivityPerformed = true
                }
                finish()
            }
            // Back is always consumed here and never reaches super.onKeyDown.
            return true
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home exits the app only when showExitDialog returns false, and the event still falls
            // through to super.onKeyDown.
            if (!showExitDialog())
                exitApp()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Keeps the in-memory and stored category id in step. commit writes synchronously, and a null
     * id removes the stored key.
     */
    override fun setFilterCatId(selectedCategoryID: String?) {
        Cache.selectedGroupCategoryID = selectedCategoryID
        val prefs = SettingPreferencesUtility.get(this)
        val editor = prefs.edit()
        editor.putString("selected_group_category_id", selectedCategoryID)
        editor.commit()
    }

    override fun setupViewPager() {
        adapterPager = ViewPagerAdapter(
            supportFragmentManager
        )
        // A single empty Bundle is shared by both fragments.
        val args = Bundle()
        var fragment: Fragment
        fragment = MyGroupFragment()
        fragment.setArguments(args)
        adapterPager.addFragment(fragment, String.format(getString(R.string.str_my_per), ConfigurationCache.GroupPluralName))
        // Guests never get the all-groups tab, so their pager has one page.
        if (!Engage.isGuestUser) {
            fragment = AllGroupFragment()
            fragment.setArguments(args)
            adapterPager.addFragment(fragment, String.format(getString(R.string.str_all_post), ConfigurationCache.GroupPluralName))
        } else {
            val tabs = findViewById<TabLayout>(R.id.tabs)
            tabs.visibility = View.GONE
        }
        findViewById<NonSwipeableViewPager>(R.id.viewpager).adapter = adapterPager

        // Set viewpager page listener for indicator update
        findViewById<NonSwipeableViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(arg0: Int) {
            }

            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
            }

            // Each page change is saved as group_filter, so the next setupViewPager reopens that
            // tab unless isAll or isMy is set.
            override fun onPageSelected(position: Int) {
                mPrefs!!.edit().putInt("group_filter", position).apply()
                Utility.hideKeyboard(instance.get())
                expandTabLayout()
            }
        })

        // With no saved tab, the default is 1 when MATeamsCache.projects is empty and 0 otherwise.
        // For example, a user with no projects opens on tab 1.
        var sel_cat = mPrefs!!.getInt("group_filter", -1)
        // default select my collection tab
        if (sel_cat == -1)
            sel_cat = if (MATeamsCache.projects.isEmpty()) 1 else 0
        // isAll wins over isMy. With neither set, the saved tab is read again, falling back to
        // sel_cat.
        findViewById<NonSwipeableViewPager>(R.id.viewpager).currentItem = if (isAll)
            1
        else if (isMy)
            0
        else
            mPrefs!!.getInt("group_filter", sel_cat)

    }

    /**
     * Action views are cleared before the what's-new icon and buttons are set, so each call
     * rebuilds the header.
     */
    override fun updateHeaderBar() {
        headerBar!!.setActivityName(ConfigurationCache.GroupLabel, instance.get())
        headerBar!!.removeAllActionViews()
        headerBar!!.setWhatsNewIcon(instance.get(),  Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount)
        if (!Engage.isGuestUser) {
            headerBar!!.setTextAwesomeButtonAction(
                R.drawable.feed_filter,
                R.string.far_fa_filter,
                instance.get() as View.OnClickListener
            )
            // The add button needs both a non-guest user and AppManager.canCreateGroup. Both
            // buttons route clicks to the activity instance cast to View.OnClickListener.
            if (AppManager.canCreateGroup)
                headerBar!!.setTextAwesomeButtonAction(
                    R.drawable.action_add,
                    R.string.far_fa_plus_circle,
                    instance.get() as View.OnClickListener
                )
        }
    }

    override
    val whichTeam: String?
        get() = "GRP"
}
