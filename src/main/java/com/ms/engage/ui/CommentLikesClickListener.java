/*
 * Opens the list of members who reacted to one comment. A click starts LikeMembersListView and
 * passes it the comment id, the adapter's feed id and the comment's reaction counts as strings.
 * Before that it empties the shared Cache.likeList. The activity comes from the adapter's weak
 * reference, and this class both builds the Intent from it and starts the screen with it.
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

class CommentLikesClickListener implements View.OnClickListener {
    final CommentListExpandableRecyclerAdapter adapter;
    final Comment comment;

    CommentLikesClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // Empties the shared like list in Cache before the member screen starts, so it begins with
        // no entries.
        Cache.likeList.clear();

        Intent intent = new Intent((Context) adapter.activityRef.get(), LikeMembersListView.class);
        intent.putExtra("commentId", ((MModel) comment).id);
        intent.putExtra("feedId", adapter.feedId);
        // Counts are added in a fixed order: like, superlike, haha, yay, wow. The sad count and
        // the same list then go to FeedUtils.addReactionExtra with the key "reactionCount".
        ArrayList<String> reactionCount = new ArrayList<>();
        reactionCount.add(String.valueOf(comment.likeCount));
        reactionCount.add(String.valueOf(comment.superlikeCount));
        reactionCount.add(String.valueOf(comment.hahaCount));
        reactionCount.add(String.valueOf(comment.yayCount));
        reactionCount.add(String.valueOf(comment.wowCount));
        FeedUtils.addReactionExtra(comment.sadCount, reactionCount, intent, "reactionCount", reactionCount);
        intent.putExtra("from", R.string.str_downvote);
        // The isActivityPerformed flag is set only when the host is a BaseActivity. The screen is
        // started for any host activity.
        if (adapter.activityRef.get() instanceof BaseActivity) ((BaseActivity)adapter.activityRef.get()).isActivityPerformed = true;
        ((Activity) adapter.activityRef.get()).startActivity(intent);
    }
}
