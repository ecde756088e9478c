/*
 * Receives the result of an asynchronous text translation for one feed in the feed list and
 * updates that row. The success and error paths both post their work through adapter.handler after
 * 500 ms. On error the feed goes back to its original text. On success FeedTranslationApplier
 * stores the translation and redraws the row.
 */
package com.ms.engage.ui;

import android.util.Log;

import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Feed;

class FeedTranslateHandler implements AsyncHandler {

    final Feed feed;
    /**
     * The adapter position of the row to redraw, fixed when the request is made.
     */
    final int position;
    final FeedsListRecyclerAdapter adapter;

    FeedTranslateHandler(FeedsListRecyclerAdapter adapter, Feed feed, int position) {
        this.adapter = adapter;
        this.feed = feed;
        this.position = position;
    }

    @Override
    public void onError(Exception exception) {
        Log.e("AWS Translate", new StringBuilder("Error occurred in translating the text: ").append(exception.getLocalizedMessage()).toString());
        adapter.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The translated flag is cleared and the text emptied, so the row shows the
                // untranslated feed once it is redrawn.
                feed.isShowingTranslatedlText = false;
                feed.feedTranslatedText = "";
                adapter.notifyItemChanged(position);
            }
        }, 500);
    }

    @Override
    public void onSuccess(AmazonWebServiceRequest request, Object result) {
        TranslateTextRequest translateTextRequest = (TranslateTextRequest) request;
        TranslateTextResult translateTextResult = (TranslateTextResult) result;
        // After 500 ms the applier reads the feed and position from this handler and applies the
        // translated text.
        adapter.handler.postDelayed(new FeedTranslationApplier(this, translateTextResult), 500);
    }
}
