/*
 * Lets the user pick colleagues, teams or projects, and phone or Google contacts, to start a chat,
 * or to add members when creating a team with a group conversation. onCreate runs callOnCreate to
 * set up the header and the recipient field, and onStart runs callOnStart to rebuild the sectioned
 * list from the shared caches. onResume registers this screen for pushes and upload results;
 * onPause and onStop undo that. The action button either opens or requests a one-to-one
 * conversation, passes several recipients on to NameConvScreen, or asks the server for a group
 * conversation. Server replies reach cacheModified, which posts messages to mHandler, and handleUI
 * acts on them; the static selection sets in Cache, cleared at create time, drive the button
 * state.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.callback.IFileUploadStatusListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUserCountChangeCallback;
import com.ms.engage.communication.PushService;
import com.ms.engage.invitecontacts.AccountMangerForGoogle;
import com.ms.engage.invitecontacts.RetreiveGoogleContactsTask;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView;
import com.ms.engage.widget.PinnedHeaderExpandableListAdapter;
import com.ms.engage.widget.PinnedHeaderExpandableListView;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own push, async-task, selection-count and upload-status listener. Most helpers
 * cast _instance to these interfaces, so onCreate must set _instance before any call* helper or
 * callback runs.
 */
public class MAConversationScreen extends EngageBaseActivity implements IPushNotifier, IAsyncTaskOnCompletionListener, IUserCountChangeCallback, IFileUploadStatusListener{

    /**
     * One Vector per visible section, in the same order as the headers list built next to it in
     * callOnStart; it is cleared and refilled on every start.
     */
    private Vector sectionLists = new Vector();
    /**
     * Holds the header bar whose action button userCountChange enables or disables.
     */
    private MAToolBar toolBar;
    private SelectConversationExpandableListAdapter conversationAdapter;
    /**
     * colleagueItems and teamItems are recreated on every callOnStart, so the copies held here
     * never outlive one rebuild.
     */
    private Vector colleagueItems;
    private Vector teamItems;
    /**
     * Copy of the cached phone address-book list, recreated on each start so repeated starts do
     * not add duplicates.
     */
    private Vector addressBookContacts;
    /**
     * Only allocated when the Google contacts preference is on; callOnStart checks it for null
     * before merging it into the contacts section.
     */
    private Vector googleContacts;

    /**
     * The refresh icon that is currently spinning. Its tag holds the section title, so each
     * completion path clears the animation only when the title matches its own section.
     */
    private View refreshingView;

    /**
     * Refilled from toEditText each time handleNext or startGroupConversation runs; entries are
     * MModel objects told apart by objectType.
     */
    protected ArrayList selectedColleagues;

    /**
     * Recipient field bound to conversationAdapter; its selected models are what Next and Create
     * act on.
     */
    protected OCCustomMultiAutoCompleteTextView toEditText;

    /**
     * Expandable list showing the sections; the Google login footer is attached to it.
     */
    private PinnedHeaderExpandableListView coworkerList;
    /**
     * Footer inviting a Google login; null whenever it is not attached, which callOnStart relies
     * on to decide whether to inflate a new one.
     */
    private View googleLoginFooter;
    /**
     * Mirrors the "gmail_contacts_pref_key" setting; onActivityResult updates it after the account
     * picker returns.
     */
    private boolean gmailContactsEnabled;

    /**
     * Weak reference to this activity, used as Context, listener and toolbar owner throughout.
     */
    protected WeakReference<Activity> _instance;

    protected View activityRootView;

    /**
     * Id and URL of the uploaded team picture. They are restored from the extras, updated by
     * handleUploadDoc and passed to the group-conversation request.
     */
    String attachId="", attachUrl="";
    /**
     * Team name from the extras, sent with the group-conversation request when a team is created.
     */
    private String teamName="";
    /**
     * True when the screen was opened to add team members; it switches the header to Create,
     * raises the button threshold to two selections and changes the result set in
     * showComposeScreen.
     */
    public boolean fromCreateTeam = false;

    /**
     * Local path of a team picture still uploading. While it is non-null, startGroupConversation
     * returns early, and handleUploadDoc clears it once the upload reports back.
     */
    private String pendingUploadPath;
    /**
     * Set when Create is tapped so that a later upload completion resumes team creation by itself.
     */
    private boolean pendingTeamCreate=false;

