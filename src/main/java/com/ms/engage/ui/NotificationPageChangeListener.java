/*
 * When the notification pager changes tabs, it calls onResume on the fragment the activity reports
 * as current and expands the app bar with animation, so a collapsed toolbar shows again after
 * every tab change.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.engage.R;

class NotificationPageChangeListener implements ViewPager.OnPageChangeListener {

    final NotificationListView notificationListActivity;

    NotificationPageChangeListener(NotificationListView notificationListingActivity) {
        notificationListActivity = notificationListingActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        if(notificationListActivity.getCurrentFragment()!=null){
            // Calling onResume directly runs that fragment's resume logic on each tab switch.
            notificationListActivity.getCurrentFragment().onResume();
        }
        AppBarLayout abl = (AppBarLayout) notificationListActivity.findViewById(R.id.appBar);
        abl.setExpanded(true, true);

    }
}
