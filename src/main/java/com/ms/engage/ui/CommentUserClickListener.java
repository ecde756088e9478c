/*
 * Click handler that opens the profile of the comment's author through the adapter's static
 * openProfile helper, passing the comment's fromUserId.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

    class CommentUserClickListener implements View.OnClickListener {
        final CommentListExpandableRecyclerAdapter adapter;
        final Comment comment;

        CommentUserClickListener(CommentListExpandableRecyclerAdapter expandableCommentsRecyclerAdapter, Comment comment2) {
            adapter = expandableCommentsRecyclerAdapter;
            comment = comment2;
        }

        @Override
        public void onClick(View v) {
            CommentListExpandableRecyclerAdapter.openProfile(adapter, comment.fromUserId);
        }
    }
