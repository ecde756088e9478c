/*
 * Supplies a ViewPager with pages from a fixed list of fragments given at construction, so the
 * page count and each page come straight from that list.
 */
package com.ms.engage.tour;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List items;

    public FragmentListPagerAdapter(FragmentManager fm, List items) {
        super(fm);
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Every element must be a Fragment, or this cast throws ClassCastException.
        return (Fragment) items.get(position);
    }
}
