package com.ms.engage.callback;

/**
 * Told when the conversation list has arrived.
 */
public interface IGotConversationsListener {
	void gotConversationsList(int code);
}
