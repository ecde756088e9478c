package com.ms.engage.callback;

/**
 * Told when the colleague list has arrived.
 */
public interface IGotColleaguesListener {
	void gotColleaguesData();
}
