/*
 * Shows an alphabet-indexed list of teams of one kind, chosen by whichTeam ("GRP", "PRJ", "OPP" or
 * "DEP"), narrowed by listFilterIndex (0, 1 or 2 pick the getMy*, getAll* or getPinned* lists of
 * MATeamsCache) and optionally by a per-type category id. Teams come from the in-memory
 * MATeamsCache, which is filled either from the local database through ProjectsTable.loadToCache
 * or by server requests sent through RequestUtility. Results arrive in cacheModified,
 * gotProjectList, UIStale and gotPush, which mostly post Message codes to mHandler; handleUI then
 * reselects the projects vector and rebuilds the adapter through buildProjectsView2. Listeners are
 * paired across the lifecycle: the push notifier and the project-list listener are removed in
 * onStop, and the feed-count listener registered in onResume is removed in onPause. The projects
 * field, listFilterIndex and static Cache fields such as projectsRequestResponse and the selected
 * category ids are the state these methods share.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IGotProjectsList;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.IndexFastScrollRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * One activity instance serves as the listener for push, project-list, feed-count, refresh, header
 * drop-down and load-more callbacks; each registration passes activityRef.get() cast to the needed
 * interface, so those casts only succeed while this class keeps implementing every one of them.
 */
@SuppressLint("NewApi")
public class ProjectsListViewOld extends EngageBaseActivity implements IPushListener, IPushNotifier, IGotProjectsList, IUpdateFeedCountListener
                                                                    ,SwipeRefreshLayout.OnRefreshListener, OnHeaderItemClickListener, OnLoadMoreListener, HeaderDecoratable {

    /**
     * Request code shared by onItemClick for both the team detail screen and FilterProjectList;
     * onActivityResult reloads the full list of the current type when either returns result code
     * 1015.
     */
    public static final int           PROJECT_DETAIL_VIEW                  = 40;

    /**
     * A weak reference to this activity, used as context and listener.
     */
    private WeakReference             activityRef;
    /**
     * Holds the last error text, filled from a push "text" field in gotPush or from
     * mResponse.errorString in cacheModified; the -138 branch of handleUI shows it as a toast.
     */
    private String                    errorString                          = "";

    private SwipeRefreshLayout        swipeRefreshLayout;

    /**
     * The vector the adapter displays; it is reassigned to whichever MATeamsCache vector matches
     * whichTeam and listFilterIndex, and many methods call size() or isEmpty() on it without a
     * null check.
     */
    private Vector projects                             = new Vector();
    private IndexFastScrollRecyclerView listView;
    /**
     * Share actions offered by the compose button; when empty, onCreate hides the button,
     * otherwise onTouch passes them to the compose dialog.
     */
    private ArrayList                shareActions;
    /**
     * Read from the PULSE_PREF key "temp_import_doc_path"; while it is non-null the resume and
     * service-start paths build the list directly and skip displayProjects2.
     */
    private String                    tempImportDocPath                    = null;
    public Toolbar toolbar;
    public MAToolBar headerBar;
    /**
     * Team kind code; defaults to projects and is replaced by the "whichTeam" or "whichTeam1"
     * intent extra. getTeamTypeName, getFilterCatID and the per-type preference keys all branch on
     * it.
     */
    public String whichTeam = "PRJ";
    /**
     * Filled from MATeamsCache.searchProjectsList when a successful type-291 message arrives, and
     * displayed when a successful type-38 message arrives.
     */
    private MModelVector searchResults = new MModelVector();
    /**
     * True when the last ProjectsTable.loadToCache call in loadTeamsFromCache reported success;
     * lets displayProjects2 render before Cache.isCompleteProjectListFetched is set.
     */
    private boolean loadedFromDb;
    private EditText                  filterEditText;
    /**
     * 0, 1 or 2 select the my, all or pinned cache lists; persisted per type under group_filter,
     * project_filter or dept_filter. onActivityResult sets it to -1 briefly so
     * handleListFilterActions sees a change.
     */
    private int listFilterIndex = 0;
    /**
     * In search mode onItemClick reads the tapped team from MATeamsCache.getProjects(position)
     * instead of projects. hasFilterAction decides whether the category filter button is added to
     * the header.
     */
    private boolean isSearchMode, hasFilterAction;

    /**
     * Set once in onCreate; when true, updateHeaderTitle shows a my/all/pinned drop-down instead
     * of a plain title.
     */
    private boolean                   isLatestServer;

    /**
     * Builds the header and list, decides whichTeam and the starting filter from intent extras and
     * preferences, fills projects from the cache or the database, and sends whatever server
     * request is needed when nothing is available locally. An intent with action VIEW carries a
     * team id as its data string and is forwarded straight to ProjectDetailsView, after which this
     * activity finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("ProjectsListViewOld", "onCreate() - onCreate ");
        setMenuDrawer(R.layout.projects_list_layout);

        // Created before any listener registration below, since every registration and context
        // cast reads it.
        activityRef = new WeakReference(this);

        toolbar = (Toolbar) findViewById(R.id.header_bar);
        headerBar = new MAToolBar((AppCompatActivity)(activityRef.get()), toolbar);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, (Context) activityRef.get());

        // Touches on the compose button go to onTouch, which fades it and opens the compose
        // dialog.
        findViewById(R.id.compose_btn).setOnTouchListener((View.OnTouchListener) activityRef.get());

        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            Bundle extras = intent.getExtras();
            openScreenFromPendingIntent(intent);
            if(extras.getString("whichTeam") != null){
                whichTeam = extras.getString("whichTeam");
            }

            // Checked after "whichTeam", so when both extras are present "whichTeam1" wins.
            if(extras.getString("whichTeam1") != null){
                whichTeam = extras.getString("whichTeam1");
            }

            // The presence of the "all" key alone forces an immediate all-teams request with the
            // spinner shown; its boolean value only decides whether the index becomes 1. Without
            // the key the saved filter for the type is restored, and "OPP" has no saved key so it
            // keeps 0.
            if(extras.containsKey("all")){
                if(extras.getBoolean("all",false)){
                    listFilterIndex = 1;
                }
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                RequestUtility.sendAllGroupsRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), getTeamTypeName());
            }else{
                if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP"))
                    listFilterIndex = PulsePreferencesUtility.INSTANCE.get((Context)activityRef.get()).getInt("group_filter", 0);
                else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ"))
                    listFilterIndex = PulsePreferencesUtility.INSTANCE.get((Context)activityRef.get()).getInt("project_filter", 0);
                else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP"))
                    listFilterIndex = PulsePreferencesUtility.INSTANCE.get((Context)activityRef.get()).getInt("dept_filter", 0);
            }
        }


        // Utility.isLatestServer returns an int; only the value 1 counts as true.
        isLatestServer = (Utility.isLatestServer((Context) activityRef.get()) == 1);

        listView = (IndexFastScrollRecyclerView) findViewById(R.id.projects_list_id);
        UiUtility.setRecyclerDecoration(listView, R.id.empty_list_label, (Activity) activityRef.get(), swipeRefreshLayout);
        UiUtility.addAlphabetIndexToRecycler(listView);

        // Undone by Cache.unRegisterGotProjectListener in onStop and repeated in
        // onServiceStartCompleted.
        Cache.registerGotProjectListener((IGotProjectsList) activityRef.get());

        // Without a running PushService nothing is loaded here; onServiceStartCompleted does the
        // loading later.
        if (PushService.isRunning) {

            if (Cache.isCompleteProjectListFetched) {

                // Only the my filter is filled directly; for indexes 1 and 2 projects is still the
                // initial empty vector here, which is why index 1 falls into the empty-list branch
                // below.
                if (listFilterIndex == 0){
                    if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")){
                        projects = MATeamsCache.getMyGroups();
                    }else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                        projects = MATeamsCache.getMyProjects();
                    } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP")){
                        projects = MATeamsCache.getMyOpportunities();
                    } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")){
                        projects = MATeamsCache.getMyDepartments();
                    }
                }

                // Under the pinned filter the list is taken from the cache, and a pinned request
                // is sent only when that yields an empty list.
                if (listFilterIndex == 2) {
                    loadTeamsFromCache();

                    if((projects != null) && (projects.size() == 0)){
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        RequestUtility.sendPinnedGroupsRequest((ICacheModifiedListener)activityRef.get(), getApplicationContext(), getTeamTypeName());
                    }
                }else if((projects == null) || projects.isEmpty()){
                    listFilterIndex = 1;
                    updateHeaderTitle();
                    loadTeamsFromCache();

                    if((projects != null) && (projects.size() == 0)){
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        if (getFilterCatID().equals("0")) {
                            RequestUtility.sendAllGroupsRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), getTeamTypeName());
                        } else {
                            MATeamsCache.allFilteredProjects.clear();
                            requestGroups();
                        }
                    }
                }

                // The intent null checks guard getAction and getDataString; the action list for
                // the team is built before the detail screen opens.
                if ("android.intent.action.VIEW".equals(intent != null ? intent.getAction() : null)) {
                    isSearchMode = false;
                    String projectId = intent != null ? intent.getDataString() : "";

                    Project conversation = MATeamsCache.getProject(projectId);
                    Cache.getInstance().buildProjectActionList(getApplicationContext(), conversation);

                    Intent projectDetail = new Intent((Context) activityRef.get(), ProjectDetailsView.class);
                    projectDetail.putExtra("projectId", projectId);
                    startActivity(projectDetail);
                    isActivityPerformed = true;
                    finish();
                }
            } else {
                // Before the complete list is known, teams are read from the local database under
                // Cache.lock; load errors are swallowed and the database is closed in finally,
                // leaving isCacheInMemory false.
                isSearchMode = false;
                boolean isCacheInMemory = false;

                SQLiteDatabase database = null;

                synchronized (Cache.lock) {
                    try {
                        DBManager manager = new DBManager((Context) activityRef.get());
                        database = manager.getReadableDatabase();

                        // load the teams from the database into the cache
                        isCacheInMemory = ProjectsTable.loadToCache(database);
                    } catch (Exception ex) {
                    } finally {
                        if (database != null)
                            database.close();
                    }

                    if (MATeamsCache.projects.isEmpty() || !isCacheInMemory) {

                        // A value of 1 is what refreshTeams and onLoadMore set just before
                        // sending, so no second request is sent while that flag stands.
                        if (Cache.projectsRequestResponse != 1) {

                                requestGroups();
                        }
                    }
                }
            }
        }

        // load group from server for filter of category id...
        if (!getFilterCatID().equals("0")) {
            // Runs whether or not the push service is up: an active category filter with an empty
            // filtered cache always triggers a fresh request.
            if ((MATeamsCache.allFilteredProjects != null) && (MATeamsCache.allFilteredProjects.size() == 0)) {
                requestGroups();
            }
        }

        showEmptyLabel();
        setupSearchBox();
        // Compares the stored current-version preference, defaulting to "0.0", with the threshold
        // string in the call; a result of zero or more enables the filter button.
        hasFilterAction =  PreferenceHtmlUtils.compareStoredString(PulsePreferencesUtility.INSTANCE, (Context)activityRef.get(), "mangoapps_current_version", "0.0","12.93") > -1 ? true : false;

        headerBar.setWhatsNewIcon((View.OnClickListener) activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        if(hasFilterAction){
            headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, (View.OnClickListener) activityRef.get());
        }

        // Signed-in users get the create button only with the matching permission for groups or
        // projects; departments and opportunities never get one here. A null whichTeam falls back
        // to the fixed "Opportunities" title.
        if (!Engage.isGuestUser) {
            if(whichTeam != null) {
                findViewById(R.id.createTeamLayout).setVisibility(View.GONE);

                if(AppManager.canCreateGroup && whichTeam.equalsIgnoreCase("GRP")){
                    headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, (View.OnClickListener) activityRef.get());
                }else if(AppManager.canCreateProject && whichTeam.equalsIgnoreCase("PRJ")){
                    headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, (View.OnClickListener) activityRef.get());
                }
                updateHeaderTitle();
            } else {
                headerBar.setActivityName("Opportunities", (AppCompatActivity) activityRef.get());
            }
        }else {
            if((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                headerBar.setActivityName(ConfigurationCache.GroupLabel, (AppCompatActivity) activityRef.get());
            }else if((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                headerBar.setActivityName(ConfigurationCache.ProjectLabel, (AppCompatActivity) activityRef.get());
            }else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                headerBar.setActivityName(ConfigurationCache.DepartmentLabel, (AppCompatActivity) activityRef.get());
            }
        }

        shareActions = new ArrayList<String>(Arrays.asList(Utility.getAppsRelatedShareActions((Context)activityRef.get())));
        if (shareActions.isEmpty()) {
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
        }
        // Runs last, so on a server where isLatestServer is true the header ends with the
        // drop-down, replacing any plain title set above, guest branch included.
        updateHeaderTitle();

        Log.d("ProjectsListViewOld", "onCreate() - end");
    }

    /**
     * Recreates the weak reference if it is missing or cleared, registers the push notifier,
     * refreshes unread counts and colours the filter button: highlighted when a category id other
     * than "0" is selected for this type, default colour otherwise.
     */
    @Override
    protected void onStart() {
        Log.d("ProjectsListViewOld", "onStart() - begin");
        if (activityRef == null || activityRef.get() == null)
            activityRef = new WeakReference(this);
        super.onStart();

        if (PushService.isRunning) {
            PushService cService = PushService.getPushService();

            if (cService != null) {
                // Registered here and removed again in onStop. The IM listener is set in
                // onResume and removed in onPause.
                cService.registerPushNotifier((IPushNotifier) activityRef.get());
            }

            // Posts -133, which the matching handleUI branch uses to redraw the what's-new icon
            // counts.
            updateCounts();
        }

        if(headerBar != null && hasFilterAction) {
            String selectedCategoryId = getFilterCatID();
            TextView btnFilter = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
            if(btnFilter != null) {
                if (!selectedCategoryId.equals("0"))
                    btnFilter.setTextColor(ContextCompat.getColor((Context)activityRef.get(), R.color.unreadCountColor));
                else
                    btnFilter.setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.header_bar_icon_txt_color));
            }
        }
        Log.d("ProjectsListViewOld", "onStart() - end");
    }

    /**
     * Repeats the header and data setup once the push service is up, since onCreate skips loading
     * while it is not running. Unlike onCreate it always takes the my list when the complete list
     * is fetched, and it also requests colleagues when colleaguesRequestResponse is not 1 and they
     * are not cached. It then routes by intent action: SEARCH shows the current vector in search
     * mode, a pending import path shows all teams of the type, and any other case goes through
     * displayProjects2.
     */
    @Override
    public void onServiceStartCompleted(){
        Log.d("ProjectsListViewOld", "onServiceStartCompleted() :: BEGIN");
        super.onServiceStartCompleted();

        toolbar = (Toolbar) findViewById(R.id.header_bar);
        headerBar = new MAToolBar((AppCompatActivity)(activityRef.get()), toolbar);

        Intent intent = getIntent();
        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){
                if(extras.getString("whichTeam") != null){
                    whichTeam = extras.getString("whichTeam");
                }
            }
        }

        if (!Engage.isGuestUser) {
            if(whichTeam != null) {
                updateHeaderTitle();
            } else {
                headerBar.setActivityName("Opportunities", (AppCompatActivity) activityRef.get());
            }
        }
        else {
            if((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                headerBar.setActivityName(ConfigurationCache.GroupLabel, (AppCompatActivity) activityRef.get());
            }else if((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                headerBar.setActivityName(ConfigurationCache.ProjectLabel, (AppCompatActivity) activityRef.get());
            }else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                headerBar.setActivityName(ConfigurationCache.DepartmentLabel, (AppCompatActivity) activityRef.get());
            }
        }

        headerBar.setWhatsNewIcon((View.OnClickListener) activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);

        Cache.registerGotProjectListener((IGotProjectsList) activityRef.get());
        if (Cache.isCompleteProjectListFetched) {
            if((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                projects = MATeamsCache.getMyGroups();
            }else if((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                projects = MATeamsCache.getMyProjects();
            } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP")){
                projects = MATeamsCache.getMyOpportunities();
            } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")){
                projects = MATeamsCache.getMyDepartments();
            }

            if ("android.intent.action.VIEW".equals(intent != null ? intent.getAction() : null)) {
                isSearchMode = false;
                String projectId = intent != null ? intent.getDataString() : "";

                // open the team details view
                Project project = MATeamsCache.getProject(projectId);
                Cache.getInstance().buildProjectActionList(getApplicationContext(), project);

                Intent convIntent = new Intent((Context)activityRef.get(), ProjectDetailsView.class);
                convIntent.putExtra("projectId", projectId);
                isActivityPerformed = true;
                startActivity(convIntent);
                finish();
            }
        } else {
            isSearchMode = false;
            boolean isCacheInMemory = false;

            SQLiteDatabase database = null;

            try {
                DBManager manager = new DBManager((Context)activityRef.get());
                database = manager.getReadableDatabase();

                // load the teams from the database into the cache
                isCacheInMemory = ProjectsTable.loadToCache(database);
            } catch (Exception ex) {
            } finally {
                if (database != null)
                    database.close();
            }

            // Sent when the cache is still empty or the database load did not succeed.
            if (MATeamsCache.projects.isEmpty() || !isCacheInMemory) {
                //send a refresh projects request to the server
                requestGroups();
            }

            if (Cache.colleaguesRequestResponse != 1 && !Cache.colleaguesCached) {
                // send a refresh colleagues request to the server
                RequestUtility.sendColleaguesRequest((ICacheModifiedListener)activityRef.get(), getApplicationContext());
            }
        }

        // Registered here as well as in onStart; onStop removes it.
        PushService cService = PushService.getPushService();
        if (cService != null) {
            cService.registerPushNotifier((IPushNotifier)activityRef.get());
        }

        if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
            isSearchMode = false;
        } else if ("android.intent.action.SEARCH".equals(getIntent().getAction())) {
            isSearchMode = true;
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
            // In search mode the adapter is built with true, and onItemClick looks the tapped team
            // up by position in MATeamsCache.getProjects.
            buildProjectsView2((Vector) projects, isSearchMode);
        } else {
            isSearchMode = false;
            Bundle b = getIntent().getExtras();

            if(b != null) {
                // The import path must be stored and a "whichTeam" extra given before the whole
                // set of the type is shown.
                tempImportDocPath = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("temp_import_doc_path", null);
                if(tempImportDocPath != null) {
                    if(b.getString("whichTeam") != null && whichTeam != null && whichTeam.trim().length() > 0) {
                        loadAllTeams();

                        buildProjectsView2((Vector) projects, isSearchMode);
                    }
                }
            }

            // displayProjects2 runs only when no import path is pending, so the import flow keeps
            // the unfiltered list built above.
            if(tempImportDocPath == null) {
                displayProjects2();
            }
        }
        Log.d("ProjectsListViewOld", "onServiceStartCompleted() :: END");
    }

    /**
     * Reloads projects through loadTeamsFromCache, then renders only once the complete list is
     * fetched or the database load succeeded. A non-empty list, or any list while a category
     * filter is active, is shown directly. An empty list keeps the spinner while
     * projectsRequestResponse is 1 or -1, and for 2 or 3 reselects the list by type and filter and
     * sets the empty-list message.
     */
    private void displayProjects2(){
        loadTeamsFromCache();
        Log.d("ProjectsListViewOld", "displayProjects() :: BEGIN "+Cache.isCompleteProjectListFetched + " - "+loadedFromDb);
        Log.d("ProjectsListViewOld", "displayProjects() :: BEGIN Cache.projectsRequestResponse"+Cache.projectsRequestResponse +" - "+projects.size());
        if(Cache.isCompleteProjectListFetched || loadedFromDb){
            if (projects.size() > 0) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);

                swipeRefreshLayout.setRefreshing(false);
                buildProjectsView2((Vector) projects, isSearchMode);

            } else if (!getFilterCatID().equals("0")) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);

                swipeRefreshLayout.setRefreshing(false);
                buildProjectsView2((Vector) projects, isSearchMode);
            } else {
                if (Cache.projectsRequestResponse == 1 || Cache.projectsRequestResponse == -1) {
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                } else if (Cache.projectsRequestResponse == 3 || Cache.projectsRequestResponse == 2) {
                    if (((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) ) {

                        if (listFilterIndex == 1){
                            projects = MATeamsCache.getAllGroups();
                        } else if (listFilterIndex == 2){
                            projects = MATeamsCache.getPinnedGroups();
                        } else {
                            projects = MATeamsCache.getMyGroups();
                        }

                        if(projects.size() == 0){
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            // Example: at index 2 the message joins no_txt, the lowercased unwatch
                            // string, the group plural name and available_txt with spaces; at
                            // index 0 or 1 the unwatch part is left out.
                            showEmptyMessage(getString(R.string.no_txt)+" "+(listFilterIndex == 2 ? getString(R.string.unwatch).toLowerCase()+" " : "")+ConfigurationCache.GroupPluralName+" "+getString(R.string.available_txt));
                        }
                        // The list is rebuilt even when empty, always with search mode off.
                        buildProjectsView2((Vector) projects, false);
                    } else if (((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) ) {
                        if (listFilterIndex == 1){
                            projects = MATeamsCache.getAllProjects();
                        } else if (listFilterIndex == 2){
                            projects = MATeamsCache.getPinnedProjects();
                        } else {
                            projects = MATeamsCache.getMyProjects();
                        }

                        if(projects.size() == 0){
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            showEmptyMessage(getString(R.string.no_txt)+" "+(listFilterIndex == 2 ? getString(R.string.unwatch).toLowerCase()+" " : "")+ConfigurationCache.ProjectPluralName+" "+getString(R.string.available_txt));
                        }
                        buildProjectsView2((Vector) projects, false);
                    } else if ((( whichTeam != null) && whichTeam.equalsIgnoreCase("OPP"))   ) {
                        if (listFilterIndex == 1){
                            projects = MATeamsCache.getAllOpportunities();
                        } else if (listFilterIndex == 2){
                            projects = MATeamsCache.getPinnedOpportunities();
                        } else {
                            projects = MATeamsCache.getMyOpportunities();
                        }

                        if(projects.size() == 0){
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            showEmptyMessage(getString(R.string.no_txt)+" "+(listFilterIndex == 2 ? getString(R.string.unwatch).toLowerCase()+" " : "")+"Opportunities"+" "+getString(R.string.available_txt));
                        }
                        buildProjectsView2((Vector) projects, false);
                    } else if ((( whichTeam != null) && whichTeam.equalsIgnoreCase("DEP"))   ) {
                        if (listFilterIndex == 1){
                            projects = MATeamsCache.getAllDepartments();
                        } else if (listFilterIndex == 2){
                            projects = MATeamsCache.getPinnedDepartments();
                        } else {
                            projects = MATeamsCache.getMyDepartments();
                        }

                        if(projects.size() == 0){
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            showEmptyMessage(getString(R.string.no_txt)+" "+(listFilterIndex == 2 ? getString(R.string.unwatch).toLowerCase()+" " : "")+ConfigurationCache.DepartmentPluralName+" "+getString(R.string.available_txt));
                        }
                        buildProjectsView2((Vector) projects, false);
                    }
                }
            }
        }
        Log.d("ProjectsListViewOld", "displayProjects() :: END ");
    }

    /**
     * Clears the IM listener and the feed-count listener set in onResume, so neither callback
     * reaches a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PushService cService = PushService.getPushService();

        if (cService != null) {
            cService.setGotIMListener(null);
        }
        unRegisterFeedCountListener();
    }

    /**
     * Removes the push notifier added in onStart and onServiceStartCompleted and the project-list
     * listener registered in onCreate.
     */
    @Override
    protected void onStop() {
        Log.d("ProjectsListViewOld", "onStop() - begin");
        PushService cService = PushService.getPushService();

        if (cService != null) {
            cService.unRegisterPushNotifier((IPushNotifier)activityRef.get());
        }

        Cache.unRegisterGotProjectListener();
        super.onStop();
        Log.d("ProjectsListViewOld", "onStop() - end");
    }

    /**
     * With the push service running, sets the IM listener, registers for feed counts and refreshes
     * counts; then, unless the intent action is VIEW, it re-renders: SEARCH redraws the current
     * vector, a pending import path redraws the my list of the type, and otherwise
     * displayProjects2 runs and the search field is reset.
     */
    @Override
    protected void onResume() {
        Log.d("ProjectsListViewOld", "onResume() :: BEGIN ");
        super.onResume();

        if (PushService.isRunning) {
            PushService cService = PushService.getPushService();
            if (cService != null) {
                // register for all messages
                cService.setGotIMListener((IGotIMPushCallback) activityRef.get());
            }
            registerFeedCountListener((IUpdateFeedCountListener) activityRef.get());
            updateCounts();
        }

        if (PushService.isRunning && !"android.intent.action.VIEW".equals(getIntent().getAction())) {

            if("android.intent.action.SEARCH".equals(getIntent().getAction())) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
                buildProjectsView2((Vector) projects, isSearchMode);
            } else {

                Bundle b = getIntent().getExtras();

                if(b!=null){
                    tempImportDocPath = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("temp_import_doc_path", null);
                    if(tempImportDocPath!=null) {

                        if(b.getString("whichTeam") != null && whichTeam != null && whichTeam.trim().length() > 0) {

                            if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                                projects = MATeamsCache.getMyGroups();
                            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                                projects = MATeamsCache.getMyProjects();
                            } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP")){
                                projects = MATeamsCache.getMyOpportunities();
                            } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")){
                                projects = MATeamsCache.getMyDepartments();
                            }

                            buildProjectsView2((Vector) projects, isSearchMode);
                        }
                    }
                }

                if(tempImportDocPath == null){
                    displayProjects2();

                    // Clears the search text and attaches a new debounced search listener after
                    // each redraw.
                    updateFilterUI();
                }
            }
        }

        // reload the pinned teams from the cache
        if(listFilterIndex == 2){
            // Only the projects field is refreshed here; the adapter keeps its vector until the
            // next buildProjectsView2 call.
            loadTeamsFromCache();
        }

        Log.d("ProjectsListViewOld", "onResume() :: END ");
    }

    /**
     * Handles three request codes: the detail screens (reload all teams on result 1015), the
     * category chooser started with code 8 from onClick, and code 101, whose result 102 is passed
     * on to this activity's caller before finishing. super is called last for every code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("ProjecActionView", "onActivityResult():: resultCode - " + resultCode + " , requestCode: " + requestCode);

        switch (requestCode) {

            case PROJECT_DETAIL_VIEW:

                if(resultCode == 1015){
                    loadAllTeams();
                }
                break;

            case 8:
                try
                {
                    // Missing data or extras leave "0", the value every reader of the category id
                    // treats as no category filter.
                    String selectedCategoryId = "0"; // by default reset
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            selectedCategoryId = extras.getString("SELECTED_PROJECT_CATEGORY_ID");
                        }
                    }

                    String currentCategoryId = getFilterCatID();
                    // checking if there is any change, then send server request to get group list for particular category...

                    if ((selectedCategoryId != "0")&& !currentCategoryId.equals(selectedCategoryId)) {
                        // The new id goes into the static Cache field for the type, which
                        // getFilterCatID reads, and is also persisted to settings under the
                        // per-type key further down.
                        if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                            Cache.selectedGroupCategoryID = selectedCategoryId;
                        } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                            Cache.selectedProjectCategoryID = selectedCategoryId;
                        } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")){
                            Cache.selectedDepartmentCategoryID = selectedCategoryId;
                        }
                        swipeRefreshLayout.setRefreshing(true);
                        MATeamsCache.allFilteredProjects.clear();

                        // A real category id triggers a server request for that category; the
                        // cleared filtered cache is refilled by that response.
                        if(!selectedCategoryId.equals("0"))
                            requestGroups();
                        else {
                            // Forces a reload of the same filter: for example index 1 is saved in
                            // tempInt, listFilterIndex becomes -1, and handleListFilterActions(1)
                            // then sees a change, stores 1 again and reloads the all list.
                            int tempInt = listFilterIndex;
                            listFilterIndex = -1;
                            handleListFilterActions(tempInt);
                        }
                        android.content.SharedPreferences.Editor editor = SettingPreferencesUtility.INSTANCE.get((Context)activityRef.get()).edit();
                        if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                            editor.putString("selected_group_category_id",selectedCategoryId);
                        } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                            editor.putString("selected_project_category_id",selectedCategoryId);
                        } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")){
                            editor.putString("selected_department_category_id",selectedCategoryId);
                        }
                        editor.commit();
                    } else {
                        // When the category is unchanged and the list is empty, a refresh is sent
                        // instead.
                        if ((projects != null) && (projects.size() == 0)){
                            refreshTeams();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 101:
                // Result 102 is passed on with setResult so the screen that opened this one also
                // receives it.
                if (resultCode == 102) {
                    setResult(102);
                    finish();
                }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the selected category id for the current type from the static Cache fields;
     * opportunities and unknown or null codes always give "0", so category filtering never applies
     * to them.
     */
    public String getFilterCatID() {

        if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
            return Cache.selectedGroupCategoryID;
        } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
            return Cache.selectedProjectCategoryID;
        } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")){
            return Cache.selectedDepartmentCategoryID;
        } else {
            return "0";
        }
    }

    /**
     * Picks projects in three ways: with a category filter it takes
     * MATeamsCache.allFilteredProjects; with an empty vector it first loads the database into the
     * cache and records success in loadedFromDb; otherwise it reads the in-memory cache. In the
     * last two cases the project list is taken first and then replaced for "GRP", "OPP" or "DEP",
     * so "PRJ" and any other code keep the project list. Example: "DEP" at index 2 takes
     * getPinnedProjects, then getPinnedDepartments.
     */
    private void loadTeamsFromCache(){
        if(!getFilterCatID().equals("0")) //for category based filtering
            projects = MATeamsCache.allFilteredProjects;
        else if(projects.size() == 0) {
            SQLiteDatabase database = null;

            try {
                    DBManager manager = new DBManager((Context) activityRef.get());
                    database = manager.getReadableDatabase();

                    // load the teams from the database into the cache
                    loadedFromDb = ProjectsTable.loadToCache(database);

                    // Index 1 selects the all lists, 2 the pinned lists, and any other value,
                    // including -1, the my lists.
                    if (listFilterIndex == 1) {
                        projects = MATeamsCache.getAllProjects();
                        if (whichTeam.equalsIgnoreCase("GRP")) {
                            projects = MATeamsCache.getAllGroups();
                        } else if (whichTeam.equalsIgnoreCase("OPP")) {
                            projects = MATeamsCache.getAllOpportunities();
                        } else if (whichTeam.equalsIgnoreCase("DEP")) {
                            projects = MATeamsCache.getAllDepartments();
                        }
                    }else if (listFilterIndex == 2) {
                        projects = MATeamsCache.getPinnedProjects();
                        if (whichTeam.equalsIgnoreCase("GRP")) {
                            projects = MATeamsCache.getPinnedGroups();
                        } else if (whichTeam.equalsIgnoreCase("OPP")) {
                            projects = MATeamsCache.getPinnedOpportunities();
                        } else if (whichTeam.equalsIgnoreCase("DEP")) {
                            projects = MATeamsCache.getPinnedDepartments();
                        }
                    }
                    else{
                        projects = MATeamsCache.getMyProjects();
                        if (whichTeam.equalsIgnoreCase("GRP")) {
                            projects = MATeamsCache.getMyGroups();
                        } else if (whichTeam.equalsIgnoreCase("OPP")) {
                            projects = MATeamsCache.getMyOpportunities();
                        } else if (whichTeam.equalsIgnoreCase("DEP")) {
                            projects = MATeamsCache.getMyDepartments();
                        }
                    }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closed only if it was opened and is still open, including after a failed load.
                if (database != null && database.isOpen())
                    database.close();
            }
        }else{
            if (listFilterIndex == 1) {
                projects = MATeamsCache.getAllProjects();
                if (whichTeam.equalsIgnoreCase("GRP")) {
                    projects = MATeamsCache.getAllGroups();
                } else if (whichTeam.equalsIgnoreCase("OPP")) {
                    projects = MATeamsCache.getAllOpportunities();
                } else if (whichTeam.equalsIgnoreCase("DEP")) {
                    projects = MATeamsCache.getAllDepartments();
                }
            }else if (listFilterIndex == 2) {
                projects = MATeamsCache.getPinnedProjects();
                if (whichTeam.equalsIgnoreCase("GRP")) {
                    projects = MATeamsCache.getPinnedGroups();
                } else if (whichTeam.equalsIgnoreCase("OPP")) {
                    projects = MATeamsCache.getPinnedOpportunities();
                } else if (whichTeam.equalsIgnoreCase("DEP")) {
                    projects = MATeamsCache.getPinnedDepartments();
                }
            }
            else{
                projects = MATeamsCache.getMyProjects();
                if (whichTeam.equalsIgnoreCase("GRP")) {
                    projects = MATeamsCache.getMyGroups();
                } else if (whichTeam.equalsIgnoreCase("OPP")) {
                    projects = MATeamsCache.getMyOpportunities();
                } else if (whichTeam.equalsIgnoreCase("DEP")) {
                    projects = MATeamsCache.getMyDepartments();
                }
            }
        }
    }

    /**
     * Turns a push map into UI work. A "code" of MSSUB_001, MSSUB_002, ERR_001 or ERR_002 stores
     * the "text" entry in errorString and posts -138; other codes are ignored. A "pushType" entry
     * resets Engage.autoLoginCounter, passes types 1, 3 and 5 to updateNotificationList, and posts
     * -129 for type 7, which handleUI leaves without any action.
     */
    @Override
    public void gotPush(HashMap hashPush) {
        Log.d("ProjectsListViewOld", "gotPush - begin -" + hashPush);

        if (hashPush != null && hashPush.size() > 0) {
            if (hashPush.containsKey("code")) {
                String code = (String) hashPush.get("code");
                if (code.equals("MSSUB_001") || code.equals("MSSUB_002") || code.equals("ERR_001") || code.equals("ERR_002")) {
                    errorString = (String) hashPush.get("text");
                    Message msg = mHandler.obtainMessage(2, -138, -138);
                    mHandler.sendMessage(msg);
                }
            } else if (hashPush.containsKey("pushType")) {
                // Resetting the counter here means the next -138 only increments it instead of
                // showing a toast.
                Engage.autoLoginCounter = 0;
                int pushType = ((Integer) hashPush.get("pushType")).intValue();
                if (pushType == 1 || pushType == 3 || pushType == 5) {
                    updateNotificationList(pushType);
                } else if (pushType == 7) {
                    if (hashPush.size() >0 ) {
                        Message msg = mHandler.obtainMessage(2, -129, -129);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
        Log.d("ProjectsListViewOld", "gotPush - end -");
    }

    /**
     * Does the UI side of the posted messages. For what 1, arg1 is a request or stale-data type
     * and arg2 is 3 for success or 4 for error, as posted by cacheModified and UIStale; for what
     * 2, arg1 is a screen-state code posted by gotPush, gotProjectList, cacheModified or
     * updateCounts. Unmatched codes go to the superclass.
     */
    @Override
    public void handleUI(android.os.Message message) {

        if(message.what == 1) {
            if (message.arg1 == 27) {
                // Forces the project type before displayProjects2, which then reselects projects
                // through loadTeamsFromCache with the current filter index.
                if (message.arg2 == 3) {
                    whichTeam = "PRJ";
                    projects = MATeamsCache.getAllProjects();
                    displayProjects2();
                }
            } else if (message.arg1 == 126) {
                if (message.arg2 == 4) {
                    HashMap projectsList = (HashMap) (message.obj);
                    int arg1 = ((Integer) projectsList.get("requestType")).intValue();
                    String errString = (String) projectsList.get("errString");
                    // The loader is hidden first; search_on_server_txt is shown only when the
                    // stored request type is 38, and only non-blank error text is shown as a
                    // toast.
                    headerBar.hideProgressLoaderInUI();
                    if(arg1 == 38)
                        findViewById(R.id.search_on_server_txt).setVisibility(View.VISIBLE);
                    if (errString != null && errString.trim().length() > 0) {
                        MAToast.makeText((Context)activityRef.get(),errString , Toast.LENGTH_SHORT);
                    }
                } else if (message.arg2 == 3) {
                    HashMap projectsList = (HashMap) (message.obj);

                    Project currentProject = (Project) projectsList.get("addedProject");
                    Project selProject = (Project) projectsList.get("selProject");
                    // Without an added team the list is just redrawn.
                    if (currentProject == null) {
                        buildProjectsView2((Vector) projects, isSearchMode);
                        return;
                    }

                    // Example: a selected team named Design with teamType 2 yields
                    // "<str_have_joined> 'Design' <GroupPluralName> <successfully>."; teamType 3
                    // uses the department plural and any other value the project plural.
                    StringBuffer strBuff = new StringBuffer();
                    String s = ConfigurationCache.ProjectPluralName;
                    if(selProject.teamType == 2)
                        s = ConfigurationCache.GroupPluralName;
                    else if(selProject.teamType == 3)
                        s = ConfigurationCache.DepartmentPluralName;
                    strBuff.append(getString(R.string.str_have_joined)).append(" ").append("'").append(selProject.name).append("' ").append(s).append(" ").append(getString(R.string.successfully)).append(".");

                    Cache.getInstance().buildProjectActionList(getApplicationContext(), currentProject);
                    String msg = strBuff.toString();

                    Intent i = new Intent((Context)activityRef.get(), ProjectDetailsView.class);
                    i.putExtra("projectId", currentProject.id);
                    // Unlike the VIEW path in onCreate, this activity is not finished and stays
                    // under the detail screen.
                    isActivityPerformed = true;
                    startActivity(i);
                    MAToast.makeText((Context)activityRef.get(), msg, Toast.LENGTH_SHORT);
                }
            } else if (message.arg1 == 38) {
                if (message.arg2 == 4) {
                    HashMap projectsList = (HashMap) (message.obj);
                    int arg1 = ((Integer) projectsList.get("requestType")).intValue();
                    String errString = (String) projectsList.get("errString");
                    headerBar.hideProgressLoaderInUI();
                    if(arg1 == 38)
                        findViewById(R.id.search_on_server_txt).setVisibility(View.VISIBLE);
                    if (errString != null && errString.trim().length() > 0) {
                        MAToast.makeText((Context)activityRef.get(),errString , Toast.LENGTH_SHORT);
                    }
                }else if (message.arg2 == 3) {
                    String projectString = (String) (message.obj);
                    headerBar.hideProgressLoaderInUI();

                    // Only a non-empty result is kept in Cache.searchTeams, which then shares the
                    // vector with searchResults; onDestroy clears it.
                    if(searchResults!=null && !searchResults.isEmpty())
                        Cache.searchTeams = searchResults;
                    projects = searchResults;
                    buildProjectsView2((Vector) projects, isSearchMode);

                }
            } else if (message.arg1 == 53 || message.arg1 == 429) {
                if(message.arg2 == 3) {
                    displayProjects2();
                }
            } else if (message.arg1 == 291) {
                // The empty-list text is set for the current type on every such message, whatever
                // its arg2.
                switch (whichTeam) {
                    case "DEP":
                        showEmptyMessage(getString(R.string.no_txt)+" "+(listFilterIndex == 2 ? getString(R.string.unwatch).toLowerCase()+" " : "")+ConfigurationCache.DepartmentPluralName+" "+getString(R.string.available_txt));
                        break;
                    case "GRP":
                        showEmptyMessage(getString(R.string.no_txt)+" "+(listFilterIndex == 2 ? getString(R.string.unwatch).toLowerCase()+" " : "")+ConfigurationCache.GroupPluralName+" "+getString(R.string.available_txt));
                        break;
                    case "OPP":
                        showEmptyMessage(getString(R.string.no_txt)+" "+(listFilterIndex == 2 ? getString(R.string.unwatch).toLowerCase()+" " : "")+"Opportunities"+" "+getString(R.string.available_txt));
                        break;
                    case "PRJ":
                        showEmptyMessage(getString(R.string.no_txt)+" "+(listFilterIndex == 2 ? getString(R.string.unwatch).toLowerCase()+" " : "")+ConfigurationCache.ProjectPluralName+" "+getString(R.string.available_txt));
                        break;
                    default:
                        break;
                }

                // Only a success copies the cached result into searchResults; nothing is redrawn
                // here.
                if(message.arg2 == 3) {
                    searchResults = MATeamsCache.searchProjectsList;
                }
            } else if (message.arg1 == 24 || message.arg1 == 428) {
                if(message.arg2 == 3) {
                    displayProjects2();
                }
            } else if (message.arg1 == -131) {
                if (message.arg2 == 3) {
                    MAToast.makeText((Context) activityRef.get(), getString(R.string.no_more_tasks_available) + " " + getPluralTeamName() + " " + getString(R.string.available_txt).toLowerCase(), Toast.LENGTH_SHORT);
                }
            }else if (message.arg1 == 1){
                if(listFilterIndex == 1){
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);

                    refreshTeams();
                }
            } else {
                super.handleUI(message);
            }
        }
        else if(message.what == 2) {
            if(message.arg1 == -148) {
                headerBar.showProgressLoaderInUI();
            } else if(message.arg1 == -129) {
                // nothing to update for presence pushes
            } else if (message.arg1 == -138) {
                try {
                    // The first -138 after a reset only increments the counter; the next one shows
                    // errorString and resets it. Example: counter 0 becomes 1 with no toast; the
                    // following -138 shows the toast and sets it back to 0.
                    if(Engage.autoLoginCounter > 0) {
                        Engage.autoLoginCounter = 0;
                        MAToast.makeText((Context)activityRef.get(),errorString, Toast.LENGTH_LONG);
                    } else {
                        Engage.autoLoginCounter++;
                    }
                } catch (Exception e) {

                }
            } else if (message.arg1 == -135) {
                GreaterThanElevenHelper.invalidateOptionsMenu((Activity) activityRef.get());
            }else if (message.arg1 == 2) {
                if(projects.size()!=0){
                    findViewById(R.id.progress_large).setVisibility(View.GONE);
                    findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
                    buildProjectsView2((Vector) projects, isSearchMode);
                }else if (Cache.projectsRequestResponse != 1 && Cache.projectsRequestResponse != -1) {
                    if (Cache.projectsRequestResponse == 3 || Cache.projectsRequestResponse == 2) {

                        findViewById(R.id.progress_large).setVisibility(View.GONE);

                        if (projects == null ||  projects != null && projects.size() == 0) {
                            buildProjectsView2((Vector) projects, false);
                        }
                    }
                } else {
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                }
            } else if (message.arg1 == 3) {
                findViewById(R.id.progress_large).setVisibility(View.GONE);

                if (projects == null || projects.size() == 0) {
                    buildProjectsView2((Vector) projects, false);
                }
            }else if(message.arg1 == -149){
                headerBar.hideProgressLoaderInUI();
            } else if(message.arg1 == -133) {
                // Redraws the what's-new icon and the bottom menu counts; skipped until the header
                // exists.
                if(headerBar != null) {
                    headerBar.setWhatsNewIcon((View.OnClickListener) activityRef.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                    if(bottomMenuAdapter!=null)
                        bottomMenuAdapter.notifyDataSetChanged();
                }
            } else {
                super.handleUI(message);
            }
        }
    }

    /**
     * Shows the spinner, hides the list, clears the category-filtered cache and sends the request
     * matching listFilterIndex: 0 the my teams request with a server-version flag, 1 all teams,
     * any other value pinned teams.
     */
    private void requestGroups(){
        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        findViewById(R.id.projects_list_id).setVisibility(View.GONE);

        MATeamsCache.allFilteredProjects.clear();

        if(listFilterIndex == 0)
            RequestUtility.sendGroupsRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), getTeamTypeName(), Utility.isServerVersion13_1((Context) activityRef.get()));
        else if(listFilterIndex == 1)
            RequestUtility.sendAllGroupsRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), getTeamTypeName());
        else
            RequestUtility.sendPinnedGroupsRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), getTeamTypeName());
    }

    /**
     * Replaces projects with the all list of the current type; an unknown code leaves projects
     * unchanged, and nothing is redrawn here.
     */
    private void loadAllTeams() {
        if(whichTeam.equalsIgnoreCase("PRJ"))
            projects = MATeamsCache.getAllProjects();
        else if(whichTeam.equalsIgnoreCase("GRP"))
            projects = MATeamsCache.getAllGroups();
        else if(whichTeam.equalsIgnoreCase("OPP"))
            projects = MATeamsCache.getAllOpportunities();
        else if(whichTeam.equalsIgnoreCase("DEP"))
            projects = MATeamsCache.getAllDepartments();
    }

    /**
     * Marks projectsRequestResponse as 1 before sending, which onCreate and onLoadMore check
     * before sending another request. Index 0 uses the overload without a type name, 2 the pinned
     * refresh, and other values the typed refresh.
     */
    private void refreshTeams(){
        Cache.projectsRequestResponse = 1;
        if(listFilterIndex == 0)
            RequestUtility.refreshTeamsRequest((ICacheModifiedListener) activityRef.get());
        else if(listFilterIndex == 2)
            RequestUtility.refreshPinnedTeamsRequest((ICacheModifiedListener) activityRef.get(), getTeamTypeName());
        else
            RequestUtility.refreshTeamsRequest((ICacheModifiedListener) activityRef.get(), getTeamTypeName());
    }

    /**
     * Maps the team code, ignoring case, to the type name sent with requests and used for
     * MATeamsCache size lookups; any other or null code gives "".
     */
    private String getTeamTypeName(){

        if(((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")))
            return "groups";
        else if((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ"))
            return "projects";
        else if((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP"))
            return "opportunities";
        else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP"))
            return "depts";
        else
            return "";
    }

    /**
     * Starts from the project plural, replaces it for groups, opportunities and departments, and
     * lowercases it when the user_locale setting equals Constants.LANGUAGE_DUTCH. Example: "GRP"
     * with GroupPluralName "Groups" under that locale returns "groups". It calls equalsIgnoreCase
     * on whichTeam directly, so it needs a non-null code.
     */
    private String getPluralTeamName(){
        String type = ConfigurationCache.ProjectPluralName;
        if(whichTeam.equalsIgnoreCase("GRP"))
            type = ConfigurationCache.GroupPluralName;
        else if(whichTeam.equalsIgnoreCase("OPP"))
            type = "Opportunities";
        else if(whichTeam.equalsIgnoreCase("DEP"))
            type = ConfigurationCache.DepartmentPluralName;
        if (SettingPreferencesUtility.INSTANCE.get((Context) activityRef.get()).getString("user_locale", getString(R.string.default_lang)).equalsIgnoreCase(Constants.LANGUAGE_DUTCH))
            return type.toLowerCase();
        return type;
    }

    /**
     * Does nothing when the index is unchanged; otherwise stores the new index, persists it for
     * groups, projects or departments (opportunities are not saved), and refreshes header, search
     * box and filter field. Index 0 goes straight to displayProjects2; 1 and 2 first reload from
     * the cache and, when the result is empty, show the spinner and send an all or pinned request,
     * otherwise redraw.
     */
    @Override
    public void handleListFilterActions(int filterValue) {
        if(listFilterIndex != filterValue){
            listFilterIndex = filterValue;
            android.content.SharedPreferences.Editor editor = PulsePreferencesUtility.INSTANCE.get((Context)activityRef.get()).edit();
            if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                editor.putInt("group_filter", listFilterIndex);
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                editor.putInt("project_filter", listFilterIndex);
            } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")){
                editor.putInt("dept_filter", listFilterIndex);
            }
            editor.apply();

            if(filterValue == 0){
                updateHeaderTitle();
                setupSearchBox();
                updateFilterUI();
                displayProjects2();
            }else if(filterValue == 1) {
                updateHeaderTitle();
                setupSearchBox();
                updateFilterUI();
                loadTeamsFromCache();

                if((projects != null) && (projects.size() == 0)){
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    RequestUtility.sendAllGroupsRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), getTeamTypeName());
                }else{
                    displayProjects2();
                }

            }else if(filterValue == 2) {
                updateHeaderTitle();
                setupSearchBox();
                updateFilterUI();
                loadTeamsFromCache();

                if((projects != null) && (projects.size() == 0)){
                    findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                    RequestUtility.sendPinnedGroupsRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), getTeamTypeName());
                }else{
                    displayProjects2();
                }
            }
        }
    }

    /**
     * Sets only the text of the empty-list label, not its visibility.
     */
    private void showEmptyMessage(String text)
    {
        TextView emptyTV = (TextView) findViewById(R.id.empty_list_label);
        emptyTV.setText(text);
    }

    /**
     * Fills str_format_no_available with the plural name of the current type.
     */
    private void showEmptyLabel() {
        TextView emptyTV = (TextView) findViewById(R.id.empty_list_label);
        emptyTV.setText(String.format(getString(R.string.str_format_no_available), getPluralTeamName()));
    }

    /**
     * Shows the search box, looks up the field once, and builds a hint whose first of three
     * leading spaces is covered by a baseline-aligned search icon. The icon is a square of 1.25
     * times the text size; for a 40 px text size it is 50 by 50 px.
     */
    private void setupSearchBox()
    {
        findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
        if(filterEditText == null)
            filterEditText = (EditText)findViewById(R.id.filter_edit_text);

        //Need to add text to hint because of RTL Language Support
        filterEditText.setHint(getString(R.string.quick_find));

        // The localized hint is set just before, so getHint returns it here when the spaces are
        // prepended.
        String hint = "   " + filterEditText.getHint();
        SpannableString spannablehint = new SpannableString(hint);
        Drawable searchIcon = getResources().getDrawable( R.drawable.search_icon);
        int textSize = (int) (filterEditText.getTextSize() * 1.25);
        searchIcon.setBounds(0, 0, textSize, textSize);
        spannablehint.setSpan(new ImageSpan(searchIcon, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        filterEditText.setHint(spannablehint);

    }

    /**
     * The search key and the back key first close an open or opening menu drawer. Otherwise back
     * finishes the activity, and for groups, projects or departments it first selects the stored
     * landing page unless that page is this same type; opportunities never do. Other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {

        boolean handled = false;

        final int state = mMenuDrawer.getDrawerState();
        switch (keycode) {
            case KeyEvent.KEYCODE_SEARCH:
                if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer.closeMenu();
                    handled = true;
                }
                break;

            case KeyEvent.KEYCODE_BACK:

                if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
                    mMenuDrawer.closeMenu();
                    handled = true;
                    break;
                }

                SharedPreferences settings = PulsePreferencesUtility.INSTANCE.get((Context)activityRef.get());
                // "D" is the fallback when no landing page is stored; it never equals GROUP,
                // PROJECT or DEPARTMENT, so the landing page is then selected.
                String landingPage = settings.getString("domain_landing_page", "D");

                if (((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP"))) {
                    if (!landingPage.equalsIgnoreCase("GROUP"))
                        openLandingPage(settings);
                } else if (((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ"))) {
                    if (!landingPage.equalsIgnoreCase("PROJECT")) {
                        openLandingPage(settings);
                    }
                } else if(((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP"))) {
                    if (!landingPage.equalsIgnoreCase("DEPARTMENT"))
                        openLandingPage(settings);
                }

                // Reached for every back press that did not close the drawer; openLandingPage only
                // records the selection and starts nothing.
                finish();
                handled = true;
                break;
        }

        return handled ? true : super.onKeyDown(keycode, e);
    }

    /**
     * Selects the stored landing index in the menu drawer and saves it as the active screen
     * position, falling back to Constants.DEFAULT_MODEL_POSITION.
     */
    private void openLandingPage(SharedPreferences settings) {
        int landingPageIndex = settings.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);

        MenuDrawer.setSelectedIndex(landingPageIndex);
        Utility.setActiveScreenPosition((Context)activityRef.get(), landingPageIndex);

        isActivityPerformed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.d("ProjectsListViewOld", "onOptionsItemSelected() ");

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties Cache.searchTeams, which may be the same vector as searchResults, and clears the
     * weak reference.
     */
    @Override
    protected void onDestroy() {
        Log.d("ProjectsListViewOld", "onDestroy() - begin");
        super.onDestroy();

        if (Cache.searchTeams != null)
            Cache.searchTeams.clear();

        activityRef.clear();
        Log.d("ProjectsListViewOld", "onDestroy() - end");
    }

    @Override
    public void onLowMemory() {
        Log.d("ProjectsListViewOld", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("ProjectsListViewOld", "onLowMemory : END");
    }

    /**
     * Row views carry their list position as an Integer tag and go to onItemClick. The two buttons
     * compare their Integer tag with the filter drawable id: a match opens CategoryChooserView
     * with request code 8, anything else opens AddEditTeamScreen for the type. Both logos toggle
     * the drawer.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_btn:
                Utility.getViewTag(view);
                break;

            case R.id.project_main_layout:
                int pos = (Integer) view.getTag();
                onItemClick(pos);
                break;

            case R.id.createTeamBtn:
            case R.id.image_action_btn:
                int buttonTag = (Integer) view.getTag();
                if(buttonTag == R.drawable.feed_filter){
                    Intent intent = new Intent((Context) activityRef.get(), CategoryChooserView.class);
                    intent.putExtra("isMultipleSelection", false);
                    intent.putExtra("fromCompose", false);
                    intent.putExtra("whichTeam", whichTeam);

                    isActivityPerformed = true;
                    startActivityForResult(intent, 8);
                }else {
                    Intent cIntent = new Intent((Context) activityRef.get(), AddEditTeamScreen.class);
                    cIntent.putExtra("whichTeam", whichTeam);
                    isActivityPerformed = true;
                    startActivity(cIntent);
                }
            break;

            case R.id.activity_title_logo:
                mMenuDrawer.toggleMenu();
                break;

            case R.id.app_header_logo:
                mMenuDrawer.toggleMenu();
                break;
            default:
                super.onClick(view);
                break;

        }
    }

    /**
     * Without a network connection only the refresh spinner is stopped. Otherwise the search text
     * is cleared and a new debounced listener attached, then a category-filtered list is
     * re-requested through requestGroups and an unfiltered one through refreshTeams.
     */
    @Override
    public void onRefresh(){
        if(Utility.isNetworkAvailable(getApplicationContext())) {
            if(filterEditText != null) {
                filterEditText.setText("");
                new EditTextDebounce(filterEditText, new ProjectsSearchCallBack(this)).init();
            }

            if(!getFilterCatID().equals("0"))
                requestGroups();
            else
                refreshTeams();
        }else{
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stale types 27 and 1 are forwarded as what 1 with arg2 3; handleUI shows the project list
     * for 27 and refreshes the all filter for 1. Other types are ignored.
     */
    @Override
    public void UIStale(int staleDataType) {
        if (staleDataType == 27) {
            Message msg = mHandler.obtainMessage(1, staleDataType, 3);
            mHandler.sendMessage(msg);

        } else if (staleDataType == 1) {

            Message msg = mHandler.obtainMessage(1, staleDataType, 3);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * For response 2 under the my filter it reselects the my list of the type before posting;
     * responses 2 and 3 are posted as what 2 with arg1 equal to the response. Every call also
     * posts -135, whatever the response, to invalidate the options menu.
     */
    @Override
    public void gotProjectList(int response) {

        if (response == 2) {
            Log.d("ProjectsListViewOld", "gotProjectList()" + response);

            if(listFilterIndex == 0) {
                if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                    projects = MATeamsCache.getMyGroups();
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                    projects = MATeamsCache.getMyProjects();
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("OPP")) {
                    projects = MATeamsCache.getMyOpportunities();
                } else if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")){
                    projects = MATeamsCache.getMyDepartments();
                }
            }

            Log.d("ProjectsListViewOld", "gotProjectList()"+projects);
            Message msg = mHandler.obtainMessage(2,response,response);
            mHandler.sendMessage(msg);
        } else if (response == 3) {
            Message msg = mHandler.obtainMessage(2,response,response);
            mHandler.sendMessage(msg);

        }

        Message msg = mHandler.obtainMessage(2, -135, -135);
        mHandler.sendMessage(msg);
    }

    /**
     * Ignores taps on an empty list. The tapped team gets its action list built, then
     * ProjectDetailsView opens when isCategory is "0", or FilterProjectList with the team id as
     * categoryID otherwise; both use PROJECT_DETAIL_VIEW so onActivityResult handles their return.
     */
    public void onItemClick(int position) {

        if(projects.isEmpty()){
            return;
        }
        Project project;
        if (isSearchMode) {
            project = MATeamsCache.getProjects(position);
        }else {
            project = (Project) projects.get(position);
        }
        // adding project action for selection of team...
        Cache.getInstance().buildProjectActionList(getApplicationContext(), project);

        Intent i;
        if(project.isCategory.equals("0")) {
            i = new Intent((Context)activityRef.get(), ProjectDetailsView.class);
            i.putExtra("projectId", project.id);
            isActivityPerformed = true;
            startActivityForResult(i,PROJECT_DETAIL_VIEW);
        }else {
            i = new Intent((Context)activityRef.get(), FilterProjectList.class);
            i.putExtra("categoryID", project.id);
            isActivityPerformed = true;
            startActivityForResult(i,PROJECT_DETAIL_VIEW);
        }

    }

    /**
     * Ignores id -1. Without a category filter the position indexes projects directly; with one it
     * indexes a list rebuilt from projects, keeping only teams whose teamCatIDsString holds the
     * filter id. The chosen team then gets its action list built.
     */
    public void recyclerViewLongListener(int position, int id) {
        Log.d("ProjectsLis tView", "onItemLongClick() - arg2 :: " + position + " id :: " + id);
        if (id != -1){
            Project project;
            if (getFilterCatID().equals("0")) {
                project = (Project)projects.get(position);
            } else {
                Vector tempVector = new Vector();
                for (int i = 0; i < projects.size(); i++) {
                    Project tempProj = (Project)projects.get(i);
                    String catIds = tempProj.teamCatIDsString;

                    if(catIds!=null && catIds.trim().length()>0){
                        // Example: "[12,7]" becomes "12,7" and splits into "12" and "7"; a filter
                        // id of "7" matches, and the break adds the team only once.
                        catIds = catIds.replace("[", "");
                        catIds = catIds.replace("]", "");

                        List<String> categLists = Arrays.asList(catIds.split(","));
                        for (String categId : categLists) {
                            if (categId.equals(getFilterCatID())) {
                                tempVector.add(tempProj);
                                break;
                            }
                        }
                    }
                }
                project = (Project) tempVector.get(position);
            }

            // build the action list for the long-pressed team
            Cache.getInstance().buildProjectActionList(getApplicationContext(), project);
        }
    }

    @Override
    public void updateCounts() {
        // Posts -133 rather than redrawing directly, so the header update runs in handleUI.
        Message msg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg);
    }

    @Override
    public void gotRawIM(String str) {
    }

    @Override
    public void updateWhatsNewChats() {
    }

    /**
     * Lets the superclass handle the transaction first and acts mainly on what it leaves
     * unhandled. Unhandled errors of types 38 and 126 are forwarded as what 1, arg2 4 with a map
     * of requestType and errString, and those of 53 or 429 stop the spinner; successes of 53/429,
     * 126, 291 and 24/428 are forwarded with arg2 3. Errors the superclass handled hide the loader
     * and stop the spinner. Every call ends by posting -135.
     */
    @Override
    public MResponse cacheModified(MTransaction mTransaction){
        // The raw response map is read before the superclass call; the 126 and 24/428 branches
        // read its "data" entry.
        HashMap hmResp = mTransaction.mResponse.response;
        MResponse mResponse = super.cacheModified(mTransaction);
        int requestType = mTransaction.requestType;

        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                errorString = mResponse.errorString;
                if (requestType == 38 || requestType == 126) {
                    HashMap projectsInfo = new HashMap();
                    projectsInfo.put("requestType", requestType);
                    projectsInfo.put("errString", errorString);
                    Message msg = mHandler.obtainMessage(1, requestType, 4, projectsInfo);
                    mHandler.sendMessage(msg);
                } else if (requestType == 53 || requestType == 429) {
                    if(swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                }
            } else if (requestType == 53 || requestType == 429) {
                Message msg = mHandler.obtainMessage(2, -149, -149);
                mHandler.sendMessage(msg);
                if(swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                msg = mHandler.obtainMessage(1, requestType, 3);
                mHandler.sendMessage(msg);
            } else if(requestType == 126){
                // extraInfo holds the selected team under "project" and the result under
                // "addedProject"; handleUI reads them back as selProject and addedProject.
                HashMap extraInfo = (HashMap) mTransaction.extraInfo;
                Project selectedProject = (Project) extraInfo.get("project");
                Project addedProject = (Project) extraInfo.get("addedProject");

                HashMap messageHashMap = ((HashMap) hmResp.get("data"));

                HashMap projectsInfo = new HashMap();
                projectsInfo.put("selProject", selectedProject);
                projectsInfo.put("addedProject", addedProject);
                projectsInfo.put("successString", messageHashMap.get("message"));

                Message msg = mHandler.obtainMessage(1, requestType, 3, projectsInfo);
                mHandler.sendMessage(msg);
            } else if(requestType == 291){

                HashMap extraInfo = (HashMap) mTransaction.extraInfo;
                // Example: a result for "de" that arrives after the field has changed to "dev" is
                // dropped, as is any result once the field is empty.
                String strToBeSearch = (String) extraInfo.get("strToBeSearch");
                //If edit text is empty, then don't do anything
                if(filterEditText!=null && filterEditText.getText().toString().length()>0) {
                    //Only handle the result if it belongs to the text currently in the edit text
                    if(filterEditText.getText().toString().equalsIgnoreCase(strToBeSearch)) {
                        Message msg = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(msg);
                    }
                }
            } else if(requestType == 24 || requestType == 428){
                Message msg = mHandler.obtainMessage(1,requestType,3);
                mHandler.sendMessage(msg);
                if (hmResp.get("data") != null) {
                    ArrayList dataList = (ArrayList) ((HashMap) hmResp.get("data")).get("teams");
                    // The redraw is posted first; an empty "teams" page then adds the -131 toast.
                    // For type 24 a non-zero cached size of the type is enough; otherwise, and
                    // always for 428, a non-zero pinned size is needed. Example: 25 cached groups
                    // and an empty type-24 page shows the toast.
                    if (MATeamsCache.getInstance().getSizeByType(getTeamTypeName()) > 0 && dataList != null && dataList.size() == 0 && requestType == 24) {
                        msg = mHandler.obtainMessage(1, -131, 3);
                        mHandler.sendMessage(msg);
                    } else if (MATeamsCache.getInstance().getPinnedSizeByType(getTeamTypeName()) > 0 && dataList != null && dataList.size() == 0) {
                        msg = mHandler.obtainMessage(1, -131, 3);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        } else if (mResponse.isError) {
            Message msg = mHandler.obtainMessage(2, -149, -149);
            mHandler.sendMessage(msg);
            if(swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
        }

        Message msg = mHandler.obtainMessage(2, -135, -135);
        mHandler.sendMessage(msg);
        return mResponse;
    }

    /**
     * Creates a fresh MsProjectsListAdapter on every call from the given vector, the team code,
     * search mode and current filter index, and makes the list visible; row clicks are routed to
     * this activity's onClick through setHandler.
     */
    private void buildProjectsView2(Vector cProjects, boolean isSearchMode)
    {
        Log.d("ProjectsListViewOld", "buildProjectsView() - begin: "+cProjects);

        findViewById(R.id.projects_list_id).setVisibility(View.VISIBLE);
        View.OnClickListener listener = (View.OnClickListener) activityRef.get();
        MsProjectsListAdapter adapter = new MsProjectsListAdapter((Context)activityRef.get(), this.whichTeam, cProjects, isSearchMode, listFilterIndex);
        adapter.setHandler(listener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner and sends the refresh for the current filter.
     */
    @Override
    protected void refreshView() {
        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
        refreshTeams();
    }

    /**
     * Clears the search text and makes the field non-focusable, so it shows no cursor until
     * touched. The touch listener makes it editable again and returns false so the touch still
     * reaches the field's own handling. A new debounced search listener is attached on each call.
     */
    private void updateFilterUI(){
        filterEditText.setText("");
        if(filterEditText != null){
            filterEditText.setCursorVisible(false);
            filterEditText.setFocusable(false);
            filterEditText.setFocusableInTouchMode(false);
        }

        filterEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setFilterEditable(ProjectsListViewOld.this, true);
                return false;
            }
        });

        EditTextDebounce editTextDebounce = new EditTextDebounce(filterEditText, new ProjectsSearchCallBack(this));
        editTextDebounce.init();
    }

    /**
     * Static helper so the anonymous touch listener can toggle cursor and focus on the given
     * activity's field; a null field is ignored.
     */
    static void setFilterEditable(ProjectsListViewOld pListView, boolean isEdit){
        if(pListView.filterEditText != null){
            pListView.filterEditText.setCursorVisible(isEdit);
            pListView.filterEditText.setFocusable(isEdit);
            pListView.filterEditText.setFocusableInTouchMode(isEdit);
        }
    }

    /**
     * On latest servers the title is cleared and a drop-down of my, all and pinned labels is shown
     * with the label for listFilterIndex selected: index 0 picks the first, 1 the second, and any
     * other value, including -1, the third. Example: "GRP" at index 2 selects "<unwatch> <group
     * plural>". Otherwise groups, projects and departments get their configured label, and
     * opportunities keep their current title.
     */
    private void updateHeaderTitle() {
        if(isLatestServer){
            headerBar.setActivityName("", (AppCompatActivity) activityRef.get());
            String str[] = new String[3];
            str[0] = getString(R.string.str_my) + " " + getPluralTeamName();
            str[1] = getString(R.string.all) + " " + getPluralTeamName();
            str[2] = getString(R.string.unwatch) + " " + getPluralTeamName();
            String selected_label = listFilterIndex == 0 ? (getString(R.string.str_my)+" "+getPluralTeamName()) : listFilterIndex == 1 ? (getString(R.string.all)+" "+getPluralTeamName()) : (getString(R.string.unwatch)+" "+getPluralTeamName());
            headerBar.setDropDownButtonAction(str, selected_label, (OnHeaderItemClickListener) activityRef.get(), whichTeam);
        } else {
                if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                    headerBar.setActivityName(ConfigurationCache.GroupLabel, (AppCompatActivity) activityRef.get());
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                    headerBar.setActivityName(ConfigurationCache.ProjectLabel, (AppCompatActivity) activityRef.get());
                } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                    headerBar.setActivityName(ConfigurationCache.DepartmentLabel, (AppCompatActivity) activityRef.get());
                }
        }
    }

    /**
     * Only under the my filter: toggles the header spinner decoration from the settings list of
     * groups, projects or departments when that list is present and non-empty. Departments read
     * Constants.Teams_DecoGroup rather than Settings_DecoGroup.
     */
    @Override
    public void setHeaderDecorator() {
        if(listFilterIndex == 0){
            if ((whichTeam != null) && whichTeam.equalsIgnoreCase("GRP")) {
                if(AppManager.GroupSettingsList != null && AppManager.GroupSettingsList.size() > 0)
                    headerBar.toggleSpinnerDecorator(AppManager.GroupSettingsList.getGroupSetting(Constants.Settings_DecoGroup));
            } else if ((whichTeam != null) && whichTeam.equalsIgnoreCase("PRJ")) {
                if(AppManager.ProjectSettingsList != null && AppManager.ProjectSettingsList.size() > 0)
                    headerBar.toggleSpinnerDecorator(AppManager.ProjectSettingsList.getProjectSetting(Constants.Settings_DecoGroup));
            } else  if((whichTeam != null) && whichTeam.equalsIgnoreCase("DEP")) {
                if(AppManager.DeptSettingsList != null && AppManager.DeptSettingsList.size() > 0)
                    headerBar.toggleSpinnerDecorator(AppManager.DeptSettingsList.getDeptSetting(Constants.Teams_DecoGroup));
            }
        }
    }

    /**
     * For the compose button, fades it up on press and back down on release or cancel; release
     * also opens the compose dialog with shareActions. Other views go to the superclass. It always
     * returns true, consuming every touch it receives.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (view.getId()) {

            case R.id.compose_btn:

                int touchAction = event.getAction();

                switch (touchAction) {
                    case MotionEvent.ACTION_DOWN:
                        Utility.fade(0.5f, 1.0f, view);
                        break;

                    case MotionEvent.ACTION_UP:
                        Utility.fade(1.0f, 0.5f, view);
                        if (view.getId() == R.id.compose_btn) {
                            Utility.openComposeDialog((Activity) activityRef.get(), shareActions).show();
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        Utility.fade(1.0f, 0.5f, view);
                        break;
                }
                break;

            default:
                super.onTouch(view, event);
                break;
        }
        return true;
    }

    @Override
    public void handleListFilterActions(String filterValue) {

    }

    @Override
    public void gotPush(Transaction paramTransaction) {

    }

    @Override
    public void setFilterListActions(String actionList) {

    }

    /**
     * Skips while projectsRequestResponse is 1; otherwise sets it to 1 and sends a pinned request
     * under index 2, or an all-teams request under any other index, the my filter included.
     */
    @Override
    public void onLoadMore() {
        if(Cache.projectsRequestResponse != 1){
            Cache.projectsRequestResponse = 1;
            if(listFilterIndex == 2)
                RequestUtility.sendPinnedGroupsRequest((ICacheModifiedListener) activityRef.get(), (Context) activityRef.get(), getTeamTypeName());
            else
                RequestUtility.sendAllGroupsRequest((ICacheModifiedListener) activityRef.get(), (Context) activityRef.get(), getTeamTypeName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
