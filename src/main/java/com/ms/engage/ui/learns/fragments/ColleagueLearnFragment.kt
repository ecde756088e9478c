/*
 * Shows a person's learning content in a tabbed, non-swipeable pager, and can lay a full course
 * list for one section over it. onActivityCreated picks the pages from the hosting activity and
 * the server version. The tab strip is shown only when the certificates page is added.
 * onViewAllClick hides the pager and adds an AllCourseFragment into the container, and
 * showViewPager undoes that. isViewAllShown records which of the two is visible, so
 * updateAllCourse refreshes the overlay only while it is up.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import java.util.ArrayList
import kotlin.collections.arrayListOf
import android.annotation.SuppressLint

class ColleagueLearnFragment : Fragment(), OnViewAllCourse {
    /**
     * Filled from the "colleagueId" argument and passed on to the overlay list as "userID".
     */
    var userID: String? =""
    private lateinit var viewPagerAdapter: ViewPagerAdapter
    /**
     * Set by onViewAllClick and cleared by showViewPager; updateAllCourse reads it.
     */
    var isViewAllShown = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        userID = arguments?.getString("colleagueId")
        val fromProfileView = userID.equals(Engage.felixId)
        val profileUserID = userID

        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).visibility = View.VISIBLE
        // A limit of 3 exceeds the two pages this fragment can hold, so every page stays created
        // while switching tabs.
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager)
                .offscreenPageLimit = 3
        val fragments = arrayListOf<Fragment>()

                 // The own-profile host gets MyLearningFragment, and any other host gets
                 // OtherLearningFragment with the colleague's id, so the first page is always
                 // present.
                 if (activity is SelfProfileView) {
                     fragments.add(MyLearningFragment())
                 } else {
                     OtherLearningFragment().apply {
                         arguments = Bundle().apply {
                             putString("userID", profileUserID)
                             putBoolean("fromProfileView", true)
                         }
                         fragments.add(this)
                     }
                 }

                 // The certificates page is added as the second page only on servers passing this
                 // check; with a single page the tab strip is hidden.
                 if (Utility.isServerVersion14_4(context)) {
                     MyCertificatesFragment().apply {
                         arguments = Bundle().apply {
                             putString("userID", profileUserID)
                             putBoolean("fromProfileView", true)
                         }
                         fragments.add(this)
                     }
            requireView().findViewById<TabLayout>(R.id.tabs).show()
        } else
            requireView().findViewById<TabLayout>(R.id.tabs).hide()

        viewPagerAdapter = ViewPagerAdapter(childFragmentManager, fragments)
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Calls the selected page's onResume directly each time a page becomes current, so
            // that page reloads on a tab change.
            override fun onPageSelected(position: Int) {
                viewPagerAdapter.getItem(position).onResume()
            }
        })
        // Tab labels come from getPageTitle, in the same order as the fragments list.
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.colleauge_learn, container, false)
    }

    /**
     * Replaces the pager with the section's full course list. Tabs and pager are hidden, the
     * container is shown, and the list is added under the tag "AllCourseFragment", which
     * showViewPager and updateAllCourse look up.
     */
    override fun onViewAllClick(model: LearnSectionModel) {
        requireView().findViewById<TabLayout>(R.id.tabs).hide()
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).hide()
        requireView().findViewById<FrameLayout>(R.id.container).show()

        val fragment = AllCourseFragment().apply {
            arguments = Bundle().apply {
                putString("sectionKey", model.keyName)
                putBoolean("showSearch", true)
                putString("userID", userID)
            }
        }
        parentFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment, "AllCourseFragment")
                .commit()

        // The activity is cast to ColleagueProfileView to reach its header bar, whose actions are
        // cleared and whose title becomes the section name.
        var headerBar:MAToolBar = (activity as ColleagueProfileView).headerBar
        headerBar!!.removeAllActionViews()
        headerBar.setActivityName(model.name, activity as ColleagueProfileView, true)
        isViewAllShown = true
    }

    /**
     * Reloads only the page that is now selected, choosing the call by its type; a page of any
     * other type is left alone.
     */
    fun refreshLearn() {
        val position: Int = requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem
        val fragment = viewPagerAdapter.getItem(position)
        if (fragment is BaseSectionLearningFragment) {
            fragment.setListData(true)
        } else if (fragment is MyGoalFragment) {
                fragment.setListData(true)
        } else if (fragment is MyCertificatesFragment)
            fragment.setListData(true)

    }

    /**
     * Looks among the pages for a MyGoalFragment by type; when none is in the list, the call does
     * nothing.
     */
    fun refreshRecommendedLearn() {
        val fragment = viewPagerAdapter.fragment.firstOrNull { it is MyGoalFragment }
            (fragment as? MyGoalFragment)?.setListData(true)
    }

    /**
     * Reverses onViewAllClick. Tabs return under the same server check used when the pages were
     * built, and the overlay fragment is removed only if it is found by its tag.
     */
    fun showViewPager() {
        if (Utility.isServerVersion14_4(context))
            requireView().findViewById<TabLayout>(R.id.tabs).show()
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).show()
        requireView().findViewById<FrameLayout>(R.id.container).hide()
        val fragment = parentFragmentManager.findFragmentByTag("AllCourseFragment")
        if (fragment != null) {
            parentFragmentManager
                    .beginTransaction()
                    .remove(fragment).commit()
        }
        isViewAllShown = false
    }

    /**
     * Reloads the overlay list only while it is shown and the tagged fragment is an
     * AllCourseFragment.
     */
    fun updateAllCourse() {
        if (isViewAllShown) {
            val fragment = parentFragmentManager.findFragmentByTag("AllCourseFragment")
            if (fragment is AllCourseFragment) {
                fragment.setListData(true)
            }
        }
    }

    /**
     * Pages come from the given list in order; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
     * the current page reaches the resumed state.
     */
    @SuppressLint("WrongConstant")
    inner class ViewPagerAdapter(fm: FragmentManager,
            val fragment: ArrayList<Fragment>) :
            FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(i: Int): Fragment = fragment[i]

        override fun getCount(): Int = fragment.size

        /**
         * Titles are picked by position: 0 gives the configured plural course label, and 1 gives
         * the certificates string.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            val titles = arrayListOf(ConfigurationCache.lmsCourseLabelPlural,

                    getString(R.string.str_certificates))
            return titles[position]
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "ColleagueLearnFragment"
    }
}
