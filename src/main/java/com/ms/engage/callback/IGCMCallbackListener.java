package com.ms.engage.callback;

/**
 * Told when a cloud message (FCM) has arrived.
 */
public interface IGCMCallbackListener {
	void onGCMReceived();
}
