/*
 * Shows the details of one submission. onCreate reads the "link_id" extra and calls finish() if it
 * is empty, then builds the toolbar and puts MySubmissionDetailFragment in the container under the
 * tag "MySubmissionDetailFragment". The toolbar's action button opens a popup with two options:
 * one copies the fragment's baseURL, the other opens PostCommentListView for the tracker entry
 * taken from that URL. cacheModified passes results of request type 648 to handleUI through
 * mHandler as a message with what 1, and handleUI then asks the fragment to refresh its list.
 * Cache.allMySubmission is cleared when the screen is destroyed.
 */
package com.ms.engage.ui.library

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.PostCommentListView
import com.ms.engage.ui.library.fragment.MySubmissionDetailFragment
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class TrackerSubmissionScreen : EngageBaseActivity() {
    private var moreOptionsPopup: PopupWindow? = null
    lateinit var headerBar: MAToolBar
    /**
     * Set first thing in onCreate, and later cast to View.OnClickListener, Context or
     * AppCompatActivity. Because it is lateinit, reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var instance: WeakReference<TrackerSubmissionScreen>
    /**
     * Holds the "link_id" extra; it stays "" when the extra is missing.
     */
    var linkID = ""

    /**
     * Clears the toolbar's action views before adding the ellipsis button, so calling this again
     * does not stack a second button. The fragment tag used here is the one handleUI and
     * CustomItemClickListener look up.
     */
    fun attachSubmissionDetails() {
        headerBar.run {
            removeAllActionViews()
            setTextAwesomeButtonAction(
                R.drawable.more_action,
                R.string.far_fa_ellipsis_v,
                instance.get() as View.OnClickListener?
            )
        }

        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                MySubmissionDetailFragment.getInstance(),
                "MySubmissionDetailFragment"
            )
            .commit()
    }

    /**
     * super.cacheModified runs first, and only responses it leaves unhandled are routed here.
     * Whatever the branch, the first response is the one returned.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        Log.d("QuestionReviewActivity", "cacheModified() : BEGIN")
        val response: MResponse = super.cacheModified(transaction)

        if (!response.isHandled) {
            if (response.isError) {
                when {
                    // On an error for request 648, the message carries arg1 648, arg2 4 and the
                    // error string as obj.
                    transaction?.requestType != null && (transaction.requestType == 648) -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1, transaction.requestType, 4,
                                response.errorString
                            )
                        )
                    }
                    else -> {
                        // Calls super again only for other request types; its return value is
                        // discarded.
                        super.cacheModified(transaction)
                    }
                }
            } else {
                when {
                    // On success, arg2 is 3 and obj is extraInfo; extraInfo must be a Boolean here
                    // or the cast throws ClassCastException.
                    transaction?.requestType != null && (transaction.requestType == 648) -> {
                        mHandler.sendMessage(
                            mHandler.obtainMessage(
                                1,
                                transaction.requestType, 3, transaction.extraInfo as Boolean
                            )
                        )
                    }
                    else -> {
                        super.cacheModified(transaction)
                    }
                }
            }
        }
        Log.d("QuestionReviewActivity", "cacheModified() : END")
        return response
    }

    /**
     * Runs the UI side of the messages posted by cacheModified. Any message whose what is not 1,
     * or whose arg1 is not 648, goes to super.
     */
    override fun handleUI(msg: Message?) {
        msg?.run {
            if (msg.what == 1) {
                when (msg.arg1) {

                    648 -> {
                        val frag =
                            supportFragmentManager.findFragmentByTag("MySubmissionDetailFragment")
                        // Only the error code 4 shows a toast; success code 3 skips it.
                        if (msg.arg2 == 4) {
                            msg.obj?.let {
                                MAToast.makeText(this@TrackerSubmissionScreen, it.toString(), Toast.LENGTH_SHORT)
                            }
                        }
                        // Runs for both error and success, so the list reloads either way. It is
                        // skipped when no fragment with that tag is attached.
                        if (frag is MySubmissionDetailFragment) {
                            frag.setList(true)
                        }
                    }
                    else -> super.handleUI(msg)
                }
            } else super.handleUI(msg)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // A null view throws NullPointerException here.
        if (v!!.id == R.id.image_action_btn) {
            showMoreOptionPopup()
        } else super.onClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tracker_submission_screen)
        this.intent?.extras?.run {
            if (this.containsKey("link_id")) {
                linkID = this.getString("link_id", "")
            }
        }

        // finish() does not stop this method, so the toolbar and fragment are still set up below.
        if (linkID.isEmpty()) {
            isActivityPerformed = true
            finish()
        }

        headerBar =
            MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar)).apply {
                setActivityName(
                    this@TrackerSubmissionScreen.getString(R.string.str_my_submission),
                    (instance.get() as AppCompatActivity), true
                )
            }

        attachSubmissionDetails()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and empties the shared submission cache held in Cache.
        Cache.allMySubmission.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The order of the resource ids sets the order of the rows. CustomItemClickListener reads each
     * row's tag as one of these same ids.
     */
    fun showMoreOptionPopup() {
        val actionStringResourse = intArrayOf(R.string.str_view_activity, R.string.str_get_link)
        moreOptionsPopup =
            UiUtility.showMoreOptionsAsPopup(
                actionStringResourse,
                (instance.get() as Context),
                CustomItemClickListener(),
                getString(R.string.share_an_update)
            )
        val viewHirerachy = findViewById<View>(R.id.image_action_btn)
        // The popup is anchored top-end. For example, with arrow_padding 8px and headerbar_height
        // 112px, it is shifted 8px on x and 112/2 + 8 = 64px on y.
        moreOptionsPopup?.showAtLocation(
            viewHirerachy, Gravity.TOP or Gravity.END,
            resources.getDimension(R.dimen.arrow_padding).toInt(), (resources.getDimension(
                R.dimen.headerbar_height
            ) / 2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt()
        )
    }

    /**
     * Handles only clicks from the list whose id is more_option_list; clicks from any other list
     * do nothing and leave the popup open.
     */
    inner class CustomItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (parent.id == R.id.more_option_list) {
                val optionID = view.tag as Int
                val frag =
                    supportFragmentManager.findFragmentByTag("MySubmissionDetailFragment")
                // Stays "" when the detail fragment is not attached, so both options then act on
                // an empty URL.
                var baseUrl = ""
                if (frag != null && frag is MySubmissionDetailFragment) {
                    baseUrl = frag.baseURL
                }
                when (optionID) {
                    // The toast appears only when Utility.copytext returns true.
                    R.string.str_get_link -> if ((Utility.copytext(
                            baseUrl,
                            (instance.get() as Context)
                        ))
                    ) {
                        MAToast.makeText(
                            (instance.get() as Context),
                            getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT
                        )
                    }
                    R.string.str_view_activity -> {
                        var it = Intent(
                            (instance.get() as Context),
                            PostCommentListView::class.java
                        )
                        // The entry id is taken from baseUrl. canComment false asks the opened
                        // view not to allow comments.
                        val activityId = UiUtility.getTrackerEntryIdfromUrl(baseUrl)
                        it.putExtra("trackerEntryID", activityId)
                        it.putExtra("canComment", false)
                        isActivityPerformed = true
                        startActivity(it)
                    }
                }
                // Dismisses the popup after any row of the option list, including rows that match
                // neither option.
                moreOptionsPopup?.dismiss()
            }
        }
    }
}
