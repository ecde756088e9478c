/*
 * Hosts the notifications screen as two fixed tabs, Unread and All, each a
 * NotificationListViewFragment with its own filter type, inside a pager with swiping turned off.
 * Cache changes, stale-UI callbacks and handler messages are forwarded to the fragment of the tab
 * currently shown, found through FragmentPagerAdapter's tag scheme, and the header bar is rebuilt
 * after each UI update. The header's more-actions button offers mark-as-read options, whose choice
 * is sent to the server through RequestUtility with this activity as listener. filterMode mirrors
 * the selected tab and decides which cached list is checked for unread items.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageNotification;
import com.ms.engage.R;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class NotificationListView extends EngageBaseActivity implements OnHeaderItemClickListener {
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private PopupWindow moreOptionsPopup;
    /**
     * Weak reference to this activity, passed as Context, listener and toolbar owner to helpers
     * and popups.
     */
    private WeakReference activityRef;
    MAToolBar toolBar;

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void handleListFilterActions(String filter) {
    }

    @Override
    public void setFilterListActions(String strFilter) {
    }

    @Override
    public void UIStale(int whichFunction, Object object) {
        super.UIStale(whichFunction, object);
        // Only callbacks 414 and 415 are relayed to the handler, as message 2 carrying the
        // callback id in arg1 and 3 in arg2.
        if (whichFunction == 414 || whichFunction == 415) {
            Message msg = mHandler.obtainMessage(2, whichFunction, 3);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction txn) {
        // The base class handles the transaction first; if a notification tab is showing, its
        // response replaces the base one.
        MResponse response = super.cacheModified(txn);
        if (getSupportFragmentManager() != null) {
            Fragment f = getCurrentFragment();
            if (f != null && f instanceof NotificationListViewFragment) {
                return ((NotificationListViewFragment) f).cacheModified(txn);
            }
        }
        return response;
    }

    public Fragment getCurrentFragment() {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
        // this finds the fragment of the current tab, or null if it has not been added yet.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
    }

    /**
     * 1 means the unread tab, 2 the all tab; starts at 1.
     */
    int filterMode = 1;

    @Override
    public void handleListFilterActions(int position) {
        // Position 0 selects mode 1 and any other position mode 2, then the current tab reloads
        // its list.
        if (position == 0) {
            if (filterMode != 1)
                filterMode = 1;
        } else {
            if (filterMode != 2)
                filterMode = 2;
        }
        ((NotificationListViewFragment) getCurrentFragment()).handleListFilterActions();
    }

    @Override
    public void handleUI(Message msg) {
        if (getSupportFragmentManager() != null) {
            Fragment f = getCurrentFragment();
            // Messages go to the tab only while it is attached to the activity, so a fragment
            // without a view is not touched.
            if (f != null && f.isAdded() && f instanceof NotificationListViewFragment) {
                ((NotificationListViewFragment) f).handleUI(msg);
            }
        }
        updateHeaderBar();
    }

    /**
     * Lets a fragment reach the base activity's message handling, bypassing the forwarding
     * override above.
     */
    public void handleUIinParent(Message msg) {
        super.handleUI(msg);
    }

    public boolean isUnreadNotificationInList() {
        // Mode 1 scans the unread list and mode 2 the full list; returns true on the first unread
        // entry and false for an empty list.
        if (filterMode == 1) {
            for (EngageNotification notification : (ArrayList<EngageNotification>) Cache.notificationsList) {
                if (!notification.isRead){
                    return true;
                }
            }
        } else {
            for (EngageNotification notification : (ArrayList<EngageNotification>) Cache.allNotificationsList) {
                if (!notification.isRead){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_action_btn) {
            int ids[] = null;
            // Offers both the current-list and everything options only while an unread
            // notification is in the list for the current mode; otherwise only the everything
            // option.
            if (isUnreadNotificationInList())
                ids = new int[]{R.string.str_mark_all_as_read, R.string.str_mark_everything_as_read};
            else ids = new int[]{R.string.str_mark_everything_as_read};
            moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(ids,
                    (Context) activityRef.get(), new MoreOptionsClickListener(), getString(R.string.str_mark_everything_as_read));
            // Anchored to the top-right corner, inset by the arrow padding horizontally and by
            // half the header height plus that padding vertically.
            moreOptionsPopup.showAtLocation((View) findViewById(R.id.image_action_btn), Gravity.RIGHT | Gravity.TOP, (int) getResources().getDimension(R.dimen.arrow_padding),
                    (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
        } else if (v.getId() == R.id.accept_team_join) {
            // Accept and reject buttons carry their notification as the view tag.
            EngageNotification notification = (EngageNotification) v.getTag();
            RequestUtility.acceptRejectTeamJoinRequest((ICacheModifiedListener) activityRef.get(), true, notification);
        } else if (v.getId() == R.id.reject_team_join) {
            EngageNotification notification = (EngageNotification) v.getTag();
            RequestUtility.acceptRejectTeamJoinRequest((ICacheModifiedListener) activityRef.get(), false, notification);
        } else {
            super.onClick(v);
        }
    }

    private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            if (a.getId() == R.id.more_option_list) {
                int identifier = (Integer) v.getTag();

                ArrayList<Object> notificationIds = new ArrayList<>();
                boolean markAll = false;
                // The current-list option collects ids of unread items in the visible tab only;
                // for ids 5 unread, 7 read and 9 unread the request gets "5,9" with markAll false.
                if (identifier == R.string.str_mark_all_as_read) {
                    for (Object object : ((NotificationListViewFragment) getCurrentFragment()).items) {
                        EngageNotification notification = (EngageNotification) object;
                        if (!notification.isRead){
                            notificationIds.add(notification.id);
                        }
                    }
                } else if (identifier == R.string.str_mark_everything_as_read) {
                    moreOptionsPopup.dismiss();
                    // The everything option sends an empty id string with markAll true.
                    markAll = true;
                }
                RequestUtility.sendMarkNotificationAsReadRequest((ICacheModifiedListener) activityRef.get(), TextUtils.join(",", notificationIds), markAll);
                moreOptionsPopup.dismiss();
            }
        }

    }


    class NotificationPagerAdapter extends FragmentPagerAdapter {

        NotificationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            NotificationListViewFragment fragment = new NotificationListViewFragment();
            // Page 0 becomes the unread tab (filter 1) and page 1 the all tab (filter 2), matching
            // the titles below.
            if (pos == 0)
                fragment.filterType = 1;
            else fragment.filterType = 2;

            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int pos) {

            if (pos == 0)
                return getString(R.string.str_unread);
            return getString(R.string.all);
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Created before updateHeaderBar, which passes this reference to the toolbar.
        activityRef = new WeakReference(this);
        // With bottom navigation on, the layout goes through the menu drawer setup instead of
        // being set directly.
        if (BaseActivity.isBottomNavigationOn) {
            setMenuDrawer(R.layout.activity_notification_list_main);
        } else {
            setContentView(R.layout.activity_notification_list_main);
        }

        updateHeaderBar();

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setVisibility(View.VISIBLE);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setVisibility(View.VISIBLE);
        // A limit of 2 covers both tabs, so neither fragment is destroyed when the other is
        // selected.
        viewPager.setOffscreenPageLimit(2);
        NotificationPagerAdapter pagerAdapter = new NotificationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        NotificationPageChangeListener pageChangeListener = new NotificationPageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout.setupWithViewPager(viewPager);

        // Opens on the Unread tab when unread notifications exist, otherwise on All.
        if (Cache.allUnreadNotifyCount != 0){
            viewPager.setCurrentItem(0);// for new recieved, hence display first tab
        } else {
            viewPager.setCurrentItem(1);// by default we show second tab
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is also passed to a parent activity, if any, before this screen handles it.
            if(getParent()!=null)
                getParent().onKeyDown(keyCode, event);
            if(mMenuDrawer!=null) {
                int mState = mMenuDrawer.getDrawerState();
                // drawer opening (4) or open (8)
                if(mState == 4 || mState == 8){
                    mMenuDrawer.closeMenu();
                    return true;
                }else{
                    SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(((Context) activityRef.get()));
                    // Unless the saved landing page is "IDEA", the drawer selection and active
                    // screen position are reset to the saved landing index before finishing; "D"
                    // is the default when nothing is saved.
                    String landingPage = preferences.getString("domain_landing_page", "D");
                    if(!landingPage.equalsIgnoreCase("IDEA")){
                        int landingPageIndex = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                        MenuDrawer.setSelectedIndex(landingPageIndex);
                        Utility.setActiveScreenPosition((Context) activityRef.get(),landingPageIndex);
                        isActivityPerformed = true;
                    }
                    finish();
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation returns RESULT_OK to the caller.
            setResult(RESULT_OK, new Intent());
            isActivityPerformed = true;
            finish();
            return true;
        }
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppBarLayout appbar = findViewById(R.id.appBar);
        // Expands the app bar with animation each time the screen returns to the foreground.
        appbar.setExpanded(true,true);
    }

    public void updateHeaderBar() {
        Toolbar headerBar = findViewById(R.id.headerBar);
        // Builds a new toolbar wrapper on every call, so the header reflects the unread count at
        // that moment.
        toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), headerBar);
        toolBar.setActivityName(getString(R.string.str_notifications), (AppCompatActivity) activityRef.get(), true);
        // The ellipsis action appears only while the cached unread count is non-zero; its clicks
        // go to this activity's onClick.
        if (Cache.allUnreadNotifyCount != 0){
            toolBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, (View.OnClickListener) activityRef.get());
        }
    }
}
