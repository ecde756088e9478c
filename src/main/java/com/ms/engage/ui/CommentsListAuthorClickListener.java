/*
 * Click listener for one comment's author view: it keeps the adapter and the comment it was made
 * for, and passes both to the adapter's static openProfile helper on each tap.
 */
package com.ms.engage.ui;

import android.view.View;

import com.ms.engage.Cache.Comment;

class CommentsListAuthorClickListener implements View.OnClickListener {
   final CommentsListAdapter adapter;
   final Comment comment;

   CommentsListAuthorClickListener(CommentsListAdapter adapter, Comment comment) {
      this.adapter = adapter;
      this.comment = comment;
   }

   @Override
   public void onClick(View view) {
      // Opens the profile of the comment's author, taken from fromUserId.
      CommentsListAdapter.openProfile(this.adapter, this.comment.fromUserId);
   }
}
