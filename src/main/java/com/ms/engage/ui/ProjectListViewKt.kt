/*
 * Project-list screen on top of TeamBaseView: it fills the header bar, keeps the chosen project
 * category in Cache and in preferences, handles the back and home keys, and builds a tab pager of
 * project fragments. The pager always has a My tab and, for non-guests only, an All tab. The
 * selected tab is saved under "project_filter" each time a page is selected and read back the next
 * time setupViewPager runs. Header buttons and the pager page listener use the screen instance as
 * their click listener or context.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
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

class ProjectListViewKt: TeamBaseView() {

    /**
     * Guests get only the name and notification icon; other users also get the filter button, and
     * the add button only when AppManager.canCreateProject is true.
     */
    override fun updateHeaderBar() {
        headerBar!!.setActivityName(ConfigurationCache.ProjectLabel, instance.get() as AppCompatActivity?)
        headerBar!!.removeAllActionViews()
        headerBar!!.setWhatsNewIcon(
            instance.get() as View.OnClickListener?, Cache.allUnreadNotifyCount,
            MAConversationCache.convUnreadCount
        )
        if (!Engage.isGuestUser) {
            headerBar!!.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, instance.get() as View.OnClickListener?)
            if (AppManager.canCreateProject) {
                headerBar!!.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, instance.get() as View.OnClickListener?)
            }
        }
    }

    override val filterCatID: String
        get() = Cache.selectedProjectCategoryID

    /**
     * The category goes into Cache for the current session and is written with commit, which is
     * synchronous, under "selected_project_category_id" so it survives a restart.
     */
    override fun setFilterCatId(selectedCategoryID: String?) {
        Cache.selectedProjectCategoryID = selectedCategoryID
        val editor: SharedPreferences.Editor = SettingPreferencesUtility.get(this).edit()
        editor.putString("selected_project_category_id", selectedCategoryID)
        editor.commit()
    }

    override val whichTeam: String?
        get() = "PRJ"

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val drawerState: Int = mMenuDrawer.getDrawerState()
            // the drawer is open or opening: close it instead of leaving
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu()
                return true
            }
            // When the screen was not the landing page (case-insensitive check against "PROJECT"),
            // the drawer selection and active screen position are reset to the saved landing index
            // before finishing, so the menu matches the screen shown next; the default is
            // Constants.DEFAULT_MODEL_POSITION.
            if (!landingPage.equals("PROJECT",true)) {
                val id: Int = mPrefs!!.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION)
                MenuDrawer.setSelectedIndex(id)
                Utility.setActiveScreenPosition(instance.get() as Context?, id)
                isActivityPerformed = true
            }
            // Back is always consumed here once the drawer is closed, so super never sees it.
            finish()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Home exits the app when showExitDialog returns false, then still falls through to
            // super.
            if (!showExitDialog()) exitApp()
        }
        return super.onKeyDown(keyCode, event!!)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(
            "",
            "onNewIntent $intent"
        )
    }


    /**
     * Both fragments receive the same empty Bundle instance as arguments.
     */
    override fun setupViewPager() {
        val fragmentManager = supportFragmentManager
        adapterPager = ViewPagerAdapter(fragmentManager)
        val myTeamBundle :Bundle = Bundle()
        var fragment: Fragment = MyProjectFragment()
        fragment.arguments=myTeamBundle
        adapterPager!!.addFragment(
            fragment,
            String.format(getString(R.string.str_my_per), ConfigurationCache.ProjectPluralName)
        )
        if (!Engage.isGuestUser) {
            fragment = AllProjectFragment()
            fragment.arguments=myTeamBundle
            adapterPager!!.addFragment(
                fragment,
                String.format(getString(R.string.str_all_post), ConfigurationCache.ProjectPluralName)
            )
        } else {
            // With a single page for guests, the tab strip is hidden.
            val tabLayout = findViewById<View>(R.id.tabs) as TabLayout
            tabLayout.visibility = View.GONE
        }
        (findViewById<View>(R.id.viewpager) as NonSwipeableViewPager).adapter = adapterPager
        (findViewById<View>(R.id.viewpager) as NonSwipeableViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The tab index is saved asynchronously with apply; the keyboard is hidden and the
                // tab layout expanded on every page change.
                mPrefs!!.edit().putInt("project_filter", position).apply()
                Utility.hideKeyboard(instance.get() as Activity?)
                expandTabLayout()
            }
        })
        // -1 means no tab was ever saved; then the All tab (1) is chosen when
        // MATeamsCache.projects is empty, else My (0). The final page is 1 when isAll is set, 0
        // when isMy is set, otherwise this index; for example with no saved value, no cached
        // projects and neither flag, page 1 opens.
        var currentIndex: Int = mPrefs!!.getInt("project_filter", -1)
        if (currentIndex == -1) currentIndex = if (MATeamsCache.projects.isEmpty()) 1 else 0
        (findViewById<View>(R.id.viewpager) as NonSwipeableViewPager).currentItem =
            if (!isAll) if (isMy) 0 else currentIndex else 1
    }
}
