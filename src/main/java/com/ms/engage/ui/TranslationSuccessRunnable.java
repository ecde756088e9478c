/*
 * Applies a finished translation posted by TranslationCallback.onSuccess: it stores the translated
 * text on the feed, flips the label to see-original, hides the spinner and renders the text into
 * the feed body.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.R;

import com.amazonaws.services.translate.model.TranslateTextResult;

class TranslationSuccessRunnable implements Runnable {
    final TranslationCallback callback;
    final TranslateTextResult response;

    TranslationSuccessRunnable(TranslationCallback translationCallback, TranslateTextResult result1) {
        this.callback = translationCallback;
        this.response = result1;
    }

    @Override
    public void run() {
        callback.feedDetailsView.feed.isTranslated = true;
        // Newlines are replaced with <br>, so "a\nb" is stored as "a<br>b", and that same string
        // is passed to setFormattedText below.
        callback.feedDetailsView.feed.translatedText = response.getTranslatedText().replaceAll("\n", "<br>");

        ((TextView) callback.feedDetailsView.rootView.findViewById(R.id.translation_txt)).setText(R.string.str_see_original);
        callback.view.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
        callback.feedDetailsView.setFormattedText(callback.feedDetailsView.feed.translatedText, (TextView) callback.feedDetailsView.rootView.findViewById(R.id.feed_txt));
    }
}
