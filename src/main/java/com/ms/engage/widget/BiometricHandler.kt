/*
 * Wraps an androidx BiometricPrompt for PasscodeScreen and forwards its error, failure and success
 * callbacks to mAuthentication. createBiometricPrompt must run first: it builds the prompt and
 * then the dialog text through createPromptInfo. After that, authenticateUser shows the prompt
 * with a crypto object. If the prompt was never built or no crypto object is given, it returns
 * false and shows nothing.
 */
package com.ms.engage.widget

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.ms.engage.R
import com.ms.engage.callback.BiometricsAuthentication
import com.ms.engage.ui.PasscodeScreen

class BiometricHandler(
    var mContext: PasscodeScreen,
    var mAuthentication: BiometricsAuthentication
) {
    var biometricPrompt: BiometricPrompt? = null
    var promptInfo: BiometricPrompt.PromptInfo? = null

    fun authenticateUser(cryptoObject: BiometricPrompt.CryptoObject?): Boolean {
        if (biometricPrompt != null && cryptoObject != null) {
            biometricPrompt!!.authenticate(promptInfo!!, cryptoObject)
            return true
        }
        return false
    }

    fun cancelAuthentication() {
        biometricPrompt!!.cancelAuthentication()
    }

    fun createBiometricPrompt() {
        // The main executor makes the callbacks run on the UI thread of mContext.
        val executor = ContextCompat.getMainExecutor(mContext)
        val callback: BiometricPrompt.AuthenticationCallback =
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    mAuthentication.onAuthenticationError(errorCode, errString)
                }

                override fun onAuthenticationFailed() {
                    mAuthentication.onAuthenticationFailed()
                }

                // The AuthenticationResult is discarded; only the fact of success is passed on.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    mAuthentication.onAuthenticationSucceeded()
                }
            }
        biometricPrompt = BiometricPrompt(mContext, executor, callback)
        createPromptInfo()
    }

    fun createPromptInfo() {
        try {
            // The title puts the app name into the format string touch_id_alert_title.
            promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(
                    String.format(
                        mContext.getString(R.string.touch_id_alert_title),
                        mContext.getString(R.string.app_name)
                    )
                )
                .setSubtitle(mContext.getString(R.string.txt_authenticate_touchid))
                .setNegativeButtonText(mContext.getString(R.string.cancel_txt)).build()
        } catch (e: Exception) {

            // If building throws, promptInfo keeps its previous value and any authentication in
            // progress is cancelled.
            cancelAuthentication()
        }
    }
}
