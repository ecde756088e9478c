/*
 * Reacts to a feed pager page being selected. It records the position, maps the tab's key to
 * selectedTab and saves it under SELECTED_TAB. It then refreshes the team filter and, for feed or
 * activities pages, notifies the activity. It writes straight into BaseFeedListActivity fields, so
 * tabKeys must match the pager's pages by index.
 */
package com.ms.engage.ui.feed;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.ui.ActivitiesFragment;
import com.ms.engage.utils.PulsePreferencesUtility;

class FeedTabPageChangeListener implements ViewPager.OnPageChangeListener {
    final BaseFeedListActivity activity;

    FeedTabPageChangeListener(BaseFeedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // This is set first, so onTabChanged below receives the new position.
        activity.currentTabPosition = position;
        // Keys are matched without regard to case, but the stored value is the upper-case
        // constant. An unrecognised key leaves selectedTab as it was, and that previous value is
        // saved anyway.
        if (activity.tabKeys.get(position).equalsIgnoreCase("PRIMARY_NEWS_FEED")) {
            activity.selectedTab = "PRIMARY_NEWS_FEED";
        } else if (activity.tabKeys.get(position).equalsIgnoreCase("SECONDARY_NEWS_FEED")) {
            activity.selectedTab = "SECONDARY_NEWS_FEED";
        } else if (activity.tabKeys.get(position).equalsIgnoreCase("MENTIONS")) {
            activity.selectedTab = "MENTIONS";
        } else if (activity.tabKeys.get(position).equalsIgnoreCase("PINNED_FEEDS")) {
            activity.selectedTab = "PINNED_FEEDS";
        } else if (activity.tabKeys.get(position).equalsIgnoreCase("MY_FEEDS")) {
            activity.selectedTab = "MY_FEEDS";
        } else if (activity.tabKeys.get(position).equalsIgnoreCase("ACTIVITIES")) {
            activity.selectedTab = "ACTIVITIES";
        } else if (activity.tabKeys.get(position).equalsIgnoreCase("UNREAD")) {
            activity.selectedTab = "UNREAD";
        }

        PulsePreferencesUtility.INSTANCE.get(activity.contextRef.get()).edit().putString("SELECTED_TAB", activity.selectedTab).apply();

        activity.openTeamFilter();
        // instanceof is already false for null. A current fragment of any other type gets no
        // onTabChanged call.
        if (activity.getCurrentFragment() != null
                && activity.getCurrentFragment() instanceof BaseFeedsListFragment) {
            activity.onTabChanged(activity.currentTabPosition);
        } else if (activity.getCurrentFragment() != null
                && activity.getCurrentFragment() instanceof ActivitiesFragment) {
            activity.onTabChanged(activity.currentTabPosition);
        }
        // This is recorded last, after the filter and tab change have been handled.
        activity.lastSessionTabSelect = activity.getCurrentTabSelection();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
