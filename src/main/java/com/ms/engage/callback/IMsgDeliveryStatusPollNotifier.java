package com.ms.engage.callback;

/**
 * Told when a poll of the delivery state of sent messages begins and ends.
 */
public interface IMsgDeliveryStatusPollNotifier {
	void pollBegin();
	void pollEnd();
}
