/*
 * Callback that receives an integer recipient code when a conversations list is ready.
 */
package com.ms.officechat.communication;

public interface IGotConversationsListener {
	void gotConversationsList(int recipientCode);
}
