/*
 * Shows a selectable list of teams, projects, groups, departments or opportunities from
 * MATeamsCache and returns the chosen ids to the calling activity. onStart reads the launching
 * intent's extras (action type, preselected ids, team kind, flags) and prefills chips. onResume
 * then runs handleIntent, which picks a list through getProjectForAdapter and passes it to
 * showProjectList, which either fills the recycler through populateList or shows a spinner and
 * sends a groups request. Cache replies reach cacheModified or gotProjectList, which post messages
 * that handleUI turns into a rebuild or a search update. The selection lives in the shared
 * Cache.selectedProjects map, which is cleared in onCreate and on back and read by submitSelection
 * or the Next button.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.R;
import com.ms.engage.callback.IGotProjectsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.OnFilterTextChange;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Acts as the push notifier, the project-list listener and the filter-text listener. The push
 * notifier is registered in onResume and removed in onStop. The project-list listener is
 * registered in onCreate and onServiceStartCompleted and removed in onStop. The filter listener is
 * set in onResume and removed in onPause.
 */
public class SelectProjects extends EngageBaseActivity implements IPushNotifier, IGotProjectsList,OnFilterTextChange {
    
    /**
     * Soft reference to this activity, used wherever the activity is passed as Context, listener
     * or click handler. Only showKeyboard checks it for null before use.
     */
    private SoftReference activityRef;
    private Intent intent;
    /**
     * Comes from the "action" extra. It decides which cache list is shown: the values 2, 10, 15,
     * 25 and 100 have branches. It is echoed back in the result under "action".
     */
    private int actionType;
    /**
     * Preselected ids from the "projectId" extra, or null when that extra is absent.
     */
    private ArrayList projectIds = null;

    /**
     * Static, so it is shared by every instance of this screen. cacheSelectedProjects fills it
     * with entries mapping id to Project.
     */
    private static Hashtable projectMap = new Hashtable();
    SelectProjectRecyclerAdapter adapter;
    /**
     * Kind code matched case-insensitively against "TEAM", "PRJ", "OPP", "GRP" and "DEP". onStart
     * sets it to "TEAM" when the extra is missing.
     */
    private String whichTeam;
    EmptyRecyclerView recyclerView;

    private boolean myTeamsOnly ;
    private boolean shareInIdea;
    private boolean fromNotifSettings;
    private boolean ccTeam;
    private boolean fromAward;
    /**
     * Set once a groups request has gone out. showProjectList then treats an empty list as final
     * and shows the empty text instead of the spinner. This also stops a second request from
     * handleIntent.
     */
    boolean groupsRequested;
    private OCCustomMultiAutoCompleteTextView toEditText;
    public static String query;
    /**
     * The list currently on screen. onFilterTextChange reloads it from the cache when the filter
     * is cleared.
     */
    Vector projects;
    ArrayList selectedProjectList;
    private MAToolBar toolBar;
    /**
     * Set in onCreate. Together with fromAward it turns the toolbar button into Next instead of
     * Done.
     */
    boolean isNewVersion = false;

