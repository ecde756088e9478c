/*
 * Runs a four-digit PIN entry screen that sets a new passcode, or changes one after first checking
 * the stored PIN, and saves it under "passcode_lock_string" with "passcode_lock" set to true. The
 * on-screen digit buttons feed keypadListener, which fills the pin boxes and, at four digits,
 * posts one check that moves through the old-PIN, new-PIN and confirm steps. The current step is
 * held in newPasscode, passcodeSet and the prompt text. The integer "extraInfo" from the launch
 * intent chooses the ending: toasts and RESULT_OK for 0, a fingerprint dialog or result codes 100,
 * 200, 300 or 400 otherwise. callOnCreate must run before any input, because it wires the boxes
 * and buttons that later calls dereference.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.communication.PushService
import com.ms.engage.utils.Constants
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar

import java.lang.ref.WeakReference

/**
 * Screen for setting or changing the passcode (PIN). When a PIN is already set, the old PIN is verified first.
 */
@SuppressLint("ApplySharedPref")
open class SetPasscodeScreen : AppCompatActivity(), View.OnTouchListener, View.OnClickListener {
    /**
     * Custom toolbar wrapper built in callOnCreate; it sets the screen title to "change" or "set"
     * depending on passcodeSet.
     */
    private var toolBar: MAToolBar? = null
    /**
     * The four digit boxes, in order. Every slot is filled in callOnCreate, and the code reads
     * them with !! afterwards.
     */
    private var pinBoxes: Array<EditText?> = arrayOfNulls<EditText>(4)
    /**
     * Prompt label. Its text also acts as state: the old-PIN step is detected by the text
     * containing "old PIN".
     */
    private var promptView: TextView? = null
    /**
     * First entry of the new PIN, kept until the confirm entry is compared with it; it is reset to
     * null on a mismatch or while the old PIN is being checked.
     */
    private var newPasscode: String? = null
    /**
     * Digits typed so far, as a string; it starts as "" in callOnCreate and is reset to "" by
     * clearPinBoxes.
     */
    private var enteredPasscode: String? = null
    /**
     * Weak reference to this activity, set in onCreate before callOnCreate; it is cast to Context
     * or AppCompatActivity wherever one is needed.
     */
    internal var instance: WeakReference<Any>? = null
    /**
     * True only between onCreate and the first onStart, so that the first start does not forward
     * onStart to BaseActivity.
     */
    var isFromCreate: Boolean = false
    var errorString: String = ""

