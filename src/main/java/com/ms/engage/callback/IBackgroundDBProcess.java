package com.ms.engage.callback;

/**
 * Told when the background database work (restoring the saved state) is done.
 */
public interface IBackgroundDBProcess {
	void onBackgroundDBProcessCompleted();
}
