/*
 * Opens the reaction member list for one comment, showing its downvotes. Before launching, it
 * clears the shared Cache.likeList so that no earlier entries are shown in the new screen. It
 * passes the comment id, the adapter's feed id and the downvote string resource as the "from"
 * mode.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

import ms.imfusion.model.MModel;

class CommentDownvoteClickListener implements View.OnClickListener {

    final Comment comment;
    final CommentsListAdapter adapter;

    CommentDownvoteClickListener(CommentsListAdapter adapter, Comment comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // The list is cleared before launching so the new screen starts from an empty member list.
        Cache.likeList.clear();
        Intent intent = new Intent((Context) adapter.activityRef.get(),ListMemberReactionListView.class);
        intent.putExtra("commentId", ((MModel) comment).id);
        intent.putExtra("feedId", adapter.feedId);
        // The string resource id itself is sent as the mode value, which the reaction screen reads
        // from the "from" extra.
        int from = R.string.str_downvote;
        intent.putExtra("from", from);
        // Only a BaseActivity gets the isActivityPerformed flag, and the flag is set before the
        // new activity starts.
        if(adapter.activityRef.get() instanceof BaseActivity)
            ((BaseActivity) adapter.activityRef.get()).isActivityPerformed = true;
        ((Activity) adapter.activityRef.get()).startActivity(intent);
    }
}
