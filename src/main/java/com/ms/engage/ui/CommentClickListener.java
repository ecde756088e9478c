/*
 * Routes a click on a comment's view to the adapter's item click listener, sending it to the
 * parent or child callback along with the clicked view and its ID.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

    class CommentClickListener implements View.OnClickListener {
        final CommentListExpandableRecyclerAdapter adapter;
        final Comment comment;

        CommentClickListener(CommentListExpandableRecyclerAdapter expandableRecyclerAdapter, Comment comment2) {
            adapter = expandableRecyclerAdapter;
            comment = comment2;
        }

        @Override
        public void onClick(View v) {
            // A null, empty or "-1" parentID marks a top-level comment; any other value is treated
            // as a reply.
            if (comment.parentID == null || (comment.parentID.isEmpty()) || comment.parentID.equals("-1")) // Parent
                adapter.itemClickListener.onParentClick(comment, v.getId(), v);
            else //Child
                adapter.itemClickListener.onChildClick(comment, v.getId(), v);
        }
    }