    /**
     * Builds the adapter on the first call and only swaps its data on later calls. onResume sets
     * adapter to null, so each resume gets a fresh adapter. The filter row is hidden for an empty
     * list. Otherwise the chip editor is given the adapter and data to filter against, and takes
     * focus.
     */
    private void populateList(Vector details) {
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter == null) {
            adapter = new SelectProjectRecyclerAdapter((Context) activityRef.get(), R.layout.select_project_list_item, details, actionType);
            adapter.setCacheModifiedListener((ICacheModifiedListener)activityRef.get());
            adapter.setTeamType(Utility.getTeamType(whichTeam));
            recyclerView.setAdapter(adapter);
        }else{
            adapter.setData(details);
            adapter.notifyData();
        }
        View filterLayout = findViewById(R.id.filter_layout);
        if(details.isEmpty()) {
            filterLayout.setVisibility(View.GONE);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
            toEditText.setData(adapter, details);
            toEditText.requestFocus();
        }
    }

    /**
     * Sets the toolbar title and action button, then shows the list, an empty message or a
     * spinner. For "TEAM" the title passed in is replaced by the fixed display name. onClick tells
     * the Next and Done buttons apart by comparing the button tag with R.string.str_next.
     */
    private void  showProjectList(Vector details, String activitynName, boolean isCompleted){
        if (whichTeam.equalsIgnoreCase("TEAM")) {
            activitynName = getString(R.string.mangoprojects_display_name);
        }
        toolBar.removeAllActionViews();
        toolBar.setActivityName(activitynName, (AppCompatActivity) activityRef.get(), true);
        if(isNewVersion && fromAward){
            toolBar.setTextButtonAction(R.string.str_next, getString(R.string.str_next), (View.OnClickListener) activityRef.get());
        }else {
            toolBar.setTextButtonAction(R.string.str_send, getString(R.string.done), (View.OnClickListener) activityRef.get());
        }
        
        findViewById(R.id.contact_item_divider).setVisibility(View.VISIBLE);
        // The none option stays as laid out only for actionType 2. Tapping it in onClick returns
        // the single id "-1".
        if (actionType != 2) {
            findViewById(R.id.none_project_layout).setVisibility(View.GONE);
        }
        if (details != null && !details.isEmpty()) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
            populateList(details);
        } else {
            // An empty list counts as final when the full project list has been fetched, when a
            // groups request was already sent, or when the caller passes isCompleted. In that case
            // the empty text is picked from whichTeam. populateList still runs so the adapter
            // exists and the filter row is hidden.
            if((Cache.isCompleteProjectListFetched) || (groupsRequested) || isCompleted){
                findViewById(R.id.progress_large).setVisibility(View.GONE);
                TextView emptyView = (TextView) findViewById(R.id.empty_list_txt);
                if (whichTeam != null && whichTeam.equalsIgnoreCase("OPP")) {
                    emptyView.setText(getString(R.string.no_txt)+" Opportunities " + getString(R.string.available_txt));
                } else if (whichTeam != null && whichTeam.equalsIgnoreCase("TEAM")) {
                    emptyView.setText(new StringBuilder().append(getString(R.string.no_txt)).append(" ")
                            .append(getString(R.string.teams_txt)).append(" ").append(getString(R.string.available_txt))
                            .toString());
                } else if (whichTeam != null
                        && whichTeam.equalsIgnoreCase("GRP")) {
                    emptyView.setText(new StringBuilder().append(getString(R.string.no_txt)).append(" ").append(
                            ConfigurationCache.GroupPluralName).append(" ").append(getString(R.string.available_txt))
                            .toString());
                } else if (whichTeam != null && whichTeam.equalsIgnoreCase("PRJ")) {
                    emptyView.setText(new StringBuilder().append(getString(R.string.no_txt)).append(" ").append(
                            ConfigurationCache.ProjectPluralName).append(" ").append(getString(R.string.available_txt))
                            .toString());
                }else if (whichTeam != null && whichTeam.equalsIgnoreCase("TEAM")) {
                    emptyView.setText(new StringBuilder().append(getString(R.string.no_txt)).append(" ")
                            .append(getString(R.string.teams_txt)).append(" ").append(getString(R.string.available_txt))
                            .toString());
                }else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
                    emptyView.setText(new StringBuilder().append(getString(R.string.no_txt)).append(" ").append(
                            ConfigurationCache.DepartmentPluralName).append(" ").append(getString(R.string.available_txt))
                            .toString());
                }
                // Lets the recycler show this text whenever the adapter has no rows.
                recyclerView.setEmptyView(emptyView);
                populateList(details);
            }else {
                // Reaching this branch means groupsRequested is false, so this instance sends at
                // most one request from here.
                findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                // When Cache.projectsRequestResponse is 1, no request is sent and the spinner
                // stays until a later cache callback rebuilds the list.
                if(Cache.projectsRequestResponse != 1) {
                    groupsRequested = true;
                    // This activity is passed as the listener, so the reply returns through
                    // cacheModified. Its handler re-runs handleIntent, which now sees
                    // groupsRequested set.
                    RequestUtility.sendGroupsRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), "", Utility.isServerVersion13_1((Context) BaseActivity.baseIntsance.get()));
                }
            }
        }
    }

    /**
     * Has two paths. From notification settings, a non-empty selection opens NotificationSetting
     * for one team with request code 103; an empty one only hides the keyboard. Otherwise every
     * selected id goes back as the "data" string list along with "action", and the screen
     * finishes.
     */
    final void submitSelection() {
    	if(fromNotifSettings){
    		if(!Cache.selectedProjects.isEmpty()){
                isActivityPerformed = true;
        		ArrayList<String> notifSettingsTeamsList = new ArrayList<>();
                notifSettingsTeamsList.addAll(Cache.selectedProjects.keySet());
                Intent cal = new Intent((Context) activityRef.get(),NotificationSetting.class);
                // Only the first key is sent, so with several selections the order of keySet
                // decides which team opens.
                cal.putExtra("teamID", notifSettingsTeamsList.get(0));
                startActivityForResult(cal, 103);
            }
    	}else{
            ArrayList projectIdsTemp = new ArrayList();
            projectIdsTemp.addAll(Cache.selectedProjects.keySet());
            // For actionType 2, an empty selection becomes ["-1"], the same value the none option
            // returns.
            if (projectIdsTemp.isEmpty() && actionType == 2) {
                projectIdsTemp.add(String.valueOf("-1"));
            }
            // Flips whatever order keySet produced; for example, keys [a, b] are returned as [b,
            // a].
            Collections.reverse(projectIdsTemp);
            
            Intent intent = new Intent();
            intent.putStringArrayListExtra("data", projectIdsTemp);
            intent.putExtra("action", actionType);
            setResult(RESULT_OK, intent);
            isActivityPerformed = true;
            finish();
        }
    	Utility.hideKeyboard((Activity) activityRef.get());
    }

    /**
     * An ACTION_VIEW intent is answered at once: its data string becomes the only returned id. Any
     * other intent loads the list, but only while PushService is running. actionType 10 and 15 use
     * the list getProjectForAdapter just chose. actionType 100 titles it by whichTeam, and an
     * unrecognised kind shows nothing. Other action types display nothing.
     */
    private void handleIntent(Intent incomingIntent) {
        Log.d("SelectProjects", "setSearchView() intent action " + incomingIntent.getAction());
        if (Intent.ACTION_VIEW.equals(incomingIntent.getAction())) {
            String url = incomingIntent.getDataString();
            ArrayList projectIdsTemp = new ArrayList();
            projectIdsTemp.add(url);
            
            Intent resultIntent = new Intent();
            resultIntent.putStringArrayListExtra("data", projectIdsTemp);
            resultIntent.putExtra("action", actionType);
            setResult(RESULT_OK, resultIntent);
            finish();
        }else {
            if (PushService.isRunning) {
                getProjectForAdapter();
                if (actionType == 2) {
                    projects = MATeamsCache.getAllTaskProjects();
                    showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(ConfigurationCache.ProjectSingularName).toString(), false);
                }else if(actionType == 10 || actionType == 15) {
                    showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(getString(R.string.team_txt)).toString(), false);
                }else if (actionType == 100) {
                    if (whichTeam.equalsIgnoreCase("PRJ")) {
                        showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(ConfigurationCache.ProjectSingularName).toString(), false);
                    }else if (whichTeam.equalsIgnoreCase("TEAM")) {
                        showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(getString(R.string.team_txt)).toString(), false);
                    }else  if (whichTeam.equalsIgnoreCase("OPP")) {
                        showProjectList(projects, getString(R.string.select_str)+" Opportunity", false);
                    }else if (whichTeam.equalsIgnoreCase("GRP")) {
                        showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(ConfigurationCache.GroupSingularName).toString(), false);
                    }else if (whichTeam.equalsIgnoreCase("DEP")) {
                        showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(ConfigurationCache.DepartmentSingularName).toString(), false);
                    }
                }else if(actionType == 25) {
                    projects = MATeamsCache.getAllCalendarTeams();
                    // An empty calendar list triggers a single groups request and returns early.
                    // The reply then comes back here, and this time groupsRequested makes
                    // showProjectList show the empty state.
                    if(projects.isEmpty()) {
                        findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
                        
                        if(Cache.projectsRequestResponse != 1 && !groupsRequested) {
                            groupsRequested = true;
                            RequestUtility.sendGroupsRequest((ICacheModifiedListener)activityRef.get(), getApplicationContext(), "", Utility.isServerVersion13_1((Context) BaseActivity.baseIntsance.get()));
                            return;
                        }
                    }
                    showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(getString(R.string.team_txt)).toString(), false);
                }
            }
        }
    }

    /**
     * Rebuilds the static projectMap from projectIds. Each id is looked up in the main cache
     * first, then in the search list, and ids found in neither are skipped. A null or empty
     * projectIds leaves the map as it was, not cleared.
     */
    private void cacheSelectedProjects() {
        if (projectIds!=null && projectIds.size() > 0) {
            projectMap.clear();
            for (int i = 0; i < projectIds.size(); ++i) {
                Project project = MATeamsCache.getInstance().getProject((String)projectIds.get(i));
                if (project == null) {
                    project = MATeamsCache.getProjectFromSearchList((String)projectIds.get(i));
                }
                if(project == null)
                    continue;
                projectMap.put(projectIds.get(i), project);
            }
            
        }
    }

    /**
     * Turns the preselected ids into chips in the editor and records each one in
     * Cache.selectedProjects. Unlike cacheSelectedProjects, it looks ids up only in the main
     * cache. For example, projects named "A" and "B" leave the text "A B " with two chips. Because
     * the text is cleared first, a repeated call does not duplicate names, and the map entries are
     * simply overwritten.
     */
    private void addSelectedChips() {
        selectedProjectList = new ArrayList<>();
        if (projectIds!=null && projectIds.size() > 0) {
            toEditText.setText("");
            for (int i = 0; i < projectIds.size(); ++i) {
                Project project = MATeamsCache.getInstance().getProject((String)projectIds.get(i));
                if (project != null) {
                    selectedProjectList.add(project);
                }
            }
            for(int i = 0 , istop = selectedProjectList.size(); i < istop; i++) {
                Project project = (Project)selectedProjectList.get(i);
                // Starts from the current text each pass, so names added earlier stay in front.
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(toEditText.getText());
                stringBuilder.append(project.name + " ");
                toEditText.setText(stringBuilder, TextView.BufferType.SPANNABLE);
                toEditText.setCursorVisible(true);
                toEditText.resetFlags();
                // Moves the cursor to the end so each chip is added after the previous name.
                toEditText.setSelection(toEditText.getText().toString().length());
                toEditText.addChip("", project);
                Cache.selectedProjects.put(project.id, project.name);
            }
        }
    }

    /**
     * Sets up the chip editor and recycler and registers for project-list callbacks. The selection
     * map is cleared last so nothing carries over from another screen. onStart, which runs after
     * onCreate, then refills it from the preselected ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SelectProjects", "onCreate : BEGIN");
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.manage_team_member_layout);
        activityRef = new SoftReference(this);
       
        intent = getIntent();
        
        findViewById(R.id.to_layout).setVisibility(View.GONE);
        findViewById(R.id.contact_item_divider).setVisibility(View.GONE);

        // The stored version and "12.94" are compared part by part as numbers. A version at or
        // after 12.94 sets isNewVersion. A missing preference falls back to "0.0", which is lower
        // and leaves the flag false.
        isNewVersion = Utility.compareVersion(PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get()).getString("mangoapps_current_version", "0.0"), "12.94");

        Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);

        ((Button) findViewById(R.id.invite_btn)).setVisibility(View.GONE);
        findViewById(R.id.list).setVisibility(View.GONE);
        findViewById(R.id.to_layout).setVisibility(View.VISIBLE);
        if (toEditText == null) {
            toEditText = (OCCustomMultiAutoCompleteTextView)findViewById(R.id.to_edit_text);
            // Gives the chip editor 15dp horizontal and 5dp vertical padding, converted to pixels
            // for this screen.
            toEditText.setPadding(UiUtility.dpToPx((Context) activityRef.get(), 15), UiUtility.dpToPx((Context) activityRef.get(), 5), UiUtility.dpToPx((Context) activityRef.get(), 15), UiUtility.dpToPx((Context) activityRef.get(), 5));
        }
        toEditText.setMovementMethod(new ScrollingMovementMethod());
        toEditText.setOnFocusChangeListener(new ProjectFocusListener(this));
        toEditText.setOnTouchListener(new ProjectTouchListener(this));
        toEditText.setOnEditorActionListener(new SelectProjectsEditorActionListener(this));
        
        recyclerView = (EmptyRecyclerView) findViewById(R.id.listRecycler);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration((Context) activityRef.get()));
        recyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.add_more_img_container).setVisibility(View.GONE);
        UiUtility.setRecyclerDecoration(recyclerView, R.id.empty_list_txt, (Activity)activityRef.get(), null);
        // Lets Cache call gotProjectList on this activity when the project list arrives. onStop
        // removes this listener.
        Cache.registerGotProjectListener((IGotProjectsList)activityRef.get());
        Cache.selectedProjects.clear();
        Log.d("SelectProjects", "onCreate : END");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful reply under 1212 is passed up as RESULT_OK. handleBackKey then clears the
        // selection and finishes.
        if (requestCode == 1212 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            handleBackKey();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A logo tap finishes with no result set. The none option returns ["-1"] and clears the
     * selection. The action button either runs the award Next path or calls submitSelection.
     */
    @Override
    public void onClick(View view) {
        isActivityPerformed = true;
        if (view.getId() == R.id.activity_title_logo || view.getId() == R.id.app_header_logo) {
            isActivityPerformed = true;
            SelectProjects.this.finish();
        } else if (view.getId() == R.id.none_project_layout) {
            ArrayList projectidsTemp = new ArrayList();
            projectidsTemp.add(String.valueOf("-1"));
            
            Intent intent = new Intent();
            intent.putStringArrayListExtra("data", projectidsTemp);
            intent.putExtra("action", actionType);
            setResult(RESULT_OK, intent);
            Cache.selectedProjects.clear();
            isActivityPerformed = true;
            SelectProjects.this.finish();
            Utility.hideKeyboard((Activity) activityRef.get());
        } else if (view.getId() == R.id.action_btn) {
            // The Next path needs at least one selection. It opens AwardSelectionMemberScreen with
            // the first id and the full id array under request code 1212, and onActivityResult
            // passes a successful reply up.
            if((Integer) view.getTag() == R.string.str_next){
                if(!Cache.selectedProjects.isEmpty()) {
                    Intent awardSelectionIntent = new Intent(getApplicationContext(), AwardSelectionMemberScreen.class);
                    // Sizes the array to the map, so every key is copied.
                    String[] stringArray = (String[]) Cache.selectedProjects.keySet().toArray(new String[Cache.selectedProjects.size()]);
                    awardSelectionIntent.putExtra("projectId", stringArray[0]);
                    awardSelectionIntent.putExtra("colleague_id_list", stringArray);
                    isActivityPerformed = true;
                    startActivityForResult(awardSelectionIntent, 1212);
                }else{
                    MAToast.makeText(this, getString(R.string.str_plz_select_team), Toast.LENGTH_SHORT);
                }
            }else {
                submitSelection();
            }
        }
    }

    /**
     * Static helper that takes the activity explicitly. It does nothing once the soft reference is
     * cleared. Otherwise it asks for the soft keyboard on the chip editor and makes the editor
     * focusable with a visible cursor.
     */
    static void showKeyboard(SelectProjects activityTemp) {
        if(activityTemp.activityRef != null && activityTemp.activityRef.get() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activityTemp.getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(activityTemp.toEditText, InputMethodManager.SHOW_IMPLICIT);
                activityTemp.toEditText.setCursorVisible(true);
                activityTemp.toEditText.setFocusable(true);
                activityTemp.toEditText.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * Runs the base handler first and acts only on responses the base left unhandled. For request
     * types 24 and 518, both error and success post message 2, and handleUI re-runs handleIntent
     * for either. A failed fetch therefore ends in the empty state instead of an endless spinner.
     * An error with non-blank text is also posted as message -1 carrying that text.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {

        MResponse baseIntsance = super.cacheModified(transaction);
        int requesttype = transaction.requestType;
        MResponse responseTemp = baseIntsance;
        if (!responseTemp.isHandled) {
            if (responseTemp.isError) {
                String errorMessage = responseTemp.errorString;
                if (requesttype == 24 || requesttype == 518) {
                    if (errorMessage != null && errorMessage.trim().length() > 0) {
                        Message msg = mHandler.obtainMessage(-1, 0, 0, errorMessage);
                        mHandler.sendMessage(msg);
                    }
                    Message msg = mHandler.obtainMessage(2, requesttype, 4);
                    mHandler.sendMessage(msg);
                }
            } else if (requesttype == 24 || requesttype == 518) {
                
                Message msg = mHandler.obtainMessage(2, requesttype, 3);
                mHandler.sendMessage(msg);
            } else if (requesttype == 291) {
                // The search term sent with the request is read back from the transaction's extra
                // map.
                String strToBeSearch= (String) ((HashMap)transaction.extraInfo).get("strToBeSearch");

                if(toEditText!=null) {
                    // Applies a search reply only if the text typed after the last chip still
                    // equals its term, ignoring case, so replies for older input are dropped. For
                    // example, with "Alpha Mar" and lastChipIndex 6, "Mar" is compared. The length
                    // check makes sure something was typed after the chips.
                    if (toEditText.getText().toString().length() > toEditText.lastChipIndex && toEditText.getText().subSequence(toEditText.lastChipIndex, toEditText.getText().length()).toString().equalsIgnoreCase(strToBeSearch)) {
                        Message msg = mHandler.obtainMessage(1, requesttype, 3);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
        return baseIntsance;
    }

    /**
     * Chooses the cache list for the current action and flags. myTeamsOnly overrides every other
     * choice. For action 10: shareInIdea picks idea teams; a "my_teams" extra picks my teams or
     * all cached teams by its value; without that extra, post teams are used. For action 100,
     * ccTeam matters only with "TEAM". An unmatched case leaves projects unchanged.
     */
    public void getProjectForAdapter() {
        if (myTeamsOnly) {
            projects = MATeamsCache.getMyTeams();
        } else {
            if (actionType == 2) {
                projects = MATeamsCache.getAllTaskProjects();
            } else if (actionType == 10) {
                if (shareInIdea) {
                    projects = MATeamsCache.getAllIdeaProjects();
                } else {
                    if (intent.getExtras().containsKey("my_teams")) {
                        if (intent.getExtras().getBoolean("my_teams")) {
                            projects = MATeamsCache.getMyTeams();
                        } else {
                            projects = MATeamsCache.getAllTeamsInCache();
                        }
                    } else {
                        projects = MATeamsCache.getAllPostTeams();
                    }
                }
            } else if (actionType == 15) {
                projects = MATeamsCache.getAllWikiTeams();
            } else if (actionType == 100) {
                if (whichTeam.equalsIgnoreCase("TEAM") && ccTeam) {
                    projects = MATeamsCache.getAllPostCCTeams();
                } else if (whichTeam.equalsIgnoreCase("PRJ")) {
                    projects = MATeamsCache.getAllProjects();

                } else if (whichTeam.equalsIgnoreCase("TEAM")) {
                    projects = MATeamsCache.getAllTeams();

                } else if (whichTeam.equalsIgnoreCase("OPP")) {
                    projects = MATeamsCache.getAllOpportunities();

                } else if (whichTeam.equalsIgnoreCase("GRP")) {
                    projects = MATeamsCache.getAllGroups();

                } else if (whichTeam.equalsIgnoreCase("DEP")) {
                    projects = MATeamsCache.getAllDepartments();
                }
            } else if(actionType == 25) {
                projects = MATeamsCache.getAllCalendarTeams();
            }
        }
    }

    @Override
    public void gotPush(HashMap data) {
    }

    /**
     * Ignores the error code and posts the same message as a successful type 24 reply, so handleUI
     * rebuilds the list from the cache.
     */
    @Override
    public void gotProjectList(int error) {
        Message message = this.mHandler.obtainMessage(2, 24, 3);
        this.mHandler.sendMessage(message);
    }

    /**
     * Message 1 with 291 and 3 rebuilds the visible rows from MATeamsCache.searchProjectsList.
     * Message 2 with request type 24 or 518 reloads the whole list through handleIntent, whatever
     * arg2 holds.
     */
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1 && msg.arg1 == 291 && msg.arg2 == 3) {
            if(adapter == null)
                return;
            Vector<Project> filterList = new Vector<>();
            
            for(Project project : (Iterable<Project>) MATeamsCache.searchProjectsList) {

                // With a "my_teams" extra, a project is kept when it is a member group and the
                // extra is true. Otherwise it is kept when it is not secret, so non-secret
                // projects pass even when the extra is true.
                if (intent.getExtras().containsKey("my_teams")) {
                    if ((!filterList.contains(project) && project.isMyGroup)&& intent.getExtras().getBoolean("my_teams")) {
                        filterList.add(project);
                    } else {
                        if (!filterList.contains(project) && !project.isSecret) {
                            filterList.add(project);
                        }
                    }
                }else if(shareInIdea) {
                    if(project.isIdeaEnabled && !project.isArchived) {
                        if(!filterList.contains(project)) {
                            filterList.add(project);
                        }
                    }
                }else {
                    if (!filterList.contains(project)) {
                        // Calendar picks keep enabled, unarchived teams. ccTeam picks also drop
                        // type 4 teams, opportunities, secret teams and teams without both posts
                        // and mentions enabled. Action 10 uses the same rules without the mention
                        // and secret checks. Any other case keeps everything. The contains checks
                        // keep duplicates out.
                        if (actionType == 25) {
                            if (project.isCalendarEnabled && !project.isArchived) {
                                filterList.add(project);
                            }
                        } else if (ccTeam) {
                            if (!(project.teamType == 4 || project.isArchived || project.isOpportunity) && project.isPostEnabled && project.isMentionEnabled && !project.isSecret && !filterList.contains(project)) {
                                filterList.add(project);
                            }
                        } else if (actionType == 10) {
                            if (!(project.teamType == 4 || project.isArchived || project.isOpportunity) && project.isPostEnabled && !filterList.contains(project)) {
                                filterList.add(project);
                            }
                        } else {
                            filterList.add(project);
                        }
                    }
                }
            }
            // Replaces the shown rows with the filtered list.
            adapter.change(filterList);
            adapter.notifyData();
        }else if (msg.what == 2) {
            int requestType = msg.arg1;
            if (requestType == 24 || requestType == 518) {
                handleIntent(this.intent);
            }
        }
    }

    @Override
    public void onLowMemory() {
        Log.d("SelectProjects", "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("SelectProjects", "onLowMemory : END");
    }

    /**
     * Back clears the selection and finishes. The key event is still passed to super afterwards.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
        }
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Clears the shared selection so the next screen to open starts empty. Callers that want to
     * return a result, such as onActivityResult, must call setResult before this finishes the
     * activity.
     */
    private void handleBackKey() {
        Cache.selectedProjects.clear();
        isActivityPerformed = true;
        SelectProjects.this.finish();
        Utility.hideKeyboard((Activity) activityRef.get());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home arrow behaves the same as the back key.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        handleBackKey();
        return true;
    }

    /**
     * Stores the new intent in the field that onStart and onResume read. setIntent is not called,
     * so getIntent still returns the first intent.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        ((SelectProjects) activityRef.get()).intent = newIntent;
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onPause() {
        // Stops filter-text callbacks while the screen is paused; onResume sets them again.
        super.onPause();
        Cache.removeOnFilterTextChange();
    }

    /**
     * Every reload is gated on PushService running. Dropping the adapter forces populateList to
     * build a new one with the current data.
     */
    @Override
    protected void onResume() {
        Log.d("SelectProjects", "onResume() Start");
        super.onResume();
        if (PushService.isRunning) {
            adapter = null;
            handleIntent(intent);
            Cache.setOnFilterTextChange((OnFilterTextChange) activityRef.get());
            PushService pushService = PushService.getPushService();
            if (pushService != null) {
                pushService.registerPushNotifier((IPushNotifier) activityRef.get());
            }
        }
        Log.d("SelectProjects", "onResume() End");
    }
    
    /**
     * Re-registers the project-list listener once the service has started and shows the list per
     * action. This runs alongside handleIntent but with different choices: action 2 shows all
     * projects, and only when projectIds is non-null; action 10 always shows post teams, ignoring
     * shareInIdea and "my_teams".
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        Cache.registerGotProjectListener((IGotProjectsList)activityRef.get());
        if (actionType == 2) {
            if (projectIds!=null) {
                projects = MATeamsCache.getAllProjects();
                showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(ConfigurationCache.ProjectSingularName).toString(), false);
            }
        }else if(actionType == 10) {
            projects = MATeamsCache.getAllPostTeams();
            showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(getString(R.string.team_txt)).toString(), false);
        }else if(actionType == 15) {
            projects = MATeamsCache.getAllWikiTeams();
            showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(getString(R.string.team_txt)).toString(), false);
        }else if (actionType == 100) {
            // getProjectForAdapter is reached only with a known kind, since action 100 branches on
            // whichTeam.
            if (whichTeam != null) {
                getProjectForAdapter();
                if (whichTeam.equalsIgnoreCase("PRJ")) {
                    showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(ConfigurationCache.ProjectSingularName).toString(), false);
                } else if (whichTeam.equalsIgnoreCase("TEAM")) {
                    showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(getString(R.string.team_txt)).toString(), false);
                } else if (whichTeam.equalsIgnoreCase("OPP")) {
                    showProjectList(projects, getString(R.string.select_str)+" Opportunity", false);
                } else if (whichTeam != null && whichTeam.equalsIgnoreCase("GRP")) {
                    showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(ConfigurationCache.GroupSingularName).toString(), false);
                } else if (whichTeam != null && whichTeam.equalsIgnoreCase("DEP")) {
                    showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(ConfigurationCache.DepartmentSingularName).toString(), false);
                }
            }
        }else if(actionType == 25) {
            projects = MATeamsCache.getAllCalendarTeams();
            showProjectList(projects, new StringBuilder().append(getString(R.string.select_str)).append(" ").append(getString(R.string.team_txt)).toString(), false);
        }
    }

    /**
     * Reads the launch extras only while PushService is running. When extras are missing,
     * actionType and the flags keep their previous values, which start at zero and false. When
     * whichTeam was not passed, it defaults to "TEAM" and the chips are built a second time. That
     * second pass is harmless because addSelectedChips clears the text first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (PushService.isRunning) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                actionType = extras.getInt("action");
                projectIds = extras.getStringArrayList("projectId");
                whichTeam = extras.getString("whichTeam");
                myTeamsOnly = extras.getBoolean("my_teams");
                shareInIdea = extras.getBoolean("shareInIdea");
                fromNotifSettings = extras.getBoolean("fromNotifSettings");
                ccTeam = extras.getBoolean("CCTEAM");
                fromAward = extras.getBoolean("fromAward");
                cacheSelectedProjects();
                addSelectedChips();
            }
            if(whichTeam==null){
            	whichTeam="TEAM";
            	cacheSelectedProjects();
            	addSelectedChips();
            }
        }
    }

    @Override
    protected void onStop() {
        Log.d("SelectProjects", "onStop() Start");
        super.onStop();
        
        // Undoes the push and project-list registrations made in onResume and onCreate or
        // onServiceStartCompleted.
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier((IPushNotifier) activityRef.get());
        }
        Cache.unRegisterGotProjectListener();
        Log.d("SelectProjects", "onStop() End");
    }

    /**
     * Resolves the tapped row to a Project from the main cache, then the search list, then the
     * adapter. A project not in the main cache is stored in MATeamsCache.master so later lookups
     * find it. The editor is called with mode 0 for actions other than 100 and mode 1 for action
     * 100. A project that cannot be found posts message -1 with a text.
     */
    public void onItemClick(int index) {
        if(index != -1) {

            String projectId=((MModel)adapter.getItem(index)).id;
            Project proj= MATeamsCache.getProject(projectId);
            if(proj==null) {
                proj= MATeamsCache.getProjectFromSearchList(projectId);
                if(proj == null)
                    proj= this.adapter.getItem(index);
                if (proj != null && !MATeamsCache.master.contains(proj)) {
                    MATeamsCache.master.put(proj.id, proj);
                }
            }
            if (proj!=null) {
                if(actionType != 100) {
                    toEditText.handleItemProjectClick(proj,0);
                }else if(ccTeam){
                    toEditText.handleItemProjectClick(proj,1);
                }else {
                    // at most five teams may be selected
                    if (!Cache.selectedProjects.containsKey(proj.id) && Cache.selectedProjects.size() >= 5) {
                        MAToast.makeText((Context) activityRef.get(), ((SelectProjects) activityRef.get()).getString(R.string.str_max_5_team_select), Toast.LENGTH_SHORT);
                    } else {
                        toEditText.handleItemProjectClick(proj,1);
                    }
                }
            }else {
                Message msgTemp = mHandler.obtainMessage(-1,1,1,getString(R.string.str_update_disabled_team));
                mHandler.sendMessage(msgTemp);
            }
        }
    }

    /**
     * Only an empty or blank query does anything: it reloads the unfiltered list for the current
     * action into the adapter. A non-empty query leaves the rows unchanged here.
     */
    @Override
    public void onFilterTextChange() {
        if(projects != null) {
            String searchStr = this.adapter.getFilter().lastQuery.toString().trim();
            if(searchStr.isEmpty()) {
                getProjectForAdapter();
                adapter.setData(projects);
                adapter.notifyData();
            }
        }
    }
}
