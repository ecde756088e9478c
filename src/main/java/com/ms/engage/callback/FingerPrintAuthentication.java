package com.ms.engage.callback;

/**
 * Told of the result of a fingerprint authentication.
 */
public interface FingerPrintAuthentication {
	void onAuthenticationSucceeded();
	void onAuthenticationFailed();
	void onAuthenticationError(int errorCode, CharSequence errString);
}
