/*
 * Opens LikeMembersListView for a comment's reactions, passing the comment, parent comment and
 * feed identifiers, the per-reaction counts and a source tag as intent extras. The adapter's
 * activity reference supplies both the Context for the intent and the Activity that starts it.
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

    class CommentLikeClickListener implements View.OnClickListener {
        final CommentListExpandableRecyclerAdapter adapter;
        final Comment comment;

        CommentLikeClickListener(CommentListExpandableRecyclerAdapter expandableRecyclerAdapter, Comment comment2) {
            adapter = expandableRecyclerAdapter;
            comment = comment2;
        }

        @Override
        public void onClick(View v) {
            // The shared like list is emptied before launching, so the new screen does not start
            // with entries from a previous comment.
            Cache.likeList.clear();
            Intent i = new Intent((Context) adapter.activityRef.get(), LikeMembersListView.class);
            i.putExtra("commentId", ((MModel) comment).id);
            i.putExtra("parentCommentId", comment.parentID);
            i.putExtra("feedId", adapter.feedId);

            // The list is positional: index 0 holds likes, then superlike, haha, yay and wow, and
            // index 5 holds sad.
            ArrayList<String> siRSnIds = new ArrayList<>();
            siRSnIds.add(String.valueOf(comment.likeCount));
            siRSnIds.add(String.valueOf(comment.superlikeCount));
            siRSnIds.add(String.valueOf(comment.hahaCount));
            siRSnIds.add(String.valueOf(comment.yayCount));
            siRSnIds.add(String.valueOf(comment.wowCount));
            siRSnIds.add(String.valueOf(comment.sadCount));
            i.putStringArrayListExtra("reactionCount", siRSnIds);

            // A tagged view's tag is cast to Integer; an untagged view sends 0.
            i.putExtra("from", (v.getTag() != null) ? (Integer) v.getTag() : 0);

            // Only a BaseActivity gets isActivityPerformed set before the next screen starts;
            // other activity types launch without it.
            if (adapter.activityRef.get() instanceof BaseActivity)
                ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;

            ((Activity) adapter.activityRef.get()).startActivity(i);
        }
    }
