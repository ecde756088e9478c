package com.ms.engage.callback;

/**
 * Told by a feed's details screen that one of the feed's comments changed (liked, edited,
 * removed), so that a list showing the feed can refresh it.
 */
public interface FeedListener {
	void onCommentUpdated(String commentId);
}
