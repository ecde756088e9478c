package com.ms.engage.callback;

/**
 * Told when the number of queued push transactions changed.
 */
public interface IPushQueueSizeNotifier {
	void NotifyCount();
}
