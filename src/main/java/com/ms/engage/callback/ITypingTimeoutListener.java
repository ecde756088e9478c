package com.ms.engage.callback;

/**
 * Told when a user's typing indicator timed out.
 */
public interface ITypingTimeoutListener {
	void typingTimedOut(String userId);
}
