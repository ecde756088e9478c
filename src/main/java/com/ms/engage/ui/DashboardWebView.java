/*
 * Dashboard screen built on BaseWebView, specialised mostly for the case where the left-hand menu
 * is used and the landing page code is "O". It reacts to two handler messages. One is UI id 135,
 * which refreshes the header and drawer and shows the passcode screen. The other is the -133 count
 * update, which refreshes the what's-new icon and the bottom menu. It also drives a compose button
 * whose touch animation opens a dialog of share actions, chooses the WebView cache mode from
 * network and notification state, and disables the swipe view from scroll and resume callbacks.
 * The activity refers to itself through activityRef4, which onCreate sets before calling
 * super.onCreate.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;

import androidx.appcompat.app.AppCompatActivity;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.tour.MaterialShowcaseSequence;
import com.ms.engage.tour.ShowcaseConfig;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class DashboardWebView extends BaseWebView implements IUpdateFeedCountListener, OnComposeActionTouch {

    ArrayList composeActions = null;
    /**
     * Weak self-reference used wherever this activity is passed as a Context, listener or
     * Activity; it is only assigned in onCreate.
     */
    private WeakReference activityRef4;

    /**
     * For UI id 135 with the left-hand menu on an "O" landing page, a message (what 1, arg1 135)
     * is posted so that handleUI updates the header and drawer through the handler, and then the
     * passcode screen is opened. All other ids and cases go to the base class.
     */
    @Override
    public void UIStale(final int uiId) {
        if (uiId == 135) {
            if (isLHSMenu && landingPage.equalsIgnoreCase("O")) {
                Message msg1 = mHandler.obtainMessage(1, uiId, 3);
                mHandler.sendMessage(msg1);
                Utility.showSetPasscodeScreen((Context) activityRef4.get());
            } else {
                super.UIStale(uiId);
            }
        } else {
            super.UIStale(uiId);
        }
    }


    @Override
    protected void canOpenScreenFromPendingIntent(Intent intent) {
        openScreenFromPendingIntent(intent);
    }

    @Override
    protected void handleGlobalComposeUI() {

        // The action list is reloaded on every call, so the button's visibility follows the
        // current actions; an empty list hides it.
        composeActions = loadComposeActions();

        if (!isLHSMenu || composeActions.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            // Touches on the button are routed to this activity's onTouch, which does the
            // animation and opens the dialog.
            findViewById(R.id.compose_btn).setOnTouchListener((View.OnTouchListener) activityRef4.get());

            if (landingPage.equalsIgnoreCase("O")) {

                // On an "O" landing page, a one-step showcase pointing at the compose button
                // starts after a 100 ms delay.
                ShowcaseConfig config = new ShowcaseConfig((Context) activityRef4.get());
                config.setDelay(100L);
                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence((Activity) activityRef4.get(), "feeds");
                sequence.setConfig(config);

                sequence.addSequenceItem(findViewById(R.id.compose_btn),
                        getString(R.string.feed_showcase_text_two), getString(R.string.showcase_dismiss_text), Gravity.TOP | Gravity.RIGHT, 10);

                sequence.start();
            }
        }
    }

    @Override
    public void handleUI(final Message msg) {
        // Only what 1 with arg1 135 and what 2 with arg1 -133 are handled here. Any other
        // combination falls through to the base handler.
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 135) {
                    if (landingPage.equalsIgnoreCase("O")) {
                        updateHeaderBar(ConfigurationCache.DashboardLabel);
                        updateMenuDrawer(true);
                    } else {
                        updateMenuDrawer(false);
                    }
                    break;
                } else {
                    super.handleUI(msg);
                    break;
                }

            case 2:
                if (msg.arg1 == -133) {

                    // Uses the feed unread count and the conversation unread count, and also
                    // refreshes the bottom menu so its badges follow.
                    if (headerBar != null)
                        headerBar.setWhatsNewIcon((View.OnClickListener) activityRef4.get(), Cache.feedUnreadCount,
                                MAConversationCache.getInstance().convUnreadCount);

                    if (bottomMenuAdapter != null)
                        bottomMenuAdapter.notifyDataSetChanged();
                } else {
                    super.handleUI(msg);
                }

                break;

            default:
                super.handleUI(msg);
        }
    }

    @Override
    protected void handlleTreeObserver() {
        // On every scroll change the swipe view ends up disabled: at once when the web view is
        // scrolled away from its top-left, and after one second when it is at the top.
        mSwipeView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mWebView != null) {
                    if (mWebView.getScrollY() > 0 || mWebView.getScrollX() != 0) {
                        // Scroll view is not on its top
                        mSwipeView.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeView.setEnabled(false);
                            }
                        });

                    } else {
                        // Scroll view on its top
                        mSwipeView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeView.setEnabled(false);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0.0f);
    }

    @Override
    protected void loadCacheSettings() {

        // Offline always reads from cache only. Online on an "O" landing page, opening from a post
        // notification uses cache only; otherwise Cache.isAppKilledState 0 loads normally and any
        // other value prefers the cache. Online elsewhere, a post notification prefers the cache
        // and anything else loads normally.
        if (Utility.isNetworkAvailable((Context) activityRef4.get())) {
            if (landingPage.equalsIgnoreCase("O")) {
                if (!Cache.isFromPostNotification) {
                    if (Cache.isAppKilledState == 0) {
                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    } else {
                        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    }
                } else {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                }
            } else {
                if (!Cache.isFromPostNotification) {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }

    private ArrayList loadComposeActions() {
        // Wraps the helper's array in a mutable list; onMoreClick calls the same helper with the
        // flag set to true.
        String[] actions = Utility.getAppsRelatedShareActions((Context) activityRef4.get(), "DashBoard", false);
        return new ArrayList(Arrays.asList(actions));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the reference is already set if any overridden hook
        // runs during the base setup.
        activityRef4 = new WeakReference(this);

        super.onCreate(savedInstanceState);

        if (mWebView != null)
            mWebView.setPadding(0, 0, 0, 0);

        Utility.setApplicationLocale((Context) activityRef4.get());
    }

    @Override
    public void onMoreClick() {
        String[] actions = Utility.getAppsRelatedShareActions((Context) activityRef4.get(), "DashBoard", true);
        ArrayList composeActionsTemp = new ArrayList(Arrays.asList(actions));
        Dialog composeDialog = Utility.openComposeDialog((Activity) activityRef4.get(), composeActionsTemp);
        composeDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The force-refresh flag is consumed once: the page reloads and the flag is cleared, so
        // later resumes do not reload again.
        if (Cache.forceRefreshWebView) {
            onRefresh();
            Cache.forceRefreshWebView = false;
        }

        // Half a second after resume, the swipe view is disabled if the web view is at its top.
        mSwipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView.getScrollY() == 0) {
                    mSwipeView.setEnabled(false);
                }
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On an "O" landing page with the left-hand menu, the drawer is closed when getDrawerState
        // returns 8 or 4.
        if (isLHSMenu && landingPage.equalsIgnoreCase("O") && activityRef4.get() != null && mMenuDrawer != null) {
            int mState = mMenuDrawer.getDrawerState();
            if (mState == 8 || mState == 4) {
                mMenuDrawer.closeMenu();
            }
        }

        // The feed-count listener is registered only with the left-hand menu, while onStop
        // unregisters it in every case.
        if (isLHSMenu)
            registerFeedCountListener((IUpdateFeedCountListener) activityRef4.get());

    }

    @Override
    public void onStop() {
        super.onStop();

        unRegisterFeedCountListener();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.compose_btn) {

            // Press shrinks the button to half size at full opacity. Release restores its size at
            // half opacity, reloads the actions and opens the compose dialog. Cancel restores it
            // without opening anything.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.5f).scaleY(0.5f).alpha(1f);
                    break;
                case MotionEvent.ACTION_UP:
                    v.animate().scaleX(1f).scaleY(1f).alpha(0.5f);
                    int id = v.getId();
                    if (id == R.id.compose_btn) {
                        composeActions = loadComposeActions();
                        Utility.openComposeDialog((Activity) activityRef4.get(), composeActions).show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).alpha(0.5f);
                    break;
            }
        } else {
            super.onTouch(v, event);
        }

        // Returns true for every view, so this activity consumes each touch it receives; the base
        // result for other views is not used.
        return true;
    }

    @Override
    public void showComposeBtn() {
        // Only the alpha changes; the visibility and touch listener set in handleGlobalComposeUI
        // stay as they are.
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    @Override
    public void updateCounts() {
        // Posts the -133 count message so handleUI refreshes the badges through the handler.
        Message msg1 = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg1);
    }

    @Override
    public void updateWhatsNewChats() {

    }

    @Override
    protected void updateHeaderBar(String title) {

        // Existing action views are removed first, so repeated calls do not stack buttons. The
        // title argument is ignored and the dashboard label is always used, and the refresh
        // button's click goes to this activity.
        headerBar.removeAllActionViews();

        headerBar.setActivityName(ConfigurationCache.DashboardLabel, (AppCompatActivity) activityRef4.get());
        headerBar.setWhatsNewIcon((View.OnClickListener) activityRef4.get(), Cache.allUnreadNotifyCount,
                MAConversationCache.getInstance().convUnreadCount);
        headerBar.setTextAwesomeButtonAction(R.drawable.ic_refresh_white, R.string.far_fa_redo_alt, (View.OnClickListener) activityRef4.get());
    }
}