    /**
     * Rebuilds the whole recipient list. The order is: ask for contact permission, load
     * address-book contacts, handle Google contacts or the login footer, then build the teams,
     * coworkers and contacts sections with headers kept parallel to sectionLists, and finally bind
     * the adapter and the field.
     */
    protected void callOnStart()
    {
        // For builds that match the package-name or resource-flag conditions, both the contact
        // permission request and address-book loading are skipped.
        if(!(getPackageName().contains("watsonline") || getResources().getBoolean(R.bool.isAsWatsonPh) || getResources().getBoolean(R.bool.isAsiaWatson))) {
            if (!PermissionUtil.checkContactPermission((Context) _instance.get())) {
                PermissionUtil.askContactPermission((BaseActivity) _instance.get());
            }
        }
        addressBookContacts =new Vector();
        //load address book contacts from static variable to avoid multiple call
        if(!(getPackageName().contains("watsonline") || getResources().getBoolean(R.bool.isAsWatsonPh) || getResources().getBoolean(R.bool.isAsiaWatson))) {
            // The address-book list is cached on MAColleaguesCache across screens and is fetched
            // only when the cache is empty. An empty address book is therefore fetched again on
            // every start. Either way the cached list is sorted in place and then copied.
            if (MAColleaguesCache.getInstance().addressBookcolleaguesList.isEmpty()) {
                MAColleaguesCache.getInstance().addressBookcolleaguesList = Utility.fetchContactsFromAddressBook((Context) _instance.get());
                Cache.sortColleaguesByName(MAColleaguesCache.getInstance().addressBookcolleaguesList);
                addressBookContacts.addAll(MAColleaguesCache.getInstance().addressBookcolleaguesList);
            } else {
                Cache.sortColleaguesByName(MAColleaguesCache.getInstance().addressBookcolleaguesList);
                addressBookContacts.addAll(MAColleaguesCache.getInstance().addressBookcolleaguesList);
            }
        }
        // Google contacts are considered only outside create-team mode and for app type 6; in
        // every other case the footer is removed.
        if(!fromCreateTeam && EngageApp.getAppType() == 6) {
            gmailContactsEnabled = SettingPreferencesUtility.INSTANCE.get((Context) _instance.get()).getBoolean("gmail_contacts_pref_key", false);
            //Contacts are enabled in Settings
            if (gmailContactsEnabled) {
                googleContacts = new Vector();
                // The footer is dropped because contacts are already available, and the loaded
                // list replaces it.
                removeGoogleLoginFooter();

                //load google contacts from static object to avoid multiple calls
                if (MAColleaguesCache.getInstance().googleContactsColleagueList.isEmpty()) {
                    Utility.loadGContactsFromDB((Context) _instance.get());
                    //Update contacts in static object
                    Cache.sortColleaguesByName(MAColleaguesCache.getInstance().googleContactsColleagueList);
                    googleContacts.addAll(MAColleaguesCache.getInstance().googleContactsColleagueList);
                } else {
                    Cache.sortColleaguesByName(MAColleaguesCache.getInstance().googleContactsColleagueList);
                    googleContacts.addAll(MAColleaguesCache.getInstance().googleContactsColleagueList);
                }
            }
            //Contacts not enabled in Settings
            else if (googleLoginFooter != null) {
                // The existing footer is removed and then added again, so it is attached once and
                // sits last after any list changes.
                coworkerList.removeFooterView(googleLoginFooter);
                coworkerList.addFooterView(googleLoginFooter);
            }
            //Show footer to login to google contacts
            else {
                // Inflated with the list as parent but not attached, so layout params resolve
                // before addFooterView; its login row clicks go to onClick through
                // google_login_layout.
                googleLoginFooter = getLayoutInflater().inflate(R.layout.new_conversation_footer, coworkerList, false);
                googleLoginFooter.findViewById(R.id.google_login_layout).setVisibility(View.VISIBLE);
                googleLoginFooter.findViewById(R.id.google_login_layout).setOnClickListener((View.OnClickListener)_instance.get());
                coworkerList.addFooterView(googleLoginFooter);
            }
        }
        //Remove footer if currently showing
        else{
            removeGoogleLoginFooter();
        }
        sectionLists.clear();
        colleagueItems = new Vector();
        teamItems =new Vector();
        ArrayList headers = new ArrayList();

        // For app type 6, the teams section appears only when the user may create teams: team
        // creation is open to any domain user, or it is admin-only and the user is an admin.
        if(EngageApp.getAppType() == 6) {
            if(Engage.teamCreationSettings.equalsIgnoreCase(Constants.ANY_DOMAIN_USER) || (Engage.isAdmin && Engage.teamCreationSettings.equalsIgnoreCase(Constants.ONLY_DOMAIN_ADMIN))){
                MModelVector sizedTeams = MATeamsCache.getInstance().teamsList;
                try {
                    // A failed sort is only logged, and the teams are shown in cache order.
                    Collections.sort(sizedTeams, MATeamsCache.getInstance().new TeamNameComparer());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                teamItems.addAll(sizedTeams);
                // The teams header is added only when at least one team exists, so headers and
                // sectionLists stay the same length.
                if(teamItems != null && teamItems.size()>0)
                {
                    headers.add(this.getString(R.string.str_header_teams).toUpperCase());
                    sectionLists.add(teamItems);
                }
            }
            // The coworkers section lists every cached colleague except the current user, sorted
            // by name.
            MModelVector mass = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.getInstance().colleaguesList);
            Cache.sortColleaguesByName(mass);

            colleagueItems.addAll(mass);
        }
        //Chat enabled projects
        else
        {
            // For other app types, the teams section holds only chat-enabled projects from the
            // projects cache.
            MModelVector projects = MATeamsCache.getInstance().getAllChatProjects(MATeamsCache.getInstance().projects);
            try {
                Collections.sort(projects, MATeamsCache.getInstance().new TeamNameComparer());
            } catch (Exception e) {
                e.printStackTrace();
            }

            teamItems.addAll(projects);
            MModelVector mass = MAColleaguesCache.getInstance().getUsersExceptMeFromList(MAColleaguesCache.getInstance().allColleagues);

            // The vector was created just above, so the teams header is added here even when no
            // project is chat-enabled.
            if(teamItems != null)
            {
                headers.add(this.getString(R.string.str_header_teams).toUpperCase());
                sectionLists.add(teamItems);
            }

            Cache.sortColleaguesByName(mass);

            colleagueItems.addAll(mass);
        }

        // colleagueItems is always freshly allocated, so the coworkers header is added even when
        // the list is empty.
        if(colleagueItems != null)
        {
            headers.add(this.getString(R.string.str_coworkers).toUpperCase());
            sectionLists.add(colleagueItems);
        }

        // Phone and Google contacts share one CONTACTS section, which is shown only when they hold
        // at least one entry between them.
        Vector combined = new Vector();
        combined.addAll(addressBookContacts);
        if(googleContacts != null){
            combined.addAll(googleContacts);
        }
        if(combined.size()>0) {
            headers.add(this.getString(R.string.str_contacts).toUpperCase());
            sectionLists.add(combined);
        }
        if(headers.size()==0 && sectionLists.size()>0){
            return;
        }
        // The adapter takes the parallel section and header lists; the pinned-header wrapper is
        // what the list view actually displays.
        conversationAdapter = new SelectConversationExpandableListAdapter(_instance.get(), getApplicationContext(),R.layout.ma_contact_item_layout,sectionLists, headers,"conversationTab");
        conversationAdapter.setSearchWithSpace(true);
        PinnedHeaderExpandableListAdapter adapter = new PinnedHeaderExpandableListAdapter(conversationAdapter);
        coworkerList.setAdapter(adapter);
        // The "to" row is hidden when there are no sections, and the empty view appears only when
        // there are neither sections nor headers.
        findViewById(R.id.to_layout).setVisibility(sectionLists.isEmpty()?View.GONE:View.VISIBLE);
        findViewById(R.id.emptyView).setVisibility((sectionLists.isEmpty() && headers.isEmpty())? View.VISIBLE:View.GONE);
        conversationAdapter.setExpandableList(coworkerList);
        conversationAdapter.setCacheModifiedListener((ICacheModifiedListener)_instance.get());
        ArrayList nameList = new ArrayList();

        // Binds the field to the adapter with an empty starting name list and routes
        // selection-count changes to userCountChange.
        toEditText.setData(conversationAdapter, nameList);
        toEditText.setCountChangeListener((IUserCountChangeCallback)_instance.get());
        toEditText.requestFocus();
        // Every group is expanded so all sections are open after each rebuild.
        int totalcount = conversationAdapter.getGroupCount();
        for(int i=0; i<totalcount; i++)
        {
            coworkerList.expandGroup(i);
        }

        // Registers the child-click handler for taps on list rows.
        coworkerList.setOnChildClickListener(new ChildClickListener(this));

    }

