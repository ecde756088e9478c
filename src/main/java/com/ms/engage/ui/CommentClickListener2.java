package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentClickListener2 implements View.OnClickListener
{
  final CommentListExpandableRecyclerAdapter adapter;
  final Comment comment;

  CommentClickListener2(CommentListExpandableRecyclerAdapter commentListExpandableRecyclerAdapter, Comment comment2)
  {
    adapter = commentListExpandableRecyclerAdapter;
    comment = comment2;
  }

  /**
   * A parentID of "-1" (any case) marks a top-level comment. Null, empty or any other value is
   * treated as a child comment.
   */
  public void onClick(View paramView)
  {
    if(comment.parentID==null||comment.parentID.isEmpty()||!comment.parentID.equalsIgnoreCase("-1"))
    adapter.itemClickListener.onChildClick(this.comment, paramView.getId(), paramView);
    else
      adapter.itemClickListener.onParentClick(this.comment, paramView.getId(), paramView);
  }
}
