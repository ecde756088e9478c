/*
 * Handles page changes in the messenger filter pager. When a page is selected and the chat list
 * has a current fragment, it reopens the team filter, resumes the fragment, updates the tabs and
 * saves the chosen filter label in the pulse preferences.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

import com.ms.engage.R;
import com.ms.engage.utils.Constants;

class FilterPageChangeListener implements ViewPager.OnPageChangeListener {
    final MAChatListView chatListView;

    FilterPageChangeListener(MAChatListView chatListView) {
        this.chatListView = chatListView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With no current fragment nothing runs, including the preference write.
        if (chatListView.getCurrentFragment() != null) {
            chatListView.openTeamFilter();
            chatListView.getCurrentFragment().onResume();
            chatListView.updateTabs(position);
            SharedPreferences.Editor editor = chatListView.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit();
            String filterStr;
            // Page 0 saves the "all" label; every other position saves the unread-only label.
            if (position == 0) {
                filterStr = chatListView.getResources().getString(R.string.all);
            } else {
                filterStr = chatListView.getResources().getString(R.string.str_unread_only);
            }

            editor.putString("messenger_filter", filterStr);
            // commit() writes synchronously on the calling thread, unlike apply().
            editor.commit();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
