package com.ms.engage.ui

import android.app.Dialog
import android.gesture.Gesture
import android.gesture.GestureLibraries
import android.gesture.GestureLibrary
import android.gesture.GestureOverlayView
import android.os.Bundle
import android.text.util.Linkify
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.callback.IPushNotifier
import com.ms.engage.communication.PushService
import com.ms.engage.utils.Constants
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * Acts as its own gesture, click and push listener, so the overlay and the push service hold this
 * activity directly.
 */
class About : BaseActivity(), IPushNotifier, View.OnClickListener, GestureOverlayView.OnGesturePerformedListener {
    private lateinit var gestureLibrary: GestureLibrary
    /**
     * Kept as a field so that listeners built in onGesturePerformed, such as the close-button
     * listener, can reach the dialog.
     */
    internal var optionsDialog: Dialog? = null
    private lateinit var gestureName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any other use, because every later lookup in this class goes through
        // instance.
        instance = WeakReference(this)
        Log.d("AppType"," "+EngageApp.getAppType())
        // The flag defaults to true when absent, so the bottom-navigation layout is used only when
        // bottom navigation is on and the flag was explicitly stored as false.
        val last = PulsePreferencesUtility.get(instance!!.get()!!).getBoolean("last_logged_in", true)
        if (isBottomNavigationOn && !last)
            setMenuDrawer(R.layout.about_layout)
        else
            setContentView(R.layout.about_layout)
        
        val mAToolBar = MAToolBar(instance!!.get() as AppCompatActivity?, findViewById<Toolbar>(R.id.headerbar))
        mAToolBar.setActivityName(getString(R.string.about_header), instance!!.get() as AppCompatActivity?, true)
        val siteLinkTextView: TextView = findViewById(R.id.about_sitelink)
        Linkify.addLinks(siteLinkTextView,Linkify.ALL)
        val appVersion: String? = Utility.getAppVersion(instance!!.get())
        // A null or empty version leaves the version view with its layout text.
        if (appVersion != null && appVersion.isNotEmpty()) {
            val copyrightTextView: TextView = findViewById(R.id.about_version)
            copyrightTextView.setText(String.format(getString(R.string.version), " $appVersion"))
        }
        val cal = Calendar.getInstance()
        val year : Int = cal.get(Calendar.YEAR)
        val dateTextView: TextView = findViewById(R.id.copyright_label)
        dateTextView.setText(String.format(getString(R.string.about_copyright_label), "$year"))
        dateTextView.setOnClickListener(AboutCopyrightClickListener)
        val supportlinkTextView: TextView = findViewById(R.id.about_supportlink)
        supportlinkTextView.setText(ConfigurationCache.domainSupportEmail)
        supportlinkTextView.visibility = View.VISIBLE
        Linkify.addLinks(supportlinkTextView,Linkify.ALL)
        gestureLibrary = GestureLibraries.fromRawResource(instance!!.get(), R.raw.gestures_quick)
        // If the raw gesture file cannot be loaded, the activity closes. finish() does not return
        // early, so the rest of onCreate still runs.
        if (!gestureLibrary.load()) {
            finish()
        }
        val gestures: GestureOverlayView=findViewById(R.id.gestures)
        gestures.addOnGesturePerformedListener(instance!!.get())
        // Compared case-insensitively with the recognized gesture's name in onGesturePerformed.
        gestureName = "quick"
    }

    // The "quick" gesture opens the domain selection dialog
    override fun onGesturePerformed(overlay: GestureOverlayView, gesture: Gesture) {
        val predictions = gestureLibrary.recognize(gesture)
        if (predictions.size > 0) {
            val prediction = predictions[0]
            // Only the first prediction is checked. It must score above 0.5, so a match with a
            // score of 0.4 opens nothing.
            if (prediction.score > 0.5 && gestureName.equals(prediction.name, true)) {
                optionsDialog = Dialog(this, R.style.CustomAlertDialogStyle)
                optionsDialog?.setContentView(R.layout.signout_dialog_layout)
                optionsDialog?.setTitle(R.string.str_select_domain)
                // Hides the layout's own title view.
                val view: View = optionsDialog!!.findViewById(R.id.title)
                view.visibility = View.GONE
                val hints: Array<String> = resources.getStringArray(R.array.url_filters_list)
                val domainUrlDataAdapter = ArrayAdapter(applicationContext, R.layout.single_choice_layout, hints)
                val lv = ListView(this)
                val bottomView: LinearLayout = layoutInflater.inflate(R.layout.environment_bottom_view, null) as LinearLayout
                val closeBtn = bottomView.findViewById(R.id.closeBtn) as Button
                val premiumCheck = bottomView.findViewById(R.id.chkbox1) as CheckBox
                // The checkbox starts from the stored value, which is false when absent, and
                // tapping anywhere on the footer row toggles it.
                premiumCheck.isChecked = PulsePreferencesUtility.get(instance!!.get()!!).getBoolean("show_oc_premium",false)
                val clickableView = bottomView.findViewById(R.id.bottom_layout) as RelativeLayout
                clickableView.setOnClickListener(CheckBoxToggleClickListener(premiumCheck))
                closeBtn.setOnClickListener(AboutPulseDismissClickListener(this))
                // The footer is added before the adapter is set, which older ListView versions
                // require.
                lv.addFooterView(bottomView)
                lv.adapter = domainUrlDataAdapter
                lv.choiceMode = ListView.CHOICE_MODE_SINGLE
                // The stored index defaults to 2. A value of -1 leaves every entry unchecked, and
                // any other value checks that row.
                var domainUrlIndex = SettingPreferencesUtility.get(instance!!.get()!!).getInt(Constants.DOMAIN_URL_PREF, 2)
                if(domainUrlIndex != -1)
                    lv.setItemChecked(domainUrlIndex,true)
                lv.onItemClickListener = DomainUrlItemClickListener
                val deleteTextLayout = optionsDialog!!.findViewById<LinearLayout>(R.id.delete_txt_layout)
                // The dialog's content area is emptied so that the list is its only child.
                deleteTextLayout.removeAllViews()
                deleteTextLayout.addView(lv)
                optionsDialog!!.show()
            }
        }
    }


    override fun onLowMemory() {
        Log.d("About","onLowMemory : BEGIN")
        Utility.handleLowMemory()
        super.onLowMemory()
        Log.d("About","onLowMemory : END")
    }

    override fun onClick(v: View) {

    }

    override fun gotPush(hm: HashMap<*, *>?) {
    }

    companion object {
        /**
         * A weak reference, so this static field does not keep a finished activity alive.
         */
        var instance: WeakReference<About>? = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // All menu items report the event as handled, but only the home button closes the
                // screen.
                isActivityPerformed = true
                finish()
                return true
            }

            else -> {
            }
        }
        return true
    }


    override fun onResume() {
        super.onResume()
        if (PushService.getPushService() != null)
            // Registered on resume and removed in onStop, so the activity receives push callbacks
            // only while it is active.
            PushService.getPushService()!!.registerPushNotifier(instance!!.get())
    }

    override fun onStop() {
        super.onStop()
        if (PushService.getPushService() != null)
            PushService.getPushService()!!.unRegisterPushNotifier(instance!!.get())
    }
}
