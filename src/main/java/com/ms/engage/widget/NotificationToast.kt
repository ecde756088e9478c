/*
 * Shows in-app notification banners as a popup at the top of the current base activity and keeps
 * one pending item for replay. makeText starts the hide timer at once, while the touch handling,
 * the replacement of the previous popup and the actual show run later on the activity's handler.
 * lastToast is the popup that dismissPopUp closes; lastShownToast is the item that
 * showLastSeenToaster shows again with its remaining time.
 */
package com.ms.engage.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility

object NotificationToast {

    /**
     * Popup being shown; set in makeText's posted block and set to null by DismissListener.
     */
    internal var lastToast: RelativePopupWindow? = null
    /**
     * Item for replay; cleared by a tap, an upward swipe or HideRunnable, but not by
     * DismissListener, so it outlives a replaced popup.
     */
    var lastShownToast: MAToastItem? = null
    /**
     * Full display window in milliseconds, used by showLastSeenToaster to compute the time left.
     */
    const val delay = 10000L
    /**
     * The delay parameter shadows the constant and sets this popup's hide timeout; isNew false
     * marks a replay, and isImp adds a bold label rendered as HTML.
     */
    fun makeText(text: String?, intent: Intent, fromUserImageUrl: String?,fromUserName: String?,isImp: Boolean,delay: Long,isNew:Boolean = true) {

        try{
            // Without a base activity nothing is shown or recorded.
            if (BaseActivity.getBaseInstance() != null) {
                val activity = BaseActivity.getBaseInstance().get() as BaseActivity
                val notify = activity.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE)
                // In-app toasts are on unless the setting is stored as false.
                val notifyMessageOnApp = notify.getBoolean("notify_in_app_toaster", true)
                // Only the first pending item is recorded. Later toasts do not replace it until it
                // is cleared. It is recorded only when in-app toasts are turned on.
                if (lastShownToast == null && notifyMessageOnApp) {
                    lastShownToast = MAToastItem(text, intent, fromUserImageUrl,fromUserName,isImp)
                }
                if (notifyMessageOnApp) {

                    val inflater = LayoutInflater.from(activity)
                    val toastLayout = inflater.inflate(R.layout.notification_toast_layout, null)
                    val textView = toastLayout.findViewById<TextView>(R.id.toast_text)
                    val imageProfile = toastLayout.findViewById<SimpleDraweeView>(R.id.profile_img)
                    if(isImp){
                        // From API 24 a line break separates the bold label from the text; the
                        // older branch joins them directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            textView.text = KUtility.fromHtml("<b>" + activity.getString(R.string.str_imp_msg) + "</b><br>" + text, Html.FROM_HTML_MODE_LEGACY)

                        }
                        else
                        {
                            @Suppress("DEPRECATION")
                            textView.text = KUtility.fromHtml("<b>" + activity.getString(R.string.str_imp_msg) + "</b>" + text)
                        }
                    } else{
                        textView.text = text
                    }

                    val toast = RelativePopupWindow(activity)
                     toast.contentView = toastLayout
                     toast.width = ViewGroup.LayoutParams.MATCH_PARENT
                     toast.height = ViewGroup.LayoutParams.WRAP_CONTENT
                     toast.isOutsideTouchable = false
                     toast.isFocusable = false
                    toast.setBackgroundDrawable(null)
                    toast.animationStyle = R.style.Animations_PopDownMenu_Center

                    // A handler per call, so clearing it cancels only this toast's hide timer.
                    val h1 = Handler(activity.mainLooper)

                    // This block runs later on the activity's handler, after the dismiss listener
                    // and hide timer below are already set.
                    activity.mHandler.post(Runnable {
                        toastLayout.findViewById<View>(R.id.mainLayout)
                                .setOnTouchListener(object : View.OnTouchListener {
                                    var xPoint = 0f
                                    var yPoint = 0f

                                    // The tolerance is relative to the down point. For example,
                                    // down at x=200 with 10% allows lift at 181..219. Near the edge,
                                    // the platform touch slop is the minimum tolerance.
                                    fun approximatelyEqual(desiredValue: Float, actualValue: Float, tolerancePercentage: Float): Boolean {
                                        val diff = Math.abs(desiredValue - actualValue)
                                        return diff < Math.max(tolerancePercentage / 100 * desiredValue, ViewConfiguration.get(activity).scaledTouchSlop.toFloat())
                                    }

                                    @SuppressLint("ClickableViewAccessibility")
                                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                                        when (event!!.action) {
                                            // Consuming the down event lets this listener receive
                                            // the matching up event.
                                            MotionEvent.ACTION_DOWN -> {
                                                xPoint = event.x
                                                yPoint = event.y
                                                return true
                                            }
                                            MotionEvent.ACTION_UP -> {
                                                // A lift near the down point counts as a tap: open
                                                // the intent, close the popup, drop the pending item
                                                // and cancel the hide timer.
                                                return if (approximatelyEqual(xPoint, event.x, 10f) && approximatelyEqual(yPoint, event.y, 10f)) {
                                                    activity.startActivity(intent)
                                                    activity.isActivityPerformed = true
                                                    dismissPopUp()
                                                    lastShownToast = null
                                                    h1.removeCallbacksAndMessages(null)
                                                    true
                                                } else if (event.y < 0) {
                                                    dismissPopUp()
                                                    lastShownToast = null
                                                    h1.removeCallbacksAndMessages(null)
                                                    true
                                                } else {
                                                    false
                                                }
                                            }
                                        }
                                        return false
                                    }
                                })


                        // Must run before lastToast is reassigned, or the previous popup would not
                        // be closed here.
                        dismissPopUp()

                        lastToast = toast
                        imageProfile.visibility = View.VISIBLE
                        // Circle rounding applies only for photo shape 2 and only when rounding
                        // params already exist.
                        if (Utility.getPhotoShape(activity) === 2)
                        {
                            val roundingParams = (imageProfile.hierarchy as GenericDraweeHierarchy).roundingParams
                            if (roundingParams != null)
                            {
                                roundingParams.roundAsCircle = true
                                (imageProfile.hierarchy as GenericDraweeHierarchy).roundingParams = roundingParams
                            }
                        }
                        (imageProfile.hierarchy as GenericDraweeHierarchy).setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activity, fromUserName))
                        // Spaces are encoded before loading, e.g. a b.jpg becomes a%20b.jpg; null
                        // or default photos get an empty URI.
                        if (fromUserImageUrl != null && !Utility.isDefaultPhoto(fromUserImageUrl))
                        {
                            imageProfile.setImageURI(fromUserImageUrl.replace(" ".toRegex(), "%20"))
                        }
                        else
                        {
                            imageProfile.setImageURI("")
                        }

                            // If the activity is gone nothing is shown and no sound plays, but the
                            // hide timer still runs.
                            if (UiUtility.isActivityAlive(activity)) {
                                // Shown 50 ms after this block runs, pinned to the top with no
                                // offset.
                                Handler().postDelayed({
                                    toast.showAtLocation(toastLayout,Gravity.TOP, 0, 0);
                                }, 50)

                                // Only the first showing sets the start time, so a replay counts
                                // from the original display.
                                if(lastShownToast != null && lastShownToast?.startTime == 0L) {
                                    lastShownToast?.startTime = System.currentTimeMillis()
                                }
                                   // Replays stay silent; new toasts play sound and vibrate only
                                   // if that setting is on, which defaults to off.
                                   if (isNew) {
                                    val notifyPlaySound = activity.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE)
                                    if (notifyPlaySound.getBoolean("notify_play_sound", false)) {
                                        Utility.playMedia(activity,isImp)
                                        Utility.vibrateDevice(activity)
                                    }
                                }
                        }


                    })

                    toast.setOnDismissListener(DismissListener(h1))
                    h1.removeCallbacksAndMessages(null)
                    // Uses the delay parameter, e.g. a replay with 6000 ms left hides after 6000
                    // ms.
                    h1.postDelayed(HideRunnable(h1), delay)
                }
            }
        }catch (e:Exception){
            // Any exception is printed and no toast appears.
            e.printStackTrace()
        }

    }


    /**
     * Only closes the popup; lastToast is reset by its DismissListener.
     */
    fun dismissPopUp() {
        if (lastToast != null) {
            lastToast?.dismiss()
        }
    }

    /**
     * Shows the pending item again for what is left of its window, without sound.
     */
    fun showLastSeenToaster(){
        if(NotificationToast.lastShownToast != null) {
            // Shown 4000 ms ago gives 10000 - 4000 = 6000 ms; past the window the value is
            // negative, which Handler treats as no delay.
            val time = delay - (System.currentTimeMillis() - NotificationToast.lastShownToast?.startTime!!)
            Log.e("@@", time.toString())
            val text = NotificationToast.lastShownToast!!.text
            val intent = NotificationToast.lastShownToast?.intent!!
            val imageUrl = NotificationToast.lastShownToast!!.fromUserImageUrl
            val senderName = NotificationToast.lastShownToast!!.fromUserName
            makeText(text, intent, imageUrl, senderName, NotificationToast.lastShownToast?.isImp!!, time, false)
        }
    }
}
