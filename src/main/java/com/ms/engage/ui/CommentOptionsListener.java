/*
 * Dialog list handler for a top-level comment's menu. Unlike the reply menu, it keeps no comment
 * of its own and acts on the view's selectedComment and selectedCommentId, so the view must set
 * both before the dialog is tapped.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

class CommentOptionsListener implements DialogInterface.OnClickListener {
   final PostCommentListView view;
   final String[] options;

   CommentOptionsListener(PostCommentListView postCommentListView, String[] options) {
      this.view = postCommentListView;
      this.options = options;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      view.isActivityPerformed = true;
      // Both delete labels, for a comment and for an answer, lead to the same delete confirmation;
      // every other label is matched by its text below.
      if (!options[which].equals(view.getString(R.string.str_delete_comment)) && !options[which].equals(view.getString(R.string.str_delete_answer))) {
         if (options[which].equals(view.getString(R.string.str_view_attachments))) {
            // selectedCommentId must hold a decimal number, or Long.parseLong throws
            // NumberFormatException. The third argument to showAttachments is false here and true
            // for file references.
            Long commentId = Long.parseLong(view.selectedCommentId);
            view.showAttachments(view.feedId, commentId, false);
         } else if (options[which].equals(view.getString(R.string.str_view_file_references))) {
            Long referenceCommentId = Long.parseLong(view.selectedCommentId);
            view.showAttachments(view.feedId, referenceCommentId, true);
         } else if (options[which].equals(view.getString(R.string.str_view_link))) {
            view.showLinksDialog();
         } else if (options[which].equals(view.getString(R.string.str_like))) {
            view.likeComment(view.selectedComment);
         } else if (options[which].equals(view.getString(R.string.str_view_like))) {
            view.openLikeList(view.selectedComment);
         } else if (options[which].equals(view.getString(R.string.str_edit))) {
            view.shareComment(view.selectedComment);
         }
      } else {
         view.confirmDeleteComment(view.selectedComment);
      }
   }
}
