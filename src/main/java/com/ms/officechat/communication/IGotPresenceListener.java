/*
 * Callback with no arguments, invoked once presence data is available.
 */
package com.ms.officechat.communication;

public interface IGotPresenceListener {
	void gotPresenceData();
}
