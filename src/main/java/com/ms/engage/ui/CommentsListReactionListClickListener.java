/*
 * Opens the reaction member list for one comment. The clicked view's tag chooses which list of
 * reactions the new screen shows.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;

import ms.imfusion.model.MModel;

class CommentsListReactionListClickListener implements View.OnClickListener {

    final Comment comment;
    final CommentsListAdapter adapter;

    CommentsListReactionListClickListener(CommentsListAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // The shared like list is emptied first so the new screen does not show members left from
        // an earlier list.
        Cache.likeList.clear();
        Intent intent = new Intent((Context) adapter.activityRef.get(), ListMemberReactionListView.class);
        intent.putExtra("commentId", ((MModel) comment).id);
        intent.putExtra("feedId", adapter.feedId);
        // The tag must be an Integer if it is set, or the cast fails; an untagged view sends 0.
        int from = v.getTag() != null ? (int) v.getTag() : 0;
        intent.putExtra("from", from);
        // Only a BaseActivity gets the isActivityPerformed flag, and it is set before
        // startActivity.
        if (adapter.activityRef.get() instanceof BaseActivity)
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        ((Activity) adapter.activityRef.get()).startActivity(intent);
    }
}
