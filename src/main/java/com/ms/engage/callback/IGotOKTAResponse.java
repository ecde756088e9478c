package com.ms.engage.callback;

/**
 * Receives the steps and the result of an OKTA (single sign-on) log-in.
 */
public interface IGotOKTAResponse {
	void gotOKTAResponse(String status, String url);
	void mfaParsing(boolean isMFAConfigured, String url);
	void presentProgressDialog(int position);
	void hideProgressDialog(int position);
}
