/*
 * Applies a finished translation to the handler's comment. It flags the comment as showing
 * translated text, stores the text and refreshes the row at the handler's position.
 */
package com.ms.engage.ui;

import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

class CommentTranslateRunnable implements Runnable {
	final TranslateAsyncHandler outer;
	final TranslateTextResult result;

	CommentTranslateRunnable(
			TranslateAsyncHandler outer,
			TranslateTextResult result) {
		this.outer = outer;
		this.result = result;
	}

	public void run() {
		outer.comment.isShowingTranslatedlText = true;
		String translatedText = result.getTranslatedText();
		// Newlines become HTML breaks, so "a\nb" is stored as "a<br>b".
		translatedText = translatedText.replaceAll("\n", "<br>");
		outer.comment.commentTranslatedText = translatedText;
		outer.adapter.notifyItemChanged(outer.position);
	}
}
