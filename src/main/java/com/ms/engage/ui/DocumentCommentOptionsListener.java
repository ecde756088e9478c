/*
 * Handles a choice from a comment's options dialog by comparing the chosen label's text with
 * localized strings and calling the matching action on the comment list screen. Because matching
 * is by text rather than position, the label array may hold any subset of options in any order. A
 * label that matches none of the five strings only sets the activity flag.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.Cache.Comment;
import com.ms.engage.R;

class DocumentCommentOptionsListener implements DialogInterface.OnClickListener {
	final DocumentCommentListView listView;
	final String [] optionLabels;
	final Comment comment;

	DocumentCommentOptionsListener(DocumentCommentListView documentCommentListView, String [] optionLabels, Comment comment) {
		this.listView = documentCommentListView;
		this.optionLabels = optionLabels;
		this.comment = comment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set before dispatch, so it is set even when no label matches.
		listView.isActivityPerformed = true;
		
		if(optionLabels[which].equals(listView.getString(R.string.str_delete_reply)))
		{
			listView.showDeleteReplyDialog(comment);
		}
		else if(optionLabels[which].equals(listView.getString(R.string.str_view_link)))
		{
			listView.openLinks();
		}
		else if(optionLabels[which].equals(listView.getString(R.string.str_like)))
		{
			listView.likeComment(comment);
		} 
		else if(optionLabels[which].equals(listView.getString(R.string.str_view_like)))
		{
			listView.showLikeList(comment);
		} 
		else if(optionLabels[which].equals(listView.getString(R.string.str_edit)))
		{
			listView.editComment(comment);
		} 
	
	}
}
