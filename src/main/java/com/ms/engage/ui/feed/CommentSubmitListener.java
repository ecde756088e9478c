/*
 * Sends the text typed in the input field as a poll vote for the given feed, then hides the
 * keyboard and dismisses the vote dialog.
 */
package com.ms.engage.ui.feed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ms.engage.Cache.Feed;

class CommentSubmitListener implements View.OnClickListener {
    final FeedsList feedsList;
    final EditText inputField;
    final String feedId;
    final Feed feed;

    CommentSubmitListener(FeedsList feedsList, EditText inputField, String feedId, Feed feed) {
        this.feedsList = feedsList;
        this.inputField = inputField;
        this.feedId = feedId;
        this.feed = feed;
    }

    @Override
    public void onClick(View v) {
        // The raw text is passed on unchanged, and an empty string goes out when nothing was
        // typed; no trimming or check happens here.
        String vote = inputField.getText().toString();
        feedsList.sendPollVote(feedId, vote, feed);
        ((InputMethodManager) feedsList.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                inputField.getWindowToken(),
                0);
        feedsList.voteDialog.dismiss();
    }
}
