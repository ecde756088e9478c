/*
 * Shows one team as an activity. It embeds the team's landing module as a child activity inside a
 * TabHost driven by a LocalActivityManager, and lists the team's other modules in a side menu.
 * onCreate reads the team id and deep-link flags from the intent, looks the team up in
 * MATeamsCache and, unless it aborts, calls loadProjectDetails to request fresh details. The reply
 * arrives in cacheModified, which rebuilds the static Cache.tempprojectActionsList, builds the
 * single tab through setupTabs and createTabIntent, and may open one extra module screen.
 * Non-members of private teams get a join layout or join fragment instead of tabs. Header-bar
 * clicks, activity results, permission results and lifecycle events are forwarded to whichever
 * child activity the current tab hosts.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.MapStringAppender;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.reactactivity.RoosterReactActivity;
import com.ms.engage.service.AudioExoService;
import com.ms.engage.tour.MaterialShowcaseView;
import com.ms.engage.ui.feed.team.ProjectWallScreen;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.ui.trackers.TrackersListView;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.menudrawer.Position;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * A single activity plays several roles at once: tab-change listener, list item listener for the
 * module menu, header click handler, and touch handler for the floating compose button.
 * activityRef is cast to each of these interfaces and passed to views and requests, so callbacks
 * land back here. Every screen this activity starts is preceded by markActivityAsPerformed, which
 * also marks the embedded child activity.
 */
