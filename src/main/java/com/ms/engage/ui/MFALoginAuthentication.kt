/*
 * Runs the multi-factor sign-in step. It reads the factor list and the remember-device policy from
 * the response cached in Cache.mfaFactor. It then opens a verification fragment for a single
 * factor or a recognised pair of factors, and shows MFAListFragment otherwise. Every screen is
 * swapped into R.id.container. isListFragment records whether the list, or nothing, is on screen,
 * which tells handleBack whether to go back to factor selection or finish.
 * handleVerificationResult turns a verification reply holding a session token into a session
 * cookie and returns the reply to the caller through setResult.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.WebViewCookieHandler
import com.ms.engage.widget.MAToolBar
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class MFALoginAuthentication : BaseActivity(), View.OnClickListener {
    /**
     * True while the factor list is on screen, or when there is nothing to go back to. In that
     * state handleBack finishes the activity instead of showing the selection again.
     */
    var isListFragment = false
    /**
     * Remember-device policy read from the cached response. They stay false and 0 when the policy
     * or its keys are absent.
     */
    var allowRememberDevice = false
    var rememberDeviceLifetimeInMinutes = 0

    /**
     * Factors taken from _embedded.factors. They are set in onCreate before any verification
     * screen is attached, which the later !! uses rely on.
     */
    private var factorList: ArrayList<HashMap<String, Any?>>? = null

    lateinit var headerBar: MAToolBar
    /**
     * Read from preferences under "OKTA_URL", with an empty default.
     */
    var connectedOtaUrl: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mfa_screen_layout)
        headerBar = MAToolBar(
            this,
            findViewById<Toolbar>(R.id.toolbar)
        )
        headerBar.setActivityName(getString(R.string.sign_in_str), this, true)
        connectedOtaUrl =
            PulsePreferencesUtility.get(this).getString("OKTA_URL", "")

        // The cache holds the parsed MFA response as nested maps. The casts below assume that
        // exact shape and throw ClassCastException if it differs.
        val mfaList = Cache.mfaFactor

        if (mfaList != null) {
            if (mfaList["_embedded"] != null) {
                mfaList.let {
                    val obj = mfaList["_embedded"] as HashMap<String, Any>
                    factorList = obj["factors"] as ArrayList<HashMap<String, Any?>>
                    if (obj["policy"] != null) {
                        val policy = obj["policy"] as HashMap<String, Any>
                        if (policy["allowRememberDevice"] != null) allowRememberDevice =
                            policy["allowRememberDevice"] as Boolean
                        if (policy["rememberDeviceLifetimeInMinutes"] != null) rememberDeviceLifetimeInMinutes =
                            policy["rememberDeviceLifetimeInMinutes"] as Int
                    }

                    // With zero factors, handleBack sees isListFragment still false, so it calls
                    // selectMfaFactor, which shows an empty MFAListFragment.
                    if (factorList!!.size > 1) {
                        selectMfaFactor()
                    } else if (factorList!!.size == 1) {
                        val eachList = factorList!![0]
                        // Example: OKTA with push opens OKTAVerification, OKTA with SMS opens
                        // SMSVerification, and GOOGLE of any type opens OKTAVerification. Any
                        // other provider attaches nothing.
                        if (eachList["provider"].toString()
                                .equals("OKTA", ignoreCase = true) && !eachList["factorType"].toString()
                                .equals("SMS", ignoreCase = true)
                        ) {
                            attachedOKTAVerification(0, eachList["provider"].toString())
                        } else if (eachList["provider"].toString()
                                .equals("GOOGLE", ignoreCase = true)
                        ) {
                            attachedOKTAVerification(0, eachList["provider"].toString())
                        } else if (eachList["provider"].toString()
                                .equals("OKTA", ignoreCase = true)
                        ) {
                            attachedSMSVerification(
                                0,
                                eachList["provider"].toString()
                            )
                        }
                        // Set after attaching, overriding the false that the attach call set. Back
                        // then finishes, because a selection holding only this one factor has
                        // nothing else to offer.
                        isListFragment = true
                    } else {
                        handleBack()
                    }
                }
            }
        } else {
            // With no cached MFA data, marking the list as shown makes handleBack finish the
            // activity at once.
            isListFragment = true
            handleBack()
        }
    }

    // With exactly two factors, open the matching verification screen directly; otherwise show the factor list.
    private fun selectMfaFactor() {
        if (factorList!!.size == 2) {
            val factorTypeList = ArrayList<String>()
            val providerList = ArrayList<String>()

            for (factorsBean in factorList!!) {
                if (!factorTypeList.contains(factorsBean["vendorName"])) {
                    factorTypeList.add(factorsBean["factorType"].toString())
                    providerList.add(factorsBean["provider"].toString())
                }
            }

            // TOTP plus push opens the OKTA screen at index 0. The list is also marked as shown,
            // so back finishes the activity.
            if (factorTypeList.contains("token:software:totp") && factorTypeList.contains("push")) {
                attachedOKTAVerification(0, "OKTA")
                isListFragment = true
            } else if (factorTypeList.contains("push") && !factorTypeList.contains("token:software:totp")) {
                // Several of these branches can commit in turn, and the last replace is the one
                // left on screen. Example: push/GOOGLE with sms/OKTA attaches the GOOGLE screen,
                // skips OKTA because sms is present, and ends on SMSVerification.
                if (providerList.contains("GOOGLE")) {
                    attachedOKTAVerification(0, "GOOGLE")
                }

                if (providerList.contains("OKTA") && !factorTypeList.contains("sms")) {
                    attachedOKTAVerification(0, "OKTA")
                }

                if (factorTypeList.contains("sms")) {
                    attachedSMSVerification(0, "OKTA")
                }

                isListFragment = true
            } else {
                // Any other pair of factor types falls back to the list.
                isListFragment = true
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, MFAListFragment(), "MFAListFragment").commit()
            }
        } else {
            isListFragment = true
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, MFAListFragment(), "MFAListFragment").commit()
        }
    }

    /**
     * Shows OKTAVerification with the factor index and provider as arguments. Clearing
     * isListFragment makes back return to factor selection, unless the caller sets it true
     * afterwards.
     */
    fun attachedOKTAVerification(pos: Int, provider: String) {
        isListFragment = false
        val oktaVerification: Fragment = OKTAVerification()
        val b = Bundle()
        b.putInt("pos", pos)
        b.putString("provider", provider)
        oktaVerification.arguments = b
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, oktaVerification, "OKTAVerification").commit()
    }

    /**
     * Works like attachedOKTAVerification but shows SMSVerification. The bundle is filled after
     * being assigned, which still works because the fragment holds that same Bundle object.
     */
    fun attachedSMSVerification(pos: Int, provider: String) {
        isListFragment = false
        val b = Bundle()
        val verification: Fragment = SMSVerification()
        verification.arguments = b
        b.putInt("pos", pos)
        b.putString("provider", provider)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, verification, "SMSVerification").commit()
    }

    /**
     * The isInitialized check makes these calls no-ops if they come before onCreate assigns
     * headerBar.
     */
    fun hideProgressBar() {
        if (this::headerBar.isInitialized)
            headerBar.hideProgressLoaderInUI()
    }

    fun showProgressBar() {
        if (this::headerBar.isInitialized)
            headerBar.showProgressLoaderInUI()
    }

    /**
     * Hardware back and the toolbar home button both go to handleBack and report the event as
     * handled.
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleBack()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * From a verification screen this returns to factor selection. Otherwise it finishes without
     * setting a result, so the caller receives the default canceled result.
     */
    fun handleBack() {
        when {
            !isListFragment -> {
                selectMfaFactor()
            }

            else -> {
                isActivityPerformed = true
                finish()
            }
        }
    }

    /**
     * Acts only on a response containing "sessionToken". The token is saved and exchanged for a
     * session cookie, and the body is returned as the "result" extra with RESULT_OK. On any exception
     * the activity finishes with RESULT_CANCELED. execute() blocks, so this must run off the main
     * thread.
     */
    fun handleVerificationResult(string: String){
        if (string.contains("sessionToken")) {
            try {
                val otaUrl = PulsePreferencesUtility.get(this).getString("OKTA_URL", "")
                val json = JSONObject(string)
                PulsePreferencesUtility.get(this).edit().putString("SessionToken", "" + json["sessionToken"]).apply()

                val client = OkHttpClient.Builder()
                    .cookieJar(WebViewCookieHandler()).build()
                val request = Request.Builder()
                // The URL is OKTA_URL, then the session-cookie path constant, then the token, then
                // a fixed redirectUrl parameter.
                val url =
                    otaUrl + Constants.OKTA_GET_SESSION_COOKIE_API + json["sessionToken"] + "&redirectUrl=REDIRECT_URI"

                request.url(url)
                Log.e("SMSVerification", otaUrl!!)
                request.addHeader("Accept", "application/json")
                request.addHeader("Content-Type", "application/json")
                client.cookieJar
                request.get()
                // Any failure from here on, such as a network error or a null body, is caught
                // below and ends the activity with RESULT_CANCELED.
                val response = client.newCall(request.build()).execute()
                val tempStr = response.body!!.string()
                Log.e("SMSVerification", "" + response.code)
                val i = Intent()
                i.putExtra("result", tempStr)
                setResult(Activity.RESULT_OK, i)
                isActivityPerformed = true
                finish()
            } catch (e: Exception) {
                setResult(Activity.RESULT_CANCELED)
                isActivityPerformed = true
                finish()
            }
        } else return
    }

    override fun onClick(v: View?) {
    }
}
