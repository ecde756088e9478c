package com.ms.engage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Base screen for browsing a docs folder tree. It handles header setup, type filtering, opening
 * files by streaming or queued download, and upload and download callbacks.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener {
    protected WeakReference _instance;
    final String logTag;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    protected String docID;
    protected String projectId;
    protected MAToolBar headerBar;
    private boolean canCreateFolder;
    protected boolean isFromProjectAction;
    public EditText filterEditText;
    private int lastRequestId;
    private PopupWindow popupWindow;
    private String mimeType;
    private DownloadTransaction downloadTransaction;
    protected boolean isFromCreateFolder;
    private MAUploadModel uploadModel;
    protected boolean fromLink;
    private ArrayList composeOptions;
    int pendingCount2;
    SharedPreferences preferences;

    public static boolean isShareFlow;
    BottomSheetMenu bottomSheetMenu;

    private void applyCheckmarkStyle(TextView tv) {
        tv.setEms(8);
        tv.setCompoundDrawablePadding(4);

        Drawable checkmark = getResources().getDrawable(R.drawable.checkmark);

        // App type 6 keeps the checkmark's own colours; every other type tints it with
        // theme_selector.
        if (EngageApp.getAppType() != 6) {
            checkmark.setColorFilter(new PorterDuffColorFilter(((DocsBaseActivity) _instance.get()).getResources().getColor(R.color.theme_selector), PorterDuff.Mode.SRC_IN));
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, checkmark, null);
    }

    private void showFileTypeDialog() {
        final String[] file_types = getResources().getStringArray(R.array.file_types);

        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.AppCompatAlertDialogStyle);
        builder.setIcon(0);
        builder.setTitle(getString(R.string.select_file_type));
        builder.setSingleChoiceItems(file_types, lastRequestId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                filterEditText.setText("");
                // Storing the chosen index makes the next dialog open with it preselected.
                lastRequestId = which;
                String option = file_types[which];
                // Each option maps to the file type code used to filter the docs list
                if (option.equalsIgnoreCase(getString(R.string.all))) {
                    // Only an empty mimeType means all types. "other" is sent as a literal, and
                    // PDF is matched against a fixed string rather than a resource. An option
                    // matching no branch leaves mimeType unchanged and skips the refresh, but its
                    // index is still stored.
                    mimeType = "";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.documents))) {
                    mimeType = "1";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.presentations))) {
                    mimeType = "2";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.spreadsheets))) {
                    mimeType = "3";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase("PDF")) {
                    mimeType = "8";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.images))) {
                    mimeType = "4";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.audios))) {
                    mimeType = "5";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.videos))) {
                    mimeType = "6";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.compressed))) {
                    mimeType = "7";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.other))) {
                    mimeType = "other";
                    refreshDocsList();
                }

                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showMoreOptionPopup() {
        ArrayList options = new ArrayList();

        String currentDocId = docID;
        if (currentDocId != null) {
            AdvancedDocument doc = (AdvancedDocument) DocsCache.masterDocsList.get(currentDocId);
            MFolder mfolder = (MFolder) doc;

            // Doc id "0" is the root folder and gets no extra options. Pin is offered only for
            // folders, and filter only when the folder holds files.
            if (doc != null && !doc.id.equalsIgnoreCase("0")) {
                if (doc.isFolder) {
                    options.add(R.string.str_pin_it);
                }
                if (mfolder.files.size() > 0) {
                    options.add(R.string.str_filter);
                }
            }
        }
        // The popup takes a primitive int array, so the boxed ids are copied over. With no
        // options, nothing is shown.
        int size = options.size();
        int[] opt = new int[size];
        for (int i = 0; i < options.size(); i++) {
            opt[i] = (Integer) options.get(i);
        }

        if (size > 0) {
            popupWindow = UiUtility.showMoreOptionsAsPopup(opt, (Context) _instance.get(), new MoreOptionsItemClickListener(), getString(R.string.share_an_update));
            View anchor = findViewById(R.id.image_action_btn);
            // Anchored top-end, offset arrow_padding horizontally and half the header height plus
            // arrow_padding vertically.
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.END, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
        }
    }

    private void setHeaderActions2() {
        Log.d(logTag, "setHeaderActions() :: BEGIN " + docID);

        Intent intent = getIntent();
        // Search intents get no header actions.
        if (intent != null && intent.getAction() != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            return;
        }

        // Ask the handler to build the files header actions
        Message message = mHandler.obtainMessage(2, -156, -156);
        mHandler.sendMessage(message);

        Log.d(logTag, "setHeaderActions() :: END " + docID);
    }

    private void setHeaderView2() {
        Log.d(logTag, "setHeaderView() :: BEGIN ");

        if (headerBar == null) {
            Toolbar toolbar2 = findViewById(R.id.headerBar);
            headerBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar2);

            // On the first call inside a parent activity, the parent's action bar is hidden and
            // the method returns before any title or icon is set. Later calls find headerBar set
            // and run the full setup.
            if (this.getParent() != null && getSupportActionBar() != null) {
                getSupportActionBar().hide();
                return;
            }
        }

        headerBar.hideWhatsNewIcon();

        // Root folder: the search box is hidden only in the share flow, where the title becomes a
        // folder picker.
        if (docID != null && docID.equalsIgnoreCase("0")) {
            if (filterEditText != null) {
                filterEditText.setHint(getString(R.string.str_search_file));
            }
            headerBar.removeAllActionViews();

            if (isShareFlow) {
                headerBar.setActivityName(getString(R.string.str_select_folder), (AppCompatActivity) _instance.get(), true);
                (findViewById(R.id.search_box_layout)).setVisibility(View.GONE);
            } else {
                headerBar.setActivityName(getString(R.string.str_files), (AppCompatActivity) _instance.get());
            }
        } else {
            if (filterEditText != null) {
                filterEditText.setHint(getString(R.string.quick_find));
            }
            (findViewById(R.id.search_box_layout)).setVisibility(View.VISIBLE);
            headerBar.removeAllActionViews();

            // Looks in masterDocsList first and falls back to searchDocsList. If neither holds the
            // id, the header keeps its cleared actions and gets no title.
            AdvancedDocument doc = null;
            if (docID != null) {
                doc = (AdvancedDocument) DocsCache.masterDocsList.get(docID);

                if (doc == null) {
                    doc = (MFolder) DocsCache.searchDocsList.getElement(docID);
                }

                if (doc != null) {
                    String docName = UiUtility.getFolderName((MFolder) doc, (Context) _instance.get());

                    if (isFromProjectAction) {
                        setDocHeaderTitle((docName == null || docName.isEmpty()) ? getString(R.string.str_files) : docName);
                        headerBar.setDownIcon();
                    } else if (isShareFlow) {
                        // The share-flow title is built with HTML tags, putting the folder name on
                        // a smaller second line under "select folder".
                        docName = getString(R.string.str_select_folder) + "<br><small>" + docName + " </small></br>";
                        headerBar.setActivityName(docName, (AppCompatActivity) _instance.get(), true);
                        (findViewById(R.id.search_box_layout)).setVisibility(View.GONE);
                    } else {
                        // A folder whose name equals its project's name is shown with the
                        // configured Files label instead.
                        if (projectId != null && MATeamsCache.getProject(projectId) != null && MATeamsCache.getProject(projectId).name.equalsIgnoreCase(docName)) {
                            docName = ConfigurationCache.FilesLabel;
                        }
                        headerBar.setActivityName(docName, (AppCompatActivity) _instance.get(), true);
                        setHeaderActions2();
                    }

                    // The down icon shows when the folder's parent is not a top-level marker or
                    // the screen was not opened from a project action. The "Offline Files" folder
                    // never gets it. When fromLink is set and this branch is taken, the icon is
                    // neither shown nor hidden, so its earlier state stays.
                    if ((!(((MFolder) doc).parentDocID.equalsIgnoreCase("0")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("PROJECT")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("GROUP")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("DEPARTMENT")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("OPPORTUNITY"))
                            || !isFromProjectAction)
                            && !(doc).id.equalsIgnoreCase("Offline Files")) {
                        if (!fromLink) headerBar.setDownIcon();
                    } else {
                        headerBar.hideDownIcon();
                    }
                }
            }
        }

        // When embedded in ProjectDetailsView, the parent is told the current doc id. The down
        // icon is then reset and hidden again for folders whose parent is a top-level marker. Only
        // masterDocsList is consulted here, not searchDocsList.
        if (isFromProjectAction && (this.getParent() != null)) {
            AdvancedDocument doc = (MFolder) DocsCache.masterDocsList.get(docID);
            if (doc != null && !(this.getParent() == null)) {
                ((ProjectDetailsView) this.getParent()).updateCurrentDocId(docID);
                if (((ProjectDetailsView) this.getParent()).headerBar != null) {
                    headerBar.setDownIcon();
                    if (isFromProjectAction && (doc.parentDocID.equalsIgnoreCase("0")
                            || doc.parentDocID.equalsIgnoreCase("PROJECT")
                            || doc.parentDocID.equalsIgnoreCase("GROUP")
                            || doc.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                            || doc.parentDocID.equalsIgnoreCase("DEPARTMENT")
                            || doc.parentDocID.equalsIgnoreCase("OPPORTUNITY"))) {
                        headerBar.hideDownIcon();
                    }
                }
            }
        }
        Log.d(logTag, "setHeaderView() :: END ");
    }

    private void showUploadError(String docID) {
        Project project = MATeamsCache.getProject(docID);
        // Priority is create-folder error first, then the group message when the project looked up
        // by the docID argument has uploadAccess 1, then the generic upload error.
        String errorMsg = isFromCreateFolder ? getString(R.string.create_folder_error)
                : (project != null && project.uploadAccess == 1 ? getString(R.string.upload_file_in_grp_error) :
                getString(R.string.upload_file_error));

        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.customMaterialDialogNoTiitle);
        builder.setMessage(errorMsg);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openDocument(AdvancedDocument doc) {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // Prefers the cached instance of the document, first from masterDocsList and then
            // searchDocsList, so the download status and flags read below come from the cache. The
            // passed object is used only when neither cache has it.
            AdvancedDocument d = (AdvancedDocument) DocsCache.masterDocsList.get(doc.id);
            if (d == null) {
                d = (AdvancedDocument) DocsCache.searchDocsList.getElement(doc.id);
            }

            if (d != null) doc = d;

            // The adapter's listener is handed to every download transaction, so it must exist
            // before one is created.
            if (null == adapter.fileDownloadListener) adapter.setFileDownloadListener();

            MFile file = (MFile) doc;
            if (FileUtility.isVideoFile(file) || FileUtility.isAudio(doc.name)) {

                int downloadStatus = file.fileDownloadStatus;
                if (!file.isDownloaded) {
                    Intent intent = new Intent((Context) _instance.get(), StreamingView.class);
                    intent.putExtra("url", file.documentUrl);
                    intent.putExtra("streamingUrl", file.mobileStreamingUrl);
                    intent.putExtra("videoURL", file.videoUrl);
                    intent.putExtra("content_type", "video/mp4");
                    intent.putExtra("file_name", doc.name);
                    if (FileUtility.isAudio(doc.name)) intent.putExtra("isAudio", true);
                    // Below API 22 the streaming activity is started in a new task.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // Moves the streamed file to the front of the RECENT folder, removing any
                    // earlier copy first. An empty RECENT list is left empty rather than seeded
                    // with this file.
                    AdvancedDocument recent = (AdvancedDocument) DocsCache.masterDocsList.get("RECENT");
                    if (recent != null) {
                        Vector files = ((MFolder) recent).files;
                        if (!files.isEmpty()) {
                            if (!files.contains(doc)) files.add(0, file);
                            else {
                                files.removeElement(doc);
                                files.add(0, file);
                            }
                        }
                    }
                    // The flag is set before startActivity.
                    isActivityPerformed = true;
                    startActivity(intent);
                } else {
                    // Statuses 0 and 1 are left as they are; any other status queues a new
                    // download transaction.
                    if (downloadStatus != 1 && downloadStatus != 0) {
                        downloadTransaction = createDownloadTransaction(file, true, false, false, adapter.fileDownloadListener);
                        TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, (AdvancedDocument) doc);
                    }
                }
            } else {
                // Non-media files need storage permission. Without it, only the permission request
                // is made, and the file is not queued until the user taps again.
                if (PermissionUtil.checkStoragePermission((Context) _instance.get())) {
                    MFile attachfile = (MFile) doc;
                    int downloadStatus = attachfile.fileDownloadStatus;
                    if (downloadStatus != 1 && downloadStatus != 0) {
                        attachfile.isSavedOnly = false;
                        downloadTransaction = createDownloadTransaction(attachfile, true, false, false, adapter.fileDownloadListener);
                        TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, (AdvancedDocument) doc);
                    }
                } else {
                    PermissionUtil.askStorageStatePermission((BaseActivity) _instance.get());
                }
            }
        } else {
            MAToast.makeText((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
        }
    }

    /**
     * Download callbacks reach the activity through the weak reference. They do nothing once it is
     * collected or before the adapter exists.
     */
    @Override
    public void OnDownloadCancel() {
        if (_instance != null && _instance.get() != null && ((DocsBaseActivity) _instance.get()).adapter != null) {
            ((DocsBaseActivity) _instance.get()).adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnDownloadFailure(String error) {
        if (_instance != null && _instance.get() != null && ((DocsBaseActivity) _instance.get()).adapter != null) {
            ((DocsBaseActivity) _instance.get()).adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnDownloadSuccess() {
        if (_instance != null && _instance.get() != null && ((DocsBaseActivity) _instance.get()).adapter != null) {
            ((DocsBaseActivity) _instance.get()).adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnUploadCancel() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnUploadFailure(String error) {
        // The error text travels as the message object so the handler can show it. The list is
        // then redrawn so the failed item's state updates.
        Message message = mHandler.obtainMessage(-1, 0, 0, error);
        mHandler.sendMessage(message);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void OnUploadStarted(Object src, Object encryptedDocId) {
        Log.d(logTag, "OnUploadStarted BEGIN ");
        Log.d(logTag, "OnUploadStarted END ");
    }

    @Override
    public void OnUploadSuccess(Object remoteUrl) {
        Log.d(logTag, "OnUploadSuccess BEGIN ");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Log.d(logTag, "OnUploadSuccess END ");
    }
}
