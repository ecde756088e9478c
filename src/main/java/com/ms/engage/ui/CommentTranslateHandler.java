/*
 * Receives the result of an asynchronous text translation for one comment in the feed list and
 * updates the comment's row. Both the success and the error path post their work through
 * adapter.handler with a 500 ms delay. On error the comment goes back to showing its original
 * text. On success the result is applied by TranslateResultRunnable.
 */
package com.ms.engage.ui;

import android.util.Log;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

class CommentTranslateHandler implements AsyncHandler {

    final Comment comment;
    /**
     * The adapter position of the row to redraw, fixed when the request is made.
     */
    final int position;
    final FeedsListRecyclerAdapter adapter;

    CommentTranslateHandler(FeedsListRecyclerAdapter adapter, Comment comment, int position) {
        this.adapter = adapter;
        this.comment = comment;
        this.position = position;
    }

    @Override
    public void onError(Exception exception) {
        Log.e("AWS Translate", new StringBuilder("Error occurred in translating the text: ").append(exception.getLocalizedMessage()).toString());
        adapter.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The translated flag is cleared and the text emptied, so the row shows the
                // untranslated comment once it is redrawn.
                comment.isShowingTranslatedlText = false;
                comment.commentTranslatedText = "";
                adapter.notifyItemChanged(position);
            }
        }, 500);
    }

    @Override
    public void onSuccess(AmazonWebServiceRequest request, Object result) {
        TranslateTextRequest translateTextRequest = (TranslateTextRequest) request;
        TranslateTextResult translateTextResult = (TranslateTextResult) result;
        // The result is not applied here; after 500 ms TranslateResultRunnable receives this
        // handler, with its comment and position, and the result.
        adapter.handler.postDelayed(new TranslateResultRunnable(this, translateTextResult), 500);
    }
}
