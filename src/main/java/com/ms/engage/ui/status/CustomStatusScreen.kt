/*
 * Hosts a status list fragment and a status editor fragment in one container, and switches the
 * toolbar title and Done button to match whichever is shown. On creation it requests the recent
 * status list and shows a loader. Responses reach cacheModified, which posts messages to mHandler.
 * handleUI then hides the loader, refreshes the list or shows an error toast. Back, home and Done
 * all close the screen through handleBack, but a discard dialog comes first when the editor has an
 * emoji set.
 */
package com.ms.engage.ui.status

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class CustomStatusScreen : EngageBaseActivity() {
    var headerBar: MAToolBar? = null

    var selectedCustomStatus: CustomStatusModel? = null

    var isEditStatus = false //current screen will be edit or not

    private var dialog: Dialog? = null

    /**
     * Assigned first in onCreate; any read before that throws. Its referent is cast to Context,
     * Activity and several listener types, so this activity must keep implementing those.
     */
    lateinit var instance: WeakReference<Any>

    /**
     * Both base-class flags are set before finish() so they are already in place when the activity
     * closes.
     */
    private fun handleBack() {
        isOverridePendingTransition = true
        isActivityPerformed = true
        finish()
    }

    /**
     * Acts only on responses the base class left unhandled and posts them as what=1, arg1=request
     * type, arg2=3 for success or 4 for error. Only request 580 posts a success; a successful 582
     * posts nothing.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {
        val response = super.cacheModified(transaction)
        // Throws if the transaction is null.
        val requestType = transaction!!.requestType
        if (!response.isHandled) {
            val pkPacket = response
            if (pkPacket.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                var error: String? = response.errorString
                // Characters up to space are trimmed before the empty check, so a code of only
                // whitespace keeps the original error text.
                if (response.code != null && response.code.trim { it <= ' ' }.isNotEmpty()) {
                    val errorCode = response.code
                    // Clearing the text for code 1003 makes handleUI skip the toast for that
                    // error.
                    if (errorCode.equals("1003", ignoreCase = true)) {
                        error = null
                    }
                }
                when (requestType) {
                    580 -> mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, error))
                    582 -> mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, error))
                    else -> {}
                }
            } else {
                when (requestType) {
                    580 -> mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo))
                    else -> {}
                }
            }
        }
        return response
    }

    @Suppress("NAME_SHADOWING")
    override fun handleUI(message: Message?) {
        var message = message
        message = message!!
        // For 580 the loader is hidden on both outcomes, but the list is refreshed only on success
        // (arg2=3). For 582 only errors are acted on: the list is refreshed and a toast is shown
        // unless the error text was cleared.
        if (message.what == 1) {
            when (message.arg1) {
                580 -> {
                    headerBar!!.hideProgressLoaderInUI()
                    //this is handled only from the list screen
                    if (message.arg2 == 3) {
                        (supportFragmentManager.findFragmentByTag("CustomStatusListFragment") as CustomStatusListFragment?)?.setStatusList()
                    }
                }
                582 -> {
                    headerBar!!.hideProgressLoaderInUI()
                    if (message.arg2 == 4) {
                        (supportFragmentManager.findFragmentByTag("CustomStatusListFragment") as CustomStatusListFragment?)?.setStatusList()
                        if (message.obj != null) {
                            MAToast.makeText(instance.get() as Context?, message.obj.toString(), Toast.LENGTH_LONG)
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
     * Does nothing if no Done button has been added. updateHeaderBar adds one only for the editor.
     */
    fun isEnableDone(isEnable: Boolean) {
        (headerBar!!.getActionBtnTextByTag(R.string.done) as Button?)?.run {
            setTextColor(ContextCompat.getColorStateList(instance.get() as Context, R.color.action_button_text_selector))
            isEnabled = isEnable
        }
    }

    /**
     * This activity is both the toolbar action listener and the discard dialog's listener, so the
     * Done button and both dialog buttons arrive here.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        when (view!!.id) {
            R.id.action_btn -> {
                (supportFragmentManager.findFragmentByTag("SetCustomStatusFragment") as SetCustomStatusFragment?)?.onDoneClick()
                handleBack()
            }
            R.id.signout_yes_btn_id -> {
                handleBack()
                dialog?.dismiss()
            }
            R.id.signout_no_btn_id -> dialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the field is assigned before anything else in this method
        // reads it.
        instance = WeakReference(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_status_layout)
        headerBar = MAToolBar(instance.get() as AppCompatActivity?, findViewById<Toolbar>(R.id.customToolBar))
        if (intent != null && intent.extras != null) {
            // Defaults to false, so the list screen is shown unless the extra asks for edit mode.
            if ((intent.extras!!).containsKey("isEdit")) isEditStatus = intent.extras!!.getBoolean("isEdit", false)
        }
        RequestUtility.getRecentStatusList(instance.get() as ICacheModifiedListener?)
        headerBar!!.showProgressLoaderInUI()
        if (isEditStatus) setCustomStatusFragment() else {
            // The tag check stops a second list fragment from being added when fragments are
            // restored on recreation.
            if (supportFragmentManager.findFragmentByTag("CustomStatusListFragment") == null) {
                supportFragmentManager.beginTransaction().replace(R.id.container,
                        CustomStatusListFragment.getInstance(), "CustomStatusListFragment").commit()
                updateHeaderBar(true)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isEditStatus) {
                // The dialog's yes and no buttons are handled in onClick. In every case
                // super.onKeyDown still runs afterwards with the same key event.
                if ((supportFragmentManager.findFragmentByTag("SetCustomStatusFragment") as SetCustomStatusFragment?)?.isEmojiSet == true) {
                    val dialogBox = UiUtility.getDialogBox(instance.get() as Activity?, instance.get() as View.OnClickListener?, R.string.discard, R.string.str_cancel_edit_text)
                    dialog = dialogBox
                    dialog!!.show()
                } else {
                    Utility.hideKeyboard(instance.get() as Activity?)
                    handleBack()
                }
            } else {
                // Outside edit mode, back re-runs the list fragment's onResume before the base
                // class handles the key.
                supportFragmentManager.findFragmentByTag("CustomStatusListFragment")?.onResume()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var ret = true
        when (item.itemId) {
            android.R.id.home -> {
                // In edit mode, home finishes directly instead of popping the editor off the back
                // stack.
                if (isEditStatus) {
                    handleBack()
                    Utility.hideKeyboard(instance.get() as Activity?)
                } else {
                    isActivityPerformed = true
                    supportFragmentManager.findFragmentByTag("CustomStatusListFragment")?.onResume()
                    onBackPressed()
                }
            }
            else -> ret = super.onOptionsItemSelected(item)
        }
        return ret
    }

    fun setCustomStatusFragment() {
        // The editor is added on top of the list with a back stack entry, so popping it returns to
        // the list. The tag check prevents adding a duplicate.
        if (supportFragmentManager.findFragmentByTag("SetCustomStatusFragment") == null) {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out)
                    .add(R.id.container, SetCustomStatusFragment.getInstance(), "SetCustomStatusFragment")
                    .addToBackStack(null).commit()
            updateHeaderBar(false)
        }
    }

    fun updateHeaderBar(isListScreen: Boolean) {
        // Existing actions are cleared first so switching screens never leaves a stale Done
        // button.
        headerBar!!.removeAllActionViews()
        if (isListScreen) headerBar!!.setActivityName(getString(R.string.str_status_txt), instance.get() as AppCompatActivity?, true, true) else {
            // The title reads edit or new depending on whether the global Engage.customStatusModel
            // is set. It does not depend on isEditStatus, which only feeds the last flag.
            headerBar!!.setActivityName(getString(if (Engage.customStatusModel != null) R.string.str_edit_status_txt else R.string.str_new_status_txt), instance.get() as AppCompatActivity?, true, isEditStatus)
            headerBar!!.setLastActionTextBtn(R.string.done, getString(R.string.done), instance.get() as View.OnClickListener?)
        }
    }
}