@SuppressLint("NewApi")
public class ProjectDetailsView extends EngageBaseActivity implements TabHost.OnTabChangeListener,
        AdapterView.OnItemClickListener, OnHeaderItemClickListener, OnComposeActionTouch {

    /**
     * This is static, so it is shared by every instance. setupTabs replaces it each time tabs are
     * built, before any indicator is created. createTabIndicator reads it, so indicators must not
     * be created before setupTabs has assigned it.
     */
    private static LinearLayout.LayoutParams tabLayoutParams;

    /**
     * Hosts the embedded child activity of the current tab. It is null until setupTabs first
     * builds tabs, so every user checks it for null first. onPause, onResume, onStop, onDestroy
     * and onTabChanged forward the matching lifecycle events to it.
     */
    LocalActivityManager localActivityManager;
    /**
     * Assigned only in setupTabs. updateTabSelection skips its reset loop while this is still
     * null.
     */
    private TabWidget tabWidget;
    /**
     * joinMode comes from the "join" extra. When it is set, onCreate loads details at once without
     * the showcase, the menu button does nothing, and setupTabs shows the join layout. A
     * successful join in handleUI clears it. isAdhoc makes setupTabs add only a Members tab.
     * fromChat makes the send-IM and start-chat actions finish back to the caller instead of
     * opening a chat.
     */
    private boolean joinMode, isAdhoc, fromChat;
    /**
     * Holds the intent last built by createTabIntent. Each branch there reassigns it before the
     * common extras are appended.
     */
    private Intent lastIntent = null;
    /**
     * Set before super.onPause and cleared before super.onResume. Children can read it through
     * isParentOnPauseCalled to tell a parent pause apart from their own.
     */
    private boolean isParentPaused = false;
    TabHost tabHost;
    /**
     * Filled from the "projectId" extra, or from "ID_FROM_LINK" when that is absent. It is the
     * lookup key for MATeamsCache and the key under which pending join messages are stored in
     * Cache.jointReqTeamList.
     */
    private String projectId = "";
    /**
     * Created by createJoinFooter and attached to optionsList as a header view. Callers remove the
     * previous instance before adding a new one, so only one footer is ever attached.
     */
    private View joinFooterView;
    /**
     * True when Utility.isLatestServer returns 1. It picks ShareScreen over UploadImportedDocument
     * for uploads, the wording of the public department join message, and whether handleUI
     * rebuilds tabs after a join.
     */
    private boolean isLatestServer;

    /**
     * hasWallTab caches the result of hasWallTab(). It gates the projectId extra for general
     * shares and the openTeamFeeds deep link. fromLink mirrors the "FROM_LINK" extra, but
     * createTabIntent clears it for the media gallery, trackers and learns tabs.
     */
    private boolean hasWallTab = false, fromLink;

    /**
     * Shown in place of the tab host when the team's action list is empty.
     */
    private TextView noModuleText;

    /**
     * Non-null only when bottom navigation is off (see setMenuDrawer). With bottom navigation a
     * DrawerLayout with id drawer_layout is used instead. That is why many close-menu paths fall
     * back to toggleDrawerLayoutNew when this is null.
     */
    private MenuDrawer menuDrawer;
    /**
     * The module menu list. It can carry two header views, the profile header and the join footer.
     * refreshOptionsList replaces its adapter each time the menu opens.
     */
    private ListView optionsList;

    /**
     * Set from outside through updateCurrentDocId. The upload action uses it to choose the target
     * folder. An empty value or "0" means no folder is attached to the upload.
     */
    private String currentDocId = "";
    /**
     * Assigned in setupProfileHeader and setupTabs. createTabIndicator depends on it being set
     * before it runs.
     */
    private LayoutInflater inflater;
    /**
     * The onCreate bundle is kept so that later setupTabs calls, made after a server reply or a
     * join, can pass it to LocalActivityManager.dispatchCreate.
     */
    private Bundle savedState;

    public static final int UNSET_VALUE = 0;

    /**
     * When true, the module header setup methods leave the header bar as it is. The team-details
     * reply then only sets the title name instead of rebuilding the whole header.
     */
    boolean headerDisabled;
    /**
     * Deep-link flags, each read in onCreate from the extra of the same name without the "Flag"
     * suffix (for example "openCalendar", "showWiki"). A flag stays false when its extra is
     * absent. They are only acted on after the details reply, and only for members.
     */
    boolean openCalendarFlag, openMembersFlag, openTeamFeedsFlag, showWikiFlag, showPostFlag, showFileFlag, showIdeaFlag, showTaskFlag, showChatFlag, showPageFlag, showMediaGalleryFlag, showTrackersFlag, showLearnsFlag;
    /**
     * Created lazily by setHeaderBarName or setHeaderBarUI from the header_bar toolbar. The
     * module-specific setup methods strip and re-add its action buttons.
     */
    public MAToolBar headerBar;
    /**
     * Compose dialog entries. updateUniversalComposeOptions and onMoreClick rebuild it immediately
     * before each dialog is shown.
     */
    protected ArrayList<String> list;
    /**
     * Raw filter string from the "mediaGalleryFilters" extra. createTabIntent and
     * openMediaGalleryScreen translate it into Cache.teamMediaFilter.
     */
    private String mediaFilters = "";

    /**
     * The team being shown. It may be a placeholder made in loadProjectDetails and is later
     * swapped for the instance held in MATeamsCache when the details reply arrives.
     */
    protected Project project;
    private View profileHeaderView;
    /**
     * Weak reference to this activity. Most calls cast it to Context, listener or
     * FragmentActivity; checkActivityInstance recreates it if it was cleared.
     */
    private WeakReference activityRef;
    /**
     * Label (and tab tag) of the embedded landing tab. onItemClick compares menu entries against
     * it so that picking the module already shown only closes the menu.
     */
    private String currentTabName = "";

    /**
     * True when the team has a landing page index and the action at that index is anything other
     * than wikis, pages or files. For example, a landing action of Members gives true, Files gives
     * false, and a landingPageIndex of -1 or an empty list gives false. setupTabs and the details
     * reply use it to decide that a private non-member sees the join screen.
     */
    private boolean hasCustomLandingPage() {

        if (project.landingPageIndex != -1) {
            // The action list is static and shared, so it must already have been rebuilt for this
            // project by buildProjectActionList before this index lookup means anything.
            if (!Cache.tempprojectActionsList.isEmpty()) {
                int action = (Integer) Cache.tempprojectActionsList.get(project.landingPageIndex);
                if (action == Constants.PROJECT_ACTIONS_GET_WIKIS
                        || action == Constants.PROJECT_ACTIONS_GET_PAGES
                        || action == Constants.PROJECT_ACTIONS_GET_FILES) {

                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps one action constant to the intent of the child activity embedded in the tab. Children
     * get "showHeader" false because this activity's header bar is used. Branches for tasks,
     * files, members, ideas, media gallery, trackers and learns also reconfigure the header. -1
     * maps to EmptyActivity. After the branch, "projectId" and "FROM_LINK" are always appended,
     * overriding any values a branch set under the same keys.
     */
    private Intent createTabIntent(int val) {
        if (val == Constants.PROJECT_ACTIONS_GET_TASKS) {
            // Resets the project task map before a tasks list is embedded.
            TaskCache.initProjectTaskMap();
            lastIntent = new Intent((Context) activityRef.get(), TaskListNewScreen.class);
            lastIntent.putExtra("project_id", projectId);
            lastIntent.putExtra("showHeader", false);
            lastIntent.putExtra("fromProject", true);
            lastIntent.putExtra("hName", "");
            lastIntent.putExtra("project_id", projectId);
            lastIntent.putExtra("extra_info", 1);

            // Sets the title to the configured plural task name and installs a drawer listener for
            // the tasks tab.
            setupTasksHeader();
        } else if (val == Constants.PROJECT_ACTIONS_GET_FILES) {
            lastIntent = new Intent((Context) activityRef.get(), TeamFiles.class);
            lastIntent.putExtra("showHeader", false);
            // Only a folder already cached for the team is embedded. If none is found, the files
            // child gets no folder extras and the upload button stays hidden.
            MFolder folder = DocsCache.getInstance().getDocFromTeamId(projectId, project.folderID);
            if (folder != null) {
                // Marks the cached folder object with parent id "0" before it is passed on;
                // openDocFolder does the same.
                folder.parentDocID = "0";
                lastIntent.putExtra("intentDocId", folder.id);
                lastIntent.putExtra("isShareFlow", false);
                lastIntent.putExtra("isShortcutFlow", false);
                lastIntent.putExtra("isFromProjectAction", true);

                showHeaderBarUploadAction();
            }

            // In join mode the title is set to the team name here.
            if (joinMode) {
                setHeaderBarUI(project.name);
            }
        } else if (val == Constants.PROJECT_ACTIONS_GET_WIKIS) {
            // Utility.isCurrentSever picks the newer or the older post screen for wikis.
            lastIntent = new Intent((Context) activityRef.get(), Utility.isCurrentSever((Context) activityRef.get()) ? PostView.class : PostViewOld.class);
            lastIntent.putExtra("id", project.id);
            lastIntent.putExtra("action", "Wikis");
            lastIntent.putExtra("type", 1);
            lastIntent.putExtra("showHeader", false);
        } else if (val == Constants.PROJECT_ACTIONS_GET_POSTS) {
            lastIntent = new Intent((Context) activityRef.get(), PostView.class);
            lastIntent.putExtra("action", "Posts");
            lastIntent.putExtra("id", project.id);
            lastIntent.putExtra("type", 0);
            lastIntent.putExtra("showHeader", false);
        } else if (val == Constants.PROJECT_ACTIONS_GET_PAGES) {
            lastIntent = new Intent((Context) activityRef.get(), CompanyInfoActivity.class);
            lastIntent.putExtra("projectId", project.id);
            lastIntent.putExtra("isProjectLanding", true);
            lastIntent.putExtra("isTemp", true);
            lastIntent.putExtra("teamType", project.teamType);
            lastIntent.putExtra("headerName", getString(R.string.str_pages));
            lastIntent.putExtra("showHeader", false);
            // The flags are combined with non-short-circuit OR, so this is true when any of the
            // calendar, members or team-feeds deep links is set. For example, openMembers alone
            // gives true.
            lastIntent.putExtra("fromTeamShortcut", openCalendarFlag | openMembersFlag | openTeamFeedsFlag);
        } else if (val == Constants.PROJECT_ACTIONS_MEMBERS) {
            lastIntent = new Intent((Context) activityRef.get(), ProjectMembersScreen.class);
            lastIntent.putExtra("projectId", project.id);
            lastIntent.putExtra("FROM_LINK", fromLink);
            lastIntent.putExtra("showHeader", false);

            setupMembersHeader();
        } else if (val == Constants.PROJECT_ACTIONS_SUMMARY) {
            lastIntent = new Intent((Context) activityRef.get(), ProjectSummaryScreen.class);
            lastIntent.putExtra("projectId", project.id);
            lastIntent.putExtra("FROM_LINK", fromLink);
            lastIntent.putExtra("showHeader", false);
        } else if (val == Constants.PROJECT_ACTIONS_WALL) {
            lastIntent = new Intent((Context) activityRef.get(), ProjectWallScreen.class);
            lastIntent.putExtra("showHeader", false);
            lastIntent.putExtra("projectId", project.id);
            lastIntent.putExtra("FROM_LINK", fromLink);
        } else if (val == Constants.PROJECT_ACTIONS_GET_IDEAS) {
            lastIntent = new Intent((Context) activityRef.get(), IdeaListView.class);
            lastIntent.putExtra("showHeader", false);
            lastIntent.putExtra("projectId", project.id);
            lastIntent.putExtra("FROM_LINK", fromLink);

            setupIdeasHeader();
        } else if (val == Constants.PROJECT_ACTIONS_CHAT) {
            lastIntent = new Intent((Context) activityRef.get(), MAComposeScreen.class);

            // Registers the team as a chat in the cache and marks it stale when no conversation
            // with this id exists yet, so the compose child has a conversation to open.
            if (project.id != null && project.id.trim().length() != 0 && Cache.getConversation(project.id) == null) {
                project.isDataStale = true;
                Cache.getInstance().addChat(project);
            }
            lastIntent.putExtra("conv_id", project.id);
            lastIntent.putExtra("isNewConversation", false);
            lastIntent.putExtra("fromInfo", true);
            lastIntent.putExtra("fromProject", true);
            // While chat is embedded, the floating compose button's bottom margin is set to 25dp.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.compose_btn).getLayoutParams();
            params.bottomMargin = UiUtility.dpToPx((Context) activityRef.get(), 25);
        } else if (val == Constants.PROJECT_ACTIONS_CALENDAR) {
            // An intent is only built when the team id is non-blank. Otherwise lastIntent keeps
            // whatever it held before.
            if (project.id != null && project.id.trim().length() != 0) {
                lastIntent = new Intent((Context) activityRef.get(), RoosterReactActivity.class);
                lastIntent.putExtra("conv_id", project.id);
                lastIntent.putExtra("screenType", "calendarproject");
                lastIntent.putExtra("conv_name", project.name);
            }
        } else if (val == Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
            lastIntent = new Intent((Context) activityRef.get(), MediaGalleryListActivity.class);
            lastIntent.putExtra("showHeader", false);
            lastIntent.putExtra("projectId", project.id);
            // Clearing fromLink here also makes the common "FROM_LINK" extra below false for this
            // child.
            fromLink = false;

            // Translates the filter string by substring checks. For example, "4,6" yields
            // ["0","1"], joined as "0,1", and "5,2,8" yields "2,3". The result goes into the
            // static Cache.teamMediaFilter, not into an intent extra.
            if (mediaFilters != null && !mediaFilters.isEmpty()) {
                ArrayList<String> selectedFilters = new ArrayList<>();
                if (mediaFilters.contains("4"))
                    selectedFilters.add("0");

                if (mediaFilters.contains("6"))
                    selectedFilters.add("1");

                if (mediaFilters.contains("5"))
                    selectedFilters.add("2");

                if (mediaFilters.contains("2,8"))
                    selectedFilters.add("3");

                Cache.teamMediaFilter = TextUtils.join(",", selectedFilters);
            }

            setupMediaGalleryHeader();

        } else if (val == Constants.PROJECT_ACTIONS_TRACKERS) {
            lastIntent = new Intent((Context) activityRef.get(), TrackersListView.class);
            lastIntent.putExtra("showHeader", false);
            lastIntent.putExtra("projectId", project.id);

            fromLink = false;

            setupTrackersHeader();

        } else if (val == Constants.PROJECT_ACTIONS_LEARNS) {
            lastIntent = new Intent((Context) activityRef.get(), LMSActivity.class);
            lastIntent.putExtra("showHeader", false);
            lastIntent.putExtra("projectId", project.id);

            fromLink = false;

            // The Learns header is configured inline, using ProjectDrawerCloseListener for the
            // menu drawer.
            if (headerBar != null && !headerDisabled) {
                headerBar.removeAllActionViews();
                headerBar.setActivityName(ConfigurationCache.LearnsLabel, (AppCompatActivity) activityRef.get(), true);
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());

                if (menuDrawer != null) {
                    menuDrawer.setOnDrawerStateChangeListener(new ProjectDrawerCloseListener(this));
                }
            }

        } else if (val == -1) {
            // -1 is the value createTabIndicator labels as "More Modules".
            lastIntent = new Intent((Context) activityRef.get(), EmptyActivity.class);
        }
        // These common extras are applied after every branch.
        lastIntent.putExtra("projectId", project.id);
        lastIntent.putExtra("FROM_LINK", fromLink);
        return lastIntent;
    }

    /**
     * Builds the tab label view for an action. Action constants are string resource ids here,
     * since the fallback branch calls getString on the value itself. Some actions use configured
     * labels instead. Every indicator is made GONE, so the tab strip is never visible even though
     * selection styling is still applied.
     */
    private View createTabIndicator(int resId) {
        View view = inflater.inflate(R.layout.info_tab_layout, tabWidget, false);
        view.setLayoutParams(tabLayoutParams);
        TextView v = (TextView) view.findViewById(R.id.tabLabel);
        if (resId == -1) {
            v.setText("More Modules");
        } else {
            if (resId == Constants.PROJECT_ACTIONS_WALL) {
                v.setText(getResources().getString(R.string.tab_feeds_str));
            } else if (resId == Constants.PROJECT_ACTIONS_GET_TASKS) {
                v.setText(TaskCache.taskNamePlural);
            } else if (resId == Constants.PROJECT_ACTIONS_GET_PAGES) {
                v.setText(getString(R.string.str_pages));
            } else if (resId == Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
                v.setText(ConfigurationCache.mediaGalleryLabel);
            } else if (resId == Constants.PROJECT_ACTIONS_TRACKERS) {
                v.setText(ConfigurationCache.TrackersLabel);
            } else if (resId == Constants.PROJECT_ACTIONS_LEARNS) {
                v.setText(ConfigurationCache.LearnsLabel);
            } else {
                v.setText(getResources().getString(resId));
            }
        }

        // The indicator is hidden; the single embedded tab is chosen by code, not by tapping.
        view.setVisibility(View.GONE);

        return view;
    }

    /**
     * Converts the landing action into the fixed key that Utility.getAppsRelatedShareActions
     * expects. It returns "Messages" when there is no project, no landing index, no loaded details
     * or an empty list, or when the landing action matches none of the cases.
     */
    @NonNull
    private String getLandingPageName() {
        String landingPage = "Messages";
        if (project != null && project.landingPageIndex != -1 && project.isDetailsAvailable && !Cache.tempprojectActionsList.isEmpty()) {
            if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_POSTS)
                landingPage = "Posts";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_WIKIS)
                landingPage = "Wikis";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_CHAT)
                landingPage = "MangoTalk";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_PAGES)
                landingPage = "Company";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_CALENDAR)
                landingPage = "Calendar";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_MEMBERS)
                landingPage = "Colleagues";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_FILES)
                landingPage = "MangoDocs";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_TASKS)
                landingPage = "MangoTasks";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_IDEAS)
                landingPage = "Ideas";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_MEDIA_GALLERY)
                landingPage = "Media Gallery";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_TRACKERS)
                landingPage = "Trackers";
            else if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_LEARNS)
                landingPage = "Learns";
        }
        return landingPage;
    }

    /**
     * Opens the team's document folder as a standalone screen. It only acts when the team is in
     * MATeamsCache. If the folder is already cached it opens at once. Otherwise a progress dialog
     * tagged "3" is shown and a folder request is sent, and its reply is handled in cacheModified.
     */
    private void openDocFolder() {
        if (null != project) {
            if (MATeamsCache.getInstance().getProject(projectId) != null) {
                MFolder folder = DocsCache.getInstance().getDocFromTeamId(projectId, project.folderID);
                if (folder != null) {
                    folder.parentDocID = "0";
                    openTeamFiles(folder);
                } else {
                    ProgressDialogHandler.show((FragmentActivity) activityRef.get(), (getString(R.string.processing_str)), true, false, "3");
                    RequestUtility.sendDocFolderRequestWithTeamID((ICacheModifiedListener) activityRef.get(), project.folderID, this.getApplicationContext());
                }
            }

        }
    }

    /**
     * Picks the icon for a menu entry by comparing the label text, not the id, so configured
     * labels also match. The first matching test wins; some tests use equalsIgnoreCase and others
     * startsWith. An unknown label falls back to the inbox icon.
     */
    private int getTabIcon(int resId) {
        String label = getString(resId);
        if (label.equalsIgnoreCase(getString(R.string.tab_members_str))) {
            return R.string.far_fa_user;
        } else if (label.equalsIgnoreCase(getString(R.string.tab_wall_str))) {
            return R.string.far_fa_inbox;
        } else if (label.equalsIgnoreCase(getString(R.string.str_files))) {
            return R.string.far_fa_file;
        } else if (label.equalsIgnoreCase(getString(R.string.str_tasks)) || label.equalsIgnoreCase(TaskCache.taskNamePlural)) {
            return R.string.far_fa_tasks;
        } else if (label.equalsIgnoreCase(getString(R.string.str_posts))) {
            return R.string.far_fa_quote_left;
        } else if (label.equalsIgnoreCase(getString(R.string.str_wikis)) || label.startsWith(ConfigurationCache.WikisLabel)) {
            return R.string.far_fa_file_word;
        } else if (label.equalsIgnoreCase(getString(R.string.settings_str))) {
            return R.string.far_fa_cog;
        } else if (label.equalsIgnoreCase(getString(R.string.str_pages)) || label.equalsIgnoreCase(project.pageLable)) {
            return R.string.far_fa_file;
        } else if (label.equalsIgnoreCase(ConfigurationCache.IdeaLabel) || label.equalsIgnoreCase(getString(R.string.str_ideas))) {
            return R.string.far_fa_lightbulb;
        } else if (label.equalsIgnoreCase(getString(R.string.str_messenger))) {
            return R.string.far_fa_comment;
        } else if (label.startsWith(getString(R.string.str_calendar))) {
            return R.string.far_fa_calendar;
        } else if (label.startsWith(ConfigurationCache.mediaGalleryLabel) || label.startsWith(getString(R.string.str_media_gallery)) || label.startsWith(getString(R.string.str_media_galleries))) {
            return R.string.far_fa_video;
        } else if (label.startsWith(ConfigurationCache.TrackersLabel) || label.startsWith(getString(R.string.str_trackers_module_title))) {
            return R.string.far_fa_table;
        } else if (label.startsWith(ConfigurationCache.LearnsLabel) || label.startsWith(getString(R.string.str_learns_module_title))) {
            return R.string.far_fa_book_reader;
        }
        return R.string.far_fa_inbox;
    }

    /**
     * Builds the join footer shown at the top of the module menu for non-members. The join button
     * is hidden for special teams, teams others cannot join, and departments (teamType 3). Its tag
     * "from" lets onClick tell this button apart from the one in the inline join layout. A pending
     * request stored in Cache.jointReqTeamList hides the button and shows the stored message
     * instead.
     */
    private View createJoinFooter() {
        joinFooterView = ((LayoutInflater) ((ProjectDetailsView) activityRef.get()).getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.join_footer_layout, null, false);
        joinFooterView.setVisibility(View.VISIBLE);
        TextView joinText = (TextView) joinFooterView.findViewById(R.id.join_txt);
        boolean isDepartment = (project.teamType == 3);
        // The team description, when non-empty, replaces the generated join message.
        String joinMessage = project.description != null && !project.description.isEmpty() ? project.description : getJoinMessage();
        if (project.convSpecialType || !project.otherUsersCanJoin || isDepartment) {
            joinFooterView.findViewById(R.id.join_btn).setVisibility(View.GONE);
        } else {
            joinFooterView.findViewById(R.id.join_btn).setVisibility(View.VISIBLE);
            joinFooterView.findViewById(R.id.join_btn).setTag("from");
            joinFooterView.findViewById(R.id.join_btn).setOnClickListener((View.OnClickListener) activityRef.get());
        }

        if (Cache.jointReqTeamList.containsKey(project.id)) {
            joinFooterView.findViewById(R.id.join_btn).setVisibility(View.GONE);
            String s1 = (String) Cache.jointReqTeamList.get(project.id);
            ((TextView) joinFooterView.findViewById(R.id.joinSummary)).setText(s1);
            joinFooterView.findViewById(R.id.joinSummary).setVisibility(View.VISIBLE);
        }

        joinText.setText(joinMessage);
        return joinFooterView;
    }

    /**
     * Builds the join prompt from privacy and teamType: 1, 2 and 3 use the configured singular
     * project, group and department names, and any other type uses "Opportunity". For example, a
     * private, joinable teamType 2 team named Ops formats str_join_private_team with "'Ops' " plus
     * the group name, followed by the group name three more times.
     */
    private String getJoinMessage() {
        String joinMessage;
        if (project.isPrivate) {
            if (project.teamType == 1) {
                if (project.convSpecialType || !project.otherUsersCanJoin) {
                    joinMessage = String.format(getResources().getString(R.string.str_special_team_join_msg), "'" + project.name + "' ", ConfigurationCache.ProjectSingularName);
                } else {
                    joinMessage = String.format(getResources().getString(R.string.str_join_private_team), "'" + project.name + "' " + ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName);
                }
            } else if (project.teamType == 2) {
                if (project.convSpecialType || !project.otherUsersCanJoin) {
                    joinMessage = String.format(getResources().getString(R.string.str_special_team_join_msg), "'" + project.name + "' ", ConfigurationCache.GroupSingularName);
                } else {
                    joinMessage = String.format(getResources().getString(R.string.str_join_private_team), "'" + project.name + "' " + ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName);
                }
            } else if (project.teamType == 3) {
                joinMessage = String.format(getResources().getString(R.string.str_join_pvt_dept), "'" + project.name + "' " + ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName);
            } else {
                joinMessage = String.format(getResources().getString(R.string.str_join_private_team), "'" + project.name + "' " + "Opportunity", "Opportunity", "Opportunity", "Opportunity");
            }
        } else {
            if (project.teamType == 1) {
                joinMessage = String.format(getResources().getString(R.string.str_join_public_team), ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName);
            } else if (project.teamType == 2) {
                joinMessage = String.format(getResources().getString(R.string.str_join_public_team), ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName);
            } else if (project.teamType == 3) {
                // Public departments use different wording depending on the server level.
                if (isLatestServer) {
                    joinMessage = String.format(getResources().getString(R.string.str_join_public_dept), ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName);
                } else {
                    joinMessage = String.format(getResources().getString(R.string.str_join_public_dept_old_server), ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName);
                }
            } else {
                joinMessage = String.format(getResources().getString(R.string.str_join_public_team), "Opportunity", "Opportunity");
            }
        }
        return joinMessage;
    }


    /**
     * Opens posts or wikis as a standalone screen: id 2 means wikis, id 1 means posts. Any other
     * id opens PostView with only the team id set.
     */
    private void openPostScreen(int id) {
        Intent intent = new Intent((Context) activityRef.get(), PostView.class);
        switch (id) {
            case 2:
                intent = new Intent((Context) activityRef.get(), Utility.isCurrentSever((Context) activityRef.get()) ? PostView.class : PostViewOld.class);
                intent.putExtra("action", ConfigurationCache.WikisLabel);
                intent.putExtra("type", 1);
                break;
            case 1:
                intent.putExtra("action", getString(R.string.str_posts));
                intent.putExtra("type", 0);
                break;
        }
        intent.putExtra("id", project.id);
        markActivityAsPerformed();
        startActivity(intent);
    }

    /**
     * True when any entry of the shared action list is the wall action. Entry 0 is checked first,
     * then the rest. A null or empty list gives false.
     */
    private boolean hasWallTab() {
        boolean hasWallTabFlag = false;
        if (Cache.tempprojectActionsList != null && Cache.tempprojectActionsList.size() > 0) {
            if ((Integer) Cache.tempprojectActionsList.get(0) == Constants.PROJECT_ACTIONS_WALL) {
                hasWallTabFlag = true;
            }
            if (!hasWallTabFlag) {
                for (int i = 1; i < Cache.tempprojectActionsList.size(); i++) {
                    if ((Integer) Cache.tempprojectActionsList.get(i) == Constants.PROJECT_ACTIONS_WALL) {
                        hasWallTabFlag = true;
                        break;
                    }
                }
            }
        }
        return hasWallTabFlag;
    }

    /**
     * Opens the given folder as a standalone files screen, which shows its own header.
     */
    private void openTeamFiles(MFolder folder) {
        Intent intent = new Intent((Context) activityRef.get(), TeamFiles.class);
        intent.putExtra("intentDocId", folder.id);
        intent.putExtra("isShareFlow", false);
        intent.putExtra("isShortcutFlow", false);
        intent.putExtra("isFromProjectAction", true);
        intent.putExtra("projectId", projectId);
        markActivityAsPerformed();
        startActivity(intent);
    }

    /**
     * A private team the user is not in opens ProjectDummyActivity with an empty selection and
     * index 0 instead of the module. Otherwise the calendar opens in its own screen with
     * calendar_mode 2. The learns, media gallery and trackers openers below follow the same member
     * check.
     */
    private void openCalendarScreen() {
        // activityRef may have been cleared, so it is restored before being used as a Context.
        checkActivityInstance();

        if (project != null) {
            if (!project.isMyGroup && project.isPrivate) {
                Intent intent = new Intent((Context) activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", "");
                intent.putExtra("selTagIndex", 0);
                markActivityAsPerformed();
                startActivity(intent);
            } else {

                Intent intent = new Intent((Context) activityRef.get(), RoosterReactActivity.class);
                intent.putExtra("conv_id", project.id);
                intent.putExtra("screenType", "calendarproject");
                intent.putExtra("conv_name", project.name);
                intent.putExtra("calendar_mode", 2);
                markActivityAsPerformed();
                startActivity(intent);
            }
        }
    }

    private void openLearnsScreen() {
        checkActivityInstance();

        if (project != null) {
            if (!project.isMyGroup && project.isPrivate) {
                Intent intent = new Intent((Context) activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", "");
                intent.putExtra("selTagIndex", 0);
                markActivityAsPerformed();
                startActivity(intent);
            } else {

                Intent intent = new Intent((Context) activityRef.get(), LMSActivity.class);
                intent.putExtra("projectId", project.id);
                intent.putExtra("projectName", project.name);
                markActivityAsPerformed();
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the media gallery standalone. The same filter translation as in createTabIntent runs
     * first, so Cache.teamMediaFilter is set before the screen starts.
     */
    private void openMediaGalleryScreen() {
        checkActivityInstance();

        if (project != null) {
            if (!project.isMyGroup && project.isPrivate) {
                Intent intent = new Intent((Context) activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", "");
                intent.putExtra("selTagIndex", 0);
                markActivityAsPerformed();
                startActivity(intent);
            } else {

                Intent intent = new Intent((Context) activityRef.get(), MediaGalleryListActivity.class);
                intent.putExtra("projectId", project.id);
                intent.putExtra("projectName", project.name);

                if (mediaFilters != null && !mediaFilters.isEmpty()) {
                    ArrayList<String> selectedFilters = new ArrayList<>();
                    if (mediaFilters.contains("4"))
                        selectedFilters.add("0");

                    if (mediaFilters.contains("6"))
                        selectedFilters.add("1");

                    if (mediaFilters.contains("5"))
                        selectedFilters.add("2");

                    if (mediaFilters.contains("2,8"))
                        selectedFilters.add("3");

                    Cache.teamMediaFilter = TextUtils.join(",", selectedFilters);
                }

                markActivityAsPerformed();
                startActivity(intent);
            }
        }
    }

    private void openTrackersScreen() {
        checkActivityInstance();

        if (project != null) {
            if (!project.isMyGroup && project.isPrivate) {
                Intent intent = new Intent((Context) activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", "");
                intent.putExtra("selTagIndex", 0);
                markActivityAsPerformed();
                startActivity(intent);
            } else {

                Intent intent = new Intent((Context) activityRef.get(), TrackersListView.class);
                intent.putExtra("projectId", project.id);
                intent.putExtra("projectName", project.name);
                markActivityAsPerformed();
                startActivity(intent);
            }
        }
    }

    /**
     * Fills the team header used at the top of the module menu. The view is inflated only once and
     * then refilled on every call. A bgColor of 0 is replaced with the next palette colour so the
     * placeholder drawable has a colour. Spaces in the image URL are encoded as %20 before
     * parsing. A default photo or a missing URL gives Uri.EMPTY, which leaves the placeholder
     * showing.
     */
    private void setupProfileHeader() {
        if (profileHeaderView == null) {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            profileHeaderView = inflater.inflate(R.layout.team_profile_heder_layout, null, false);
        }

        profileHeaderView.findViewById(R.id.profile_layout).setOnClickListener((View.OnClickListener) activityRef.get());

        SimpleDraweeView itemImage = (SimpleDraweeView) profileHeaderView.findViewById(R.id.profile_image);
        ((TextView) profileHeaderView.findViewById(R.id.project_name)).setText(project.name);
        ((TextView) profileHeaderView.findViewById(R.id.last_active_time)).setText(getString(R.string.last_activity) + " " + TimeUtility.formatTime(project.getTimeOfLastActivity()));

        itemImage.setVisibility(View.VISIBLE);
        // Photo shape 2 switches the image to circular rounding, if rounding params exist.
        if (Utility.getPhotoShape((Context) activityRef.get()) == 2) {
            RoundingParams roundingParams = itemImage.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                itemImage.getHierarchy().setRoundingParams(roundingParams);
            }
        }
        if (project.bgColor == 0) {
            project.bgColor = UiUtility.getNextColor();
        }

        itemImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context) activityRef.get(), project, UiUtility.dpToPx((Context) activityRef.get(), 110)));

        if (!project.hasDefaultPhoto) {
            if (null != project.profileImageUrl) {
                itemImage.setImageURI(Uri.parse(project.profileImageUrl.replaceAll(" ", "%20")));
            } else {
                itemImage.setImageURI(Uri.EMPTY);
            }
        } else {
            itemImage.setImageURI(Uri.EMPTY);
        }
    }

    /**
     * Chooses between the join screen and the embedded module tab. Guests who are not members are
     * sent away with a toast. A non-member facing the default landing page whose first module
     * preference is "chats", or a private non-member with a custom landing page, gets the join
     * fragment. Outside join mode a fresh tab host is built with exactly one tab. In join mode the
     * join layout is shown.
     */
    private void setupTabs(Bundle bundle) {
        if (Engage.isGuestUser && !project.isMyGroup) {
            MAToast.makeText(this, getString(R.string.str_you_do_not_permission), Toast.LENGTH_SHORT);
            // The flag is set directly rather than through markActivityAsPerformed, so the child
            // is not marked here.
            isActivityPerformed = true;
            finish();
            return;
        }
        setupProfileHeader();
        if (!project.isMyGroup && project.landingPage != null && project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_DEFAULT) && !project.modulePrefs.isEmpty()
                && ((String) project.modulePrefs.get(0)).equalsIgnoreCase("chats")) {
            setHeaderBarName(getString(R.string.str_messenger));
            showJoinFragment();
        } else if (project.isPrivate && !project.isMyGroup && hasCustomLandingPage()) {
            showJoinFragment();
        } else if (!joinMode) {
            findViewById(R.id.join_layout).setVisibility(View.GONE);
            findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabWidget = (TabWidget) findViewById(android.R.id.tabs);
            // Clears the previous tabs and destroys the old manager's children before a new
            // manager is made. Without this, repeated calls (for example after a join) would keep
            // the old child alive.
            if (localActivityManager != null) {
                tabHost.clearAllTabs();
                localActivityManager.dispatchDestroy(true);
            }
            localActivityManager = new LocalActivityManager((Activity) activityRef.get(), true);
            // The saved bundle is passed on so the child activities can restore their state.
            localActivityManager.dispatchCreate(bundle);
            tabHost.setup(localActivityManager);
            tabLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, .5f);
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            if (isAdhoc) {
                tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createTabIndicator(R.string.tab_members_str)).setContent(createTabIntent(Constants.PROJECT_ACTIONS_MEMBERS)));
                currentTabName = getString(R.string.tab_members_str);

                // The first child is resumed at once instead of waiting for the next onResume.
                if (project != null)
                    localActivityManager.dispatchResume();
            } else {
                if (Cache.tempprojectActionsList.size() > 0) {
                    // Only Pages and Wall landing pages use the landing index; every other team
                    // shows action 0. For example, landingPage Pages with landingPageIndex 3
                    // embeds action 3, while any other landing page embeds entry 0. The tab tag is
                    // the action's label, which becomes currentTabName.
                    if (project.landingPage != null && (project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_PAGES) || project.landingPage.equals(Constants.PROJECT_LANDING_PAGE_WALL))) {
                        currentTabName = getString((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex));
                        tabHost.addTab(tabHost.newTabSpec(currentTabName).setIndicator(createTabIndicator((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex))).setContent(createTabIntent((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex))));
                    } else {
                        currentTabName = getString((Integer) Cache.tempprojectActionsList.get(0));
                        tabHost.addTab(tabHost.newTabSpec(currentTabName).setIndicator(createTabIndicator((Integer) Cache.tempprojectActionsList.get(0))).setContent(createTabIntent((Integer) Cache.tempprojectActionsList.get(0))));
                    }
                    if (project != null)
                        localActivityManager.dispatchResume();
                }
            }

            // Listener is set after the tab is added.
            tabHost.setOnTabChangedListener((TabHost.OnTabChangeListener) activityRef.get());
            if (isAdhoc) {
                noModuleText.setVisibility(View.GONE);
                findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
                tabHost.setCurrentTab(0);
                updateTabSelection();
            } else {
                // An empty action list leaves no tab, so the no-modules text replaces the tab
                // host.
                if (Cache.tempprojectActionsList.size() >= 1) {
                    tabHost.setCurrentTab(0);
                    updateTabSelection();
                    noModuleText.setVisibility(View.GONE);
                    findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);
                } else {
                    noModuleText.setVisibility(View.VISIBLE);
                    findViewById(android.R.id.tabhost).setVisibility(View.GONE);
                }
            }
        } else {
            showJoinLayout();
        }
    }

    /**
     * Archived teams, teams the user is not in, and teams with chat disabled open the conversation
     * screen without extras. Otherwise the compose screen opens, and the conversation is created
     * in the cache first if it is missing. "FROM_NOTIFICATION" is only added when isDataStale is
     * false, so it is left out right after the cache entry is created.
     */
    private void openChatScreen() {
        checkActivityInstance();
        Intent intent;
        if (project != null) {
            if ((project != null && (project.isArchived || !project.isMyGroup)) || !project.isChatEnabled) {
                intent = new Intent((Context) activityRef.get(), MAConversationScreen.class);
            } else {
                intent = new Intent((Context) activityRef.get(), MAComposeScreen.class);
                if (project.id != null && project.id.trim().length() != 0 && Cache.getConversation(project.id) == null) {
                    project.isDataStale = true;
                    Cache.getInstance().addChat(project);
                }
                intent.putExtra("conv_id", project.id);
                intent.putExtra("isNewConversation", false);
                intent.putExtra("fromInfo", true);
                intent.putExtra("fromProject", true);
                if (!project.isDataStale) {
                    intent.putExtra("FROM_NOTIFICATION", true);
                }
            }
            markActivityAsPerformed();
            startActivity(intent);
        }
    }

    /**
     * Opens the share screen with the chosen action as its filter and returns with request code
     * 55. The team id is attached only when the team is not ad hoc and not archived, the relevant
     * module is on, and the user is a member, the team is known, or it is public. On 13.1 servers
     * a "give an award" action attaches it only when team awards are allowed and the team is not
     * secret, and then also sets "allMember".
     */
    private void openShareScreen(String name) {
        checkActivityInstance();
        Intent intent = new Intent((Context) activityRef.get(), ShareScreen.class);
        intent.putExtra("FILTER_STRING", name);
        if (getString(R.string.create_a_wiki).equalsIgnoreCase(name)) {
            if (project != null && !Utility.isAdhocGroup(project) && !project.isArchived && project.isWikiEnabled && (project.isMyGroup || MATeamsCache.projects.contains(project) || (!project.isPrivate))) {
                // assign team id if those are enabled in modules and views
                intent.putExtra("projectId", project.id);
            }
        } else if (getString(R.string.post_an_idea).equalsIgnoreCase(name)) {
            if (project != null && !Utility.isAdhocGroup(project) && !project.isArchived && project.isIdeaEnabled && (project.isMyGroup || MATeamsCache.projects.contains(project) || (!project.isPrivate))) {
                // assign team id if those are enabled in modules and views
                intent.putExtra("projectId", project.id);
            }
        } else {
            if (project != null && !Utility.isAdhocGroup(project) && !project.isArchived && hasWallTab && (project.isMyGroup || MATeamsCache.projects.contains(project) || (!project.isPrivate))) {
                // assign team id if those are enabled in modules and views
                if (Utility.isServerVersion13_1((Context) activityRef.get()) && getString(R.string.str_give_an_award).equalsIgnoreCase(name)) {
                    if (ConfigurationCache.allowTeamAwards && !project.isSecret) {
                        intent.putExtra("projectId", project.id);
                        intent.putExtra("allMember", true);
                    }
                } else {
                    intent.putExtra("projectId", project.id);
                }
            }
        }
        markActivityAsPerformed();
        startActivityForResult(intent, 55);
    }

    /**
     * Restores the weak self reference if it has been cleared, before it is cast and used.
     */
    private void checkActivityInstance() {
        if (activityRef == null || activityRef.get() == null) {
            activityRef = new WeakReference<Activity>(this);
        }
    }

    /**
     * Replaces the header actions with the ideas title and the menu button. Skipped when the
     * header is absent or disabled.
     */
    final void setupIdeasHeader() {
        if (headerBar != null && !headerDisabled) {

            headerBar.removeAllActionViews();
            headerBar.setActivityName(getString(R.string.str_ideas), (AppCompatActivity) activityRef.get(), true);
            if (BaseActivity.isBottomNavigationOn) {
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());
            } else {
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());
            }
            if (menuDrawer != null) {
                menuDrawer.setOnDrawerStateChangeListener(new ProjectDrawerStateListener(this));
            }
        }
    }

    /**
     * The filter and more buttons are added only when the media gallery module is on and the user
     * is a member. The menu button is always added. Opening the drawer refreshes the module list.
     */
    final void setupMediaGalleryHeader() {
        if (headerBar != null && !headerDisabled) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, (AppCompatActivity) activityRef.get(), true);
            if (AppManager.isMangoMediaGallery && project.isMyGroup) {
                headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, (View.OnClickListener) activityRef.get());
                headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, (View.OnClickListener) activityRef.get());
            }

            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());
            if (menuDrawer != null) {
                menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
                    @Override
                    public void onDrawerStateChange(int oldState, int newState) {
                        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                            refreshOptionsList();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows an add button only for members of non-special teams who are not guests. Inside the
     * non-guest branch the first test reduces to isGuestEnabled. If that fails, a domain admin,
     * team admin, or a user who can invite with invitation settings on still qualifies. For
     * example, an admin of a team with guests disabled gets the button.
     */
    final void setupMembersHeader() {
        if (headerBar != null && !headerDisabled) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(getString(R.string.str_member_module_title), (AppCompatActivity) activityRef.get(), true);

            if (project.isMyGroup && !project.convSpecialType) {
                if (!Engage.isGuestUser) {
                    boolean canAddMember = (!Engage.isGuestUser || project.canGuestInviteMembers) && project.isGuestEnabled && project.isMyGroup;
                    if (!canAddMember) {
                        canAddMember = (Utility.isDomainAdmin((Context) activityRef.get()) || project.isTeamAdmin || (project.canInviteMembers && project.invitationSettings)) && !Engage.isGuestUser && project.isMyGroup;
                    }
                    if (canAddMember) {
                        headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, (View.OnClickListener) activityRef.get());
                    }
                }
            }

            if (BaseActivity.isBottomNavigationOn) {
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());
            } else {
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());
            }

            if (menuDrawer != null) {
                menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
                    @Override
                    public void onDrawerStateChange(int oldState, int newState) {
                        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                            refreshOptionsList();
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike the other header setups, this one neither checks headerDisabled nor clears existing
     * actions; it only changes the title and the drawer listener.
     */
    private void setupTasksHeader() {
        if (headerBar != null) {
            headerBar.setActivityName(TaskCache.taskNamePlural, (AppCompatActivity) activityRef.get(), true);
            if (menuDrawer != null) {
                menuDrawer.setOnDrawerStateChangeListener(new DrawerStateChangeListener(this, 1));
            }
        }
    }

    /**
     * The sort button appears only when the trackers module is on and the user is a member.
     */
    final void setupTrackersHeader() {
        if (headerBar != null && !headerDisabled) {
            headerBar.removeAllActionViews();
            headerBar.setActivityName(ConfigurationCache.TrackersLabel, (AppCompatActivity) activityRef.get(), true);
            if (AppManager.isMangoTrackers && project.isMyGroup) {
                headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, (View.OnClickListener) activityRef.get());
            }

            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());
            if (menuDrawer != null) {
                menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
                    @Override
                    public void onDrawerStateChange(int oldState, int newState) {
                        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                            refreshOptionsList();
                        }
                    }
                });
            }
        }
    }

    /**
     * Servers below 13.1 get the inline join layout filled here. Newer servers get the join
     * fragment with an empty header title.
     */
    @SuppressLint("StringFormatMatches")
    private void showJoinLayout() {
        if (!Utility.isServerVersion13_1((Context) activityRef.get())) {
            String joinMessage;
            setHeaderBarName("");
            LinearLayout view = (LinearLayout) findViewById(R.id.profile_layout);

            findViewById(R.id.join_layout).setVisibility(View.VISIBLE);
            findViewById(android.R.id.tabhost).setVisibility(View.GONE);
            TextView joinText = (TextView) view.findViewById(R.id.join_txt);
            // "tempProject" is the placeholder name loadProjectDetails uses when a link carries no
            // name. It is swapped for Cache.tempProjectName, which is then cleared.
            if (project.name != null && project.name.equalsIgnoreCase("tempProject")) {
                project.name = Cache.tempProjectName;
                Cache.tempProjectName = "";
            }
            // Departments never show a join button.
            if (project.teamType == 3) {
                view.findViewById(R.id.join_btn).setVisibility(View.GONE);
            }

            joinMessage = project.description != null && !project.description.isEmpty() ? project.description : getJoinMessage();

            if (project.convSpecialType || !project.otherUsersCanJoin) {
                view.findViewById(R.id.join_btn).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.join_btn).setOnClickListener((View.OnClickListener) activityRef.get());

            }
            joinText.setText(joinMessage);

            SimpleDraweeView itemImage = (SimpleDraweeView) view.findViewById(R.id.profile_img);
            ((TextView) view.findViewById(R.id.project_name)).setText(project.name);
            itemImage.setVisibility(View.VISIBLE);
            if (Utility.getPhotoShape((Context) activityRef.get()) == 2) {
                RoundingParams roundingParams = itemImage.getHierarchy().getRoundingParams();
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    itemImage.getHierarchy().setRoundingParams(roundingParams);
                }

            }
            // As in setupProfileHeader, a zero bgColor gets a palette colour before the
            // placeholder is drawn.
            if (project.bgColor == 0)
                project.bgColor = UiUtility.getNextColor();
            itemImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context) activityRef.get(), project), ScalingUtils.ScaleType.CENTER_CROP);
            if (!project.hasDefaultPhoto) {
                if (null != project.profileImageUrl) {
                    itemImage.setImageURI(Uri.parse(project.profileImageUrl.replaceAll(" ", "%20")));
                } else {
                    itemImage.setImageURI(Uri.EMPTY);
                }
            } else {
                itemImage.setImageURI(Uri.EMPTY);
            }
        } else {
            setHeaderBarUI("");
            showJoinFragment();
        }
    }

    /**
     * Starts the details request. A link with no cached team creates a placeholder Project named
     * from the "projectName" extra, or "tempProject" when it is absent. Otherwise the team is
     * taken from search results if needed. The activity finishes, returning true, when the team is
     * not found or its convSubType is "C"; it returns false once a request is sent. The reply
     * arrives in cacheModified.
     */
    final boolean loadProjectDetails() {
        Bundle bundle = this.getIntent().getExtras();
        boolean isFromLinkParam = fromLink && project == null;
        if (isFromLinkParam) {
            findViewById(R.id.join_layout).setVisibility(View.GONE);
            findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            String projectName;
            if (bundle != null && bundle.containsKey("projectName")) {
                // Concatenating with "" turns a null extra value into the text "null" rather than
                // a null name.
                projectName = "" + bundle.getString("projectName");
            } else {
                projectName = "tempProject";
            }
            project = new Project(projectId, projectName);
            RequestUtility.sendTeamDetailsRequest((ICacheModifiedListener) activityRef.get(), project, (Context) activityRef.get(), fromLink);
        } else {
            if (project == null && Cache.searchTeams != null && !Cache.searchTeams.isEmpty()) {
                MATeamsCache.getInstance();
                project = MATeamsCache.getProject(Cache.searchTeams, projectId);
            }

            if (project == null) {
                markActivityAsPerformed();
                finish();
                return true;
            } else if (project != null && project.convSubType != null && project.convSubType.equalsIgnoreCase("C")) {
                markActivityAsPerformed();
                finish();
                return true;
            }
            setupProfileHeader();
            findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            // The static team feeds list is cleared before new details are requested.
            Project.masterTeamFeedsList.clear();
            RequestUtility.sendTeamDetailsRequest((ICacheModifiedListener) activityRef.get(), project, (Context) activityRef.get(), fromLink);
        }
        return false;
    }

    /**
     * The standalone openers below pass "showHeader" true because these screens run outside the
     * tab and need their own header.
     */
    private void openPagesScreen() {
        Intent intent = new Intent((Context) activityRef.get(), CompanyInfoActivity.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("isTemp", true);
        intent.putExtra("teamType", project.teamType);
        intent.putExtra("headerName", getString(R.string.str_pages));
        markActivityAsPerformed();
        startActivity(intent);
    }

    private void openIdeasScreen() {
        Intent intent = new Intent((Context) activityRef.get(), IdeaListView.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("FROM_LINK", fromLink);
        intent.putExtra("showHeader", true);
        markActivityAsPerformed();
        startActivity(intent);
    }

    private void openMembersScreen() {
        Intent intent = new Intent((Context) activityRef.get(), ProjectMembersScreen.class);
        intent.putExtra("projectId", project.id);
        intent.putExtra("FROM_LINK", fromLink);
        intent.putExtra("showHeader", true);
        markActivityAsPerformed();
        startActivity(intent);
    }

    /**
     * chat true adds "isChat". Non-members choosing a chat entry in the menu come through here.
     */
    private void openTasksScreen(boolean chat) {
        Intent intent = new Intent((Context) activityRef.get(), TaskListNewScreen.class);
        intent.putExtra("fromProject", true);
        if (chat) {
            intent.putExtra("isChat", true);
        }
        intent.putExtra("extra_info", 7);
        intent.putExtra("hName", "");
        intent.putExtra("project_id", projectId);
        markActivityAsPerformed();
        startActivity(intent);
    }

    private void openWallScreen() {
        Intent intent = new Intent((Context) activityRef.get(), ProjectWallScreen.class);
        intent.putExtra("showHeader", true);
        intent.putExtra("projectId", project.id);
        intent.putExtra("FROM_LINK", fromLink);
        markActivityAsPerformed();
        startActivity(intent);
    }

    /**
     * Rebuilds the module menu from the shared action list. The profile header is re-attached
     * first, then one label and one icon per action is built. The settings entry is added only for
     * teams in MATeamsCache.master. The join footer is attached for non-members, and for public
     * teams in join mode. Nothing happens while project is null.
     */
    final void refreshOptionsList() {
        if (project == null) {
            return;
        }
        Cache.getInstance().buildProjectActionList((Context) activityRef.get(), project);
        // Removing the old header first keeps the profile view from being attached twice.
        if (optionsList.getHeaderViewsCount() != 0) {
            optionsList.removeHeaderView(profileHeaderView);
        }

        if (profileHeaderView != null) {
            optionsList.addHeaderView(profileHeaderView);
        } else {
            setupProfileHeader();
            optionsList.addHeaderView(profileHeaderView);
        }

        // The landing index is handed to the adapter as the selected row.
        int selectedIndex = project.landingPageIndex;

        ArrayList<String> listValues = new ArrayList<>();
        ArrayList<Integer> imageValues = new ArrayList<>();

        // Wall and calendar get fixed labels for icon lookup. Other actions use their own string
        // id. The displayed text is then swapped for the configured name where one exists; for
        // example the pages action shows project.pageLable.
        if (!isAdhoc && Cache.tempprojectActionsList.size() > 0) {
            int[] labels = new int[Cache.tempprojectActionsList.size()];
            for (int i = 0; i < Cache.tempprojectActionsList.size(); i++) {
                if ((Integer) Cache.tempprojectActionsList.get(i) == Constants.PROJECT_ACTIONS_WALL) {
                    labels[i] = R.string.tab_feeds_str;
                } else if ((Integer) Cache.tempprojectActionsList.get(i) == Constants.PROJECT_ACTIONS_CALENDAR) {
                    labels[i] = R.string.str_calendar;
                } else {
                    labels[i] = (Integer) Cache.tempprojectActionsList.get(i);
                }

                String name = getString((Integer) Cache.tempprojectActionsList.get(i));
                if (name.equalsIgnoreCase(getString(R.string.str_pages))) {
                    listValues.add(project.pageLable);
                } else if (name.equalsIgnoreCase(getString(R.string.str_tasks))) {
                    listValues.add(TaskCache.taskNamePlural);
                } else if (name.equalsIgnoreCase(getString(R.string.str_media_galleries))) {
                    listValues.add(ConfigurationCache.mediaGalleryLabel);
                } else if (name.equalsIgnoreCase(getString(R.string.str_trackers_module_title))) {
                    listValues.add(ConfigurationCache.TrackersLabel);
                } else if (name.equalsIgnoreCase(getString(R.string.str_learns_module_project))) {
                    listValues.add(ConfigurationCache.LearnsLabel);
                } else if (name.equalsIgnoreCase(getString(R.string.str_wikis))) {
                    listValues.add(ConfigurationCache.WikisLabel);
                } else if (name.equalsIgnoreCase(getString(R.string.tab_wall_str))) {
                    listValues.add(ConfigurationCache.InboxLabel);
                } else if (name.equalsIgnoreCase(getString(R.string.str_files))) {
                    listValues.add(ConfigurationCache.FilesLabel);
                } else if (name.equalsIgnoreCase(getString(R.string.str_posts))) {
                    listValues.add(ConfigurationCache.PostLable);
                } else {
                    listValues.add(getString(labels[i]));
                }

                imageValues.add(getTabIcon(labels[i]));
            }
        }

        if (Utility.isAdhocGroup(project)) {
            listValues.add(getString(R.string.tab_members_str));
            imageValues.add(getTabIcon(R.string.tab_members_str));
        }
        if (MATeamsCache.master.contains(project)) {
            listValues.add(getString(R.string.settings_str));
            imageValues.add(getTabIcon(R.string.settings_str));
        }

        // Join footer handling is skipped for app type 7 when the team's creatorID equals
        // Engage.felixId.
        if (EngageApp.getAppType() != 7 || !project.creatorID.equals(Engage.felixId)) {
            if (!project.isPrivate) {
                if (!joinMode && project.isMyGroup) {
                    if (optionsList.getHeaderViewsCount() != 0) {
                        optionsList.removeHeaderView(joinFooterView);
                    }
                } else {
                    if (optionsList.getHeaderViewsCount() != 0) {
                        optionsList.removeHeaderView(joinFooterView);
                    }
                    optionsList.addHeaderView(createJoinFooter());
                }
            } else if (!project.isMyGroup) {
                if (optionsList.getHeaderViewsCount() != 0) {
                    optionsList.removeHeaderView(joinFooterView);
                }
                optionsList.addHeaderView(createJoinFooter());
            } else {
                if (optionsList.getHeaderViewsCount() != 0) {
                    optionsList.removeHeaderView(joinFooterView);
                }
            }
        }
        RHSCustomOptionAdapter adapter = new RHSCustomOptionAdapter(listValues, imageValues, selectedIndex, (Context) activityRef.get());
        adapter.setLandingPage(currentTabName);
        optionsList.setAdapter(adapter);
    }

    /**
     * Clears the divider and accent colour from every tab indicator, then marks the current one.
     * When a current tab view exists, it also writes isMinimized false and isPasscodeScreenShown
     * true to preferences with a synchronous commit.
     */
    private void updateTabSelection() {
        if (tabWidget != null) {
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                View compView = tabWidget.getChildAt(i);
                compView.findViewById(R.id.tabSelectedDivider).setVisibility(View.GONE);
                ((TextView) compView.findViewById(R.id.tabLabel)).setTextColor(getResources().getColor(R.color.chat_bubble_text_color));
            }
        }

        if (tabHost != null) {
            View compView1 = tabHost.getCurrentTabView();

            if (compView1 != null) {
                compView1.findViewById(R.id.tabSelectedDivider).setVisibility(View.VISIBLE);
                ((TextView) compView1.findViewById(R.id.tabLabel)).setTextColor(getResources().getColor(R.color.theme_color));
                isActivityPerformed = true;
                SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).edit();
                editor.putBoolean("isMinimized", false);
                editor.putBoolean("isPasscodeScreenShown", true);
                editor.commit();
            }
        }
    }

    /**
     * Hides the compose button when the landing page offers no compose actions. When an audio
     * player exists, the bottom margin is raised to 90dp instead.
     */
    private void updateUniversalComposeOptions() {
        String appsArray[] = Utility.getAppsRelatedShareActions((Context) activityRef.get(), getLandingPageName(), false);
        list = new ArrayList<>(Arrays.asList(appsArray));
        if (list.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        } else {
            if (AudioExoService.Companion.getPlayer() != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.compose_btn).getLayoutParams();
                params.bottomMargin = UiUtility.dpToPx((Context) activityRef.get(), 90);
            }
        }
    }

    /**
     * Posted 200ms after the showcase is requested. If the showcase is not visible by then,
     * details load right away.
     */
    public static void loadIfShowcaseHidden(ProjectDetailsView f, MaterialShowcaseView m) {
        if (m.getVisibility() != View.VISIBLE) {
            f.loadProjectDetails();
        }
    }

    /**
     * Refreshes the module menu only when the drawer is opening or open, not when it closes.
     */
    public static void onDrawerStateChanged(ProjectDetailsView f, int oldState, int newState) {
        if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
            f.refreshOptionsList();
        }
    }

    /**
     * Replaces whatever is in the container with a new join fragment for the current team, tagged
     * "tag".
     */
    void showJoinFragment() {
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        ProjectJoinFragment fragment = new ProjectJoinFragment();
        fragment.setProject(project);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "tag")
                .commit();
    }

    /**
     * The superclass handles the reply first, and nothing here runs when it has already handled
     * it. Errors dismiss the dialog tagged "3" and choose the error text. Successes are dispatched
     * by request type: a team join (126), the reply whose extras carry "isFromLink" (121), folder
     * and other replies, and replies that only post a UI message. UI work that needs the main
     * thread is posted to mHandler.
     */
    @SuppressWarnings("unchecked")
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        HashMap resultMap = transaction.mResponse.response;
        Log.d("ProjectDetailsView", "cacheModified() " + resultMap);
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        if (!response.isHandled) {
            if (response.isError) {
                ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), "3");
                String status = response.code;
                if ((status != null) && (status.trim().length() > 0)) {
                    // Error code "1003" suppresses the error text.
                    if (response.code.equalsIgnoreCase("1003")) {
                        response.errorString = null;
                    }
                }
                // Any error during a link open is replaced with the team-not-available text.
                if (fromLink) {
                    response.errorString = getApplicationContext().getString(R.string.team_info_not_available);
                }

                String errorString = response.errorString;
                String resultStatus = "";
                // The status is pulled out of the nested "error" map, or stays empty when the map
                // is absent.
                if (resultMap.get("error") != null) {
                    resultStatus = MapStringAppender.appendValue((HashMap) resultMap.get("error"), "status", new StringBuilder(), "");
                }
                switch (requestType) {
                    case 121:
                        // A not-member status turns the failure into the join screen. Any other
                        // failure shows its message (what -1, handled by the superclass in
                        // handleUI) and closes the activity.
                        if (resultStatus.equals(getApplicationContext().getString(R.string.not_member_status))) {
                            findViewById(R.id.loader_layout).setVisibility(View.GONE);
                            project.isPrivate = true;
                            showJoinLayout();

                            if (!Utility.isServerVersion13_1((Context) activityRef.get())) {
                                setupProfileHeader();
                                headerBar.removeAllActionViews();
                                if (menuDrawer != null) {
                                    if (profileHeaderView != null) {
                                        profileHeaderView.setVisibility(View.GONE);
                                        menuDrawer.setTouchMode(0);
                                    }
                                }
                                // The wall flag is refreshed for the join screen's share checks.
                                hasWallTab = hasWallTab();
                            }
                        } else {
                            if (errorString != null && (errorString.trim().length() > 0)) {
                                Message msg = mHandler.obtainMessage(-1, 0, 0, errorString);
                                mHandler.sendMessage(msg);
                            }
                            markActivityAsPerformed();
                            finish();
                        }
                        break;
                    case 126:
                        // The group-info-not-available message is not shown for this type.
                        if (errorString != null && (errorString.trim().length() > 0) && !errorString.equals(getApplicationContext().getString(R.string.group_info_not_available))) {
                            Message msg = mHandler.obtainMessage(-1, 0, 0, errorString);
                            mHandler.sendMessage(msg);
                        }
                        findViewById(R.id.loader_layout).setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else {
                switch (requestType) {
                    case 278: {
                        ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), "3");
                        // These replies are handled here only when the "last_logged_in" preference
                        // is false; it defaults to true.
                        if (!PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getBoolean("last_logged_in", true)) {
                            MFolder doc = (MFolder) DocsCache.masterDocsList.get(transaction.extraInfo);
                            response.isHandled = true;
                            if (doc == null) {
                                Message msg = mHandler.obtainMessage(-1, 0, 0, this.getString(R.string.empty_doc_list_msg));
                                mHandler.sendMessage(msg);
                            } else {
                                openTeamFiles(doc);
                            }
                        }
                        break;
                    }
                    case 154:
                        if (!PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getBoolean("last_logged_in", true)) {
                            response.isHandled = true;
                        }
                        ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), "3");
                        break;
                    case 126:
                        // A public team restarts this activity with its own intent after a join
                        // reply. isDetailsAvailable is cleared first.
                        if (!project.isPrivate) {
                            project.isDetailsAvailable = false;
                            markActivityAsPerformed();
                            finish();
                            startActivity(getIntent());
                        } else {
                            ProgressDialogHandler.dismiss((FragmentActivity) activityRef.get(), "3");
                            findViewById(R.id.loader_layout).setVisibility(View.GONE);
                            HashMap map = (HashMap) transaction.extraInfo;
                            Project selProject = (Project) map.get("project");
                            Project addedProject = (Project) map.get("addedProject");

                            HashMap dataMap = (HashMap) resultMap.get("data");
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("selProject", selProject);
                            param.put("addedProject", addedProject);
                            param.put("successString", dataMap.get("message"));

                            // Forwarded to handleUI with what 1, arg1 the request type and arg2 3.
                            // The success text comes from the reply's data message.
                            Message msg = mHandler.obtainMessage(1, requestType, 3, param);
                            mHandler.sendMessage(msg);
                            if (addedProject != null && addedProject.isPrivate) {
                                // A private team stores the reply message as a pending join
                                // request; createJoinFooter shows it later.
                                Cache.jointReqTeamList.put(projectId, MapStringAppender.appendValue(dataMap, "message", new StringBuilder(), ""));
                            }

                        }
                        break;
                    case 121: {
                        HashMap extraInfo = (HashMap) transaction.extraInfo;
                        // A missing "isFromLink" entry counts as false. For links the team comes
                        // from MATeamsCache.tempProject.
                        final boolean isFromLink = extraInfo.get("isFromLink") != null ? (Boolean) extraInfo.get("isFromLink") : false;
                        if (isFromLink) {
                            project = MATeamsCache.tempProject;
                        }
                        if (project == null) {
                            if (extraInfo.get("conv") != null) {
                                project = MATeamsCache.getProject(((MConversation) extraInfo.get("conv")).id);
                            }
                        } else {
                            // Re-reads the team from the cache so later code sees the updated
                            // instance, not the placeholder.
                            project = MATeamsCache.getProject(project.id);
                        }
                        if (project != null) {
                            Cache.getInstance().buildProjectActionList((Context) activityRef.get(), project);
                            // Members, public teams, and private teams without a custom landing
                            // page get tabs. Others fall through to the join screen.
                            if (project.isMyGroup || !project.isPrivate || !hasCustomLandingPage()) {
                                if (headerDisabled) {
                                    setHeaderBarName(project.name);
                                } else {
                                    setHeaderBarUI(project.name);
                                }
                                findViewById(R.id.loader_layout).setVisibility(View.GONE);
                                // setupTabs needs the action list rebuilt just above.
                                setupTabs(savedState);
                                hasWallTab = hasWallTab();
                                if (project.isMyGroup) {
                                    // true when one of the requested module screens was opened
                                    boolean moduleOpened = true;
                                    // The deep-link flags open at most one extra screen, and the
                                    // first matching flag wins. Each test also requires the module
                                    // to be enabled and not already the landing tab, so the
                                    // embedded tab is never opened a second time as its own
                                    // screen. Every test compares against the landing action,
                                    // which is -1 when the action list has no landing tab.
                                    int landingAction = project.landingPageIndex >= 0 && project.landingPageIndex < Cache.tempprojectActionsList.size() ? (Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) : -1;
                                    if (openMembersFlag && project.isMemberEnabled && landingAction != Constants.PROJECT_ACTIONS_MEMBERS) {
                                        openMembersScreen();
                                    } else if (openCalendarFlag && project.isCalendarEnabled && landingAction != Constants.PROJECT_ACTIONS_CALENDAR) {
                                        openCalendarScreen();
                                    } else if (openTeamFeedsFlag && hasWallTab && landingAction != Constants.PROJECT_ACTIONS_WALL) {
                                        openWallScreen();
                                    } else if (showWikiFlag && project.isWikiEnabled && landingAction != Constants.PROJECT_ACTIONS_GET_WIKIS) {
                                        Intent intent = new Intent((Context) activityRef.get(), Utility.isCurrentSever((Context) activityRef.get()) ? PostView.class : PostViewOld.class);
                                        intent.putExtra("action", getString(R.string.str_wikis));
                                        intent.putExtra("type", 1);
                                        intent.putExtra("id", project.id);
                                        markActivityAsPerformed();
                                        startActivity(intent);
                                    } else if (showFileFlag && project.isFileEnabled && landingAction != Constants.PROJECT_ACTIONS_GET_FILES) {
                                        openDocFolder();
                                    } else if (showIdeaFlag && project.isIdeaEnabled && landingAction != Constants.PROJECT_ACTIONS_GET_IDEAS) {
                                        openIdeasScreen();
                                    } else if (showPostFlag && project.isPostEnabled && landingAction != Constants.PROJECT_ACTIONS_GET_POSTS) {
                                        Intent intent = new Intent((Context) activityRef.get(), Utility.isCurrentSever((Context) activityRef.get()) ? PostView.class : PostViewOld.class);
                                        intent.putExtra("action", "Posts");
                                        intent.putExtra("type", 0);
                                        intent.putExtra("id", project.id);
                                        markActivityAsPerformed();
                                        startActivity(intent);
                                    } else if (showTaskFlag && project.isTaskEnabled && landingAction != Constants.PROJECT_ACTIONS_GET_TASKS) {
                                        openTasksScreen(false);
                                    } else if (showChatFlag && project.isChatEnabled && landingAction != Constants.PROJECT_ACTIONS_CHAT) {
                                        openChatScreen();
                                    } else if (showPageFlag && project.isPageEnabled && landingAction != Constants.PROJECT_ACTIONS_GET_PAGES) {
                                        openPagesScreen();
                                    } else if (showMediaGalleryFlag && AppManager.isMangoMediaGallery && landingAction != Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
                                        openMediaGalleryScreen();
                                    } else if (showTrackersFlag && AppManager.isMangoTrackers && landingAction != Constants.PROJECT_ACTIONS_TRACKERS) {
                                        openTrackersScreen();
                                    } else if (showLearnsFlag && AppManager.isMangoLearns && Utility.isServerVersion14_3((Context) activityRef.get()) && Constants.isLMSEnable && landingAction != Constants.PROJECT_ACTIONS_LEARNS) {
                                        openLearnsScreen();
                                    } else {
                                        moduleOpened = false;
                                    }
                                    // The embedded child decides the delayed follow-up below; it
                                    // only runs for link opens that are not from the menu drawer.
                                    Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                                    if (getIntent() != null && !getIntent().hasExtra("from_menu_drawer") && isFromLink && !getResources().getBoolean(R.bool.showCompanyListAsLanding)) {
                                        if (currentActivity instanceof CompanyInfoActivity && moduleOpened) {
                                            mHandler.postDelayed(new DispatchRunnable4(this, 1), 1000L);
                                        }
                                    }
                                }
                            } else {
                                findViewById(R.id.loader_layout).setVisibility(View.GONE);
                                project.isPrivate = true;
                                showJoinLayout();
                                if (!Utility.isServerVersion13_1((Context) activityRef.get())) {
                                    setupProfileHeader();
                                    headerBar.removeAllActionViews();
                                    if (menuDrawer != null) {
                                        if (profileHeaderView != null) {
                                            profileHeaderView.setVisibility(View.GONE);
                                            menuDrawer.setTouchMode(0);
                                        }
                                    }
                                    hasWallTab = false;
                                }
                            }
                        } else {
                            // No team was found, so drawer swiping is turned off with touch mode
                            // 0.
                            if (menuDrawer != null) {
                                menuDrawer.setTouchMode(0);
                            }
                        }
                        break;
                    }
                    case 286: {
                        Message dialogMessage = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(dialogMessage);
                        break;
                    }
                    case 287: {
                        Message dialogMessage = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(dialogMessage);
                        break;
                    }
                    case 283:
                        setResult(1015);
                        markActivityAsPerformed();
                        finish();
                        break;
                }
            }
        }
        return response;
    }

    /**
     * Clears the team's cached data and closes.
     */
    public void handleBackKey() {
        markActivityAsPerformed();
        Utility.cleanProjectData(project);
        finish();
    }

    /**
     * Only a tasks child receives filter actions, and its header is reset first.
     */
    @Override
    public void handleListFilterActions(final int menuItem) {
        if (localActivityManager != null) {
            if (tabHost != null) {
                if (tabHost.getCurrentTabTag() != null) {
                    Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (currentActivity != null) {
                        if (currentActivity instanceof TaskListNewScreen) {
                            setupTasksHeader();
                            ((TaskListNewScreen)currentActivity).handleListFilterActions(menuItem);
                        }
                    }

                }
            }
        }
    }

    @Override
    public void handleListFilterActions(String name) {
        // Do nothing.
    }

    /**
     * Handles what 1 for join, mute and unmute replies; everything else goes to the superclass. A
     * non-null addedProject means the join completed: the user becomes a member, the action list
     * is rebuilt and, on the latest server or for private teams, tabs are rebuilt. Otherwise the
     * server text is shown. Public teams then restart the activity; private teams show the join
     * fragment.
     */
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            int requestType = msg.arg1;
            if (requestType == 126) {
                HashMap param = (HashMap) msg.obj;
                Project addedProject = ((Project) param.get("addedProject"));
                Project selProject = ((Project) param.get("selProject"));
                String successMessage;
                if (addedProject != null) {
                    selProject.isMyGroup = true;
                    successMessage = getString(R.string.str_you_have_joined) + " '" + selProject.name + "' "
                            + (selProject.teamType == 2 ? ConfigurationCache.GroupPluralName : (selProject.teamType == 3 ? ConfigurationCache.DepartmentPluralName : ConfigurationCache.ProjectPluralName)) + " " + getString(R.string.successfully) + ".";

                    Cache.getInstance().buildProjectActionList(getApplicationContext(), addedProject);

                    joinMode = false;
                    setHeaderBarUI(selProject.name);
                    if (isLatestServer || selProject.isPrivate)
                        setupTabs(savedState);
                } else {
                    successMessage = (String) param.get("successString");
                }
                // Private teams record the message as pending for this team id.
                if (selProject != null && selProject.isPrivate) {
                    Cache.jointReqTeamList.put(projectId, successMessage);
                }
                MAToast.makeText((Context) activityRef.get(), successMessage, Toast.LENGTH_SHORT);
                if (!project.isPrivate) {
                    markActivityAsPerformed();
                    finish();
                    Intent intent = getIntent();
                    startActivity(intent);
                } else {
                    showJoinFragment();
                }
            } else if (requestType == 286) {
                if (msg.arg2 == 3) {
                    String successMessage = getResources().getString(R.string.str_mute_response_success);
                    if (project != null && project.isGroup) {
                        // An empty muteEndTime or "0" means no end time. Otherwise it is parsed as
                        // a long and formatted with the local offset, for example "muted until
                        // <time>".
                        if (!(project.muteEndTime.length() == 0 || project.muteEndTime.equals("0"))) {
                            successMessage = getResources().getString(R.string.str_mute_response_success) + " " + getString(R.string.str_until) + " " + TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(Long.parseLong(project.muteEndTime)), "" + TimeUtility.getTimeZoneOffset());
                        }
                    }
                    Utility.showHeaderToast((Context) activityRef.get(), successMessage, Toast.LENGTH_SHORT);
                }
            } else if (requestType == 287) {
                if (msg.arg2 == 3) {
                    Utility.showHeaderToast((Context) activityRef.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
                }
            } else {
                super.handleUI(msg);
            }
        } else {
            super.handleUI(msg);
        }
    }

    /**
     * Only the alpha changes, so the button still receives touches.
     */
    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0f);
    }

    /**
     * HIde upload action from header bar.
     */
    public void hideHeaderBarUploadAction() {
        // Hides the upload button if the header bar has one; otherwise does nothing.
        ImageView uploadActionView = headerBar.getActionBtnByTag(R.drawable.md_upload);
        if (uploadActionView != null) {
            uploadActionView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets children ask whether the parent's onPause has run.
     */
    public boolean isParentOnPauseCalled() {
        return isParentPaused;
    }

    /**
     * Sets the flag on this activity and on the current child, so both treat the next pause as one
     * they caused.
     */
    public void markActivityAsPerformed() {
        isActivityPerformed = true;
        updateChildActivityPerformed();
    }

    /**
     * Routes results to the embedded child by request code and child type. Code 55 (share screen)
     * refreshes the members child. 54 (settings screen) either finishes with 1015 or restarts on
     * 1016. 103 (upload) and the other file or compose codes go to TeamFiles or compose. 1200
     * (media filter) goes to the gallery child. super.onActivityResult always runs last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ProjectDetailsView", "onActivityResult() BEGIN" + requestCode + resultCode);
        switch (requestCode) {
            case 55:
                if (resultCode == Activity.RESULT_OK) {
                    if (localActivityManager != null) {
                        Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                        if (!(currentActivity instanceof ProjectWallScreen) && currentActivity instanceof ProjectMembersScreen) {
                            ((ProjectMembersScreen) currentActivity).refreshTeamMembers();
                        }
                    }
                }
                break;
            case 52:
            case 53:
                if (resultCode == Activity.RESULT_OK) {
                    // Codes 52 and 53 with RESULT_OK clear the cached member list.
                    project.members.clear();
                }
                break;
            case 5000:
            case 5001:
                // Codes 5000 and 5001 clear the team's data and close, whatever the result code.
                Utility.cleanProjectData(project);
                markActivityAsPerformed();
                finish();
                break;
            case 1:
                if (localActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null) {
                    Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (currentActivity != null) {
                        if (currentActivity instanceof TaskListNewScreen) {
                            ((TaskListNewScreen) currentActivity).onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
                break;
            case 103:
            case 107:
            case 6:
            case 8:
            case 2:
                if (localActivityManager != null) {
                    if (tabHost != null) {
                        if (tabHost.getCurrentTabTag() != null) {
                            Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                            if (currentActivity != null) {
                                if (currentActivity instanceof TeamFiles) {
                                    ((TeamFiles) currentActivity).onActivityResult(requestCode, resultCode, data);

                                } else if (currentActivity instanceof MAComposeScreen) {
                                    ((MAComposeScreen) currentActivity).onActivityResult(requestCode, resultCode, data);
                                }
                            }
                        }
                    }
                }
                break;
            case 10001:
            case 40001:
                if (localActivityManager != null) {
                    if (tabHost != null) {
                        if (tabHost.getCurrentTabTag() != null) {
                            Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                            if (currentActivity != null) {
                                if (currentActivity instanceof PostView) {
                                    ((PostView) currentActivity).onActivityResult(requestCode, resultCode, data);
                                } else if (currentActivity instanceof MAComposeScreen) {
                                    ((MAComposeScreen) currentActivity).onActivityResult(requestCode, resultCode, data);
                                }
                            }
                        }
                    }
                }
                break;
            case 54:
                if (resultCode == 1015) {
                    Utility.cleanProjectData(project);
                    markActivityAsPerformed();
                    setResult(1015);
                    finish();
                } else if (resultCode == 1016) {
                    markActivityAsPerformed();
                    finish();
                    startActivity(getIntent());
                }
                break;
            // In the default branch a compose child receives every unmatched result. Otherwise
            // result 3001 with data, or request 1200, is routed by child type.
            default: {
                if (localActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null
                        && localActivityManager.getActivity(tabHost.getCurrentTabTag()) instanceof MAComposeScreen) {
                    Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (currentActivity != null) {
                        if (currentActivity instanceof MAComposeScreen) {
                            ((MAComposeScreen) currentActivity).onActivityResult(requestCode, resultCode, data);
                        }
                    }
                } else if (resultCode == 3001) {
                    if (data != null) {
                        Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                        if (currentActivity != null) {
                            if (currentActivity instanceof MAComposeScreen) {
                                ((MAComposeScreen) currentActivity).onActivityResult(requestCode, resultCode, data);
                            }
                        }
                    }
                } else if (requestCode == 1200) {
                    Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (currentActivity != null) {
                        if (currentActivity instanceof MediaGalleryListActivity) {
                            ((MediaGalleryListActivity) currentActivity).onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches by view id. Header action buttons carry their drawable id as tag, and compose
     * entries carry their label text as tag.
     */
    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.image_action_btn) {
            int actionId = (Integer) view.getTag();
            // The menu button does nothing in join mode. With a MenuDrawer, any state other than 8
            // or 4 opens the menu and those two close it.
            if (actionId == R.drawable.main_menu_logo) {
                if (!joinMode) {
                    Utility.hideKeyboard((Activity) activityRef.get());
                    if (BaseActivity.isBottomNavigationOn) {
                        toggleDrawerLayoutNew();
                    } else {
                        if (menuDrawer != null) {
                            int state = menuDrawer.getDrawerState();
                            if (state != 8 && state != 4) {
                                menuDrawer.openMenu();
                            } else {
                                menuDrawer.closeMenu();
                            }
                        }
                    }
                }
            } else if (actionId == R.drawable.md_upload) {
                // Without image access a not-configured alert is shown instead. The latest server
                // uses ShareScreen with shareValue 230; older ones use UploadImportedDocument.
                if (Utility.canShowImage((Context) activityRef.get())) {
                    Intent intent;
                    if (isLatestServer) {
                        intent = new Intent((Context) activityRef.get(), ShareScreen.class);
                        intent.putExtra("isProject", true);
                        intent.putExtra("shareValue", 230);
                    } else {
                        intent = new Intent(getApplicationContext(), UploadImportedDocument.class);
                        intent.putExtra("isShareFlow", true);
                    }
                    AdvancedDocument doc = null;
                    // The folder is looked up in the master docs list, then in search results.
                    // Only a folder adds path and id extras.
                    if (currentDocId != null && !currentDocId.equalsIgnoreCase("0")) {
                        doc = DocsCache.masterDocsList.get(currentDocId);
                        if (doc == null) {
                            doc = (AdvancedDocument) DocsCache.searchDocsList.getElement(currentDocId);
                        }
                        if (doc != null && doc.isFolder) {
                            Project project = MATeamsCache.getProjectByFolderId(currentDocId);
                            if (project != null) {
                                // Upload access 1 blocks uploads for users who are not the
                                // creator, a domain admin or a team admin. A dialog names the team
                                // when it can be found, and the method returns without starting an
                                // upload.
                                if (project.uploadAccess == 1 && !Engage.felixId.equals(project.creatorID) && !Utility.isDomainAdmin((Context) activityRef.get()) && !project.isTeamAdmin) {
                                    Project p = MATeamsCache.getProject(project.id);
                                    String message = getString(R.string.str_disbale_upload_access);
                                    if (p != null) {
                                        message = String.format(getString(R.string.str_restricted_access), p.name);
                                    }
                                    AlertDialog.Builder alert = new AlertDialog.Builder((Context) activityRef.get(), R.style.customMaterialDialogNoTiitle);
                                    alert.setMessage(message);
                                    alert.setPositiveButton(getString(R.string.ok), new UploadRestrictedDismissListener(this));
                                    AlertDialog d = alert.create();
                                    d.show();
                                    return;
                                }
                            }
                            intent.putExtra("docFolderPath", doc.name);
                            intent.putExtra("folderId", currentDocId);
                        }
                    }
                    markActivityAsPerformed();
                    startActivityForResult(intent, 103);
                } else {
                    UiUtility.showAlertDialog((Activity) activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                }
            } else if (actionId == R.drawable.action_add) {
                // The add button is forwarded to whichever child type is embedded; other child
                // types ignore it.
                if (localActivityManager != null && tabHost != null) {
                    Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (currentActivity instanceof TeamFiles) {

                        ((TeamFiles) currentActivity).showOptionDialog(headerBar);

                    } else if (currentActivity instanceof IdeaListView) {
                        ((IdeaListView) currentActivity).onClick(view);
                    } else if (currentActivity instanceof RoosterReactActivity) {
                        ((RoosterReactActivity) currentActivity).onClick(view);
                    } else if (currentActivity instanceof ProjectMembersScreen) {
                        ((ProjectMembersScreen) currentActivity).onClick(view);
                    } else if (currentActivity instanceof TaskListNewScreen) {
                        ((TaskListNewScreen) currentActivity).onClick(view);
                    }

                }
            } else if (actionId == R.drawable.sort_action) {
                if (localActivityManager != null && tabHost != null) {
                    Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (currentActivity instanceof TeamFiles) {
                        ((TeamFiles) currentActivity).showPopWindowForSortOpt(DocsCache.currentSortPos, headerBar);
                    } else if (currentActivity instanceof TrackersListView) {
                        ((TrackersListView) currentActivity).showSortPopup(view);
                    }
                }
            } else if (actionId == R.drawable.feed_filter) {
                if (localActivityManager != null && tabHost != null) {
                    Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (currentActivity instanceof MediaGalleryListActivity) {
                        // Servers below 14.4 use the child's filter dialog. Newer ones open
                        // MediaFilterActivity with code 1200, and the result is routed back to the
                        // gallery child.
                        if (!Utility.isServerVersion14_4((Context) activityRef.get())) {
                            ((MediaGalleryListActivity) currentActivity).showMediaFilterDialog();
                        } else {
                            Intent intent = new Intent((Context) activityRef.get(), MediaFilterActivity.class);
                            intent.putExtra("projectId", projectId);
                            markActivityAsPerformed();
                            startActivityForResult(intent, 1200);
                        }
                    }
                }
            } else if (actionId == R.drawable.more_action) {
                if (localActivityManager != null && tabHost != null) {
                    Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                    if (currentActivity instanceof MediaGalleryListActivity) {
                        ((MediaGalleryListActivity) currentActivity).showMoreOptionDialog();
                    }
                }
            }
        } else if (resId == R.id.profile_layout) {
            Intent intent = new Intent((Context) activityRef.get(), ProjectSummaryScreen.class);
            intent.putExtra("projectId", project.id);
            intent.putExtra("FROM_LINK", fromLink);
            markActivityAsPerformed();
            startActivity(intent);
            // The profile header opens the summary and also toggles the DrawerLayout if present.
            toggleDrawerLayoutNew();
        } else if (resId == R.id.activity_title_logo || resId == R.id.app_header_logo) {
            markActivityAsPerformed();
            finish();
        } else if (resId == R.id.join_btn) {
            // Guests are refused. Without network nothing happens. A non-null tag means the tap
            // came from the drawer's join footer, so the drawer is toggled closed.
            if (Engage.isGuestUser) {
                MAToast.makeText((Context) activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
            } else if (Utility.isNetworkAvailable((Context) activityRef.get())) {
                if (menuDrawer != null) {
                    menuDrawer.closeMenu();
                } else {
                    if (view.getTag() != null) {
                        toggleDrawerLayoutNew();
                    }
                }
                if (optionsList.getHeaderViewsCount() != 0) {
                    optionsList.removeHeaderView(joinFooterView);
                }
                ProgressDialogHandler.show((FragmentActivity) activityRef.get(), (getString(R.string.processing_str)), true, false, "3");
                // The join request uses request type 126, which cacheModified and handleUI key on.
                RequestUtility.sendTeamJoinRequest((ICacheModifiedListener) activityRef.get(), project, 126);
            }
        } else if (resId == R.id.status_update_btn) {
            openShareScreen(getString(R.string.share_an_update));
        } else if (resId == R.id.send_im_btn) {
            if (fromChat) {
                markActivityAsPerformed();
                finish();
            } else {
                openChatScreen();
            }
        } else if (resId == R.id.compose_title || resId == R.id.compose_image) {
            // Compose entries are matched by label text. The "create a" family splits into wiki,
            // poll, note, post and a final task default. Unmatched labels go to openShareScreen.
            String text = (String) view.getTag();
            if (text.startsWith(getString(R.string.str_create_a))) {
                if (text.equalsIgnoreCase(getString(R.string.create_a_wiki))) {
                    openShareScreen(text);
                } else if (text.equalsIgnoreCase(getString(R.string.str_create_a_poll))) {
                    openShareScreen(text);
                } else if (text.equalsIgnoreCase(getString(R.string.create_a_note))) {
                    UiUtility.showNoteDialog((BaseActivity) activityRef.get(), null, 538);
                } else if (text.equalsIgnoreCase(getString(R.string.str_write_a_post))) {
                    checkActivityInstance();
                    if (project != null) {
                        Intent intent = new Intent((Context) activityRef.get(), ShareScreen.class);
                        intent.putExtra("FILTER_STRING", text);
                        // assign team id if those are enabled in modules and views
                        if (!Utility.isAdhocGroup(project) && project.isPostEnabled && !project.isArchived && (project.isMyGroup || MATeamsCache.projects.contains(project) || (!project.isPrivate))) {
                            intent.putExtra("projectId", project.id);
                        }
                        intent.putExtra("isProject", true);
                        markActivityAsPerformed();
                        startActivityForResult(intent, 55);
                    }
                } else {
                    Intent intent = new Intent((Context) activityRef.get(), AdvancedTaskDetails.class);
                    intent.putExtra("feed_to_task", false);
                    if (project != null && !Utility.isAdhocGroup(project) && !project.isArchived && project.isTaskEnabled && (project.isMyGroup || MATeamsCache.projects.contains(project) || (!project.isPrivate))) {
                        intent.putExtra("createTaskForProjectID", project.id);
                    }
                    markActivityAsPerformed();
                    startActivity(intent);
                }
            } else if (text.equals(getString(R.string.add_to_media_lib))) {
                // The team is preselected for media only when uploads are allowed and the media
                // galleries module is among its preferences.
                if (project != null && Utility.canUploadTeamMedia(project) && project.modulePrefs.contains(getString(R.string.str_media_galleries))) {
                    UiUtility.showAddMediaDialog(this, projectId);
                } else {
                    UiUtility.showAddMediaDialog(this, null);
                }
            } else if (text.equalsIgnoreCase(getString(R.string.add_a_todo))) {
                UiUtility.showAddTODOs((BaseActivity) activityRef.get());
            } else if (text.startsWith(getString(R.string.str_set_reminder))) {
                Intent intent = new Intent((Context) activityRef.get(), RoosterReactActivity.class);
                intent.putExtra("eventID", "");
                intent.putExtra("conv_id", projectId);
                intent.putExtra("screenType", "setreminder");
                markActivityAsPerformed();
                startActivity(intent);
            } else if (text.startsWith(getString(R.string.start_chat))) {
                if (fromChat) {
                    markActivityAsPerformed();
                    finish();
                } else {
                    openChatScreen();
                }
            } else if (text.startsWith(getString(R.string.str_post_photo_video))) {
                String projectFolderId = project != null ? project.folderID : null;
                UiUtility.showTakePhotoVideoDialog((BaseActivity) activityRef.get(), projectFolderId, projectId);
            } else if (text.startsWith(getString(R.string.str_plan_an_event))) {
                // A team with its event category disabled, or a null category list, gets a toast
                // instead of the event screen.
                if (project != null && !Utility.checkTeamEventCategoryIsEnabled()) {
                    Utility.showHeaderToast(EngageApp.baseAppIntsance.get().getApplicationContext(), getString(R.string.str_not_allowed_to_create_event), Toast.LENGTH_LONG);
                } else if (Utility.checkEventCategoryIsNull()) {
                    Utility.showHeaderToast(EngageApp.baseAppIntsance.get().getApplicationContext(), getString(R.string.str_not_allowed_to_create_event), Toast.LENGTH_LONG);
                } else {
                    Intent intent = new Intent((Context) activityRef.get(), RoosterReactActivity.class);
                    intent.putExtra("eventID", "");
                    intent.putExtra("screenType", "createevent");
                    if (project != null && project.isCalendarEnabled) {
                        intent.putExtra("conv_id", project.id);
                        intent.putExtra("conv_name", project.name);
                    }
                    markActivityAsPerformed();
                    startActivity(intent);
                }
            } else {
                openShareScreen(text);
            }
        } else if (resId == R.id.activity_title) {
            if (localActivityManager != null && tabHost != null) {
                Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                if (currentActivity instanceof TeamFiles) {
                    ((TeamFiles) currentActivity).showFlyout();
                } else if (currentActivity instanceof PostView) {
                    ((PostView) currentActivity).showFlyout();
                }
            }
        }
    }

    /**
     * Any open drawer is closed on rotation or other configuration change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (menuDrawer != null) {
            menuDrawer.closeMenu();
        } else if (findViewById(R.id.drawer_layout) != null) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END);
        }
    }

    /**
     * Order matters. activityRef must exist before setMenuDrawer, which registers it as listener
     * and may call refreshOptionsList. Extras are read, the module type is checked, shortcut
     * launches are routed to login when required, and then details load either after the showcase
     * check or at once in join mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<Activity>(this);
        if (BaseActivity.isBottomNavigationOn) {
            setMenuDrawer(R.layout.project_details_layout_navigation);
        } else {
            setMenuDrawer(R.layout.project_details_layout);
        }
        savedState = savedInstanceState;
        Cache.isTeamJoin = false;
        final Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            projectId = extra.getString("projectId");
            joinMode = extra.getBoolean("join");
            isAdhoc = extra.getBoolean("isAdhoc");
            if (extra.containsKey("fromChat")) {
                fromChat = extra.getBoolean("fromChat");
            }
            if (extra.containsKey("FROM_LINK")) {
                fromLink = extra.getBoolean("FROM_LINK");
            }
            if (projectId == null) {
                if (extra.containsKey("ID_FROM_LINK")) {
                    projectId = extra.getString("ID_FROM_LINK");
                }
            }
            if (extra.containsKey("openCalendar")) {
                openCalendarFlag = extra.getBoolean("openCalendar");
            }
            if (extra.containsKey("openMembers")) {
                openMembersFlag = extra.getBoolean("openMembers");
            }
            if (extra.containsKey("openTeamFeeds")) {
                openTeamFeedsFlag = extra.getBoolean("openTeamFeeds");
            }
            if (extra.containsKey("showWiki")) {
                showWikiFlag = extra.getBoolean("showWiki");
            }
            if (extra.containsKey("showPost")) {
                showPostFlag = extra.getBoolean("showPost");
            }
            if (extra.containsKey("showFile")) {
                showFileFlag = extra.getBoolean("showFile");
            }
            if (extra.containsKey("showIdea")) {
                showIdeaFlag = extra.getBoolean("showIdea");
            }
            if (extra.containsKey("showTask")) {
                showTaskFlag = extra.getBoolean("showTask");
            }
            if (extra.containsKey("showChat")) {
                showChatFlag = extra.getBoolean("showChat");
            }
            if (extra.containsKey("showPage")) {
                showPageFlag = extra.getBoolean("showPage");
            }
            if (extra.containsKey("showMediaGallery")) {
                showMediaGalleryFlag = extra.getBoolean("showMediaGallery");
            }
            if (extra.containsKey("showTrackers")) {
                showTrackersFlag = extra.getBoolean("showTrackers");
            }
            if (extra.containsKey("showLearns")) {
                showLearnsFlag = extra.getBoolean("showLearns");
            }

            if (extra.containsKey("mediaGalleryFilters")) {
                mediaFilters = extra.getString("mediaGalleryFilters");
            }
        }
        // Computed once per creation and then read by several later paths.
        isLatestServer = Utility.isLatestServer((Context) activityRef.get()) == 1;
        MATeamsCache.getInstance();
        project = MATeamsCache.getProject(projectId);
        Log.d("ProjectDetailsView", "project :: " + project);
        boolean abort = false;
        if (project == null) {
            // A team not in the cache only aborts when all three team modules are off. Otherwise
            // loading continues and loadProjectDetails resolves it.
            if (!(AppManager.isMangoProjects) && !(AppManager.isMangoGroups) && !(AppManager.isMangoDepartments)) {
                abort = true;
                markActivityAsPerformed();
                finish();
            }

        } else {
            // teamType 1, 2 and 3 are checked against the projects, groups and departments modules
            // respectively.
            if (project.teamType == 1 && !AppManager.isMangoProjects) {
                abort = true;
                markActivityAsPerformed();
                finish();
            } else if (project.teamType == 2 && !AppManager.isMangoGroups) {
                abort = true;
                markActivityAsPerformed();
                finish();
            } else if (project.teamType == 3 && !AppManager.isMangoDepartments) {
                abort = true;
                markActivityAsPerformed();
                finish();
            }
        }
        if (abort) {
            return;
        }
        if (project != null && project.convSubType != null && project.convSubType.equalsIgnoreCase("C")) {
            markActivityAsPerformed();
            finish();
            return;
        }
        noModuleText = (TextView) findViewById(R.id.no_module_enabled_txt);

        // The compose button uses onTouch rather than a click listener.
        findViewById(R.id.compose_btn).setOnTouchListener((View.OnTouchListener) activityRef.get());

        final String action = intent.getAction();
        final boolean lastLoginFlag = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getBoolean("last_logged_in", true);
        // A shortcut launch while the "last_logged_in" preference is true (its default) goes to
        // the login screen instead.
        if ("com.ms.engage.action.SHORTCUT_CLICKED".equals(action) && lastLoginFlag) {
            Intent i = new Intent(getApplicationContext(), LoginView.class);
            i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(i);
            markActivityAsPerformed();
            finish();
            return;
        }
        setHeaderBarUI("");
        if ("com.ms.engage.action.SHORTCUT_CLICKED".equals(action)) {
            // Shortcut launches build the action list here before the header reads it.
            Cache.getInstance().buildProjectActionList(getApplicationContext(), project);
        }

        updateUniversalComposeOptions();
        if (!joinMode) {

            // The showcase is only built when the menu button exists to point at;
            // singleUse("projects") shows it at most once.
            if (headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo) != null) {
                final MaterialShowcaseView showcase = new MaterialShowcaseView.Builder((Activity) activityRef.get())
                        .setGravity(Gravity.RIGHT | Gravity.TOP)
                        .setShapePadding(-10)
                        .setTarget(headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo))
                        .setDismissText(getResources().getString(R.string.showcase_dismiss_text))
                        .setContentText(getResources().getString(R.string.project_showcase_text_one))
                        .setDelay(100)
                        .singleUse("projects") // provide a unique ID used to ensure it is only shown once
                        .setDismissOnTouch(false)
                        .setListener(new ProjectShowcaseListener(this))
                        .show();

                // If the showcase is already hidden 200ms later, details load now.
                mHandler.postDelayed(() -> loadIfShowcaseHidden(this, showcase), 200L);
            }
        } else {
            loadProjectDetails();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the embedded children along with this activity.
        if (localActivityManager != null) {
            localActivityManager.dispatchDestroy(true);
        }
        super.onDestroy();
    }

    /**
     * Menu entries are matched by their tag text against default and configured labels. Private
     * non-members are sent to ProjectDummyActivity for every entry except settings, wikis, files
     * and pages. Otherwise choosing the module already shown only closes the menu, and any other
     * module opens standalone and then toggles the DrawerLayout.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (view.getTag() != null) {
            String name = view.getTag().toString();
            // Example: a private team the user has not joined, entry Members, goes to the dummy
            // screen; entry Files does not.
            boolean isProjectDummyActivity = (!name.equals(getString(Constants.PROJECT_ACTIONS_SETTINGS)) && !name
                    .equals(getString(Constants.PROJECT_ACTIONS_GET_WIKIS)) && !name
                    .equals(getString(Constants.PROJECT_ACTIONS_GET_FILES)) && !name
                    .equals(getString(Constants.PROJECT_ACTIONS_GET_PAGES)))
                    && !project.isMyGroup && project.isPrivate;
            if (isProjectDummyActivity) {
                toggleDrawerLayoutNew();
                Intent intent = new Intent((Context) activityRef.get(), ProjectDummyActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("selTag", name);
                intent.putExtra("selTagIndex", position);
                markActivityAsPerformed();
                startActivity(intent);
            } else {
                if (name.equals(getString(Constants.PROJECT_ACTIONS_GET_TASKS)) || name.equals(TaskCache.taskNamePlural)) {
                    if (!currentTabName.equals(getString(Constants.PROJECT_ACTIONS_GET_TASKS)) && !currentTabName.equals(TaskCache.taskNamePlural)) {
                        TaskCache.initProjectTaskMap();
                        openTasksScreen(false);
                        toggleDrawerLayoutNew();
                    } else {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_GET_FILES)) || name.equals(ConfigurationCache.FilesLabel)) {
                    if (currentTabName.equals(name) || currentTabName.equals(getString(Constants.PROJECT_ACTIONS_GET_FILES))) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        if (Utility.canShowImage((Context) activityRef.get())) {
                            openDocFolder();
                            toggleDrawerLayoutNew();
                        } else {
                            UiUtility.showAlertDialog((Activity) activityRef.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                        }
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_GET_WIKIS)) || name.equals(ConfigurationCache.WikisLabel)) {
                    if (currentTabName.equals(name) || currentTabName.equals(getString(Constants.PROJECT_ACTIONS_GET_WIKIS))) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openPostScreen(2);
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_GET_POSTS)) || name.equals(ConfigurationCache.PostLable)) {
                    if (currentTabName.equals(name) || currentTabName.equals(getString(Constants.PROJECT_ACTIONS_GET_POSTS))) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openPostScreen(1);
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_WALL)) || name.equals(getString(R.string.tab_feeds_str)) || name.equals(ConfigurationCache.InboxLabel)) {
                    if (currentTabName.equals(getString(Constants.PROJECT_ACTIONS_WALL)) || currentTabName.equals(getString(R.string.tab_feeds_str))) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openWallScreen();
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_MEMBERS))) {
                    if (currentTabName.equals(name)) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openMembersScreen();
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_GET_IDEAS))) {
                    if (currentTabName.equals(name)) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openIdeasScreen();
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_SETTINGS))) {
                    if (currentTabName.equals(name)) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        Intent intent = new Intent((Context) activityRef.get(), MAGroupSettingsScreen.class);
                        intent.putExtra("projectId", project.id);
                        markActivityAsPerformed();
                        startActivityForResult(intent, 54);
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_GET_PAGES)) || name.equals(project.pageLable)) {
                    if (currentTabName.equals(getString(Constants.PROJECT_ACTIONS_GET_PAGES)) || currentTabName.equals(project.pageLable)) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openPagesScreen();
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(R.string.share_an_update))) {
                    openShareScreen(name);
                } else if (name.equals(getString(R.string.str_send_im))) {
                    // Non-members choosing send IM get the tasks screen in chat mode instead.
                    if (project.isMyGroup) {
                        if (fromChat) {
                            markActivityAsPerformed();
                            finish();
                        } else {
                            openChatScreen();
                        }
                    } else {
                        openTasksScreen(true);
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(R.string.str_join))) {
                    if (menuDrawer != null) {
                        menuDrawer.closeMenu();
                    } else {
                        toggleDrawerLayoutNew();
                    }
                    if (Engage.isGuestUser) {
                        MAToast.makeText((Context) activityRef.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT);
                    } else {
                        ProgressDialogHandler.show((FragmentActivity) activityRef.get(), (getString(R.string.processing_str)), true, false, "3");
                        RequestUtility.sendTeamJoinRequest((ICacheModifiedListener) activityRef.get(), project, 126);
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_CHAT))) {
                    if (project.isMyGroup) {
                        if (currentTabName.equals(name)) {
                            if (menuDrawer != null) {
                                menuDrawer.closeMenu();
                            } else {
                                toggleDrawerLayoutNew();
                            }
                        } else {
                            openChatScreen();
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openTasksScreen(true);
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_CALENDAR)) || name.equals(getString(R.string.str_calendar))) {
                    // Calendar uses startsWith, so a tab label that begins with the entry text
                    // also counts as the current tab.
                    if (currentTabName.startsWith(name)) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openCalendarScreen();
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_MEDIA_GALLERY)) || name.equals(getString(R.string.str_media_gallery)) || name.equals(ConfigurationCache.mediaGalleryLabel)) {
                    if (currentTabName.equals(name) || currentTabName.equals(getString(Constants.PROJECT_ACTIONS_MEDIA_GALLERY))) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openMediaGalleryScreen();
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_TRACKERS)) || name.equals(getString(R.string.str_trackers_module_title)) || name.equals(ConfigurationCache.TrackersLabel)) {
                    if (currentTabName.equals(name)) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openTrackersScreen();
                        toggleDrawerLayoutNew();
                    }
                } else if (name.equals(getString(Constants.PROJECT_ACTIONS_LEARNS)) || name.equals(getString(R.string.str_learns_module_title)) || name.equals(ConfigurationCache.LearnsLabel)) {
                    if (currentTabName.equals(name)) {
                        if (menuDrawer != null) {
                            menuDrawer.closeMenu();
                        } else {
                            toggleDrawerLayoutNew();
                        }
                    } else {
                        openLearnsScreen();
                        toggleDrawerLayoutNew();
                    }
                }
            }
        }
    }

    /**
     * Back always finishes through handleBackKey. Launches from the menu drawer first restore the
     * saved landing index into MenuDrawer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
                MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
                handleBackKey();
            } else {
                handleBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        Log.d("ProjectDetailsView", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("ProjectDetailsView", "onLowMemory : END");
    }

    /**
     * Builds the expanded compose list. If it has no "More" entry, guests who may chat get a
     * start-chat entry (before the last item in the team health app), chat-disabled teams lose it,
     * and eligible team health app setups get an award entry at the top.
     */
    @Override
    public void onMoreClick() {
        String appsArray[] = Utility.getAppsRelatedShareActions((Context) activityRef.get(), getLandingPageName(), true);
        list = new ArrayList<>(Arrays.asList(appsArray));
        if (!list.contains(getString(R.string.str_more))) {
            if (Engage.isGuestUser && AppManager.isMangoChat && project != null && project.isChatEnabled && project.canGuestDoChat) {
                if (getResources().getBoolean(R.bool.isTeamHealthApp)) {
                    list.add(list.size() - 1, getString(R.string.start_chat));
                } else {
                    list.add(getString(R.string.start_chat));
                }

            } else if (project != null && !project.isChatEnabled) {
                list.remove(getString(R.string.start_chat));
            }

            if (getResources().getBoolean(R.bool.isTeamHealthApp) && Utility.isServerVersionLatest((Context) activityRef.get()) && AppManager.isMangoAwards
                    && ConfigurationCache.allowTeamAwards) {
                if (project != null && (project.isMyGroup || !project.isPrivate)) {
                    if (!project.isSecret) {
                        list.add(0, getString(R.string.str_give_an_award));
                    }
                }
            }
        }
        Utility.openComposeDialog((Activity) activityRef.get(), list).show();
    }

    /**
     * The home button goes to a files, post or learns child when one is embedded; otherwise it
     * acts as back. The superclass is still called afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (localActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null) {
                Activity localActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
                if (localActivity != null) {
                    if (localActivity instanceof TeamFiles) {
                        localActivity.onOptionsItemSelected(item);
                    } else if (localActivity instanceof PostView) {
                        localActivity.onOptionsItemSelected(item);
                    } else if (localActivity instanceof LMSActivity) {
                        localActivity.onOptionsItemSelected(item);
                    } else {
                        handleBackKey();
                    }
                } else {
                    handleBackKey();
                }
            } else {
                handleBackKey();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The flag is set before super.onPause so children checking it during their pause see true.
     * Children are told whether this is a finishing pause.
     */
    @Override
    protected void onPause() {
        isParentPaused = true;
        super.onPause();
        if (localActivityManager != null) {
            localActivityManager.dispatchPause(isFinishing());
        }
    }

    /**
     * Permission results reach a compose child before the superclass sees them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (localActivityManager != null && tabHost != null) {
            Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
            if (currentActivity instanceof MAComposeScreen) {
                ((MAComposeScreen) currentActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Tab selection is not restyled when opened from a link. Cache.isTeamJoin restarts this
     * activity once the user has become a member.
     */
    @Override
    protected void onResume() {
        isParentPaused = false;
        super.onResume();

        if (localActivityManager != null) {
            localActivityManager.dispatchResume();
        }

        if (!fromLink) {
            updateTabSelection();
        }

        if (Cache.isTeamJoin) {
            if (project != null && project.isMyGroup) {
                markActivityAsPerformed();
                finish();
                Cache.isTeamJoin = false;
                Intent intent = getIntent();
                startActivity(intent);
            }
        }
    }

    /**
     * The action list is static, so it is rebuilt for this team on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (project != null) {
            Cache.getInstance().buildProjectActionList((Context) activityRef.get(), project);
        }
        Log.d("ProjectDetailsView", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (localActivityManager != null) {
            localActivityManager.dispatchStop();
        }
    }

    /**
     * Keeps the child resumed and restyles the indicators whenever the tab changes.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (localActivityManager != null) {
            localActivityManager.dispatchResume();
        }
        updateTabSelection();
    }

    /**
     * Press shrinks the compose button, release restores it and opens the dialog with freshly
     * built options, and cancel restores it. The event is always consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int viewId = view.getId();
        if (viewId == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(0.5F).scaleY(0.5F).alpha(1.0F);
                    break;
                case MotionEvent.ACTION_UP:
                    view.animate().scaleX(1.0F).scaleY(1.0F).alpha(0.5F);
                    if (view.getId() == R.id.compose_btn) {
                        updateUniversalComposeOptions();
                        if (UiUtility.isActivityAlive((Activity) activityRef.get())) {
                            Utility.openComposeDialog((Activity) activityRef.get(), list).show();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0F).scaleY(1.0F).alpha(0.5F);
                    break;
            }
        } else {
            super.onTouch(view, event);
        }
        return true;
    }

    /**
     * Sets the title and shows the toolbar, creating the header bar from header_bar the first
     * time.
     */
    public void setHeaderBarName(String name) {
        if (headerBar != null) {
            headerBar.setActivityName(name, (AppCompatActivity) activityRef.get(), true);
            headerBar.toolbar.setVisibility(View.VISIBLE);
        } else {
            if (headerBar == null) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.header_bar);
                headerBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
            }
            headerBar.setActivityName(name, (AppCompatActivity) activityRef.get(), true);
            headerBar.toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears all header actions, then rebuilds them. The given title is kept only when the action
     * list is empty; otherwise it is replaced by the landing module's label, or by "" when details
     * are not loaded. For example, a Files landing for a member gets the sort button and the files
     * label. Pages shows its label only to private non-members. The upload button always ends
     * hidden.
     */
    protected void setHeaderBarUI(String titleString) {
        if (headerBar == null) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.header_bar);
            headerBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        }
        headerBar.removeAllActionViews();
        headerBar.setActivityName(titleString, (AppCompatActivity) activityRef.get(), true);
        if (Cache.tempprojectActionsList.size() > 0) {
            if (project != null && project.isMyGroup && project.landingPageIndex != -1 && ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_FILES ||
                    (Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_CALENDAR)) {
                if ((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex) == Constants.PROJECT_ACTIONS_GET_FILES)
                    headerBar.setTextAwesomeButtonAction(R.drawable.sort_action, R.string.far_fa_exchange, (View.OnClickListener) activityRef.get());
            }
        }

        ((TextView) headerBar.getTitleView()).setSingleLine(true);
        ((TextView) headerBar.getTitleView()).setEllipsize(TextUtils.TruncateAt.END);
        if (Cache.tempprojectActionsList.size() > 0) {
            String landingPage = "";
            if (project != null && project.landingPageIndex != -1 && project.isDetailsAvailable) {
                Integer projectAction = (Integer) Cache.tempprojectActionsList.get(project.landingPageIndex);
                if (projectAction == Constants.PROJECT_ACTIONS_GET_POSTS)
                    landingPage = ConfigurationCache.PostLable;
                else if (projectAction == Constants.PROJECT_ACTIONS_GET_WIKIS)
                    landingPage = ConfigurationCache.WikisLabel;
                else if (projectAction == Constants.PROJECT_ACTIONS_CHAT)
                    landingPage = getString(R.string.str_messenger);
                else if (projectAction == Constants.PROJECT_ACTIONS_GET_PAGES) {
                    if (!project.isMyGroup && project.isPrivate) {
                        landingPage = project.pageLable;
                    }
                } else if (projectAction == Constants.PROJECT_ACTIONS_CALENDAR)
                    landingPage = getString(R.string.str_calendar);
                else if (projectAction == Constants.PROJECT_ACTIONS_WALL)
                    landingPage = getString(R.string.str_feeds_module_title);
                else if (projectAction == Constants.PROJECT_ACTIONS_MEDIA_GALLERY) {
                    landingPage = ConfigurationCache.mediaGalleryLabel;
                } else if (projectAction == Constants.PROJECT_ACTIONS_TRACKERS) {
                    landingPage = ConfigurationCache.TrackersLabel;
                } else if (projectAction == Constants.PROJECT_ACTIONS_LEARNS) {
                    landingPage = ConfigurationCache.LearnsLabel;
                } else if (projectAction == Constants.PROJECT_ACTIONS_GET_FILES) {
                    landingPage = ConfigurationCache.FilesLabel;
                } else {
                    landingPage = getString((Integer) Cache.tempprojectActionsList.get(project.landingPageIndex));
                }
            }

            headerBar.setActivityName(landingPage, (AppCompatActivity) activityRef.get(), true);
        }
        if (BaseActivity.isBottomNavigationOn) {
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());
        } else {
            headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) activityRef.get());
        }

        TextView actionButton = headerBar.getActionBtnTextByTag(R.drawable.main_menu_logo);
        if (actionButton != null && menuDrawer != null) {
            actionButton.setVisibility(View.VISIBLE);
            menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
                @Override
                public void onDrawerStateChange(int oldState, int newState) {
                    if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                        refreshOptionsList();
                    }
                }
            });
        }
        ImageView actionView = headerBar.getActionBtnByTag(R.drawable.md_upload);
        if (actionView != null) {
            actionView.setVisibility(View.GONE);
        }
    }

    /**
     * With bottom navigation the layout comes from the superclass, the list sits in nav_view, and
     * it is filled at once. Otherwise a right-side MenuDrawer wraps the layout with the team
     * modules menu.
     */
    @Override
    protected void setMenuDrawer(int resId) {
        if (BaseActivity.isBottomNavigationOn) {
            super.setMenuDrawer(resId);
            optionsList = (ListView) findViewById(R.id.nav_view).findViewById(R.id.options_list_id);
            optionsList.setOnItemClickListener((AdapterView.OnItemClickListener) activityRef.get());
            refreshOptionsList();
        } else {
            menuDrawer = MenuDrawer.attach((Activity) BaseActivity.baseIntsance.get(), 1, Position.RIGHT);
            menuDrawer.setContentView(resId);
            View menuView = getLayoutInflater().inflate(R.layout.team_modules_right_drawer, null);
            menuDrawer.setMenuView(menuView);
            optionsList = (ListView) menuDrawer.findViewById(R.id.options_list_id);
            optionsList.setOnItemClickListener((AdapterView.OnItemClickListener) activityRef.get());
        }
    }

    @Override
    public void setFilterListActions(String menuItemName) {

    }

    @Override
    public void showComposeBtn() {
        // Restores full opacity.
        findViewById(R.id.compose_btn).setAlpha(1.0f);
    }

    /**
     * Display upload action on header bar.
     */
    public void showHeaderBarUploadAction() {
        ImageView uploadActionView = headerBar.getActionBtnByTag(R.drawable.md_upload);
        if (uploadActionView != null) {
            uploadActionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only works with the DrawerLayout. Opening rebuilds the action list and the module menu;
     * closing does neither. With a MenuDrawer layout it does nothing.
     */
    protected void toggleDrawerLayoutNew() {
        if (findViewById(R.id.drawer_layout) != null) {
            if (((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END)) {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END);
            } else {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.END);
                if (project != null) {
                    Cache.getInstance().buildProjectActionList((Context) activityRef.get(), project);
                }
                refreshOptionsList();
            }
        }

    }

    /**
     * Marks the current child so it treats the next pause as caused by its parent. Compose and
     * calendar children only get isActivityPerformed. The media gallery check is a separate test
     * after the chain.
     */
    public void updateChildActivityPerformed() {
        if (localActivityManager != null && tabHost != null && tabHost.getCurrentTabTag() != null) {
            Activity currentActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());
            if (currentActivity != null) {
                if (currentActivity instanceof ProjectWallScreen) {
                    ((ProjectWallScreen) currentActivity).isActivityPerformed = true;
                    ((ProjectWallScreen) currentActivity).isKeyPressed = true;
                } else if (currentActivity instanceof ProjectMembersScreen) {
                    ((ProjectMembersScreen) currentActivity).isActivityPerformed = true;
                    ((ProjectMembersScreen) currentActivity).isKeyPressed = true;
                } else if (currentActivity instanceof ProjectSummaryScreen) {
                    ((ProjectSummaryScreen) currentActivity).isActivityPerformed = true;
                    ((ProjectSummaryScreen) currentActivity).isKeyPressed = true;
                } else if (currentActivity instanceof TaskListNewScreen) {
                    ((TaskListNewScreen) currentActivity).isActivityPerformed = true;
                    ((TaskListNewScreen) currentActivity).isKeyPressed = true;
                } else if (currentActivity instanceof TeamFiles) {
                    ((TeamFiles) currentActivity).isActivityPerformed = true;
                    ((TeamFiles) currentActivity).isKeyPressed = true;
                } else if (currentActivity instanceof PostView) {
                    ((PostView) currentActivity).isActivityPerformed = true;
                    ((PostView) currentActivity).isKeyPressed = true;
                } else if (currentActivity instanceof CompanyInfoActivity) {
                    ((CompanyInfoActivity) currentActivity).isActivityPerformed = true;
                    ((CompanyInfoActivity) currentActivity).isKeyPressed = true;
                } else if (currentActivity instanceof IdeaListView) {
                    ((IdeaListView) currentActivity).isActivityPerformed = true;
                    ((IdeaListView) currentActivity).isKeyPressed = true;
                } else if (currentActivity instanceof MAComposeScreen) {
                    ((MAComposeScreen) currentActivity).isActivityPerformed = true;
                } else if (currentActivity instanceof RoosterReactActivity) {
                    ((RoosterReactActivity) currentActivity).isActivityPerformed = true;
                }
                if (currentActivity instanceof MediaGalleryListActivity) {
                    ((MediaGalleryListActivity) currentActivity).isActivityPerformed = true;
                    ((MediaGalleryListActivity) currentActivity).isKeyPressed = true;
                }
            }
        }
    }

    /**
     * Called from outside to record the folder the upload action should target.
     */
    public void updateCurrentDocId(String docId) {
        currentDocId = docId;
    }
}
