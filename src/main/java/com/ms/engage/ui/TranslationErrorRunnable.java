/*
 * Undoes a pending translation after a failed request: the feed is marked untranslated with empty
 * stored text and the label returns to the see-translation prompt.
 */
package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.R;

class TranslationErrorRunnable implements Runnable {
    final TranslationCallback callback;

    TranslationErrorRunnable(TranslationCallback translationCallback) {
        this.callback = translationCallback;
    }

    @Override
    public void run() {
        callback.feedDetailsView.feed.isTranslated = false;
        callback.feedDetailsView.feed.translatedText = "";
        // The spinner is found in the item view the callback was built with.
        callback.view.findViewById(R.id.translation_action_progress).setVisibility(View.GONE);
        ((TextView) callback.view.findViewById(R.id.translation_txt)).setText(R.string.str_see_translation);
    }
}
