/*
 * Dialog list handler for a single reply's menu that maps the tapped entry to a
 * PostCommentListView action on the reply it was built with.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

class CommentMenuListener implements DialogInterface.OnClickListener {
    final Comment comment;
    final PostCommentListView view;
    final String[] options;

    CommentMenuListener(PostCommentListView postCommentListView, String[] options, Comment comment) {
        this.view = postCommentListView;
        this.options = options;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Entries are matched by their label text, not by position, so the options array may leave
        // out or reorder items. A label that matches none of the five strings still sets
        // isActivityPerformed but runs nothing.
        view.isActivityPerformed = true;
        if (options[which].equals(view.getString(R.string.str_delete_reply))) {
            view.confirmDeleteReply(comment);
        } else if (options[which].equals(view.getString(R.string.str_view_link))) {
            view.showLinksDialog();
        } else if (options[which].equals(view.getString(R.string.str_like))) {
            view.likeComment(comment);
        } else if (options[which].equals(view.getString(R.string.str_view_like))) {
            view.openLikeList(comment);
        } else if (options[which].equals(view.getString(R.string.str_edit))) {
            view.shareComment(comment);
        }
    }
}
