package com.ms.engage.callback;

/**
 * Told while the session is being re-established and when the log-in succeeded.
 */
public interface IRefreshListener {
	void loggingIn();
	void loggedInSuccessfully();
}
