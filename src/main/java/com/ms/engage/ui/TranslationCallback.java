package com.ms.engage.ui;

import android.util.Log;
import android.view.View;

import com.amazonaws.handlers.AsyncHandler;
import com.amazonaws.services.translate.model.TranslateTextRequest;
import com.amazonaws.services.translate.model.TranslateTextResult;

/**
 * Keeps the view that was passed in, so the delayed runnables can find the progress indicator
 * inside it.
 */
class TranslationCallback implements AsyncHandler<TranslateTextRequest, TranslateTextResult> {

    final View view;
    final FeedDetailsView feedDetailsView;

    TranslationCallback(FeedDetailsView feedDetailsView, View view) {
        this.feedDetailsView = feedDetailsView;
        this.view = view;
    }

    /*
     * Translation request success and error callbacks
     */
    @Override
    public void onSuccess(final TranslateTextRequest req, final TranslateTextResult result1) {
        Log.w("AWS Translate", "Translated Text success ");
        // Views are never touched here; both outcomes post a runnable to feedDetailsView.mHandler
        // 500 ms later, and that runnable makes all feed and view changes.
        feedDetailsView.mHandler.postDelayed(new TranslationSuccessRunnable(this,result1), 500);
    }

    @Override
    public void onError(final Exception exception) {
        Log.e("AWS Translate", "Error occurred in translating the text: " + exception.getLocalizedMessage());
        feedDetailsView.mHandler.postDelayed(new TranslationErrorRunnable(this), 500);
    }
}
