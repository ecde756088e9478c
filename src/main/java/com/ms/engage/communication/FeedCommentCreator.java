package com.ms.engage.communication;

import com.ms.engage.Cache.Comment;

/**
 * Builds the local comment shown at once while a new comment is being posted.
 */
public class FeedCommentCreator {

	public FeedCommentCreator() {
	}

	/**
	 * createdAt is in milliseconds (a ten-digit value in seconds is padded by Comment). The
	 * comment starts with the given like state and count.
	 */
	public Comment createComment(String commentId, String message, String senderName, String platform, String createdAt,
								 String fromUserId, String senderImgURL, boolean iLiked, int likeCount, boolean isEdited) {
		Comment comment = new Comment(commentId, message, senderName, platform, createdAt, fromUserId);
		comment.senderImgURL = senderImgURL;
		comment.iLiked = iLiked;
		comment.likeCount = likeCount;
		comment.isEdited = isEdited;
		comment.createdAt = comment.updatedAt;
		return comment;
	}
}
