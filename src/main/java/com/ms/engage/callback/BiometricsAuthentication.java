package com.ms.engage.callback;

/**
 * Told of the result of a biometric authentication.
 */
public interface BiometricsAuthentication {
	void onAuthenticationSucceeded();
	void onAuthenticationFailed();
	void onAuthenticationError(int errorCode, CharSequence errString);
}
