/*
 * Forwards a tap on a comment's option view, with the view's id, to the adapter's item listener.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentMoreOptionsClickListener implements View.OnClickListener
{
  final CommentListExpandableRecyclerAdapter adapter;
  final Comment comment;

  CommentMoreOptionsClickListener(CommentListExpandableRecyclerAdapter adapter, Comment comment)
  {
    this.adapter = adapter;
    this.comment = comment;
  }

  public void onClick(View view)
  {
    // Only a parentID equal to "-1" marks a top-level comment for onParentClick; null, empty or
    // any other id is treated as a reply.
    if(comment.parentID==null||comment.parentID.isEmpty()||!comment.parentID.equalsIgnoreCase("-1"))
    adapter.itemClickListener.onChildClick(this.comment, view.getId(), view);
    else
      adapter.itemClickListener.onParentClick(this.comment, view.getId(), view);
  }
}
