/*
 * Runs the SMS one-time-code step of a multi-factor login inside an MFALoginAuthentication
 * activity. onCreate reads the factor list from Cache.mfaFactor and must run before
 * onActivityCreated, which picks the SMS factor for the "provider" argument, sets up the
 * remember-device checkbox and description, and wires the send and verify buttons. Both buttons
 * POST the cached stateToken to the factor's verify endpoint and use this fragment as the OkHttp
 * Callback. onResponse shows any error summary, and passes a successful body to the activity only
 * for verify calls, which are told apart from send calls by the "req" tag.
 */
package com.ms.engage.ui

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.WebViewCookieHandler

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

class SMSVerification : Fragment(), Callback {
    /**
     * Used as the content type of both request bodies.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()!!
    /**
     * The selected SMS factor. It stays null when no factor matches the provider, and the
     * description then keeps its layout text.
     */
    var hashMap: HashMap<String, Any>? = null
    /**
     * Filled in onCreate from the "_embedded" map's "factors" entry.
     */
    private var factors: ArrayList<HashMap<String, Any>?>? = null
    /**
     * Set in onCreate by casting the host activity, so the fragment assumes that host.
     */
    lateinit var parentActivity: MFALoginAuthentication

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A missing argument gives "", which matches only a factor whose provider is also "".
        val provider = requireArguments().getString("provider", "")
        var i = 0
        // Every factor is checked, so if several match, the last one wins. For example, with
        // factors [push, sms, sms], the third entry is kept.
        while (i < factors!!.size) {
            val factor: HashMap<String, Any> = factors!![i]!!
            if (provider == factor["provider"] && factor["factorType"].toString() == "sms") {
                hashMap = factor
            }
            i++
        }

        // The checkbox is shown only when the activity allows remembering the device, and its
        // label depends on the lifetime.
        if (parentActivity.allowRememberDevice) {
            val rememberDevice = requireView().findViewById<AppCompatCheckBox>(
                R.id.keepSession
            )!!
            rememberDevice.visibility = View.VISIBLE
            // A positive lifetime is formatted as days by TimeUtility.formatTimeDay into the
            // keep_session_7days template. Zero or a negative value falls back to the generic
            // keep_session_again text.
            if (parentActivity.rememberDeviceLifetimeInMinutes > 0) {
                val message = getString(R.string.keep_session_7days)
                val finalMessage = String.format(
                    message, TimeUtility.formatTimeDay(
                        parentActivity.rememberDeviceLifetimeInMinutes.toLong()
                    )
                )
                rememberDevice.text = finalMessage
            } else rememberDevice.text = getString(R.string.keep_session_again)
        } else {
            val rememberDevice = requireView().findViewById<AppCompatCheckBox>(R.id.keepSession)
            rememberDevice!!.visibility = View.GONE
        }

