/*
 * Base screen for the app's activities that keeps sign-in, passcode, push-service and
 * offline-cache state in step as the user moves between screens or leaves the app. onStart and
 * onServiceStartCompleted read the shared "isMinimized" and "last_logged_in" preferences to decide
 * whether cached data must be restored and refreshed. onPause records whether the app went to the
 * background, and onStop then writes the caches to SQLite through storeAppState for most app
 * types. Server responses arrive in cacheModified, and connectivity, socket and session events
 * arrive through the listener callbacks; most of them post what-2 messages with an action code in
 * arg1 to mHandler, and handleUI acts on those codes. A static soft reference to the latest
 * created or started instance, together with static flags in Cache, is the state shared between
 * screens.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.GridData;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Post;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IBackgroundDBProcess;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IGotOKTAResponse;
import com.ms.engage.callback.IPushQueueSizeNotifier;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.callback.IServiceStartedCallback;
import com.ms.engage.callback.IUIHandlerListener;
import com.ms.engage.callback.IUIStaleListener;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.INetworkStateChangeNotifier;
import com.ms.engage.handler.MangoUIHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.room.MARecentDatabase;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.CompanyInfoTable;
import com.ms.engage.storage.CompanyNewsFeedTable;
import com.ms.engage.storage.ConfigurationPreferencesManager;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DownloadedAttachmentTable;
import com.ms.engage.storage.DownloadedDocsTable;
import com.ms.engage.storage.FeedTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.MentionFeedTable;
import com.ms.engage.storage.MyFeedTable;
import com.ms.engage.storage.PrimaryFeedTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.storage.ReminderWidgetTable;
import com.ms.engage.storage.RequestPreferencesManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.storage.SecondaryFeedTable;
import com.ms.engage.storage.UnreadFeedTable;
import com.ms.engage.storage.UsersTable;
import com.ms.engage.storage.WatchedFeedTable;
import com.ms.engage.tasks.LogoutTask;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.feed.FeedsList;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.OkHttpHandler;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.utils.WebViewCookieHandler;
import com.ms.engage.widget.CustomErrorDialog;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.ExpandCollapseAnimation;
import com.ms.engage.widget.NotificationToast;
import com.ms.engage.widget.SectionedAdapter;
import com.ms.engage.widget.exoplyer2.IReleasePlayer;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.BaseGridModel;
import ms.imfusion.model.MModel;
import ms.imfusion.model.MSGridModel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the callback interfaces so that any screen can be handed to requests, the push
 * service and Cache as their listener. Subclasses take part by overriding the empty hooks near the
 * end, such as refreshView, loadFeeds and socketConnected, and by overriding handleUI or
 * cacheModified while still calling these versions.
 */
