/*
 * Runs a screen that takes one local file, lets the user name it, pick a destination folder, a
 * visibility and colleagues, and then uploads it. A file arrives either from a path saved in
 * shared preferences during the import flow (the "isImportDocumentFlow" flag) or from
 * SelectAttachmentDialog, and loadImportedDocument fills the preview and title from it. Tapping
 * upload starts UploadFileInBackground with this activity as listener. Its reply goes to
 * handleUploadDoc, which queues a type 59 Transaction, and cacheModified receives the outcome,
 * saves Cache.lastUploadFolderId and either finishes or resets the form. folderId, folderPath,
 * uploadType, selectedColleagues, importedFilePath and lastRequestCode are the state these steps
 * share, and the folder picker can update it through onActivityResult or onNewIntent.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.UploadFileInBackground;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MModel;

/**
 * The activity is handed out, through activityRef, as click listener, cache-modified listener and
 * upload listener, as well as the two interfaces it declares here.
 */
public class UploadImportedDocument extends EngageBaseActivity implements IHttpResponseListener, IPushNotifier {

    /**
     * Weak reference to this same activity, set in onCreate before callOnCreate, because
     * callOnCreate and nearly every handler call get() on it for their Context and listener casts.
     */
    private WeakReference activityRef;
    /**
     * True while the description and tags panel is open; edit_details_btn flips it, and
     * callOnResume sets it back to false.
     */
    private boolean detailsExpanded;
    /**
     * Read from the launching intent's "isShareFlow" extra in callOnStart; in this class it is
     * only written to the log.
     */
    private boolean isShareFlow;
    /**
     * Upload dialog that the user cannot cancel; it is non-null only while shown, because
     * dismissImportProgressDialog nulls it after closing it.
     */
    private Dialog progressDialog;
    /**
     * Set up once per activity instance in callOnCreate; loadImportedDocument uses it for the file
     * preview.
     */
    private ImageLoader imageLoader;
    /**
     * EngageUser objects chosen in the colleague picker; rebuilt from Cache.selectionMap on each
     * picker result and cleared after a successful upload.
     */
    private ArrayList selectedColleagues;
    /**
     * Name of the upload: set when a file is loaded, then replaced by the trimmed title field when
     * upload is tapped, and used in the success message.
     */
    private String documentName = "";
    /**
     * Visibility code sent with the upload. It is "R" by default and for options 0 and 1, "P" or
     * "D" from setUploadType, and "G" when the chosen folder has a conversation id. Only "R" sends
     * colleague ids.
     */
    private String uploadType;
    /**
     * Folder label shown in folderPathView; empty means the select-folder prompt is shown instead.
     */
    private String folderPath = "";
    /**
     * Destination folder id; "0" or blank blocks the upload with a select-folder toast.
     */
    private String folderId = "";

    /**
     * Clickable folder label; tapping it opens the folder list.
     */
    private TextView folderPathView;
    /**
     * Path of the file to upload; null until a file is loaded. Its last segment supplies the
     * extension passed to the upload model.
     */
    private String importedFilePath = null;
    /**
     * "RequestCode" extra of the last child result. Values 1, 3 or 5 mark a file that is deleted
     * from disk after upload or on back, and -1 means none.
     */
    private int lastRequestCode = -1;
    /**
     * From the "from_side_navigation" extra; it selects the menu-drawer layout and the drawer
     * handling for back and home.
     */
    private boolean fromSideNavigation = false;
    /**
     * Folder id returned in the "oldFolderId" extra when back cancels a screen started for result.
     * It is the caller's folder when one came in the extras, otherwise "0".
     */
    private String oldFolderId = "";
    /**
     * Options last shown in the visibility dialog: the resource list, plus an apply-parent label
     * in slot 3 when the folder allows it.
     */
    String[] visibilityOptions = null;

    /**
     * Starts AddCoworkerScreen with request code 1 and preloads the ids of colleagues already
     * chosen; onActivityResult then reads the choice from Cache.selectionMap. With no colleague
     * list cached, only a toast is shown.
     */
    static void openColleagueSelection(UploadImportedDocument document) {
        if (MAColleaguesCache.colleaguesList != null) {
            Intent intent = new Intent(document.getApplicationContext(), AddCoworkerScreen.class);
            // collectColleagueIds never returns an empty list: with nothing chosen, it holds
            // Engage.felixId alone.
            ArrayList colleagueIds = document.collectColleagueIds();
            intent.putExtra("action", 1);
            document.isActivityPerformed = true;
            intent.putExtra("list_type", 0);
            intent.putExtra("list_title", ConfigurationCache.ColleaguePluralName);
            intent.putStringArrayListExtra("colleague_id_list", colleagueIds);
            document.startActivityForResult(intent, 1);
        } else {
            MAToast.makeText(document.getApplicationContext(), document.getString(R.string.no_colleagues_available), Toast.LENGTH_SHORT);
        }
    }

    // Maps the chosen visibility option to its upload type code
    static void setUploadType(UploadImportedDocument document, int which) {
        // Index 3 maps to "D", and an index outside 0..3 leaves uploadType unchanged. Example:
        // which 2 gives "P".
        if (which == 0 || which == 1) {
            document.uploadType = "R";
        } else if (which == 2) {
            document.uploadType = "P";
        } else if (which == 3) {
            document.uploadType = "D";
        }
    }

    /**
     * activityRef must be set before callOnCreate, which reads it for the toolbar, the click
     * listeners and the image decoder context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        callOnCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        callOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        callOnResume();
    }

    /**
     * Removes the push notifier that callOnResume registered; PushService may not be running,
     * hence the null check.
     */
    @Override
    protected void onStop() {
        super.onStop();
        final PushService pushService = PushService.getPushService();

        if(pushService != null)
            pushService.unRegisterPushNotifier(((IPushNotifier) activityRef.get()));
    }

