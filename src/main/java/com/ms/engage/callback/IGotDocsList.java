package com.ms.engage.callback;

/**
 * Told when the document list has arrived.
 */
public interface IGotDocsList {
	void gotDocsList(int responseCode);
}