    /**
     * Launch mode read from the "extraInfo" intent extra, defaulting to 0. Value 0 shows the info
     * prompt and uses toasts and RESULT_OK, value 2 changes fingerprint handling, and other values
     * end with plain result codes.
     */
    internal var extraInfo: Int = 0
    /**
     * Whether a PIN was already saved ("passcode_lock" was true) when callOnCreate ran; when true,
     * the old PIN must be entered first.
     */
    private var passcodeSet = false
    /**
     * Shared by all ten digit buttons: it maps the clicked id to a digit, shows it in the next
     * box, and at four digits runs the step check.
     */
    private val keypadListener: View.OnClickListener = View.OnClickListener { v: View? ->
        val value = when (v!!.id) {
            R.id.button0 -> 0
            R.id.button1 -> 1
            R.id.button2 -> 2
            R.id.button3 -> 3
            R.id.button4 -> 4
            R.id.button5 -> 5
            R.id.button6 -> 6
            R.id.button7 -> 7
            R.id.button8 -> 8
            R.id.button9 -> 9
            else -> -1
        }
        // Appends the digit's decimal text, so "12" plus a tap on button 3 gives "123".
        enteredPasscode = enteredPasscode.toString() + value
        // The guard keeps the index within the four boxes, since a further tap can arrive before
        // the posted check clears the entry. For example, a length of 3 writes into box index 2.
        if (enteredPasscode!!.length <= 4) pinBoxes[enteredPasscode!!.length - 1]!!.setText("" + value)
        Log.v("PinView", "User entered digits=${enteredPasscode!!.length}")
        if (enteredPasscode!!.length >= 4) {
            // Posted instead of run at once, so the fourth digit is drawn before the boxes are
            // cleared or the screen finishes.
            Handler().post {
                val passcodeValue: String = enteredPasscode!!.trim { it <= ' ' }
                val pref = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE)
                val passcodeInPreference = pref.getString("passcode_lock_string", "")
                // Only an exact length of 4 is evaluated; a longer string built by extra taps
                // before the post runs ends in the length toast.
                if (passcodeValue.length == 4) {
                    // The old-PIN check applies only when a PIN exists and no new PIN is pending,
                    // and the prompt still asks for the old one.
                    if (newPasscode == null && passcodeSet) {
                        if (promptView!!.text.toString().contains("old PIN")) {
                            // Example: with "1234" stored, entering 1234 moves to the new-PIN
                            // prompt, while any other value shows a mismatch toast and keeps the
                            // old-PIN prompt.
                            if (passcodeInPreference == passcodeValue) {
                                newPasscode = null
                                promptView!!.setText(R.string.str_enter_new_passcode)
                                clearPinBoxes()
                            } else {
                                MAToast.makeText(
                                    applicationContext,
                                    getString(R.string.str_not_matching_passcode), Toast.LENGTH_LONG
                                )
                                clearPinBoxes()
                            }
                            return@post
                        }
                    }
                    // A pending newPasscode means this entry is the confirmation.
                    if (newPasscode != null && newPasscode!!.isNotEmpty()) {
                        if (passcodeValue == newPasscode) {
                            // commit() writes synchronously, so the PIN and the lock flag are
                            // stored before any dialog opens or the screen finishes.
                            val editor = pref.edit()
                            editor.putString("passcode_lock_string", newPasscode)
                            editor.putBoolean("passcode_lock", true)
                            editor.commit()
                            Utility.setIsPasscodeScreenShown(true, applicationContext)
                            // The fingerprint offer appears only on a first-time set (no earlier
                            // PIN) and only when the hardware flag equals 1.
                            if (!passcodeSet && EngageApp.hasFingerPrintHardwareSupport == 1) {
                                // In mode 2 the user is sent to showTouchIdConfigDialog when
                                // fingerprint permission is missing; otherwise the screen records
                                // that Touch ID was shown and finishes with result 100.
                                if (extraInfo == 2) {
                                    if (!Utility.checkForTouchIDPermission(instance!!.get() as Context)) {
                                        showTouchIdConfigDialog()
                                    } else {
                                        Utility.setTouchIDShown(true, applicationContext)
                                        setResult(100)
                                        finish()
                                    }
                                    return@post
                                }
                                // Builds the enable-fingerprint question from the shared
                                // touch_id_dialog layout: the confirmation area is shown and the
                                // error area hidden, and the result is left to the two button
                                // listeners.
                                val builder = Dialog(instance!!.get() as Context, R.style.nobackgroudDialog)
                                builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                builder.setContentView(R.layout.touch_id_dialog)
                                val colorDrawable = ColorDrawable(Color.TRANSPARENT)
                                builder.window!!.setBackgroundDrawable(colorDrawable)
                                builder.setCanceledOnTouchOutside(false)
                                builder.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                                val btn_yes = builder.findViewById<TextView>(R.id.txt_yes)
                                val btn_no = builder.findViewById<TextView>(R.id.txt_no)
                                val txt1 = builder.findViewById<TextView>(R.id.txt1)
                                val txt2 = builder.findViewById<TextView>(R.id.txt2)
                                txt1.text = String.format(getString(R.string.touch_id_alert_title), getString(R.string.app_name))
                                txt2.text = getString(R.string.touch_id_alert_msg)
                                btn_yes.text = getString(R.string.yes_txt)
                                btn_no.text = getString(R.string.no_txt)
                                var container = builder.findViewById<View>(R.id.lyt_confirmation)
                                container.visibility = View.VISIBLE
                                container = builder.findViewById(R.id.lyt_error)
                                container.visibility = View.GONE

                                builder.setOnDismissListener(DialogDismissDelegateListener(builder))
                                btn_yes.setOnClickListener(TouchIdEnableClickListener(this, builder))
                                btn_no.setOnClickListener(TouchIdSkipClickListener(this, builder))
                                builder.show()
                            } else if (extraInfo == 0) {
                                MAToast.makeText(instance!!.get() as Context, getString(R.string.str_pin_set), Toast.LENGTH_LONG)
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                setResult(200)
                                finish()
                            }
                        } else {
                            // On a confirm mismatch the new PIN is dropped, so the next four
                            // digits start the new-PIN step again.
                            newPasscode = null
                            promptView!!.setText(R.string.str_not_matching_new_passcode)
                            clearPinBoxes()
                        }
                    } else {
                        // First new-PIN entry: a value equal to the stored PIN is refused and the
                        // step repeats. Example: changing "1234" to "1234" is rejected, while
                        // "5678" is kept and the confirm prompt appears.
                        if (passcodeInPreference == passcodeValue) {
                            MAToast.makeText(applicationContext, getString(R.string.str_enter_new_passcode), Toast.LENGTH_SHORT)
                            clearPinBoxes()
                        } else {
                            newPasscode = passcodeValue
                            promptView!!.text = getString(
                                R.string.confirm_pin_str
                            )
                            clearPinBoxes()
                        }
                    }
                } else {
                    MAToast.makeText(
                        applicationContext,
                        getString(R.string.str_passcode_length_validation),
                        Toast.LENGTH_LONG
                    )
                    clearPinBoxes()
                }
            }
        } else {
            // Below four digits, focus moves to the next empty box, whose index equals the current
            // length (0 to 3).
            pinBoxes[enteredPasscode!!.length]!!.requestFocus()
        }
    }

    /**
     * Wires the screen: it reads the saved lock flag and the launch mode, sets the title and
     * prompts, registers the boxes and keypad, and selects the old-PIN step when a PIN exists. It
     * must run before any keypad or clear call.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun callOnCreate() {
        promptView = findViewById(R.id.passcodelock_prompt)
        passcodeSet = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean(
            "passcode_lock", false
        )
        val toolbar = findViewById<Toolbar>(R.id.headerBar)
        toolBar = MAToolBar(instance!!.get() as AppCompatActivity, toolbar)
        val title = if (passcodeSet) getString(R.string.str_change_pin) else getString(
            R.string.str_set_passcode
        )
        // App type 6 turns on the shared bottom-navigation flag on BaseActivity.
        if (EngageApp.getAppType() == 6) BaseActivity.isBottomNavigationOn = true
        toolBar!!.setActivityName(title, instance!!.get() as AppCompatActivity)
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // The extra is read only when present, so extraInfo stays 0 otherwise.
                if (bundle["extraInfo"] != null)
                    extraInfo = (bundle["extraInfo"] as Int?)!!
            }
            if (extraInfo == 0) {
                findViewById<TextView>(R.id.passcode_more_info_prompt).visibility = View.VISIBLE
                // Called before EngageApp.hasFingerPrintHardwareSupport is read just below; the
                // info text differs for fingerprint-capable devices.
                Utility.hasFingerPrintHardwareSupport(instance!!.get() as Context)
                if (EngageApp.hasFingerPrintHardwareSupport == 1) {
                    findViewById<TextView>(R.id.passcode_more_info_prompt).text = String.format(
                        getString(R.string.pincode_touch_policy_change_msg),
                        Utility.getApplicationName(instance!!.get() as Context)
                    )
                } else findViewById<TextView>(R.id.passcode_more_info_prompt).text = String.format(
                    getString(
                        R.string.pincode_policy_change_msg
                    ), Utility.getApplicationName(instance!!.get() as Context)
                )
                promptView!!.text = getString(R.string.enter_your_pin_str)
            } else {
                findViewById<TextView>(R.id.passcode_more_info_prompt).visibility = View.GONE
                promptView!!.text = getString(R.string.enter_your_pin_str)
            }
        }
        enteredPasscode = ""
        // Each box gets the touch listener, which consumes down and up events; together with the
        // hidden soft input, this leaves the on-screen buttons as the only way to enter digits.
        pinBoxes[0] = findViewById<EditText>(R.id.pinBox0).apply {
            setOnTouchListener(this@SetPasscodeScreen)
            requestFocus()
        }
        pinBoxes[1] = findViewById<EditText>(R.id.pinBox1).apply {
            setOnTouchListener(this@SetPasscodeScreen)
        }
        pinBoxes[2] = findViewById<EditText>(R.id.pinBox2).apply {
            setOnTouchListener(this@SetPasscodeScreen)
        }
        pinBoxes[3] = findViewById<EditText>(R.id.pinBox3).apply {
            setOnTouchListener(this@SetPasscodeScreen)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        findViewById<View>(R.id.button0).setOnClickListener(keypadListener)
        findViewById<View>(R.id.button1).setOnClickListener(keypadListener)
        findViewById<View>(R.id.button2).setOnClickListener(keypadListener)
        findViewById<View>(R.id.button3).setOnClickListener(keypadListener)
        findViewById<View>(R.id.button4).setOnClickListener(keypadListener)
        findViewById<View>(R.id.button5).setOnClickListener(keypadListener)
        findViewById<View>(R.id.button6).setOnClickListener(keypadListener)
        findViewById<View>(R.id.button7).setOnClickListener(keypadListener)
        findViewById<View>(R.id.button8).setOnClickListener(keypadListener)
        findViewById<View>(R.id.button9).setOnClickListener(keypadListener)
        // Erase drops the last digit and clears and focuses the box at the new length. For
        // example, "123" becomes "12" and box index 2 is emptied; on an empty entry nothing
        // happens.
        findViewById<View>(R.id.button_erase).setOnClickListener {
            if (enteredPasscode!!.isNotEmpty()) {
                enteredPasscode = enteredPasscode!!.substring(0, enteredPasscode!!.length - 1)
                pinBoxes[enteredPasscode!!.length]!!.setText("")
                pinBoxes[enteredPasscode!!.length]!!.requestFocus()
            }
        }
        // Switches the prompt to the old-PIN text, which the keypad check matches by "old PIN".
        if (passcodeSet) {
            newPasscode = null
            promptView!!.setText(getString(R.string.enter_your_old_pin_str))
            clearPinBoxes()
        }
    }

    /**
     * Empties all four boxes, resets the typed digits to "" and returns focus to the first box; it
     * needs callOnCreate to have filled pinBoxes.
     */
    private fun clearPinBoxes() {
        pinBoxes[0]!!.setText("")
        pinBoxes[1]!!.setText("")
        pinBoxes[2]!!.setText("")
        pinBoxes[3]!!.setText("")
        enteredPasscode = ""
        pinBoxes[0]!!.requestFocus() //Move the focus
    }

    //Not using..
    override fun onClick(v: View) {}

    /**
     * Returns true for ACTION_DOWN and ACTION_UP, so pin boxes consume taps instead of handling
     * them as edit touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP)
    }

    /**
     * Asks the user to configure fingerprint after the PIN is saved. "Configure" opens system
     * settings in mode 0, handled in onActivityResult with request 500, and otherwise finishes
     * with 400.
     */
    internal fun showTouchIdConfigDialog() {
        val builder = Dialog(instance!!.get() as Context, R.style.nobackgroudDialog)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.setContentView(R.layout.touch_id_dialog)
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        builder.window!!.setBackgroundDrawable(colorDrawable)
        builder.setCanceledOnTouchOutside(false)
        builder.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val btn_yes = builder.findViewById<TextView>(R.id.txt_yes)
        val btn_no = builder.findViewById<TextView>(R.id.txt_no)
        val txt1 = builder.findViewById<TextView>(R.id.txt1)
        val txt2 = builder.findViewById<TextView>(R.id.txt2)
        txt1.text = getString(R.string.touch_id_not_configure_title)
        txt2.text = getString(R.string.str_touchid_want_configured)
        btn_yes.text = getString(R.string.text_configure)
        btn_no.text = getString(R.string.text_later)
        var container = builder.findViewById<View>(R.id.lyt_confirmation)
        container.visibility = View.VISIBLE
        container = builder.findViewById(R.id.lyt_error)
        container.visibility = View.GONE

        builder.setOnDismissListener(DialogDismissListener(builder))
        btn_yes.setOnClickListener {
            if (extraInfo == 0) {
                builder.dismiss()
                startActivityForResult(Intent("android.settings.SETTINGS"), 500)
            } else {
                builder.dismiss()
                setResult(400)
                this@SetPasscodeScreen.finish()
            }
        }

        // "Later": mode 0 confirms with a toast and RESULT_OK, other modes return 100; in both
        // cases Touch ID is marked as not shown and the screen finishes.
        btn_no.setOnClickListener {
            if (extraInfo == 0) {
                this.setResult(Activity.RESULT_OK)
                MAToast.makeText(
                    instance!!.get() as Context, getString(
                        R.string.str_pin_set
                    ), Toast.LENGTH_LONG
                )
            } else {
                setResult(100)
            }
            builder.dismiss()
            Utility.setTouchIDShown(false, applicationContext)
            this@SetPasscodeScreen.finish()
        }
        builder.show()
    }

    /**
     * When its dialog is dismissed, calls dismiss on the dialog it holds.
     */
    internal class DialogDismissListener(private val dialog: Dialog) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            this.dialog.dismiss()
        }
    }

    /**
     * Loads the layout. Input wiring happens only when PushService reports it is running;
     * otherwise callOnCreate is skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate() - BEGIN")
        super.onCreate(savedInstanceState)
        isFromCreate = true
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.passcode_lock_layout)
        // Must be set before callOnCreate, which dereferences instance with !!.
        instance = WeakReference<Any>(this)
        if (PushService.isRunning) callOnCreate()
        Log.d(TAG, "onCreate() - END")
    }

    override fun onResume() {
        Log.d(TAG, "onResume() - BEGIN")
        super.onResume()
        Log.d(TAG, "onResume() - END")
    }

    override fun onStart() {
        Log.d(TAG, "onStart() - BEGIN")
        super.onStart()
        // The first start after onCreate is skipped. Later starts, such as returning from
        // settings, forward onStart to the live BaseActivity instance when one exists.
        if (isFromCreate) isFromCreate = false else if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance!!.get() != null) BaseActivity.baseIntsance!!.get()?.onStart()
        Log.d(TAG, "onStart() - END")
    }


    /**
     * Set by onNewIntent and read in finish.
     */
    private var bringToFrontOnFinish = false
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Bit test: any non-zero result means the delivered intent carried
        // FLAG_ACTIVITY_REORDER_TO_FRONT.
        if (intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT > 0) {
            bringToFrontOnFinish = true
        }
    }

    /**
     * After finishing, a screen that was reordered to the front and is not its task's root moves
     * its task back to the front.
     */
    override fun finish() {
        super.finish()
        // When this screen was reordered to the front, bring its task back to the front on finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isTaskRoot && bringToFrontOnFinish) {
            val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION)
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy() - BEGIN")

        // Mode 0 marks the app as minimized and not to be restored, with a synchronous commit.
        // Every mode clears ENTER_PIN_SHOWN.
        val uiPrefs = PulsePreferencesUtility.get(instance!!.get() as Context)

        if (extraInfo == 0) {
            val editor = uiPrefs.edit()
            editor.putBoolean("restoreAppState", false)
            editor.putBoolean("isMinimized", true)
            editor.commit()
        }

        uiPrefs.edit().putBoolean("ENTER_PIN_SHOWN", false).apply()

        super.onDestroy()
        Log.d(TAG, "onDestroy() - END")
    }

    /**
     * When the user leaves with Home or a similar action, the background job starts if a
     * PushService instance exists.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        Log.w("PassCodeScreen", "onUserLeaveHint")
        if (PushService.getPushService() != null) {
            PushService.getPushService().startBackgroundJob()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In mode 0, Back cancels, marks the base activity as performed and restarts the task
            // with DummyActivityForPassCode. Other modes return 300.
            if (extraInfo == 0) {
                setResult(Activity.RESULT_CANCELED)
                if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance?.get() != null) BaseActivity.baseIntsance!!.get()!!.isActivityPerformed =
                    true
                startActivity(Intent.makeRestartActivityTask(Intent(applicationContext, DummyActivityForPassCode::class.java).component))
            } else {
                setResult(300)
            }
            finish()
        }

        // Reached for every key, Back included, after the handling above.
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 500 is the return from system settings. Whether fingerprint permission is now
        // present decides the toast and the stored "isTouchIDSet" value, and the screen then
        // finishes with RESULT_OK either way.
        if (requestCode == 500) {
            val pref = SettingPreferencesUtility.get(this)
            if (Utility.checkForTouchIDPermission(instance!!.get() as Context)) {
                pref.edit().putBoolean("isTouchIDSet", true).apply()
                MAToast.makeText(
                    instance!!.get() as Context, getString(
                        R.string.str_touch_id_pin_set
                    ), Toast.LENGTH_LONG
                )
            } else {
                MAToast.makeText(
                    instance!!.get() as Context, getString(
                        R.string.str_pin_set
                    ), Toast.LENGTH_LONG
                )
                val editor = pref.edit()
                editor.putBoolean("isTouchIDSet", false)
                editor.commit()
            }
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
        Log.d(TAG, "onActivityResult() END")
    }

    companion object {
        /**
         * Log tag for the lifecycle and result messages.
         */
        const val TAG = "SetPassCodeScreen"
    }


}
