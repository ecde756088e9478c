package com.ms.engage.callback;

/**
 * Told when the details of a colleague have arrived.
 */
public interface IGotColleagueDetailsNotifier {
	void gotColleagueDetails();
}
