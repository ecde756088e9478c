/*
 * Keeps the GIF pager's previous and next buttons in step with the selected page, records the
 * scroll position in the activity, and fetches more GIFs in trending or search mode when the
 * loaded list does not reach past the selected page.
 */
package com.ms.engage.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.Cache;

class GifPageChangeListener implements ViewPager.OnPageChangeListener {
    final GifListActivity activity;

    GifPageChangeListener(GifListActivity showGifActivity) {
        activity = showGifActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // onPageScrolled fires many times during a swipe, so fragmentPos follows the leftmost page
        // on screen and not only settled pages.
        activity.fragmentPos = position;
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            activity.previousButton.setVisibility(View.GONE);
        } else {
            activity.previousButton.setVisibility(View.VISIBLE);
        }

        if (activity.pagerAdapter.getCount() - 1 == position) {
            activity.nextButton.setVisibility(View.GONE);
        } else {
            activity.nextButton.setVisibility(View.VISIBLE);
        }
        // Each page counts as 16 GIFs: on page 3 total is 48, so if 48 or fewer URLs are loaded
        // the next batch is fetched; an empty list never starts a fetch here.
        int total = position * 16;
        if (activity.gifMode == activity.CONSTANT_TRENDING && Cache.gifUrl.size() != 0) {
            if (Cache.gifUrl.size() <= total)
                activity.getTrendingData();
        } else if (activity.gifMode == activity.CONSTANT_SEARCH && activity.searchGifUrl.size() != 0) {
            if (activity.searchGifUrl.size() <= total)
                activity.searchData();
        }
    }
}
