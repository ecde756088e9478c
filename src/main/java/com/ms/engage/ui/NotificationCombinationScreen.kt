/*
 * Shows a chat notification list and a general notification list in two fragments, and keeps them
 * current. A refresh sends requests for unread conversations and for notifications, depending on
 * the app type, the chat flag and the server version. Request results arrive in cacheModified and
 * are posted to mHandler as what 1 messages. handleUI then rebuilds the matching fragment list and
 * hides the toolbar loader. Push, IM and feed-count callbacks are registered in onResume and lead
 * to the same rebuild helpers, always through the handler.
 */
package com.ms.engage.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageMMessage
import com.ms.engage.Cache.EngageNotification
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.callback.IGotIMPushCallback
import com.ms.engage.callback.IPushNotifier
import com.ms.engage.callback.IUpdateFeedCountListener
import com.ms.engage.communication.PushService
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference
import java.util.HashMap

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Acts as its own refresh, push and feed-count listener, so the service and feed code call back
 * into this activity while it is registered.
 */
class NotificationCombinationScreen : EngageBaseActivity(), SwipeRefreshLayout.OnRefreshListener, IPushNotifier,
    IUpdateFeedCountListener {
    /**
     * Nullable toolbar wrapper set in onCreate; onRefresh shows its progress loader and handleUI
     * hides it once a result message comes in.
     */
    var maHeaderBar: MAToolBar? = null
    /**
     * Weak self-reference assigned first in onCreate; every cast to a listener interface goes
     * through it, and reading it before onCreate throws because it is lateinit.
     */
    internal lateinit var instance: WeakReference<NotificationCombinationScreen>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.notifications_combination_list)

        maHeaderBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.headerBar))
        maHeaderBar!!.setActivityName(getString(R.string.str_notifications), instance.get() as AppCompatActivity, true, true)

        // Uses the same condition that onRefresh checks, so the chat fragment is removed exactly
        // when no unread-conversations request will be sent.
        if (EngageApp.getAppType() == 7 || !AppManager.isMangoChat) {
            val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.chatFragment)
            if (fragment != null) supportFragmentManager.beginTransaction().remove(fragment).commit()
            findViewById<View>(R.id.chatFragment).visibility = View.GONE
        }

        // On this server version the title changes and the notification fragment is removed;
        // onRefresh then skips both notification requests, so the remaining screen shows chats
        // only.
        if (Utility.isServerVersion13_2(instance.get() as Context)) {
            maHeaderBar!!.setActivityName(getString(R.string.uppercase_chat_notification), instance.get() as AppCompatActivity, true, true)
            val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.notificationFragment)
            if (fragment != null) supportFragmentManager.beginTransaction().remove(fragment).commit()
            findViewById<View>(R.id.notificationFragment).visibility = View.GONE
        }
        // Initial load; results come back asynchronously through cacheModified and handleUI.
        onRefresh()
    }


    override fun onPause() {
        super.onPause()
        // Sets the flag before calling overridePendingTransition so the exit uses the
        // stay/slide_down animation pair.
        isOverridePendingTransition = true
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onRefresh() {
        if (maHeaderBar != null)
            maHeaderBar!!.showProgressLoaderInUI()
        // Marks the chat fragment as waiting for a request before sending it; handleUI clears the
        // flag only when a 535 message arrives.
        if (EngageApp.getAppType() != 7 && AppManager.isMangoChat) {
            val chatScreenFragment = supportFragmentManager.findFragmentById(R.id.chatFragment)
            if (chatScreenFragment != null)
                (chatScreenFragment as ChatNotificationListFragment).setReqSend(true)
            RequestUtility.sendOCGetUnreadConversationsRequest(BaseActivity.baseIntsance.get() as ICacheModifiedListener, 0, applicationContext, "0", true, Cache.responseHandler)
        }
        // Both notification requests are sent together, and their results arrive separately (137
        // and 457 in handleUI).
        if (!Utility.isServerVersion13_2(instance.get() as Context)) {
            RequestUtility.sendNotificationsRequest(BaseActivity.baseIntsance.get() as ICacheModifiedListener, 0, BaseActivity.baseIntsance.get() as Context)
            RequestUtility.sendSpecialNotificationsRequest(BaseActivity.baseIntsance.get() as ICacheModifiedListener)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back finishes the activity itself and returns true, so the superclass never sees the
        // back key.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true
            finish()
            true
        } else super.onKeyDown(keyCode, event)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the activity but still falls through to the superclass handler.
        if (item.itemId == android.R.id.home) {
            isActivityPerformed = true
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onResume() {
        super.onResume()
        // Registration is skipped when no push service exists, so pushes and IMs then reach this
        // screen only if registered elsewhere.
        if (PushService.getPushService() != null) {
            PushService.getPushService()!!.registerPushNotifier(instance.get() as IPushNotifier)
            PushService.getPushService()!!.setGotIMListener(instance.get() as IGotIMPushCallback)
        }

        // Feed count changes then arrive in updateCounts.
        registerFeedCountListener(instance.get() as IUpdateFeedCountListener)
    }

    override fun onStop() {
        super.onStop()
        // Unregisters the push notifier and the feed-count listener that onResume registered.
        if (PushService.getPushService() != null) {
            PushService.getPushService()!!.unRegisterPushNotifier(instance.get() as IPushNotifier)
        }
        unRegisterFeedCountListener()
    }

    override fun onClick(v: View?) {
        // v must be non-null or this throws; the team-join buttons must carry their
        // EngageNotification as the view tag.
        when (v!!.id) {
            R.id.image_action_btn -> onRefresh()
            R.id.accept_team_join -> RequestUtility.acceptRejectTeamJoinRequest(instance.get() as ICacheModifiedListener, true, v.tag as EngageNotification)
            R.id.reject_team_join -> RequestUtility.acceptRejectTeamJoinRequest(instance.get() as ICacheModifiedListener, false, v.tag as EngageNotification)
            else -> super.onClick(v)
        }
    }


    override fun gotPush(hm: HashMap<Any?, Any?>?) {
        // An error code takes precedence over pushType; only the four listed codes post their text
        // as a what -1 message, which handleUI passes to the superclass.
        if (hm!!.containsKey("code")) {
            val errorCode = hm["code"] as String
            when (errorCode) {
                "MSSUB_001", "MSSUB_002", "ERR_001", "ERR_002" -> {
                    val message = hm["text"] as String
                    mHandler.sendMessage(mHandler.obtainMessage(-1, Toast.LENGTH_LONG, Toast.LENGTH_LONG, message))
                }
            }
        } else if (hm.containsKey("pushType")) {
            // The value must be an Int or the cast throws; types 7 and 8 both rebuild the chat
            // list and all other types are ignored.
            val pushType: Int = hm["pushType"] as Int
            when (pushType) {
                7 -> updateWhatsNewChats()
                8 -> updateWhatsNewChats()
            }
        }
    }

    override fun gotIM(msg: EngageMMessage) {
        Log.d("NotificationCombine", "gotIM() :: BEGIN ")
        var notificationType: Byte
        // Clears the posted system notification whose id is R.layout.dynamic_dashboard before the
        // message is examined, even when the method returns early.
        val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotifyMgr.cancel(R.layout.dynamic_dashboard)

        // For type 1, subtype 13 stops here, and subtypes 5 and 12 go to the superclass first but
        // still fall through. For example, type 1 with subtype 5 posts what 2 with both args 1,
        // which handleUI passes to super.handleUI.
        if (msg.type.toInt() == 1) {
            notificationType = msg.subType
            if (notificationType.toInt() == 13) {
                return
            } else if (notificationType.toInt() == 5 || notificationType.toInt() == 12)
                super.gotIM(msg)

            notificationType = msg.type
            val message = mHandler.obtainMessage(2, notificationType.toInt(), notificationType.toInt())
            mHandler.sendMessage(message)
        } else if (msg.subType.toInt() == 12 || msg.subType.toInt() == 5)
            handleLeaveConversationFlow(msg)
        else if (msg.type.toInt() != 3 && instance.get() != null && UiUtility.isActivityAlive(instance.get() as Activity))
            mHandler.sendMessage(mHandler.obtainMessage(1, 275, 275))

        Log.d("NotificationCombine", "gotIM() :: END")
    }

    // Posts the request result to the UI handler: what 1, arg1 the request type, arg2 3 on success or 4 on failure
    override fun cacheModified(transaction: MTransaction?): MResponse {
        if (transaction != null) {
            val response = transaction.mResponse
            // Responses already marked handled post nothing, but the superclass is still called
            // below.
            if (!response.isHandled) {
                val requestType = transaction.requestType
                // On error, 457 still posts arg2 3 while the others post 4; handleUI ignores arg2,
                // so an error rebuilds the same lists as a success. For example, a failed 414
                // posts (1, 414, 4), which rebuilds both lists.
                if (response.isError) {
                    when (requestType) {
                        275, 137 -> {
                            val message = mHandler.obtainMessage(
                                1,
                                requestType,
                                4
                            )
                            mHandler.sendMessage(message)
                        }

                        414 -> {
                            val message = mHandler.obtainMessage(
                                1,
                                requestType,
                                4
                            )
                            mHandler.sendMessage(message)
                        }

                        535 -> {
                            val message = mHandler.obtainMessage(
                                1,
                                requestType,
                                4
                            )
                            mHandler.sendMessage(message)
                        }

                        457 -> {
                            val message = mHandler.obtainMessage(
                                1,
                                requestType,
                                3
                            )
                            mHandler.sendMessage(message)
                        }
                    }
                } else when (requestType) {
                    275, 137 -> {
                        val oCMessage = mHandler.obtainMessage(
                            1,
                            requestType,
                            3
                        )
                        mHandler.sendMessage(oCMessage)
                    }

                    414 -> {
                        val gTMessage = mHandler.obtainMessage(
                            1,
                            requestType,
                            3
                        )
                        mHandler.sendMessage(gTMessage)
                    }

                    457 -> {
                        val spnMessage = mHandler.obtainMessage(
                            1,
                            requestType,
                            3
                        )
                        mHandler.sendMessage(spnMessage)
                    }

                    535 -> {
                        val announceHandler = mHandler.obtainMessage(
                            1,
                            requestType,
                            3
                        )
                        mHandler.sendMessage(announceHandler)
                    }
                }
            }
        }
        // Always delegates, whether or not a message was posted.
        return super.cacheModified(transaction)
    }

    /**
     * Runs on the handler's thread, so the fragment rebuilds here touch views safely from results
     * that cacheModified received off that thread.
     */
    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    // 535 first clears the chat fragment's waiting flag; 275 and 535 rebuild
                    // chats, 137 rebuilds notifications, and each of the three hides the loader.
                    275, 137, 535 -> {
                        if (message.arg1 == 535) {
                            val chatScreenFragment =
                                supportFragmentManager.findFragmentById(R.id.chatFragment)
                            if (chatScreenFragment != null)
                                (chatScreenFragment as ChatNotificationListFragment).setReqSend(false)

                        }
                        if (message.arg1 == 275 || message.arg1 == 535) {
                            buildChatList()
                        }
                        if (message.arg1 == 137) buildNotificationList()

                        if (maHeaderBar != null)
                            maHeaderBar!!.hideProgressLoaderInUI()
                    }
                    // A 414 result rebuilds both lists and hides the loader.
                    414 -> {
                        buildChatList()
                        buildNotificationList()
                        maHeaderBar!!.hideProgressLoaderInUI()
                    }
                    // A 457 result rebuilds the notification list without hiding the loader, since
                    // its request is paired with 137, which hides it.
                    457 -> buildNotificationList()
                }
            }
            else -> super.handleUI(message)
        }
    }

    /**
     * Does nothing when onCreate removed the chat fragment, so callers need no check of their own.
     */
    private fun buildChatList() {
        val chatScreenFragment = supportFragmentManager.findFragmentById(R.id.chatFragment)
        if (chatScreenFragment != null) {
            val chatFragment = chatScreenFragment as ChatNotificationListFragment
            chatFragment.buildList()
        }
    }

    /**
     * Does nothing when the notification fragment was removed for the 13.2 server case.
     */
    fun buildNotificationList() {
        val notificationFragment =
            supportFragmentManager.findFragmentById(R.id.notificationFragment)
        if (notificationFragment != null) {
            val notificationListFragment = notificationFragment as NotificationListFragment
            notificationListFragment.buildList()
        }
    }

    /**
     * Posts the rebuild to the handler because the feed-count callback may arrive on another
     * thread.
     */
    override fun updateCounts() {
        mHandler.post(object : Runnable {
            override fun run() {
                buildNotificationList()
            }
        })
    }

    /**
     * Also called from gotPush for push types 7 and 8; posting keeps the chat list rebuild on the
     * handler's thread.
     */
    override fun updateWhatsNewChats() {
        mHandler.post(object : Runnable {
            override fun run() {
                buildChatList()
            }
        })
    }

}
