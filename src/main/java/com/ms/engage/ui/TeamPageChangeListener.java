/*
 * Keeps the two tabs of MAColleagueTeamShare in step. Whenever a page is selected, it refreshes
 * the share screen's filter UI and resets the data of both pager fragments, not only the newly
 * selected one.
 */
package com.ms.engage.ui;

import androidx.viewpager.widget.ViewPager;

class TeamPageChangeListener implements ViewPager.OnPageChangeListener {
    final MAColleagueTeamShare share;

    TeamPageChangeListener(MAColleagueTeamShare share) {
        this.share = share;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The casts require the pager adapter to return a TeamListFragment at index 0 and a
        // ColleagueListFragment at index 1.
        this.share.updateFilterUI();
        ((TeamListFragment) this.share.pagerAdapter.getItem(0)).resetData();
        ((ColleagueListFragment) this.share.pagerAdapter.getItem(1)).resetData();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
