/*
 * Listens to the questions pager and, when a page is selected, records that page index as the
 * chosen filter both in preferences and on the activity, then expands the activity's tab layout.
 * Scroll callbacks are ignored.
 */
package com.ms.engage.ui.feed.questions;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.utils.PulsePreferencesUtility;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final QuestionsActivity activity;
    PageChangeListener(QuestionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Nothing is saved while the activity has no current fragment, so a selection made then is
        // not persisted.
        if (activity.getCurrentFragment() != null)
        {
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) activity.activityRef.get());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("QUESTION_SELECTED_POS", position);
            activity.selectedFilterPosition = position;
            editor.apply();
            activity.expandTabLayout();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
