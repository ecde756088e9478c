/*
 * Receives content shared from another app (plain text, one stream, or several streams) and lets
 * the user pick exactly one colleague or team to send it to, from two tabbed list fragments. Text
 * goes straight out as a chat message; if the colleague has no conversation yet, a
 * new-conversation request runs first and its response triggers the send. Media is resolved or
 * copied to local files by a background ShareTask into capturedItems, then handed to an attachment
 * preview activity. The chosen recipient lives in selectedTarget and in the static
 * Cache.selectedComposeUsers and Cache.selectedProjects maps. Replies arrive through
 * cacheModified, gotPush and messageAckUpdated, which post Messages that handleUI routes to a
 * fragment, a toast, or closing the screen.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.callback.IMsgAckUpdateNotifier;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomProgressDialog;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

/**
 * Implements the push, acknowledgement and colleagues-loaded callbacks so it can register itself
 * with PushService and Cache while started or resumed, and unregister in onStop and onPause.
 */
public class MAColleagueTeamShare extends EngageBaseActivity implements IPushNotifier, IMsgAckUpdateNotifier,IGotColleaguesListener {

    ViewPager      viewPager;
    TabPagerAdapter pagerAdapter;

    /**
     * The single recipient chosen in the lists: objectType 0 is cast to EngageUser and 1 to
     * Project. Null means nothing is chosen, and both header actions then only show a hint toast.
     */
    private MModel              selectedTarget;
    /**
     * Weak reference to this activity, used wherever a Context, click listener or callback
     * listener is passed out.
     */
    protected WeakReference     _instance;
    protected EditText filterEditText;
    /**
     * Text from EXTRA_TEXT; sendChatMessage sends nothing when it is null.
     */
    private String sharedText;
    /**
     * Conversation the current send targets. Outgoing messages are appended to it, failed ones are
     * removed from it again, and on success handleUI adds it to the conversation cache if the
     * cache lacks it.
     */
    private MConversation conversation;
    private   Vector<MModel>    list = new Vector<>();
    /**
     * Attachments gathered by ShareTask or passed in the "capturedList" extra. When it is empty,
     * the Next button just closes the screen because there is nothing to preview.
     */
    private ArrayList<CustomGalleryItem>        capturedItems=new ArrayList<>();
    /**
     * Header label passed to the preview as "headerName". ShareTask overwrites it for every item,
     * so the last item's category wins unless the types are mixed, in which case it becomes
     * "File".
     */
    private String mediaType;
    private CustomProgressDialog progressDialog;
    /**
     * Category of the first classified item; 0 means none yet. The categories are 1 for gallery
     * (image or video), 2 for audio and 3 for other files.
     */
    private int currentMediaType=0;
    private int galleryMediaType = 1;
    private int audioMediaType = 2;
    private int fileMediaType = 3;
    /**
     * Set once any item's category differs from the first one's. All items are then relabelled as
     * files.
     */
    private boolean hasMixedMediaTypes = false;
    /**
     * True while ShareTask runs; cacheModified leaves the progress dialog up during that time so
     * the task's own dismissal decides.
     */
    private boolean isLoading = false;
    /**
     * Chooses the header button: Share when text arrived, Next when attachments need previewing.
     */
    private boolean hasSharedText =false;
    /**
     * Passed to startActivityForResult for the preview and compared with the result code in
     * onActivityResult.
     */
    private int previewRequestCode =2;
    /**
     * Compared with the result code in onActivityResult; that branch reads a replacement
     * "captured_list" from the returned data.
     */
    private int captureRequestCode =3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, which happens later in callOnCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        _instance = new WeakReference<>(this);
        progressDialog = new CustomProgressDialog((Context) _instance.get(), R.layout.progress_component_layout);
        // The UI is built here only when the push service already runs and the "last_logged_in"
        // preference (default true) is false; otherwise onServiceStartCompleted builds it later.
        if (PushService.isRunning
                && !PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getBoolean("last_logged_in", true)) {
            callOnCreate();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Header back arrow and logos all close the screen after hiding the keyboard.
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo || id == R.id.header_back_btn) {
            Utility.hideKeyboard((Activity)_instance.get());
            handleBackKey();
        } else if (id == R.id.drawer_txt) {
            // Reset before either header action.
            Cache.messageSettings = 0;
            // updateHeader tags the right-hand button with its string resource id, which tells
            // Next (attachments) from Share (text).
            if(Utility.getViewTag(v) == R.string.str_next){
                if((selectedTarget != null)){
                    if((capturedItems == null || capturedItems.size() == 0)){
                        handleBackKey();
                    }else {
                        // The preview intent carries the attachments and source flags; recipient
                        // extras are added below per target type.
                        Intent intent = attachmentPreviewIntent();
                        intent.putExtra("headerName", mediaType);
                        intent.putExtra("captured_list", capturedItems);
                        intent.putExtra("fromShare", true);
                        intent.putExtra("fromGallery", true);
                        // A colleague target needs no permission check.
                        if (selectedTarget.objectType == 0) {
                            EngageUser user = ((EngageUser) selectedTarget);
                            if(user != null){
                                intent.putExtra("colleague_felix_id", user.id);
                                intent.putExtra("convId", user.conversationId);
                                intent.putExtra("userName", user.name);
                                intent.putExtra("isGroup", false);
                            }
                            // Marks that a child screen is opening, so onActivityResult stores the
                            // app as not minimized.
                            isActivityPerformed = true;
                            startActivityForResult(intent, previewRequestCode);
                        } else if (selectedTarget.objectType == 1) {
                            Project project = (Project) selectedTarget;
                            project.isGroup = true;
                            boolean canShare = false;
                            // A non-empty imPermission on the project decides directly. Sharing is
                            // allowed for a domain admin, for ANY_USER, or for
                            // ONLY_ADMIN_GROUP_CREATOR when the user created the group (felix ID
                            // match) or is team admin.
                            if (project.imPermission.length() != 0) {
                                boolean isMyGroup = project.creatorID != null && project.creatorID.equals(Utility.getFelixID((Context) _instance.get()));
                                if (Utility.isDomainAdmin((Context) _instance.get()) || project.imPermission.equalsIgnoreCase(Constants.ANY_USER)
                                        || (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isMyGroup || project.isTeamAdmin))) {
                                    canShare = true;
                                }
                            }else{
                                // Without a permission on the project, the stored conversation's
                                // settings are used, looked up in the memory cache first and then
                                // in the database.
                                conversation = MAConversationCache.getInstance().getConversationFromMaster(project.id);
                                if(conversation == null){
                                    // The database is opened only for this load and closed in
                                    // finally. A failed load is logged and leaves conversation
                                    // null.
                                    SQLiteDatabase db =null;
                                    try {
                                        DBManager manager = new DBManager(MAColleagueTeamShare.this);
                                        db = manager.getReadableDatabase();
                                        conversation =  MAConversationTable.loadToCacheConversation(db, MAColleagueTeamShare.this, project.id);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }finally {
                                        if(db != null) {
                                            db.close();
                                        }
                                    }
                                }
                                // A team with no stored conversation is allowed.
                                if(conversation == null){
                                    canShare = true;
                                }else {
                                    // Same rule as above, but based on the conversation's creator
                                    // and permission; the team-admin flag is not considered on
                                    // this path.
                                    boolean isMyGroup = conversation.creatorID != null && conversation.creatorID.equals(Utility.getFelixID((Context) _instance.get()));
                                    if (Utility.isDomainAdmin((Context) _instance.get()) || conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER)
                                            || (conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && isMyGroup)) {
                                        canShare = true;
                                    }
                                }
                            }
                            if(canShare){
                                intent.putExtra("convId", project.id);
                                intent.putExtra("userName", project.name);
                                intent.putExtra("isGroup", true);
                                isActivityPerformed = true;
                                startActivityForResult(intent, previewRequestCode);
                            }else{
                                // The refusal toast names the roles that may share, chosen from
                                // the project's permission value.
                                if(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)){
                                    MAToast.makeText((Context) _instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)),Toast.LENGTH_LONG);
                                }else{
                                    MAToast.makeText((Context) _instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)),Toast.LENGTH_LONG);
                                }
                            }
                        }
                        // Selections are dropped whether the preview opened or sharing was
                        // refused.
                        Cache.selectedComposeUsers.clear();
                        Cache.selectedProjects.clear();
                    }
                }else{
                    // No recipient chosen; the hint is singular or plural according to the
                    // attachment count.
                    if(capturedItems.size()==1)
                        Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_select_colleague_share_attachment), Toast.LENGTH_LONG);
                    else
                        Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_select_colleague_share_attachments), Toast.LENGTH_LONG);
                }
            }else if(Utility.getViewTag(v) == R.string.str_share ){
                // Offline checks come before any send. Both messages fall through handleUI to the
                // base class handler.
                boolean isNetworkAvailable = Utility.isNetworkAvailable(getApplicationContext());
                if (Utility.isAirplaneMode(getApplicationContext()) && !isNetworkAvailable) {
                    Message msg = mHandler.obtainMessage(-1, -162, 1,
                            getString(R.string.in_airplane_mode) + " " + getString(R.string.app_name));
                    mHandler.sendMessage(msg);
                } else if (!isNetworkAvailable) {
                    Message msg = mHandler.obtainMessage(2, -168, -168);
                    mHandler.sendMessage(msg);
                } else if (selectedTarget != null) {
                    if (selectedTarget.objectType == 0) {
                        EngageUser selectedUser = (EngageUser) selectedTarget;
                        String convId = selectedUser.conversationId;
                        // A colleague with no conversation id gets a new-conversation request. Its
                        // response (request type 261 in cacheModified) stores the conversation and
                        // then sends the text.
                        if (convId == null) {
                            String userId = selectedUser.id;
                            showProgressDialog();
                            RequestUtility.startOCNewConversationRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), userId, "", "", "", 1,"", "", "",getIHttpTransactionListener());
                        } else {
                            showProgressDialog();
                            // When the conversation id is known but not cached, a local one-to-one
                            // chat with both participants is created so the outgoing message has a
                            // conversation to join.
                            conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
                            if (conversation == null) {
                                conversation = MAConversationCache.getInstance().addChat(convId,
                                        new String[] {selectedUser.id, Engage.felixId}, getApplicationContext(), true,
                                                true, selectedUser.name);
                                conversation.isGroup = false;
                            }
                            sendChatMessage(sharedText, convId, false);
                        }
                    } else if (selectedTarget.objectType == 1) {
                        Project project = (Project) selectedTarget;
                        String convId = project.id;
                        boolean canShare = false;
                        // A project that carries a permission serves as the conversation itself
                        // and is checked with the same rule as in the Next branch.
                        if (project.imPermission.length() != 0) {
                            conversation = project;
                            boolean isMyGroup = project.creatorID != null && project.creatorID.equals(Utility.getFelixID((Context) _instance.get()));
                            if (Utility.isDomainAdmin((Context) _instance.get()) || project.imPermission.equalsIgnoreCase(Constants.ANY_USER)
                                    || (project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && (isMyGroup || project.isTeamAdmin))) {
                                canShare = true;
                            }
                        }else{
                            // Otherwise the conversation is found through the cache, then the
                            // database, in the same way as in the Next branch.
                            conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
                            if(conversation == null){
                                SQLiteDatabase db =null;
                                try {
                                    DBManager manager = new DBManager(MAColleagueTeamShare.this);
                                    db = manager.getReadableDatabase();
                                    conversation =  MAConversationTable.loadToCacheConversation(db, MAColleagueTeamShare.this, project.id);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }finally {
                                    if(db != null) {
                                        db.close();
                                    }
                                }
                            }
                            // When none is found, the project object becomes the conversation. It
                            // is marked as a group and added to the cache, and sharing is allowed.
                            if(conversation == null){
                                conversation = (MConversation)selectedTarget;
                                conversation.isGroup = true;
                                MAConversationCache.getInstance().addConversation(conversation, MAColleagueTeamShare.this , false);
                                canShare = true;
                            }else{
                                boolean isMyGroup = conversation.creatorID != null && conversation.creatorID.equals(Utility.getFelixID((Context) _instance.get()));
                                if (Utility.isDomainAdmin((Context) _instance.get()) || conversation.imPermission.equalsIgnoreCase(Constants.ANY_USER)
                                        || (conversation.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && isMyGroup)) {
                                    canShare = true;
                                }
                            }
                        }
                        // The dialog shown here is dismissed by a type-9 push or by the response
                        // in cacheModified.
                        if(canShare){
                            showProgressDialog();
                            sendChatMessage(sharedText, convId, true);
                        }else{
                            if(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR)){
                                MAToast.makeText((Context) _instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin_group_admin)),Toast.LENGTH_LONG);
                            }else{
                                MAToast.makeText((Context) _instance.get(), String.format(getString(R.string.str_IM_settings_tooltip__share), getString(R.string.str_domain_admin)),Toast.LENGTH_LONG);
                            }
                        }
                    }else{
                        // Reached for a target whose objectType is neither 0 nor 1.
                        Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_select_colleague_share_link), Toast.LENGTH_LONG);
                    }
                } else {
                    Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_select_colleague_share_link), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * The preview screen opened by Next; it is protected so a subclass can return another intent.
     */
    protected Intent attachmentPreviewIntent() {
        return new Intent((Context) _instance.get(), AttachmentPreviewActivity.class);
    }

    /**
     * Builds the layout, the two tabs and the header, and reads the incoming share intent. It runs
     * once, from onCreate or onServiceStartCompleted.
     */
    protected void callOnCreate() {
        setContentView(R.layout.colleague_team_share);
        // Static selections may remain from an earlier screen and are cleared so nothing starts
        // selected.
        Cache.selectedComposeUsers.clear();
        Cache.selectedProjects.clear();
        Utility.setAutoDestrucationFlag((Context) _instance.get());
        viewPager 		= (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps both tab fragments alive, so filtering and handleUI can reach the one
        // not shown.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout 	= (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);

        pagerAdapter 	= new TabPagerAdapter(getSupportFragmentManager());

        {
            Bundle args = new Bundle();
            // Teams are added first and colleagues second. handleUI depends on this order because
            // it fetches index 0 as TeamListFragment and index 1 as ColleagueListFragment.
            Fragment fragment = TeamListFragment.getInstance();
            fragment.setArguments(args);
            pagerAdapter.addFragment(fragment, getString(R.string.str_header_teams));

            fragment = ColleagueListFragment.getInstance();
            fragment.setArguments(args);
            pagerAdapter.addFragment(fragment, getString(R.string.str_coworkers));
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TeamPageChangeListener(this));
        setupFilterEditText();

        Intent areceivedIntent = getIntent();
        String                 action         = areceivedIntent.getAction();
        String                 type           = areceivedIntent.getType();

        // A ready list passed by the caller takes precedence over any share action in the intent.
        if(areceivedIntent.getSerializableExtra("capturedList") != null) {

            capturedItems = (ArrayList<CustomGalleryItem>) getIntent().getSerializableExtra("capturedList");

        }else{
            // A text/plain share without EXTRA_TEXT is treated as a single stream and goes to
            // ShareTask.
            if (Intent.ACTION_SEND.equals(action) && type.equalsIgnoreCase("text/plain")) {
                sharedText = areceivedIntent.getStringExtra(android.content.Intent.EXTRA_TEXT);
                if (null != sharedText) {
                    hasSharedText =true;
                } else {
                    Uri fileUri = areceivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    new ShareTask(null,action,fileUri,type).execute();
                }
            }else if (Intent.ACTION_SEND.equals(action) && type != null) {
                Uri fileUri = areceivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                new ShareTask(null,action,fileUri,type).execute();
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                ArrayList<Uri> imageUris = areceivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUris != null) {
                    // More than 10 items are refused with a toast and the screen closes; exactly
                    // 10 is accepted.
                    if(imageUris.size() > 10){
                        Utility.showHeaderToast((Context) _instance.get(), (getString(R.string.str_cannot_share_media_file)), Toast.LENGTH_LONG);
                        handleBackKey();
                    }else {
                        new ShareTask(imageUris, action, null, type).execute();
                    }
                }
            }
        }
        // Text switches the header to the Share action; any other case shows Next.
        if(hasSharedText) {
            updateHeader(getString(R.string.share_with), R.string.str_share, getString(R.string.str_share));
        }else{
            updateHeader(getString(R.string.share_with), R.string.str_next, getString(R.string.str_next));
        }
    }

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener(){
        return Cache.responseHandler;
    }

    /**
     * Registers only when the service object exists; onStop unregisters both listeners.
     */
    private void callOnStart() {
        if (PushService.getPushService() != null) {
            PushService.getPushService().registerPushNotifier((IPushNotifier) _instance.get());
            Cache.setIMsgAckNotifier((IMsgAckUpdateNotifier) _instance.get());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result equal to previewRequestCode closes this screen and records the minimized state.
        // It returns before super, so the base class never sees this result.
        if (resultCode == previewRequestCode) {
            handleBackKey();
            SharedPreferences prefrences = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
            SharedPreferences.Editor editor = prefrences.edit();
            if (isActivityPerformed) {
                Log.d("MAColleagueTeamShare", "onPause()  : storing min val as false.... for " + this);
                editor.putBoolean("isMinimized", false);
            } else {
                Log.d("MAColleagueTeamShare", "onPause()  : storing min val as true.... for " + this);
                editor.putBoolean("isMinimized", true);
                editor.putBoolean("isPasscodeScreenShown", false);
                // When the screen was not left for a child activity and auto-destruct is on, the
                // last messages and current conversation are cleared.
                if(Engage.autoDestruct){
                    Utility.cleanLastMessagesAndCurrentConv((Context) BaseActivity.baseIntsance.get());
                }
            }
            isActivityPerformed = false;
            editor.commit();
            return;

        } else if (resultCode == captureRequestCode) {
            // The returned list replaces the current attachments. An empty list closes the screen
            // with the same minimized bookkeeping as above.
            capturedItems.clear();
            capturedItems.addAll((ArrayList<CustomGalleryItem>)data.getSerializableExtra("captured_list"));
            if (capturedItems.size() <= 0) {
                handleBackKey();

                SharedPreferences prefrences = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
                SharedPreferences.Editor editor = prefrences.edit();

                if (isActivityPerformed) {
                    Log.d("MAColleagueTeamShare", "onPause()  : storing min val as false.... for " + this);
                    editor.putBoolean("isMinimized", false);
                } else {
                    Log.d("MAColleagueTeamShare", "onPause()  : storing min val as true.... for " + this);
                    editor.putBoolean("isMinimized", true);
                    editor.putBoolean("isPasscodeScreenShown", false);
                    if(Engage.autoDestruct){
                        Utility.cleanLastMessagesAndCurrentConv((Context) BaseActivity.baseIntsance.get());
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackKey();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
    	Log.d("MAColleagueTeamShare", "onDestroy() :: BEGIN ");
    	
    	// The dialog is dismissed before super so its window is not left attached after the
    	// activity goes.
    	capturedItems.clear();
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        
        super.onDestroy();
        Log.d("MAColleagueTeamShare", "onDestroy() :: END ");
    }


    /**
     * Applies the filter to the visible tab only. Any fragment that is not a TeamListFragment is
     * cast to ColleagueListFragment, so the adapter must hold only these two types.
     */
    public void refreshColleaguesView(String filterString) {
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof TeamListFragment) {
                TeamListFragment teamListFragment = (TeamListFragment) fragment;
                teamListFragment.filterData(filterString);
        } else {
                ColleagueListFragment colleagueListFragment = (ColleagueListFragment) fragment;
                colleagueListFragment.filterData(filterString);
        }
    }

    @Override
    protected void onStart() {
    	Log.d("MAColleagueTeamShare", "onStart() :: BEGIN ");
        super.onStart();
        // Listeners are registered only while the push service runs; if it starts later,
        // onServiceStartCompleted does the same work.
        if (PushService.isRunning) {
            callOnStart();
        }
        Log.d("MAColleagueTeamShare", "onStart() :: END ");
    }
    
   
    @Override
    protected void onStop() {
    	
    	super.onStop();
    	Cache.setIMsgAckNotifier(null);
    	if (PushService.getPushService() != null) {
    		PushService.getPushService().unRegisterPushNotifier((IPushNotifier) _instance.get());
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(PushService.getPushService() != null) {
            // Listeners are detached on pause and the colleagues listener is attached again in
            // onResume.
            PushService.getPushService().setGotIMListener(null);
        }
        Cache.unRegisterGotColleaguesListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(PushService.getPushService() != null) {
            // Also clears the filter box on each resume, so both lists come back unfiltered.
            Cache.registerGotColleaguesListener((IGotColleaguesListener) _instance.get());
            updateFilterUI();
        }
    }

    @Override
    public void onServiceStartCompleted() {

        Log.d("MAColleagueTeamShare", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // Builds the UI deferred by onCreate, then registers the push and colleagues listeners.
        callOnCreate();
        callOnStart();
        Cache.registerGotColleaguesListener((IGotColleaguesListener) _instance.get());
        Log.d("MAColleagueTeamShare", "onServiceStartCompleted() : END ");
    }

    @Override
    public void gotColleaguesData() {
        // Posts what 1 with arg1 256 and arg2 3, which handleUI sends to the teams fragment at
        // index 0.
        Message msg = mHandler.obtainMessage(1, 256, 3);
        mHandler.sendMessage(msg);
    }

    private void setupFilterEditText() {
        filterEditText = (EditText)findViewById(R.id.filter_edit_text);
        filterEditText.setHint(getString(R.string.str_search));
        String editstring = "   ";
        // Leading spaces leave room for the search icon span
        String magnifyingGlass = editstring + filterEditText.getHint();

        SpannableString ss = new SpannableString(magnifyingGlass);
        Drawable d = getResources().getDrawable(R.drawable.search_icon);

        // The icon is a square 1.25 times the text size: 16 px text gives a 20 px icon. It covers
        // only the first of the three leading spaces.
        int s = (int) (filterEditText.getTextSize() * 1.25D);
        d.setBounds(0, 0, s, s);
        ss.setSpan(new ImageSpan(d), 0, 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        filterEditText.setHint(ss);
        Utility.setEmojiFilter(filterEditText);
    }

    /**
     * Filters the visible tab with the trimmed text after every change.
     */
    public final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshColleaguesView(s.toString().trim());
        }
    };

    public void updateFilterCursorVisibility(boolean flag){

        // Cursor and focusability are switched together, so the box takes focus only after the
        // user touches it.
        if(this.filterEditText != null){
            this.filterEditText.setCursorVisible(flag);

            this.filterEditText.setFocusable(flag);
            this.filterEditText.setFocusableInTouchMode(flag);
        }
    }

    final void updateFilterUI() {
        if(this.filterEditText == null)
            setupFilterEditText();

        // The watcher is detached while the text is cleared so setText("") does not refilter, then
        // attached again.
        filterEditText.removeTextChangedListener(mTextEditorWatcher);
        filterEditText.setText("");
        filterEditText.addTextChangedListener(mTextEditorWatcher);
        updateFilterCursorVisibility(false);

        this.filterEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets the normal touch handling run after the cursor is enabled.
                updateFilterCursorVisibility(true);

                return false;
            }
        });
    }

    /**
     * Keeps fragments and titles in two parallel lists, filled in the same order by addFragment.
     * getItem returns the stored instance, not a new fragment.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List fragments = new ArrayList();
        private final List pageTitles = new ArrayList();

        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        void addFragment(Fragment fragment, String string) {
            fragments.add(fragment);
            pageTitles.add(string);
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

    @Override
    public void handleUI(Message msg) {

        // Routes posted results by arg1: 256 and 423 go to the teams fragment, 424 to the
        // colleagues fragment, and 12 to the send outcome. A what of 2 with arg1 4 shows its text
        // as a header toast; everything else goes to the base handler.
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 256) {
                    TeamListFragment teamListFragment = (TeamListFragment) pagerAdapter.getItem(0);
                    if (teamListFragment != null) {
                        teamListFragment.handleUI(msg);
                    }
                }  else if (msg.arg1 == 423) {
                    TeamListFragment teamListFragment = (TeamListFragment) pagerAdapter.getItem(0);
                    if (teamListFragment != null) {
                        teamListFragment.handleUI(msg);
                    }
                } else if (msg.arg1 == 424) {
                    ColleagueListFragment colleaguesFragment = (ColleagueListFragment) pagerAdapter.getItem(1);
                    if (colleaguesFragment != null) {
                        colleaguesFragment.handleUI(msg);
                    }
                }else if (msg.arg1 == 12) {

                    // For request 12, arg2 4 carries an error text to show, and arg2 3 means the
                    // send succeeded.
                    if (msg.arg2 == 4) {
                        String error = (String) msg.obj;
                        if (error != null && error.trim().length() > 0)
                            MAToast.makeText((Context) _instance.get(), error, Toast.LENGTH_LONG);
                    }else if(msg.arg2 == 3){
                        // After a successful send, the conversation is cached if missing, the
                        // success text is shown, and the screen closes.
                        if (conversation != null && conversation.id != null) {
                            if(MAConversationCache.getInstance().getConversationFromMaster(conversation.id) == null) {
                                MAConversationCache.getInstance().addConversation(conversation, this , true);
                            }
                        }
                        String error = (String) msg.obj;
                        if (error != null && error.trim().length() > 0)
                            MAToast.makeText((Context) _instance.get(), error, Toast.LENGTH_LONG);
                        handleBackKey();
                    }else{
                        super.handleUI(msg);
                    }
                }
                break;
            case 2:
                if(msg.arg1 == 4) {
                    String errorMsg = (String)msg.obj;
                    Utility.showHeaderToast((Context) _instance.get(), errorMsg, Toast.LENGTH_LONG);
                }else{
                    super.handleUI(msg);
                }
                break;

            default:
                super.handleUI(msg);
                break;
        }
    }

    private void handleBackKey() {
        // Cleared before finishing so the minimized bookkeeping does not treat this exit as
        // opening a child screen.
        isActivityPerformed = false;
        finish();
        UiUtility.endActivityTransition((Activity) _instance.get());
    }

    /**
     * Inflates a chat-style header and wires its back and right-hand buttons to onClick. The right
     * button's tag is the string resource id that onClick compares. Each call appends one more
     * header view to share_header_layout.
     */
    protected void updateHeader(String headerName, int rightBtnString, String rightBtnStrValue) {
        Log.d("MAColleagueTeamShare", "updateHeader() BEGIN");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_header_layout, null);
        TextView rightBtnTxt;
        TextView convNameTxt;

        ImageButton headerLogo = (ImageButton) view.findViewById(R.id.header_back_btn);

        rightBtnTxt = (TextView) view.findViewById(R.id.drawer_txt);


        headerLogo.setOnClickListener((View.OnClickListener) _instance.get());
        headerLogo.setBackgroundResource(UiUtility.getHeaderBarSelector());
        headerLogo.setImageResource(R.drawable.logo_with_arrow);
        PressEffectHelper.attach(headerLogo);

        rightBtnTxt.setVisibility(View.VISIBLE);
        rightBtnTxt.setTextColor(ContextCompat.getColor((Context) _instance.get(),R.color.header_bar_title_txt_color));
        rightBtnTxt.setText(rightBtnStrValue);
        rightBtnTxt.setOnClickListener((View.OnClickListener) _instance.get());
        rightBtnTxt.setTag(rightBtnString);
        PressEffectHelper.attach(rightBtnTxt);

        convNameTxt = (TextView) view.findViewById(R.id.conv_name_text);
        convNameTxt.setText(headerName);
        convNameTxt.setTextColor(ContextCompat.getColor((Context) _instance.get(),R.color.header_bar_title_txt_color));

        View infoBtn = view.findViewById(R.id.info_btn);
        View drawerBtn = view.findViewById(R.id.drawer_btn);
        TextView statusText = (TextView) view.findViewById(R.id.status_text);

        // The info, drawer, mute and plan views of the shared header layout are hidden; the status
        // line shows the "select one" prompt without an icon.
        infoBtn.setVisibility(View.GONE);
        drawerBtn.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setTextColor(ContextCompat.getColor((Context) _instance.get(),R.color.header_bar_title_txt_color));
        statusText.setText(getResources().getString(R.string.str_select_one));
        statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        View isMuteImageView = view.findViewById(R.id.mute_img);
        isMuteImageView.setVisibility(View.GONE);

        View isPlanImageView = view.findViewById(R.id.plan_img);
        isPlanImageView.setVisibility(View.GONE);

        ((LinearLayout) findViewById(R.id.share_header_layout)).addView(view);
        Log.d("MAColleagueTeamShare", "updateHeader() END");
    }

    @Override
    public void gotPush(HashMap push) {
        try{
            Log.d("MAColleagueTeamShare", "gotPush() BEGIN " + push);
            PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
            // pushType 9 ends a successful send: the dialog is dismissed and what 1 with arg1 12
            // and arg2 3 is posted, so handleUI shows success and closes.
            if (push != null && push.containsKey("pushType")) {
                int pushType = (Integer) push.get("pushType");

                if (pushType == 9) {
                    if(progressDialog != null)
                        progressDialog.dismiss();

                    Message msg = mHandler.obtainMessage(1, 12
                            , 3, getResources().getString(R.string.str_success_share_link));
                    mHandler.sendMessage(msg);

                }else if (pushType == -1 && push.containsKey("code") && ((String) push.get("code")).equalsIgnoreCase("CONV_003")) {
                    String convId = (String) push.get("from");
                    if(MAConversationCache.getInstance().getConversationFromMaster(convId) != null) {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        Message msg = mHandler.obtainMessage(1, 256, 4,
                                getString(R.string.im_error_msg));
                        mHandler.sendMessage(msg);
                    }
                }

                Log.d("MAColleagueTeamShare", "gotPush() END ");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void messageAckUpdated(EngageMMessage message, int updateAckStatus) {

        // Acts only on an acknowledgement for the conversation being shared to.
        if ((message != null) && (message.conv != null && message.conv.id != null) && conversation != null && conversation.id != null) {
            final String convId = message.conv.id;

            if (convId.equals(conversation.id)) {

                if(conversation != null) {
                    // The message is rolled back: marked deleted, removed, and the last message
                    // reset to the newest remaining one. Its database row is removed on a separate
                    // thread. An error toast is then posted as a failed request 12.
                    message.isDeleted = true;
                    conversation.convers.remove(message.id);
                    if(conversation.convers.size() > 0) {
                        conversation.lastMessage = (MMessage) conversation.convers.get(conversation.convers.size() - 1);
                    }

                    new Thread() {
                        @Override
                        public void run() {
                            MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, message.id);
                        }
                    }.start();
                }
                if(progressDialog != null)
                    progressDialog.dismiss();
                Message msg = mHandler.obtainMessage(1, 12, 4 , getResources().getString(R.string.EXP_MALFORMED_URL));
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {

        Log.d("MAColleagueTeamShare", "cacheModified() : BEGIN");
        // The base class runs first; only responses it leaves unhandled are processed here.
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;

        if (!response.isHandled) {

            String errorString;
            if (response.isError) {

                // While ShareTask is loading, the dialog stays up regardless of the response.
                if (progressDialog != null && !isLoading){
                    progressDialog.dismiss();
                }
                errorString = response.errorString;
                if (requestType == 256) {
                    Message msg = mHandler.obtainMessage(1, requestType, 4, errorString);
                    mHandler.sendMessage(msg);
                }else if (requestType == 12) {
                    // A failed send carries the message in extraInfo. It is rolled back in the
                    // same way as in messageAckUpdated before the error is posted.
                    EngageMMessage chat = (EngageMMessage) transaction.extraInfo;
                    if(conversation != null) {
                        chat.isDeleted = true;
                        conversation.convers.remove(chat.id);
                        if(conversation.convers.size() > 0) {
                            conversation.lastMessage = (MMessage) conversation.convers.get(conversation.convers.size() - 1);
                        }

                        new Thread() {
                            @Override
                            public void run() {
                                MAConversationCache.getInstance().cleanMessageFromDB(conversation.id, chat.id);
                            }
                        }.start();
                    }
                    Message msg = mHandler.obtainMessage(1, requestType, 4, errorString);
                    mHandler.sendMessage(msg);

                }
            } else if(requestType == 256) {
                if (progressDialog != null&& !isLoading){
                    progressDialog.dismiss();
                }
                Message msg = mHandler.obtainMessage(1, requestType, 3);
                mHandler.sendMessage(msg);
            }
            else if (requestType == 12) {
                if (progressDialog != null&& !isLoading){
                    progressDialog.dismiss();
                }
                Message msg = mHandler.obtainMessage(1, requestType, 3, "");
                mHandler.sendMessage(msg);
            }
            else if(requestType == 261)
            {
                // A new conversation with a non-empty id is stored and the shared text is sent
                // into it as a one-to-one chat.
                Object object = transaction.extraInfo;
                if (object != null) {
                    if (object instanceof MConversation) {
                        String convId = ((MConversation) object).id;
                        if (convId != null && convId.length() != 0) {
                            conversation = (MConversation) transaction.extraInfo;
                            Message msg = mHandler.obtainMessage(1, requestType, 3);
                            mHandler.sendMessage(msg);
                            showProgressDialog();
                            sendChatMessage(sharedText,convId,false);
                            Log.d("MAColleagueTeamShare", new StringBuilder().append("gotResponse START_CONVERSATION 2").append(convId).append(conversation).toString());
                        }
                    }
                }
            }
            else if(requestType == 423 || requestType == 424){
                // List data for requests 423 and 424 is forwarded in msg.obj to the matching
                // fragment via handleUI.
                Message msg = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo);
                mHandler.sendMessage(msg);
                Log.d("MAColleagueTeamShare", new StringBuilder().append("gotResponse START_CONVERSATION 2").append(response.response).toString());
            }
        }

        Log.d("MAColleagueTeamShare", "cacheModified() : END");
        // Returns the transaction's own response object, not the one returned by the base class.
        return transaction.mResponse;
    }

    @Override
    public void showProgressDialog(){
        // The dialog is shown only while the activity is alive.
        if(UiUtility.isActivityAlive((Activity) _instance.get())) {
            progressDialog.show();
        }
    }

    /**
     * Returns a lowercase file extension, not a MIME type, or "" when unknown. For a content URI
     * the resolver's type is mapped to an extension, so "image/jpeg" gives "jpg". Other URIs are
     * rebuilt from their path, through the app's file provider above Android M, and the extension
     * is read from the result.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = MAColleagueTeamShare.this.getContentResolver();
            mimeType = cr.getType(uri);
            mimeType= MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        } else {

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                uri = Utility.getFileProvider((Context) _instance.get(), new File(uri.getPath()));
            else
                uri = Uri.fromFile(new File(uri.getPath()));
            mimeType = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

        }
        return mimeType == null ? "" : mimeType.toLowerCase();
    }

    /**
     * Maps a URL's extension to a MIME type, for example "clip.mp4" to "video/mp4". Returns null
     * when the extension is missing or unknown.
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }
    /**
     * Copies the content behind sourceUri to a file with the given name in the temp folder given
     * by a string resource. Returns the absolute path, or "" if any step fails.
     */
    public String savefile(Uri sourceUri, String sourceFilename){
        String savePath = "";
        InputStream inputStream = null;
        OutputStream output = null;

        try{
            File file = new File(this.getResources().getString(R.string.sdcard_temp_folder_path), sourceFilename);

            // If the target is absent, mkdirs creates it and its parents as directories, and the
            // delete below removes the leaf again. An existing file is also deleted so the copy
            // starts empty.
            if (!file.exists()) {
                file.mkdirs();
            }
            if(file.exists()){
                file.delete();
            }

            inputStream = getContentResolver().openInputStream(sourceUri);
            // The buffer is sized from available(), capped at 8192 bytes: 3000 available gives a
            // 3000-byte buffer, and 0 or 20000 gives 8192.
            int bytesize = inputStream.available();
            boolean append = false;
            output = new FileOutputStream(file, append);

            // available() may report 0, a zero-length buffer would never reach end of stream
            byte[] buffer = new byte[bytesize > 0 ? Math.min(bytesize, 8192) : 8192];

            int size = 0;
            while ((size = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            output.flush();
            savePath = file.getAbsolutePath();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return savePath;
    }
    /**
     * Reads the MediaStore DATA column for the URI. Returns null when the query yields no cursor,
     * or when reading fails, for example on an empty cursor. The cursor is closed in finally.
     */
    public String getPath(Uri uri) {
        String path = null;
        try{
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if(cursor == null){
                return null;
            }
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();

        }

        return path;
    }

    /**
     * Items from this authority are always copied with savefile rather than used by path.
     */
    public boolean isGooglePhotosUri(Uri uri) {
        String authority = uri.getAuthority();
        return authority != null && authority.contains("com.google.android.apps");
    }

    /**
     * Items from the platform Downloads documents provider are also copied rather than used by
     * path.
     */
    public boolean isDownloadsDocument(Uri uri) {
        return ("com.android.providers.downloads.documents").equals(uri.getAuthority());
    }

    /**
     * Canonicalizes both paths, so ".." parts and symbolic links are resolved before comparing. It
     * is true for the app data directory itself or anything below it. A path that cannot be
     * resolved also counts as inside, so callers drop it.
     */
    private boolean isInsideAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(Uri.decode(path)).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    protected void sendChatMessage(String msg, String convId, boolean isGroup) {

        Log.d("MAColleagueTeamShare", "sendChatMessage() BEGIN");

        // A null text sends nothing. The message id is the current time in milliseconds as a
        // string.
        if (msg != null) {
            long time = System.currentTimeMillis();
            String id = "" + time;

            EngageMMessage chatObj = new EngageMMessage(Engage.felixId, id, msg.getBytes(), (byte) 0,
                    (byte) 1, time, Engage.myFullName);
            chatObj.strDateTime = TimeUtility.formatTime(chatObj.dateTime);
            AnalyticsUtility.sendEventOnScreen("share_user/group_list", "conversation","messages_stats","shared_from_other_app");
            // Any non-zero acknowledgement type marks the message as already acknowledged by the
            // sender.
            if (chatObj.messageAckType != 0)
                chatObj.haveIAcked = true;

            if(conversation != null) {
                chatObj.conv = conversation;

                // With auto-destruct on, the message is not kept in the conversation's list, but
                // it still becomes its last message.
                if(!Engage.autoDestruct) {
                    conversation.addMessage(chatObj);
                }
                conversation.lastMessage = chatObj;
            }
            // Only ampersands are escaped in the outgoing text, so "a&b" is sent as "a&amp;b"; the
            // stored message keeps the raw bytes.
            sendMessage(msg.replaceAll("&", "&amp;"), chatObj.id, chatObj,convId,isGroup);
        }

        Log.d("MAColleagueTeamShare", "sendChatMessage() END");
    }

    protected void sendMessage(String msg, String Id, EngageMMessage msgObj,String convId,boolean isGroup) {
        Log.d("MAColleagueTeamShare", "sendMessage() BEGIN ");

        boolean isSendACK = false;
        int ackType = msgObj.messageAckType;
        String ttlTime = "";
        // Acknowledgement types 1, 3 and 5 map to TTL codes "T", "D" and "R" and request an ACK;
        // any other type sends neither.
        if (ackType == 1) {
            ttlTime = "T";
            isSendACK = true;
        } else if (ackType == 3) {
            ttlTime = "D";
            isSendACK = true;
        } else if (ackType == 5) {
            ttlTime = "R";
            isSendACK = true;
        }
        if (ackType != 0)
            msgObj.haveIAcked = true;

        String mFileId = (msgObj.mfile != null) ? msgObj.mfile.id : "";

        // Fields are positional and are read in this order by Utility.sendChatMessage. The file id
        // is "" when the message has no file.
        String[] chatData = new String[] { Engage.sessionId, convId, Engage.felixId,
                isGroup ? "groupchat" : "chat", msgObj.id, Engage.myFullName, msg,
                isSendACK ? "true" : "false", ttlTime, mFileId };

        Log.d("MAColleagueTeamShare", "sendMessage() msgObj.id " + msgObj.id);
        Utility.sendChatMessage(chatData, msgObj,(ICacheModifiedListener) _instance.get());
        Log.d("MAColleagueTeamShare", "sendMessage() END");

    }

    /**
     * Toggles the one selected recipient. Picking a colleague clears team selections and vice
     * versa, and tapping the already-selected item clears it. For example: tap team A selects A,
     * tap A again selects nothing, tap colleague B clears teams and selects B. Colleagues are
     * keyed by emailId and teams by id.
     */
    public void onItemClick(MModel model) {

        if (model != null) {
            if (model.objectType == 0) {
                Cache.selectedProjects.clear();
                EngageUser user = (EngageUser) model;
                if (Cache.selectedComposeUsers.get(user.emailId) == null) {
                    this.selectedTarget = model;
                    Cache.selectedComposeUsers.clear();
                    Cache.selectedComposeUsers.put(user.emailId, user.name);
                } else {
                    Cache.selectedComposeUsers.clear();
                    this.selectedTarget = null;
                }
            } else if (model.objectType == 1) {
                Cache.selectedComposeUsers.clear();
                Project project = (Project) model;
                if (Cache.selectedProjects.get(project.id) == null) {
                    Cache.selectedProjects.clear();
                    Cache.selectedProjects.put(project.id, project.name);
                    this.selectedTarget = model;
                } else {
                    Cache.selectedProjects.clear();
                    this.selectedTarget = null;
                }
            }
        }
    }

    /**
     * Resolves shared URIs to local file paths off the UI thread and appends one item per usable
     * URI to capturedItems. It also sets mediaType and the mixed-type flags along the way.
     */
    private class ShareTask extends AsyncTask<String ,Long, String>{
        Uri uri;
        ArrayList<Uri> items;
        String action,mimeType;
        public ShareTask(ArrayList<Uri> items,String action,Uri uri,String mimeType){
            this.action = action;
            this.uri = uri;
            this.items= items;
            this.mimeType = mimeType;
        }

        @Override
        protected void onPreExecute() {
            // Set before the dialog appears so cacheModified will not dismiss it mid-task.
            isLoading = true;
            showProgressDialog();
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            if (Intent.ACTION_SEND.equals(action) && mimeType!= null && uri != null) {
                String capturedPath;
                // A file URI's own path is used; other URIs are looked up in MediaStore. When the
                // lookup fails, the encoded path stays null.
                if("file".equalsIgnoreCase(uri.getScheme())){
                    capturedPath = Uri.encode(uri.getPath());
                }else {
                    capturedPath = Uri.encode(getPath(uri));
                }
                // When the source's authority matches either check or no path was found, the
                // content is copied to the temp folder. Otherwise the path is decoded and dropped
                // if it lies in the app data directory. A null path makes createGalleryItem return
                // null, so no item is added.
                if(isGooglePhotosUri(uri) || isDownloadsDocument(uri) || capturedPath == null){
                    String filePath = "" + uri;
                    String fileName = buildFileName(filePath, mimeType);
                    capturedPath = savefile(uri, fileName);
                }else{
                    capturedPath = Uri.decode(capturedPath);
                    if(isInsideAppDataDir(capturedPath)){
                        capturedPath = null;
                    }
                }
                // The category comes from the MIME prefix: image and video are gallery items,
                // audio is audio, anything else is a file.
                if(mimeType.startsWith("image/")){
                    mediaType = "Gallery";
                    CustomGalleryItem item = createGalleryItem(MAColleagueTeamShare.this, uri, "Image", capturedPath);
                    if(item != null) {
                        capturedItems.add(item);
                    }
                }else if(mimeType.startsWith("video/")){
                    mediaType = "Gallery";
                    CustomGalleryItem item = createGalleryItem(MAColleagueTeamShare.this, uri, "Video", capturedPath);
                    if(item != null) {
                        capturedItems.add(item);
                    }
                }else if(mimeType.startsWith("audio/")){
                    mediaType = "Audio";
                    CustomGalleryItem item = createGalleryItem(MAColleagueTeamShare.this, uri, mediaType, capturedPath);
                    if(item != null) {
                        capturedItems.add(item);
                    }
                }else{
                    mediaType = "File";
                    CustomGalleryItem item = createGalleryItem(MAColleagueTeamShare.this, uri, mediaType, capturedPath);
                    if(item != null) {
                        capturedItems.add(item);
                    }
                }
            }else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType!= null) {
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        String capturedPath;
                        String itemMimeType;
                        int itemMediaType;
                        // Each item's type comes from the content resolver first, then from the
                        // extension of its encoded path. Only the way the path is found differs
                        // between the two branches.
                        if ("file".equalsIgnoreCase(items.get(i).getScheme())) {
                            itemMimeType = ((MAColleagueTeamShare) _instance.get()).getContentResolver().getType(items.get(i));
                            if (itemMimeType == null || itemMimeType.length() == 0) {
                                itemMimeType = getMimeType(Uri.encode(items.get(i).getPath()));
                            }
                            capturedPath = Uri.encode(items.get(i).getPath());
                        } else {
                            itemMimeType = ((MAColleagueTeamShare) _instance.get()).getContentResolver().getType(items.get(i));
                            if (itemMimeType == null || itemMimeType.length() == 0) {
                                itemMimeType = getMimeType(Uri.encode(items.get(i).getPath()));
                            }
                            capturedPath = Uri.encode(getPath(items.get(i)));
                        }
                        if(isGooglePhotosUri(items.get(i)) || isDownloadsDocument(items.get(i)) || capturedPath == null){
                            String filePath = "" + items.get(i);
                            String fileName = buildFileName(filePath, itemMimeType);
                            capturedPath = savefile(items.get(i), fileName);
                        }else{
                            capturedPath = Uri.decode(capturedPath);
                            if(isInsideAppDataDir(capturedPath)){
                                capturedPath = null;
                            }
                        }
                        if(itemMimeType != null && itemMimeType.startsWith("image/")) {
                            mediaType = "Gallery";
                            itemMediaType = galleryMediaType;
                            CustomGalleryItem item = createGalleryItem(MAColleagueTeamShare.this, items.get(i), "Image", capturedPath);
                            if(item != null) {
                                capturedItems.add(item);
                            }
                        }else if(itemMimeType != null && itemMimeType.startsWith("video/")){
                            mediaType = "Gallery";
                            itemMediaType = galleryMediaType;
                            CustomGalleryItem item = createGalleryItem(MAColleagueTeamShare.this, items.get(i), "Video", capturedPath);
                            if(item != null) {
                                capturedItems.add(item);
                            }
                        }else if(itemMimeType != null && itemMimeType.startsWith("audio/")){
                            mediaType = "Audio";
                            itemMediaType = audioMediaType;
                            CustomGalleryItem item = createGalleryItem(MAColleagueTeamShare.this, items.get(i), "Audio", capturedPath);
                            if(item != null) {
                                capturedItems.add(item);
                            }
                        }else{
                            mediaType = "File";
                            itemMediaType = fileMediaType;
                            CustomGalleryItem item = createGalleryItem(MAColleagueTeamShare.this, items.get(i), "File", capturedPath);
                            if(item != null) {
                                capturedItems.add(item);
                            }
                        }
                        // The first item fixes the category, and any later item with a different
                        // one sets the mixed flag.
                        if(currentMediaType == 0){
                            currentMediaType = itemMediaType;
                        }
                        if(itemMediaType != currentMediaType && !hasMixedMediaTypes){
                            hasMixedMediaTypes = true;
                        }
                    }
                    // Mixed media types are shared as plain files
                    if(hasMixedMediaTypes){
                        // Every item is relabelled as "File", so an image plus an audio clip both
                        // go to the preview as files under a "File" header.
                        int listSize = capturedItems.size();
                        for(int j=0; j< listSize; j++){
                            CustomGalleryItem item = capturedItems.get(j);
                            item.mimeType = "File";
                            capturedItems.set(j,item);
                            mediaType = "File";
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String newpath) {
            // The dialog is dismissed in every case. With no usable item, an error toast is shown
            // and the screen closes.
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            isLoading = false;
            if(capturedItems != null && capturedItems.size() == 0){
                Utility.showHeaderToast((Context) _instance.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                handleBackKey();
            }else{
                super.onPostExecute(newpath);
            }
        }
    }

    /**
     * Builds an attachment from a local file path. Returns null when the path is empty or any step
     * throws. The id becomes the File's hash, type holds the extension from getMimeType(Uri),
     * fileSize is the byte length as text, and updatedAt ends as the file's last-modified time.
     */
    static CustomGalleryItem createGalleryItem(MAColleagueTeamShare mxictxt, Uri mediaUri, String mediaType, String capturedPath) {
        CustomGalleryItem pickedMedia = null;
        try {
            CustomGalleryItem galleryItem = new CustomGalleryItem();
            String picMimeType = mxictxt.getMimeType(mediaUri);
            galleryItem.id = ""+System.currentTimeMillis();
            if (capturedPath != null && capturedPath.length() != 0) {

                galleryItem.sdcardPath = Uri.decode(capturedPath);
                File mediaFile = new File(galleryItem.sdcardPath);
                galleryItem.mimeType = mediaType;
                galleryItem.id = String.valueOf(mediaFile.hashCode());
                galleryItem.updatedAt = System.currentTimeMillis();
                galleryItem.fileName = mediaFile.getName();
                galleryItem.type = picMimeType;
                galleryItem.isSeleted = false;
                galleryItem.fileSize = "" + mediaFile.length();
                galleryItem.updatedAt = mediaFile.lastModified();
                // Audio duration is converted from milliseconds to mm:ss: 125000 ms is 125 s,
                // which gives "02:05". The retriever is released in finally, and a failing data
                // source leaves the whole item null.
                if (mediaType.equals("Audio")) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(galleryItem.sdcardPath);
                        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (duration != null && duration.length() != 0) {
                            long videoDuration = java.util.concurrent.TimeUnit.SECONDS.convert(Long.parseLong(duration), TimeUnit.MILLISECONDS);
                            galleryItem.duration = String.format("%02d:%02d", videoDuration / 60, videoDuration % 60);
                        }
                    } finally {
                        mmr.release();
                    }
                }
                pickedMedia = galleryItem;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pickedMedia;
    }
    /**
     * Takes the text after the last "/". When it has no dot, a timestamp name with the MIME
     * subtype as extension is used instead. For example ".../media/42" with "image/png" gives
     * "<timestamp>.png", while ".../report.pdf" stays "report.pdf".
     */
    String buildFileName(String filePath,String mimeType){
        int index = 1;
        String fileName = filePath.substring(filePath.lastIndexOf("/") + index);
        if(fileName.indexOf(".") == -1){
            String fileType = mimeType.substring(mimeType.lastIndexOf("/") + index);
            fileName = TimeUtility.attachFileFormatDateAndTimeWithMileSecond(System.currentTimeMillis())+"."+ fileType;
        }
        return fileName;
    }
}
