/*
 * Opens ListMemberReactionListView for one comment. The intent carries the comment id, the
 * adapter's feed id, a fixed "from" value of R.string.str_downvote and the comment's reaction
 * counts, and the adapter's activity starts it.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

class CommentReactionsClickListener implements View.OnClickListener {
	final CommentsExpandableListAdapter adapter;
	final Comment comment;

	CommentReactionsClickListener(
			CommentsExpandableListAdapter adapter,
			Comment comment) {
		this.adapter = adapter;
		this.comment = comment;
	}

	public void onClick(View v) {
		// Emptying the shared list first means the new screen does not open with entries from an
		// earlier launch.
		Cache.likeList.clear();
		Intent i = new Intent((Context) adapter.activityRef.get(), ListMemberReactionListView.class);
		i.putExtra("commentId", ((MModel) comment).id);
		i.putExtra("feedId", adapter.feedId);
		i.putExtra("from", R.string.str_downvote);

		// The counts are added as strings in the order like, superlike, haha, yay, wow. The sad
		// count goes to FeedUtils.addReactionExtra separately, along with the list, the intent and
		// the key reactionCount.
		ArrayList<String> tempArray = new ArrayList<>();
		tempArray.add(String.valueOf(comment.likeCount));
		tempArray.add(String.valueOf(comment.superlikeCount));
		tempArray.add(String.valueOf(comment.hahaCount));
		tempArray.add(String.valueOf(comment.yayCount));
		tempArray.add(String.valueOf(comment.wowCount));
		FeedUtils.addReactionExtra(comment.sadCount, tempArray, i, "reactionCount", tempArray);

		// Only a BaseActivity host gets isActivityPerformed set before the launch.
		if (adapter.activityRef.get() instanceof BaseActivity) {
			((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
		}
		((Activity) adapter.activityRef.get()).startActivity(i);
	}
}
