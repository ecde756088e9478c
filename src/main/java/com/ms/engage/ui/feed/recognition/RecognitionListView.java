/*
 * Hosts the recognition screen as two ViewPager tabs: the award feed at index 0 and the
 * leaderboard at 1. Server responses arriving in cacheModified, and handler messages with what=1,
 * are routed to one tab by request type. Types 479, 480, 88 and 99 go to the awards tab and all
 * others to the leaderboard. The push notifier and IM listener are registered on each resume and
 * removed in onPause and onStop, and the feed-count listener follows onStart/onResume and
 * onPause/onStop. The selected tab is saved to preferences under RECOGNITION_SELECTED_POS and
 * restored in onCreate unless a header_pos extra overrides it. A compose button opens a dialog of
 * share actions obtained for "Recognition".
 */
package com.ms.engage.ui.feed.recognition;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.LeaderboardParentFragment;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class RecognitionListView extends EngageBaseActivity implements IUpdateFeedCountListener, IPushNotifier, OnComposeActionTouch {
    /**
     * Index of the awards tab; the leaderboard tab is addressed as 1 throughout.
     */
    public static final int AWARDS = 0;
    /**
     * Weak self-reference passed wherever this activity is handed to preferences, services,
     * listeners and dialogs.
     */
    private WeakReference<RecognitionListView> activityRef;
    RecognitionPagerAdapter pagerAdapter;
    public MAToolBar headerBar;
    /**
     * Set by makeActivityPerfromed and cleared on resume and service start; while false, onPause
     * inside a parent activity marks isActivityPerformed.
     */
    public boolean isKeyPressed = false;
    public int selectedFilterPosition;

    /**
     * Tab to show at start: the saved position, or the header_pos extra when present.
     */
    protected int currentHeader = 0;
    public boolean isUpdating;
    public String landingPage;
    private ViewPager viewPager;
    /**
     * Filled by updateUniversalComposeOptions and passed to the compose dialog when the button is
     * released.
     */
    private ArrayList composeShareActions;

    /**
     * Fragments and titles are kept in two parallel lists filled by addFragment, so getItem and
     * getPageTitle return the entries added at the same index. Only the current page reaches the
     * resumed state.
     */
    private class RecognitionPagerAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList<>();
        private final List pageTitles = new ArrayList<>();

        RecognitionPagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            pageTitles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) pageTitles.get(position);
        }
    }

    /**
     * Marks both flags; called before leaving through back or home.
     */
    public void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;
    }

    private void saveSelectedPosition() {
        // Skipped before the adapter exists. This covers onCreate returning early when no
        // PushService runs, where viewPager is also never set.
        if (pagerAdapter != null) {
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("RECOGNITION_SELECTED_POS", viewPager.getCurrentItem());
            editor.apply();
        }
    }

    @Override
    public MResponse cacheModified(MTransaction trans) {
        // The base class handles the response first. When a tab is found, that tab's response is
        // returned instead of the base one.
        MResponse mResponse = super.cacheModified(trans);
        if (getSupportFragmentManager() != null && pagerAdapter != null) {
            Fragment f1;
            // Example: type 480 reaches the awards fragment, while any other type, say 100,
            // reaches the leaderboard.
            if (trans.requestType == 479 || trans.requestType == 480
                    || trans.requestType == 88 || trans.requestType == 99)
                f1 = pagerAdapter.getItem(AWARDS);
            else
                f1 = pagerAdapter.getItem(1);

            if (f1 != null) {
                // Anything that is not a feed fragment is cast to LeaderboardParentFragment,
                // matching the tab order built in onCreate.
                if (f1 instanceof BaseRecognitionFeedListFragment) {
                    BaseRecognitionFeedListFragment fragment = (BaseRecognitionFeedListFragment) f1;
                    return fragment.cacheModified(trans);
                } else {
                    LeaderboardParentFragment fragment = (LeaderboardParentFragment) f1;
                    return fragment.cacheModified(trans);
                }
            }
        }
        return mResponse;
    }

    @Override
    public void updateCounts() {
        Message msg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg);
    }

    @Override
    public void updateWhatsNewChats() {

    }

    /**
     * Animated expand of the app bar; runs on every resume and when the feed tab finds its list
     * empty.
     */
    public void expandTabLayout() {
        AppBarLayout mAppBarLayout = findViewById(R.id.appBar);
        mAppBarLayout.setExpanded(true, true);
    }

    @Override
    public void UIStale(int type) {

    }

    @Override
    public void gotPush(HashMap notificationMsg) {
        Log.d("RecognitionListView", "gotPush - begin -" + notificationMsg);
        // Only push types 1, 3 and 5 refresh the notification list. An empty map, a missing
        // pushType or other types are ignored, and the value must be an Integer for the cast.
        if (null != notificationMsg && notificationMsg.size() > 0) {
            if (notificationMsg.containsKey("pushType")) {
                int pushType = (int) notificationMsg.get("pushType");
                switch (pushType) {
                    case 1:
                    case 3:
                    case 5:
                        updateNotificationList(pushType);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void handleUI(Message msg) {
        // Only what=1 is handled here, routed by arg1 as in cacheModified and delivered only when
        // that tab is visible. handleUIinParent and superHandleUI give callers the base handling
        // instead.
        switch (msg.what) {
            case 1:
                if (getSupportFragmentManager() != null && pagerAdapter != null) {
                    Fragment f1;
                    if (msg.arg1 == 479 || msg.arg1 == 480
                            || msg.arg1 == 88 || msg.arg1 == 99)
                        f1 = pagerAdapter.getItem(AWARDS);
                    else
                        f1 = pagerAdapter.getItem(1);

                    if (f1 != null && f1.isVisible()) {
                        if (f1 instanceof BaseRecognitionFeedListFragment) {
                            BaseRecognitionFeedListFragment fragment = (BaseRecognitionFeedListFragment) f1;
                            fragment.handleUI(msg);
                        } else {
                            LeaderboardParentFragment fragment = (LeaderboardParentFragment) f1;
                            fragment.handleUI(msg);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void handleUIinParent(Message msg) {
        super.handleUI(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityRef = new WeakReference<>(this);


        Intent intent = getIntent();


        Log.d("RecognitionListView", "onCreate:");

        // Preferences are read before the PushService check, so landingPage and currentHeader are
        // set even when onCreate returns early without building the layout.
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        landingPage = preferences.getString("domain_landing_page", "D");
        currentHeader = preferences.getInt("RECOGNITION_SELECTED_POS", AWARDS);
        if (PushService.getPushService() == null) {
            openScreenFromPendingIntent(intent);
            return;
        }
        // The drawer layout is used with bottom navigation on or a side-navigation launch;
        // otherwise the plain layout is set.
        if (BaseActivity.isBottomNavigationOn || getIntent().hasExtra("from_side_navigation")){

            super.setMenuDrawer(R.layout.recognition_view);
        }else {
            setContentView(R.layout.recognition_view);
        }
        Bundle bundle = intent.getExtras();

        // With no extras the activity is finished, yet the rest of onCreate still runs, since
        // finish() does not return early.
        if (bundle != null) {
            openScreenFromPendingIntent(intent);
        } else {
            makeActivityPerfromed();
            finish();
        }

        // A header_pos extra overrides the tab restored from preferences.
        if (bundle != null && bundle.containsKey("header_pos")) {
            this.currentHeader = bundle.getInt("header_pos");
        }

        // This may hide compose_btn when no share actions exist; the side-navigation check further
        // down sets its visibility again.
        updateUniversalComposeOptions();
        Toolbar toolbar_header = (Toolbar) findViewById(R.id.headerBar);
        this.headerBar = new MAToolBar(activityRef.get(), toolbar_header);
        this.headerBar.removeAllActionViews();
        this.headerBar.setActivityName(ConfigurationCache.RecognitionLabel, activityRef.get());
        this.headerBar.setWhatsNewIcon((View.OnClickListener) activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
        // When hosted inside a parent activity, the action bar is hidden.
        if (getParent() != null)
            getSupportActionBar().hide();

        viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Tab order is fixed as awards then leaderboard; the routing in cacheModified and handleUI
        // depends on it. Both fragments share one empty Bundle.
        pagerAdapter = new RecognitionPagerAdapter(getSupportFragmentManager());
        Bundle extras = new Bundle();
        Fragment f1;
        f1 = new RecognitionFeedListViewFragment();
        f1.setArguments(extras);
        pagerAdapter.addFragment(f1, getString(R.string.str_awards));
        Fragment f2 = new LeaderboardParentFragment();
        f2.setArguments(extras);
        pagerAdapter.addFragment(f2, getString(R.string.str_leaderboard));
        viewPager.setAdapter(pagerAdapter);
        // Any page change marks isActivityPerformed.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int i) {
                isActivityPerformed = true;
            }
        });


        viewPager.setCurrentItem(currentHeader);
        final View themebtn = findViewById(R.id.compose_btn);

        // Only a side-navigation launch shows the compose button and makes this activity its touch
        // listener; otherwise it is hidden.
        if (getIntent().hasExtra("from_side_navigation")) {
            themebtn.setVisibility(View.VISIBLE);
            themebtn.setOnTouchListener((View.OnTouchListener) activityRef.get());
        } else {
            themebtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        Log.d("RecognitionListView", "onDestroy() - begin" + this);
        // The tab is saved before the base teardown runs.
        saveSelectedPosition();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is forwarded to a parent activity first; without a drawer, default back handling
        // follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getParent() != null) {
                getParent().onKeyDown(keyCode, event);
            }

            if (mMenuDrawer == null) {

                return super.onKeyDown(keyCode, event);
            }

            int drawerState = mMenuDrawer.getDrawerState();
            // Drawer states 8 or 4 close the drawer and consume the key instead of leaving.
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu();
                return true;
            }
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            String landingPage = preferences.getString("domain_landing_page", "D");
            // Unless the landing page is "AWARD", back restores the drawer selection to
            // landing_page_index and saves the tab before finishing.
            if (!landingPage.equalsIgnoreCase("AWARD")) {
                int position = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(position);
                Utility.setActiveScreenPosition(activityRef.get(), position);
                saveSelectedPosition();
                makeActivityPerfromed();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is marked and passed to the base class; every other item is consumed without
        // action.
        if (item.getItemId() == android.R.id.home) {
            makeActivityPerfromed();
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        PushService mService1 = PushService.getPushService();
        // Only the IM listener is cleared here; the push notifier stays registered until onStop.
        if (mService1 != null)
            mService1.setGotIMListener(null);
        // Leaving without a key press while inside a parent activity still counts as an activity
        // performed.
        if (!isKeyPressed && getParent() != null) {
            isActivityPerformed = true;
        }
        unRegisterFeedCountListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume.
        isKeyPressed = false;
        super.onResume();
        PushService mService1 = PushService.getPushService();
        if (mService1 != null) {
            // Registered on every resume and removed in onPause (IM) and onStop (push), so pushes
            // reach this screen only while it is visible.
            mService1.registerPushNotifier(activityRef.get());
            mService1.setGotIMListener((IGotIMPushCallback) activityRef.get());
        }
        // Only an ACTION_SEARCH intent hides the large progress view here.
        if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
            }
        }

        registerFeedCountListener(activityRef.get());

        expandTabLayout();
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        isKeyPressed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart registers the count listener only while PushService.isRunning; onResume
        // registers it unconditionally.
        if (PushService.isRunning) {
            registerFeedCountListener(activityRef.get());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService mService1 = PushService.getPushService();
        if (mService1 != null) {
            // The notifier and count listener are removed only when the service exists.
            mService1.unRegisterPushNotifier((IPushNotifier)activityRef.get());
            unRegisterFeedCountListener();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are always consumed, including those passed to the base class. For example, down
        // shrinks the button to half size, up restores it and opens the dialog, and cancel
        // restores it without a dialog.
        if (v.getId() == R.id.compose_btn) {
            // Scales the compose button while it is pressed and opens the compose dialog on release
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.5F).scaleY(0.5F).alpha(1.0F);
                    break;
                case MotionEvent.ACTION_UP:

                    v.animate().scaleX(1.0F).scaleY(1.0F).alpha(0.5F);
                    if (v.getId() == R.id.compose_btn) {
                        Utility.openComposeDialog(activityRef.get(), composeShareActions).show();
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1.0F).scaleY(1.0F).alpha(0.5F);
                    break;
                default:
                    break;
            }
        } else {
            super.onTouch(v, event);
        }

        return true;
    }

    @Override
    protected void refreshView() {

        if (getSupportFragmentManager() != null && pagerAdapter != null) {
            Fragment f1 = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (f1 != null) {
                f1.onResume();
            }
        }

        super.refreshView();

    }

    @Override
    public void hideComposeBtn() {
        // Alpha 0 only makes the button invisible; it stays laid out and still receives touches.
        findViewById(R.id.compose_btn).setAlpha(0);
    }

    @Override
    public void showComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(1);
    }

    public void updateUniversalComposeOptions() {
        // Share actions for "Recognition" are fetched with false and stored for the compose
        // dialog; an empty result hides the compose button.
        ArrayList sortedList = new ArrayList<>(Arrays.asList(Utility.getAppsRelatedShareActions(activityRef.get(), "Recognition", false)));
        composeShareActions = sortedList;
        if (sortedList.isEmpty())
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    @Override
    public void onMoreClick() {
        // Same source fetched with true; the list opens a dialog without being stored.
        ArrayList sortedList = new ArrayList<String>(Arrays.asList(Utility.getAppsRelatedShareActions(activityRef.get(), "Recognition", true)));
        Utility.openComposeDialog(activityRef.get(), sortedList).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The award button opens ShareScreen filtered to give-an-award; sort_action only logs;
        // other ids go to the base class.
        if (id == R.id.image_action_btn) {
            Intent i = new Intent(activityRef.get(), ShareScreen.class);
            i.putExtra("FILTER_STRING", getString(R.string.str_give_an_award));
            isActivityPerformed = true;
            startActivity(i);
        } else if (id == R.id.sort_action) {
            Log.e("RecognitionListView", "sort ideas");
        } else {
            super.onClick(v);
        }
    }

    public void onLongRecyclerItem(View v, int position) {
        // Long presses reach only the visible feed tab; the leaderboard tab ignores them.
        if (getSupportFragmentManager() != null && pagerAdapter != null) {
            Fragment f1 = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (f1 != null && f1.isVisible() && f1 instanceof BaseRecognitionFeedListFragment) {
                BaseRecognitionFeedListFragment fragment = (BaseRecognitionFeedListFragment) f1;
                fragment.onLongRecyclerItem(v, position);
            }
        }
    }

    public void superHandleUI(Message msg) {
        super.handleUI(msg);
    }
}
