package com.ms.engage.callback;

/**
 * Told when a background task has completed.
 */
public interface IAsyncTaskOnCompletionListener {
	void asyncTaskOnCompleted();
}
