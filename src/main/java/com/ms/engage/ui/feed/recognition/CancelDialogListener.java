/*
 * Handles a click on the vote dialog's cancel control: it hides the soft keyboard attached to the
 * given text field, then dismisses the fragment's vote dialog without sending a vote.
 */
package com.ms.engage.ui.feed.recognition;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class CancelDialogListener implements View.OnClickListener {
    final EditText editText;
    final BaseRecognitionFeedListFragment fragment;

    CancelDialogListener(BaseRecognitionFeedListFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {

        InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is looked up by the edit text's window token and closed before the dialog
        // is dismissed.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        fragment.voteDialog.dismiss();

    }
}