    /**
     * onClick passes 0 for coworkers and 1 for teams. The success branch for request type 256 in
     * cacheModified reads the same 0 or 1 from extraInfo to stop the matching spinner.
     */
    protected void sendColleagueTeamRequest(ICacheModifiedListener aCacheModifiedListener,int aView) {

        RequestUtility.sendOCColleaguesTeamsRequest(aCacheModifiedListener,this.getApplicationContext(),Cache.responseHandler,aView);
    }

    //Show a singular toolbar
    private void setupHeaderBar(final String aTitle, final int resId, final String resString) {
        // onClick reads the action button's view tag and compares it with R.string.str_next and
        // R.string.create, so resId decides what the button does. When the activity is embedded in
        // a parent, the support action bar is hidden. The button starts disabled until
        // userCountChange sees enough selections.
        Toolbar headerBar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) _instance.get(),headerBar);
        Utility.setOCHeaderBar(toolBar, aTitle, (AppCompatActivity) _instance.get());
        if(getParent() != null){
            getSupportActionBar().hide();
        }
        toolBar.setTextButtonAction(resId, resString, (View.OnClickListener) _instance.get());
        Button actionButton = toolBar.getActionButton();
        if(actionButton==null) return;
        actionButton.setEnabled(false);
        PressEffectHelper.attach(actionButton);
    }

    /**
     * Paired with onStop, which unregisters the push notifier, and onPause, which clears the
     * upload listener; between them this screen receives pushes and upload results only while it
     * is in front.
     */
    protected void callOnResume() {

        // The push service may not exist, in which case no push registration takes place.
        if(PushService.getPushService() != null) {

            //Register for PN's
            PushService.getPushService().registerPushNotifier((IPushNotifier)_instance.get());
        }

        Cache.fileUploadStatusListener = (IFileUploadStatusListener) _instance.get();
    }

    /**
     * Receives the launching intent's extras from onCreate, not a saved state. With no extras the
     * default new-chat header is used; otherwise fromCreateTeam chooses between the Create header
     * and the Next header, and uploadItem restores any pending picture upload.
     */
    protected void callOnCreate(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            fromCreateTeam = false;
            setupHeaderBar(this.getString(R.string.str_new_chat), R.string.str_next, this.getString(R.string.str_next));
        }
        else {
            if(savedInstanceState.containsKey("fromCreateTeam")){
                fromCreateTeam = savedInstanceState.getBoolean("fromCreateTeam");
                teamName = savedInstanceState.getString("teamName");
                if(fromCreateTeam)
                    setupHeaderBar(this.getString(R.string.add_member), R.string.create, this.getString(R.string.create));
                else
                    setupHeaderBar(this.getString(R.string.str_new_conv), R.string.str_next, this.getString(R.string.str_next));

                // A saved upload item marks a picture upload that was started earlier; its path is
                // kept as pending unless an attachment id has already arrived.
                if(savedInstanceState.containsKey("uploadItem")){
                    CustomGalleryItem item = (CustomGalleryItem) savedInstanceState.getSerializable("uploadItem");
                    if(item!=null){
                        pendingUploadPath = item.sdcardPath;
                        attachId = savedInstanceState.getString("attachId");
                        attachUrl = savedInstanceState.getString("attachUrl");
                        // A non-blank attachId other than "-1" means the picture already has an
                        // id, so nothing is pending. For example, attachId "-1" keeps
                        // pendingUploadPath set, and Create then waits for handleUploadDoc.
                        if(attachId.trim().length()!=0 && !attachId.equals("-1")){
                            pendingUploadPath = null;
                        }
                    }
                }
            }
            else{
                setupHeaderBar(this.getString(R.string.str_new_chat), R.string.str_next, this.getString(R.string.str_next));
            }
        }

        toEditText = (OCCustomMultiAutoCompleteTextView) findViewById(R.id.to_edit_text);
        toEditText.canServerSearch = true;
        toEditText.isAllowSpace = true;

        toEditText.updateFromInviteFlag(true);

        // When the field has text, the IME Done action is turned into a slash key-down event sent
        // to the field. Returning true consumes every editor action so the IME never handles Done
        // by itself.
        toEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if( actionId == EditorInfo.IME_ACTION_DONE && (!toEditText.getText().toString().isEmpty())){
                    toEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SLASH));
                }
                return true;
            }

        });

        findViewById(R.id.list_container).setVisibility(View.VISIBLE);

        coworkerList = (PinnedHeaderExpandableListView) findViewById(R.id.coworker_list);

        coworkerList.setVisibility(View.VISIBLE);

        toEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Gaining focus, for example from requestFocus in callOnStart, brings up the keyboard.
        toEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyBoardForNewConversation() ;
                }
            }
        });

        // A touch also shows the keyboard. Returning false lets normal touch handling, such as
        // cursor placement, carry on.
        toEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                showKeyBoardForNewConversation();
                return false;
            }
        });

        // The selection sets are static and shared; clearing them here stops selections from an
        // earlier screen counting in userCountChange.
        Cache.selectedComposeUsers.clear();
        Cache.selectedProjects.clear();

        // Resizes the window for the keyboard so the list stays visible above it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    protected void showKeyBoardForNewConversation()
    {
        // Returns early when the activity reference is gone.
        if(_instance == null || _instance.get() == null) return;

        InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {

            imm.showSoftInput(toEditText, InputMethodManager.SHOW_IMPLICIT);
            toEditText.setCursorVisible(true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be set before callOnCreate, which uses _instance to build the toolbar.
        _instance =   new WeakReference(this);

        setContentView(R.layout.ma_conversation_layout);

        callOnCreate(getIntent().getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding on every start picks up contact, team and preference changes made while the
        // screen was hidden.
        callOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        callOnResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // An upload that finishes while the screen is paused is not delivered to isUploadDone
        // here.
        Cache.fileUploadStatusListener = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the same object that callOnResume registered.
        if(PushService.getPushService() != null)
            PushService.getPushService().unRegisterPushNotifier((IPushNotifier)_instance.get());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the conversation in the conversation cache's master list; showComposeScreen uses it
     * to check isDataStale.
     */
    protected MConversation getConversations(String conversationId)
    {
        return MAConversationCache.getInstance().getConversationFromMaster(conversationId);
    }

    /**
     * An existing conversation needs no server call, so the compose screen opens straight away.
     */
    protected void handleExistingConversation(String aConvId, String felixId) {
        showComposeScreen(aConvId,felixId);
    }

    //Starts a new one-to-one conversation with the given user
    protected void handleNewSingleConversation(EngageUser users){
        // Without a network only the no-network message is shown. Otherwise the user is sent
        // either by id or by email. A numeric id above zero is sent as felixId, for example "42".
        // A non-numeric or empty id is sent as felixId only when the colleagues cache knows it; if
        // not, the user's emailId is sent with felixId left empty. The reply arrives in
        // cacheModified.
        if(Utility.isNetworkAvailable(getApplicationContext())) {
            showProgressDialog();
            String emailId="";
            String felixId="";
            long userId =0;
            try {
                if(users.id!=null && !users.id.isEmpty()){
                    userId = Long.parseLong(users.id);
                }
            } catch (Exception e) {
                userId =0;
            }
            if(userId > 0){
                felixId = users.id;
            }
            else{
                if(MAColleaguesCache.getInstance().getUserFromList(MAColleaguesCache.getInstance().colleaguesList, users.id)==null){
                    emailId = users.emailId;
                }else{
                    felixId = users.id;
                }
            }
            RequestUtility.startOCNewConversationRequest((ICacheModifiedListener)_instance.get(),(Context)_instance.get(),felixId,emailId,"", "",1, "","","",getIHttpTransactionListener());
        }
        else{
            handleNoNetworkMessage("");
        }
    }

    /**
     * Acts on the current selection. A single project or user with a conversationId opens that
     * conversation; a single user without one triggers a server request; several selections go to
     * NameConvScreen. An empty selection only shows a toast.
     */
    protected void handleNext()
    {
        selectedColleagues = toEditText.getSelectedModels();
        if(selectedColleagues == null || selectedColleagues.isEmpty())
        {
            Utility.showHeaderToast(((Context) _instance.get()), getString(R.string.str_enter_valid_email), Toast.LENGTH_SHORT);
            return;
        }
        Utility.hideKeyboard(_instance.get());

        if(selectedColleagues.size() == 1) {
            //1-1 Conversation
            if(selectedColleagues.get(0)!=null) {
                EngageUser userObj;
                MModel mmodel = (MModel) selectedColleagues.get(0);
                // objectType 1 entries are treated as Project and their own id is used as the
                // conversation id; objectType 0 entries are treated as EngageUser.
                if(mmodel.objectType == 1){
                    Project project = (Project) mmodel;
                    handleExistingConversation(project.id,null);
                }
                else if (mmodel.objectType == 0) {
                    userObj = (EngageUser) mmodel;
                    if(userObj.conversationId!=null && userObj.conversationId.length()!=0)
                    {
                        handleExistingConversation(userObj.conversationId, userObj.id);
                    }
                    else{
                        handleNewSingleConversation(userObj);
                    }
                }
            }
        }
        else if(selectedColleagues.size() > 1) {

            StringBuffer userIdSubString = new StringBuffer();
            StringBuffer emailIdSubString = new StringBuffer();
            StringBuffer projectsSubString = new StringBuffer();
            for(MModel object : (ArrayList<MModel>)selectedColleagues){
                if(object.objectType == 0){
                    long userId =0;
                    try {
                        if(object.id!=null && !object.id.isEmpty()){
                            userId = Long.parseLong(object.id);
                        }
                    } catch (Exception e) {
                        userId =0;
                    }
                    if(userId > 0){
                        userIdSubString.append(object.id).append(":");
                    }
                    else{
                        if(MAColleaguesCache.getInstance().getUserFromList(MAColleaguesCache.getInstance().colleaguesList, object.id)==null){
                            emailIdSubString.append(((EngageUser)object).emailId).append(":");
                        }else{
                            userIdSubString.append(object.id).append(":");
                        }
                    }
                }
                else if (object.objectType == 1){
                    if(EngageApp.getAppType() == 6){
                        if(MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().teamsList, object.id)!=null){
                            projectsSubString.append(object.id).append(":");
                        }
                    }
                    else{
                        if(MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().projects, object.id)!=null){
                            projectsSubString.append(object.id).append(":");
                        }
                    }
                }
            }
            // Each list is built with a trailing colon, which is cut off here when the list is
            // non-empty.
            String userIdCsv = userIdSubString.toString();
            if(!userIdCsv.isEmpty()){
                userIdCsv = userIdCsv.substring(0, userIdCsv.length()-1);
            }
            String emailIdCsv = emailIdSubString.toString();
            if(!emailIdCsv.isEmpty()){
                emailIdCsv = emailIdCsv.substring(0, emailIdCsv.length()-1);
            }
            String projectsIdCsv = projectsSubString.toString();
            if(!projectsIdCsv.isEmpty()){
                projectsIdCsv = projectsIdCsv.substring(0, projectsIdCsv.length()-1);
            }

            Intent nameScreen = new Intent((Context) _instance.get(), NameConvScreen.class);

            nameScreen.putExtra("userIds", userIdCsv);
            nameScreen.putExtra("emailIds", emailIdCsv);
            nameScreen.putExtra("groupIds", projectsIdCsv);
            nameScreen.putExtra("totalSize", selectedColleagues.size());
            // The suggested name is the first selection's name plus the count of the others; three
            // selections give "<first name> +2".
            nameScreen.putExtra("convName", ((MModel)selectedColleagues.get(0)).getName()+ " +"+ (selectedColleagues.size()-1));

            isActivityPerformed= true;
            // Request code 1 lets onActivityResult close this screen when NameConvScreen returns
            // 1015.
            startActivityForResult(nameScreen, 1);
            UiUtility.startActivityTransition(_instance.get());
        }

    }

    /**
     * Handles messages posted by cacheModified, where arg1 is the request type and arg2 3 marks
     * success, and by gotPush as what 2 with arg1 -132.
     */
    @Override
    public void handleUI(Message msg) {

        if(msg.what == 1){

            // Search results for request type 290 replace the adapter's user list with the cached
            // search colleagues and its team list with the chat-enabled search projects only.
            if(msg.arg1 == 290){
                if(conversationAdapter != null) {
                    ArrayList  mattList= new ArrayList();
                    mattList.addAll(MAColleaguesCache.getInstance().searchColleaguesList);
                    conversationAdapter.setUserList(mattList);
                    ArrayList <Project> teamsArray = new ArrayList();
                    for(int j=0; j<MATeamsCache.searchProjectsList.size(); j++) {
                        Project projectsObj = (Project) MATeamsCache.searchProjectsList.get(j);
                        if(projectsObj.isChatEnabled) { teamsArray.add(projectsObj); }
                    }
                    conversationAdapter.setTeamList(teamsArray);
                }
            }
            else if(msg.arg1 == 261){

                // A successful 261 request carries the new conversation. For a one-to-one
                // conversation, the first member whose user id differs from Engage.felixId is
                // taken and looked up again in the colleagues cache; if the cache lacks that user,
                // felixId stays empty.
                if(msg.arg2 == 3){

                    Dialog progressDialog = progressDialog_new;
                    if(progressDialog != null) progressDialog.cancel();

                    MConversation conversation = (MConversation) msg.obj;
                    String conversationId = conversation.id;
                    String felixId = "";
                    if(!conversation.isGroup){
                        int felixIdPositon = 0;
                        MModel user =null;
                        if(conversation.members!=null && !conversation.members.isEmpty()){
                            for(int i=0; i<conversation.members.size();i++){
                                MMember member = ((MMember)conversation.members.get(i));
                                if(member!=null && member.user!=null && !member.user.id.equals(Engage.felixId)){
                                    user = (EngageUser) ((MMember)conversation.members.get(i)).user;
                                    felixIdPositon = 1;
                                    break;
                                }
                            }
                            if(user!=null){
                                user = MAColleaguesCache.getInstance().getColleague(user.id);
                            }
                            if(user == null && felixIdPositon==2){
                                user = Engage.myUser;
                            }
                        }
                        if(user!=null){
                            felixId = user.id;
                        }
                    }
                    // The conversation is added to the cache before the compose screen opens.
                    // isDataStale is set just before showComposeScreen, which adds
                    // FROM_NOTIFICATION only for a cached conversation that is not stale.
                    MAConversationCache.getInstance().addConversationAtPosition(conversation, (Context) _instance.get(), true);
                    // A destroyed activity does not navigate, although the conversation is still
                    // cached.
                    if(UiUtility.isActivityAlive(_instance.get())){
                        conversation.isDataStale = true;
                        showComposeScreen(conversationId, felixId);
                    }
                }
            }
            else if(msg.arg1 == 335){

                // Success for request type 335 is handled like 261 but with no colleague id, and
                // it also records a screen-name analytics event.
                if(msg.arg2 == 3){

                    Dialog progressDialog = progressDialog_new;
                    if(progressDialog != null) progressDialog.cancel();

                    MConversation conversation = (MConversation) msg.obj;
                    String conversationId = conversation.id;
                    MAConversationCache.getInstance().addConversationAtPosition(conversation, (Context) _instance.get(), true);
                    if(UiUtility.isActivityAlive(_instance.get())){
                        conversation.isDataStale = true;
                        showComposeScreen(conversationId,"");
                        AnalyticsUtility.sendScreenName("a_new_conversation");
                    }
                }
            }
            else if(msg.arg1 == 1 || msg.arg1 == 251){

                // cacheModified posts request types 1 and 251 here on error. Any non-blank message
                // is shown, the device is logged out, the screen finishes with result 1020 and the
                // login screen opens.
                Dialog progressDialog = progressDialog_new;
                if(progressDialog != null) progressDialog.cancel();

                String message = (String)msg.obj;
                if(message!=null && message.trim().length()>0){
                    Utility.showHeaderToast(((Context) _instance.get()), message, Toast.LENGTH_SHORT);
                }
                Utility.logoutOnDeviceDisabledForService(((Context) _instance.get()), Cache.responseHandler,"");
                finishWithResult(true,1020);
                showLoginScreenUI();
            }
            else if(msg.arg1 == 256 && msg.arg2 == 3){

                if(conversationAdapter != null) {
                    conversationAdapter.notifyDataSetChanged();
                }
            }
        }
        else if(msg.what == 2 && msg.arg1 == -132){

            if(conversationAdapter != null) {
                conversationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void gotPush(HashMap message) {

        if(message!= null && message.containsKey("pushType") && ((Integer)message.get("pushType")).intValue() == 8){

            Message msg = mHandler.obtainMessage(2, -132, -132);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * When res is false no result code is set before finishing.
     */
    private void finishWithResult(boolean res,int resCode){
        isActivityPerformed= true;

        if(res) {
            setResult(resCode);
        }

        finish();
        UiUtility.endActivityTransition(_instance.get());
    }

    //We might have to forward the user to compose screen with conversation to follow
    protected void showComposeScreen(String newCoversationId,String colleagueFelixId) {
        Intent composeScreen = new Intent((Context) _instance.get(), MAComposeScreen.class);
        composeScreen.putExtra("isNewConversation", false);
        composeScreen.putExtra("fromInfo", false);
        composeScreen.putExtra("conv_id",newCoversationId);
        if(colleagueFelixId!=null && colleagueFelixId.trim().length()!=0){
            composeScreen.putExtra("colleague_felix_id", colleagueFelixId);
        }
        MConversation conversation = getConversations(newCoversationId);
        if(conversation != null && !conversation.isDataStale) {
            composeScreen.putExtra("FROM_NOTIFICATION", true);
        }

        isActivityPerformed= true;

        startActivity(composeScreen);
        UiUtility.startActivityTransition(_instance.get());
        if(fromCreateTeam)
            finishWithResult(true, 1015);
        else
            finishWithResult(false,Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button leaves the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult(false,Activity.RESULT_OK);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        Log.d("MAConversationScreen", "onKeyDown() BEGIN");

        // Back is consumed here and closes the screen without setting a result, so the base key
        // handling never sees it.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finishWithResult(false,Activity.RESULT_OK);
            return true;
        }

        Log.d("MAConversationScreen", "onKeyDown() END");

        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 1000, if the first permission was denied and the system will no longer
        // show a rationale, as after "don't ask again", a dialog pointing to the app settings is
        // shown.
        if(requestCode == 1000 && permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                && ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(), permissions[0], false);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View viewObj) {
        int id = viewObj.getId();

        if(id==R.id.activity_title_logo || id==R.id.app_header_logo) {
            Utility.hideKeyboard(_instance.get());
            finishWithResult(false,Activity.RESULT_OK);
        }
        else if (id == R.id.action_btn) {
            int actionTitleId = Utility.getViewTag(viewObj);
            if(actionTitleId==R.string.str_next){
                handleNext();
            }
            else if(actionTitleId==R.string.create){
                //Team creation
                pendingTeamCreate = true;
                startGroupConversation(attachId, attachUrl, true);
            }
        }
        else if(id == R.id.group_refresh){

            // The refresh icon's tag holds its section title, which is compared case-insensitively
            // with the string resources to choose what to reload.
            if(viewObj == null || viewObj.getTag() == null) return;
            String refreshType = (String) viewObj.getTag();
            if(refreshType == null || refreshType.length() <= 0) return;

            if(refreshType.equalsIgnoreCase(this.getString(R.string.str_coworkers))) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
                rotateAnimation.setRepeatCount(0);
                viewObj.startAnimation(rotateAnimation);
                refreshingView = viewObj;
                refreshingView.setTag(refreshType);
                // Coworkers and teams are reloaded from the server; cacheModified stops the
                // spinner when the 256 reply arrives.
                sendColleagueTeamRequest((ICacheModifiedListener)_instance.get(),0);
            }
            else if(refreshType.equalsIgnoreCase(this.getString(R.string.str_header_teams))) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
                rotateAnimation.setRepeatCount(0);
                viewObj.startAnimation(rotateAnimation);
                refreshingView = viewObj;
                refreshingView.setTag(refreshType);
                sendColleagueTeamRequest((ICacheModifiedListener)_instance.get(),1);
            }
            else if(refreshType.equalsIgnoreCase(this.getString(R.string.str_phone_contacts))){
                Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
                rotateAnimation.setRepeatCount(0);
                viewObj.startAnimation(rotateAnimation);
                refreshingView = viewObj;
                refreshingView.setTag(refreshType);
                // Phone contacts are fetched again into the shared cache, and callOnStart then
                // rebuilds the whole list right away.
                MAColleaguesCache.getInstance().addressBookcolleaguesList = Utility.fetchContactsFromAddressBook((Context)_instance.get());
                callOnStart();
            }
            else if(refreshType.equalsIgnoreCase(this.getString(R.string.str_google_contacts))){
                Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
                rotateAnimation.setRepeatCount(0);
                viewObj.startAnimation(rotateAnimation);
                refreshingView = viewObj;
                refreshingView.setTag(refreshType);
                // Google contacts load in an async task; asyncTaskOnCompleted stops the spinner
                // when it finishes.
                RetreiveGoogleContactsTask retreiveGoogleContactsTask = new RetreiveGoogleContactsTask(_instance.get(),false, false);
                retreiveGoogleContactsTask.setOnCompletionListener((IAsyncTaskOnCompletionListener)_instance.get());
                retreiveGoogleContactsTask.execute();
            }
        }
        else if(id == R.id.google_login_layout){//Would happen when the login button is clicked in footer view
            // The account picker opens with request code 100 and its result is handled in
            // onActivityResult. Without a network only a toast is shown.
            if(Utility.isNetworkAvailable(((Context) _instance.get()))){
                Intent accountPickerIntent = new Intent((Context)_instance.get(),AccountMangerForGoogle.class);
                isActivityPerformed= true;
                startActivityForResult(accountPickerIntent, 100);
            }
            else{
                Utility.showHeaderToast(((Context) _instance.get()), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void asyncTaskOnCompleted() {
        if(refreshingView != null && refreshingView.getTag() != null && refreshingView.getTag().toString().equalsIgnoreCase(this.getString(R.string.str_google_contacts))){
            refreshingView.clearAnimation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the account picker returns, its outcome is saved as the Google contacts
        // preference. On success the contacts are written to the database on a background thread
        // and the footer is removed.
        if(requestCode == 100){

            SharedPreferences settings = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (resultCode == RESULT_OK) {
                gmailContactsEnabled = true;
                new Thread(){
                    @Override
                    public void run() {
                        // Runs at background priority. Holding Cache.lock keeps this write from
                        // overlapping other code that synchronises on the same lock.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        synchronized (Cache.lock) {
                            MAColleaguesCache.addThirdPartyGoogleColleaguesToDB();
                        }
                    }
                }.start();
                removeGoogleLoginFooter();
            }
            else{
                gmailContactsEnabled = false;
            }
            editor.putBoolean("gmail_contacts_pref_key", gmailContactsEnabled);

            // commit writes synchronously, so the preference is stored before the next callOnStart
            // reads it.
            editor.commit();

            if(gmailContactsEnabled){
                if(conversationAdapter!=null){
                    conversationAdapter.notifyDataSetChanged();
                }
            }
        }
        else if(requestCode  ==  1 ){
            // NameConvScreen returning 1015 means the conversation went ahead, so this screen
            // closes too.
            if(resultCode ==  1015 ){

                finish();
            }
        }

        else if(requestCode  ==  100 ){
            if(resultCode ==  RESULT_OK ) {
                finishWithResult(false, -1);
            }
        }

        // Every request code is also passed to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nulling the field lets callOnStart inflate a fresh footer the next time it is needed.
     */
    private void removeGoogleLoginFooter(){

        if(googleLoginFooter != null){
            coworkerList.removeFooterView(googleLoginFooter);
            googleLoginFooter = null;
        }
    }

    //Starts the group conversation for a new team once no upload is pending
    private void startGroupConversation(String fileId,String fileUrl,boolean showLoader){
        // Without a network only the no-network message is shown. The loader appears before the
        // pending-upload check, so while a picture is still uploading the dialog stays up until
        // handleUploadDoc calls back with showLoader false and the reply is handled.
        if(Utility.isNetworkAvailable(getApplicationContext())) {
            if(showLoader){
                showProgressDialog();
            }

            if(pendingUploadPath != null){
                return;
            }
            selectedColleagues = toEditText.getSelectedModels();
            if(selectedColleagues == null || selectedColleagues.isEmpty())
            {
                Utility.showHeaderToast(((Context) _instance.get()), getString(R.string.str_enter_valid_email), Toast.LENGTH_SHORT);
                return;
            }

            Utility.hideKeyboard(_instance.get());

            // A team needs at least two selections, so a single one is rejected with a toast and
            // no request is sent.
            if(selectedColleagues.size() == 1) {
                Utility.showHeaderToast(((Context) _instance.get()), "Please select atleast 2 colleagues/team/combination of both", Toast.LENGTH_SHORT);
            }
            else if(selectedColleagues.size() > 1) {

                // The three colon-separated lists follow the same id and email rules as
                // handleNext.
                StringBuffer userIdSubString = new StringBuffer();
                StringBuffer emailIdSubString = new StringBuffer();
                StringBuffer projectsSubString = new StringBuffer();
                for(MModel object : (ArrayList<MModel>)selectedColleagues){
                    if(object.objectType == 0){
                        long userId =0;
                        try {
                            if(object.id!=null && !object.id.isEmpty()){
                                userId = Long.parseLong(object.id);
                            }
                        } catch (Exception e) {
                            userId =0;
                        }
                        if(userId > 0){
                            userIdSubString.append(object.id).append(":");
                        }
                        else{
                            if(MAColleaguesCache.getInstance().getUserFromList(MAColleaguesCache.getInstance().colleaguesList, object.id)==null){
                                emailIdSubString.append(((EngageUser)object).emailId).append(":");
                            }else{
                                userIdSubString.append(object.id).append(":");
                            }
                        }
                    }
                    else if (object.objectType == 1){
                        if(EngageApp.getAppType() == 6){
                            if(MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().teamsList, object.id)!=null){
                                projectsSubString.append(object.id).append(":");
                            }
                        }
                        else{
                            if(MATeamsCache.getInstance().getTeamFromList(MATeamsCache.getInstance().projects, object.id)!=null){
                                projectsSubString.append(object.id).append(":");
                            }
                        }
                    }
                }
                String userIdCsv = userIdSubString.toString();
                if(!userIdCsv.isEmpty()){
                    userIdCsv = userIdCsv.substring(0, userIdCsv.length()-1);
                }
                String emailIdCsv = emailIdSubString.toString();
                if(!emailIdCsv.isEmpty()){
                    emailIdCsv = emailIdCsv.substring(0, emailIdCsv.length()-1);
                }
                String projectsIdCsv = projectsSubString.toString();
                if(!projectsIdCsv.isEmpty()){
                    projectsIdCsv = projectsIdCsv.substring(0, projectsIdCsv.length()-1);
                }

                // The group request carries the id lists, the picture id and URL, the selection
                // count and teamName; its reply comes back through cacheModified.
                RequestUtility.startOCNewGroupConversationRequest((ICacheModifiedListener)_instance.get(), (Context)_instance.get(), userIdCsv,emailIdCsv,projectsIdCsv, "",fileId,selectedColleagues.size(),teamName,fileUrl,"",getIHttpTransactionListener());
            }
        }
        else{
            handleNoNetworkMessage("");
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {

        Log.d("MAConversationScreen","cacheModified() : BEGIN");
        HashMap response = transaction.mResponse.response;

        MResponse result;
        result = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        if(result.isHandled == false) {

            if (result.isError) {//Error has occured

                // Any error closes the progress dialog first.
                Dialog progressDialog = progressDialog_new;
                if(progressDialog != null) {
                    progressDialog.cancel();
                }

                String error = result.errorString;
                // Errors for request types 1 and 251 go to handleUI, which logs the user out.
                if(requestType == 1 || requestType == 251){
                    Message msg = mHandler.obtainMessage(1, requestType, 4, error);
                    mHandler.sendMessage(msg);
                }
                else{
                    //errors for deactivated users, deleted conversations and inappropriate users are not reported
                    if(response!=null && response.get("error")!=null){
                        // The status is read from the error map. For example, status
                        // "CONV_DELETED" produces no message, while an empty status still posts
                        // the error text.
                        String status = CacheIntentUtils.appendMapValue((HashMap) response.get("error"), "status", new StringBuilder(""));
                        if(status==null || status.trim().length() == 0 || !(status.equals("USER_DEACTIVATED") || status.equals("CONV_DELETED") || status.equals("INAPPROPRIATE_USER"))){
                            Message msg = mHandler.obtainMessage(-1, -162, -162, error);
                            mHandler.sendMessage(msg);
                        }
                    }
                    else if((error != null) && (error.trim().length() != 0)) {
                        Message msg = mHandler.obtainMessage(-1, -162, -162, error);
                        mHandler.sendMessage(msg);
                    }
                 }

            } else {//No Error occured


                // The reply carries the new conversation in extraInfo. When the second request
                // parameter is non-empty, the colleagues list is requested again as well.
                if (requestType == 261) {

                    Object responseObj = transaction.extraInfo;
                    if(responseObj != null && responseObj instanceof MConversation)
                    {
                        if(transaction.requestParam[1]!=null && !transaction.requestParam[1].isEmpty()){
                            RequestUtility.sendOCColleaguesRequest((ICacheModifiedListener)_instance.get(), getApplicationContext(), getIHttpTransactionListener());
                        }
                        MConversation newConversation = (MConversation) transaction.extraInfo;
                        String conversationId = newConversation.id;

                        // The compose screen opens only for a conversation with an id, but the
                        // analytics event is sent either way.
                        if(conversationId != null && conversationId.length() != 0)
                        {
                            Message msg = mHandler.obtainMessage(1, requestType, 3, newConversation);
                            mHandler.sendMessage(msg);
                        }
                        sendNewChatEvent(newConversation.isGroup);

                    }
                }
                else if(requestType == 256) {
                    // extraInfo holds the list type that was requested: 0 for coworkers and 1 for
                    // teams.
                    int colleagueListType = ((Integer)(transaction.extraInfo)).intValue();
                    if (colleagueListType == 0) {//Coworkers
                        if(refreshingView != null  && refreshingView.getTag() != null && refreshingView.getTag().toString().equalsIgnoreCase(this.getString(R.string.str_coworkers))){
                            refreshingView.clearAnimation();
                        }
                    } else if (colleagueListType == 1) {//Teams
                        if(refreshingView != null  && refreshingView.getTag() != null && refreshingView.getTag().toString().equalsIgnoreCase(this.getString(R.string.str_header_teams))){
                            refreshingView.clearAnimation();
                        }
                    }
                    // The list is redrawn after either refresh, whether or not a spinner was
                    // stopped.
                    Message msg = mHandler.obtainMessage(1, requestType, 3);
                    mHandler.sendMessage(msg);
                }
                else if (requestType == 335) {
                    Object responseObj = transaction.extraInfo;
                    if(responseObj != null && responseObj instanceof MConversation)
                    {
                        // As with 261, a non-empty second request parameter also triggers a
                        // colleagues refresh.
                        if(transaction.requestParam[1]!=null && !transaction.requestParam[1].isEmpty()){
                            RequestUtility.sendOCColleaguesRequest((ICacheModifiedListener)_instance.get(), getApplicationContext(), getIHttpTransactionListener());
                        }
                        MConversation newConversation = (MConversation) transaction.extraInfo;
                        String conversationId = newConversation.id;

                        if(conversationId != null && conversationId.length() != 0)
                        {
                            Message msg = mHandler.obtainMessage(1, requestType, 3, newConversation);
                            mHandler.sendMessage(msg);
                        }
                        sendNewChatEvent(newConversation.isGroup);
                    }
                }
                else if(requestType == 290){
                    // Search replies are used only if they match the latest filter, compared
                    // ignoring case. If the user typed "an" and then "ann", the reply for "an" is
                    // dropped because lastSearch is "ann".
                    String filter = (String)((HashMap)transaction.extraInfo).get("searchString");
                    // Returns early when the field, the adapter or its filter is not ready, so
                    // there is nothing to compare against.
                    if(toEditText==null || conversationAdapter==null || conversationAdapter.userFilter==null || conversationAdapter.userFilter.lastSearch==null){
                        return result;
                    }
                    String lastFilter = conversationAdapter.userFilter.lastSearch.toString();
                    if(filter.equalsIgnoreCase(lastFilter) ){
                        Message msg = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void userCountChange() {
        if(toolBar==null){
            return;
        }
        Button actionBtn = toolBar.getActionButton();
        if(actionBtn==null){
            return;
        }
        int selectedCount = Cache.selectedComposeUsers.size() + Cache.selectedProjects.size();
        // For app type 6 with admin-only team creation, a non-admin cannot build groups here, so a
        // single selection opens the chat at once without waiting for Next.
        if(EngageApp.getAppType() == 6 && Engage.teamCreationSettings.equalsIgnoreCase(Constants.ONLY_DOMAIN_ADMIN) && selectedCount==1 && !Engage.isAdmin){
            handleNext();
            return;
        }
        // In create-team mode one user plus no projects leaves the button disabled; adding one
        // project makes the count 2 and enables it.
        if(fromCreateTeam){
            if(selectedCount > 1)
            {
                actionBtn.setEnabled(true);
            }
            else
            {
                actionBtn.setEnabled(false);
            }
        }
        else{
            if(selectedCount > 0)
            {
                actionBtn.setEnabled(true);
            }
            else
            {
                actionBtn.setEnabled(false);
            }
        }

    }

    /**
     * Handles the picture upload reply. On any outcome that reaches pendingUploadPath = null,
     * creation resumes without a loader if Create was already tapped, using whatever attachId and
     * attachUrl hold at that point.
     */
    protected void handleUploadDoc(Hashtable aResult) {

        Log.d("MAConversationScreen","handleUploadDoc() : BEGIN ");

        JSONObject jsonObj;
        String jsonResponse = (String) aResult.get("extra_info");
        // An empty reply gives no new picture values, so creation goes on with the previous ones.
        if(jsonResponse == null || jsonResponse.trim().length() <= 0) {
            pendingUploadPath = null;
            if(pendingTeamCreate)
                startGroupConversation(attachId, attachUrl, false);
        }
        else {
            String status = FileUtility.getStatus(jsonResponse);

            // Status "200" or "true" counts as success.
            if(status.equals("200") || status.equals("true")) {

                try {
                    jsonObj = new JSONObject(jsonResponse);
                    // The URL key comes from a string resource, and a value equal to error_txt is
                    // ignored. getString throws JSONException when a key is absent, which lands in
                    // the catch below.
                    if(jsonObj.getString(getString(R.string.profile_image_url)) != null && !jsonObj.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                        attachUrl = jsonObj.getString(getString(R.string.profile_image_url));
                        if(jsonObj.getString("CONTENT_ID")!=null) {
                            // CONTENT_ID becomes the attachment id sent with the group request.
                            attachId = ""+jsonObj.getString("CONTENT_ID");
                        }

                        pendingUploadPath = null;
                        AnalyticsUtility.sendFBEvent("CustomAppEventTeamPictureUpload", (Context) _instance.get());
                        if(pendingTeamCreate)
                            startGroupConversation(attachId, attachUrl, false);
                    }

                } catch (JSONException ex) {
                    // A reply that cannot be parsed still clears the pending upload and resumes
                    // creation with the previous values.
                    pendingUploadPath = null;
                    if(pendingTeamCreate)
                        startGroupConversation(attachId, attachUrl, false);
                    ex.printStackTrace();
                }

            } else {
                // A failed status also stops waiting, and the team is created without the new
                // picture.
                pendingUploadPath = null;
                if(pendingTeamCreate)
                    startGroupConversation(attachId, attachUrl, false);
            }
        }

        Log.d("MAConversationScreen","handleUploadDoc() : END ");
    }


    @Override
    public void isUploadDone(Object result, Object type) {

        String stringType = (String) type;
        if(stringType!=null && stringType.equalsIgnoreCase("hashtable")) {
            Hashtable aResult = (Hashtable) result;
            handleUploadDoc(aResult);
        }
    }

    /**
     * isGroup on the new conversation decides whether the team-chat or the plain new-chat
     * analytics event is sent.
     */
    private void sendNewChatEvent(boolean isTeam){
        if(isTeam)
            AnalyticsUtility.sendFBEvent("CustomAppEventNewTeamChat", (Context) _instance.get());
        else
            AnalyticsUtility.sendFBEvent("CustomAppEventNewChat", (Context) _instance.get());
    }
}
