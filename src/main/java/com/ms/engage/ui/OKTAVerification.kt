/*
 * Runs the second-factor verification screen, offering a push approval, a typed one-time code, or
 * both. onCreate reads the factor list from Cache.mfaFactor and binds the host activity, so it
 * must run before onActivityCreated. onActivityCreated then keeps the push and TOTP factor ids
 * whose provider matches the "provider" argument, and those ids decide which layouts are shown.
 * Both kinds of request are POSTed to the factor verify endpoint with this fragment as the OkHttp
 * Callback. onResponse tells them apart by the "token" tag: push replies re-poll every 4 seconds
 * while WAITING, and successful bodies go to the activity's handleVerificationResult.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.WebViewCookieHandler
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * One Callback instance serves both the push and the passcode requests, so onResponse and
 * onFailure must handle either kind of reply.
 */
class OKTAVerification : Fragment(), Callback {
    var hashMap: HashMap<*, *>? = null
    /**
     * Each element is cast to a HashMap and read for its "provider", "factorType" and "id" keys.
     */
    private var factors: ArrayList<*>? = null
    /**
     * An empty string means no matching factor of that type, which hides its layout and leaves no
     * id to put in the request URL.
     */
    private var pushFactorId = ""
    private var totpFactorId = ""
    /**
     * Becomes true on a REJECTED result or any errorCauses reply, and no shown code sets it back
     * to false. It is only checked before the next poll is scheduled.
     */
    private var stopPolling = false
    private val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull()!!
    lateinit var parentActivity: MFALoginAuthentication

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val identifier = requireArguments().getString("provider", "")
        requireView().findViewById<TextView>(R.id.title).text = getString(if (identifier == "GOOGLE") R.string.google_authentication else R.string.okta_verify)
        // If several factors of the same type match the provider, the last one in the list wins.
        for (factor in factors!!) {
            val i = (factor as HashMap<*, *>)
            if (identifier == i["provider"]) {
                if (i["factorType"].toString() == "push") {
                    pushFactorId = i["id"].toString()
                } else if (i["factorType"].toString() == "token:software:totp") {
                    totpFactorId = i["id"].toString()
                }
            }
        }
        if (parentActivity.allowRememberDevice) {
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility = View.VISIBLE
            // A positive lifetime is shown through TimeUtility.formatTimeDay inside the
            // keep_session_7days format. Zero or a negative value falls back to the generic
            // keep_session_again text.
            if (parentActivity.rememberDeviceLifetimeInMinutes > 0) {
                requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).text = String.format(getString(R.string.keep_session_7days), TimeUtility.formatTimeDay(parentActivity.rememberDeviceLifetimeInMinutes.toLong()))
            } else {
                requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).text = getString(R.string.keep_session_again)
            }
        } else {
            requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility = View.GONE
        }
        // The separator is hidden only when push is the sole option; when only TOTP exists it
        // stays visible.
        if (pushFactorId.isNotEmpty() && totpFactorId.isEmpty()) {
            requireView().findViewById<TextView>(R.id.or_layout).visibility = View.GONE
        }
        if (pushFactorId.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.sendPushLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.sendPushLayout).visibility = View.VISIBLE
        }
        if (totpFactorId.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.codeVerifyLayout).visibility = View.VISIBLE
        }
        requireView().findViewById<AppCompatButton>(R.id.sendPush).setOnClickListener {
            parentActivity.showProgressBar()
            requireView().findViewById<AppCompatButton>(R.id.sendPush).isEnabled = false
            // The request is built before the label changes, so the first tap still shows the
            // original text and gets no "/resend" suffix. After the 10-second timer sets
            // str_resend_push, later taps append "/resend".
            sendPushRequest(true)
            requireView().findViewById<AppCompatButton>(R.id.sendPush).text = getString(R.string.str_push_sent)
            // Re-enables the button 10000 ms later so pushes cannot be sent back to back.
            requireView().findViewById<AppCompatButton>(R.id.sendPush).postDelayed({
                // The view may already be gone when the delay ends
                view?.findViewById<AppCompatButton>(R.id.sendPush)?.let {
                    parentActivity.hideProgressBar()
                    it.isEnabled = true
                    it.text = getString(R.string.str_resend_push)
                }
            }, 10000)
        }
        // An empty field only shows an inline error. With no network the tap does nothing and
        // shows no message.
        requireView().findViewById<AppCompatButton>(R.id.verify).setOnClickListener {
            val verificationCode = requireView().findViewById<TextInputLayout>(R.id.verificationCode)
            val editText = verificationCode.editText
            if (editText!!.text.isEmpty()) {
                verificationCode.requestFocus()
                verificationCode.error = getString(R.string.please_enter_code)
            } else if (Utility.isNetworkAvailable(context)) {
                sendVerifiesCodeReq(editText.text.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs "_embedded" to be a HashMap in the cached factor response; if its "factors" entry
        // is absent, factors stays null and the loop in onActivityCreated throws.
        val embedded = Cache.mfaFactor["_embedded"] as HashMap<*, *>
        factors = embedded["factors"] as ArrayList<*>?
        parentActivity = activity as MFALoginAuthentication
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.okat_verficaton, container, false)
    }

    /**
     * Runs on an OkHttp worker thread, so the dialog is posted to the UI thread. onResponse also
     * routes unparsable bodies here.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        if (activity == null || !UiUtility.isActivityAlive(activity)) {
            return
        }
        ProgressDialogHandler.dismiss(activity, "1")
        activity?.runOnUiThread { showError(e.localizedMessage ?: e.toString()) }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body can be read only once, so the same string is parsed here and passed on to
        // handleVerificationResult.
        val strBody = response.body!!.string()
        val jsonObject: JSONObject
        jsonObject = try {
            JSONObject(strBody)
        } catch (e: JSONException) {
            onFailure(call, IOException(e))
            return
        }
        if (activity == null || !UiUtility.isActivityAlive(activity)) {
            return
        }
        // Only sendPushRequest sets the "token" tag, so this branch handles push replies and the
        // else branch handles passcode replies.
        if (call.request().tag() != null && call.request().tag() == "token") {
            if (jsonObject.has("factorResult") && jsonObject.getString("factorResult") == "WAITING") {
                // Keep polling while the push has not been answered yet
                if (!stopPolling) {
                    // Posting on the view's handler runs the next poll on the main thread. Each
                    // WAITING reply schedules exactly one follow-up request, so the chain
                    // continues until the result changes, an error stops it, or the network check
                    // in sendPushRequest fails.
                    requireView().findViewById<AppCompatButton>(R.id.verify).postDelayed({ sendPushRequest(false) }, 4000)
                }
            } else if (jsonObject.has("factorResult") && jsonObject.getString("factorResult") == "REJECTED") {
                activity?.runOnUiThread {
                    val mDialog = UiUtility.showAlertDialog(activity, getString(R.string.reject_push_msg), "")
                    stopPolling = true
                    // Confirming the rejection switches the activity back to its factor list
                    // through handleBack.
                    mDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { _, _ ->
                        (activity as MFALoginAuthentication).isListFragment = true
                        (activity as MFALoginAuthentication).handleBack()
                    }
                    mDialog.setCanceledOnTouchOutside(false)
                }
            } else if (jsonObject.has("status") && jsonObject.getString("status") == "SUCCESS") {
                (activity as MFALoginAuthentication).handleVerificationResult(strBody)
            }
            // Checked separately from factorResult. The message comes from the first cause's
            // errorSummary, otherwise from the top-level errorSummary. For example, an empty
            // errorCauses array with a top-level errorSummary shows that summary, and if neither
            // exists no dialog appears.
            if (jsonObject.has("errorCauses")) {
                stopPolling = true
                activity?.runOnUiThread {
                    val errorCauses = jsonObject.getJSONArray("errorCauses")
                    var errorMsg = ""
                    if (errorCauses.length() > 0) {
                        val errorCauseJSONObject = errorCauses[0] as JSONObject
                        errorMsg = if (errorCauseJSONObject.has("errorSummary")) errorCauseJSONObject.getString("errorSummary") else ""
                    }
                    if (errorMsg.isEmpty() && jsonObject.has("errorSummary")) {
                        errorMsg = jsonObject.getString("errorSummary")
                    }
                    if (errorMsg.isNotEmpty()) {
                        showError(errorMsg)
                    }
                }
            }
        } else {
            // For the passcode, any reply without errorCauses is handed to the activity as the
            // verification result, whatever its status.
            if (jsonObject.has("errorCauses")) {
                stopPolling = true
                activity?.runOnUiThread {
                    val errorCauses = jsonObject.getJSONArray("errorCauses")
                    var errorMsg = ""
                    if (errorCauses.length() > 0) {
                        val errorCauseJSONObject = errorCauses[0] as JSONObject
                        errorMsg = if (errorCauseJSONObject.has("errorSummary")) errorCauseJSONObject.getString("errorSummary") else ""
                    }
                    if (errorMsg.isEmpty() && jsonObject.has("errorSummary")) {
                        errorMsg = jsonObject.getString("errorSummary")
                    }
                    if (errorMsg.isNotEmpty()) {
                        showError(errorMsg)
                    }
                }
            } else {
                (activity as MFALoginAuthentication).handleVerificationResult(strBody)
            }
            // Closes the "1" progress dialog opened by sendVerifiesCodeReq, whether the reply was
            // an error or a result.
            ProgressDialogHandler.dismiss(activity, "1")
        }
    }

    /**
     * With no network no request is sent, which also ends any polling chain that called this
     * method.
     */
    private fun sendPushRequest(isResend: Boolean) {
        if (Utility.isNetworkAvailable(context)) {
            val client = OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
            val builder = Request.Builder()
            val factorId = pushFactorId
            // Remember-device counts only when the checkbox is both visible and checked. The
            // passcode request reads isChecked alone.
            val rememberThisDevice = requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).visibility == View.VISIBLE && requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked
            // For example, a factor id "abc" on a resend tap with the box unchecked gives
            // connectedOtaUrl + "/api/v1/authn/factors/abc/verify/resend?rememberDevice=false".
            // Polls pass isResend = false and never add "/resend".
            val url = (activity as MFALoginAuthentication).connectedOtaUrl + "/api/v1/authn/factors/" + factorId + "/verify" + (if (requireView().findViewById<AppCompatButton>(R.id.sendPush).text == getString(R.string.str_resend_push) && isResend) "/resend" else "") + "?rememberDevice=$rememberThisDevice"
            builder.url(url)
            Log.e(TAG, url)
            builder.addHeader("Accept", "application/json")
            builder.addHeader("Content-Type", "application/json")
            val stateToken = Cache.mfaFactor["stateToken"] as String
            client.cookieJar
            // Sends the cached stateToken, which ties this call to the ongoing login, along with
            // the same remember flag used in the query string.
            val body = "{\"stateToken\":\"$stateToken\",\"rememberDevice\":$rememberThisDevice}"
            builder.post(RequestBody.create(jsonMediaType, body))
            // This tag is what onResponse uses to choose the push branch.
            builder.tag("token")
            client.newCall(builder.build()).enqueue(this)
        }
    }

    private fun sendVerifiesCodeReq(passCode: String) {
        Utility.hideKeyboard(activity)
        val client = OkHttpClient.Builder().cookieJar(WebViewCookieHandler()).build()
        val builder = Request.Builder()
        val factorId = totpFactorId
        val rememberDevice = requireView().findViewById<AppCompatCheckBox>(R.id.keepSession).isChecked
        val url = (activity as MFALoginAuthentication).connectedOtaUrl + "/api/v1/authn/factors/" + factorId + "/verify?rememberDevice=" + rememberDevice
        builder.url(url)
        Log.e(TAG, url)
        builder.addHeader("Accept", "application/json")
        builder.addHeader("Content-Type", "application/json")
        val stateToken = Cache.mfaFactor["stateToken"] as String
        client.cookieJar
        // JSONObject.quote wraps and escapes the typed code, so 123456 becomes "123456" in the
        // body.
        val body = "{\"stateToken\":\"$stateToken\", \"passCode\":${JSONObject.quote(passCode)},\"rememberDevice\":$rememberDevice}"
        builder.post(RequestBody.create(jsonMediaType, body))
        // The "1" key must match the dismiss calls in onResponse and onFailure.
        ProgressDialogHandler.show(activity, getString(R.string.processing_str), true, false, "1")
        client.newCall(builder.build()).enqueue(this)
    }

    /**
     * Builds a dialog, so it must be called on the UI thread; every caller wraps it in
     * runOnUiThread.
     */
    private fun showError(errorMsg: String?) {
        val mDialog = UiUtility.showAlertDialog(activity, errorMsg, "")
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        mDialog.setCanceledOnTouchOutside(false)
    }

    companion object {
        /**
         * Log tag used when the request URLs are logged.
         */
        const val TAG = "OKTAVerification"
    }
}
