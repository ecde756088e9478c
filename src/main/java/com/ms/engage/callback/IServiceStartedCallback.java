package com.ms.engage.callback;

/**
 * Told as the push service starts, is initialised and has completed its start.
 */
public interface IServiceStartedCallback {
	void onServiceStart();
	void onServiceInitialized();
	void onServiceStartCompleted();
}
