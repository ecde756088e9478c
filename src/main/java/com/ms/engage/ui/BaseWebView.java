/*
 * Shows a web page inside this activity, with an optional side menu drawer and a header bar.
 * onCreate works out baseURL from the intent's data URI or extras, and may hand off to a custom
 * tab or the login screen. It then builds the layout and header bar and starts PageLoadTask. That
 * task sets cookies on the UI thread, waits 1.5 seconds in the background, then configures the
 * WebView and loads baseURL. Back-key, header-button and popup handlers either navigate the
 * WebView's history, reload it, or finish the activity. File-chooser results are delivered to
 * whichever pending upload callback is held.
 */
package com.ms.engage.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.io.File;
import java.lang.ref.WeakReference;

public class BaseWebView extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The page PageLoadTask loads. It can be set in turn from the data URI, the "url" extra, a
     * form link, and finally the LINK_URL extra, and each later step overwrites the earlier one.
     */
    public String baseURL;
    /**
     * When false, onCreate hides the title, makes the window fullscreen and hides the action bar.
     */
    protected boolean showHeaderBar = true;
    protected String headerBarName = "";
    protected boolean isLHSMenu;
    protected String landingPage = "";
    protected boolean fromFallBack;
    /**
     * Copied into the VIEW intent built by handleTrackerUrl.
     */
    protected String key = "";
    /**
     * Left as "-1" when the "feed_id" extra is missing or empty.
     */
    protected String feedID;
    protected String originalUrl = "";
    protected String trackerId = "";
    protected String trackerEntryId = "";
    /**
     * Static, so it is shared by every instance; refreshView and refreshWebView clear it.
     */
    protected static boolean isdashboard;

    /**
     * Pending single-result file chooser callback; onActivityResult delivers one Uri to it and
     * then clears it.
     */
    protected ValueCallback mUploadMessage;
    /**
     * Pending multi-result file chooser callback; onActivityResult delivers a Uri array or null to
     * it and then clears it.
     */
    protected ValueCallback mUploadMessageArray;
    /**
     * Request code that onActivityResult matches to route chooser results to the pending
     * callbacks.
     */
    protected final static int FILECHOOSER_REQUESTCODE = 2223;

    protected WebView mWebView;
    protected SwipeRefreshLayout mSwipeView;
    protected MAToolBar headerBar;
    /**
     * Created anew in onStart and removed in onStop, so each start/stop pair registers exactly one
     * listener.
     */
    protected ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    protected ProgressBar progressBar;
    /**
     * Static, reset from the extras on every onCreate that reads them.
     */
    protected static boolean isShareDownload;
    protected PopupWindow moreOptionsPopup;
    /**
     * Created and executed at the end of onCreate; finishWebView cancels it.
     */
    PageLoadTask pageLoadTask;

    /**
     * Created first in onCreate; nearly every later Context, listener and activity cast goes
     * through it.
     */
    WeakReference activityRef;
    /**
     * Used by onActivityResult as the camera result when the chooser returns no data.
     */
    String pendingImageUri;
    long pendingTime;
    /**
     * While true, the back key skips the drawer branch; onPreExecute resets it to false.
     */
    boolean isDrawerBusy = false;
    boolean forceOpenUrl = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The URL is resolved before any view is built, because several branches finish the
        // activity instead of showing it.
        super.onCreate(savedInstanceState);

        activityRef = new WeakReference<>(this);

        // "last_logged_in" defaults to true when it was never stored, which sends the user to the
        // login screen further down.
        SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get());
        boolean lastLoggedIn = pref.getBoolean("last_logged_in", true);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        if (savedInstanceState == null && intent.getDataString() != null) {
            String url = intent.getDataString();
            url = url.replace("engageschemea://", "https://");
            baseURL = url;
        } else if (extras != null) {
            baseURL = extras.getString("url", "");
            fromFallBack = extras.getBoolean("fromFallBack", false);
            forceOpenUrl = extras.getBoolean("forceOpenURL", false);
            key = extras.getString("key", "");

            // The same scheme rewrite as the data-URI path, applied to the "url" extra.
            if (baseURL.startsWith("engageschemea://")) {
                baseURL = baseURL.replace("engageschemea://", "https://");
            }

            feedID = extras.getString("feed_id");

            if (feedID == null || feedID.length() == 0)
                feedID = "-1";

            showHeaderBar = extras.getBoolean("showHeaderBar", true);
            isShareDownload = extras.getBoolean("isShareDownload", false);
            // The header title falls back to the application name when the "headertitle" extra is
            // absent.
            headerBarName = extras.getString("headertitle", Utility.getApplicationName((Context) activityRef.get()));
            isLHSMenu = extras.getBoolean("from_side_navigation", false);
            originalUrl = extras.getString("original_url", "");
            trackerId = extras.getString("trackerId", "");
            trackerEntryId = extras.getString("trackerEntryId", "");
        }
        // Read whichever branch above ran; "D" is used when the preference is missing.
        landingPage = pref.getString("domain_landing_page", "D");
        // No-op here; subclasses can override it to inspect the intent.
        canOpenScreenFromPendingIntent(intent);

        if (intent.getDataString() != null) {
            String strUrl = intent.getDataString();
            if (strUrl.toLowerCase().contains("sampleapp://form")) {
                strUrl = Utility.decodeTags(strUrl.substring(strUrl.indexOf('=') + 1));
                baseURL = strUrl;

                // A form URL that does not contain the configured domain URL (case-insensitive)
                // triggers a toast and finish().
                if (baseURL != null && !baseURL.trim().toLowerCase().contains(Utility.getDomainUrl((Context) activityRef.get()).trim().toLowerCase())) {
                    MAToast.makeText(getApplicationContext(), R.string.str_form_unavail, Toast.LENGTH_SHORT);
                    isActivityPerformed = true;
                    finish();
                }

                // Form links always show the header bar, even if an extra said otherwise.
                showHeaderBar = true;
            }
        }

        // Drawer-launched moodle links get the session cookie appended as a query part.
        // ".../moodle" becomes ".../moodle?<cookie>" and ".../moodle?a=1" becomes
        // ".../moodle?a=1&<cookie>". The link opens in a custom tab, and the early return skips
        // building the WebView.
        if (extras != null && extras.getBoolean("from_menu_drawer", false) && baseURL.contains("/moodle")) {
            if (baseURL.contains("?")) {
                baseURL += "&" + Utility.getCookie();
            } else {
                baseURL += "?" + Utility.getCookie();
            }
            UiUtility.openCustomTab((BaseActivity) activityRef.get(), baseURL);
            isActivityPerformed = true;
            finish();
            return;
        }

        // When the flag is set, the login screen is started with baseURL as LINK_URL and this
        // activity is finished; onCreate still continues below.
        if (lastLoggedIn && baseURL!=null && !baseURL.contains("docs.sampleclient.example")) {
            int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
            showLoginScreen(flag);
            isActivityPerformed = true;
            finish();
        }

        // LINK_URL overrides everything resolved above; the "" + concatenation turns any stored
        // object into its string form.
        if (extras != null) {
            if (extras.get("LINK_URL") != null) {
                baseURL = "" + extras.get("LINK_URL");
            }
        }
        if (!showHeaderBar) {
            // requestWindowFeature has to run before setContentView or setMenuDrawer adds content,
            // which is why this block comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        // Only the key's presence is tested here, while isLHSMenu uses its boolean value, so the
        // two can differ.
        if (getIntent().hasExtra("from_side_navigation")) {
            super.setMenuDrawer(R.layout.basewebview_layout);
        } else {
            setContentView(R.layout.basewebview_layout);
        }
        mWebView = (WebView) findViewById(R.id.webview);
        mSwipeView = findViewById(R.id.mSwipeView);
        mSwipeView.setOnRefreshListener(this);
        // Pull-to-refresh is turned off at start, and onResume and the scroll listener keep
        // turning it off.
        mSwipeView.setEnabled(false);

        UiUtility.setSwipeRefreshLayoutColor(mSwipeView, (Context) activityRef.get());
        progressBar = findViewById(R.id.horizontal_progressbar);
        // Visible from the start so loading shows before the page arrives.
        progressBar.setVisibility(View.VISIBLE);
        Toolbar toolbar = findViewById(R.id.headerBar);
        headerBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        if (showHeaderBar) {
            // An empty headerBarName falls back to the application name.
            updateHeaderBar(headerBarName.isEmpty() ? Utility.getApplicationName((Context) activityRef.get()) : headerBarName);
        } else {
            getSupportActionBar().hide();
        }
        // Hides the compose button; subclasses may override this.
        handleGlobalComposeUI();
        pageLoadTask = new PageLoadTask();
        // The page is loaded only after this task's onPostExecute, about 1.5 seconds later.
        pageLoadTask.execute();
    }

    protected void handleGlobalComposeUI() {
        findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    protected void handleTrackerUrl(String url) {
        String trackerUrl;
        String urlWithoutSchema;
        if (url.contains("?")) {
            trackerUrl = url.substring(0, url.indexOf("?"));
        } else {
            trackerUrl = url;
        }

        urlWithoutSchema = trackerUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(urlWithoutSchema));
        intent.putExtra("key", key);

        LinkifyWithMangoApps mangoLinkify = new LinkifyWithMangoApps((Context) activityRef.get(), intent);
        mangoLinkify.handleLinkifyText();
    }

    protected void canOpenScreenFromPendingIntent(Intent intent) {
    }

    /**
     * On every scroll change the swipe view ends up disabled. At the top-left position this
     * happens after a one-second delay; elsewhere it happens on the next post.
     */
    protected void handlleTreeObserver() {
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (null != mWebView) {
                    if (mWebView.getScrollY() <= 0 && mWebView.getScrollX() == 0) {
                        mSwipeView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeView.setEnabled(false);
                            }
                        }, 1000);
                    } else {
                        mSwipeView.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeView.setEnabled(false);
                            }
                        });
                    }
                }
            }
        };

        // The listener hangs off the swipe view's tree observer; onStop removes the same instance.
        mSwipeView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Disabled again half a second after resume, so pull-to-refresh stays off when returning
        // to the screen.
        mSwipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeView.setEnabled(false);
            }
        }, 500);
    }

    @Override
    protected void refreshView() {
        // Only side-navigation pages reload here; other pages ignore the refresh request.
        if (isLHSMenu) {
            refreshWebView();
            isdashboard = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        handlleTreeObserver();
    }

    @Override
    public void onStop() {
        mSwipeView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onStop();
    }
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Any failure while deleting the temporary folder is swallowed so destruction can go on to
    	// the WebView.
    	try {
    		File tempFile = new File(getResources().getString(R.string.sdcard_temp_folder_path));
    		if(tempFile.exists())
    		{
    			FileUtility.deleteTempFolderRecursive(tempFile);
    		}
    	} catch (Exception e) {}

    	// The WebView is destroyed after super.onDestroy() and only if it was created; onCreate
    	// can finish before building it.
    	if(null != mWebView)
			mWebView.destroy();
    }

    	/**
    	 * Called when a key was pressed down and not handled by any of the views inside of the activity.
    	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The branches are checked in order. An idle drawer comes first, then drawer-launched
        // pages, then plain WebView history. Anything left goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When a drawer exists and is not busy, WebView history is never used. Back either
            // closes an open drawer or finishes the page.
            if (mMenuDrawer != null && isDrawerBusy == false) {
                int drawerState = -1;
                drawerState = mMenuDrawer.getDrawerState();
                // 8 and 4 are the drawer's open and opening states
                if (drawerState != 8 && drawerState != 4) {
                    SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get());
                    // Unless the landing page setting is "O", the drawer's selection is reset to
                    // the stored landing index before finishing.
                    if (!pref.getString("domain_landing_page", "D").equalsIgnoreCase("O")) {
                        MenuDrawer.setSelectedIndex(pref.getInt("landing_page_index",
                                Constants.DEFAULT_MODEL_POSITION));
                        isActivityPerformed = true;
                    }

                    if (mWebView != null)
                        mWebView.stopLoading();

                    finish();
                    return true;
                } else {
                    mMenuDrawer.closeMenu();
                    return true;
                }
            } else if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
                // Drawer-launched pages step back through history first. Once there is none left,
                // they stop loading, restore the landing index and finish, then still fall through
                // to super.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                if (mWebView != null)
                    mWebView.stopLoading();

                setLandingPageIndexIfRequired();
                isActivityPerformed = true;
                finish();

            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void setLandingPageIndexIfRequired() {
        // Only drawer-launched pages restore the drawer's selected index, from
        // "landing_page_index" or the default position.
        if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
            MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).
                    getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
        }
    }

    @Override
    protected void showLoginScreen(int flags) {

        Log.d("Basewebview","showLoginScreen START"+flags);
        final Intent loginScreen = new Intent(getApplicationContext(), LoginView.class);
        // The login screen receives FROM_LINK and the current baseURL as LINK_URL, the same extra
        // onCreate uses to override baseURL.
        loginScreen.putExtra("FROM_LINK", true);
        loginScreen.putExtra("LINK_URL", baseURL);
        loginScreen.setFlags(flags);
        isActivityPerformed = true;
        Log.d("Basewebview","showLoginScreen END");
        startActivity(loginScreen);
    }

    protected void updateHeaderBar(String heading) {
        // Existing action views are cleared first, so repeated calls do not stack duplicate
        // buttons.
        headerBar.removeAllActionViews();
        headerBar.setActivityName(heading, (AppCompatActivity) activityRef.get(), !isLHSMenu, true);
        if (!isLHSMenu) {
            // The drawable ids passed here become the button tags that onClick dispatches on:
            // globe, share and refresh.
            headerBar.setTextAwesomeButtonAction(R.drawable.ic_web_white, R.string.far_fa_globe_americas, (View.OnClickListener) activityRef.get());
            headerBar.setTextAwesomeButtonAction(R.drawable.ic_share_white, R.string.far_fa_share_alt, (View.OnClickListener) activityRef.get());
            headerBar.setTextAwesomeButtonAction(R.drawable.ic_refresh_white,R.string.far_fa_redo_alt, (View.OnClickListener) activityRef.get());
        } else {
            // Side-navigation pages show the what's-new icon with the cached notification and
            // conversation unread counts instead.
            headerBar.setWhatsNewIcon((View.OnClickListener) activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.getInstance().convUnreadCount);
        }

        // Recolors the title and the globe, share and refresh buttons with the theme color for
        // this app type.
        if (EngageApp.getAppType() == 6) {
            headerBar.setTitleTextColor(R.color.theme_color);
            ((TextAwesome) headerBar.getActionBtnTextByTag(R.drawable.ic_web_white)).setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.theme_color));
            ((TextAwesome) headerBar.getActionBtnTextByTag(R.drawable.ic_share_white)).setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.theme_color));
            ((TextAwesome) headerBar.getActionBtnTextByTag(R.drawable.ic_refresh_white)).setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.theme_color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the drawer when there is one; otherwise it closes the page.
        if (item.getItemId() == android.R.id.home) {
            if (mMenuDrawer != null) {
                mMenuDrawer.toggleMenu();
            } else {
                finishWebView();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void finishWebView() {
        if (mWebView != null)
            mWebView.stopLoading();

        // Cancelling with interrupt can cut the background sleep short. A cancelled task skips
        // onPostExecute, so the page is never loaded.
        pageLoadTask.cancel(true);
        isActivityPerformed = true;
        setLandingPageIndexIfRequired();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only this request code delivers chooser results. Any other code releases a pending array
        // callback with null. super is always called last.
        if (requestCode == FILECHOOSER_REQUESTCODE) {
            // Nothing to deliver if no callback is waiting.
            if (null == mUploadMessage && null == mUploadMessageArray)
                return;
            if (resultCode == RESULT_OK) {
                if (null != this.mUploadMessage) {
                    Uri result = null;
                    try {
                        // A null intent throws here; the exception is shown as a toast and null is
                        // delivered.
                        result = intent.getData();
                    } catch (Exception e) {
                        MAToast.makeText(getApplicationContext(), e + "", Toast.LENGTH_LONG);
                    }
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                } else {
                    try {
                        Uri[] result = null;
                        // No data string and no clip data means a camera capture: the single
                        // result is pendingImageUri, or null if none was recorded.
                        if (intent == null || (intent.getDataString() == null && intent.getClipData() == null)) { // Camera
                            result = new Uri[1];
                            if (pendingImageUri != null) {
                                result[0] = Uri.parse(pendingImageUri);
                            } else {
                                result = null;
                            }
                        } else {
                            if (intent.getDataString() != null) {
                                result = new Uri[1];
                                result[0] = Uri.parse(intent.getDataString());

                            } else if (intent.getClipData() != null) {
                                // Multiple selection: one Uri per clip item, in clip order, e.g.
                                // three picked files give a three-element array.
                                final int numSelectedFiles = intent.getClipData().getItemCount();
                                result = new Uri[numSelectedFiles];
                                for (int i = 0; i < numSelectedFiles; i++) {
                                    result[i] = intent.getClipData().getItemAt(i).getUri();
                                }
                            }
                        }
                        // Any exception while building or delivering the array is swallowed; the
                        // callback is still cleared below.
                        mUploadMessageArray.onReceiveValue(result);
                    } catch (Exception ex) {
                    }
                    try {
                        mUploadMessageArray = null;
                    } catch (Exception e) {
                        MAToast.makeText(getApplicationContext(), e + "", Toast.LENGTH_LONG);
                    }
                }
            } else {
                // A cancelled or failed chooser delivers null to the array callback, then clears
                // it.
                if (null != mUploadMessageArray) {
                    mUploadMessageArray.onReceiveValue(null);
                    mUploadMessageArray = null;
                }
            }
        } else {
            if (null != mUploadMessageArray) {
                mUploadMessageArray.onReceiveValue(null);
                mUploadMessageArray = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // called when reloading the page
    public void onRefresh() {
        // Without a network, the swipe spinner is stopped and nothing reloads.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            refreshWebView();
        } else {
            mSwipeView.setRefreshing(false);
        }
    }

    protected void refreshWebView() {
        isdashboard = false;
        // A null URL means nothing has loaded yet, so there is nothing to reload; the spinner is
        // stopped instead.
        if (null != mWebView.getUrl()) {
            if (Utility.isNetworkAvailable((Context) activityRef.get())) {
                // The cache mode is set back to the default before reloading, overriding anything
                // loadCacheSettings chose.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                mWebView.reload();
            } else {
                mSwipeView.setRefreshing(false);
            }
        } else {
            mSwipeView.setRefreshing(false);
        }
    }

    /**
     * Hook called in onPostExecute before the clients are attached; empty here.
     */
    protected void loadCacheSettings() {
    }

    private boolean isEngageHost(String url) {
        String host = Uri.parse(url.trim()).getHost();
        if (host == null || Engage.url == null || Engage.url.isEmpty()) {
            return false;
        }
        host = host.toLowerCase();
        String base = Engage.url.toLowerCase();
        return host.equals(base) || host.endsWith("." + base);
    }

    @Override
    public void onClick(View v) {
        // Either header logo closes the page through finishWebView.
        if (v.getId() == R.id.activity_title_logo
                ||v.getId() == R.id.app_header_logo ) {
            finishWebView();
        } else if (v.getId() == R.id.image_action_btn) {
            // Header action buttons share one id and are told apart by the drawable tag set in
            // updateHeaderBar.
            int tag = Utility.getViewTag(v);
            if (tag == R.drawable.ic_web_white) {
                isActivityPerformed = true;
                if (mWebView.getUrl() != null) {
                    try {
                        // Opens the current page in an external app; a toast is shown when no app
                        // can handle it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl().trim())));
                    } catch (ActivityNotFoundException e) {
                        MAToast.makeText((Context) activityRef.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT);
                    }
                }
            } else if (tag == R.drawable.ic_share_white) {
                isActivityPerformed = true;
                if (mWebView.getUrl() != null) {
                    // Shares the current URL as plain text through the system chooser.
                    final String shareUrl = mWebView.getUrl().trim();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.str_share)));
                }
            } else if (tag == R.drawable.more_action) {
                showMoreOptionPopup();
            } else if (tag == R.drawable.ic_refresh_white) {
                refreshWebView();
            }
        } else {
            super.onClick(v);
        }
    }

    protected void showMoreOptionPopup() {
        // The popup has a single refresh entry.
        moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(new int[]{R.string.refresh_feed_menu},
                (Context) activityRef.get(), new MoreOptionsClickListener(),getString(R.string.share_an_update));
        View btn = findViewById(R.id.image_action_btn);
        // Anchored at the top-right of the action button. It is offset by the arrow padding
        // horizontally and by half the header height plus the arrow padding vertically.
        moreOptionsPopup.showAtLocation(btn, Gravity.TOP | Gravity.RIGHT, (int) (getResources().getDimension(R.dimen.arrow_padding)), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
    }

    // for handling the click on individual item of popupMenu
    private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            // Acts only on the more-options list when the clicked row's Integer tag is the refresh
            // string id.
            if (a.getId() == R.id.more_option_list && (Integer) v.getTag() == R.string.refresh_feed_menu) {
                refreshWebView();
                moreOptionsPopup.dismiss();
            }
        }
    }

    // Sets up cookies and web view settings, then loads the page
    class PageLoadTask extends AsyncTask<Void, Void, Boolean> {
        final BaseWebView webView = BaseWebView.this;
        String cookie;
        CookieManager cookieManager;

        /**
         * Only the 1.5-second delay matters here; the returned value is not used by onPostExecute.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            SystemClock.sleep(1500);
            return false;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the delay. The session cookie is set for baseURL only
            // when its host matches Engage.url, and is always set for the domain's https root and
            // for Engage.url.
            CookieSyncManager.createInstance(BaseWebView.this).startSync();
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookie = Utility.getCookie();

            if (cookie != null && baseURL != null) {
                if (isEngageHost(baseURL)) {
                    cookieManager.setCookie(baseURL, cookie);
                }
                cookieManager.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie);
                cookieManager.setCookie(Engage.url, cookie + "  Domain=" + Engage.url);

                // Older releases push cookies through the sync manager; newer ones flush the
                // cookie manager.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  // Lets the WebView keep cookies set by other sites on newer releases.
                  cookieManager.setAcceptThirdPartyCookies(mWebView, true);
            }
            isDrawerBusy = false;
            super.onPreExecute();
            // Content debugging is enabled only in debuggable builds and on releases that support
            // it.
            if (Utility.isAppDebuggable((Context) activityRef.get())) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread after the delay. All settings and both clients are in place
            // before loadUrl, so the first navigation already uses them.
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // Web database storage goes in the app's private "database" directory.
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(databasePath);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }

            loadCacheSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.setWebChromeClient(new UploadWebChromeClient(this));

            mWebView.setWebViewClient(new BaseWebViewClient(this, webSettings));

            mWebView.setDownloadListener(new FileDownloadListener(this));
            // The final baseURL from onCreate is loaded here; a null value reaches loadUrl as is.
            mWebView.loadUrl(baseURL);
            // The app locale is applied again after the load starts.
            Utility.setApplicationLocale(getBaseContext());
        }
    }

}