        if (hashMap != null) {
            if (hashMap!!["profile"] != null) {
                // The profile map must hold a String under "phoneNumber", or the cast throws.
                val phoneNumber = (hashMap!!["profile"] as HashMap<*, *>)["phoneNumber"] as String
                val description = requireView().findViewById<TextView>(
                    R.id.description
                )
                val message = getString(R.string.str_verification)
                val finalMessage =
                    String.format(message, phoneNumber)
                // Parsed as HTML so that markup in the str_verification resource renders in the
                // TextView.
                description!!.text = KUtility.fromHtml(finalMessage)
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.sendCode)!!
            .setOnClickListener {
                // Shown here and hidden only by the delayed runnable below, not by the network
                // callbacks.
                parentActivity.showProgressBar()
                val sendCode = requireView().findViewById<AppCompatButton>(
                    R.id.sendCode
                )
                run {
                    sendCode!!.isEnabled = false
                    val client = OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
                    val request = Request.Builder()
                    val factorId = hashMap!!["id"] as String
                    // The button label chooses the endpoint. On the first click the path ends in
                    // /verify, and after the label has become resend_code it ends in
                    // /verify/resend. For example, factor "f1" gives …/factors/f1/verify, then
                    // …/factors/f1/verify/resend.
                    val url =
                        (activity as MFALoginAuthentication).connectedOtaUrl + "/api/v1/authn/factors/" + factorId + "/verify" + if (sendCode.text == getString(
                                R.string.resend_code
                            )
                        ) "/resend" else ""
                    Log.e(TAG, url)
                    request.url(url)
                    request.addHeader("Accept", "application/json")
                    request.addHeader("Content-Type", "application/json")
                    // The body is built by string concatenation, with the token placed between
                    // quotes.
                    val stateToken = Cache.mfaFactor.get("stateToken") as String
                    client.cookieJar
                    val requestBody =
                        "{\"stateToken\":\"" + stateToken + "\"}"
                    request.post(
                        RequestBody.create(
                            jsonMediaType,
                            requestBody
                        )
                    )
                    // The "req" tag makes onResponse skip handleVerificationResult for this send
                    // request.
                    request.tag("req")
                    client.newCall(request.build()).enqueue(this@SMSVerification)
                    // The button now stays disabled with this label until the runnable below runs.
                    sendCode.text = getString(R.string.str_code_sent)

                    // Re-enable the button after 10 seconds, if the view still exists
                    (view!!.findViewById<View>(R.id.sendCode).postDelayed({
                        val sendCode = view?.findViewById<AppCompatButton>(R.id.sendCode)
                        if (sendCode != null) {
                            // Switching the label to resend_code makes the next click hit the
                            // /resend path.
                            sendCode.isEnabled = true
                            sendCode.text = getString(R.string.resend_code)
                            parentActivity.hideProgressBar()
                        }
                    }, 10000))

                }

            }

        requireView().findViewById<AppCompatButton>(R.id.verify)!!
            .setOnClickListener {
                val layout = requireView().findViewById<TextInputLayout>(
                    R.id.verificationCode
                )
                // An empty field shows an inline error and sends nothing.
                if (layout!!.editText!!.text.length == 0) {
                    layout.requestFocus()
                    layout.error = getString(R.string.please_enter_code)
                } else if (Utility.isNetworkAvailable(context)) {
                    val code = layout.editText!!.text.toString()
                    Utility.hideKeyboard(activity)
                    val client = OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
                    val request = Request.Builder()
                    val factorId = hashMap!!["id"] as String
                    val rememberDevice = requireView().findViewById<AppCompatCheckBox>(
                        R.id.keepSession
                    )
                    // True only when the checkbox is both visible and checked, so a hidden
                    // checkbox never requests remembering.
                    val rememberMe =
                        rememberDevice?.visibility == View.VISIBLE && rememberDevice.isChecked
                    // The rememberMe flag is sent twice, as the rememberDevice query parameter and
                    // again in the JSON body.
                    val url =
                        (activity as MFALoginAuthentication).connectedOtaUrl + "/api/v1/authn/factors/" + factorId + "/verify?rememberDevice=" + rememberMe
                    request.url(url)
                    Log.e(TAG, url)
                    request.addHeader("Accept", "application/json")
                    request.addHeader("Content-Type", "application/json")
                    val stateToken = Cache.mfaFactor.get("stateToken") as String
                    client.cookieJar
                    // Holds the stateToken, the entered passCode and the boolean rememberDevice.
                    val requestBody = "{\"stateToken\":\"" + stateToken + "\", \"passCode\":\"" + code + "\",\"rememberDevice\":" + rememberMe + "}"
                    request.post(
                        RequestBody.create(jsonMediaType, requestBody)
                    )
                    // Key "1" pairs this dialog with the ProgressDialogHandler.dismiss calls in
                    // both callbacks.
                    ProgressDialogHandler.show(
                        activity,
                        getString(R.string.processing_str),
                        true,
                        false,
                        "1"
                    )
                    // No tag is set, so a successful response reaches handleVerificationResult.
                    client.newCall(request.build()).enqueue(this@SMSVerification)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Casts assume the cached MFA response holds an "_embedded" map whose "factors" entry is a
        // list of maps.
        val factorsMap = Cache.mfaFactor.get("_embedded") as HashMap<*, *>
        factors = factorsMap["factors"] as ArrayList<HashMap<String, Any>?>?
        parentActivity = activity as MFALoginAuthentication
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Only inflates the layout. All view wiring waits for onActivityCreated.
        return inflater.inflate(R.layout.sms_verficaton, container, false)
    }

    /**
     * Runs on an OkHttp thread. The progress dialog is dismissed first, and an alert is shown only
     * when the fragment is still attached and the exception has a non-empty message.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        ProgressDialogHandler.dismiss(activity, "1")
        val activity: Activity? = getActivity()
        val message = e.localizedMessage
        if (activity != null && !message.isNullOrEmpty()) {
            activity.runOnUiThread {
                val alertDialog = UiUtility.showAlertDialog(activity, message, "")
                alertDialog?.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.ok)
                ) { dialog, _ -> dialog.dismiss() }
            }
        }
    }

    /**
     * Runs on an OkHttp background thread. The body can be read only once, so it is kept in a
     * string for both branches.
     */
    override fun onResponse(call: Call, response: Response) {
        val body = response.body!!.string()
        val jsonObject = JSONObject(body)
        if (jsonObject.has("errorSummary")) {
            val activity: Activity? = getActivity()
            if (activity != null) {
                activity.runOnUiThread((Runnable {
                    // The first entry of errorCauses is preferred, and the top-level errorSummary
                    // is the fallback. For example, with causes [{errorSummary:"Invalid code"}],
                    // "Invalid code" is shown instead of the generic summary.
                    val errorCauses = jsonObject.getJSONArray("errorCauses")
                    var message = ""
                    if (errorCauses.length() > 0) {
                        val fObject = errorCauses[0] as JSONObject
                        if (fObject.has("errorSummary")) {
                            message = fObject.getString("errorSummary")
                        }
                    }
                    if (message.isEmpty() && jsonObject.has("errorSummary")) {
                        message = jsonObject.getString("errorSummary")
                    }
                    if (message.isNotEmpty()) {
                        val alertDialog = UiUtility.showAlertDialog(getActivity(), message, "")
                        alertDialog!!.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.ok)
                        ) { dialog, _ -> dialog.dismiss() }
                        // The dialog then closes only through its OK button.
                        alertDialog.setCanceledOnTouchOutside(false)
                    }
                }))
            }
        } else {
            // Send-code calls carry the "req" tag and stop here. Verify calls hand their body to
            // the activity.
            if (call.request().tag() != "req") {
                (activity as MFALoginAuthentication).handleVerificationResult(body)
            }
        }
        // Reached for both outcomes. For send-code calls no dialog was opened, so this has nothing
        // to close.
        ProgressDialogHandler.dismiss(activity, "1")
    }

    override fun onDestroyView() {
        // Adds nothing beyond the Fragment default.
        super.onDestroyView()
    }

    companion object {
        /**
         * Used as the log tag for the request URLs.
         */
        const val TAG = "SMSVerification"
    }
}
