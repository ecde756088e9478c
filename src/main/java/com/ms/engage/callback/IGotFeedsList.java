package com.ms.engage.callback;

/**
 * Told when the feed list has arrived.
 */
public interface IGotFeedsList {
	void gotFeedsList(int status, int type);
}
