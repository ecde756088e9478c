package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.R;

/**
 * Actions chooser of a top-level comment of a document (DocumentCommentListView.onParentClick).
 * The chosen option is matched by its label, on the comment the list view selected before showing
 * the chooser.
 */
class DocumentParentCommentOptionsListener implements DialogInterface.OnClickListener {
	final DocumentCommentListView listView;
	final String[] optionLabels;

	DocumentParentCommentOptionsListener(DocumentCommentListView documentCommentListView, String[] optionLabels) {
		this.listView = documentCommentListView;
		this.optionLabels = optionLabels;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listView.isActivityPerformed = true;
		String option = optionLabels[which];
		if (option.equals(listView.getString(R.string.str_delete_comment)) || option.equals(listView.getString(R.string.str_delete_answer))) {
			listView.showDeleteDialog(listView.selectedComment);
		} else if (option.equals(listView.getString(R.string.str_view_link))) {
			listView.openLinks();
		} else if (option.equals(listView.getString(R.string.str_like))) {
			listView.likeComment(listView.selectedComment);
		} else if (option.equals(listView.getString(R.string.str_view_like))) {
			listView.showLikeList(listView.selectedComment);
		} else if (option.equals(listView.getString(R.string.str_edit))) {
			listView.editComment(listView.selectedComment);
		}
	}
}
