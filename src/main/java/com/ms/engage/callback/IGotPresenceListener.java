package com.ms.engage.callback;

/**
 * Told when presence data has arrived.
 */
public interface IGotPresenceListener {
	void gotPresenceData();
}
