/*
 * Runs a two-step hashtag filter screen: a list fragment shown first, then a details fragment for
 * one category, each swapped into fragment_container under its own tag. The showingDetails flag
 * records which one is on screen, so back and home first return from details to the list and only
 * then close the activity. Cache results for request types 614 and 615 are posted to mHandler, and
 * handleUI refreshes the details fragment from them. Pressing Apply copies the details fragment's
 * selection into Cache and preferences, then finishes with RESULT_OK.
 */
package com.ms.engage.ui.hashtag

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.hashtag.fragment.HashTagsDetailsFragment
import com.ms.engage.ui.hashtag.fragment.HashTagsListFragment
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class HashTagFilter : EngageBaseActivity() {
    /**
     * Created in onCreate; the later non-null assertions on it rely on onCreate having run first.
     */
    var headerBar: MAToolBar? = null
    /**
     * True only while the details fragment is shown, which is the state the back and home handlers
     * test.
     */
    private var showingDetails = false

    /**
     * Read by updateHeaderBar to decide whether the Apply button is shown.
     */
    var isDirty = false
    var notShowSelection = false
    var mPrefs: SharedPreferences? = null
    /**
     * Lateinit, so it is assigned as the very first step of onCreate; reading it earlier throws.
     */
    lateinit var instance: WeakReference<AppCompatActivity>

    /**
     * Uses replace rather than a back stack, so returning from details is driven by showingDetails
     * instead of the fragment manager.
     */
    private fun showHashTagsList() {
        headerBar!!.setActivityName(getString(R.string.str_select_filter), instance.get(), true)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, HashTagsListFragment(), "HashTagsListFragment").commit()
    }

    fun attacheCategoryHashTags(categoryName: String) {
        findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
        val fragment: Fragment = HashTagsDetailsFragment()
        val b = Bundle()
        b.putString("hashtagID", categoryName)
        fragment.arguments = b
        // For example "SUPER" gives the super-hashtag title, while any other name, including an
        // empty one, gives the followed-by-me title.
        val title= when(categoryName) {
            "SUPER" -> getString(R.string.str_superhashtag)
            else -> getString(R.string.hashtags_followed_by_me)
        }
        headerBar!!.setActivityName(title, instance.get(), true)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "HashTagsDetailsFragment").commit()
        // Set after the commit so that the next back or home press returns to the list.
        showingDetails = true
    }

    override fun cacheModified(transaction: MTransaction): MResponse {
        Log.d("HashTagsActivity", "cacheModified() : BEGIN")
        val response = super.cacheModified(transaction)
        // Responses the base class has already handled are passed through untouched.
        if (!response.isHandled) {
            if (response.isError) {
                when (transaction.requestType) {
                    // Error case: the request type goes in arg1, 4 goes in arg2 and the error
                    // string goes in obj.
                    614, 615 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            2,
                            transaction.requestType, 4,
                            response.errorString
                        )
                    )
                    else -> super.cacheModified(transaction)
                }
            } else {
                when (transaction.requestType) {
                    // Success case: the same message shape, with 3 in arg2 and the transaction's
                    // extraInfo in obj.
                    614, 615 -> mHandler.sendMessage(
                        mHandler.obtainMessage(
                            2,
                            transaction.requestType, 3, transaction.extraInfo
                        )
                    )
                    else -> super.cacheModified(
                        transaction
                    )
                }
            }
        }
        Log.d("HashTagsActivity", "cacheModified() : END")
        return response
    }

    override fun handleUI(msg: Message?) {
        if (msg == null)
            return
        when (msg.what) {
            2 -> {
                when (msg.arg1) {
                    614, 615 -> {
                        // When the details fragment is not showing, the message is dropped.
                        val fragment = supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment") ?: return
                        if (fragment is HashTagsDetailsFragment) {
                            var zeroResult: Boolean? = false
                            // Only a Boolean obj updates isGotZero, so an error string leaves the
                            // flag unchanged, but the list is still reloaded.
                            if (msg.obj != null && msg.obj is Boolean) {
                                zeroResult = msg.obj as Boolean
                                fragment.isGotZero = zeroResult
                            }
                            fragment.setListData(true)
                        }
                    }
                    else -> super.handleUI(msg)
                }
            }
            else -> super.handleUI(msg)
        }
    }

    override fun onClick(view: View?) {
        if (view!!.id == R.id.action_btn) {
            // The tag is compared with the resource id R.string.str_apply, the same id that
            // updateHeaderBar passes for the button.
            if (view.tag == R.string.str_apply) {
                val fragment = supportFragmentManager.findFragmentByTag("HashTagsDetailsFragment")
                if (fragment is HashTagsDetailsFragment) {
                    Cache.selectedHashTag = fragment.selectedHashTag
                    // commit writes synchronously, so the choice is saved before finish runs.
                    mPrefs!!.edit().putString("HASH_TAG_SELECTED_ID", Cache.selectedHashTag).commit()
                }
                // The OK result is set even when no details fragment is present.
                setResult(Activity.RESULT_OK)
                isActivityPerformed = true
                finish()
            }
        }
        super.onClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that every later instance.get() in this activity sees
        // it.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hashtag_filter_screen)
        mPrefs = PulsePreferencesUtility.get(this)

        if (intent != null) {
            if (intent.extras != null) {
                notShowSelection = intent.extras!!.getBoolean("notShowSelection", false)
            }
        }
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar?.setActivityName(getString(R.string.str_select_filter), instance.get(), true)
        showHashTagsList()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the details view first, and only a second press finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (showingDetails) {
                showHashTagsList()
                showingDetails = false
                return true
            }
            isActivityPerformed = true
            finish()
            return true
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button follows the same two-step rule as the back key.
        if (item.itemId == android.R.id.home) {
            if (showingDetails) {
                showHashTagsList()
                showingDetails = false
                return true
            }
            isActivityPerformed = true
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun updateHeaderBar() {
        // The actions are cleared on every call, so the Apply button appears only while isDirty is
        // true.
        headerBar!!.removeAllActionViews()
        if (isDirty) {
            // This casts the activity to View.OnClickListener so that Apply clicks reach onClick
            // above.
            headerBar!!.setTextButtonAction(R.string.str_apply, getString(R.string.str_apply), instance.get() as View.OnClickListener)
        }
    }

}
