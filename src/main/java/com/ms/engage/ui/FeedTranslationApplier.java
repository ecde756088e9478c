/*
 * Runs on adapter.handler to store a finished feed translation, turn on the translated view of the
 * feed and redraw its row.
 */
package com.ms.engage.ui;

import com.amazonaws.services.translate.model.TranslateTextResult;

class FeedTranslationApplier implements Runnable {

    final FeedTranslateHandler owner;
    final TranslateTextResult result;

    FeedTranslationApplier(FeedTranslateHandler owner, TranslateTextResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        owner.feed.isShowingTranslatedlText = true;
        // Each newline becomes a "<br>" tag, so "Hi\nthere" is stored as "Hi<br>there".
        owner.feed.feedTranslatedText = result.getTranslatedText().replaceAll("\n", "<br>");
        owner.adapter.notifyItemChanged(owner.position);
    }
}
