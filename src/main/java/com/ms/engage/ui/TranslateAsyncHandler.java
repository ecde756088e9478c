/*
 * Callback for an AWS Translate async request for one comment at a list position. Both results are
 * posted to the adapter's handler after 500 ms: an error clears the comment's translated state,
 * and a success hands the result to CommentTranslateRunnable.
 */
package com.ms.engage.ui;

import android.util.Log;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Comment;

class TranslateAsyncHandler implements AsyncHandler
{
  final CommentListExpandableRecyclerAdapter adapter;
  final Comment comment;
  final int position;

  TranslateAsyncHandler(CommentListExpandableRecyclerAdapter commentListExpandableRecyclerAdapter, Comment comment2, int i)
  {
    adapter = commentListExpandableRecyclerAdapter;
    comment = comment2;
    position = i;
  }

  @Override
  public void onError(Exception e) {
    Log.e("AWS Translate", "Error occurred in translating the text: " + e.getLocalizedMessage());
    adapter.handler.postDelayed(new Runnable() {
      public void run()
      {
        // Clears the translated state and redraws only this comment's row.
        comment.isShowingTranslatedlText = false;
        comment.commentTranslatedText = "";
        adapter.notifyItemChanged(position);
      }
    }, 500L);
  }

  @Override
  public void onSuccess(AmazonWebServiceRequest request, Object response)
  {
    // The casts assume the request was a TranslateTextRequest and the response a
    // TranslateTextResult.
    TranslateTextRequest textRequest = (TranslateTextRequest)request;
    final TranslateTextResult result = (TranslateTextResult)response;
    adapter.handler.postDelayed(new CommentTranslateRunnable(this, result), 500L);
  }
}
