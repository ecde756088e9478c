/*
 * Keeps the app bar in view while paging. Each time a page is selected, it finds the appBar layout
 * in the given ProjectWallScreen and expands it with animation. Scroll offsets and scroll-state
 * changes are ignored.
 */
package com.ms.engage.ui.feed.team;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.ms.engage.R;

class AppBarExpandPageListener implements ViewPager.OnPageChangeListener {
    final ProjectWallScreen screen;

    AppBarExpandPageListener(ProjectWallScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        AppBarLayout appBarLayout = ((AppBarLayout)screen.findViewById(R.id.appBar));
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