    /**
     * Once the base reports that the service has started, the create, start and resume steps run
     * again in lifecycle order. This redoes the layout, the folder choice and the push
     * registration.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        callOnCreate();
        callOnStart();
        callOnResume();
    }

    /**
     * Reads isShareFlow and, in the import flow, loads the saved file. An empty Intent is passed
     * so that loadImportedDocument skips its no-data error and takes the path from the
     * "temp_import_doc_path" preference.
     */
    private void callOnStart() {
        final Intent mainIntent = getIntent();
        if (mainIntent != null) {
            final Bundle extras = mainIntent.getExtras();
            if (extras != null) {
                isShareFlow = extras.getBoolean("isShareFlow");
            }
        }

        boolean isFromImport = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean("isImportDocumentFlow", false);
        if(isFromImport) {
            loadImportedDocument(new Intent());
        }

        Log.d("UploadImportedDocument", "isImportDocumentFlow " + isFromImport);
        Log.d("UploadImportedDocument", "isShareFlow " + isShareFlow);
    }

    /**
     * Builds the screen and chooses the starting folder. The plain layout is used in the import
     * flow or when the screen is not opened from side navigation; otherwise it goes through the
     * base class's setMenuDrawer. The whats-new icon appears only for side navigation outside the
     * import flow.
     */
    private void callOnCreate() {


        SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        boolean isFromImport = prefs.getBoolean("isImportDocumentFlow", false);

        if (getIntent().hasExtra("from_side_navigation")) {
            fromSideNavigation = getIntent().getBooleanExtra("from_side_navigation", false);
        }
        // Example: opened from side navigation during an import, the screen still gets the plain
        // layout, because the import flag is checked with OR.
        if (isFromImport || !fromSideNavigation) {

            setContentView(R.layout.imported_doument_upload_main_layout);
        } else {
            super.setMenuDrawer(R.layout.imported_doument_upload_main_layout);
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
        final MAToolBar maToolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        if (fromSideNavigation) {
            maToolBar.setActivityName(getString(R.string.actionbar_upload), (AppCompatActivity) activityRef.get());
            if (!isFromImport)
                maToolBar.setWhatsNewIcon(((View.OnClickListener) activityRef.get()), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        } else {
            maToolBar.setActivityName(getString(R.string.actionbar_upload), (AppCompatActivity) activityRef.get(), true);
        }

        selectedColleagues = new ArrayList();

        folderPathView = (TextView) findViewById(R.id.doc_folder_path);
        folderPathView.setOnClickListener((View.OnClickListener) activityRef.get());
        findViewById(R.id.upload_btn).setOnClickListener((View.OnClickListener) activityRef.get());
        // Default visibility code; the visibility dialog or a conversation folder can change it
        // later.
        uploadType = "R";

        final Bundle extras = getIntent().getExtras();
        // The import flow ignores any folder in the extras and always scans the root folder's
        // upload list.
        if (isFromImport) {
            // Root entry "0" of DocsCache.masterDocsList lists the upload folders. The first
            // folder that is CLOUD, or is named My Drive or Network Drive, wins. Example: [Team,
            // My Drive, a CLOUD folder] picks My Drive, because the loop stops at the first match.
            // If none match, folderId stays "" and upload asks for a folder.
            MFolder mDocs = (MFolder) DocsCache.masterDocsList.get("0");
            if(mDocs != null && mDocs.uploadFolders != null && mDocs.uploadFolders.size() > 0) {
                for (Object item : mDocs.uploadFolders) {
                    final MFolder folder = (MFolder) item;
                    if (folder.folderRel.equals("CLOUD")) {
                        folderPath = folder.name;
                        folderId = folder.id;
                        break;
                    }
                    if (folder.name.equalsIgnoreCase("My Drive")) {
                        folderPath = "My Drive";
                        folderId = folder.id;
                        break;
                    }
                    if (folder.name.equalsIgnoreCase("Network Drive")) {
                        folderPath = "Network Drive";
                        folderId = folder.id;
                        break;
                    }
                }
            }
        } else {
            // A folder passed in by the caller is used as is and also kept in oldFolderId, to be
            // handed back on back.
            if(extras != null && extras.get("folderId") != null) {
                    folderId = extras.getString("folderId", "");
                    oldFolderId = folderId;
                    folderPath = extras.getString("docFolderPath", "");
            } else {
                // Without a caller folder, the folder of the last successful upload is reused;
                // when that is "0", the same root scan as in the import flow runs.
                if (Cache.lastUploadFolderId.equals("0")) {
                    MFolder mDocs = (MFolder) DocsCache.masterDocsList.get("0");
                    if(mDocs != null && mDocs.uploadFolders != null && mDocs.uploadFolders.size() > 0) {
                        for (Object item : mDocs.uploadFolders) {
                            final MFolder folder = (MFolder) item;
                            if (folder.folderRel.equals("CLOUD")) {
                                folderPath = folder.name;
                                folderId = folder.id;
                                break;
                            }
                            if (folder.name.equalsIgnoreCase("My Drive")) {
                                folderPath = "My Drive";
                                folderId = folder.id;
                                break;
                            }
                            if (folder.name.equalsIgnoreCase("Network Drive")) {
                                folderPath = "Network Drive";
                                folderId = folder.id;
                                break;
                            }
                        }
                    }
                } else {
                    folderId = Cache.lastUploadFolderId;
                    // If that id is not cached, folderPath stays "" so the prompt shows, but
                    // folderId is still set and upload is allowed.
                    final MFolder model = (MFolder) DocsCache.masterDocsList.get(folderId);
                    if (model != null) {
                        folderPath = model.name;
                    }
                }
                // The folder was not supplied by the caller, so back reports "0".
                oldFolderId = "0";
            }

        }
        updateFolderPathText();

        findViewById(R.id.docs_visibility_layout).setOnClickListener(((View.OnClickListener) activityRef.get()));
        findViewById(R.id.edit_details_btn).setOnClickListener(((View.OnClickListener) activityRef.get()));
        findViewById(R.id.select_to_upload).setOnClickListener(((View.OnClickListener) activityRef.get()));
        findViewById(R.id.doc_view_bg).setOnClickListener(((View.OnClickListener) activityRef.get()));

        // The loader is set up only once per activity instance, even when onServiceStartCompleted
        // runs this method again.
        if (imageLoader == null) {
            final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();

            final BaseImageDecoder baseDecoder = new BaseImageDecoder(false);
            final SmartUriDecoder smartUriDecoder = new SmartUriDecoder((Context) activityRef.get(), this.getContentResolver(), baseDecoder);

            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(displayOptions)
                    .memoryCache(new WeakMemoryCache())
                    .imageDecoder(smartUriDecoder)
                    .build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * Registers for pushes until onStop. It also clears detailsExpanded and lastRequestCode each
     * time the screen comes to the front.
     */
    private void callOnResume() {

        final PushService pushService = PushService.getPushService();

        if(pushService != null && activityRef != null)
            pushService.registerPushNotifier(((IPushNotifier) activityRef.get()));

        detailsExpanded = false;
        lastRequestCode = -1;
    }

    /**
     * Second step of an upload: reads the server reply from the "extra_info" entry. On status
     * "200" it builds the uploaded-file model and queues a type 59 request that files the upload
     * into folderId with the title, description, tags, visibility and sharing list. Any other
     * status shows an error and closes the dialog.
     */
    private void handleUploadDoc(final Hashtable htWithoutExtraInfo) {
        final String strExtraInfo = (String) htWithoutExtraInfo.get("extra_info");
        // A missing or blank reply gets the generic unable-to-upload message.
        if (strExtraInfo == null || strExtraInfo.trim().length() <= 0) {
            showUploadError(getString(R.string.unable_to_upload_file));
            return;
        }
        final String status = FileUtility.getStatus(strExtraInfo);
        if (status.equals("200")) {

            // Title, description and tags are read from the form as it stands when the reply
            // arrives.
            final String fileName = ((TextView) findViewById(R.id.doc_title)).getText().toString();
            final String description = ((EditText) findViewById(R.id.doc_description_text)).getText().toString();
            final String tags = ((EditText) findViewById(R.id.doc_tags)).getText().toString();
            String sharedWith = "";

            String sharedCount;
            // For "R", sharedCount is the number of ids, at least "1" because an empty selection
            // yields Engage.felixId; other types send "1".
            if (uploadType.equals("R")) {
                final ArrayList colleagueIds = collectColleagueIds();
                sharedCount = "" + colleagueIds.size();
            } else {
                sharedCount = "1";
            }
            // Only the "R" type is flagged as shared ("Y").
            final String intentToShare = !uploadType.equals("R") ? "N" : "Y";
            // Example: "/tmp/report.final.pdf" gives the name "report.final.pdf". The last dot
            // splits it, so ext is "pdf". A name with no dot gives an empty ext.
            final String importedFileName = importedFilePath.substring(importedFilePath.lastIndexOf("/") + 1);
            final int extIndex = importedFileName.lastIndexOf(".");
            String ext = extIndex > -1 ? importedFileName.substring(extIndex + 1) : "";
            // The model's id becomes the attachment id in requestData below.
            MModel model = FileUtility.formFileUploadedByMe(strExtraInfo, intentToShare, sharedCount, fileName, description, tags, ext);

            final String docTitle = ((TextView) findViewById(R.id.doc_title)).getText().toString();
            final String docDescription = ((EditText) findViewById(R.id.doc_description_text)).getText().toString();
            final String docTags = ((EditText) findViewById(R.id.doc_tags)).getText().toString();

            // Example: ids "12" and "34" build "12:34:", then become "12:34". For any type other
            // than "R", sharedWith stays "".
            if (uploadType.equals("R")) {
                final ArrayList coworkerList = collectColleagueIds();
                for (int i = 0; i < coworkerList.size(); i++) {
                    sharedWith = sharedWith + ((String) coworkerList.get(i)) + ":";
                }
                if (sharedWith.length() == 0) {
                    sharedWith = null;
                } else {
                    // drop the trailing separator
                    sharedWith = sharedWith.substring(0, sharedWith.length() - 1);
                }
            }

            // The values are positional: session, title, description, attachment id, tags, type,
            // folder and sharing list, in the order the type 59 request receives them.
            final String[] requestData = {Engage.sessionId, docTitle, docDescription, model.id, docTags, uploadType, folderId, sharedWith};

            HashMap hmap = new HashMap();
            hmap.put("attachment", model);
            hmap.put("folderId", folderId);

            // Type 59 is what cacheModified matches to finish the upload. This activity is the
            // cache-modified listener, so the outcome returns there. hmap travels with the request
            // and carries the attachment model and the folder id.
            Transaction transaction = new Transaction(1, "POST", Engage.completeUrl, Utility.getCookie(), 59,
                    requestData, Cache.responseHandler, (ICacheModifiedListener) activityRef.get(), hmap, 0);

            TransactionQManager.getInstance().addRoRToQueue(transaction);
        } else {
            //Failure
            final String clientError = FileUtility.getJSONValue(strExtraInfo, "info");
            if (clientError == null || clientError.trim().length() == 0) {
                showUploadError(getString(R.string.unable_to_upload_file));
            } else {
                showUploadError(clientError);
            }
        }
    }

    @Override
    public void OnUploadStarted(final Object fileInfo, final Object extraInfo) {
    }

    @Override
    public void OnUploadSuccess(final Object obj) {
    }

    /**
     * Only closes the progress dialog; the form and the loaded file are kept.
     */
    @Override
    public void OnUploadCancel() {
        dismissImportProgressDialog();
    }

    /**
     * The reason is not displayed; failure is handled exactly like a cancel.
     */
    @Override
    public void OnUploadFailure(final String reason) {
        OnUploadCancel();
    }

    /**
     * Calling this again does nothing, because the field is nulled after the dismiss.
     */
    private void dismissImportProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Upload listener callback after the file transfer. obj must be the reply Hashtable that
     * handleUploadDoc reads, or the cast throws.
     */
    @Override
    public void onUploadFileHandled(final Object obj, Object extraInfo) {
        final Hashtable htWithoutExtraInfo = (Hashtable) obj;
        handleUploadDoc(htWithoutExtraInfo);
    }

    @Override
    public void gotPush(final HashMap hashtable) {
    }

    /**
     * Routes taps by view id: upload, folder picker, visibility dialog, details toggle, file
     * picker and title logo. Any other id goes to the base class.
     */
    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // Checks run in order and stop at the first failure: folder chosen, title not blank, title
        // valid, storage mounted, file loaded. Example: folderId "0" shows the select-folder toast
        // even when a title is typed.
        if (id == R.id.upload_btn) {
            if (folderId.equals("0") || folderId.trim().length() == 0) {
                MAToast.makeText((Context) activityRef.get(), getString(R.string.select_folder), Toast.LENGTH_SHORT);
                return;
            }
            documentName = ((EditText) findViewById(R.id.doc_title)).getText().toString().trim();
            if (documentName.length() == 0) {
                MAToast.makeText((Context) activityRef.get(), getString(R.string.str_enter_fileName), Toast.LENGTH_SHORT);
                return;
            }

            if (!FileUtility.isFilenameValid(documentName)) {
                MAToast.makeText((Context) activityRef.get(), getString(R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
                return;
            }

            ((TextView) findViewById(R.id.doc_title)).setText(documentName);
            // The field now holds the trimmed title that will be uploaded, and the keyboard is
            // hidden before the dialog appears.
            Utility.hideKeyboard((Activity) activityRef.get());
            final String statusExtStorage = Environment.getExternalStorageState();
            if (statusExtStorage.equalsIgnoreCase("mounted")) {
                if (importedFilePath == null || importedFilePath.trim().length() == 0) {
                    MAToast.makeText((Context) activityRef.get(), getString(R.string.select_file_to_upload), Toast.LENGTH_LONG);
                } else {

                    // The dialog cannot be cancelled by the user. It is closed only through
                    // dismissImportProgressDialog, on cancel, failure, error or successful save.
                    progressDialog = new Dialog((Context) activityRef.get());
                    progressDialog.setTitle(getString(R.string.importing));
                    progressDialog.setContentView(R.layout.download_progressbar);
                    // The dialog spans the screen width, and its progress_bar_layout is passed to
                    // the uploader below.
                    progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    try {
                        // Builds the background uploader for importedFilePath under documentName
                        // and registers this activity as its listener. The outcome arrives through
                        // onUploadFileHandled, OnUploadFailure or OnUploadCancel. An exception
                        // here is only printed.
                        final String uploadUrl = FileUtility.getUploadUrl();
                        final UploadFileInBackground uploadFileInBackground = new UploadFileInBackground(uploadUrl, importedFilePath, "DEADBEEF", documentName, "32", (Context) activityRef.get(), null, progressDialog.findViewById(R.id.progress_bar_layout));
                        uploadFileInBackground.setFileUploadListener((IFileUploadListener) activityRef.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MAToast.makeText((Context) activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }

        } else if (id == R.id.doc_folder_path) {

            // Opens the folder list with request code 100, always flagged as share flow and
            // starting at root "0". The choice comes back as result 501 in onActivityResult or as
            // a new intent with REQ_CODE 100.
            final Intent docsListIntent = new Intent((Context) activityRef.get(), DocsListActivity.class);
            Log.d("UploadImportedDocument", "startAdvancedDocListViewActivity() : isShareFlow : " + isShareFlow);
            docsListIntent.putExtra("isShareFlow", true);
            docsListIntent.putExtra("intentDocId", "0");
            isActivityPerformed = true;
            startActivityForResult(docsListIntent, 100);

        } else if (id == R.id.docs_visibility_layout) {
            final AlertDialog.Builder builder = new AlertDialog.Builder((Context) activityRef.get());
            builder.setTitle(getString(R.string.str_visibility));
            builder.setIcon(0);
            TextView visibiltyText = (TextView) findViewById(R.id.doc_visibilty);
            int checkedItem = 1;


            // Options come from the doc_visibility array. If the folder allows apply-parent,
            // toArray fills a four-slot array from the list and slot 3 is then set to the
            // apply-parent label, so a three-item array gives four options.
            ArrayList<String> arraylist = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.doc_visibility)));
            if (folderId != null && folderId.trim().length() > 0) {
                MFolder model = (MFolder) DocsCache.masterDocsList.get(folderId);
                if (model != null && model.canShowApplyParent) {
                    visibilityOptions = arraylist.toArray(new String[4]);
                    visibilityOptions[3] = getString(R.string.str_apply_parent);
                } else {
                    visibilityOptions = arraylist.toArray(new String[0]);
                }
                // Preselects the option whose text equals the current label, ignoring case,
                // checking 0, 1 and 2 in turn; anything else selects 3. Example: a label equal to
                // option 2 gives checkedItem 2.
                if (visibilityOptions[0].equalsIgnoreCase(visibiltyText.getText().toString())) {
                    checkedItem = 0;
                } else if (visibilityOptions[1].equalsIgnoreCase(visibiltyText.getText().toString())) {
                    checkedItem = 1;
                } else {
                    if (visibilityOptions[2].equalsIgnoreCase(visibiltyText.getText().toString())) {
                        checkedItem = 2;
                    } else {
                        checkedItem = 3;
                    }
                }

                // The dialog is shown only when a folder is set; UploadTypeClickListener receives
                // this activity and the label view.
                builder.setSingleChoiceItems(visibilityOptions, checkedItem, new UploadTypeClickListener(this, visibiltyText)).create().show();
            }
        } else if (id == R.id.edit_details_btn) {
            // Toggles the description and tags panel and swaps the arrow icon. The divider above
            // more details shows only while the panel is collapsed.
            if (!detailsExpanded) {
                findViewById(R.id.docs_description_tags_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.more_details).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.edit_details_btn)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable((Context) activityRef.get(), R.drawable.uparrow), null);
                findViewById(R.id.divider_above_more_details).setVisibility(View.GONE);
                detailsExpanded = true;
            } else {
                detailsExpanded = false;
                findViewById(R.id.docs_description_tags_layout).setVisibility(View.GONE);
                findViewById(R.id.divider_above_more_details).setVisibility(View.VISIBLE);
                findViewById(R.id.more_details).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.edit_details_btn)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable((Context) activityRef.get(), R.drawable.downarrow), null);
            }

        } else if (id == R.id.select_to_upload || id == R.id.doc_view_bg || id == R.id.doc_icon
                || id == R.id.doc_image_layout) {

            // Opens SelectAttachmentDialog with request code 104 when storage is mounted; a
            // RESULT_OK from it goes to loadImportedDocument.
            String statusExtStorage = Environment.getExternalStorageState();
            if (statusExtStorage.equalsIgnoreCase("mounted")) {
                Intent intent = new Intent((Context) activityRef.get(), SelectAttachmentDialog.class);
                isActivityPerformed = true;
                startActivityForResult(intent, 104);
            } else {
                MAToast.makeText((Context) activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }
        } else if (id == R.id.activity_title_logo) {
            // The title logo toggles the drawer when the screen was opened from side navigation
            // and a drawer exists; otherwise it leaves the screen.
            if (fromSideNavigation && this.mMenuDrawer != null) {
                this.mMenuDrawer.toggleMenu();
            } else {
                isActivityPerformed = true;
                finish();
            }
        } else {
            super.onClick(view);
        }

    }

    /**
     * Folder choice delivered as a new intent with REQ_CODE 100; the same folder rules apply as
     * for result 501 in onActivityResult.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getIntExtra("REQ_CODE", 0) == 100) {
            folderPath = intent.getStringExtra("docFolderPath");
            folderId = intent.getStringExtra("folderId");
            Log.d("UploadImportedDocument", "FOLDER ID " + folderId);
            Log.d("UploadImportedDocument", "***** docFolderPath ***** " + folderPath);
            // A folder with a conversation id switches uploadType to "G" and hides visibility and
            // colleagues. A folder with canShowPermission shows the visibility row and presets its
            // label without changing uploadType. Any other folder, or one not cached, hides both
            // sections.
            if (folderId != null && folderId.trim().length() > 0) {
                final MFolder model = (MFolder) DocsCache.masterDocsList.get(folderId);
                if (model != null) {
                    final String convId = model.convId;
                    if (convId != null && convId.trim().length() > 0) {
                        uploadType = "G";
                        findViewById(R.id.divider1).setVisibility(View.GONE);
                        findViewById(R.id.divider2).setVisibility(View.GONE);
                        findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                        findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                        findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                    } else if (model.canShowPermission) {
                        findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                        findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                        findViewById(R.id.docs_visibility_layout).setVisibility(View.VISIBLE);
                        // Label priority: apply-parent first, then private for My Drive and full
                        // company for Network Drive; any other name keeps the current text.
                        if (model.canShowApplyParent) {
                            ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_apply_parent));
                        } else if (model.name.equalsIgnoreCase("My Drive")) {
                            ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_private));
                        } else if (model.name.equalsIgnoreCase("Network Drive")) {
                            ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_full_company));
                        }
                        findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                        findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.divider1).setVisibility(View.GONE);
                        findViewById(R.id.divider2).setVisibility(View.GONE);
                        findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                        findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                        findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.divider1).setVisibility(View.GONE);
                    findViewById(R.id.divider2).setVisibility(View.GONE);
                    findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                    findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                    findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                }
            }
            // The label falls back to the select-folder prompt when the path is blank, as in
            // updateFolderPathText.
            if (folderPath != null && folderPath.trim().length() > 0) {
                folderPathView.setText(folderPath);
            } else {
                folderPathView.setText(getString(R.string.str_select_folder));
            }
        }
    }

    /**
     * Receives the results of queued requests after the base class has handled them; only
     * responses the base left unhandled are acted on here.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        MResponse response = super.cacheModified(transaction);
        final int requestType = transaction.requestType;
        if (!response.isHandled) {
            // Any error closes the dialog and posts the error string as a what -1 message;
            // handleUI here takes no action for -1.
            if (response.isError) {
                dismissImportProgressDialog();
                final String errorCode = response.errorString;
                final Message msg = mHandler.obtainMessage(-1, 1, 1, errorCode);
                mHandler.sendMessage(msg);
            } else {
                // Type 59 success: remembers folderId so the next visit starts there, and posts
                // the title plus the success text. Example: "plan.pdf" posts "plan.pdf " followed
                // by the uploaded message.
                if (requestType == 59) {
                    response.isHandled = true;
                    Cache.lastUploadFolderId = folderId;
                    final Message msg = mHandler.obtainMessage(-1, 1, 1, documentName + " " + getString(R.string.doc_uploaded_successfully));
                    mHandler.sendMessage(msg);

                    boolean isFromImport = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean("isImportDocumentFlow", false);
                    // In the import flow the screen closes with result code 102. Otherwise
                    // deleteImportedDocFromAppSandbox is called for the path, a file picked with
                    // request code 1, 3 or 5 is deleted, and the form is reset for another upload
                    // while the folder is kept.
                    if (isFromImport) {
                        setResult(102);
                        isActivityPerformed = true;
                        finish();
                    } else {
                        if (importedFilePath != null) {
                            FileUtility.deleteImportedDocFromAppSandbox(importedFilePath, getApplicationContext());
                        }

                        if (importedFilePath != null && lastRequestCode != -1 && ((lastRequestCode == 1) || (lastRequestCode == 3) || (lastRequestCode == 5))) {
                            File toDelete = new File(importedFilePath);
                            toDelete.delete();
                        }
                        findViewById(R.id.doc_view_bg).setVisibility(View.VISIBLE);
                        findViewById(R.id.doc_icon_layout).setVisibility(View.GONE);
                        findViewById(R.id.doc_image_layout).setVisibility(View.GONE);
                        findViewById(R.id.doc_title).setVisibility(View.GONE);
                        findViewById(R.id.doc_sub_title).setVisibility(View.GONE);
                        findViewById(R.id.edit_btn_layout).setVisibility(View.GONE);
                        findViewById(R.id.upload_btn_layout).setVisibility(View.GONE);
                        updateFolderPathText();
                        if (selectedColleagues != null)
                            selectedColleagues.clear();
                        ((EditText) findViewById(R.id.doc_description_text)).setText("");
                        ((EditText) findViewById(R.id.doc_tags)).setText("");
                        ((TextView) findViewById(R.id.doc_type_txt)).setText("");
                    }

                    // Closed last, so the dialog stays up until the form is reset or the screen
                    // finishes.
                    dismissImportProgressDialog();
                }
            }
        }
        return response;
    }


    /**
     * HTTP listener path: the reply table goes to handleUploadDoc, which reads "extra_info"
     * itself, so strExtraInfo is not used.
     */
    @Override
    public void gotResponse(final Hashtable htWithoutExtraInfo, final String strExtraInfo) {
        handleUploadDoc(htWithoutExtraInfo);
    }

    @Override
    public void handleUI(final Message msg) {
        // Only what 2 with arg1 -189 has an effect here: it finishes the screen.
        // loadImportedDocument posts it with a one-second delay when no file can be read.
        final int state = msg.what;
        switch (state) {
            case -1: {
                break;
            }
            case 2: {
                if (msg.arg1 == -189) {
                    isActivityPerformed = true;
                    finish();
                }
            }
            default: {
                break;
            }
        }
    }

    /**
     * Back first closes an open drawer and consumes the key. Otherwise it cleans up the file, sets
     * the result and lets super.onKeyDown handle the key.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (fromSideNavigation && this.mMenuDrawer != null) {
                int drawerState = this.mMenuDrawer.getDrawerState();
                // Drawer states 8 and 4 are the ones where back closes the drawer instead of
                // leaving the screen.
                if (drawerState == 8 || drawerState == 4) {
                    this.mMenuDrawer.closeMenu();
                    return true;
                }
            }

            // The sandbox copy is deleted only outside the import flow. A file picked with request
            // code 1, 3 or 5 is also deleted from disk, and lastRequestCode is reset.
            SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            boolean isFromImport = prefs.getBoolean("isImportDocumentFlow", false);
            if (importedFilePath != null && isFromImport == false)
                FileUtility.deleteImportedDocFromAppSandbox(importedFilePath, getApplicationContext());

            if (importedFilePath != null && lastRequestCode != -1 && ((lastRequestCode == 1) || (lastRequestCode == 3) || (lastRequestCode == 5))) {
                File toDelete = new File(importedFilePath);
                toDelete.delete();
                lastRequestCode = -1;
            }

            // From side navigation, the menu selection and active screen return to the saved
            // landing page index (default Constants.DEFAULT_MODEL_POSITION). When started for
            // result, RESULT_CANCELED is set and the screen is not finished here; otherwise it
            // finishes.
            if (fromSideNavigation) {
                SharedPreferences sharePrefs = PulsePreferencesUtility.INSTANCE.get((Context) activityRef.get());
                int defaultLandingIndex = sharePrefs.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(defaultLandingIndex);
                Utility.setActiveScreenPosition((Context) activityRef.get(), defaultLandingIndex);
                if (getCallingActivity() != null) {
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    isActivityPerformed = true;
                    finish();
                }
            } else if (getCallingActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("oldFolderId", oldFolderId);
                setResult(Activity.RESULT_CANCELED, intent);
            } else {
                isActivityPerformed = true;
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles picker results. lastRequestCode is taken first from any result's "RequestCode"
     * extra. The first switch then acts on the result and request codes, and the second finishes
     * the screen on any RESULT_CANCELED.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("UploadImportedDocument", "requestCode " + requestCode + " resultCode " + resultCode);
        if (data != null) {
            final Bundle data1 = data.getExtras();
            if (data1 != null)
                lastRequestCode = data1.getInt("RequestCode", -1);
        }

        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // File picked: loads it, then clears description and tags with the emoji filter
                // applied.
                if (requestCode == 104) {
                    loadImportedDocument(data);
                    Utility.setEmojiFilter(((EditText) findViewById(R.id.doc_description_text)));
                    ((EditText) findViewById(R.id.doc_description_text)).setText("");
                    Utility.setEmojiFilter(((EditText) findViewById(R.id.doc_tags)));
                    ((EditText) findViewById(R.id.doc_tags)).setText("");
                } else if (requestCode == 1) {
                    // Colleague picker result: Cache.selectionMap holds the chosen EngageUser
                    // values, and selectedColleagues is rebuilt from them, replacing the previous
                    // selection.
                    final HashMap map = Cache.selectionMap;
                    if (map != null) {
                        final Iterator it = map.values().iterator();
                        selectedColleagues = new ArrayList();
                        while (it.hasNext()) {
                            final EngageUser colleague = (EngageUser) it.next();
                            // toInsert becomes true when the id is already in the list, and the
                            // user is then skipped. Example: two map values with id "7" add one
                            // entry.
                            boolean toInsert = false;
                            if (selectedColleagues != null && !selectedColleagues.isEmpty()) {
                                final int len = selectedColleagues.size();
                                for (int i = 0; i < len; i++) {
                                    EngageUser user = (EngageUser) selectedColleagues.get(i);
                                    if (colleague.id.equals(user.id)) {
                                        toInsert = true;
                                        break;
                                    }
                                }
                            }
                            if (toInsert == false)
                                selectedColleagues.add(colleague);
                        }

                        ((LinearLayout) findViewById(R.id.colleagues_list_layout)).removeAllViews();

                        // One row per non-null user; the header and the list become visible only
                        // when a row is added.
                        int totalParticipants = selectedColleagues.size();
                        for (int i = 0; i < totalParticipants; i++) {
                            EngageUser user = (EngageUser) selectedColleagues.get(i);
                            Log.d("AdvancedTaskDetails", "createReviewerList()- addReviewerInflateView for User- " + user + "- begin");
                            if (user != null) {
                                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                ViewGroup participantListItemView = (ViewGroup) mInflater.inflate(R.layout.colleague_item_basic, null);

                                findViewById(R.id.shared_with_colleagues_header).setVisibility(View.VISIBLE);
                                findViewById(R.id.colleagues_list_layout).setVisibility(View.VISIBLE);
                                ((LinearLayout) findViewById(R.id.colleagues_list_layout)).addView(participantListItemView);
                                participantListItemView.setFocusable(true);

                                participantListItemView.setBackgroundResource(R.drawable.custom_selector);

                                participantListItemView.findViewById(R.id.profile_img).setOnClickListener(
                                        new NoOpClickListener(this));

                                participantListItemView.setOnClickListener(
                                        new UploadDocumentClickListener(UploadImportedDocument.this));

                                Log.d("UploadImportedDocument", "createReviewerList()- addReviewerInflateView - setRequestReviewerData for User- " + user + "- begin");

                                ((TextView) participantListItemView.findViewById(R.id.msg_txt)).setText(user.getName());
                                ImageView presenceImage = (ImageView) participantListItemView.findViewById(R.id.presence_bottom_imageview);
                                presenceImage.setVisibility(View.GONE);
                                String imageUrl = null;
                                // The photo URL is used only when the user has no default photo,
                                // with spaces turned into %20 ("a b.png" becomes "a%20b.png").
                                // Otherwise Uri.EMPTY leaves the name-based placeholder showing.
                                if (!user.hasDefaultPhoto) {
                                    imageUrl = user.imageUrl;
                                }
                                SimpleDraweeView tempImageView = (SimpleDraweeView) participantListItemView.findViewById(R.id.profile_img);

                                GenericDraweeHierarchy hierarchy = tempImageView.getHierarchy();
                                hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(((Context) activityRef.get()), user));
                                if (imageUrl != null && !imageUrl.isEmpty()) {
                                    imageUrl = imageUrl.replace(" ", "%20");
                                    Uri imageUri = Uri.parse(imageUrl);
                                    tempImageView.setImageURI(imageUri);
                                } else {
                                    tempImageView.setImageURI(Uri.EMPTY);
                                }
                                Log.d("UploadImportedDocument", "createReviewerList()- addReviewerInflateView - setRequestReviewerData for User- end");
                            }
                            Log.d("AdvancedTaskDetails", "createReviewerList()- addReviewerInflateView - end");
                        }
                        // The shared selection map is emptied and nulled once consumed, so the
                        // next picker result must supply a new one.
                        Cache.selectionMap.clear();
                        Cache.selectionMap = null;
                    }
                }
                break;
            }
            case Activity.RESULT_CANCELED: {
                // A cancelled request 105 finishes here; the second switch below also finishes on
                // any cancel.
                if (requestCode == 105) {
                    finish();
                }
                break;
            }
            case 501: {
                //Folder Data
                if (requestCode == 100 && data != null) {
                    // Folder picker result, handled the same way as in onNewIntent.
                    folderPath = data.getStringExtra("docFolderPath");
                    folderId = data.getStringExtra("folderId");
                    Log.d("UploadImportedDocument", "FOLDER ID " + folderId);
                    Log.d("UploadImportedDocument", "***** docFolderPath ***** " + folderPath);
                    if (folderId != null && folderId.trim().length() > 0) {
                        final MFolder model = (MFolder) DocsCache.masterDocsList.get(folderId);
                        if (model != null) {
                            final String convId = model.convId;
                            if (convId != null && convId.trim().length() > 0) {
                                uploadType = "G";
                                findViewById(R.id.divider1).setVisibility(View.GONE);
                                findViewById(R.id.divider2).setVisibility(View.GONE);
                                findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                                findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                                findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                            } else if (model.canShowPermission) {
                                findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                                findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                                findViewById(R.id.docs_visibility_layout).setVisibility(View.VISIBLE);
                                if (model.canShowApplyParent) {
                                    ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_apply_parent));
                                } else if (model.name.equalsIgnoreCase("My Drive")) {
                                    ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_private));
                                } else if (model.name.equalsIgnoreCase("Network Drive")) {
                                    ((TextView) findViewById(R.id.doc_visibilty)).setText(getString(R.string.str_full_company));
                                }
                                findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                                findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.divider1).setVisibility(View.GONE);
                                findViewById(R.id.divider2).setVisibility(View.GONE);
                                findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                                findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                                findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                            }
                        } else {
                            findViewById(R.id.divider1).setVisibility(View.GONE);
                            findViewById(R.id.divider2).setVisibility(View.GONE);
                            findViewById(R.id.docs_visibility_layout).setVisibility(View.GONE);
                            findViewById(R.id.shared_with_colleagues_header).setVisibility(View.GONE);
                            findViewById(R.id.colleagues_list_layout).setVisibility(View.GONE);
                        }
                    }
                    if (folderPath != null && folderPath.trim().length() > 0) {
                        folderPathView.setText(folderPath);
                    } else {
                        folderPathView.setText(getString(R.string.str_select_folder));
                    }
                }
                break;
            }
        }
        // Any RESULT_CANCELED, including a cancelled attachment, colleague or folder picker, ends
        // this screen with RESULT_CANCELED.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                break;
            }
            case Activity.RESULT_CANCELED: {
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            }
        }
    }

    /**
     * Fills the preview and title from a file. The path comes from the "temp_import_doc_path"
     * preference, and in the picker flow it is replaced by data's "path" extra.
     */
    private void loadImportedDocument(final Intent data) {
        String docSizeIs = "";
        String docType = null;

        SharedPreferences prefs = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        importedFilePath = prefs.getString("temp_import_doc_path", null);


        // No data and no saved path: shows unable-to-read and returns. When the saved path is the
        // empty string rather than null, a delayed message also closes the screen after 1000 ms
        // through handleUI.
        if ((data == null) && (importedFilePath == null || importedFilePath.isEmpty() == true)) {
            final Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.unable_to_read_file));
            mHandler.sendMessage(msg);

            if (importedFilePath != null) {
                // The thread only posts the delayed message.
                Thread deleteDelay = new Thread() {
                    @Override
                    public void run() {
                        Message msg = mHandler.obtainMessage(2, -189, -189);
                        mHandler.sendMessageDelayed(msg, 1000L);
                    }
                };
                deleteDelay.start();
            }
            return;
        }


        boolean isFromImport = prefs.getBoolean("isImportDocumentFlow", false);
        // Import flow: the name is the last path segment, the size is File.length as text, and the
        // MIME type comes from FileUtility. Example: "/x/y/plan.docx" gives the name "plan.docx".
        if (isFromImport && importedFilePath != null && !importedFilePath.isEmpty()) {
            File temp = new File(importedFilePath);
            documentName = importedFilePath.substring(importedFilePath.lastIndexOf("/") + 1);
            docSizeIs = "" + temp.length();
            docType = FileUtility.getMimeType(importedFilePath);
        } else {
            // Picker flow: the name, path, size and MIME type come from the "name", "path", "size"
            // and "mimetype" extras.
            if (data != null) {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    documentName = extras.getString("name");
                    importedFilePath = extras.getString("path");
                    docSizeIs = extras.getString("size");
                    docType = extras.getString("mimetype");
                }
            }
        }
        // A file that checkForFileSize rejects shows the too-large message and leaves the screen
        // as it was.
        if (FileUtility.checkForFileSize(docSizeIs)) {
            Message msg = mHandler.obtainMessage(-1, 1, 1, getString(R.string.unable_to_upload_large_file));
            mHandler.sendMessage(msg);
            return;
        }
        findViewById(R.id.doc_view_bg).setVisibility(View.GONE);
        findViewById(R.id.edit_btn_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_details_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.upload_btn_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.upload_btn).setVisibility(View.VISIBLE);

        EditText docTitle = ((EditText) findViewById(R.id.doc_title));
        Utility.setEmojiFilter(docTitle);
        docTitle.setVisibility(View.VISIBLE);
        docTitle.setText(documentName);

        findViewById(R.id.doc_sub_title).setVisibility(View.GONE);

        // With a MIME type, the file is shown as a thumbnail through the image loader, with a play
        // overlay for "video" types.
        if (docType != null) {
            findViewById(R.id.doc_image_layout).setVisibility(View.GONE);
            findViewById(R.id.doc_icon_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.doc_icon).setVisibility(View.VISIBLE);


            imageLoader.displayImage("file://" + importedFilePath, ((ImageView) findViewById(R.id.doc_icon)));
            findViewById(R.id.doc_icon).setOnClickListener(((View.OnClickListener) activityRef.get()));
            if (docType.startsWith("video")) {
                findViewById(R.id.play_image).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.play_image).setVisibility(View.GONE);
            }
        } else {
            // Without a MIME type, the extension is shown in capitals: "notes.txt" shows "TXT",
            // and a name with no dot shows the whole name, since lastIndexOf gives -1.
            findViewById(R.id.doc_image_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.doc_icon_layout).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.doc_type_txt)).setText(documentName.substring(documentName.lastIndexOf(".") + 1).toUpperCase());
            findViewById(R.id.doc_image_layout).setOnClickListener(((View.OnClickListener) activityRef.get()));

        }
    }

    /**
     * Returns the ids of selectedColleagues in order. An empty selection returns a one-item list
     * holding Engage.felixId, so callers never get an empty list.
     */
    private ArrayList collectColleagueIds() {
        int len = selectedColleagues.size();
        ArrayList colleagueList = new ArrayList();
        for (int i = 0; i < len; i++) {
            EngageUser user = (EngageUser) selectedColleagues.get(i);
            colleagueList.add(user.id);
        }
        if (colleagueList.size() == 0)
            colleagueList.add(Engage.felixId);
        return colleagueList;
    }

    /**
     * Closes the dialog before posting, then sends errorCode as a what -1 message, or "Attachment
     * Failed" when it is blank.
     */
    private void showUploadError(String errorCode) {
        dismissImportProgressDialog();
        if (errorCode != null && errorCode.trim().length() > 0) {
            Message msg = mHandler.obtainMessage(-1, 0, 0, errorCode);
            mHandler.sendMessage(msg);
        } else {
            Message msg = mHandler.obtainMessage(-1, 0, 0, "Attachment Failed");
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Shows folderPath, or the select-folder prompt when it is null or blank.
     */
    private void updateFolderPathText() {

        if (folderPath != null && folderPath.trim().length() > 0) {
            folderPathView.setText(folderPath);
        } else {
            folderPathView.setText(getString(R.string.str_select_folder));
        }

    }

    /**
     * Home, with side navigation and a drawer, toggles the drawer and consumes the event;
     * otherwise it finishes the screen. Other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                if (fromSideNavigation) {
                    if (mMenuDrawer != null) {
                        mMenuDrawer.toggleMenu();
                        return true;
                    } else {
                        isActivityPerformed = true;
                        finish();
                    }
                } else {
                    isActivityPerformed = true;
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
