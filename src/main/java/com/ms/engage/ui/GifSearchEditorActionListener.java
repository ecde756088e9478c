/*
 * Starts a new GIF search when the user presses Done in the activity's filter field. A non-empty
 * query resets the paging fields, hides the keyboard, switches the activity to search mode, drops
 * earlier search results and rebuilds the pager before calling searchData. An empty query only
 * hides the empty-list label.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ms.engage.R;

class GifSearchEditorActionListener implements TextView.OnEditorActionListener {
    final GifListActivity activity;

    GifSearchEditorActionListener(GifListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done is consumed even when the query is empty; any other action returns false so the
        // default editor handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);

            if (activity.messangerFilterEdittext.getText().length() != 0) {
                activity.fragmentPos = 0;
                activity.fragmentsearchCount = Integer.MAX_VALUE;
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The null check on the field comes after its text was already read above.
                if (imm != null && activity.messangerFilterEdittext != null) {
                    imm.hideSoftInputFromWindow(activity.messangerFilterEdittext.getWindowToken(), 0);
                }

                activity.gifMode = activity.CONSTANT_SEARCH;

                // The result list and the next index ("0") are reset before resetPagerAdapter and
                // searchData run, so both start from an empty list at index 0.
                activity.searchGifUrl.clear();
                activity.nextSearchIndex = "0";
                activity.resetPagerAdapter();
                activity.searchData();
            }

            return true;
        }

        return false;
    }
}
