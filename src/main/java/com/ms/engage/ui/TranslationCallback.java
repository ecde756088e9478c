package com.ms.engage.ui;

import android.util.Log;
import android.view.View;

import d.a.q.a_2;
import d.a.x.a.e.g_2;
import d.a.x.a.e.h_2;

/**
 * Keeps the view that was passed in, so the delayed runnables can find the progress indicator
 * inside it.
 */
class TranslationCallback implements a_2<g_2, h_2> {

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
    public void a(final g_2 req, final h_2 result1) {
        Log.w("AWS Translate", "Translated Text success ");
        // Views are never touched here; both outcomes post a runnable to feedDetailsView.handler
        // 500 ms later, and that runnable makes all feed and view changes.
        feedDetailsView.handler.postDelayed(new TranslationSuccessRunnable(this,result1), 500);
    }

    @Override
    public void a(final Exception exception) {
        Log.e("AWS Translate", "Error occurred in translating the text: " + exception.getLocalizedMessage());
        feedDetailsView.handler.postDelayed(new TranslationErrorRunnable(this), 500);
    }
}
