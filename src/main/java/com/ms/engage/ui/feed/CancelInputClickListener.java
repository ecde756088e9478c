/*
 * Hides the soft keyboard for the input field's window, then dismisses the FeedsList vote dialog,
 * so the vote input closes without anything being submitted.
 */
package com.ms.engage.ui.feed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class CancelInputClickListener implements View.OnClickListener {
    final FeedsList feedsList;
    final EditText inputField;

    CancelInputClickListener(FeedsList feedsList, EditText inputField) {
        this.feedsList = feedsList;
        this.inputField = inputField;
    }

    @Override
    public void onClick(View v) {
        ((InputMethodManager) feedsList.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                inputField.getWindowToken(),
                0);
        feedsList.voteDialog.dismiss();
    }
}
