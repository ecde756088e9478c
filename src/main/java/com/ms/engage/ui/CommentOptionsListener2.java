/*
 * Turns a tap in the comment options dialog into an action on the comment list view. The tapped
 * label is compared with localized strings, and the matching list view method is called with the
 * comment that is currently selected.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

class CommentOptionsListener2 implements DialogInterface.OnClickListener {
    final           String[]              options;

    final DocumentCommentListView listView;

    CommentOptionsListener2(DocumentCommentListView listView, String[] options) {
        super();
        this.listView = listView;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before any label is compared, so it is set even when the tapped label
        // matches no branch.
        listView.isActivityPerformed = true;
        // Matching is done by the label's text. Each entry in options must equal one of these
        // string resources, or the tap does nothing. Both delete labels open the same delete
        // dialog.
        if (options[which].equals(listView.getString(R.string.str_delete_comment))
                || options[which].equals(listView.getString(R.string.str_delete_answer))) {
            listView.showDeleteDialog(listView.selectedComment);
        } else if (options[which].equals(listView.getString(R.string.str_view_link))) {
            listView.openLinks();
        } else if (options[which].equals(listView.getString(R.string.str_like))) {
            listView.likeComment(listView.selectedComment);
        } else if (options[which].equals(listView.getString(R.string.str_view_like))) {
            listView.showLikeList(listView.selectedComment);
        } else if (options[which].equals(listView.getString(R.string.str_edit))) {
            listView.editComment(listView.selectedComment);
        }
    }
}
