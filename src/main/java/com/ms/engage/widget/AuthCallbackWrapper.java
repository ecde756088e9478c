/*
 * Adapts the platform BiometricPrompt callback to the FingerprintHandler. Each of the three
 * results is forwarded to handler.authentication, which is read when the callback fires, so a
 * listener set or cleared after the prompt starts still applies. A null listener drops the event.
 */
package com.ms.engage.widget;

import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

import androidx.annotation.RequiresApi;

/** Passes the biometric prompt's results on to the handler's FingerPrintAuthentication callback. */
@RequiresApi(api = Build.VERSION_CODES.P)
class AuthCallbackWrapper extends BiometricPrompt.AuthenticationCallback {

    private final FingerprintHandler handler;

    AuthCallbackWrapper(FingerprintHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (handler.authentication != null)
            handler.authentication.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        if (handler.authentication != null)
            handler.authentication.onAuthenticationFailed();
    }

    /**
     * The AuthenticationResult is not passed on; the listener only learns that authentication
     * succeeded.
     */
    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        if (handler.authentication != null)
            handler.authentication.onAuthenticationSucceeded();
    }
}
