/*
 * Ties one comment to its adapter so that a click passes that comment's fromUserId to the
 * adapter's openProfile; the clicked view is not used.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class ExpandableCommentAuthorClickListener implements View.OnClickListener {
	final CommentsExpandableListAdapter adapter;
	final Comment comment;

	ExpandableCommentAuthorClickListener(
			CommentsExpandableListAdapter adapter,
			Comment comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	public void onClick(View v) {
		// Opens the profile of the comment's author.
		CommentsExpandableListAdapter.openProfile(adapter, comment.fromUserId);
	}
}
