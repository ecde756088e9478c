/*
 * Applies a translation result to the feed shown in the details view. It marks the feed as showing
 * translated text and stores that text, switches the toggle label to the see-original string,
 * hides the progress indicator and redraws the feed text from the stored translation.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.amazonaws.services.translate.model.TranslateTextResult;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.R;

/**
 * Shows the translated feed text in the feed details view.
 */
class TranslationResultRunnable implements Runnable {
    final FeedDetailsView.TranslationCallback feedDetailsView;

    final TranslateTextResult result;

    TranslationResultRunnable(FeedDetailsView.TranslationCallback feedDetailsView, TranslateTextResult result) {
        this.feedDetailsView = feedDetailsView;
        this.result = result;
    }

    @Override
    public void run() {
        final Feed feed = feedDetailsView.owner.feed;
        feed.isShowingTranslatedlText = true;
        // Every newline becomes a <br> tag, so "a\nb" is stored as "a<br>b".
        feed.feedTranslatedText = result.getTranslatedText().replaceAll("\n", "<br>");
        ((TextView) feedDetailsView.owner.feedView.findViewById(R.id.translation_txt)).setText(R.string.str_see_original);
        // The progress view is found on the view captured by the callback, while the label and
        // feed text views come from the owner's feedView.
        feedDetailsView.capturedView.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
        feedDetailsView.owner.setFeedText(feedDetailsView.owner.feed.feedTranslatedText, (TextView) feedDetailsView.owner.feedView.findViewById(R.id.feed_txt));
    }
}
