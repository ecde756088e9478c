package com.ms.engage.ui;

import android.view.View;
import android.widget.TextView;

import com.ms.engage.ResourceIds;
import com.ms.engage.Strings;

class TranslationErrorRunnable implements Runnable {
    final TranslationCallback callback;

    TranslationErrorRunnable(TranslationCallback translationCallback) {
        this.callback = translationCallback;
    }

    @Override
    public void run() {
        // Clears the translation state and brings back the "see translation" label, so the feed
        // reads as untranslated.
        callback.feedDetailsView.feed.isTranslated = false;
        callback.feedDetailsView.feed.translatedText = "";
        callback.view.findViewById(ResourceIds.translation_action_progress).setVisibility(View.GONE);
        ((TextView) callback.view.findViewById(ResourceIds.translation_txt)).setText(Strings.str_see_translation);
    }
}
