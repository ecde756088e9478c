/*
 * Turns a tapped label in the watch category list into a one-letter code on FeedsList, applies the
 * change and closes the watch dialog.
 */
package com.ms.engage.ui.feed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ms.engage.R;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final FeedsList feedsList;
    final String[] categories;

    CategoryItemClickListener(FeedsList feedsList, String[] categories) {
        this.feedsList = feedsList;
        this.categories = categories;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into categories, so the array must line up with
        // the list's rows.
        final String type = categories[position];
        Log.d("catListview onItemClick", "type:" + type);

        // Labels are compared to localized string resources without regard to case. A label that
        // matches none leaves watchCategory unchanged, and that old value is still applied below.
        if(type.equalsIgnoreCase(feedsList.getString(R.string.str_important)))
            feedsList.watchCategory = "I";
        else if(type.equalsIgnoreCase(feedsList.getString(R.string.str_urgent)))
            feedsList.watchCategory = "U";
        else if(type.equalsIgnoreCase(feedsList.getString(R.string.str_follow_up)))
            feedsList.watchCategory = "F";
        else if(type.equalsIgnoreCase(feedsList.getString(R.string.str_remember)))
            feedsList.watchCategory = "R";
        else if(type.equalsIgnoreCase(feedsList.getString(R.string.str_unwatch)))
            feedsList.watchCategory = "N";

        feedsList.applyWatchChange();
        feedsList.watchDialog.dismiss();
    }
}
