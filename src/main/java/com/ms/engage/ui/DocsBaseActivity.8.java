package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import ms.imfusion.comm.ICacheModifiedListener;

public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList,
        IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener,
        OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener {
    protected boolean fromLink, isFromProjectAction;

    protected static boolean isCamera, isUploadFile, isCreateFolder, isRecordAudio, isFromSharePhotoVideo, isMove;
    protected MAToolBar headerBar;
    private SwipeMenuRecyclerView docsRecyclerView;
    private final Vector docsList;
    private PopupWindow hierarchyPopup;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    public boolean showHeader;
    private int listFilterMode;
    private int selectedPosition;
    private int clickedPosition;
    protected String projectId;
    public boolean isSavedDocsList;
    protected boolean isLatestServer;
    protected WeakReference _instance;
    protected String docID;
    int shareValue;
    private MAUploadModel uploadModel;
    public EditText filterEditText;
    final String logTag;
    private boolean canCreateFolder;
    protected boolean isServerVersion12_9;
    private int pendingCount;
    private boolean isLoading;
    protected int pageNumber;
    private int lastRequestId;
    protected boolean isFromCreateFolder;
    public static boolean isShareFlow;
    SharedPreferences preferences;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(logTag, "onContextItemSelected() - begin");
        AdvancedDocument document = getSelectedDocument();
        // The item ids here must match those added in onCreateContextMenu. With no selected
        // document, the selection is ignored and only super handles it.
        if (document != null) {
            switch (item.getItemId()) {
                case 201:
                    RequestUtility.sendLikeFileRequest((MFile) document, (ICacheModifiedListener) _instance.get());
                    break;
                case 202:
                    openLikeMembers((MFile) document);
                    break;
                case 203:
                    openDocComments((MFile) document);
                    break;
                case 200:
                    removeDownloadedDocument();
                    break;
                case 1001:
                    saveDocumentOffline();
                    break;
                case 1002:
                    openShareLink();
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(logTag, "onCreate() :: BEGIN ");
        super.onCreate(bundle);
        // Listeners, click handlers and the request callbacks below all receive _instance.get()
        // cast to an interface. This only works because this class implements each of them.
        _instance = new WeakReference<Object>(this);
        preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        // The no-title theme applies only when this activity is hosted inside a parent activity.
        if (getParent() != null)
            setTheme(R.style.AppThemeNoTitle);
        int layoutId;
        // The layout has three routes. A standalone project view with a projectId gets the project
        // drawer. Bottom or side navigation gets the normal drawer. Anything else gets a plain
        // content view.
        if (getParent() == null && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("projectId") != null) {
            layoutId = R.layout.file_base_layout_navigation;
            projectId = getIntent().getExtras().getString("projectId");
            setProjectMenuDrawer(layoutId, true);
        }else if (BaseActivity.isBottomNavigationOn || getIntent().hasExtra("from_side_navigation")) {
            layoutId = R.layout.file_base_layout;
            super.setMenuDrawer(layoutId);
        } else
            setContentView(R.layout.file_base_layout);
        ProgressBar bar = (ProgressBar) findViewById(R.id.download_progress_bar);
        findViewById(R.id.refresh_btn_view).setOnClickListener((View.OnClickListener) _instance.get());
        String currentVersion = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("mangoapps_current_version", "0.0");
        // The version is compared as a string, character by character, not as a number. "13.0"
        // passes because '3' sorts after '2', and "12.95" passes the 12.94 check. The default
        // "0.0" fails both checks when no version has been stored.
        isServerVersion12_9 = currentVersion.compareTo("12.9") > -1;
        // isLoading reuses the same string rule with a higher threshold, so it can only be true
        // when isServerVersion12_9 is also true.
        isLoading = currentVersion.compareTo("12.94") > -1;
        final int fontAwesomeIconStyle = ConfigurationCache.fontAwesomeIconStyle;
        Intent intent = getIntent();
        View composeBtn = findViewById(R.id.compose_btn);
        composeBtn.setVisibility(View.GONE);
        // Search intents skip reading extras entirely, so docID and the share and upload flags
        // keep their earlier values.
        if (intent.getAction() == null || !intent.getAction().equalsIgnoreCase(Intent.ACTION_SEARCH)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                docID = extras.getString("intentDocId");
                // These flags are static, so every new instance overwrites them for all live
                // instances of this class.
                isShareFlow = extras.getBoolean("isShareFlow");
                canCreateFolder = extras.getBoolean("isFromUpload");
                isFromCreateFolder = extras.getBoolean("isFromCreateFolder");
                isMove = extras.getBoolean("isMove");
                isFromSharePhotoVideo = extras.getBoolean("isFromSharePhotoVideo");
                isCamera = extras.getBoolean("isCamera");
                isUploadFile = extras.getBoolean("isUploadFile");
                isCreateFolder = extras.getBoolean("isCreateFolder");
                isRecordAudio = extras.getBoolean("isRecordAudio");
                shareValue = extras.getInt("shareValue");

                if (extras.containsKey("showHeader"))
                    showHeader = extras.getBoolean("showHeader");
                if (extras.containsKey("FROM_LINK"))
                    fromLink = extras.getBoolean("FROM_LINK");
                if (isFromSharePhotoVideo) {
                    // With shareValue 230, the captured list is forwarded to the preview screen
                    // with request code 8, and none of the other compose actions run.
                    if (shareValue == 230) {
                        Intent shareIntent = new Intent((Context) _instance.get(),AttachmentPreviewActivity.class);
                        shareIntent.putExtra("shareValue", 230);
                        shareIntent.putExtra("folderId", docID);
                        shareIntent.putExtra("headerName", "File");
                        shareIntent.putExtra("capturedList", intent.getSerializableExtra("capturedList"));
                        makeActivityPerfromed();
                        startActivityForResult(shareIntent, 8);
                    } else if (isRecordAudio) {
                        handleRecordAudio(null);
                    } else if (isUploadFile) {
                        handleSelectFiles(null);
                    } else if (isCamera) {
                        handleTakePhotoVideo(null);
                    } else if (isCreateFolder) {
                        handleCreateAFolder();
                    } else {
                        handlePickFromGallery(null);
                    }
                    // Load the root folder if the docs cache has not been filled yet
                    if (DocsCache.masterDocsList.size() == 1 || DocsCache.masterDocsList.isEmpty()) {
                        RequestUtility.sendRootDocRequest((ICacheModifiedListener)BaseActivity.baseIntsance.get(), getApplicationContext());
                    }
                }
                readIntent();
            }
        }
        isLatestServer = Utility.isCurrentSever((Context) _instance.get()) && Utility.isLatestServer((Context) _instance.get()) == 1;
        // The list UI is built here only when the push service is already running. Otherwise
        // onServiceStartCompleted builds it later.
        if (PushService.isRunning) {
            setupHeaderView();
            int i = R.id.swipeRefreshLayout;
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(i);
            swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) _instance.get());
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            i = R.id.main_files_list;
            docsRecyclerView = (SwipeMenuRecyclerView) findViewById(i);
            docsRecyclerView.setVisibility(View.VISIBLE);
            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, (Context) _instance.get());
            docsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) docsRecyclerView.getLayoutManager();
                    // Pull-to-refresh is only allowed while the list is scrolled to its top
                    if ((dy > 0 || layoutManager.findFirstCompletelyVisibleItemPosition() != 0) && docsRecyclerView.getChildCount() != 0) {
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setEnabled(false);
                            }
                        });
                    } else {
                        // Re-enabling is delayed 500 ms and then re-checked. A saved list may
                        // refresh only when it has downloaded documents. Share flow and a missing
                        // docID never allow refresh.
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isSavedDocsList) {
                                    if (!DocsCache.downloadDocuments.isEmpty())
                                        swipeRefreshLayout.setEnabled(true);
                                    else
                                        swipeRefreshLayout.setEnabled(false);
                                } else if (isShareFlow) {
                                    swipeRefreshLayout.setEnabled(false);
                                } else if (docID == null || docID.isEmpty()) {
                                    swipeRefreshLayout.setEnabled(false);
                                } else {
                                    swipeRefreshLayout.setEnabled(true);
                                }
                            }
                        }, 500);
                    }
                }
            });
            // This is the initial state. Unlike the scroll check, a saved list starts with refresh
            // disabled even if downloads exist.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (isSavedDocsList) {
                        swipeRefreshLayout.setEnabled(false);
                    } else if (isShareFlow) {
                        swipeRefreshLayout.setEnabled(false);
                    } else if (docID == null || docID.isEmpty()) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            });
            UiUtility.setRecyclerDecoration(docsRecyclerView, R.id.empty_list_label, (Activity) _instance.get(), swipeRefreshLayout);
            Cache.docsListener = (IGotDocsList) _instance.get();
        }
        Log.d(logTag, "onCreate() :: END");
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        Log.d(logTag, "onCreateContextMenu() - BEGIN");
        if (Utility.canShowImage((Context) _instance.get())) {
            AdvancedDocument document = getSelectedDocument();
            if (isSavedDocsList) {
                // If nothing is selected, the saved list falls back to looking up the document at
                // selectedPosition by its id among the downloaded documents.
                if (document == null)
                    document = (AdvancedDocument) DocsCache.downloadDocuments.getElement(((AdvancedDocument) docsList.get(selectedPosition)).id);
                if (document != null) {
                    contextMenu.setHeaderTitle(document.name);
                    contextMenu.add(Menu.NONE, 200, 0, getString(R.string.str_remove));
                }
                // No menu while a saved document is still being downloaded
                for (int index = 0; index < NewAdvancedDocsRecyclerAdapter.taskList.size(); index++) {
                    if (((InlineDownloadFile) NewAdvancedDocsRecyclerAdapter.taskList.get(index)).getDocument().isDownloaded) {
                        contextMenu.clear();
                        break;
                    }
                }
            } else if (document != null && !document.isFolder) {
                MFile mFile = (MFile) document;
                contextMenu.setHeaderTitle(mFile.name);
                // Saving offline is offered only when the docs app is enabled and the file is not
                // already among the downloaded documents.
                if (AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1 && !DocsCache.downloadDocuments.contains(mFile))
                    contextMenu.add(Menu.NONE, 1001, 0, getString(R.string.str_download_file));
                contextMenu.add(Menu.NONE, 1002, 1, getString(R.string.str_get_link));
                // Like, view likes and document feeds are added only on the latest server, and
                // each depends on the file's own state.
                if (isLatestServer) {
                    if (!mFile.isLiked)
                        contextMenu.add(Menu.NONE, 201, 2, getString(R.string.str_like));
                    if (mFile.likeCount > 0)
                        contextMenu.add(Menu.NONE, 202, 3, getString(R.string.str_view_like));
                    if (mFile.hasActivity)
                        contextMenu.add(Menu.NONE, 203, 4, getString(R.string.str_document_feeds));
                }
            }
        }
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        Log.d(logTag, "onCreateContextMenu() - END");
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy() :: BEGIN ");
        super.onDestroy();
        // The file version update tasks are cleared only when this instance showed the
        // saved-documents list.
        if (isSavedDocsList)
            clearFileVersionUpdateTaskList();
        Log.d(logTag, "onDestroy() :: BEGIN ");
    }

    @Override
    public void onDownloadStarted(Object obj, Object obj2) {
        // The adapter is reached through the weak reference. Nothing is refreshed once the
        // activity has been collected or before the adapter exists.
        if (_instance != null && _instance.get() != null && ((DocsBaseActivity) _instance.get()).adapter != null)
            ((DocsBaseActivity) _instance.get()).adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileHandled(Object obj, String status) {
        int state;
        if (status != null && !status.isEmpty()) {
            // A null or empty status is stored as -1. Any other status must be an integer string
            // for parseInt to succeed.
            state = Integer.parseInt(status);
        } else {
            state = -1;
        }
        ((MFile) obj).fileDownloadStatus = state;
        if (_instance != null && _instance.get() != null && ((DocsBaseActivity) _instance.get()).adapter != null)
            ((DocsBaseActivity) _instance.get()).adapter.notifyDataSetChanged();
    }

    @Override
    public void onFileOpened() {
        if (_instance != null && _instance.get() != null && ((DocsBaseActivity) _instance.get()).adapter != null)
            ((DocsBaseActivity) _instance.get()).adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_MENU) {
            // The hardware menu key opens the more-options popup and marks an activity as
            // performed.
            isActivityPerformed = true;
            showMoreOptionPopup();
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onLoadMore() {
        if (docsList != null) {
            // Pages hold 50 documents; request the page after the ones already loaded
            if (isInSearchMode()) {
                // Pages hold 50 items and the next page is one past the pages already loaded. With
                // 120 documents, temp is 2, the remainder of 20 makes 3 pages, and page 4 is
                // requested. With 100 documents, page 3 is requested.
                int temp = docsList.size() / 50;
                int j = (docsList.size() % 50 == 0 ? temp : temp + 1) + 1;
                RequestUtility.searchAdvancedDocsRequestPage((ICacheModifiedListener) _instance.get(), 379, filterEditText.getText().toString().trim(), (Context) _instance.get(), docID, isShareFlow, j);
            } else {
                // pageNumber is derived from the list size only while it is still 1. After that,
                // each call just increments it. With 100 loaded documents it becomes 2 here and
                // then 3 below.
                if (pageNumber == 1) {
                    pageNumber = docsList.size() / 50;
                    if (docsList.size() % 50 != 0)
                        pageNumber = pageNumber + 1;
                }

                pageNumber++;
                // The RECENT, SHARED and PINNED ids are matched without regard to case. They use
                // the docs-details request only on the latest server; every other id goes through
                // the folder request.
                if ((docID.equalsIgnoreCase("RECENT") || docID.equalsIgnoreCase("SHARED") || docID.equalsIgnoreCase("PINNED")) && isLatestServer)
                    RequestUtility.sendNewDocsDetails((ICacheModifiedListener) _instance.get(), docID, (Context) _instance.get(), pageNumber);
                else
                    RequestUtility.sendFolderDocRequest(docID, (ICacheModifiedListener) _instance.get(), getApplicationContext(), pageNumber);
            }
        }
    }

    @Override
    public void onLowMemory() {
        Log.d(logTag, "onLowMemory : BEGIN");
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d(logTag, "onLowMemory : END");
    }

    @Override
    public void onMoreClick() {
        String[] actionList = Utility.getAppsRelatedShareActions((Context) _instance.get(), "MangoDocs", true);
        Utility.openComposeDialog((Activity) _instance.get(), new ArrayList<String>(Arrays.asList(actionList))).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only these three flags are refreshed from a new intent. docID and the list
                // contents stay as they were.
                isShareFlow = bundle.getBoolean("isShareFlow");
                isMove = bundle.getBoolean("isMove");
                isFromProjectAction = bundle.getBoolean("isFromProjectAction");
            }
        }
        Log.d(logTag, "onNewIntent() - BEGIN isShareFlow : " + isShareFlow);
        Log.d(logTag, "onNewIntent() - END");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            if (hierarchyPopup != null && hierarchyPopup.isShowing()) {
                hierarchyPopup.dismiss();
                hierarchyPopup = null;
            } else if (mMenuDrawer == null) {
                DocsCache.tempSelectionObj = null;
                makeActivityPerfromed();
                finish();
            }
        } else if (itemId == R.id.pin_it) {
            // The shortcut is built from the current folder's entry in the master docs list, keyed
            // by docID.
            sendBroadcast(setupShortcut((AdvancedDocument) DocsCache.masterDocsList.get(docID)));
        } else if (itemId == R.id.filter) {
            showFileTypeDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        Log.d(logTag, "onPause() :: BEGIN ");
        Log.d(logTag, "onPause() :: isActivityPerformed " + isActivityPerformed + " " + this);
        super.onPause();
        PushService service = PushService.getPushService();
        if (service != null) {
            // This undoes the registrations made in onStart for the root folder and in
            // onServiceStartCompleted.
            service.unRegisterPushNotifier((IPushNotifier) _instance.get());
            service.setGotIMListener(null);
        }
        unRegisterFeedCountListener();
        Log.d(logTag, "onPause() :: END ");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The saved-documents list shows no options menu at all.
        if (isSavedDocsList) {
            menu.clear();
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefresh() {
        // When offline, the spinner is stopped immediately because no request will arrive to end
        // it.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            clearFilterText();
            if (isSavedDocsList)
                sendSavedDocIdsRequest();
            else
                refreshDocsList();
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This checks only the first permission of request 1000. The settings dialog is shown when
        // that permission is denied and no rationale may be shown, meaning it was refused
        // permanently.
        if (requestCode == 1000 && permissions.length> 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) && ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(), permissions[0], false);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        Log.d(logTag, "onResume() :: BEGIN ");
        super.onResume();
        if (PushService.isRunning) {
            Intent searchIntent = getIntent();
            if (searchIntent != null && searchIntent.getAction() != null && Intent.ACTION_SEARCH.equals(searchIntent.getAction())) {
                Log.d(logTag, "onResume() :: search action ");
                headerBar.removeAllActionViews();
                removeHeaderActions();
            }
            buildDocsList();
            if (adapter != null) {
                // Fewer than 50 items means at most one partial page, so the load-more footer is
                // hidden.
                if (docsList != null && docsList.size() < 50)
                    adapter.setFooter(false);
                else
                    adapter.setFooter(true);
            }
        }
        registerFeedCountListener((IUpdateFeedCountListener) _instance.get());
        Log.d(logTag, "onResume() :: END ");
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        // Finishing service start always resets the screen to the unfiltered folder view, not the
        // saved list.
        listFilterMode = 0;
        isSavedDocsList = false;
        setupHeaderView();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        docsRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.main_files_list);
        Cache.docsListener = (IGotDocsList) _instance.get();
        resetEmptyText(false);
        PushService service = PushService.getPushService();
        if (service != null)
            service.registerPushNotifier((IPushNotifier) _instance.get());
    }

    @Override
    protected void onStart() {
        Log.d(logTag, "onStart() :: BEGIN ");
        super.onStart();
        // Only the root folder, docID "0", listens for push and IM events and shows the compose
        // button.
        if (docID != null && docID.equalsIgnoreCase("0")) {
            if (PushService.isRunning) {
                PushService service = PushService.getPushService();
                if (service != null) {
                    service.registerPushNotifier((IPushNotifier) _instance.get());
                    service.setGotIMListener((IGotIMPushCallback) _instance.get());
                }
            }
            updateUniversalComposeOptions();
            showComposeBtn();
        }
        updateCounts();
        Log.d(logTag, "onStart() :: END ");
    }


}
