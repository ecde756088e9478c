package com.ms.engage.callback;

/**
 * Told when the number of chosen users changed.
 */
public interface IUserCountChangeCallback {
	void userCountChange();
}
