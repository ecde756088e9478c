/*
 * Applies an Amazon Translate result to a comment: the comment is switched to show its
 * translation, the translated text is stored and only that row is redrawn.
 */
package com.ms.engage.ui;

import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

class TranslateResultRunnable implements Runnable {
   final CommentTranslateHandler holder;
   final TranslateTextResult result;

   TranslateResultRunnable(CommentTranslateHandler holder, TranslateTextResult result) {
      this.holder = holder;
      this.result = result;
   }

   @Override
   public void run() {
      Comment comment = this.holder.comment;
      comment.isShowingTranslatedlText = true;
      // Newlines become <br> tags, so "a\nb" is stored as "a<br>b" and line breaks survive when
      // the text is shown as HTML.
      comment.commentTranslatedText = this.result.getTranslatedText().replaceAll("\n", "<br>");
      this.holder.adapter.notifyItemChanged(this.holder.position);
   }
}
