/*
 * Opens ListMemberReactionListView for one comment after clearing the shared Cache.likeList. The
 * intent carries the comment id, the feed id, all six reaction counts and a "from" value taken
 * from the clicked view's tag.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

class ExpandableCommentReactionListClickListener implements View.OnClickListener {
	final CommentsExpandableListAdapter adapter;
	final Comment comment;

	ExpandableCommentReactionListClickListener(
			CommentsExpandableListAdapter adapter,
			Comment comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	public void onClick(View v) {
		Cache.likeList.clear();
		Intent i = new Intent((Context) adapter.activityRef.get(), ListMemberReactionListView.class);
		i.putExtra("commentId", ((MModel) comment).id);
		i.putExtra("feedId", adapter.feedId);

		// The counts are stored as strings under reactionCount, in the order like, superlike,
		// haha, yay, wow, sad.
		ArrayList<String> tempArray = new ArrayList<>();
		tempArray.add(String.valueOf(comment.likeCount));
		tempArray.add(String.valueOf(comment.superlikeCount));
		tempArray.add(String.valueOf(comment.hahaCount));
		tempArray.add(String.valueOf(comment.yayCount));
		tempArray.add(String.valueOf(comment.wowCount));
		tempArray.add(String.valueOf(comment.sadCount));

		i.putStringArrayListExtra("reactionCount", tempArray);
		// An untagged view sends 0. A tagged view must hold an Integer, because the tag is cast to
		// int.
		i.putExtra("from", v.getTag() != null ? (int) v.getTag() : 0);
		// Only a BaseActivity host gets isActivityPerformed set before the activity starts.
		if (adapter.activityRef.get() instanceof BaseActivity) {
			((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
		}
		((Activity) adapter.activityRef.get()).startActivity(i);
	}
}
