/*
 * Shows which users have and have not acknowledged a post. The header comes from the cached Post,
 * and a tab pager holds an AcknowledgedFragment plus, for alert posts only, a
 * NonAcknowledgedFragment. Replies for request types 618 and 619 reach cacheModified, which passes
 * them through mHandler to handleUI; handleUI shows error toasts, refreshes the matching fragment
 * and updates the first tab's count. A resend mode swaps the header, tabs and pager for a
 * ResendAcknowledgedFragment. Back first leaves resend mode; a second back returns the ack count
 * to the caller and clears the shared Cache lists.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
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

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Post
import com.ms.engage.R
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NonSwipeableViewPager
import com.ms.engage.widget.TextDrawable

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Also acts as an OnReactionListLoadedListener, whose onReactionListloaded rewrites one tab's
 * label with a count.
 */
class AlertAcknowledgedActivity : EngageBaseActivity(), OnReactionListLoadedListener {
    var currentHeader = 0
    private var viewPagerAdapter: ViewPagerAdapter? = null
    /**
     * Starts as the post's ackCount and is replaced by users_count from a successful 618 reply;
     * the first tab label shows it.
     */
    var ackcount = 0
    var postId: String? = null
    var tileUrl: String? = null
    var acktitle: String? = null
    var updatedAt: String? = null
    var iconProperties: String? = null
    var fragmentList = ArrayList<Fragment>()
    /**
     * True while the resend fragment is shown; updateHeader, updateVisibility and handleBack all
     * branch on it.
     */
    private var resendMode = false
    /**
     * Set when the resend action button is pressed, so the handleBack that follows keeps
     * Cache.acknowledgedModeList instead of clearing it; handleBack resets it afterwards.
     */
    private var actionBtnClicked = false
    lateinit var headerBar: MAToolBar
    var actionBtn: TextView? = null
    var post: Post? = null
    var isAlertPost = true
    /**
     * Set first thing in onCreate; everything below reads the activity through it, so using it
     * before onCreate throws.
     */
    lateinit var instance : WeakReference<AlertAcknowledgedActivity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_acknowledged_alert)

        // The activity needs extras (the !! throws without them). Without a "postID" key no post
        // is loaded and the header stays empty, but init still runs with a null postId.
        intent.extras!!.let { it ->
            if (it.containsKey("postID")) {
                postId = it.getString("postID")

                // Uses the post from masterPostList when present; otherwise loads it from
                // Cache.getPost with the projectID and postType extras. The non-null cast requires
                // a Post back.
                post = if (Cache.masterPostList[postId] != null) {
                    Cache.masterPostList[postId] as Post
                } else {
                    val projectId = it.getString("projectID")
                    val postType = it.getInt("postType")
                    Cache.getPost(postId, postType, projectId) as Post
                }

                // Defaults to true when the extra is absent; it decides whether the
                // non-acknowledged tab exists.
                isAlertPost = it.getBoolean("isAlertPost", true)
                post?.let {
                    acktitle = it.name
                    updatedAt = it.updatedAt
                    tileUrl = it.tile_image
                    ackcount = it.ackCount
                    iconProperties = post!!.iconProperties
                    val textViewTitle = findViewById<TextView>(R.id.alertTitle)
                    textViewTitle.text = acktitle
                    val updateAt = findViewById<TextView>(R.id.updateAt)
                    // updatedAt must be a numeric string, because toLong throws on anything else.
                    updateAt.text = String.format(getString(R.string.str_modified_post), "" + TimeUtility.formatTime(updatedAt!!.toLong()))

                    // Local copies of the mutable fields let the null and empty checks below
                    // smart-cast.
                    val tileUrl = tileUrl
                    val iconProperties = iconProperties
                    // Picks one of three icons: the tile image when the URL is set and not the
                    // default post URL, else a text icon built from iconProperties, else the stock
                    // drawable tinted gray.
                    if (tileUrl != null && tileUrl.isNotEmpty() && !Utility.isDefaultPostUrl(tileUrl)) {
                        // Shows a low-res placeholder while the tile loads, reuses the view's old
                        // controller, plays animations and keeps the image if a later load fails.
                        val imageRequestBuilder = (ViewAnimationHelper.setLowResResource(instance.get(), R.drawable.placeholder_1, Fresco.newDraweeControllerBuilder()) as PipelineDraweeControllerBuilder)
                                .setImageRequest(ImageRequest.fromUri(tileUrl))
                        val controller = imageRequestBuilder.setOldController(findViewById<SimpleDraweeView>(R.id.alertIcon).controller)
                                .setAutoPlayAnimations(true).setRetainImageOnFailure(true).build()
                        if (controller != null) {
                            findViewById<SimpleDraweeView>(R.id.alertIcon).controller = controller
                        }
                        findViewById<View>(R.id.textIcon).hide()
                        findViewById<View>(R.id.alertIcon).show()
                    } else if (iconProperties != null && iconProperties.isNotEmpty()) {
                        try {
                            // Expects colon-separated parts: part 0 names the font and string
                            // resource, parts 1 and 2 are colors. For example
                            // "name:#FF0000:#FFFFFF" gives a red background with white text.
                            val iconProperties = iconProperties.split(":").toTypedArray()
                            val data = iconProperties[0]
                            val bgColor = iconProperties[1]
                            val textColor = iconProperties[2]

                            // Fewer than three parts, or a color Color.parseColor rejects, throws
                            // here; the catch skips the remaining styling, but the text icon is
                            // still shown below.
                            findViewById<TextView>(R.id.textIcon).setBackgroundColor(Color.parseColor(bgColor))
                            findViewById<TextView>(R.id.textIcon).setTextColor(Color.parseColor(textColor))
                            findViewById<TextView>(R.id.textIcon).typeface = TextDrawable.getFont(instance.get(),  data)
                            findViewById<TextView>(R.id.textIcon).text = Utility.getStringResourceByName( instance.get(),  data)

                        } catch (e: Exception) {
                            //Do nothing
                        }
                        findViewById<View>(R.id.textIcon).show()
                        findViewById<View>(R.id.alertIcon).hide()
                    } else {
                        val topicImage = findViewById<SimpleDraweeView>(R.id.alertIcon).drawable
                        topicImage.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(instance.get()!!.baseContext, R.color.gray_holo_dark), PorterDuff.Mode.SRC_IN)
                    }
                }

            }
        }

        // Runs even when no post was loaded; it depends on instance being set above.
        init()
    }

    /**
     * Back works in two levels: from resend mode it returns to the tab view, otherwise it finishes
     * with a result.
     */
    private fun handleBack() {
        if (resendMode) {
            resendMode = false
            updateHeader()
            updateVisibility()
            // The selection in acknowledgedModeList is dropped unless the action button triggered
            // this back.
            if (!actionBtnClicked) {
                Cache.acknowledgedModeList.clear()
            }
            actionBtnClicked = false
        } else {
            val intent = Intent()
            // Returns the post's ackCount, which a 618 reply may have updated. This needs a loaded
            // post.
            intent.putExtra("ack_count", post!!.ackCount)
            setResult(Activity.RESULT_OK, intent)
            // These lists and the count are shared through Cache, so they are cleared here so the
            // next opening starts empty.
            Cache.alertAcknowledgedList.clear()
            Cache.alertNonAcknowledgedList.clear()
            Cache.nonAckCount = 0
            isActivityPerformed = true
            finish()
        }
    }

    private fun updateHeader() {
        // Clearing first stops a mode switch from stacking a second action button.
        headerBar.removeAllActionViews()
        if (resendMode) {
            headerBar.setActivityName(getString(R.string.str_resend_title), instance.get(), true)
            headerBar.setTextButtonAction(R.string.str_resend_btn, getString(R.string.str_resend_btn), instance.get())
            // The button is looked up by its tag, then enabled or dimmed according to the current
            // selection.
            actionBtn = headerBar.getActionBtnTextByTag(R.string.str_resend_btn)
            setActionBtnState()
        } else {
            headerBar.setActivityName(getString(R.string.str_user_Acknowledge), instance.get(), true)
        }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun createTabView(position: Int, count: String): View {
        val tabView = LayoutInflater.from(this).inflate(R.layout.main_tabs_layout_single_tab, null)
        val mTabLabel = tabView.findViewById<TextView>(R.id.tabLabel)
        val counterParentLayout = tabView.findViewById<View>(R.id.updateCountIcon_layout)
        counterParentLayout.hide()
        mTabLabel.setTextColor(ContextCompat.getColor(instance.get()!!, R.color.black))
        mTabLabel.setTypeface(null, Typeface.BOLD)
        when (position) {
            0 -> {
                if (count != "0") mTabLabel.text = getString(R.string.str_user_Acknowledge) + "(" + count + ")" else mTabLabel.text = getString(R.string.str_user_Acknowledge)
            }
            1 -> {
                if (count != "0") mTabLabel.text = getString(R.string.str_user_NonAcknowledge) + "(" + count + ")" else mTabLabel.text = getString(R.string.str_user_NonAcknowledge)
            }
        }
        return tabView
    }

    /**
     * The resend container and the tab view are never visible together.
     */
    private fun updateVisibility() {
        if (!resendMode) {
            findViewById<View>(R.id.ctlResend).hide()
            findViewById<View>(R.id.ctlHeader).show()
            findViewById<View>(R.id.ctlTabLayout).show()
            findViewById<View>(R.id.viewPager).show()
            findViewById<View>(R.id.container).show()
        } else {
            findViewById<View>(R.id.ctlResend).show()
            findViewById<View>(R.id.ctlHeader).hide()
            findViewById<View>(R.id.ctlTabLayout).hide()
            findViewById<View>(R.id.viewPager).hide()
            findViewById<View>(R.id.container).hide()
        }
    }

    fun attachResendAcknowledgedFragment() {
        // resendMode must be set before updateHeader so the header shows the resend title and
        // button.
        resendMode = true
        updateHeader()
        val teamLearningFragment = ResendAcknowledgedFragment()
        val bundle = Bundle()
        // Passes the non-acknowledged count stored in Cache.
        bundle.putInt("NonAckCount", Cache.nonAckCount)
        teamLearningFragment.arguments = bundle
        updateVisibility()
        try {
            // commitAllowingStateLoss lets the swap go through even after state is saved; any
            // exception is only printed.
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, teamLearningFragment, "teamLearningFragment")
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType
        // Only responses the base class left unhandled are routed. Errors are posted with arg2 4
        // and the error string; successes with arg2 3 and the transaction's extraInfo.
        if (!response.isHandled) {
            if (response.isError) {
                when (requestType) {
                    618 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, response.errorString))
                    }
                    619 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, response.errorString))
                    }
                }
            } else {
                when (requestType) {
                    618 -> {
                        // users_count must be an Int, since the cast throws otherwise. It updates
                        // both ackcount and the cached post, so handleBack returns the new value.
                        val dataMap = transaction.mResponse.response["data"] as HashMap<*, *>?
                        if (dataMap != null) {
                            ackcount = dataMap["users_count"] as Int
                            if (post != null) {
                                post!!.ackCount = ackcount
                            }
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo))
                    }
                    619 -> {
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo))
                    }
                }
            }
        }
        return response
    }

    /**
     * Resolves the fragment through the adapter at the pager's current index, so it is whichever
     * tab is showing.
     */
    val currentFragment: Fragment?
        get() = viewPagerAdapter?.getItem(findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem)

    /**
     * Only messages with what 1 are handled. arg1 holds the request type and arg2 marks error (4)
     * or success (3).
     */
    override fun handleUI(message: Message?) {
        if (message != null && message.what == 1) {
            when (message.arg1) {
                618 -> {
                    if (message.arg2 == 4) {
                        if (message.obj != null) {
                            MAToast.makeText(instance.get(), message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }
                    // The refresh runs after errors too. For 618 it also rewrites tab 0 with
                    // ackcount, but only when the acknowledged page is current and added.
                    val currentFragment = currentFragment
                    if (currentFragment != null) {
                        if (currentFragment.isAdded && currentFragment is AcknowledgedFragment) {
                            onReactionListloaded(0, ackcount)
                            if (message.arg2 == 3) {
                                // isGotZero is set only when extraInfo is a Boolean.
                                if (message.obj is Boolean) {
                                    currentFragment.isGotZero = message.obj as Boolean
                                }
                            }
                            currentFragment.setListData(true)
                        }
                    }
                }
                619 -> {
                    if (message.arg2 == 4) {
                        if (message.obj != null) {
                            MAToast.makeText(instance.get(), message.obj.toString(), Toast.LENGTH_SHORT)
                        }
                    }
                    val currentFragment = currentFragment
                    if (currentFragment != null) {
                        // A 619 reply refreshes only the non-acknowledged page; the tab count is
                        // left to onReactionListloaded.
                        if (currentFragment.isAdded && currentFragment is NonAcknowledgedFragment) {
                            if (message.arg2 == 3) {
                                if (message.obj is Boolean) {
                                    currentFragment.isGotZero = message.obj as Boolean
                                }
                            }
                            currentFragment.setListData(true)
                        }
                    }
                }
            }
        }
    }

    fun init() {
        val activity: AppCompatActivity? = instance.get()
        // headerBar must exist before updateHeader runs.
        headerBar = MAToolBar(activity, findViewById<Toolbar>(R.id.toolbar))
        updateHeader()
        val args = Bundle()
        args.putString("postId", postId)
        val acknowledgedFragment = AcknowledgedFragment()
        val nonAckFragment = NonAcknowledgedFragment()
        acknowledgedFragment.arguments = args
        // Both fragments share the same args bundle holding postId.
        nonAckFragment.arguments = args
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.viewPager)
        // A limit of 2 keeps both pages alive when switching tabs.
        viewPager.offscreenPageLimit = 2
        // List order sets the tab positions: 0 is acknowledged and 1 is non-acknowledged. Each
        // call appends, so a second init would add duplicate pages.
        fragmentList.add(acknowledgedFragment)
        if (isAlertPost) {
            fragmentList.add(nonAckFragment)
        }
        viewPagerAdapter = ViewPagerAdapter(supportFragmentManager, fragmentList)
        findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter = viewPagerAdapter
        findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem = 0
        findViewById<NonSwipeableViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // setupWithViewPager rebuilds the tabs from the adapter with empty titles, so the custom
        // views set below supply the labels. It must follow the adapter assignment.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.viewPager))
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.customView = createTabView(0, ackcount.toString())
        // The non-acknowledged tab starts at "0", which shows the bare label until a count
        // arrives.
        if (isAlertPost) findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.customView = createTabView(1, "0")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home runs handleBack and is then still passed to super.
        if (item.itemId == android.R.id.home) {
            handleBack()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        // Only the resend action button is handled; a null view throws.
        when (v!!.id) {
            R.id.action_btn -> {
                actionBtnClicked = true
                handleBack()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onReactionListloaded(position: Int, count: Int) {
        // Depends on the custom tab view that init set. Position 1 exists only for alert posts,
        // and getTabAt(1)!! throws otherwise.
        val tabOne = findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.customView!!.findViewById<TextView>(R.id.tabLabel)
        when (position) {
            0 -> {
                if (count != 0)
                    tabOne!!.text = getString(R.string.str_user_Acknowledge) + "(" + count + ")" else tabOne!!.text = getString(R.string.str_user_Acknowledge)
            }
            1 -> {
                if (count != 0)
                    tabOne!!.text = getString(R.string.str_user_NonAcknowledge) + "(" + count + ")" else tabOne!!.text = getString(R.string.str_user_NonAcknowledge)
            }
        }
    }

    /**
     * Back is always consumed here, so the system never finishes the activity directly; handleBack
     * decides.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                handleBack()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Pages come from the outer fragmentList, not the constructor argument. Only the current page
     * is resumed.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, val fragment: ArrayList<Fragment>) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles are empty because tab labels come from the custom views.
            return ""
        }
    }

    /**
     * The resend button is active only while Cache.acknowledgedModeList has entries. Otherwise it
     * is dimmed to half alpha and its click listener is removed.
     */
    fun setActionBtnState() {
        if (actionBtn != null) {
            if (Cache.acknowledgedModeList.size > 0) {
                actionBtn!!.alpha = 1.0f
                actionBtn!!.setOnClickListener(instance.get())
            } else {
                actionBtn!!.alpha = 0.5f
                actionBtn!!.setOnClickListener(null)
            }
        }
    }
}
