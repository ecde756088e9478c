package com.ms.engage.callback;

/**
 * Told when the unread counts changed.
 */
public interface IUpdateFeedCountListener {
	void updateCounts();
	void updateWhatsNewChats();
}
