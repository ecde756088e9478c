/*
 * Click handler for the vote dialog. It gets the input method service from the fragment's parent
 * activity and hides the soft keyboard for the window of the given EditText. It then dismisses the
 * fragment's voteDialog, so both the keyboard and the dialog close on one tap.
 */
package com.ms.engage.ui.feed.team;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class HideKeyboardDismissListener implements View.OnClickListener {
    final BaseProjectWallFeedsListFragment fragment;
    final EditText editText;

    HideKeyboardDismissListener(BaseProjectWallFeedsListFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) fragment.parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        fragment.voteDialog.dismiss();
    }
}
