package com.ms.engage.callback;

/**
 * Told when a task has arrived over the push channel.
 */
public interface IGotTaskListener {
	void gotTask();
}