public class BaseActivity extends AppCompatActivity implements IRefreshListener, IServiceStartedCallback, ICacheModifiedListener, MenuDrawer.OnDrawerStateChangeListener, IGotIMPushCallback, INetworkStateChangeNotifier, IUIStaleListener, IUIHandlerListener, DialogInterface.OnClickListener, View.OnTouchListener, IPushQueueSizeNotifier, IGotOKTAResponse {
    /**
     * Static, and replaced in every onCreate by Utility.getTag, so all instances log under the
     * value set by the most recently created screen.
     */
    static String TAG = "BA";
    /**
     * Points at the most recently created or started screen, because onCreate and onStart both
     * reset it. Static helpers and callbacks use it instead of `this`, so a call can act on a
     * screen other than the one that received it. Because it is a SoftReference, get() can return
     * null once that screen has been collected.
     */
    public static SoftReference<BaseActivity> baseIntsance;
    public static boolean firstTimeRefresh;
    /**
     * Static and shared by all screens. onResume, onPause, setMenuDrawer and updateMenuDrawer read
     * it, and onServiceStartCompleted reloads it from the isBottomNavigation boolean resource.
     */
    public static boolean isBottomNavigationOn = true;
    protected static boolean isSessionExpired;
    /**
     * Single refresh job shared across screens. startAutoRefresh posts it on mHandler,
     * PeriodicRefresh reschedules itself, and setting the field to null makes the next run return
     * at once.
     */
    public static PeriodicRefresh mPeriodicRefresh;
    /**
     * Set in onResume to the class of the screen, or of its parent when it is embedded, and
     * overwritten when the bottom menu search matches a top-level entry.
     */
    public static Class selectedModel;
    public static String selectedModelName;
    /**
     * Created on the first server-down message (handler action 15) and reused for later ones.
     */
    private CustomErrorDialog errorDialog;
    /**
     * Pending retry of a failed logout. handleLogoutFailure schedules it once, and
     * cancelLogoutTask, which onStop also calls, cancels both the task and its timer.
     */
    LogoutTask logoutTask;
    Timer logoutTimer;
    /**
     * One-shot listener that is told when cached data has been loaded or cleared. Every path that
     * calls onBackgroundDBProcessCompleted clears it afterwards through
     * unRegisterBackgroundDBProcess, so it fires at most once per registration.
     */
    protected IBackgroundDBProcess backgroundDBProcessNotifier;
    public BottomMenuAdapter bottomMenuAdapter;
    protected Dialog dialog;
    /**
     * Set to true just before the app moves to another of its own screens. onPause reads it to
     * record the app as not minimized, then resets it to false.
     */
    public boolean isActivityPerformed;
    /**
     * While false and bottom navigation is on, onPause turns off the exit animation with
     * overridePendingTransition(0, 0).
     */
    protected boolean isOverridePendingTransition;
    /**
     * Set once setMenuDrawer has added the audio player bar, so onStart does not add a second one.
     */
    protected boolean isPlayerUIShown;
    public MangoUIHandler mHandler;
    public MenuDrawer mMenuDrawer;
    public CustomProgressDialog progressDialog_new;
    public IReleasePlayer releasePlayer;
    private LinearLayout noNetworkLayout;
    CardView bottomNavigationCard;
    private AppEventsLogger appEventsLogger;
    SlideMenuAdapter slideMenuAdapter;
    /**
     * Set when the network drops (handler action -170).
     */
    public boolean isViewStale = false;
    public boolean isReactPageLoadedSuccessfully = false;
    /**
     * Set in onStart when this screen had to start PushService itself. onServiceStartCompleted
     * then restores app state even though the app was not minimized.
     */
    boolean isManuallyChangedMin = false;
    /**
     * Menu list adapter whose section headers are inflated from main_menu_header_item and reused
     * through a HeaderViewHolder kept in the view tag.
     */
    public final SectionedAdapter adapter = new SectionedAdapter() {
        @Override
        protected View getHeaderView(String caption, int index, View convertView,
                                     ViewGroup parent, Integer leftColor) {
            HeaderViewHolder holder;

            // A recycled header already carries its holder in the tag, so only a new view needs
            // inflating and a view lookup.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_menu_header_item, null);
                holder.headerTitle = (TextView) convertView.findViewById(R.id.headerTitle);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
                convertView.setTag(holder);
            }

            holder.headerTitle.setText(caption);
            return convertView;
        }
    };

    /**
     * Fires the caller's background-DB listener and then clears it, so a second call does nothing.
     * onStart posts this with a 1000 ms delay when the app was not minimized.
     */
    public static void completeBackgroundDBProcess(BaseActivity caller) {
        if (caller.backgroundDBProcessNotifier != null) {
            Log.d(TAG, "onStart()" + "backgroundDBProcessNotifier2:" + caller.backgroundDBProcessNotifier);
            caller.backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
            caller.unRegisterBackgroundDBProcess();
        }
    }

    public static SoftReference<BaseActivity> getBaseInstance() {
        return baseIntsance;
    }

    /**
     * Writes in-memory caches to MARecentDatabase after storeAppState has written the SQLite
     * tables. Every store uses the context of the current base instance; the argument only
     * supplies the truncation helpers. Any Throwable stops the remaining stores and is only
     * printed, so a failure part-way leaves the later groups unwritten.
     */
    static void storeCacheToDatabase(BaseActivity baseActivity) {
        try {
            Context context = (Context) getBaseInstance().get();
            MARecentDatabase.Companion companion = MARecentDatabase.Companion;
            RecentCache recentCache = RecentCache.INSTANCE;
            Log.d("BaseActivity", "StoreRecentModel EngageUser ");
            companion.storeRecentModel(recentCache.getRecentlyAccessedPeople(), "EngageUser", context);
            Log.d("BaseActivity", "StoreRecentModel Project ");
            companion.storeRecentModel(recentCache.getRecentlyAccessedTeam(), "Project", context);
            Log.d("BaseActivity", "StoreRecentModel MediaGalleryItem ");
            companion.storeRecentModel(recentCache.getRecentlyAccessedMedia(), "MediaGalleryItem", context);
            Log.d("BaseActivity", "StoreMediaModel" + Cache.mainMediaGalleryItems.size());
            companion.storeMediaModel(Cache.mainMediaGalleryItems, context);
            Log.d("BaseActivity", "StoreTrackerModel");
            companion.storeTrackerModel(Cache.allTrackerList, context);
            Log.d("BaseActivity", "StoreNoteModel master size ::" + Cache.masterNotes.size());
            // Each note list is skipped when empty; unlike direct messages, feeds and posts, notes
            // have no delete call before them.
            if (!Cache.allNotes.isEmpty())
                companion.storeNoteModel(Cache.allNotes, "ALL", context);
            if (!Cache.myNotes.isEmpty())
                companion.storeNoteModel(Cache.myNotes, "MY", context);
            if (!Cache.pinnedNotes.isEmpty())
                companion.storeNoteModel(Cache.pinnedNotes, "PINNED", context);
            // Direct messages
            companion.deleteDirectMessage(context);
            // The delete call above runs first. Each non-empty list is then stored under its own
            // label, capped at 20 entries by firstTwentyItems.
            if (!FeedsCache.unreadDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.unreadDirectMessagesList), "DM_UNREAD", context);
            if (!FeedsCache.directMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.directMessagesList), "DM_INBOX", context);
            if (!FeedsCache.pinnedDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.pinnedDirectMessagesList), "DM_PINNED", context);
            if (!FeedsCache.draftDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.draftDirectMessagesList), "DM_DRAFT", context);
            if (!FeedsCache.approvalsDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.approvalsDirectMessagesList), "DM_ACTION_ITEM", context);
            if (!FeedsCache.archivedDirectMessagesList.isEmpty())
                companion.storeDirectMessage(baseActivity.firstTwentyItems(FeedsCache.archivedDirectMessagesList), "DM_ARCHIVED", context);

            // Feed
            companion.deletePostFeed(context);
            // Post feeds keep up to 20 entries each after deletePostFeed. The greeting, hashtag,
            // recognition and question lists that follow keep only 10.
            if (!FeedsCache.postAll.isEmpty())
                companion.storeFeed(baseActivity.firstTwentyItems(FeedsCache.postAll), "POST_ALL_FEED", context);
            if (!FeedsCache.postAnnouncement.isEmpty())
                companion.storeFeed(baseActivity.firstTwentyItems(FeedsCache.postAnnouncement), "ANNOUNCEMENT_POST_FEED", context);
            if (!FeedsCache.postMustRead.isEmpty())
                companion.storeFeed(baseActivity.firstTwentyItems(FeedsCache.postMustRead), "MUST_READ_POST_FEED", context);
            if (!FeedsCache.postPinned.isEmpty())
                companion.storeFeed(baseActivity.firstTwentyItems(FeedsCache.postPinned), "PINNED_POST_FEED", context);

            if (!FeedsCache.allGreetring.isEmpty())
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.allGreetring), "GREETINGS_FEED", context);
            if (!FeedsCache.hashTagsFeeds.isEmpty())
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.hashTagsFeeds), "HASHTAG_FEED", context);
            if (!FeedsCache.recognitionFeedList.isEmpty())
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.recognitionFeedList), "RECOGNITION_FEED", context);
            if (!FeedsCache.allQuestions.isEmpty())
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.allQuestions), "QUESTION_ALL_FEED", context);
            if (!FeedsCache.answeredQuestions.isEmpty())
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.answeredQuestions), "QUESTION_ANSWERED_FEED", context);
            if (!FeedsCache.unansweredQuestions.isEmpty())
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.unansweredQuestions), "QUESTION_UNRESPONDED_FEED", context);
            if (!FeedsCache.pinnedQuestions.isEmpty())
                companion.storeFeed(baseActivity.firstTenItems(FeedsCache.pinnedQuestions), "QUESTION_PINNED_FEED", context);
            // Post
            companion.deletePost((Context) getBaseInstance().get());
            // Draft and scheduled posts keep 10 each, written after deletePost.
            if (!Cache.draftPost.isEmpty())
                companion.storePost(baseActivity.firstTenItems(Cache.draftPost), "DRAFT_POST", (Context) getBaseInstance().get());
            if (!Cache.schedulePost.isEmpty())
                companion.storePost(baseActivity.firstTenItems(Cache.schedulePost), "SCHEDULE_POST", (Context) getBaseInstance().get());

            // Wiki lists are looked up in masterPostList by id, and a missing id or an empty list
            // is skipped. ALL_WIKIS_ID is stored without the 20-item cap that the other wiki lists
            // get.
            Post post = Cache.masterPostList.get(Constants.RECENT_WIKI_ID);
            if (post != null && !post.posts.isEmpty())
                companion.storePost(baseActivity.firstTwentyItems(post.posts), Constants.RECENT_WIKI_ID, (Context) getBaseInstance().get());
            post = Cache.masterPostList.get(Constants.MY_WIKIS_ID);
            if (post != null && !post.posts.isEmpty())
                companion.storePost(baseActivity.firstTwentyItems(post.posts), Constants.MY_WIKIS_ID, (Context) getBaseInstance().get());
            post = Cache.masterPostList.get(Constants.ALL_WIKIS_ID);
            if (post != null && !post.posts.isEmpty())
                companion.storePost((ArrayList) post.posts, Constants.ALL_WIKIS_ID, (Context) getBaseInstance().get());
            post = Cache.masterPostList.get(Constants.DRAFT_WIKIS_ID);
            if (post != null && !post.posts.isEmpty())
                companion.storePost(baseActivity.firstTwentyItems(post.posts), Constants.DRAFT_WIKIS_ID, (Context) getBaseInstance().get());
            post = Cache.masterPostList.get(Constants.PINNED_WIKI_ID);
            if (post != null && !post.posts.isEmpty()) {
                companion.storePost(baseActivity.firstTwentyItems(post.posts), Constants.PINNED_WIKI_ID, (Context) getBaseInstance().get());
            }
            // Learning sections, course categories and the user list are stored without an
            // emptiness check.
            companion.storeLearnSectionModel(Cache.myLearningList, context);
            companion.storeCourseCategoryModel(Cache.courseCategoriesHashMap, context);

            companion.storeUserModel(MAColleaguesCache.everyone, context);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back each group that storeCacheToDatabase writes, in about the same order, using the
     * current base instance as context; root wikis and the library model are restored here as
     * well. Any step that throws skips all the steps after it.
     */
    static void restoreCacheFromDatabase(BaseActivity baseActivity) {
        try {
            MARecentDatabase.Companion companion = MARecentDatabase.Companion;
            companion.restoreRecentModel((Context) getBaseInstance().get(), "EngageUser");
            Log.d("BaseActivity", "restoreRecentModel EngageUser ");
            companion.restoreRecentModel((Context) getBaseInstance().get(), "Project");
            Log.d("BaseActivity", "restoreRecentModel Project ");
            companion.restoreRecentModel((Context) getBaseInstance().get(), "MediaGalleryItem");
            Log.d("BaseActivity", "restoreRecentModel MediaGalleryItem ");
            companion.restoreMediaModel((Context) getBaseInstance().get());
            Log.d("BaseActivity", "restoreMediaModel");

            companion.restoreTrackerModel((Context) getBaseInstance().get());
            Log.d("BaseActivity", "restoreTrackerModel");
            companion.restoreNoteModel((Context) getBaseInstance().get());
            Log.d("BaseActivity", "restoreNoteModel");

            companion.restoreDirectMessage((Context) getBaseInstance().get());
            Log.d("BaseActivity", "restoreDirectMessage ");
            companion.restoreFeed((Context) getBaseInstance().get());
            Log.d("BaseActivity", "restoreFeed ");
            Utility.restoreRootWiki((Context) getBaseInstance().get());

            companion.restorePost((Context) getBaseInstance().get());
            Log.d("BaseActivity", "restorePost ");
            companion.restoreLibraryModel((Context) getBaseInstance().get());
            Log.d("BaseActivity", "restoreLibraryModel ");
            companion.restoreLearnSectionModel((Context) getBaseInstance().get());
            Log.d("BaseActivity", "restoreLearnSectionModel ");
            companion.restoreCourseCategoryModel((Context) getBaseInstance().get());
            Log.d("BaseActivity", "restoreCourseCategoryModel");
            companion.reStoreUserModel((Context) getBaseInstance().get());
            Log.d("BaseActivity", "reStoreUserModel");

            // Reached only when every restore above succeeded, and makes the media gallery refresh
            // after a restore.
            Cache.mediaGalleryForceRefresh = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores configuration values from preferences into caches, but only while
     * Cache.isAppKilledState is 0. storeAppState sets that state to 1, and while it stays 1 this
     * method does nothing.
     */
    private void restoreConfigSetting() {
        Log.d("BaseActivity", "callRestoreConfigSetting: isAppKilledState " + Cache.isAppKilledState);
        if (Cache.isAppKilledState == 0) {
            ConfigurationPreferencesManager.initializeInstance((Context) getBaseInstance().get());
            try {
                ConfigurationPreferencesManager.getInstance().restoreSetting();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getBaseInstance().get() != null) {
                // Builds whose package name contains this substring turn off the e-mail profile
                // subfield.
                if (getBaseInstance().get().getPackageName().contains("examplebrand")) {
                    Engage.emailProfileSubfieldEnabled = false;
                }

            }

            PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
            ConfigurationCache.restoreConfigurationSetting((Context) getBaseInstance().get());
        }
    }

    /**
     * Returns the list itself when it holds fewer than 10 items, otherwise a new list of the first
     * 10. For example, 25 items give a copy of items 0-9, exactly 10 give a copy of all 10, and 7
     * give back the same list object.
     */
    private ArrayList firstTenItems(ArrayList list) {
        ArrayList postFeeds = list;
        if (list.size() >= 10) {
            postFeeds = new ArrayList<>(list.subList(0, 10));
        }
        return postFeeds;
    }

    /**
     * Same as firstTenItems with a limit of 20: 20 or more items give a new list of the first 20,
     * and fewer give back the original list.
     */
    private ArrayList firstTwentyItems(ArrayList list) {
        ArrayList postFeeds = list;
        if (list.size() >= 20) {
            postFeeds = new ArrayList<>(list.subList(0, 20));
        }
        return postFeeds;
    }

    /**
     * Decides from the last unlock timestamp whether the passcode screen is due. NEVER clears the
     * stored TIME_STAMP and answers false. ALWAYS is treated as 0 hours, which answers true, and a
     * stored timestamp of 0 also answers true. Otherwise more than 60 seconds, more than 60
     * minutes and at least pinHours hours must have passed. Example with pinHours 2: 3 h gives
     * 10800 s, 180 min and 3 h, so true; 50 minutes stops at the minutes test and gives false.
     */
    private boolean shouldRequirePasscode(String pin_value) {
        final SharedPreferences pulsePreferences = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
        if (pin_value.equalsIgnoreCase(Constants.NEVER)) {
            SharedPreferences.Editor editor = pulsePreferences.edit();
            editor.putLong(Constants.TIME_STAMP, 0);
            editor.commit();
            return false;
        }
        if (pin_value.equalsIgnoreCase(Constants.ALWAYS))
            pin_value = "0";
        // parseInt runs outside the try block, so a value that is not NEVER, ALWAYS or a number
        // throws NumberFormatException to the caller.
        int pinHours = Integer.parseInt(pin_value.trim());

        try {
            long last_timeStamp = pulsePreferences.getLong(Constants.TIME_STAMP, 0);
            if (last_timeStamp != 0 && pinHours != 0) {
                long diff = System.currentTimeMillis() - last_timeStamp;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                Log.d("seconds", seconds + "");
                // Because the tests are nested, a one-hour setting needs more than 60 full
                // minutes. Exactly 60 minutes gives false even though toHours would already report
                // 1.
                if (seconds > 60) {
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                    Log.d("minutes", minutes + "");
                    if (minutes > 60) {
                        long hours = TimeUnit.MILLISECONDS.toHours(diff);
                        Log.e("hours", hours + "");
                        if (hours >= pinHours)
                            return true;
                        else
                            return false;
                    } else
                        return false;
                } else
                    return false;
            } else
                return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading the timestamp throws; in that case the passcode is required.
        return true;
    }

    /**
     * Puts the slide-menu list into the drawer with a new adapter and click handler, both bound to
     * the current base instance. That instance also becomes the drawer state listener.
     */
    private void setupSlideMenu(ListView lv, View view, ArrayList listItems) {
        slideMenuAdapter = new SlideMenuAdapter((Activity) baseIntsance.get(), listItems, mMenuDrawer);
        lv.setAdapter(slideMenuAdapter);
        lv.setOnItemClickListener(new MenuItemClickListener((Activity) baseIntsance.get(), mMenuDrawer));
        lv.setVisibility(View.VISIBLE);
        mMenuDrawer.setMenuView(view);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                // Redraws the drawer on every scroll step so it stays in step with the list.
                mMenuDrawer.invalidate();
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }
        });
        mMenuDrawer.setOnDrawerStateChangeListener((MenuDrawer.OnDrawerStateChangeListener) baseIntsance.get());
    }

    /**
     * Restores cached state after the app returns or the service starts, but only when the user is
     * signed in. A false "last_logged_in" is what the class reads as signed in, so isFromLogin is
     * true exactly then. When signed out, the method only releases the background-DB listener. App
     * type 6 hands all restoring to RestoreOCStateThread. Other types may send configuration, team
     * and notification requests, reset per-session request flags, and then start
     * RestoreStateThread.
     */
    private void restoreAppState() {
        Log.d(TAG, "restoreAppState() : BEGIN");

        final SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
        final boolean isFromLogin = !preferences.getBoolean("last_logged_in", true);
        if (isFromLogin) {
            // For app type 6, all restoring is handed to RestoreOCStateThread. No configuration or
            // feed requests are sent from here.
            if (EngageApp.getAppType() == 6) {
                Log.d(TAG, "restoreOCState() : BEGIN");
                RestoreOCStateThread restoreThreast = new RestoreOCStateThread(this);
                restoreThreast.start();

                Log.d(TAG, "restoreOCState() : END");
            } else {

                Log.e(TAG, "restoreAppState() clearDataTask: null");
                Log.d(TAG, "refreshFeedData() : START -- " + PushService.isRunning);
                SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
                SharedPreferences settingPref = SettingPreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());

                // Reads the same key as isFromLogin, so inside this branch isLoggedIn is false
                // unless the preference changed in between, and the !isLoggedIn tests below pass.
                boolean isLoggedIn = pref.getBoolean("last_logged_in", true);
                if (!isLoggedIn) {

                    // When the service is already running, cached data is marked available before
                    // any network check.
                    if (PushService.isRunning) {
                        Cache.setDataAvailable(true);
                    }
                }

                if (Utility.isNetworkAvailable((Context) getBaseInstance().get())) {
                    if (!isLoggedIn) {
                        Cache.setDataAvailable(true);
                        // The shortcut URL map that storeAppState saved as JSON is parsed back
                        // into Cache.shourtcutUrlMap; an empty string means nothing was saved.
                        String openFileName = pref.getString("shortcut_url_map", "");
                        if (!openFileName.isEmpty()) {
                            Type type = new TypeToken<HashMap<String, String>>() {
                            }.getType();
                            Cache.shourtcutUrlMap = (HashMap) Utility.gson.fromJson(openFileName, type);
                        }
                        // The passcode and OKTA session checks are skipped while the single
                        // sign-on web view is the current screen.
                        if (getBaseInstance().get() == null || !(getBaseInstance().get() instanceof SingleSignOnWebView)) {
                            boolean passcodeLock = settingPref.getBoolean("passcode_lock", false);
                            isLoggedIn = pref.getBoolean("last_logged_in", true);
                            String pinValue = Constants.NEVER;


                            // With the passcode lock on, a stored NEVER becomes ALWAYS, so
                            // pinEnabled is false only when the lock is off.
                            if (passcodeLock) {
                                pinValue = pref.getString("pin_value", pinValue);
                                if (pinValue.equalsIgnoreCase(Constants.NEVER)) pinValue = Constants.ALWAYS;
                            }

                            boolean requirePasscode = shouldRequirePasscode(pinValue);
                            boolean pinEnabled = pinValue.equalsIgnoreCase(Constants.NEVER) ? false : true;
                            // When the passcode is due, the OKTA check waits until the passcode
                            // screen reports back through onActivityResult.
                            if (!requirePasscode) {
                                handleOktaSessionLogin(pref, pinEnabled ? 1 : 0);
                            }
                        }
                        boolean isNotification = isFromNotification();
                        RequestPreferencesManager.initializeInstance((Context) getBaseInstance().get());

                        ConfigurationPreferencesManager.initializeInstance((Context) getBaseInstance().get());
                        AppManager.isMangoCalendar = getBaseInstance().get().getSharedPreferences(Constants.REQUEST_TIME_PREF_NAME, Context.MODE_PRIVATE).getBoolean("enable_events_app", false);

                        // A configuration request is sent either when the screen was not opened
                        // from a notification and the request preferences allow it, or whenever
                        // isAppKilledState is not 1. A post notification blocks it in both cases.
                        // Example: after storeAppState set the state to 1 and the screen was
                        // opened from a notification, no request is sent and restoreConfigSetting
                        // runs, which also does nothing while the state is 1.
                        if (((!isNotification && RequestPreferencesManager.getInstance().canSendConfigurationReq()) || Cache.isAppKilledState != 1) && !Cache.isFromPostNotification) {
                            try {
                                Thread restoreThreast = new Thread(SettingsRestoreTask.INSTANCE);
                                restoreThreast.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            RequestUtility.sendConfigurationRequest((ICacheModifiedListener) getBaseInstance().get(), (Context) getBaseInstance().get(), false);
                            // The teams request is sent only once: send_teams_request defaults to
                            // true and is set to false after the first call.
                            SharedPreferences preferences1 = SettingPreferencesUtility.INSTANCE.get(this);
                            boolean sendTeamReq = preferences1.getBoolean("send_teams_request", true);
                            if (sendTeamReq) {
                                SharedPreferences.Editor editor = preferences1.edit();
                                Utility.getMyGroups((Context) getBaseInstance().get(), getBaseInstance().get());
                                editor.putBoolean("send_teams_request", false);
                                editor.apply();
                            }
                        } else {
                            restoreConfigSetting();
                        }
                        Log.d(TAG, "restoreMAState1() : START5");

                        // The team filter is restored only when the in-memory set is empty;
                        // storeAppState saves it as recentSelectedTeam.
                        if (Cache.selectedFilterTeam.isEmpty()) {
                            Cache.selectedFilterTeam = preferences.getStringSet("recentSelectedTeam", new LinkedHashSet<>());
                        }
                        Log.d(TAG, "restoreMAState1() : START6");
                        Log.d("BaseActivity", "re store selected team: " + Cache.selectedFilterTeam);

                        // Custom event settings are requested only when the calendar flag read
                        // above is on and no settings are cached yet.
                        if (!isNotification && AppManager.isMangoCalendar && Cache.customEventSettings.isEmpty() && !Cache.isFromPostNotification)
                            RequestUtility.sendCustomEventSettingsRequest((ICacheModifiedListener) getBaseInstance().get(), false);

                        // Clears the response flags for feeds and messages and the parse flags for
                        // every direct message list before RestoreStateThread starts.
                        Cache.unreadMentionFeedRequestResponse = false;
                        Cache.mentionFeedRequestResponse = false;
                        Cache.refreshUnreadFeedsRequestNotSent = false;
                        Cache.refreshFeedsRequestNotSent = false;
                        Cache.unreadSecondaryFeedRequestResponse = false;
                        Cache.secondaryFeedRequestResponse = false;
                        Cache.watchedFeedRequestResponse = false;
                        Cache.urgentWatchedFeedRequestResponse = false;
                        Cache.importantWatchedFeedRequestResponse = false;
                        Cache.followWatchedFeedRequestResponse = false;
                        Cache.rememberWatchedFeedRequestResponse = false;
                        Cache.whatsnewFeedRequestResponse = false;
                        Cache.isDirectMessageReqSend = false;
                        Cache.unreadMyFeedRequestResponse = false;
                        Cache.refreshMyFeedsRequestNotSent = false;
                        FeedsCache.directMessagesParsed = false;
                        FeedsCache.isUnreadDirectMessagesParsed = false;
                        FeedsCache.isPinnedDirectMessagesParsed = false;
                        FeedsCache.isDraftDirectMessagesParsed = false;
                        FeedsCache.isActionItemDirectMessagesParsed = false;
                        FeedsCache.isArchiveDirectMessagesParsed = false;

                        // Notification flags are fetched when the state is not 1, or when the
                        // conversation unread count is 0 on a server that passes
                        // isServerVersion13_1. They are never fetched for a post notification.
                        if ((Cache.isAppKilledState != 1 || (MAConversationCache.convUnreadCount == 0 && Utility.isServerVersion13_1((Context) getBaseInstance().get()))) && !Cache.isFromPostNotification)
                            RequestUtility.sendNotificationsFlagsRequest((ICacheModifiedListener) getBaseInstance().get());
                        // For app type 7 with push notifications off, a polling alarm is set 1 *
                        // 60 * 1000 = 60000 ms ahead; onStop cancels it for the same app type.
                        if (EngageApp.getAppType() == 7 && !settingPref.getBoolean("push_notification_pref", true))
                            TimeUtility.setAlarmForNotificationPolling((Context) getBaseInstance().get(), System.currentTimeMillis() + 1 * 60 * 1000);
                    }
                } else {
                    restoreConfigSetting();
                }

                // Category selections fall back to "0" when nothing is saved.
                Cache.selectedProjectCategoryID = settingPref.getString("selected_project_category_id", "0");
                Cache.selectedGroupCategoryID = settingPref.getString("selected_group_category_id", "0");
                Cache.selectedDepartmentCategoryID = settingPref.getString("selected_department_category_id", "0");

                // hyper_real_time does not survive a restore: a saved true is written back as
                // false.
                boolean isHyperRealTime = settingPref.getBoolean("hyper_real_time", false);
                if (isHyperRealTime) {
                    SharedPreferences.Editor editor = settingPref.edit();
                    editor.putBoolean("hyper_real_time", false);
                    editor.apply();
                }

                Log.d(TAG, "restoreMAState1() : END");

                // The longer cache restore continues on RestoreStateThread, which starts only
                // after all the flag resets above.
                RestoreStateThread restoreThreast = new RestoreStateThread(this);
                restoreThreast.start();
                Utility.markWikiAsDarty();
            }
        } else {
            // When signed out there is nothing to restore, so a waiting screen is released at
            // once.
            if (backgroundDBProcessNotifier != null) {
                backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                unRegisterBackgroundDBProcess();
            }
        }
        Log.d(TAG, "restoreAppState() : END");
    }

    /**
     * Only acts while the app is in the background, where it unsubscribes the push service over
     * HTTP with "N".
     */
    @Override
    public void NotifyCount() {
        if (Utility.isAppInBG((Context) getBaseInstance().get())) {
            PushService service = PushService.getPushService();
            RequestUtility.sendUnSubscribeOverHttp(service, "N");
        }
    }

    @Override
    public void UIStale(int transactionID) {
        Log.d(TAG, "UIStale");
    }

    /**
     * This method receive all cache notifications
     */
    @Override
    public MResponse cacheModified(MTransaction trans) {
        // Server responses are split into three cases. A null or empty response map becomes rc -1
        // and, when signed in, a "Network connection error". Error responses are matched first on
        // errorString and then on rc 495. Successful ones check for a Service_Down marker and then
        // branch on rc. The closing block either sets failure flags or, for rc 1, 135 and 251,
        // closes progress and marks data unavailable. The caller reads isHandled and isError from
        // the returned MResponse.
        HashMap resp = trans.mResponse.response;
        Log.d(TAG, "cacheModified() :BEGIN ");
        MResponse mRes = trans.mResponse;

        int rc;

        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
        // A true "last_logged_in" means signed out. It is read again before each branch that
        // depends on it, since it can change while requests are in flight.
        boolean isLoggedOut = preferences.getBoolean("last_logged_in", true);


        if (resp != null && resp.size() > 0) {
            rc = trans.requestType;
            Log.w(TAG, "cacheModified:RC:" + rc);
            // Request type 10 is returned without any handling.
            if (rc == 10)
                return trans.mResponse;

            if (mRes.isError) {
                // An error without an errorString is returned unchanged, which also skips the
                // closing failure handling.
                if (mRes.errorString == null)
                    return mRes;
                isLoggedOut = preferences.getBoolean("last_logged_in", true);
                // The device-disabled and wipe cases act only while signed in. Each runs inside
                // its own try, so an exception there does not stop the response from being
                // returned.
                if (mRes.errorString.equals("DEVICE_DISABLED") && !isLoggedOut) {
                    try {
                        logoutOnDeviceDisabled();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mRes.errorString.equals("WIPEOUT_DEVICE") && !isLoggedOut) {
                    try {
                        clearDataOnDeviceWipeOutPending();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mRes.errorString.equals("INVALID_FELIX_USER")) {
                    dismissProgressDialog();
                } else if (mRes.errorString.equals("No data network available") && !isLoggedOut) {
                    mRes.code = "1003";
                    mRes.errorString = "";
                    mRes.isError = true;
                    mRes.isHandled = true;
                    Message msg = mHandler.obtainMessage(2, -168, -168, rc);
                    mHandler.sendMessage(msg);
                } else if (mRes.errorString.equals(getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name))) {
                    mRes.isError = true;

                    Message msg = mHandler.obtainMessage(2, -192, -192);
                    mHandler.sendMessage(msg);

                } else if (rc == 495) {
                    ProgressDialogHandler.dismiss((FragmentActivity) getBaseInstance().get(), "5121");

                    // rc 495 errors close the "5121" progress dialog and post the server's error
                    // message with what -1 when it is present and non-empty.
                    if (resp.get("error") != null) {

                        HashMap errorResp = (HashMap) resp.get("error");
                        if (errorResp != null && (errorResp.get("message") != null && !((String) errorResp.get("message")).isEmpty())) {

                            Message msg = mHandler.obtainMessage(-1, 1, 1, errorResp.get("message"));
                            mHandler.sendMessage(msg);
                        }

                    }
                }
            } else {

                // A Service_Down value of "15" opens the server-down dialog through handler action
                // 15; any other value ends handling here.
                if (resp.get("data") != null && ((HashMap) resp.get("data")).containsKey("Service_Down")) {
                    if (((String) ((HashMap) resp.get("data")).get("Service_Down")).equals("15")) {
                        Message msg = mHandler.obtainMessage(2, 15, 15);
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // rc 1 marks the response handled while signed in and closes the progress
                    // dialogs.
                    if (rc == 1) {
                        isLoggedOut = preferences.getBoolean("last_logged_in", true);
                        Log.d(TAG, "cacheModified() :isLoggedOut " + isLoggedOut);
                        if (!isLoggedOut) {
                            mRes.isHandled = true;
                        }
                        Log.d(TAG, "cacheModified() : activity -------------- " + this + " isfinishing " + !UiUtility.isActivityAlive((Activity) getBaseInstance().get()));
                        dismissProgressDialog();
                    } else if (rc == 251) {
                        isLoggedOut = preferences.getBoolean("last_logged_in", true);
                        if (progressDialog_new != null && progressDialog_new.isShowing())
                            progressDialog_new.dismiss();
                        Log.d(TAG, "cacheModified() : activity -------------- " + this + " isfinishing " + !UiUtility.isActivityAlive((Activity) getBaseInstance().get()));
                    } else if (rc == 135) {

                        if (trans.cacheModifiedListener.getClass() != LoginView.class) {
                            Log.d(TAG, "cacheModified() : activity -------------- " + this + " calling handleConfigurationSettings");
                            Log.d(TAG, "cacheModified() : activity -------------- " + this + " Ending handleConfigurationSettings");
                            dismissProgressDialog();
                            Message msg = mHandler.obtainMessage(2, -206, -206);
                            mHandler.sendMessage(msg);
                            ToDosCache.isConfigurationReqCompeleted = true;

                        }
                    } else if (rc == 61) {
                        // rc 61, 67, 51 and 24 leave the response unhandled while signed in, so
                        // the caller still processes it; rc 31 and 55 are marked handled instead.
                        isLoggedOut = preferences.getBoolean("last_logged_in", true);
                        if (!isLoggedOut) {
                            mRes.isHandled = false;
                        }
                    } else if (rc == 67) {
                        isLoggedOut = preferences.getBoolean("last_logged_in", true);
                        if (!isLoggedOut) {
                            mRes.isHandled = false;
                            // rc 67 also sets whatsnewChatRequestResponse and, if a feed count
                            // listener is registered, tells it to update the what's-new chats.
                            Cache.whatsnewChatRequestResponse = true;
                            if (Cache.notifier != null) {
                                Cache.notifier.updateWhatsNewChats();
                            }
                        }
                    } else if (rc == 51) {
                        isLoggedOut = preferences.getBoolean("last_logged_in", true);
                        if (!isLoggedOut) {
                            mRes.isHandled = false;
                            // rc 51 also closes progress and tells the push service's colleague
                            // listener, when both exist, that colleague details arrived.
                            dismissProgressDialog();
                            if (PushService.getPushService() != null && PushService.getPushService().colleagueDataNotfyListener != null)
                                PushService.getPushService().colleagueDataNotfyListener.gotColleagueDetails();
                        }
                    } else if (rc == 31) {
                        isLoggedOut = preferences.getBoolean("last_logged_in", true);
                        if (!isLoggedOut)
                            mRes.isHandled = true;
                    } else if (rc == 24) {
                        isLoggedOut = preferences.getBoolean("last_logged_in", true);
                        if (!isLoggedOut)
                            mRes.isHandled = false;
                    } else if (rc == 55) {
                        isLoggedOut = preferences.getBoolean("last_logged_in", true);
                        if (!isLoggedOut)
                            mRes.isHandled = true;
                    } else if (rc == 51 || rc == 263 || rc == 275) {
                        // rc 51 is already caught by the earlier branch, so this block runs for rc
                        // 263 and 275. It notifies the conversation-details listener and the
                        // colleague listener when they are set.
                        Log.d(TAG, "cacheModified::Cache.gotConvDetailsListener " + Cache.gotConvDetailsListener + rc);
                        if (Cache.gotConvDetailsListener != null) {
                            Cache.gotConvDetailsListener.gotConversationDetails("");
                        }
                        if (PushService.getPushService() != null && PushService.getPushService().colleagueDataNotfyListener != null)
                            PushService.getPushService().colleagueDataNotfyListener.gotColleagueDetails();
                    } else if (rc == 226) {
                        // upgrade view
                        if (EngageApp.getAppType() != 6) {
                            if (Cache.updateUrl != null && !Cache.updateUrl.isEmpty()) {

                                String updateUrl = Cache.updateUrl;
                                String message = getString(R.string.greater_version_available);
                                if (!updateUrl.startsWith("http://") && !updateUrl.startsWith("https://"))
                                    updateUrl = "http://" + updateUrl;
                                AlertDialog.Builder builder = new AlertDialog.Builder((Context) getBaseInstance().get(), R.style.customMaterialDialogNoTiitle);
                                builder.setMessage(message);
                                builder.setPositiveButton(getString(R.string.update_str), new BaseActivityUrlDialogListener(this, updateUrl));
                                builder.setNegativeButton(getString(R.string.cancel_txt), new BaseActivityDismissListener(this));
                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                        }

                    } else if (rc == 495) {
                        // A successful rc 495 passes its data map to handleUI as action 495, which
                        // starts AudioExoService when the map has a non-empty voice_url.
                        if (!mRes.isError) {
                            Message msg = mHandler.obtainMessage(2, rc, 3, trans.mResponse.response.get("data"));
                            mHandler.sendMessage(msg);
                        }
                        ProgressDialogHandler.dismiss((FragmentActivity) getBaseInstance().get(), "5121");
                    } else if (rc == 403) {
                        // For rc 403 the play URL prefers mobile_streaming_url over streaming_url.
                        // A missing convertion_status becomes the string "null", which matches
                        // neither "Q" nor "I".
                        String playURL = "";
                        String progressInfo = "";
                        if (resp.get("data") != null) {

                            HashMap hashMap = (HashMap) resp.get("data");

                            if ((hashMap.get("mobile_streaming_url") != null && !(hashMap.get("mobile_streaming_url") + "").isEmpty())) {
                                playURL = "" + hashMap.get("mobile_streaming_url");
                            } else if (hashMap.get("streaming_url") != null && !((hashMap.get("streaming_url") + "")).isEmpty()) {
                                playURL = "" + hashMap.get("streaming_url");
                            }
                            progressInfo = "" + hashMap.get("convertion_status");
                        }


                        if (!playURL.isEmpty()) {
                            Message msg = mHandler.obtainMessage(2, 3, 3);
                            mHandler.sendMessage(msg);
                        } else if (progressInfo.equalsIgnoreCase("Q") || progressInfo.equalsIgnoreCase("I")) {


                            // While conversion is "Q" or "I", the in-progress message is posted
                            // with what -1 when is_auto_play_video is 2. Otherwise it is posted
                            // only outside the feed list, feed detail, team wall and profile
                            // screens named here.
                            if (getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt("is_auto_play_video", 1) == 2) {
                                Message msg = mHandler.obtainMessage(-1, 0, 0, getBaseInstance().get().getString(R.string.video_conv_in_progress));
                                mHandler.sendMessage(msg);
                            } else {
                                boolean isShowEnable = false;
                                if (this instanceof BaseFeedListActivity || this instanceof FeedDetailsView || this instanceof ProjectWallScreen || this instanceof FeedsList || this instanceof ColleagueProfileView)
                                    isShowEnable = true;
                                if (!isShowEnable) {
                                    Message msg = mHandler.obtainMessage(-1, 0, 0, getBaseInstance().get().getString(R.string.video_conv_in_progress));
                                    mHandler.sendMessage(msg);
                                }
                            }
                            isActivityPerformed = true;
                        }

                    } else if (rc == 617) {
                        // rc 617 always tries the alert post dialog, while rc 616 does so only
                        // when the alert details are already cached. Both mark the response
                        // handled.
                        showAlertPostDialog(Cache.alertPostID);
                        mRes.isHandled = true;
                    } else if (rc == 616) {
                        if (Cache.currentAlertPostDetails != null && !Cache.currentAlertPostDetails.isEmpty()) {
                            showAlertPostDialog(Cache.alertPostID);
                        }
                        mRes.isHandled = true;
                    } else if (rc == 645) {
                        // rc 645 splits "keys" on "::" and saves the first two parts; for example
                        // "a::b" stores TRANSLATION_K1 "a" and TRANSLATION_K2 "b". A value without
                        // "::" saves nothing, but the response is still marked handled.
                        if (trans.mResponse.response.get("data") != null && ((HashMap) trans.mResponse.response.get("data")).get("keys") != null) {
                            String keys = (String) ((HashMap) trans.mResponse.response.get("data")).get("keys");
                            if (keys != null && !keys.isEmpty()) {
                                if (keys.contains("::")) {
                                    String[] k = keys.split("::");
                                    SharedPreferences.Editor editor = SettingPreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).edit();

                                    editor.putString("TRANSLATION_K1", k[0]);
                                    editor.putString("TRANSLATION_K2", k[1]);
                                    editor.apply();
                                }
                            }
                        }
                        mRes.isHandled = true;
                    }
                }
            }
        } else {

            // With no response data, a signed-in user gets a network error, and rc -1 sends it to
            // the generic handler below.
            if (!preferences.getBoolean("last_logged_in", true)) {
                mRes.isError = true;
                mRes.errorString = "Network connection error";
            }
            rc = -1;
        }

        if (mRes.isError) {
            // For most request types an error sets that request's failure flags. rc -1 goes to
            // Utility.handleGotTransactionResposne instead, and any non-blank text it returns
            // replaces errorString.
            if (rc != 1 && rc != 135 && rc != 251) {
                if (rc != -1) {
                    Cache.setResponseFailureFlags(rc);

                } else {

                    String handler = Utility.handleGotTransactionResposne(getApplicationContext(), trans);
                    if (handler != null && handler.trim().length() > 0) {
                        mRes.isError = true;

                        mRes.errorString = handler;
                    }
                    dismissProgressDialog();
                }
            } else {
                // Errors for rc 1, 135 and 251 close progress and mark cached data unavailable. An
                // rc 1 error also ends the current screen with result 1020, unless that screen is
                // LoginView.
                Log.d(TAG, "cacheModified() : activity " + this + "::" + !UiUtility.isActivityAlive((Activity) getBaseInstance().get()));
                dismissProgressDialog();
                Cache.setDataAvailable(false);
                if (rc == 1 && !(((Activity) getBaseInstance().get()).getClass() == LoginView.class)) {
                    if (UiUtility.isActivityAlive((Activity) getBaseInstance().get())) {
                        // Set before finishing so onPause treats this as in-app navigation rather
                        // than the app being minimized.
                        isActivityPerformed = true;
                        setResult(1020);
                        ((Activity) getBaseInstance().get()).finish();
                    }
                }
            }
        }

        Log.d(TAG, "cacheModified() : END ");
        return mRes;
    }

    /**
     * Subclasses decide whether the audio player bar may be added. The check looks at the current
     * base instance, and the project details screen never gets a bar.
     */
    protected boolean canAddPlayer() {
        return !(baseIntsance.get() instanceof ProjectDetailsView);
    }

    public void cancelLogoutTask() {
        // Cancels a pending logout retry. purge then cancel drops the timer's queued tasks and
        // stops its thread.
        if (logoutTask != null) {
            Log.d("BaseActivity", "cancelLogoutTask() cancel logoutTask");
            logoutTask.cancel();
            logoutTask = null;
        }
        if (logoutTimer != null) {
            logoutTimer.purge();
            logoutTimer.cancel();
            logoutTimer = null;
        }
    }

    protected void cleanDB() {
        // Clears the feed, user, conversation, attachment and reminder tables on a new thread,
        // with ProjectsTable.loadToCache run between the deletions. The background-DB listener is
        // then called from that same thread, not the UI thread.
        new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "cleanDB() : BEGIN");
                SQLiteDatabase db = null;
                try {
                    db = new DBManager((Context) baseIntsance.get()).getWritableDatabase();
                    UsersTable.deleteRecord(db);
                    WatchedFeedTable.deleteFeeds(db, true);
                    MentionFeedTable.deleteFeeds(db, true);
                    CompanyNewsFeedTable.deleteFeeds(db, true);
                    ProjectsTable.loadToCache(db);
                    DownloadedAttachmentTable.deleteAttachments(db);
                    MAConversationTable.deleteRecord(db);
                    PrimaryFeedTable.deleteFeeds(db, true);
                    SecondaryFeedTable.deleteFeeds(db, true);
                    ReminderWidgetTable.deleteReminderNotifications(db);
                    UnreadFeedTable.deleteFeeds(db, true);
                    MyFeedTable.deleteFeeds(db, true);
                    // The database is closed in the try block and checked again in finally, so an
                    // exception part-way still releases it.
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null && db.isOpen())
                        db.close();
                }
                Log.d(TAG, "cleanDB()  backgroundDBProcessNotifier3  " + backgroundDBProcessNotifier);
                if (backgroundDBProcessNotifier != null) {
                    backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                    unRegisterBackgroundDBProcess();
                }
                Log.d(TAG, "cleanDB() : END");
            }
        }.start();
    }

    /**
     * Removes the bottom audio player view with a collapse animation once playback is gone.
     */
    public void cleanPlayerBottom() {
        if (AudioExoService.Companion.getPlayer() == null) {
            final View playerView = findViewById(R.id.exoPlayer);
            if (playerView != null) {
                final RelativeLayout playerParent = (RelativeLayout) playerView.getParent();
                if (playerParent != null) {
                    // The collapse uses the platform's long animation time, and the view is
                    // removed from its parent only when the animation ends.
                    Animation animation = new ExpandCollapseAnimation(playerView, getResources().getInteger(android.R.integer.config_longAnimTime), 1, (Activity) baseIntsance.get());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation anim) {
                            playerParent.removeView(playerView);
                            // When hosted inside ProjectDetailsView, the parent's compose button
                            // gets its 10 dp bottom margin back once the bar is gone.
                            if (baseIntsance.get().getParent() != null && baseIntsance.get().getParent() instanceof ProjectDetailsView) {
                                ((RelativeLayout.LayoutParams) baseIntsance.get().getParent().findViewById(R.id.compose_btn).getLayoutParams()).bottomMargin = UiUtility.dpToPx((Context) baseIntsance.get(), 10.0F);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation anim) {
                        }

                        @Override
                        public void onAnimationStart(Animation anim) {
                        }
                    });
                    playerView.startAnimation(animation);
                }
            }
        }
    }

    public void clearDataOnDeviceWipeOutPending() {
        // Nothing is cleared without a session id. The device_wiped_out flag is committed before
        // the caches are emptied, and the push listener stops before the login screen is shown.
        if (Engage.sessionId != null) {
            Log.d(TAG, "clearDataOnDeviceWipeOutPending() : BEGIN");
            TransactionQManager.getInstance().clearAllTransactions();
            SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get()).edit();
            editor.putBoolean("device_wiped_out", true);
            editor.commit();
            Cache.imageProcessor.clear();
            Cache.clear();
            TaskCache.clear();
            DocsCache.getInstance().clearAll();
            if (PushService.getPushService() != null) {
                PushService.getPushService().stopPushListener();
            }
            showLoginScreenUI();
        }
        Log.d(TAG, "clearDataOnDeviceWipeOutPending() : END");
    }

    public void dismissProgressDialog() {
        // Closes both kinds of progress indicator: the dialog held in progressDialog_new, while
        // the screen is alive, and the "IMPLICIT_LOGGING" dialog that handleUI action -190 opens.
        if (progressDialog_new != null && UiUtility.isActivityAlive((Activity) baseIntsance.get())) {
            progressDialog_new.dismiss();
        }
        if (getSupportFragmentManager() != null) {
            ProgressDialogHandler.dismiss((FragmentActivity) baseIntsance.get(), "IMPLICIT_LOGGING");
        }
    }

    public void exitApp() {
        // Writes false to "last_logged_in", which the class reads as signed in, so the session
        // survives. Refresh stops, and the screen closes without being recorded as minimized
        // because isActivityPerformed is set.
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get()).edit();
        Log.d("DashBoardView", "exitApp() - setting LOGGEDOUT false");
        editor.putBoolean("last_logged_in", false);
        editor.commit();
        isActivityPerformed = true;
        stopAutoRefreshThread();
        Cache.refreshFeedsRequestNotSent = false;
        Cache.refreshUnreadFeedsRequestNotSent = false;
        finish();
    }

    protected void handleAirplaneModeMessage(String errorString) {
        // Subclasses may override how the airplane-mode text is shown; by default it appears as a
        // header toast.
        Utility.showHeaderToast(getApplicationContext(), errorString, Toast.LENGTH_LONG);

    }

    protected IHttpTransactionListener getIHttpTransactionListener() {
        // Subclasses may supply another listener. The default, Cache.responseHandler, is what the
        // conversation and presence requests in this class receive.
        return Cache.responseHandler;
    }

    /**
     * @method.name:logoutOnDeviceDisabled
     * @method.description:method is responsible for logged out user in case of device is disabled
     */
    public void logoutOnDeviceDisabled() {
        Log.d(TAG, "logoutOnDeviceDisabled() :: Start");

        // Acts only with an active session: pending transactions are dropped and caches cleared
        // before the sign-out path runs.
        if (Engage.sessionId != null) {
            TransactionQManager.getInstance().clearAllTransactions();
            Utility.clearCache();
            handleSignOutBackEnd();
        }
    }

    /**
     * Reads an "access" object from a JSON response. If it has both "status" and "message" and the
     * status is not blank, the response becomes a handled error and the server message is posted
     * with what -1. Status "DP" then signs the user out through logoutOnDeviceDisabled, and "WP"
     * wipes data through clearDataOnDeviceWipeOutPending. Any other shape leaves the response as
     * neither an error nor handled.
     */
    protected void logoutOnDeviceDisabledJSONResponse(HashMap map, MResponse response) {

        response.isError = false;
        response.isHandled = false;

        if (map.containsKey("access")) {
            if (map.get("access") != null) {
                if (map.get("access") instanceof HashMap) {
                    if (((HashMap) map.get("access")).containsKey("status") && ((HashMap) map.get("access")).containsKey("message")) {
                        // dropping messages in case of device is disabled|pending for wipe out and showing server message to user
                        String status = (String) ((HashMap) map.get("access")).get("status");
                        Log.d(TAG, "handelDeviceDisabledResponse() device status :: " + status);
                        if (status != null && status.trim().length() > 0) {
                            response.isError = true;
                            response.isHandled = true;

                            response.errorString = (String) ((HashMap) map.get("access")).get("message");

                            Message msg = mHandler.obtainMessage(-1, 1, 1, response.errorString);
                            mHandler.sendMessage(msg);

                            if (status.equalsIgnoreCase("DP")) {
                                try {
                                    logoutOnDeviceDisabled();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (status.equalsIgnoreCase("WP")) {
                                try {
                                    clearDataOnDeviceWipeOutPending();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }

            }
        }
    }

    @Override
    public void mfaParsing(boolean isMFAConfigured, String url) {
        // Without a configured factor, a dialog offers a link to set it up. Otherwise the single
        // sign-on web view opens straight on the MFA page.
        if (!isMFAConfigured) {
            AlertDialog.Builder builder = new AlertDialog.Builder((Context) getBaseInstance().get(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.authentication_error);
            builder.setMessage(R.string.str_not_configured_factor);
            builder.setNegativeButton(getString(R.string.text_configure), new MfaLinkClickListener(this));
            builder.setPositiveButton(getString(R.string.cancel_txt), DismissDialogClickListener.INSTANCE);
            AlertDialog alert11 = builder.create();
            alert11.setOnShowListener(new AlertShowListener(alert11));
            alert11.show();
        } else {
            Intent intent = new Intent((Context) getBaseInstance().get(), SingleSignOnWebView.class);
            // The URL is domain + "." + url; for example, domain "a" and url "b.c" give "a.b.c".
            intent.putExtra("url", Engage.domain + ".".concat(Engage.url));
            intent.putExtra("isSAML", true);
            intent.putExtra("from", (byte) 3);
            intent.putExtra("OKTA", true);
            intent.putExtra("ShowMFAPage", true);
            isActivityPerformed = true;
            startActivity(intent);
        }
    }

    /**
     * @method.name:getLogger
     * @method.description:method will return Facebook logger instance
     */

    public AppEventsLogger getLogger(Context mContext) {
        // Created once per screen from the first context passed; later calls return the same
        // logger whatever context they pass.
        if (appEventsLogger == null)
            appEventsLogger = AppEventsLogger.newLogger(mContext);
        return appEventsLogger;

    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

    }

    @Override
    public void gotIM(EngageMMessage msg) {
        // Only subtypes 5 and 12 start the leave-conversation flow; other messages are ignored
        // here.
        byte subType = msg.subType;
        if (subType == 5 || subType == 12) {
            handleLeaveConversationFlow(msg);
        }
    }

    @Override
    public void gotOKTAResponse(String status, String oktaUrl) {
        // A status containing "Error" offers two choices: sign in again through the single sign-on
        // web view, or continue. Other statuses do nothing here.
        if (status.contains("Error")) {
            AlertDialog.Builder builder = new AlertDialog.Builder((Context) getBaseInstance().get(), R.style.customMaterialDialogNoTiitle);
            builder.setMessage(getString(R.string.str_okta_relogin_dialog_title));
            builder.setPositiveButton(getString(R.string.str_update_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    Intent intent = new Intent((Context) getBaseInstance().get(), SingleSignOnWebView.class);
                    intent.putExtra("url", Engage.domain + ".".concat(Engage.url));
                    intent.putExtra("isSAML", true);
                    intent.putExtra("from", (byte) 3);
                    intent.putExtra("OKTA", true);
                    isActivityPerformed = true;
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(getString(R.string.str_continue_anyways), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * On Android 13+ routes the back gesture to the keyboard (if shown) or to onKeyDown(KEYCODE_BACK).
     */
    public void handleBackGesture() {
        // Runs only on API 33 (TIRAMISU) and later; older versions deliver back through the key
        // event path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Priority 1000000 places this callback ahead of lower-priority callbacks registered
            // on the same dispatcher.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(1000000, new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    try {
                        if (KUtility.INSTANCE.keyboardShown(BaseActivity.this.getWindow().getDecorView().getRootView())) {
                            Utility.hideKeyboard(BaseActivity.this);
                        } else {
                            // The synthesized key-down lets onKeyDown and any subclass overrides
                            // handle back as usual, including the isActivityPerformed update.
                            BaseActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected void handleLeaveConversation(EngageMMessage eMsg) {
        // Cancels the notification posted under the feed details layout id, then deletes the
        // conversation through Utility.deleteConv.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager)
            notificationManager.cancel(R.layout.feed_details_layout);
        Utility.deleteConv((Context) getBaseInstance().get(), ((MModel) eMsg.conv).id);
    }

    protected void handleLeaveConversationFlow(EngageMMessage eMsg) {
        Log.d(TAG, "handleLeaveConversationFlow() BEGIN");
        // Messages without a conversation are dropped. Others go to handleUI as action -163, which
        // asks the user before handleLeaveConversation runs.
        if (eMsg.conv == null) return;
        Message msgs = mHandler.obtainMessage(2, -163, -163, eMsg);
        mHandler.sendMessage(msgs);
        Log.d(TAG, "handleLeaveConversationFlow() END");
    }

    public void handleLogoutFailure() {
        // Schedules a single retry after 15000 ms (15 s); while one is pending, further failures
        // do nothing.
        if (logoutTask == null) {
            Log.e("BaseActivity", "handleLogoutFailure() init LogoutTask and schedule time");
            logoutTimer = new Timer();
            logoutTask = new LogoutTask();
            logoutTimer.schedule(logoutTask, 15000);
        }
    }

    /**
     * @method.name: handleNoNetworkMessage
     * @method.description: handle no network message
     */

    public void handleNoNetworkMessage(String errorString) {

        // Adds a banner under the header at most once per screen and tags it 1400 so
        // hideNoNetworkLayout can find it.
        View view = getBaseInstance().get().getLayoutInflater().inflate(R.layout.no_network_layout, null);
        String className = getBaseInstance().get().getClass().getSimpleName();

        boolean isLoggedOut = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).getBoolean("last_logged_in", true);
        Log.d("BaseActivity", "handleNoNetworkMessage" + isLoggedOut);
        if (this.noNetworkLayout == null) {
            this.noNetworkLayout = (LinearLayout) view.findViewById(R.id.toast_layout_root);
            this.noNetworkLayout.setTag(1400);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The banner sits below the header bar, or at the top when a visible tab bar is
            // present.
            params.topMargin = (int) getResources().getDimension(R.dimen.headerbar_height);

            if (findViewById(R.id.tabs) != null && findViewById(R.id.tabs).getVisibility() == View.VISIBLE)
                params.topMargin = 0;
            // No banner is added on the colleague-picker screens, the Engage and OCNewHomeScreen
            // screens, or when signed out. noNetworkLayout still holds the inflated view in those
            // cases, so later calls skip creating one.
            if (!className.equals("MASelectGoogleColleaguesListScreen") && !className.equals("MASelectAddressbookColleaguesListScreen")
                    && !className.equals("MASelectLinkedinColleaguesListScreen") && !className.equals("MASelectDomainColleaguesListScreen")
                    && !className.equals("Engage") && !className.equals("OCNewHomeScreen") && !isLoggedOut) {
                this.addContentView(this.noNetworkLayout, params);
                Log.v("handleNoNetworkMessage ", "Layout id is " + 1 + this.noNetworkLayout + "::" + (noNetworkLayout == null));

                // On most screens, tapping the banner removes it and calls refreshView. The
                // invite, picker and compose screens listed here get a banner that ignores taps.
                if (!className.equals("MAAddInviteColleagueScreen") && !className.equals("LinkedinWebView")
                        && !className.equals("SelectColleaguesScreen") && !className.equals("MAComposeScreen")
                        && !className.equals("ComposeScreen")) {
                    noNetworkLayout.setClickable(true);
                    this.noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("handleNoNetworkMessage ", "Layout id is " + 2 + noNetworkLayout);
                            hideNoNetworkLayout();
                            refreshView();
                        }
                    });
                } else {
                    noNetworkLayout.setClickable(false);
                }

            }
        }
    }

    protected void handleOktaSessionLogin(final SharedPreferences pref, final int pinEnabled) {
        Log.d("BaseActivity", "handleOktaSessionLogin-- BEGIN");
        // Runs only for sessions flagged is_google_login that stored both a session token and an
        // OKTA URL. A GET to the user endpoint, sent with WebView cookies, checks the session. If
        // the reply is not successful and the user is still signed in, the stored credentials are
        // posted to the auth endpoint through OkHttpHandler, which receives the current screen as
        // its IGotOKTAResponse.
        if (pref.getBoolean("is_google_login", false)) {
            String sessionToken = pref.getString("SessionToken", "");
            final String oktaURL = pref.getString("OKTA_URL", "");
            if (!sessionToken.isEmpty() && !oktaURL.isEmpty()) {
                Log.w("BaseActivity", "request for validating okta session");
                try {
                    OkHttpClient client = new OkHttpClient.Builder().cookieJar(new WebViewCookieHandler()).build();

                    Request request = new Request.Builder()
                            .url(oktaURL + Constants.OKTA_USER_API)
                            .get()
                            .build();

                    client.cookieJar();

                    Call call = client.newCall(request);

                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A failed request is dropped without any retry.
                            call.cancel();
                        }

                        @Override
                        public void onResponse(Call call, final Response response) {
                            Log.w("BaseActivity", "onResponse:" + response.code() + ":Request url :" + oktaURL + "/users/me:" + pinEnabled);
                            // The body is closed first, since only the status code is used.
                            response.close();
                            // If the user has signed out by the time the reply arrives, no
                            // re-authentication is attempted.
                            final boolean isLogout = pref.getBoolean("last_logged_in", true);
                            if (!response.isSuccessful() && !isLogout) {
                                AsyncTask uploadTask = new OkHttpHandler((Context) getBaseInstance().get(), (IGotOKTAResponse) getBaseInstance().get());
                                StringBuilder json = new StringBuilder("{");

                                final String username = EncryptDecryptUtility.getDecryptedValue("O_UN_KEY", getApplicationContext());
                                final String pwd = EncryptDecryptUtility.getDecryptedValue("O_PW_KEY", getApplicationContext());
                                // values are JSON-escaped so that quotes in credentials cannot break the body
                                json.append("\"username\":");
                                json.append(JSONObject.quote(username));

                                json.append(",");

                                json.append("\"password\":");
                                json.append(JSONObject.quote(pwd));
                                json.append("}");

                                uploadTask.execute(oktaURL + Constants.OKTA_AUTH_API, Constants.REQUEST_TYPE_POST, json.toString(), pinEnabled);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @method.name: handleSignOutBackEnd
     * @method.description: backend processing in case of user logged out
     */
    protected void handleSignOutBackEnd() {
        Log.d(TAG, "handleSingOutBackEnd() - begin");

        // A true "last_logged_in" is the signed-out state that every other check in the class
        // reads. It is committed before the push listener stops and the session id is cleared.
        SharedPreferences.Editor pulseEditor = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).edit();
        pulseEditor.putBoolean("last_logged_in", true);
        pulseEditor.commit();
        if (PushService.getPushService() != null) {
            PushService.getPushService().stopPushListener();
            PushService.getPushService().resetConnectionFlags();
        }
        FileUtility.deleteTempFiles((Context) getBaseInstance().get());
        Engage.sessionId = null;

        Cache.isHTTPFallback = false;
        Cache.isPushSubscribedSuccessfully = false;
        showLoginScreenUI();

        Log.d(TAG, "handleSingOutBackEnd() - end");
    }

    /**
     * @method.name:handleSocketConnectionMessage
     * @method.description:method will handle socket connection status with this method
     */

    public void handleSocketConnectionMessage(int connectionStatus, String messageToBeShown) {
        //connection status = 1 -> success
        //connection status = 2 -> progress
        //other connection status -> failure
        if (EngageApp.getAppType() == 6) {
            // App type 6 passes the status and text to handleUI action -194, which colours the
            // banner. Other types report only success, as action -196 with object 2, which hides
            // the banner and calls socketConnected.
            HashMap socketInfo = new HashMap();
            socketInfo.put("status", connectionStatus);
            socketInfo.put("msgTobeShown", messageToBeShown);
            Message msg = mHandler.obtainMessage(2, -194, -194, socketInfo);
            mHandler.sendMessage(msg);
        } else {
            if (connectionStatus == 1) {
                Message msg = mHandler.obtainMessage(2, -196, -196, 2);
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void handleUI(Message message) {
        Log.d(TAG, "handleUI");
        // Only what 2 carries an action code in arg1; other messages are ignored here.
        if (message.what != 2)
            return;
        int action = message.arg1;
        // Actions -190 and -191 come from loggingIn and loggedInSuccessfully, and show or hide the
        // "IMPLICIT_LOGGING" progress dialog.
        if (action == -190) {
            if (UiUtility.isActivityAlive((Activity) baseIntsance.get())) {
                ProgressDialogHandler.show((FragmentActivity) baseIntsance.get(), getString(R.string.please_wait_txt), false, false, "IMPLICIT_LOGGING");
            }
        } else if (action == -191) {
            if (progressDialog_new != null && UiUtility.isActivityAlive((Activity) baseIntsance.get())) {
                progressDialog_new.dismiss();
            } else if (UiUtility.isActivityAlive((Activity) baseIntsance.get()) && getSupportFragmentManager() != null) {
                ProgressDialogHandler.dismiss((FragmentActivity) baseIntsance.get(), "IMPLICIT_LOGGING");
            }
        } else if (action == -168) {
            handleNoNetworkMessage(getString(R.string.no_network_connection));
        } else if (action == -192) {
            handleAirplaneModeMessage(getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
        } else if (action == -171) {
            // Action -171 (network back) acts only while the banner is visible. It removes the
            // banner and refreshes the screen, and app type 6 also reloads its conversations,
            // using unread only when the messenger filter says so.
            if (noNetworkLayout != null && noNetworkLayout.getVisibility() == View.VISIBLE) {
                hideNoNetworkLayout();
                refreshView();
                if (EngageApp.getAppType() == 6) {
                    if (PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get()).getString("messenger_filter", getString(R.string.all)).equalsIgnoreCase(getString(R.string.str_unread_only))) {
                        RequestUtility.sendOCGetUnreadConversationsRequest((ICacheModifiedListener) baseIntsance.get(), 0, (Context) baseIntsance.get(), "0", false, getIHttpTransactionListener());
                        Cache.inboxRequestResponse = 1;
                    } else {
                        RequestUtility.sendOCGetConversationsRequest((ICacheModifiedListener) baseIntsance.get(), 0, (Context) baseIntsance.get(), "0", getIHttpTransactionListener());
                    }
                }
            }
        } else if (action == -170) {
            // Action -170 (network lost) marks the view stale and shows the banner.
            isViewStale = true;
            handleNoNetworkMessage("");
        } else if (action == -163) {
            final EngageMMessage leaveMessage = (EngageMMessage) message.obj;
            AlertDialog.Builder builder = new AlertDialog.Builder((Context) baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
            // The leave message body becomes the dialog text. The dialog cannot be cancelled, so
            // the conversation is removed only through OK.
            builder.setMessage(new String(leaveMessage.data));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    handleLeaveConversation(leaveMessage);
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } else if (action == -193) {
            // Action -193 comes from restoreAppStateUI once the cached tables are loaded, and
            // calls loadFeeds on the current screen.
            if (baseIntsance.get() != null) {
                baseIntsance.get().loadFeeds();
            }
        } else if (action == -195) {
            if (noNetworkLayout != null) {
                hideNoNetworkLayout();
            }
        } else if (action == -196) {
            if (noNetworkLayout != null) {
                hideNoNetworkLayout();
            }
            // Only the success message from handleSocketConnectionMessage carries 2. The delayed
            // hide posted for status 1 below therefore removes the banner without calling
            // socketConnected.
            Object obj = message.obj;
            if (obj != null && obj.equals(2)) {
                socketConnected();
            }
        } else if (action == -194) {
            HashMap socketInfo = (HashMap) message.obj;
            int connectionStatus = (Integer) socketInfo.get("status");
            String messageToBeShown = (String) socketInfo.get("msgTobeShown");
            View view = getLayoutInflater().inflate(R.layout.no_network_layout, null);
            String className = baseIntsance.get().getClass().getSimpleName();
            // Status 3 with no network is ignored. The banner is built only when none exists, so
            // an existing banner keeps its old text and colour.
            if (connectionStatus == 3 && !Utility.isNetworkAvailable((Context) baseIntsance.get())) {
                return;
            }
            if (noNetworkLayout == null) {
                noNetworkLayout = (LinearLayout) view.findViewById(R.id.toast_layout_root);
                noNetworkLayout.setTag(1400);
                Log.v("MSG_SOCKET_CONNECTION ", "Layout id is4" + noNetworkLayout);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (!className.equals("MASelectGoogleColleaguesListScreen") && !className.equals("MASelectAddressbookColleaguesListScreen")
                        && !className.equals("MASelectLinkedinColleaguesListScreen") && !className.equals("MASelectDomainColleaguesListScreen")
                        && !className.equals("SelectColleaguesScreen")) {
                    addContentView(noNetworkLayout, params);
                    if (!className.equals("MAAddInviteColleagueScreen") && !className.equals("LinkedinWebView")
                            && !className.equals("SelectColleaguesScreen")) {
                        noNetworkLayout.setClickable(true);
                        noNetworkLayout.setOnClickListener(null);
                        ((TextView) noNetworkLayout.findViewById(R.id.textView)).setText(messageToBeShown);
                        noNetworkLayout.findViewById(R.id.progressView).setVisibility(View.GONE);
                        // Status 1 turns the banner green and hides it after 4000 ms. Status 2
                        // turns it light red with a spinner. Any other status turns it red, and a
                        // tap restarts the push listener with the stored connection details.
                        if (connectionStatus == 1) {
                            noNetworkLayout.setBackgroundColor(getResources().getColor(R.color.green));
                            Message hideMsg = mHandler.obtainMessage(2, -196, -196);
                            mHandler.sendMessageDelayed(hideMsg, 4000);
                        } else if (connectionStatus == 2) {
                            noNetworkLayout.setBackgroundColor(getResources().getColor(R.color.light_red));
                            noNetworkLayout.findViewById(R.id.progressView).setVisibility(View.VISIBLE);
                        } else {
                            noNetworkLayout.setBackgroundColor(getResources().getColor(R.color.red));
                            Log.w(TAG, "MSG_SOCKET_CONNECTION::" + connectionStatus);
                            noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.w(TAG, "MSG_SOCKET_CONNECTION::onclick ");
                                    if (PushService.getPushService() != null) {
                                        PushService.getPushService().cleanupPush();
                                        PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId, Engage.felixId);
                                    }
                                }
                            });
                        }
                    } else {
                        noNetworkLayout.setClickable(false);
                    }
                }
            }
        } else if (action == -162) {
            // Action -162 appends the error text to the push-connection error message.
            String error = (String) message.obj;
            Utility.showHeaderToast(getApplicationContext(), getString(R.string.push_connection_err) + error, Toast.LENGTH_LONG);
        } else if (action == -206) {
            // Action -206, sent for rc 135 in cacheModified, rebuilds the menu drawer without
            // changing the saved landing selection.
            updateMenuDrawer(false);
        } else if (action == 15) {
            String serverDownMessage = getResources().getString(R.string.str_server_temp_down);
            // The same error dialog is reused for repeated server-down notices.
            if (errorDialog == null) {
                errorDialog = new CustomErrorDialog((Context) baseIntsance.get());
            }
            errorDialog.showDialog(serverDownMessage, true);
        } else if (action == 495) {
            HashMap audioInfo = (HashMap) message.obj;
            // Action 495 starts AudioExoService in the foreground with the voice URL and title; a
            // missing or empty URL does nothing.
            if (audioInfo != null && audioInfo.get("voice_url") != null && !((String) audioInfo.get("voice_url")).isEmpty()) {
                Intent intent = new Intent((Context) baseIntsance.get(), AudioExoService.class);
                intent.putExtra("url", (String) audioInfo.get("voice_url"));
                intent.putExtra("name", (String) audioInfo.get("title"));
                ContextCompat.startForegroundService((Context) baseIntsance.get(), intent);
            }
        }
    }

    protected void hideNoNetworkLayout() {
        // Removes the first child of the content view tagged 1400, the banner added by
        // handleNoNetworkMessage or action -194. It also clears noNetworkLayout so the next call
        // can build a new banner.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getTag() != null && ((Integer) content.getChildAt(i).getTag()).intValue() == 1400) {
                Log.v("hideNoNetworkLayout :: ", " Layout id is 3 " + content.getChildAt(i) + noNetworkLayout);
                content.removeView(content.getChildAt(i));
                noNetworkLayout = null;
                break;
            }
        }
    }

    public void hideNoNetworkMsgView() {
        Log.d(TAG, "hideNoNetworkMsgView() : BEGIN");
        // Posts action -195 so the banner is removed on the UI thread; without a handler it does
        // nothing.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(2, -195, -195);
            mHandler.sendMessage(msg);
        }
        Log.d(TAG, "hideNoNetworkMsgView() : END");
    }

    public void hideSocketNotifMessage() {
        Log.d(TAG, "hideSSocketNotifMessage() : BEGIN");
        // Same as hideNoNetworkMsgView: action -195 removes whichever banner is showing, network
        // or socket.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(2, -195, -195);
            mHandler.sendMessage(msg);
        }
        Log.d(TAG, "hideSSocketNotifMessage() : END");
    }

    public boolean isFromNotification() {
        // True when the launching intent carries a FROM_NOTIFICATION extra, whatever its value.
        return getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("FROM_NOTIFICATION");
    }

    public boolean isMinimaized() {
        // Reads the flag that onPause writes: true when the last pause was not a move to another
        // screen of the app.
        return PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).getBoolean("isMinimized", false);
    }

    /**
     * @method.name:loadCredentials
     * @method.description:function that load credentials on login
     */
    protected void loadCredentials(final SharedPreferences preferences, Context context) {
        // The fingerprint hardware check runs before the stored credentials are loaded.
        Utility.hasFingerPrintHardwareSupport(context);
        Utility.loadCredentials(preferences, context);
    }

    @Override
    public void loggedInSuccessfully() {
        Log.d("BaseActivty", "loggedInSuccessfully() : BEGIN");
        // Pairs with loggingIn: action -191 closes the progress dialog that -190 opened.
        Message msg = mHandler.obtainMessage(2, -191, -191);
        mHandler.sendMessage(msg);
        Log.d("BaseActivty", "loggedInSuccessfully() : END");
    }

    @Override
    public void loggingIn() {
        Log.d(TAG, "loggingIn() : BEGIN");
        Message msg = mHandler.obtainMessage(2, -190, -190);
        mHandler.sendMessage(msg);
        Log.d(TAG, "loggingIn() : END");
    }

    /**
     * @method.name:login
     * @method.description:method will perform login functionality
     */
    protected void login() {
        Log.d(TAG, "login() : BEGIN ");
        // Runs with the current base instance as both the response listener and the host activity.
        Utility.login(getApplicationContext(), (ICacheModifiedListener) getBaseInstance().get(), (FragmentActivity) getBaseInstance().get());
        Log.d(TAG, "login() : END ");
    }

    public void notifyBottomMenuAdapter() {
        if (bottomMenuAdapter != null) {
            bottomMenuAdapter.notifyDataSetChanged();
        }
    }

    public void notifyMenuAdapter() {
        if (mMenuDrawer != null) {
            // Refreshes the slide menu only in drawer states 8 and 4, the same states in which
            // onConfigurationChanged closes the menu.
            int drawerState = mMenuDrawer.getDrawerState();
            if (drawerState == 8 || drawerState == 4) {
                if (slideMenuAdapter != null) {
                    slideMenuAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BaseAtivity", "requestCode " + requestCode + " resultCode " + resultCode);
        // The passcode screen was cancelled (RESULT_CANCELED). This screen finishes and passes
        // the result up.
        if (requestCode == 200 && resultCode == RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        } else if (requestCode == 200 && resultCode == RESULT_OK && data != null && data.getExtras() != null
                && data.getExtras().containsKey("FROM_PASSCODE") && EngageApp.getAppType() != 6) {
            // RESULT_OK from the passcode screen: the Okta check skipped in restoreAppState
            // runs now, 200 ms later and never for type 6. pinEnabled is sent as 0.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped while the single sign-on web view is the current screen, the same
                    // guard that restoreAppState uses.
                    if (baseIntsance.get() == null || !(baseIntsance.get() instanceof SingleSignOnWebView)) {
                        handleOktaSessionLogin(PulsePreferencesUtility.INSTANCE.get((Context) baseIntsance.get()), 0);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // An open drawer is closed before the configuration change is applied, and the player
        // adapter is told about the change.
        if (mMenuDrawer != null) {
            final int drawerState = mMenuDrawer.getDrawerState();
            if (drawerState == 8 || drawerState == 4) {
                mMenuDrawer.closeMenu();
            }
        }
        if (releasePlayer != null)
            releasePlayer.notifyAdapterForConfigChange();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to every view created afterwards.
        Utility.setTheme(this);
        super.onCreate(savedInstanceState);

        // This screen becomes the base instance before any of the helpers below read
        // getBaseInstance.
        baseIntsance = new SoftReference(this);
        TAG = Utility.getTag((Context) getBaseInstance().get(), "BaseActivity", "BA");
        // Registering first means Cache.getHandlerListener can return this screen when mHandler is
        // built on the next line.
        registerHandlerListener((IUIHandlerListener) getBaseInstance().get());
        mHandler = new MangoUIHandler((Context) getBaseInstance().get(), Cache.getHandlerListener());
        // FacebookSdk is initialized only once per process, with the application context.
        if (!FacebookSdk.isInitialized())
            FacebookSdk.sdkInitialize(getBaseInstance().get().getApplicationContext());

        PulsePreferencesUtility.INSTANCE.create(this);
        SettingPreferencesUtility.INSTANCE.create(this);

        // makeFromPostNotif sets Cache.isFromPostNotification, a static flag that this class never
        // clears. While it is set, this class sends no configuration, custom event, notification
        // flag, presence or periodic feed requests.
        if (getIntent() != null && !Cache.isFromPostNotification) {
            Bundle intentExtras = getIntent().getExtras();
            if (intentExtras != null) {
                if (intentExtras.containsKey("makeFromPostNotif"))
                    Cache.isFromPostNotification = true;
            }
        }
        handleBackGesture();
        Log.d("BA", "Cache.isFromPostNotification--" + Cache.isFromPostNotification);
        Log.d("TIME_CHECK", "BA  onCreate -- END  " + System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() :: BEGIN ");
        super.onDestroy();
        Log.d(TAG, "onDestroy() :: END ");
        // Player resources are released after super.onDestroy.
        if (releasePlayer != null) {
            releasePlayer.cleanUpPlayer();
            releasePlayer.cleanUpURL();
        }
        // The static slide-menu parent selection goes back to "-1" whenever any screen is
        // destroyed.
        SlideMenuAdapter.selParentID = "-1";
        PushService.unregisterServiceStateCallback();
    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // The open state also hides the keyboard.
        if (newState == MenuDrawer.STATE_OPEN)
            Utility.hideKeyboard((Activity) getBaseInstance().get());
        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING)
            if (slideMenuAdapter != null) {
                slideMenuAdapter.notifyDataSetChanged();
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the task's root screen leaves the app, so it does not count as in-app navigation
        // and onPause records the app as minimized. Back on any other screen returns to another
        // screen of the app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isTaskRoot()) {
                isActivityPerformed = false;
            } else {
                isActivityPerformed = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @method.name:onLiveSessionExpiry
     * @method.description:method will stop the push listener and mark the session for reconnect
     */

    public void onLiveSessionExpiry() {
        Log.w(TAG, "onLiveSessionExpiry:BEGIN");
        if (PushService.getPushService() != null) {
            PushService.getPushService().stopPushListener();
        }
        SharedPreferences.Editor editor = getSharedPreferences(Constants.PULSE_PREF, MODE_PRIVATE).edit();
        Log.d("", "isReconnect TRUE");
        editor.putBoolean("isReconnect", true);
        editor.commit();
        Log.w(TAG, "onLiveSessionExpiry:END");
    }

    @Override
    public void onNetworkConnected() {
        // Handled on the UI thread as action -171.
        Message msg = mHandler.obtainMessage(2, -171, -171);
        mHandler.sendMessage(msg);

    }


    @Override
    public void onNetworkDisconnected() {
        // While minimized, losing the network shows nothing.
        if (!isMinimaized()) {
            Message msg = mHandler.obtainMessage(2, -170, -170);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem error) {
        // The home button toggles the side menu only when bottom navigation is off.
        if (error.getItemId() == android.R.id.home) {
            if (mMenuDrawer != null && !isBottomNavigationOn)
                mMenuDrawer.toggleMenu();
        }
        return super.onOptionsItemSelected(error);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause() : BEGIN ");
        Log.d(TAG, "onPause()  " + isActivityPerformed);
        Log.d(TAG, "minValueSetbyObserver  " + Cache.minValueSetbyObserver);

        // Stale-UI notices stop reaching this screen. While paused, it becomes the push-queue size
        // listener until onResume clears that slot.
        unRegisterUIStaleListener();
        super.onPause();
        NotificationToast.INSTANCE.dismissPopUp();

        registerPushQCountNotifier((IPushQueueSizeNotifier) getBaseInstance().get());
        final SharedPreferences.Editor preferenceEditor = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).edit();
        // There are three outcomes. After a post notification whose minimized value came from the
        // observer, nothing is stored. After in-app navigation, isMinimized becomes false.
        // Otherwise the app counts as backgrounded: isMinimized becomes true, the passcode-shown
        // flag is cleared so the passcode can be asked again, and auto-destruct clears recent
        // messages.
        if (Cache.minValueSetbyObserver && Cache.isFromPostNotification) {
            Log.d(TAG, "onPause()  : NOT storing min val " + this);
        } else if (isActivityPerformed) {
            Log.d(TAG, "onPause()  : storing min val as false.... for " + this);
            preferenceEditor.putBoolean("isMinimized", false);
            isActivityPerformed = false;
            preferenceEditor.commit();
        } else {
            Log.d(TAG, "onPause()  : storing min val as true.... for " + this);
            preferenceEditor.putBoolean("isMinimized", true);
            preferenceEditor.putBoolean("isPasscodeScreenShown", false);
            if (Engage.autoDestruct) {
                Utility.cleanLastMessagesAndCurrentConv((Context) getBaseInstance().get());
            }
            isActivityPerformed = false;
            preferenceEditor.commit();

        }
        Log.d(TAG, "onPause() : END ");
        // Player resources are also released on every pause.
        if (releasePlayer != null) {
            releasePlayer.cleanUpPlayer();
            releasePlayer.cleanUpURL();
        }
        if (isBottomNavigationOn && !isOverridePendingTransition)
            overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationToast toast = NotificationToast.INSTANCE;
        mHandler.post(new DeferredActionRunnable2(toast, 2));

        // A screen embedded in a parent activity is identified by its parent's class.
        selectedModel = getParent() != null ? getParent().getClass() : getClass();

        unRegisterPushQCountNotifier();

        if (bottomMenuAdapter != null) {

            // true when the current screen is not one of the bottom menu entries
            boolean isExtraItem = false;
            // Finds the bottom menu entry that owns this screen. A matching child action class
            // selects that child's top-level item and clears the drawer selection. A matching
            // top-level action class records selectedModel and clears the bottom selection. With
            // no match while a drawer item is selected, the bottom selection is cleared as well.
            // Landing-page screens are matched as CompanyInfoActivity, and any exception leaves
            // the selection as it was.
            if (BottomMenuAdapter.selIndex > -1) {

                try {
                    boolean searchStopped = false;
                    int index = -1;
                    search:
                    for (Object item : bottomMenuAdapter.items) {
                        BaseGridModel model = (BaseGridModel) item;
                        index++;
                        Class cls = (getParent() != null) ? getParent().getClass() : getClass();
                        for (Object child : model.childGridModels) {
                            if (cls == NewReaderPostDetailActivityAsLandingPage.class || cls == CompanyNewsScreenAsLandingPage.class)
                                cls = CompanyInfoActivity.class;

                            if (((MSGridModel) child).actionClass == cls) {
                                BottomMenuAdapter.selIndex = index;
                                MenuDrawer.setSelectedIndex(-1);
                                searchStopped = true;
                                break search;
                            }
                        }

                        // On the project details screen, a currently selected item whose action
                        // class matches keeps the selection unchanged.
                        if (this instanceof ProjectDetailsView) {
                            if (((BaseGridModel) bottomMenuAdapter.items.get(BottomMenuAdapter.selIndex)).actionClass == this.getClass()) {
                                searchStopped = true;
                                break;
                            }
                        }

                        if (((cls == NewReaderPostDetailActivityAsLandingPage.class) && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("projectID") == null) || cls == CompanyNewsScreenAsLandingPage.class) {
                            cls = CompanyInfoActivity.class;
                        }
                        if (model.actionClass == cls) {
                            selectedModel = model.actionClass;
                            selectedModelName = model.displayName;
                            isExtraItem = true;
                            searchStopped = true;
                            break;
                        }
                    }
                    if (!searchStopped && MenuDrawer.getSelectedIndex() != -1)
                        isExtraItem = true;
                } catch (Exception ignored) {

                }
            }
            if (isExtraItem)
                BottomMenuAdapter.selIndex = -1;
            bottomMenuAdapter.notifyDataSetChanged();
        }
        // The passcode checks apply only while the push service is running and the user is signed
        // in.
        if (PushService.isRunning) {
            SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
            SharedPreferences settingPref = SettingPreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
            boolean passcodeLock = settingPref.getBoolean("passcode_lock", false);
            boolean isLoggedOut = preferences.getBoolean("last_logged_in", true);
            String pinValue = Constants.NEVER;
            if (passcodeLock) {
                pinValue = preferences.getString("pin_value", pinValue);
                if (pinValue.equalsIgnoreCase(Constants.NEVER)) pinValue = Constants.ALWAYS;
            }
            boolean isPasscodeScreenShown = preferences.getBoolean("isPasscodeScreenShown", false);
            boolean isFirstTimeShown = preferences.getBoolean("ENTER_PIN_SHOWN", true);
            Log.d(TAG, "onResume() : isPasscodeScreenShown ---------------------------- " + isPasscodeScreenShown);
            if (!isLoggedOut) {
                // The passcode screen opens at most once per background period.
                // isPasscodeScreenShown is set before it starts and is cleared in onPause only
                // when the app goes to the background. The Engage screen never triggers it.
                if (passcodeLock && !isPasscodeScreenShown && !(getBaseInstance().get() instanceof Engage) && shouldRequirePasscode(pinValue)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isPasscodeScreenShown", true);
                    editor.commit();
                    isActivityPerformed = true;

                    Intent intent = new Intent((Context) baseIntsance.get(), PasscodeScreen.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, 200);
                    Cache.isPasscodeScreenShown = true;
                } else if ((isMinimaized() || !isFirstTimeShown) && !(getBaseInstance().get() instanceof Engage) && !Engage.isFirstTimeLogin && EngageApp.getAppType() != 6 && (preferences.getBoolean("pin_required", false) && settingPref.getString("passcode_lock_string", "").trim().isEmpty())) {

                    // When pin_required is set but no passcode string exists, the set-passcode
                    // screen opens after a return from the background or while ENTER_PIN_SHOWN is
                    // false. It never opens on first login, for app type 6 or on the Engage
                    // screen.
                    Intent intent = new Intent((Context) baseIntsance.get(), SetPasscodeScreen.class);
                    isActivityPerformed = true;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("ENTER_PIN_SHOWN", true);
                    editor.commit();
                    startActivityForResult(intent, 200);
                }
            }
        }
        // Removes a leftover player bar once playback has ended.
        cleanPlayerBottom();
    }

    /**
     * @method.name:onServiceStartCompleted
     * @method.description:method will do whatever work needed after Service like Login.
     */
    @Override
    public void onServiceStartCompleted() {
        Log.w(TAG, "onServiceStartCompleted:BEGIN");
        // The handler listener and mHandler are rebuilt for this screen before anything posts to
        // them.
        registerHandlerListener((IUIHandlerListener) getBaseInstance().get());
        mHandler = new MangoUIHandler((Context) getBaseInstance().get(), Cache.getHandlerListener());
        setUrls();
        final Intent thisIntent = getIntent();
        Log.w(TAG, "onServiceStartCompleted:Extras:" + thisIntent.getExtras());
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
        boolean isMin = preferences.getBoolean("isMinimized", false);
        Log.w(TAG, "onServiceStartCompleted:min:" + isMin);
        SharedPreferences settingPref = SettingPreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
        boolean passcodeLock = settingPref.getBoolean("passcode_lock", false);
        boolean isLoggedOut = preferences.getBoolean("last_logged_in", true);
        boolean isPasscodeScreenShown = preferences.getBoolean("isPasscodeScreenShown", false);

        String pinValue;
        if (passcodeLock) {
            pinValue = preferences.getString("pin_value", Constants.NEVER);
            // Here pin values are compared as literals: a stored "n" in either case becomes "A",
            // and a disabled lock uses "N".
            if (pinValue.equalsIgnoreCase("n")) pinValue = "A";
        } else {
            pinValue = "N";
        }
        Log.d(TAG, "onServiceStartCompleted() : isPasscodeScreenShown ---------------------------- " + isPasscodeScreenShown);
        // The same passcode check as in onResume, with an explicit signed-in test, started from
        // the application context.
        if (passcodeLock && !isPasscodeScreenShown && !(getBaseInstance().get() instanceof Engage) && !isLoggedOut && shouldRequirePasscode(pinValue)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isPasscodeScreenShown", true);
            editor.commit();
            isActivityPerformed = true;

            Intent intent = new Intent(this.getApplicationContext(), PasscodeScreen.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 200);

        }

        Log.d(TAG, "onServiceStartCompleted() backgroundDBProcessNotifier val is :" + backgroundDBProcessNotifier);
        Log.d(TAG, "onServiceStartCompleted() " + "isManuallyChangedMinFlag" + isManuallyChangedMin);
        Log.d(TAG, "onServiceStartCompleted() " + "isDataAvailable" + Cache.isDataAvailable());

        Log.d(TAG, "onServiceStartCompleted() min" + isMin);
        // After a background period, state is restored and refreshed. Otherwise state is restored
        // only if this screen started the service itself, and a waiting background-DB listener is
        // released after 1500 ms.
        if (isMin) {
            restoreAppState();
            refresh();
        } else {
            if (isManuallyChangedMin) {
                restoreAppState();
            }
            if (backgroundDBProcessNotifier != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (backgroundDBProcessNotifier != null) {
                            backgroundDBProcessNotifier.onBackgroundDBProcessCompleted();
                            unRegisterBackgroundDBProcess();
                        }
                    }
                }, 1500);
            }
            // When signed in and not minimized, both inbox response flags are reset to -1 before
            // the refresh.
            if (!isMin && !isLoggedOut) {
                Cache.inboxRequestResponse = -1;
                Cache.unreadInboxRequestResponse = -1;
                refresh();
            }
        }
        // isBottomNavigationOn is read from resources only here, once the service has started.
        isBottomNavigationOn = getResources().getBoolean(R.bool.isBottomNavigation);
        Log.d(TAG, "onServiceStartCompleted() " + "isDataAvailable 2" + Cache.isDataAvailable());
        Log.w(TAG, "onServiceStartCompleted:END");
    }

    /**
     * @method.name:onSessionExpiry
     * @method.description:method stops the push listener and logs in again when the session expires
     */
    public void onSessionExpiry() {
        Log.w(TAG, "onSessionExpiry:BEGIN");
        if (!(this instanceof LoginView)) {
            if (PushService.getPushService() != null) {
                PushService.getPushService().stopPushListener();
            }
            login();
        }
        Log.w(TAG, "onSessionExpiry:BEGIN");
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart() : BEGIN " + getIntent() + baseIntsance.get() + "::" + noNetworkLayout);
        super.onStart();

        // onStart also resets the base instance, so a screen becomes current again when the user
        // returns to it.
        baseIntsance = new SoftReference(this);
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());

        registerUIStaleListener((IUIStaleListener) getBaseInstance().get());

        // When the service is not running it is started here, and isMinimized is cleared first
        // when Utility.isAndroidO reports true. isManuallyChangedMin then tells
        // onServiceStartCompleted to restore state.
        if (!PushService.isRunning) {

            if (Utility.isAndroidO((Context) getBaseInstance().get())) {
                SharedPreferences.Editor editor = preferences.edit();
                Log.d(TAG, "onPause()  : storing min val as false.... for " + this);
                editor.putBoolean("isMinimized", false);
                editor.commit();
            }
            isManuallyChangedMin = true;
            startService();
        }
        Log.d(TAG, "onStart() : PushService.isRunning " + PushService.isRunning);
        Intent thisIntent = getIntent();

        if (PushService.isRunning) {

            SharedPreferences settingPref = SettingPreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
            Log.d(TAG, "onStart() : thisIntent.getExtras() " + thisIntent.getExtras());
            boolean isMin = preferences.getBoolean("isMinimized", false);
            Log.w(TAG, "onStart:min:" + isMin);
            boolean isLoggedOut = preferences.getBoolean("last_logged_in", true);
            // A return from the background while signed in stops the background job and restores
            // at most once through restoreAndRefresh.
            if (isMin && !isLoggedOut) {
                PushService.getPushService().stopBackgroundJob();
                if (preferences.getBoolean("is_google_login", false)) {
                    restoreAndRefresh(preferences);
                } else {
                    restoreAndRefresh(preferences);
                }
            } else {
                Log.d(TAG, "onStart()" + "backgroundDBProcessNotifier1:" + backgroundDBProcessNotifier);
                // Otherwise a waiting background-DB listener is released after 1000 ms.
                if (backgroundDBProcessNotifier != null) {
                    mHandler.postDelayed(() -> completeBackgroundDBProcess(BaseActivity.this), 1000);
                }
            }
            // For app type 6, Facebook app activation is logged on a return from the background
            // when can_send_fb_event allows it.
            if (isMinimaized() && (EngageApp.getAppType() == 6) && settingPref.getBoolean("can_send_fb_event", true)) {
                Log.d(TAG, "onStart()" + "  : sending activate to FB..." + getBaseInstance().get().getClass().getSimpleName());
                FacebookSdk.setApplicationId(Utility.getAppVersion(getBaseInstance().get().getApplicationContext()));
                AppEventsLogger.activateApp((Context) getBaseInstance().get(), getString(R.string.applicationId));
            }
            // Compares the installed version code with the one stored earlier.
            upgradeApp(isLoggedOut);

        }

        // Registered on every start so the service reports to the screen that is current.
        PushService.registerServiceStateCallback((IServiceStartedCallback) getBaseInstance().get());
        if (!Utility.isNetworkAvailable(getApplicationContext())) {
            handleNoNetworkMessage("");
        }
        Log.d(TAG, "onStart() : END ");
        // The player bar is added when audio is playing and no bar exists yet.
        // NewReaderPostDetailActivity gets one even when an exoPlayer view exists, as long as
        // isPlayerUIShown is false.
        if (AudioExoService.Companion.getPlayer() != null && (findViewById(R.id.exoPlayer) == null) && !isPlayerUIShown)
            showPlayerBottom();
        else if (AudioExoService.Companion.getPlayer() != null && (this instanceof NewReaderPostDetailActivity) && !isPlayerUIShown)
            showPlayerBottom();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop() Start");
        super.onStop();
        // The banner is removed through the handler as the screen stops.
        hideNoNetworkMsgView();
        Intent thisIntent = getIntent();
        Log.d(TAG, "onStop() thisIntent " + thisIntent);
        SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());

        Log.d(TAG, "onStop() isMinimaized " + preferences.getBoolean("isMinimized", false));

        boolean isPasscodeScreenShown = preferences.getBoolean("isPasscodeScreenShown", false);
        Log.d(TAG, "onStop() isPasscodeScreenShown " + isPasscodeScreenShown);

        boolean isLoggedOut;
        // When the app has gone to the background and the type is not 6, caches are written once.
        // The storeAppState preference stays true until restoreAndRefresh clears it on the next
        // return, so repeated stops do not store again. The profile and project detail screens,
        // and a shown passcode screen, never store.
        if (preferences.getBoolean("isMinimized", false) && EngageApp.getAppType() != 6) {
            isLoggedOut = preferences.getBoolean("last_logged_in", true);
            SharedPreferences.Editor editor = preferences.edit();

            boolean isStoreAppState = preferences.getBoolean("storeAppState", false);
            Log.d(TAG, "onStop() isStoreAppState " + isStoreAppState);
            if (!isStoreAppState) {

                boolean isUnSupportedActivity = false;
                if (thisIntent != null) {
                    String clsName = getClass().getSimpleName();
                    if (clsName.equalsIgnoreCase("ColleagueProfileView")) {
                        isUnSupportedActivity = true;
                    } else if (clsName.equalsIgnoreCase("ProjectDetailsView")) {
                        isUnSupportedActivity = true;
                    } else if (isPasscodeScreenShown) {
                        isUnSupportedActivity = true;
                    }
                }
                if (!isUnSupportedActivity) {
                    // restoreAppState is cleared at the same time, so the next return restores
                    // again.
                    editor.putBoolean("restoreAppState", false);
                    editor.putBoolean("storeAppState", true);
                    editor.commit();
                    storeAppState(); //storing cache in db if minimized
                }
            }

            // App type 7 cancels the polling alarm that restoreAppState set.
            if (EngageApp.getAppType() == 7)
                TimeUtility.cancelAlarmForNotificationPolling((Context) getBaseInstance().get());
        }

        // App type 6 saves conversations on ConversationDbThread instead, on every stop while
        // minimized.
        if (preferences.getBoolean("isMinimized", false) && EngageApp.getAppType() == 6) {
            isLoggedOut = preferences.getBoolean("last_logged_in", true);
            ConversationDbThread restoreThreadRef = new ConversationDbThread(this);
            restoreThreadRef.start();
        }

        SharedPreferences settingPref = SettingPreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
        // App type 6 logs Facebook deactivation and flushes the event logger when the app goes to
        // the background.
        if (isMinimaized() && (6 == EngageApp.getAppType()) && settingPref.getBoolean("can_send_fb_event", true)) {
            Log.d(TAG, "onStop()" + "  : sending deactivate to FB..." + getBaseInstance().get().getClass().getSimpleName());
            AppEventsLogger.deactivateApp((Context) getBaseInstance().get(), getString(R.string.applicationId));
            getLogger((Context) getBaseInstance().get()).flush();
        }
        // Any pending logout retry is cancelled when the screen stops.
        cancelLogoutTask();
        Log.d(TAG, "onStop() End");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on views that use this listener are passed on to the activity's onTouchEvent.
        return super.onTouchEvent(event);
    }

    public void refresh() {
        Log.w(TAG, "refresh:BEGIN");
        // Runs the shared refresh with the current base instance as listener, then clears
        // isBGJobTriggered.
        Utility.refresh(getApplicationContext(), getBaseInstance().get(), mHandler, (IRefreshListener) getBaseInstance().get());
        SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).edit();
        editor.putBoolean("isBGJobTriggered", false);
        editor.commit();
        Log.w(TAG, "refresh:END");
    }

    /**
     * Hook for subclasses; here it only logs.
     */
    protected void refreshFeeds(boolean force) {
        Log.d("Base", "Refresh Call refreshFeeds");
    }

    /**
     * Hook called after the no-network banner is tapped away or the network returns; empty here.
     */
    protected void refreshView() {

    }

    protected void registerBackgroundDBProcess(IBackgroundDBProcess backgroundDBProcessNotifier) {
        // Holds a single listener, so a second registration replaces the first.
        this.backgroundDBProcessNotifier = backgroundDBProcessNotifier;
    }

    public void registerFeedCountListener(IUpdateFeedCountListener listener) {
        // Cache keeps one slot per listener type, so the last screen to register wins. The
        // matching unRegister method clears the slot whichever screen filled it.
        Cache.notifier = listener;
    }

    protected void registerHandlerListener(IUIHandlerListener handlerListener) {
        Cache.setHandlerListener(handlerListener);
    }

    public void registerPushQCountNotifier(IPushQueueSizeNotifier pushQCountNotifier) {
        // Filled in onPause and cleared in onResume.
        Cache.queueNotifier = pushQCountNotifier;
    }

    protected void registerUIStaleListener(IUIStaleListener StaleListener) {
        // Filled in onStart and cleared in onPause.
        Cache.getInstance().UIStaleListener = StaleListener;
    }

    public void restoreAndRefresh(final SharedPreferences preferences) {
        Log.d(TAG, "restoreAndRefresh ");
        // App type 6 restores on every call. Other types restore only while the restoreAppState
        // flag is false; they then set it and clear storeAppState, so onStop can store again on
        // the next background period.
        if (EngageApp.getAppType() == 6) {
            restoreAppState();
            refresh();
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            boolean isRestoreAppState = preferences.getBoolean("restoreAppState", false);
            Log.d(TAG, "restoreAndRefresh isRestoreAppState " + isRestoreAppState);
            if (!isRestoreAppState) {
                editor.putBoolean("storeAppState", false);
                editor.putBoolean("restoreAppState", true);
                editor.commit();
                restoreAppState(); //Restoring cache from db if resumed
                refresh();
            }

        }
    }

    protected void restoreAppStateUI() {
        Log.d("Base", "restoreAppStateUI begin");
        // Loads SQLite tables into caches that are still empty, using one read and one write
        // connection, both closed in finally. Feed tables are cleared right after loading, with
        // false as the delete flag. If the user table fails to load, users_table is dropped and
        // recreated. Once loading is done, action -193 asks the current screen to load feeds.
        SQLiteDatabase db = new DBManager((Context) getBaseInstance().get()).getReadableDatabase();
        SQLiteDatabase db2 = new DBManager((Context) getBaseInstance().get()).getWritableDatabase();
        try {
            try {
                if (MAColleaguesCache.allColleagues.size() == 0) {
                    Log.d(TAG, "restoreAppState() colleague load to cache");
                    UsersTable.loadToCache(db);
                }
            } catch (Exception e) {
                try {
                    db2.execSQL("DROP TABLE IF EXISTS users_table");
                    new DBManager((Context) getBaseInstance().get()).createUsersTable(db2);
                } catch (Exception e1) {

                }
                e.printStackTrace();
            }

            try {
                if (EngageApp.getAppType() != 7) {
                    try {
                        if (FeedsCache.primaryFeedsList.size() == 0) {
                            PrimaryFeedTable.loadToCache(db2);
                            PrimaryFeedTable.deleteFeeds(db2, false);
                        }
                        if (FeedsCache.myUnreadFeedsList.size() == 0) {
                            UnreadFeedTable.loadToCache(db2);
                            UnreadFeedTable.deleteFeeds(db2, false);
                        }
                        if (FeedsCache.myFeedsList.size() == 0) {
                            MyFeedTable.loadToCache(db2);
                            MyFeedTable.deleteFeeds(db2, false);
                        }
                        if (FeedsCache.secondaryFeedsList.size() == 0) {
                            SecondaryFeedTable.loadToCache(db2);
                            SecondaryFeedTable.deleteFeeds(db2, false);
                        }
                        if (FeedsCache.myWatchedFeedsList.size() == 0) {
                            WatchedFeedTable.loadToCache(db2);
                            WatchedFeedTable.deleteFeeds(db2, false);
                        }
                        if (FeedsCache.myMentionedFeedsList.size() == 0) {
                            MentionFeedTable.loadToCache(db2);
                            MentionFeedTable.deleteFeeds(db2, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (FeedsCache.companyNewsFeedsList.size() == 0) {
                    CompanyNewsFeedTable.loadToCache(db2);
                    CompanyNewsFeedTable.deleteFeeds(db2, false);
                }
                FeedTable.deleteFeeds(db2, true);
                // Company info loads only when the root page exists and has no subpages yet.
                if ((Cache.rootCompanyInfo != null) && (Cache.rootCompanyInfo.subpages != null)) {

                    if (Cache.rootCompanyInfo.subpages.size() == 0) {
                        CompanyInfoTable.loadCompanyInfoToCache(db2);
                        CompanyInfoTable.deleteCompanyInfoTable(db2);
                    }
                }
                Log.d(TAG, "restoreAppState() - Feedtable END---");


                Message msg = mHandler.obtainMessage(2, -193, -193);
                mHandler.sendMessage(msg);
                Log.d(TAG, "restoreAppState() - ProjectsTable END---");
                if (EngageApp.getAppType() != 7) {
                    // Document folders load only when the root folder "0" has no subfolders. A
                    // missing root folder lands in the outer catch, which skips every step after
                    // it.
                    MFolder mfolder = (MFolder) DocsCache.masterDocsList.get("0");
                    if (mfolder.folders.size() == 0)
                        AdvancedDocumentsTable.loadToCache(db);
                    if (Cache.donwLoadAttachments.size() == 0) {
                        DownloadedAttachmentTable.loadToCache(db2);
                        DownloadedAttachmentTable.deleteAttachments(db2);
                    }
                }
                Log.d(TAG, "restoreAppState() - DownloadedAttachmentTable END---");
                if (MATeamsCache.teamsList.size() == 0) {
                    MATeamsTable.loadToCache(db);
                }

                if (EngageApp.getAppType() != 7 && (MAConversationCache.convList.size() == 0 || MAConversationCache.importnatConvList.size() == 0))
                    MAConversationTable.loadToCache(db, getApplicationContext());


                // Loading projects from the table sets the project response state to 2 and marks
                // the project list as fully fetched.
                if (MATeamsCache.projects.size() == 0) {
                    Log.d(TAG, "restoreAppState() - ProjectsTable.loadToCache");
                    ProjectsTable.loadToCache(db);
                    Cache.projectsRequestResponse = 2;
                    Cache.isCompleteProjectListFetched = true;
                }
                if (EngageApp.getAppType() != 7 && Cache.downloadedDocs.size() == 0) {
                    Log.d(TAG, "restoreAppState() - DownloadedDocsTable.loadToCache");
                    DownloadedDocsTable.loadToCache(db);
                }
                Log.d(TAG, "restoreAppState() - DownloadedDocsTable END---");
                if (DocsCache.downloadDocuments.size() == 0) {
                    Log.d(TAG, "restoreAppState() - SavedDocsTables.loadToCache");
                    SavedDocsTables.loadToCache(db);
                }
                Log.d(TAG, "restoreAppState() - SavedDocsTables END---");


                // Presence is requested only when colleagues are cached, data is available, the
                // last known status is Online or Busy, the service is running and the request
                // preferences allow it.
                if (EngageApp.getAppType() != 7 && MAColleaguesCache.allColleagues.size() != 0 && Cache.isDataAvailable()) {
                    String stats = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).getString("last_known_presence_status", "Offline");
                    if (stats.equals("Online") || stats.equals("Busy")) {
                        Log.d("BaseActivity::", "Sending colleague presence request");
                        if (PushService.isRunning) {
                            RequestPreferencesManager.initializeInstance((Context) getBaseInstance().get());

                            if (!isFromNotification() && RequestPreferencesManager.getInstance().canSendColleaguesPresenceReq() && !Cache.isFromPostNotification) {
                                RequestUtility.sendColleaguesPresenceRequest((ICacheModifiedListener) getBaseInstance().get(), getIHttpTransactionListener());
                            }
                        }
                    }
                }

                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
                // A what's-new count saved by storeAppState restores the unread count and marks
                // the what's-new request as sent.
                int whats_new_count = preferences.getInt("whats_new_count", 0);
                if (whats_new_count != 0) {
                    Cache.feedUnreadCount = whats_new_count;
                    Cache.isWhatsNewRequestSent = true;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (db != null)
                db.close();
            if (db2 != null)
                db2.close();
        }
        Log.d("Base", "restoreAppStateUI end");
    }

    public void sendLogoutRequest() {
        // Sends the logout request without a response listener.
        RequestUtility.sendLogoutRequest(null, (Context) getBaseInstance().get());
    }

    protected ArrayList setDataInMenuList() {
        // Builds the menu list for the current app type. The first app always stays at index 0;
        // each other app stays only when it is top-level (modelParentID "-1") and has either an
        // action class or non-empty children. An empty app list is first reloaded from the
        // database, and a null list gives an empty result.
        ArrayList<BaseGridModel> mainLayout = new ArrayList<>();
        ArrayList<BaseGridModel> otherData = new ArrayList<>();
        ArrayList<BaseGridModel> headerList = new ArrayList<>();
        ArrayList<BaseGridModel> sortedData = new ArrayList<>();
        int type = EngageApp.getAppType();
        if (GridData.getApps(type, 0) != null && GridData.getApps(type, 0).isEmpty()) {
            Utility.loadAppsFromDB((Context) getBaseInstance().get());
            Log.w("BaseActivity", "BaseGridModel list load from db");
        }
        Vector list = GridData.getApps(type, 0);


        if (list != null && !list.isEmpty()) {

            BaseGridModel baseGridModel_1 = (BaseGridModel) list.get(0);

            mainLayout.add(baseGridModel_1);
            for (int i = 1; i < list.size(); i++) {
                BaseGridModel baseGridModel = (BaseGridModel) list.get(i);
                if (baseGridModel.modelParentID.equals("-1") && (baseGridModel.actionClass != null || (baseGridModel.hasChild && !baseGridModel.childGridModels.isEmpty())))
                    otherData.add((BaseGridModel) list.get(i));
            }

            sortedData.addAll(mainLayout);
            sortedData.addAll(otherData);
        }

        Log.w("BaseActivity", "BaseGridModel list size" + sortedData.size());

        return sortedData;
    }

    /**
     * @method.name:setMenuDrawer
     * @method.description:method will set Flyout menu Drawer
     */
    protected void setMenuDrawer(int position) {
        Log.d("BA", "BA  setMenuDrawer  " + isBottomNavigationOn + getParent() + getClass().getSimpleName());
        // Top-level screens with bottom navigation get a right-side drawer plus the bottom bar.
        // Embedded screens, and setups without bottom navigation, get a default drawer holding the
        // full list.
        if (isBottomNavigationOn && getParent() == null) {

            mMenuDrawer = MenuDrawer.attach((Activity) getBaseInstance().get(), 1, Position.RIGHT);
            mMenuDrawer.setContentView(position);

            ArrayList listItems = setDataInMenuList();
            ListView lv;
            // An empty menu leaves the drawer attached but without a menu view.
            if (listItems.isEmpty())
                return;

            bottomNavigationCard = (CardView) findViewById(R.id.bottom_navigation);
            RelativeLayout bottomNavigation = (RelativeLayout) findViewById(R.id.bottomNavigation);
            // The audio player bar, 80 dp high with its controller always visible, goes inside
            // player_view on NewReaderPostDetailActivity and into the bottom navigation container
            // elsewhere. In the second case the bottom card is placed below it.
            if (AudioExoService.Companion.getPlayer() != null && bottomNavigation != null && canAddPlayer()) {
                View view = LayoutInflater.from(this).inflate(R.layout.exo_player_bottom, null);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtility.dpToPx(this, 80));
                boolean makeNavOnBelowPlayer = false;
                if (this instanceof NewReaderPostDetailActivity) {
                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.player_view);
                    rl.addView(view, params);
                    makeNavOnBelowPlayer = true;
                } else
                    bottomNavigation.addView(view, params);

                PlayerView player = (PlayerView) view;
                player.setVisibility(View.VISIBLE);

                player.setPlayer(AudioExoService.Companion.getPlayer());
                player.setControllerHideOnTouch(false);
                player.setControllerShowTimeoutMs(0);
                player.showController();
                ((TextView) player.findViewById(R.id.name)).setText(KUtility.INSTANCE.fromHtml(AudioExoService.Companion.getName()));
                view.findViewById(R.id.close).setOnClickListener(new ActionClickListener3(this, 0));

                if (!makeNavOnBelowPlayer) {
                    RelativeLayout.LayoutParams cardLayout2 = (RelativeLayout.LayoutParams) bottomNavigationCard.getLayoutParams();
                    cardLayout2.addRule(RelativeLayout.BELOW, R.id.exoPlayer);
                    bottomNavigationCard.setLayoutParams(cardLayout2);
                }

                isPlayerUIShown = true;
            }
            // The bottom bar takes items 1 through BOTTOM_NAVIGATION_COUNT, and those items leave
            // the slide menu, which keeps item 0 and the rest. Example with a count of 4 and 9
            // items: toIndex is 5, the bottom bar gets items 1-4, and the slide menu keeps items 0
            // and 5-8. With only 2 items, toIndex is 2 and nothing is removed, so item 1 appears
            // in both lists.
            int toIndex = listItems.size();
            if (listItems.size() < Constants.BOTTOM_NAVIGATION_COUNT + 1)
                toIndex = listItems.size();
            else
                toIndex = Constants.BOTTOM_NAVIGATION_COUNT + 1;
            if (bottomNavigationCard != null) {
                Vector bottomList = new Vector(listItems.subList(1, toIndex));
                if (toIndex > 2) {
                    for (int i = 0; i < bottomList.size(); i++) {
                        // remove(1) is repeated because each removal shifts the next bottom item
                        // down into index 1.
                        listItems.remove(1);
                    }
                }
                RecyclerView rv = (RecyclerView) bottomNavigationCard.findViewById(R.id.bottomListView);
                rv.setLayoutManager(new LinearLayoutManager((Context) baseIntsance.get(), LinearLayoutManager.HORIZONTAL, false));
                bottomMenuAdapter = new BottomMenuAdapter((Activity) getBaseInstance().get(), bottomList, bottomNavigationCard);
                rv.setAdapter(bottomMenuAdapter);
                rv.setOverScrollMode(View.OVER_SCROLL_NEVER);

                bottomNavigationCard.setVisibility(View.VISIBLE);

                Log.d("BaseActivity", "selected index from slide d: " + PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));

            }
            View v = getLayoutInflater().inflate(R.layout.baselayout, null);
            lv = (ListView) v.findViewById(R.id.menu_list_view);
            setupSlideMenu(lv, v, listItems);
        } else {
            mMenuDrawer = MenuDrawer.attach((Activity) getBaseInstance().get(), 1);
            mMenuDrawer.setContentView(position);

            ArrayList listItems = setDataInMenuList();
            ListView lv;
            if (listItems.isEmpty())
                return;
            View v = getLayoutInflater().inflate(R.layout.baselayout, null);
            lv = (ListView) v.findViewById(R.id.menu_list_view);
            setupSlideMenu(lv, v, listItems);
        }
    }

    protected void setUrls() {
        // Subclasses may override URL setup; the default calls Utility.setURLs.
        Utility.setURLs();
    }

    public void showAlertPostDialog(final String postID) {
        // After 100 ms, either shows the alert post dialog or, when its details are not cached
        // yet, requests them; cacheModified calls back here for rc 616 and 617. An existing
        // "AlertPostFragment" is reused: if it is added, its arguments and data are updated in
        // place, otherwise it is shown again. A null or empty id does nothing.
        Log.d("BaseActivity", "showAlertPostDialog::" + postID);
        if (postID != null && !postID.isEmpty()) {
            mHandler.postDelayed(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void run() {
                    if (Cache.currentAlertPostDetails != null && !Cache.currentAlertPostDetails.isEmpty()) {
                        Log.d("BaseActivity", "showAlertPostDialog 2::" + postID);
                        // Nothing is shown when the screen is finishing or already destroyed.
                        if (!BaseActivity.this.isFinishing() && !BaseActivity.this.isDestroyed()) {


                            PostAlertDialog postAlertDialog = null;
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment prev = fragmentManager.findFragmentByTag("AlertPostFragment");
                            if (prev != null) {
                                if (prev.isVisible() || prev.isAdded()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("postID", postID);
                                    postAlertDialog = (PostAlertDialog) prev;
                                    postAlertDialog.setArguments(bundle);
                                    postAlertDialog.setData();
                                    postAlertDialog.setCancelable(false);
                                } else {

                                    postAlertDialog = ((PostAlertDialog) prev);
                                    postAlertDialog.show(fragmentManager, "AlertPostFragment");
                                    postAlertDialog.setCancelable(false);
                                }
                            } else {

                                postAlertDialog = new PostAlertDialog();
                                Bundle bundle = new Bundle();
                                bundle.putString("postID", postID);
                                postAlertDialog.setArguments(bundle);
                                postAlertDialog.show(fragmentManager, "AlertPostFragment");
                            }


                        }
                    } else {
                        RequestUtility.getDataForAlertPost((ICacheModifiedListener) getBaseInstance().get(), postID);
                    }
                }
            }, 100);
        }
    }

    public boolean showExitDialog() {
        // Subclasses may override this; by default no exit dialog is offered.
        return false;
    }

    /**
     * @method.name:showLoginScreenUI
     * @method.description:method will finish the current screen and show the Login window
     */
    public void showLoginScreenUI() {
        Log.w(TAG, "showLoginScreenUI()");
        stopAutoRefreshThread();

        // The current screen finishes with RESULT_OK and is marked as navigation so onPause
        // does not store a minimized state.
        if (baseIntsance != null && baseIntsance.get() != null) {
            baseIntsance.get().setResult(RESULT_OK);

            baseIntsance.get().isActivityPerformed = true;
            baseIntsance.get().finish();
        }

        // The login screen opens in a new task only when the app is in the foreground; in the
        // background, the current screen just finishes.
        if (baseIntsance != null && baseIntsance.get() != null && !baseIntsance.get().isMinimaized()) {
            Intent intent = new Intent((Context) baseIntsance.get(), LoginView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Log.d("BaseActivity", "showLoginScreenUI() : app is minimized / in background");
        }
    }

    public void showPlayerBottom() {
        // Same player bar setup as in setMenuDrawer. On the reader screen it falls back to the
        // bottom navigation container when player_view is not a RelativeLayout.
        RelativeLayout bottomNavigation = (RelativeLayout) findViewById(R.id.bottomNavigation);
        if (AudioExoService.Companion.getPlayer() != null && bottomNavigation != null && canAddPlayer()) {
            View view = LayoutInflater.from(this).inflate(R.layout.exo_player_bottom, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtility.dpToPx(this, 80));
            boolean makeNavOnBelowPlayer;
            if (this instanceof NewReaderPostDetailActivity) {
                if (findViewById(R.id.player_view) instanceof RelativeLayout) {
                    ((RelativeLayout) findViewById(R.id.player_view)).addView(view, params);
                    makeNavOnBelowPlayer = true;
                } else {
                    bottomNavigation.addView(view, params);
                    makeNavOnBelowPlayer = false;
                }
            } else {
                bottomNavigation.addView(view, params);
                makeNavOnBelowPlayer = false;
            }
            PlayerView player = (PlayerView) view;
            player.setVisibility(View.VISIBLE);
            player.setPlayer(AudioExoService.Companion.getPlayer());
            player.setControllerHideOnTouch(false);
            player.setControllerShowTimeoutMs(0);
            player.showController();
            ((TextView) player.findViewById(R.id.name)).setText(KUtility.INSTANCE.fromHtml(AudioExoService.Companion.getName()));
            view.findViewById(R.id.close).setOnClickListener(new ActionClickListener3(this, 0));
            if (!makeNavOnBelowPlayer) {
                RelativeLayout.LayoutParams cardLayout = (RelativeLayout.LayoutParams) bottomNavigation.findViewById(R.id.bottom_navigation).getLayoutParams();
                cardLayout.addRule(RelativeLayout.BELOW, R.id.exoPlayer);
                bottomNavigation.findViewById(R.id.bottom_navigation).setLayoutParams(cardLayout);
            }
        }
    }

    /**
     * @method.name:showProgressDialog
     * @method.description:function that start progress dialog
     */
    public void showProgressDialog() {
        // Every call replaces progressDialog_new with a new dialog, which is shown only while the
        // screen is alive.
        progressDialog_new = new CustomProgressDialog((Context) baseIntsance.get(), R.layout.progress_component_layout);

        if (UiUtility.isActivityAlive((Activity) baseIntsance.get()))
            progressDialog_new.show();
    }

    public void showProgressDialog(Activity activity) {
        // Same as the no-argument version, but built on and checked against the given activity.
        progressDialog_new = new CustomProgressDialog(activity, R.layout.progress_component_layout);

        if (UiUtility.isActivityAlive(activity))
            progressDialog_new.show();
    }

    /**
     * @method.name:startAutoRefresh
     * @method.description:method will start automatic refresh process
     */

    public void startAutoRefresh() {
        Log.w(TAG, "startAutoRefresh:BEGIN:" + mPeriodicRefresh);
        SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
        SharedPreferences mangoPrefs = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
        // Auto refresh runs only while presence is Offline and push notifications are off.
        // Selecting the sixth entry of refresh_interval_arr turns it off. The first run is
        // scheduled on mHandler after the chosen interval.
        if (mangoPrefs.getString("last_known_presence_status", "Offline").equals("Offline") && !pref.getBoolean("push_notification_pref", true)) {
            String refreshFrequency = pref.getString("refresh_interval", this.getResources().getStringArray(R.array.refresh_interval_arr)[0]);

            Log.d(TAG, " startAutoRefresh() : refreshInterval.equals(getResources().getStringArray(R.array.refresh_interval_arr)[5]) " + refreshFrequency.equals(this.getResources().getStringArray(R.array.refresh_interval_arr)[5]));

            if (!refreshFrequency.equals(this.getResources().getStringArray(R.array.refresh_interval_arr)[5])) {

                long refreshTimeInterval = Utility.getRefreshIntervalInMillis((Context) getBaseInstance().get(), refreshFrequency);
                mPeriodicRefresh = new PeriodicRefresh();
                // PeriodicRefresh is posted as a Runnable, so run executes on the handler's thread
                // and the Thread itself is never started.
                mHandler.postDelayed(mPeriodicRefresh, refreshTimeInterval);
            }
        }
        Log.w(TAG, "startAutoRefresh:END");
    }

    /**
     * @method.name:startService
     * @method.description:method will start Service with the application.
     */
    public void startService() {
        Log.d(TAG, "startService() - begin");
        try {
            // Any Throwable from starting the service is printed and swallowed.
            startService(new Intent(getApplicationContext(), PushService.class));
        } catch (Throwable error) {
            error.printStackTrace();
        }
        Log.d(TAG, "startService() - end");
    }

    public void stopAutoRefreshThread() {
        try {
            if (mPeriodicRefresh != null) {
                // Removing the callback drops the queued run, and clearing the static field makes
                // any run still pending return at once.
                mHandler.removeCallbacks(mPeriodicRefresh);

                mPeriodicRefresh.interrupt();
                mPeriodicRefresh = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopService() {
        Log.d(TAG, "stopService() - begin");
        try {
            if (PushService.getPushService() != null) {
                // Stops the running PushService instance, if there is one.
                PushService.getPushService().stopSelf();
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        Log.d(TAG, "stopService() - end");
    }

    protected void storeAppState() {
        // Writes caches to SQLite and preferences on a new thread while holding Cache.lock for the
        // whole write. isAppKilledState becomes 1 first, which restoreAppState and
        // restoreConfigSetting check. Feed lists are capped at 20, and a table's delete is skipped
        // when its list is empty. Users, company news and company info are written only when
        // colleagues are cached. storeCacheToDatabase runs last.
        new Thread() {

            @Override
            public void run() {
                synchronized (Cache.lock) {
                    Cache.isAppKilledState = 1;
                    Log.w(TAG, "storeAppState:BEGIN");
                    SQLiteDatabase db = null;
                    try {

                        SharedPreferences.Editor cacheEditor = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).edit();

                        // Saved here and parsed back by restoreAppState.
                        cacheEditor.putString("shortcut_url_map", Utility.gson.toJson(Cache.shourtcutUrlMap));
                        cacheEditor.apply();

                        ConfigurationPreferencesManager.initializeInstance((Context) getBaseInstance().get());
                        // whats_new_count and unread_feeds_count both receive
                        // Cache.feedUnreadCount. The same value also goes to the pulse preferences
                        // below, which restoreAppStateUI reads.
                        ConfigurationPreferencesManager.getInstance().setValue("whats_new_count", Cache.feedUnreadCount);
                        ConfigurationPreferencesManager.getInstance().setValue("unread_feeds_count", Cache.feedUnreadCount);
                        ConfigurationPreferencesManager.getInstance().setValue("primary_unread_count", Cache.primaryUnreadFeedCount);
                        ConfigurationPreferencesManager.getInstance().setValue("secondary_unread_count", Cache.secondaryUnreadFeedCount);
                        ConfigurationPreferencesManager.getInstance().setValue("mention_count", Cache.mentionFeedCount);
                        ConfigurationPreferencesManager.getInstance().setValue("unread_notification_count", Cache.allUnreadNotifyCount);
                        ConfigurationPreferencesManager.getInstance().setValue("convUnreadCount", MAConversationCache.convUnreadCount);
                        ConfigurationPreferencesManager.getInstance().setValue("dirMsgFeedCount", Cache.dirMsgFeedCount);

                        cacheEditor.putInt("whats_new_count", Cache.feedUnreadCount);
                        cacheEditor.commit();

                        db = new DBManager((Context) getBaseInstance().get()).getWritableDatabase();

                        ArrayList feeds = new ArrayList<>();
                        // set once the first feed table has been cleared; later tables are cleared with a different flag
                        boolean feedsDeleted = false;
                        // For app types other than 7, the feed lists are stored. The first table
                        // cleared receives true as its delete flag, and every later table receives
                        // false.
                        if (EngageApp.getAppType() != 7) {
                            AppManager.isMangoInbox = false;

                            feeds.addAll(BaseActivity.this.firstTwentyItems(FeedsCache.myUnreadFeedsList));
                            int unreadFeedsCount = feeds.size();
                            if (unreadFeedsCount > 0) {
                                UnreadFeedTable.deleteFeeds(db, true);
                                feedsDeleted = true;
                            }
                            for (int i = 0; i < unreadFeedsCount; i++)
                                UnreadFeedTable.addRecord(db, (Feed) feeds.get(i));

                            feeds.clear();
                            feeds.addAll(BaseActivity.this.firstTwentyItems(FeedsCache.myFeedsList));
                            int myFeedsCount = feeds.size();
                            if (myFeedsCount > 0) {
                                MyFeedTable.deleteFeeds(db, !feedsDeleted);
                                feedsDeleted = true;
                            }
                            for (int i = 0; i < myFeedsCount; i++)
                                MyFeedTable.addRecord(db, (Feed) feeds.get(i));

                            feeds.clear();
                            feeds.addAll(BaseActivity.this.firstTwentyItems(FeedsCache.primaryFeedsList));
                            int primaryFeedsCount = feeds.size();
                            if (primaryFeedsCount > 0) {
                                PrimaryFeedTable.deleteFeeds(db, !feedsDeleted);
                                feedsDeleted = true;
                            }
                            for (int i = 0; i < primaryFeedsCount; i++)
                                PrimaryFeedTable.addRecord(db, (Feed) feeds.get(i));

                            Log.d(TAG, "storeAppState() : Adding dummy record");
                            FeedTable.addDumyRecord(db);

                            feeds.clear();
                            feeds.addAll(BaseActivity.this.firstTwentyItems(FeedsCache.secondaryFeedsList));
                            int secondaryFeedsCount = feeds.size();
                            if (secondaryFeedsCount > 0) {
                                SecondaryFeedTable.deleteFeeds(db, !feedsDeleted);
                                feedsDeleted = true;
                            }
                            for (int i = 0; i < secondaryFeedsCount; i++)
                                SecondaryFeedTable.addRecord(db, (Feed) feeds.get(i));

                            feeds.clear();
                            // Unread primary and secondary feeds that are not already in the main
                            // lists are appended to the same tables, after the main lists and with
                            // no extra delete.
                            feeds.addAll(BaseActivity.this.firstTwentyItems(FeedsCache.unreadPrimaryFeedsList));
                            int unreadSize = feeds.size();
                            for (int i = 0; i < unreadSize; i++) {
                                Feed feed = (Feed) feeds.get(i);
                                if (!FeedsCache.primaryFeedsList.contains(feed))
                                    PrimaryFeedTable.addRecord(db, (Feed) feeds.get(i));
                            }

                            feeds.clear();
                            feeds.addAll(BaseActivity.this.firstTwentyItems(FeedsCache.unreadSecondaryFeedsList));
                            unreadSize = feeds.size();
                            for (int i = 0; i < unreadSize; i++) {
                                Feed feed = (Feed) feeds.get(i);
                                if (!FeedsCache.secondaryFeedsList.contains(feed))
                                    SecondaryFeedTable.addRecord(db, (Feed) feeds.get(i));
                            }

                            feeds.clear();
                            feeds.addAll(BaseActivity.this.firstTwentyItems(FeedsCache.myWatchedFeedsList));
                            int watchedFeedsCount = feeds.size();
                            if (watchedFeedsCount > 0) {
                                WatchedFeedTable.deleteFeeds(db, !feedsDeleted);
                                feedsDeleted = true;
                            }
                            for (int i = 0; i < watchedFeedsCount; i++)
                                WatchedFeedTable.addRecord(db, (Feed) feeds.get(i));

                            feeds.clear();
                            feeds.addAll(BaseActivity.this.firstTwentyItems(FeedsCache.myMentionedFeedsList));
                            int myMentionedFeedsCount = feeds.size();
                            if (myMentionedFeedsCount > 0) {
                                MentionFeedTable.deleteFeeds(db, !feedsDeleted);
                                feedsDeleted = true;
                            }
                            for (int i = 0; i < myMentionedFeedsCount; i++)
                                MentionFeedTable.addRecord(db, (Feed) feeds.get(i));
                            Log.d(TAG, "storeAppState() : Adding feed list end---");
                        }
                        final int userCount = MAColleaguesCache.allColleagues.size();
                        if (userCount > 0) {
                            UsersTable.deleteRecord(db);
                            for (int i = 0; i < userCount; i++) {
                                EngageUser user = (EngageUser) MAColleaguesCache.allColleagues.get(i);
                                // A user is stored with "Y" when it is also in colleaguesList and
                                // "N" otherwise; presence is stored as its int value in text form.
                                String isColleague = "N";
                                if (MAColleaguesCache.colleaguesList.contains(user))
                                    isColleague = "Y";
                                UsersTable.addRecord(db, user.conversationId, user.name, user.imageUrl, user.id
                                        , user.contactId, user.emailId, user.aboutMe, user.aka, user.platform,
                                        isColleague, user.followingMe, user.followerCount, user.followingCount,
                                        user.presenceStr, "" + (int) user.presence, user.address, user.fax, user.phone, user.userType,
                                        user.userMentionName, user.userHumanMentionName, user.activeAt, user.serverEmailId);
                            }
                            Log.d(TAG, "storeAppState() : Adding collegues  end---" + userCount);
                            feeds.clear();
                            feeds.addAll(FeedsCache.companyNewsFeedsList);
                            final int size = feeds.size();
                            if (size > 0) {
                                // Company news is written in full, without the 20-item cap.
                                CompanyNewsFeedTable.deleteFeeds(db, !feedsDeleted);
                            }
                            for (int i = 0; i < size; i++)
                                CompanyNewsFeedTable.addRecord(db, (Feed) feeds.get(i));
                            Log.d(TAG, "storeAppState() : Adding companynews list  end---");
                            if (Cache.rootCompanyInfo != null && Cache.rootCompanyInfo.subpages != null) {
                                int rootCompanyInfoSize = Cache.rootCompanyInfo.subpages.size();
                                if (rootCompanyInfoSize > 0) {
                                    CompanyInfoTable.deleteCompanyInfoTable(db);
                                    for (int i = 0; i < rootCompanyInfoSize; i++)
                                        CompanyInfoTable.addRecord(db, (CompanyInfoModel) Cache.rootCompanyInfo.subpages.get(i));
                                    Log.d(TAG, "storeAppState() : Adding companyinfo list  end---" + rootCompanyInfoSize);
                                }
                            }
                        }
                        Log.d("BaseActivity", "store selected team: " + Cache.selectedFilterTeam);
                        // The team filter and its enabled flag are saved for restoreAppState to
                        // read back.
                        cacheEditor.putStringSet("recentSelectedTeam", Cache.selectedFilterTeam).apply();
                        cacheEditor.putBoolean("recentSelectedTeam_enable", Engage.isFeedTeamFilterEnable).apply();

                        try {
                            String s = "";
                            // An empty mention map is saved as an empty string.
                            if (!Cache.userMentionTags.isEmpty())
                                s = Utility.gson.toJson(Cache.userMentionTags);

                            cacheEditor.putString("mentionMap", s);
                            cacheEditor.commit();
                        } catch (Exception ignored) {
                        }
                        // The SQLite database is closed before storeCacheToDatabase runs. Failures
                        // there, or while saving the to-do priorities, are ignored.
                        db.close();

                        try {
                            BaseActivity.storeCacheToDatabase(BaseActivity.this);
                            cacheEditor.putString("todoPriority", Utility.gson.toJson(ToDosCache.toDoPriorityMaster)).apply();
                        } catch (Exception ignored) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null && db.isOpen())
                            db.close();
                    }
                    Log.w(TAG, "storeAppState() : END");
                }
            }
        }.start();
    }

    protected void unRegisterBackgroundDBProcess() {
        // Called after the listener fires on every completion path, so it fires only once.
        backgroundDBProcessNotifier = null;
        Log.d(TAG, "unRegisterBackgroundDBProcess() : END");
    }

    public void unRegisterFeedCountListener() {
        Cache.notifier = null;
    }

    public void unRegisterPushQCountNotifier() {
        Cache.queueNotifier = null;
    }

    protected void unRegisterUIStaleListener() {
        Cache.getInstance().UIStaleListener = null;
    }


    public void updateMenuDrawer(boolean refreshSlideMenu) {
        // Rebuilds the drawer and the bottom bar from setDataInMenuList. With refreshSlideMenu
        // true and no bottom navigation, the drawer selection comes from the saved
        // landing_page_index. An existing menu view is refilled using the same split as
        // setMenuDrawer, a missing menu view is inflated fresh, and without a drawer only the
        // adapters are updated.
        if (refreshSlideMenu) {
            final int selIndex = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
            if (!isBottomNavigationOn)
                MenuDrawer.setSelectedIndex(selIndex);
        }
        if (mMenuDrawer != null) {
            View view = mMenuDrawer.getMenuView();
            if (view != null) {
                ListView lView = (ListView) view.findViewById(R.id.menu_list_view);
                ArrayList listItems = setDataInMenuList();
                int toIndex = listItems.size();
                if (listItems.size() < Constants.BOTTOM_NAVIGATION_COUNT + 1)
                    toIndex = listItems.size();
                else
                    toIndex = Constants.BOTTOM_NAVIGATION_COUNT + 1;
                if (isBottomNavigationOn && bottomMenuAdapter != null && listItems.size() != 0) {
                    Vector bottomList = new Vector(listItems.subList(1, toIndex));
                    if (toIndex > 2) {
                        for (int i = 0; i < bottomList.size(); i++) {
                            listItems.remove(1);
                        }
                    }
                    bottomMenuAdapter.items.clear();
                    bottomMenuAdapter.items.addAll(bottomList);
                    bottomMenuAdapter.notifyDataSetChanged();

                }
                setupSlideMenu(lView, view, listItems);
            } else {
                View v = this.getLayoutInflater().inflate(R.layout.baselayout, null);

                ListView lv = (ListView) v.findViewById(R.id.menu_list_view);
                ArrayList listItems = setDataInMenuList();
                if (isBottomNavigationOn && bottomMenuAdapter != null) {
                    // This path needs at least BOTTOM_NAVIGATION_COUNT + 1 items, otherwise
                    // subList throws. It always removes exactly BOTTOM_NAVIGATION_COUNT items.
                    Vector bottomList = new Vector(listItems.subList(1, Constants.BOTTOM_NAVIGATION_COUNT + 1));
                    for (int i = 0; i < Constants.BOTTOM_NAVIGATION_COUNT; i++) {
                        listItems.remove(1);
                    }
                    bottomMenuAdapter.items.clear();
                    bottomMenuAdapter.items.addAll(bottomList);
                    bottomMenuAdapter.notifyDataSetChanged();
                }
                setupSlideMenu(lv, v, listItems);
            }
        } else {
            ArrayList<BaseGridModel> listItems = setDataInMenuList();
            if (isBottomNavigationOn && bottomMenuAdapter != null) {
                // Here the bottom list starts at item 0, so it holds BOTTOM_NAVIGATION_COUNT + 1
                // items, while BOTTOM_NAVIGATION_COUNT items are removed from the slide list
                // starting at index 1.
                Vector bottomList = new Vector(listItems.subList(0, Constants.BOTTOM_NAVIGATION_COUNT + 1));
                for (int i = 0; i < Constants.BOTTOM_NAVIGATION_COUNT; i++) {
                    listItems.remove(1);
                }
                bottomMenuAdapter.items.clear();
                bottomMenuAdapter.items.addAll(bottomList);
                bottomMenuAdapter.notifyDataSetChanged();
            }

            if (slideMenuAdapter != null) {
                slideMenuAdapter.updateItemList(listItems);
                slideMenuAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateTOSData() {
        // The terms dialog is refreshed only while it is visible.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("TOSFragment");
        if (prev != null) {

            if (prev.isVisible()) {
                ((TermAndServiceDialog) prev).setData();
            }
        }
    }

    public void upgradeApp(boolean isLoggedOut) {
        // A signed-in user sends the upgrade request once per new version code. A first run, with
        // 0 stored, or an update sends it, and then the current code is stored.
        if (!isLoggedOut) {
            final int versionCode = Utility.getAppVersionCode(getApplicationContext());
            SharedPreferences setting = SettingPreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
            int lastVersionCode = setting.getInt("last_version_code", 0);
            Log.d("BaseActivity", "upgradeApp: lastVersionCode:" + lastVersionCode + " versionCode:" + versionCode);
            if (versionCode > lastVersionCode) {
                RequestUtility.sendOnUpgradeRequest((ICacheModifiedListener) baseIntsance.get(), (Context) baseIntsance.get());
                setting.edit().putInt("last_version_code", versionCode).commit();

            }
        }
    }

    @Override
    public void UIStale(int transactionID, Object dat) {

    }

    @Override
    public void hideProgressDialog(int position) {
    }

    /**
     * Hook run by handleUI action -193 after restoreAppStateUI; empty here.
     */
    protected void loadFeeds() {
    }

    @Override
    public void onServiceInitialized() {
    }

    @Override
    public void onServiceStart() {
    }

    @Override
    public void presentProgressDialog(int position) {
    }

    /**
     * Hook run by handleUI action -196 when the socket reports success; empty here.
     */
    protected void socketConnected() {
    }

    /**
     * Holds the header title view so recycled headers skip the view lookup.
     */
    class HeaderViewHolder {
        TextView headerTitle = null;
    }

    /**
     * Refresh job that is scheduled on mHandler rather than started as a thread. Each run checks
     * the startAutoRefresh conditions again, then either reschedules itself or stops by setting
     * mPeriodicRefresh to null.
     */
    public class PeriodicRefresh extends Thread {

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {

            Log.d(TAG, "PeriodicRefresh : run() : BEGIN");

            // Once the field has been cleared, a stopped refresh neither runs nor reschedules.
            if (mPeriodicRefresh == null)
                return;
            SharedPreferences pref = SettingPreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
            SharedPreferences mangoPrefs = PulsePreferencesUtility.INSTANCE.get((Context) getBaseInstance().get());
            if (mangoPrefs.getString("last_known_presence_status", "Offline").equals("Offline") && !pref.getBoolean("push_notification_pref", true)) {
                final String refreshFrequency = pref.getString("refresh_interval", BaseActivity.this.getResources().getStringArray(R.array.refresh_interval_arr)[0]);
                long refreshTimeInterval = Utility.getRefreshIntervalInMillis((Context) getBaseInstance().get(), refreshFrequency);
                // An interval of 0 stops the cycle.
                if (refreshTimeInterval == 0)
                    mPeriodicRefresh = null;
                else {
                    // Feeds refresh only with a network and without a post notification, but the
                    // next run is scheduled either way.
                    if (Utility.isNetworkAvailable((Context) getBaseInstance().get()) && !Cache.isFromPostNotification)
                        RequestUtility.refreshFeeds((ICacheModifiedListener) getBaseInstance().get(), getApplicationContext());

                    // Reschedules the job held in mPeriodicRefresh, not this object, so a newer
                    // job set by startAutoRefresh takes over the cycle.
                    mHandler.postDelayed(mPeriodicRefresh, refreshTimeInterval);
                    Log.d(TAG, "PeriodicRefresh : run() : END");
                }
            } else {
                mPeriodicRefresh = null;
            }

        }
    }
}
