/*
 * Shows the chat list as a two-page pager and forwards cache and UI events to whichever page is
 * visible. onCreate builds the pager and tabs, then picks the starting page from the saved filter
 * or the intent extra. getCurrentFragment finds the visible page by the tag FragmentPagerAdapter
 * gives it. cacheModified and handleUI use that page when it exists, and handleUIinParent gives
 * pages a route back to the base handling. When a menu drawer is present, the back key first
 * closes the drawer, then resets the selected screen to the saved landing page and finishes.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Chat list screen with two tabs: position 0 All conversations (MAChatListAllFragment), position 1
 * Unread only (MAChatListUnreadFragment). The chosen filter is kept in the "messenger_filter"
 * preference as its label; the "landing_tab_pos" extra opens a given tab.
 */
public class MAChatListView extends EngageBaseActivity {

    public MAToolBar headerBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Weak reference to this activity, read back wherever the activity is handed out as a context
     * or as the toolbar's owner.
     */
    private WeakReference activityRef;

    /**
     * A new fragment is built only when the pager asks for a position. FragmentPagerAdapter then
     * keeps it in the fragment manager under its switcher tag, which getCurrentFragment depends
     * on.
     */
    class ChatListPagerAdapter extends FragmentPagerAdapter {

        ChatListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            if (pos == 0)
                return new MAChatListAllFragment();
            return new MAChatListUnreadFragment();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            if (pos == 0)
                return getString(R.string.all);
            return getString(R.string.str_unread_only);
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, and updateUnreadCount assumes index 1 is the Unread
            // page.
            return 2;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        activityRef = new WeakReference(this);
        if (BaseActivity.isBottomNavigationOn) {
            setMenuDrawer(R.layout.ma_chat_list_view);
        } else {
            setContentView(R.layout.ma_chat_list_view);
        }
        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        headerBar.setActivityName(getString(R.string.str_messenger), (AppCompatActivity) activityRef.get(), true);

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view_pager);
        // With only two pages, a limit of 2 keeps both fragments created, so switching tabs does
        // not rebuild either list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ChatListPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new FilterPageChangeListener(this));
        // Tab titles come from getPageTitle, so the unread tab starts with the plain label until
        // updateTabs adds the count.
        tabLayout.setupWithViewPager(viewPager);

        // The saved filter label picks the tab; the extra from a link wins over it.
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(this);
        // The stored value is compared with the localized label. For example, a saved "Unread
        // only" gives 1, while a missing value (defaulting to "All") or any other text gives 0.
        int position = getString(R.string.str_unread_only).equals(preferences.getString("messenger_filter", getString(R.string.all))) ? 1 : 0;
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("landing_tab_pos"))
            position = getIntent().getExtras().getInt("landing_tab_pos", 0) == 1 ? 1 : 0;
        viewPager.setCurrentItem(position);
        updateTabs(position);
    }

    /** The page shown now; null until the pager has created it. */
    public MAChatListBaseFragment getCurrentFragment() {
        // The tag has the form "android:switcher:<pager id>:<position>". A page the adapter has
        // not created yet is not found, and the method returns null.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
        return fragment instanceof MAChatListBaseFragment ? (MAChatListBaseFragment) fragment : null;
    }

    /** Filter dialog choice: 0 All, 1 Unread only. */
    public void handleListFilterActions(int position) {
        // Setting the item only when it differs avoids re-selecting the page that is already
        // shown.
        if (viewPager.getCurrentItem() != position)
            viewPager.setCurrentItem(position);
    }

    /** Shows the name filter for the page just selected, cleared of the other page's text. */
    public void openTeamFilter() {
        View filterLayout = findViewById(R.id.messenger_filter_layout);
        if (filterLayout != null)
            filterLayout.setVisibility(View.VISIBLE);
        EditText filter = findViewById(R.id.filter_edit_text);
        if (filter != null && filter.getText().length() > 0)
            filter.setText("");
    }

    /** Marks the selected tab and refreshes the unread count in its title. */
    public void updateTabs(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        // A tab is selected only when it is not already selected, so selection callbacks do not
        // fire again for the current tab.
        if (tab != null && !tab.isSelected())
            tab.select();
        updateUnreadCount();
    }

    public void updateUnreadCount() {
        // The guard covers calls made before onCreate has set tabLayout.
        TabLayout.Tab unreadTab = tabLayout != null ? tabLayout.getTabAt(1) : null;
        if (unreadTab == null)
            return;
        int count = MAConversationCache.convUnreadCount;
        // For example, a count of 3 shows "Unread only (3)", while a count of 0 or below shows the
        // plain label.
        unreadTab.setText(count > 0 ? getString(R.string.str_unread_only) + " (" + count + ")" : getString(R.string.str_unread_only));
    }

    public void showActionBar() {
        AppBarLayout appBar = findViewById(R.id.appBar);
        // Expands the app bar with animation so a collapsed toolbar comes back into view.
        if (appBar != null)
            appBar.setExpanded(true, true);
    }

    @Override
    public MResponse cacheModified(MTransaction txn) {
        // Super always runs first; the visible page's response replaces it.
        MResponse response = super.cacheModified(txn);
        // Once a page exists, its response is returned and super's response is dropped.
        MAChatListBaseFragment fragment = getCurrentFragment();
        if (fragment != null)
            return fragment.cacheModified(txn);
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        MAChatListBaseFragment fragment = getCurrentFragment();
        // A page found by tag but no longer added to the activity falls through to the base
        // handling instead.
        if (fragment != null && fragment.isAdded())
            fragment.handleUI(msg);
        else
            super.handleUI(msg);
    }

    /**
     * Lets a page reach the base handling without going through the override above, which would
     * forward the message back to the page.
     */
    public void handleUIinParent(Message msg) {
        super.handleUI(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here only when a menu drawer exists; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mMenuDrawer != null) {
            int state = mMenuDrawer.getDrawerState();
            // drawer opening (4) or open (8)
            if (state == 4 || state == 8) {
                mMenuDrawer.closeMenu();
                return true;
            }
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get());
            // Before finishing, the drawer selection and the active screen are set to the saved
            // landing page index, or to DEFAULT_MODEL_POSITION when none is saved.
            int landingPageIndex = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
            MenuDrawer.setSelectedIndex(landingPageIndex);
            Utility.setActiveScreenPosition((Context) activityRef.get(), landingPageIndex);
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
