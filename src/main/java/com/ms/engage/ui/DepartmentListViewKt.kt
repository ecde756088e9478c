/*
 * Shows the department list screen on top of TeamBaseView: a pager that cannot be swiped, with a
 * My tab and, for non-guest users, an All tab. The last selected page is kept in preferences under
 * dept_filter. The department category filter is held in Cache, copied to preferences by
 * setFilterCatId and read back through filterCatID. The back key first closes an open drawer;
 * otherwise, when departments is not the landing page, it restores the drawer selection to the
 * saved landing page, then finishes. The header bar gets the department title, notification
 * counts, a filter button and, when allowed, an add button.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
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

class DepartmentListViewKt : TeamBaseView() {

    override val filterCatID: String
        get() = Cache.selectedDepartmentCategoryID

    /**
     * Back is always consumed here, so the superclass never sees it; Home falls through to the
     * superclass after the exit check.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // drawer states 8 and 4: open or opening
            if (mMenuDrawer.drawerState == 8 || mMenuDrawer.drawerState == 4) {
                mMenuDrawer.closeMenu()
                return true
            } else {
                // When this screen is not the landing page, the drawer selection and active screen
                // position are reset to the stored landing index, which defaults to
                // Constants.DEFAULT_MODEL_POSITION.
                if (!landingPage.equals("DEPARTMENT", ignoreCase = true)) {
                    val screenIndex = mPrefs!!.getInt(
                        "landing_page_index", Constants.DEFAULT_MODEL_POSITION
                    )
                    MenuDrawer.setSelectedIndex(screenIndex)
                    Utility.setActiveScreenPosition(instance.get() as Context?, screenIndex)
                    isActivityPerformed = true
                }
                finish()
                return true
            }
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // exitApp runs only when showExitDialog returns false.
            if (!showExitDialog()) exitApp()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun setFilterCatId(selectedCategoryID: String?) {
        Cache.selectedDepartmentCategoryID = selectedCategoryID
        // commit writes the preferences synchronously, and SharedPreferences treats putString with
        // null as removing the stored key.
        val _sharedPreferences = SettingPreferencesUtility.get(instance.get() as Context)
        val editor = _sharedPreferences.edit()
        editor.putString("selected_department_category_id", selectedCategoryID)
        editor.commit()
    }


    override fun setupViewPager() {
        val fragmentManager = supportFragmentManager
        adapterPager = ViewPagerAdapter(fragmentManager)
        val args = Bundle()
        val t1 = MyDepartmentFragment()
        t1.arguments = args
        // Both tabs share the same empty Bundle, and their titles insert the configured department
        // plural name.
        adapterPager.addFragment(t1,
            String.format(getString(R.string.str_my_per), ConfigurationCache.DepartmentPluralName))
        if (!Engage.isGuestUser) {
            val t2 = AllDepartmentFragment()
            t2.arguments = args
            adapterPager.addFragment(t2,
                String.format(getString(R.string.str_all_post), ConfigurationCache.DepartmentPluralName))
        } else {
            // Guests get only the My page, so the tab strip is hidden.
            val tabs = findViewById<View>(R.id.tabs) as TabLayout
            tabs.visibility = View.GONE
        }

        (findViewById<View>(R.id.viewpager) as NonSwipeableViewPager).adapter = adapterPager
        (findViewById<View>(R.id.viewpager) as NonSwipeableViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Every page change saves its index for the next visit, hides the keyboard and expands
            // the tab layout.
            override fun onPageSelected(pos: Int) {
                val editor = mPrefs!!.edit()
                editor.putInt("dept_filter", pos)
                editor.apply()
                Utility.hideKeyboard(instance.get() as Activity?)
                expandTabLayout()
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })

        // With nothing saved, the default page is All (1) when MATeamsCache.projects is empty and
        // My (0) otherwise; the isAll and isMy flags override both the saved and the default
        // index.
        var filter = mPrefs!!.getInt("dept_filter", -1)
        if (filter == -1) {
            filter = if (MATeamsCache.projects.isEmpty()) {
                1
            } else {
                0
            }
        }
        (findViewById<View>(R.id.viewpager) as NonSwipeableViewPager).currentItem =
            if (isAll) 1 else if (isMy) 0 else mPrefs!!
                .getInt("dept_filter", filter)
    }

    override fun updateHeaderBar() {
        headerBar!!.setActivityName(ConfigurationCache.DepartmentLabel, instance.get() as AppCompatActivity?)
        headerBar!!.removeAllActionViews()
        headerBar!!.setWhatsNewIcon(
            instance.get() as View.OnClickListener?,
            Cache.allUnreadNotifyCount,
            MAConversationCache.convUnreadCount
        )
        headerBar!!.setTextAwesomeButtonAction(
            R.drawable.feed_filter,
            R.string.far_fa_filter,
            instance.get() as View.OnClickListener?
        )
        // The add button needs a non-guest user, department create permission and a passing server
        // version check.
        if (!Engage.isGuestUser && AppManager.canCreateDepartment && Utility.isServerVersion13_2(instance.get() as Context?)) {
            headerBar!!.setTextAwesomeButtonAction(
                R.drawable.action_add,
                R.string.far_fa_plus_circle,
                instance.get() as View.OnClickListener?
            )
        }
    }

    override val whichTeam: String?
        get() {
            return "DEP"
        }
}
