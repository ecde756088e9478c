/*
 * Handles a click on the vote dialog's submit control: it reads the typed comment and passes it
 * with the vote target and feed to fragment.sendVoteRequest. It then hides the keyboard and
 * dismisses the dialog.
 */
package com.ms.engage.ui.feed.recognition;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ms.engage.Cache.Feed;

class VoteSubmitListener implements View.OnClickListener {
    final Feed feed;
    final EditText editText;
    final String voteTarget;
    final BaseRecognitionFeedListFragment fragment;

    VoteSubmitListener(BaseRecognitionFeedListFragment fragment, EditText editText, String voteTarget, Feed feed) {
        this.fragment = fragment;
        this.editText = editText;
        this.voteTarget = voteTarget;
        this.feed = feed;
    }

    @Override
    public void onClick(View v) {
        String comment = editText.getText().toString();
        // The comment is sent as typed, even when empty; no check is made here.
        fragment.sendVoteRequest(voteTarget, comment, feed);


        InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }
}
