/*
 * Shows the questions feed as four tabbed pages (all, answered, unanswered, pinned), each a
 * QuestionsFeedListViewFragment whose filter index is its page position. onCreate builds the
 * toolbar, compose button and pager, then opens the page saved under "QUESTION_SELECTED_POS"; the
 * filter popup and handleListFilterActions write that key back. Handler messages, long presses,
 * cache changes and filter changes are passed to whichever page is current, found through the
 * pager's fragment tag, and are dropped when no page is found. The activity also handles the back
 * and home keys, the app-rating buttons, the compose button's touch animation and push-listener
 * registration.
 */
package com.ms.engage.ui.feed.questions;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.EngageBaseActivity;
import com.ms.engage.ui.MoreOptionsAdapter;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.ColorDrawable;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class QuestionsActivity extends EngageBaseActivity implements IUpdateFeedCountListener, OnComposeActionTouch {

    public static final int SHOW_ALL = 1;
    protected static final int UNREAD = 0;
    /**
     * Every method reaches the activity through get() on this reference, including for
     * preferences, inflaters and listener casts.
     */
    SoftReference<AppCompatActivity> activityRef;
    public String landingPage;
    MAToolBar toolBar;
    /**
     * Read once in onCreate from the platform "status_bar_height" dimen; stays 0 when the resource
     * id is not found.
     */
    public int statusBarHeight;
    RelativePopupWindow filterPopup;
    /**
     * Index into filterTitleIds: 0 all, 1 answered, 2 unanswered, 3 pinned. Persisted as
     * "QUESTION_SELECTED_POS".
     */
    public int selectedFilterPosition;
    /**
     * Filled with the same four ids in both onCreate and showFilterPopup, so the tab order and the
     * popup row order match.
     */
    int[] filterTitleIds = new int[4];
    private View composeButton;
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private SharedPreferences preferences;
    public boolean isUpdating;

    AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, final int position, long id) {
            if (filterPopup != null) {
                filterPopup.dismiss();
                filterPopup = null;
            }
            // Rows without a tag are ignored, but the popup has already been dismissed above.
            Object tag = v.getTag();
            if (tag == null)
                return;
            Fragment currentFragment = getCurrentFragment();
            // Only the current page's filter and request flag change here; the pager stays on the
            // same page, so a tab can end up showing another tab's filter.
            if (currentFragment instanceof QuestionsFeedListViewFragment) {
                selectedFilterPosition = position;
                QuestionsFeedListViewFragment fragment = (QuestionsFeedListViewFragment) currentFragment;
                fragment.selectedFilterPosition = selectedFilterPosition;
                fragment.setCurrentRequestFlag();
                fragment.loadFeeds();
                // The saved position is read by onCreate to choose the opening page the next time
                // the activity is created.
                SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
                editor.putInt("QUESTION_SELECTED_POS", position);
                editor.commit();
                customizeHeaderBar();
            }

        }
    };

    /**
     * Built once in onCreate with the false flag. An empty list hides the compose button;
     * otherwise the list is handed to the compose dialog on touch-up.
     */
    private ArrayList shareActions;

    private void showFilterPopup() {
        View filterLayout;

        // Measured with a default Paint, not the list's text size. Example: a 200 px string at
        // density 2 gives 200 + 60 dp (120 px) = a 320 px popup.
        int filterTitleStrWid = (int) new Paint().measureText(getString(R.string.str_unanswered_questions));
        int maxPopUpWidthForAll = UiUtility.dpToPx(activityRef.get(), 60) + filterTitleStrWid;
        int maxPopUpWidth = maxPopUpWidthForAll;
        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        filterLayout = inflater.inflate(R.layout.pinned_filter_layout, null);
        // On API 21 and 22 the popup gets its content, width, WRAP_CONTENT height and focusability
        // from the constructor. Other levels build it from the activity and set only the content
        // and width.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            filterPopup = new RelativePopupWindow(filterLayout, maxPopUpWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        } else {
            filterPopup = new RelativePopupWindow(activityRef.get());
            filterPopup.setContentView(filterLayout);
            filterPopup.setWidth(maxPopUpWidth);
        }
        filterPopup.setOutsideTouchable(true);

        filterTitleIds[0] = R.string.str_all_questions;
        filterTitleIds[1] = R.string.str_answered_questions;
        filterTitleIds[2] = R.string.str_unanswered_questions;
        filterTitleIds[3] = R.string.str_pinned_questions;


        MoreOptionsAdapter morePopLatadpter = new MoreOptionsAdapter(activityRef.get(),
                filterTitleIds, R.color.list_item_text_selector);
        // Highlights the stored filter row so the popup reflects the last choice.
        morePopLatadpter.setSelPosition(selectedFilterPosition);
        ListView list = (ListView) filterLayout.findViewById(R.id.more_option_list);
        list.setAdapter(morePopLatadpter);
        list.setOnItemClickListener(filterItemClickListener);
        filterPopup.setOnDismissListener(new PopupDismissListener(this));
        filterPopup.setBackgroundDrawable(new ColorDrawable());
        filterPopup.showOnAnchor(toolBar.toolbar, 2, 0, false);
    }

    @Override
    public void updateCounts() {
        // The update is queued through mHandler instead of running inline; what=2 and both args of
        // -133 are passed on unchanged.
        Message msg = mHandler.obtainMessage(2,
                -133, -133);
        mHandler.sendMessage(msg);
    }

    /**
     * Supplies one page per title id. The page at position i gets filter index i, so the order of
     * filterTitleIds sets both the tab labels and each page's filter.
     */
    class QuestionsPagerAdapter extends FragmentPagerAdapter {

        private int[] titleIds;

        QuestionsPagerAdapter(FragmentManager fm, int[] titleIds) {
            // With this behavior only the visible page reaches RESUMED; the other kept pages stop
            // at STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titleIds = titleIds;
        }

        @Override
        public int getCount() {
            return titleIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter reuses a fragment it finds under its tag, so this runs only
            // when no fragment exists for the position yet.
            QuestionsFeedListViewFragment fragment = new QuestionsFeedListViewFragment();
            fragment.selectedFilterPosition = position;
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Each title is formatted with an empty-string argument; if the resource has no format
            // specifier, Java ignores the extra argument.
            if (titleIds[position] == R.string.str_all_questions)
                return String.format(getResources().getString(R.string.str_all_questions), "");
            if (titleIds[position] == R.string.str_answered_questions)
                return String.format(getResources().getString(R.string.str_answered_questions), "");
            if (titleIds[position] == R.string.str_unanswered_questions)
                return String.format(getResources().getString(R.string.str_unanswered_questions), "");
            if (titleIds[position] == R.string.str_pinned_questions)
                return String.format(getResources().getString(R.string.str_pinned_questions), "");

            // Ids not in the four known titles get an empty tab label.
            return "";
        }
    }

    /**
     * Relies on FragmentPagerAdapter's tag "android:switcher:<pagerId>:<itemId>", where itemId
     * defaults to the position. Example: pager id 42 on page 2 gives "android:switcher:42:2".
     * Returns null before the pager exists or before that page's fragment has been created.
     */
    public Fragment getCurrentFragment() {
        if (viewPager != null) {
            String name = "android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem();
            return getSupportFragmentManager().findFragmentByTag(name);
        } else {
            return null;
        }
    }

    protected void expandTabLayout() {
        ((AppBarLayout) findViewById(R.id.appBar)).setExpanded(true, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open or opening drawer first and consumes the key without finishing.
            int dstate = mMenuDrawer.getDrawerState();
            if (dstate == MenuDrawer.STATE_OPEN || dstate == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
                return true;
            } else {
                // When questions are not the landing page (compared case-insensitively, default
                // "D"), the drawer selection and active screen are reset to the stored landing
                // index before finishing.
                if (!landingPage.equalsIgnoreCase("QUESTION")) {
                    int page_index = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(page_index);
                    Utility.setActiveScreenPosition(activityRef.get(), page_index);
                    isActivityPerformed = true;
                }
                finish();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // The home key falls through to super.onKeyDown after the exit dialog or exitApp.
            if (!showExitDialog()) {
                exitApp();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void customizeHeaderBar() {
        // Existing action views are cleared first so repeated calls do not stack duplicate icons.
        toolBar.removeAllActionViews();
        toolBar.setActivityName(ConfigurationCache.QuestionLabel, activityRef.get());
        // Badge counts come from the static unread totals in Cache and MAConversationCache at the
        // time of the call.
        toolBar.setWhatsNewIcon((View.OnClickListener) activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
    }


    /**
     * Calls the base handler directly, skipping the override below that sends messages to the
     * current page.
     */
    public void handleUIinParent(Message msg) {
        super.handleUI(msg);

    }

    @Override
    public void handleUI(Message msg) {
        // Messages are dropped while the inherited adapter is null or no added question fragment
        // is current.
        if (getSupportFragmentManager() == null || adapter == null)
            return;
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.isAdded() && currentFragment instanceof BaseQuestionsFeedListFragment) {
            BaseQuestionsFeedListFragment pageListFragment = (BaseQuestionsFeedListFragment) currentFragment;
            pageListFragment.handleUI(msg);
        }
    }

    @Override
    public void updateWhatsNewChats() {

    }

    public void onLongRecyclerItem(View v, int adapterPosition) {
        if (getSupportFragmentManager() == null || adapter == null)
            return;
        // This looks up the current pager page.
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment instanceof BaseQuestionsFeedListFragment) {
            BaseQuestionsFeedListFragment pageListFragment = (BaseQuestionsFeedListFragment) fragment;
            pageListFragment.onLongRecyclerItem(v, adapterPosition);
        }
    }


    /**
     * Does nothing when the index is unchanged. Otherwise it saves the index, refreshes the
     * header, and reloads the current page.
     */
    public void handleListFilterActions(int selectedIndex) {
        if (selectedFilterPosition != selectedIndex) {
            selectedFilterPosition = selectedIndex;
            customizeHeaderBar();
            SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
            editor.putInt("QUESTION_SELECTED_POS", selectedIndex);
            selectedFilterPosition = selectedIndex;
            editor.commit();
            toolBar.hideProgressLoaderInUI();
            if (getSupportFragmentManager() == null)
                return;
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof BaseQuestionsFeedListFragment) {
                BaseQuestionsFeedListFragment pageListFragment = (BaseQuestionsFeedListFragment) fragment;
                pageListFragment.updateUI();
                // With any team selected in Cache.selectedFilterTeam, lastRefresh is cleared
                // before teamChangeRefresh runs.
                if (Cache.selectedFilterTeam.size() > 0)
                    pageListFragment.lastRefresh = "";
                pageListFragment.teamChangeRefresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The layout is set here, so every findViewById below depends on this call coming first.
        super.setMenuDrawer(R.layout.new_feeds_home_layout);
        // Must be set before any activityRef.get() call that follows, starting with the
        // preferences lookup.
        activityRef = new SoftReference<AppCompatActivity>(this);
        preferences = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
        landingPage = preferences.getString("domain_landing_page", "D");

        preferences.getString("mangoapps_current_version", "0.0").compareTo("12.92");

        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        findViewById(R.id.team_filter).setVisibility(View.GONE);

        Toolbar tbar = (Toolbar) findViewById(R.id.headerBarFeed);
        // Read before the toolbar and pager are built; setCurrentItem below opens this page.
        selectedFilterPosition = preferences.getInt("QUESTION_SELECTED_POS", 0);
        toolBar = new MAToolBar(activityRef.get(), tbar);
        composeButton = findViewById(R.id.compose_btn);
        customizeHeaderBar();

        List<String> appList = Arrays.asList(Utility.getAppsRelatedShareActions(activityRef.get(), "Questions", false));
        shareActions = new ArrayList(appList);
        // With no share actions for "Questions" the compose button is hidden and gets no touch
        // listener.
        if (shareActions.isEmpty())
            composeButton.setVisibility(View.GONE);
        else
            composeButton.setOnTouchListener((View.OnTouchListener) activityRef.get());

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setVisibility(View.VISIBLE);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setVisibility(View.VISIBLE);
        // The pager and tabs replace the single-feed container in the shared layout.
        findViewById(R.id.feedContainer).setVisibility(View.GONE);

        // A limit of 4 with 4 pages keeps every page's fragment alive once created, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        filterTitleIds[0] = R.string.str_all_questions;
        filterTitleIds[1] = R.string.str_answered_questions;
        filterTitleIds[2] = R.string.str_unanswered_questions;
        filterTitleIds[3] = R.string.str_pinned_questions;
        QuestionsPagerAdapter pagerAdapter = new QuestionsPagerAdapter(getSupportFragmentManager(), filterTitleIds);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        // Run after setAdapter so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedFilterPosition);
        // Any screen requested by the launch intent is opened after the pager is ready.
        openScreenFromPendingIntent(getIntent());
    }

    @Override
    public void showComposeBtn() {
        // Restores the button's full alpha after hideComposeBtn.
        composeButton.setAlpha(1);
    }

    @Override
    public void exitApp() {
        // Clears "last_logged_in", stops auto refresh and sets both refresh flags in Cache before
        // returning RESULT_CANCELED and finishing.
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get(activityRef.get()).edit();
        editor.putBoolean("last_logged_in", false);
        editor.commit();
        isActivityPerformed = true;
        stopAutoRefreshThread();
        Cache.refreshFeedsRequestNotSent = true;
        Cache.refreshUnreadFeedsRequestNotSent = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void hideComposeBtn() {
        // Only alpha changes; the button's visibility and touch listener are left as they are.
        composeButton.setAlpha(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This chain and the image_action_btn check below are separate, so every id except
        // image_action_btn also reaches super.onClick, including the ones handled here.
        if (id == R.id.feed_filter_action_layout) {
            showFilterPopup();
        } else if (id == R.id.rate_app_btn_id) {
            isActivityPerformed = true;
            SharedPreferences sharedPreferences = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAppRaterDlgShown", true);
            editor.commit();
            // The store URI is the get_suite_uri string followed by this app's package name.
            startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse(getString(R.string.get_suite_uri) + getPackageName())));
        } else if (id == R.id.remind_later_btn_id) {
            // 172800000 ms = 48 × 3600 × 1000, so the next rating prompt is scheduled two days
            // out.
            Utility.setAppRatingTriggerTime(activityRef.get(), 172800000L);
        } else if (id == R.id.no_thanks_btn_id) {
            SharedPreferences sharedPreferences = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAppRaterDlgShown", true);
            editor.apply();
        } else if (id == R.id.activity_title || id == R.id.activity_title_img) {
            showFilterPopup();

        }

        if (id == R.id.image_action_btn) {
            Intent intent = new Intent(activityRef.get(), ShareScreen.class);
            intent.putExtra("FILTER_STRING", getString(R.string.str_ask_a_question));
            isActivityPerformed = true;
            startActivity(intent);
        } else
            super.onClick(v);
    }


    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base handling always runs first. The current question fragment's response replaces
        // it when that fragment exists.
        MResponse response = super.cacheModified(transaction);

        if (getSupportFragmentManager() == null || adapter == null)
            return response;
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof BaseQuestionsFeedListFragment) {
            BaseQuestionsFeedListFragment pageListFragment = (BaseQuestionsFeedListFragment) currentFragment;
            return pageListFragment.cacheModified(transaction);
        } else
            return response;
    }

    @Override
    public void onMoreClick() {
        // Built fresh on each call with the true flag, separate from the shareActions field used
        // by the compose button.
        List<String> appList = Arrays.asList(Utility.getAppsRelatedShareActions(activityRef.get(), "Questions", true));
        ArrayList shareActions = new ArrayList(appList);

        Utility.openComposeDialog((Activity) activityRef.get(), shareActions).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onStart() {
        // Runs on every start: records screen index 1 as last active, closes a drawer left open,
        // and registers this activity as the IM push listener when the service is running.
        super.onStart();
        if (activityRef.get() != null && mMenuDrawer != null) {
            SharedPreferences preferences1 = PulsePreferencesUtility.INSTANCE.get(activityRef.get());
            preferences1.edit().putInt("last_active_screen", 1).apply();

            int dstate = mMenuDrawer.getDrawerState();
            if (dstate == MenuDrawer.STATE_OPEN || dstate == MenuDrawer.STATE_OPENING) {
                mMenuDrawer.closeMenu();
            }
            if (PushService.isRunning) {
                PushService socketClient = PushService.getPushService();
                if (socketClient != null) {
                    socketClient.setGotIMListener((IGotIMPushCallback) activityRef.get());
                }
            }
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int viewId = view.getId();
        if (viewId == R.id.compose_btn) {
            // Down shrinks the button to half size at full alpha. Up restores size at half alpha
            // and opens the compose dialog. Cancel restores size without opening it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(0.5F).scaleY(0.5F).alpha(1.0F);
                    break;
                case MotionEvent.ACTION_UP:
                    view.animate().scaleX(1.0F).scaleY(1.0F).alpha(0.5F);
                    if (view.getId() == R.id.compose_btn) {
                        Utility.openComposeDialog((Activity) activityRef.get(), shareActions).show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0F).scaleY(1.0F).alpha(0.5F);
                    break;
            }
        } else
            super.onTouch(view, event);
        // True is returned for every event, including those passed to super.onTouch, so the event
        // is always consumed here.
        return true;
    }

}
