package com.ms.engage.ui.feed.team;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ms.engage.Cache.Feed;

/**
 * Submit button of the poll comment dialog: sends the vote for optionID with the typed comment,
 * hides the soft keyboard and dismisses the fragment's voteDialog.
 */
class SubmitVoteClickListener implements View.OnClickListener {
    final BaseProjectWallFeedsListFragment fragment;
    final EditText editText;
    final String optionID;
    final Feed feed;

    SubmitVoteClickListener(BaseProjectWallFeedsListFragment fragment, EditText editText, String optionID, Feed feed) {
        this.fragment = fragment;
        this.editText = editText;
        this.optionID = optionID;
        this.feed = feed;
    }

    @Override
    public void onClick(View v) {
        fragment.sendVoteRequest(optionID, editText.getText().toString(), feed);
        InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }
}
