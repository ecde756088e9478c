/*
 * Shows the people who upvoted and downvoted an answer or a review, as two tabbed lists whose
 * target comes from the launch extras. onCreate stores a weak self-reference and calls init, which
 * builds both fragments with shared arguments, binds them to the pager and tab strip, and installs
 * custom tab labels. Cache callbacks for four request types are posted through mHandler into
 * handleUI, which may show an error toast and then refreshes the visible fragment if its type
 * matches. The back key, the home item and the action button all clear the shared Cache vote lists
 * before finishing.
 */
package com.ms.engage.ui.learns

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.OnReactionListLoadedListener
import com.ms.engage.ui.learns.fragments.DownvoteFragment
import com.ms.engage.ui.learns.fragments.UpvoteFragment
import com.ms.engage.utils.hide
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_review_vote.*

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class UpvoteDownvoteActivity : EngageBaseActivity(), OnReactionListLoadedListener {
    lateinit var headerBar: MAToolBar
    /**
     * Order matters: index 0 is the upvote fragment and index 1 the downvote fragment, matching
     * the tab positions used by createTabView and onReactionListloaded.
     */
    var fragmentList: ArrayList<Fragment> = ArrayList()
    /**
     * Assigned in onCreate before init runs, because init and createTabView read it and
     * createTabView dereferences it with !!.
     */
    lateinit var instance: WeakReference<AppCompatActivity>
    private lateinit var viewPagerAdapter: ViewPagerAdapter

    /**
     * Empties the shared Cache vote lists so that a later screen does not start from this screen's
     * entries.
     */
    private fun handleBack() {
        Cache.upvoteList.clear()
        Cache.downvoteList.clear()
        finish()
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun createTabView(position: Int, count: String): View {
        // Inflated with a null parent, so the layout's root parameters are not applied until the
        // tab strip adopts the view.
        val tabView = LayoutInflater.from(this).inflate(R.layout.main_tabs_layout_single_tab, null)
        val tabTextView = tabView.findViewById<View>(R.id.tabLabel) as TextView
        val updateCountIconLayout = tabView.findViewById<View>(R.id.updateCountIcon_layout)
        // The count badge from the shared tab layout is hidden, so the count appears only inside
        // the label text.
        hide(updateCountIconLayout)
        tabTextView.setTextColor(ContextCompat.getColor(instance.get()!!, R.color.black))
        tabTextView.setTypeface(null, Typeface.BOLD)
        when (position) {
            0 -> {
                // The count arrives as text, so only the exact string "0" gives a bare label; for
                // example "5" yields the upvoted string followed by "(5)". Positions other than 0
                // and 1 leave the label empty.
                if (count != "0")
                    tabTextView.text = "${getString(R.string.str_upvoted)}($count)"
                else
                    tabTextView.text = getString(R.string.str_upvoted)
            }

            1 -> {
                if (count != "0")
                    tabTextView.text = "${getString(R.string.str_downvoted)}($count)"
                else
                    tabTextView.text = getString(R.string.str_downvoted)
            }
        }
        return tabView
    }

    /**
     * The base class gets the first chance; this method acts only when the result is unhandled.
     * For request types 631, 632, 641 and 642 it posts what=1 with arg1 set to the request type.
     * arg2 is 4 and obj is the error string on error, and 3 otherwise. All other types pass
     * through untouched.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val res = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!res.isHandled) {
            if (res.isError) {
                when (requestType) {
                    631 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            requestType,
                            4,
                            res.errorString
                        )
                    )

                    632 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            requestType,
                            4,
                            res.errorString
                        )
                    )

                    641 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            requestType,
                            4,
                            res.errorString
                        )
                    )

                    642 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            requestType,
                            4,
                            res.errorString
                        )
                    )
                }
            } else {
                when (requestType) {
                    631 -> mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
                    632 -> mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
                    641 -> mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))
                    642 -> mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3))

                }
            }
        }
        return res
    }

    val currentFragment: Fragment?
        get() {
            // Returns null before init assigns the adapter, so messages that arrive earlier are
            // dropped by handleUI.
            if (!::viewPagerAdapter.isInitialized) {
                return null
            }
            // Only the page that is showing is considered, so a request for the other list does
            // not refresh anything here.
            val position = viewPager.currentItem
            return viewPagerAdapter!!.getItem(position)
        }

    override fun handleUI(message: Message?) {
        if (message != null && message.what == 1) {
            val requestType = message.arg1
            // 631 and 641 refresh the upvote list, 632 and 642 the downvote list
            when (requestType) {
                631,
                641 ->
                {
                    // A toast appears only for error messages that carry text; the list is
                    // refreshed whether or not the request failed.
                    if (message.arg2 == 4 && message.obj != null) {
                        MAToast.makeText(instance.get(), message.obj.toString(), Toast.LENGTH_SHORT)
                    }
                    val currentFragment = currentFragment
                    if (currentFragment != null) {
                        // The fragment must be attached and of the matching type; for example, a
                        // 632 reply while the upvote tab is showing does nothing.
                        if (currentFragment.isAdded && currentFragment is UpvoteFragment) {
                            currentFragment.setListData(true)
                        }
                    }
                }
                632,
                642 ->
                {
                    if (message.arg2 == 4 && message.obj != null) {
                        MAToast.makeText(instance.get(), message.obj.toString(), Toast.LENGTH_SHORT)
                    }

                    val currentFragment1 = currentFragment
                    if (currentFragment1 != null) {
                        if (currentFragment1.isAdded && currentFragment1 is DownvoteFragment) {
                            currentFragment1.setListData(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects instance to be set and the layout to be inflated, since it looks up the toolbar,
     * viewPager and tabLayout.
     */
    fun init() {
        val activity: AppCompatActivity? = instance.get()
        headerBar = MAToolBar(activity, findViewById<Toolbar>(R.id.toolbar))
        headerBar.removeAllActionViews()
        headerBar.setActivityName(getString(R.string.str_vote), instance.get(), true)
        val bundle = Bundle()
        val extras = intent.extras
        if (extras != null) {
            // If both IDs are present, reviewID is applied second, so isAnswer ends up false while
            // answerID stays in the bundle.
            if (extras.containsKey("answerID")) {
                bundle.putString("answerID", extras.getString("answerID"))
                bundle.putBoolean("isAnswer", true)
            }

            if (extras.containsKey("reviewID")) {
                bundle.putString("reviewID", extras.getString("reviewID"))
                bundle.putBoolean("isAnswer", false)
            }
        }

        val upvoteFragment: Fragment = UpvoteFragment()
        val downvoteFragment: Fragment = DownvoteFragment()

        // Both fragments share the same Bundle instance, so they receive identical keys.
        upvoteFragment.arguments = bundle
        downvoteFragment.arguments = bundle
        fragmentList.add(upvoteFragment)
        fragmentList.add(downvoteFragment)
        val fm = supportFragmentManager
        viewPagerAdapter = ViewPagerAdapter(fm, fragmentList)
        viewPager.adapter = viewPagerAdapter
        viewPager.currentItem = 0
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // setupWithViewPager recreates the tabs from the adapter, so the custom views must be set
        // after this call, not before.
        tabLayout.setupWithViewPager(viewPager)

        // Tabs start with plain labels; counts are added later through onReactionListloaded. The
        // !! relies on the adapter reporting two pages.
        tabLayout.getTabAt(0)!!.customView = createTabView(0, "0")
        tabLayout.getTabAt(1)!!.customView = createTabView(1, "0")
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
     * getCount and getItem read the activity's fragmentList rather than the constructor argument.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, val fragment: ArrayList<Fragment>) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        /**
         * Empty titles are returned because the tab text comes from the custom views set in init.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return ""
        }
    }

    override fun onClick(v: View?) {
        // The !! means a null view throws; only the action button leads to handleBack.
        if (v!!.id == R.id.action_btn) {
            handleBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_review_vote)
        init()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Returning true consumes the back key, so the default back handling never runs
                // and handleBack controls finishing.
                handleBack()
                return true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handleBack is followed by super, whose return value is what the caller receives.
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    override fun onReactionListloaded(position: Int, count: Int) {
        val tab = tabLayout.getTabAt(position)
        // Requires the custom view installed by init; calling before init, or with a position that
        // has no tab, throws.
        val tabView = tab!!.customView!!
        val textView = tabView.findViewById<TextView>(R.id.tabLabel)
        when (position) {
            0 -> {
                // Zero gives a bare label; for example, count 3 at position 1 shows the downvoted
                // string followed by "(3)".
                if (count != 0)
                    textView.text = "${getString(R.string.str_upvoted)}($count)"
                else
                    textView.text = getString(R.string.str_upvoted)
            }

            1 -> {
                if (count != 0)
                    textView.text = "${getString(R.string.str_downvoted)}($count)"
                else
                    textView.text = getString(R.string.str_downvoted)
            }
        }
    }
}
