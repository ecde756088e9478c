package com.ms.engage.callback;

/**
 * Told when the task list has arrived.
 */
public interface IGotTasksList {
	void gotTaskList(int what);
}
