package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

/**
 * Base screen for browsing documents and folders. It handles results from the picker, upload, move
 * and shortcut screens, and header and list clicks. Many callbacks cast _instance.get() to
 * Context, Activity or a listener, so _instance must be set before these run.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier,
        IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener {

    // region [MEMBER ELEMENTS]
    final String logTag;
    public boolean isSavedDocsList = false;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    protected String docID;
    public EditText filterEditText;
    protected MAToolBar headerBar;
    private int listFilterMode = 0;

    private final Vector filteredDocs;
    private final Vector docsList;

    protected String folderId;
    SharedPreferences preferences;
    int pendingCount2;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuRecyclerView docsRecyclerView;
    protected boolean fromLink = false;
    protected boolean isFromProjectAction = false;

    private boolean canCreateFolder = false;
    protected WeakReference _instance;
    /**
     * This static is shared by every instance of the screen.
     */
    protected static boolean isMove = false;
    protected static boolean isFromSharePhotoVideo = false;

    Dialog attachmentDialog;
    protected boolean isFromCreateFolder = false;
    // endregion

    private Dialog sortDialog;
    private PopupWindow popupWindow;
    private DownloadTransaction downloadTransaction;
    
    /**
     * This static is shared by every instance of the screen. The result handlers reset it.
     */
    public static boolean isShareFlow = false;

    @Override
    public void hideComposeBtn() {
        // Alpha 0 only hides the button. It still keeps its place in the layout.
        findViewById(R.id.compose_btn).setAlpha(0.0F);
    }

    protected boolean isInSearchMode() {
        // Search mode means the filter box exists and contains text.
        return filterEditText != null && !filterEditText.getText().toString().isEmpty();
    }

    protected void makeActivityPerfromed() {
        isActivityPerformed = true;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag,"onActivityResult() - BEGIN DATA "+ data);

		// Set for document pick requests, which skip the cancel handling below
		boolean endFlow = false;

		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag, "onActivityResult() - BEGIN data " + requestCode + " resultCode " + resultCode);

		// The switch below still runs for 106 after this, so a 501 result also goes through the
		// 106 case.
		if (requestCode == 106 && data != null && data.getAction() != null) {
            if (data.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")) {
                setResult(resultCode, data);
                makeActivityPerfromed();
                finish();
            }
        }
        switch (requestCode) {
            case 2:
            case 6:
            case 8:
                endFlow = true;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    isShareFlow = false;
                    // The folder id defaults to "0" when the extra is absent.
                    docID = data.getExtras().getString("folderId","0");

                    ArrayList captured_list = new ArrayList<>();
                    captured_list.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));

                    ArrayList<CustomGalleryItem> removeList = new ArrayList<>();
                    // Items over the 200 size limit checked by FileUtility are dropped from the
                    // upload and reported in one message. For example, names "a.mp4" and "b.mp4"
                    // build "a.mp4,b.mp4,", and the trailing comma is cut off.
                    if (captured_list.size() > 0) {
                        boolean showDocMsg = false;
                        String docVideoFiles = "";
                        for (CustomGalleryItem capList : (ArrayList<CustomGalleryItem>) captured_list) {
                            if (FileUtility
                                    .checkForFileSize(capList.fileSize,
                                            200)) {
                                docVideoFiles = docVideoFiles + capList.fileName + ",";
                                removeList.add(capList);
                                showDocMsg = true;
                            }
                        }
                        if (showDocMsg) {
                            Message msg = mHandler.obtainMessage(-1);
                            msg.arg1 = 1;
                            msg.arg2 = 1;
                            // The substring is only taken when at least one name was added, so the
                            // string is never empty here.
                            msg.obj = docVideoFiles.substring(0, docVideoFiles.length() - 1) + " "
                                    + String.format(getString(R.string.error_in_uploading_video_file),
                                    "200");
                            mHandler.sendMessage(msg);
                        }
                        // Removal happens after the loop because removing while iterating the same
                        // list would throw.
                        captured_list.removeAll(removeList);
                    }

                    AdvancedDocument advDoc = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
                    // A new-version upload uses only the first remaining item. It does nothing if
                    // every item was removed for size or the old document id is missing.
                    if (data.getExtras().containsKey("fromUploadNewVersion")) {
                        String oldDocId = data.getExtras().getString("currentSelDocID");
                        if (advDoc != null && oldDocId != null && !oldDocId.isEmpty() && !captured_list.isEmpty()) {
                            ArrayList upload_transactionList = new ArrayList<>();
                            // The order matters: old document id, notify flag as text, then
                            // caption.
                            String[] data_log = {oldDocId, data.getExtras().getBoolean("notify_new_version") + "", ((CustomGalleryItem) captured_list.get(0)).caption};
                            Transaction upload_transaction = new Transaction(1, data_log, upload_transactionList);
                            Cache.fileUploadTransactionHashMap.put(upload_transaction.id, upload_transaction);
                            MFile file = createUploadFile(((CustomGalleryItem) captured_list.get(0)), upload_transaction.id, upload_transactionList, true, oldDocId);
                            file.parentDocID = docID;
                            ((MFolder) advDoc).files.add(0, file);
                            DocsCache.masterDocsList.put(file.id, file);
                        }
                    } else if (advDoc != null) {

                        if (advDoc.name.equalsIgnoreCase("root")) {
                            removeHeaderActions();
                        } else {
                            //set folder name to header
                            if(isFromProjectAction){
                                setDocHeaderTitle(getString(R.string.str_files));
                            }else {
                                setDocHeaderTitle(UiUtility.getFolderName(advDoc, (Context) _instance.get()));
                            }
                        }



                        ArrayList<String> transactionList = new ArrayList<>();

                        String[] data_log = {folderId};
                        Transaction transaction = new Transaction(1, data_log, transactionList);

                        Cache.fileUploadTransactionHashMap.put(transaction.id, transaction);

                        // The cache and the database rows for the new uploads are written while
                        // holding Cache.lock.
                        synchronized (Cache.lock) {
                            DBManager dbManager = null;
                            SQLiteDatabase db = null;
                            try {
                                dbManager = new DBManager((Context) _instance.get());
                                db = dbManager.getWritableDatabase();
                                Iterator<CustomGalleryItem> iterator = captured_list.iterator();
                                while (iterator.hasNext()) {
                                    CustomGalleryItem item = iterator.next();
                                    MFile file = createUploadFile(item, transaction.id, transactionList, false, "");
                                    file.parentDocID = docID;

                                    ((MFolder) advDoc).files.add(0, file);
                                    DocsCache.masterDocsList.put(file.id, file);
                                    AdvancedDocumentsTable.addFile(file, db);
                                }
                            } catch (Exception e) {
                                Iterator<CustomGalleryItem> iterator = captured_list.iterator();
                                while (iterator.hasNext()) {
                                    CustomGalleryItem item = iterator.next();
                                    MFile file = createUploadFile(item, transaction.id, transactionList, false, "");
                                    file.parentDocID = docID;
                                    ((MFolder) advDoc).files.add(0, file);
                                    DocsCache.masterDocsList.put(file.id, file);
                                }
                            } finally {
                                // The database is closed whether or not the write succeeded.
                                if (db != null) {
                                    db.close();
                                }
                            }
                        }
                    }
                    // The list is rebuilt from the folder after either the new-version branch or
                    // the normal upload branch.
                    if (advDoc != null) {
                        MFolder folder = (MFolder) advDoc;
                        setDocsForList(folder.folders, folder.files);
                        buildDocsList();
                    }
                    // Returning skips both the cancel block and the isFromSharePhotoVideo finish
                    // below, so a successful upload keeps the screen open.
                    return;
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    Message message = mHandler.obtainMessage(2, -154, -154);
                    mHandler.sendMessage(message);
                }
                break;
            case 107:
			case 103:
                isShareFlow = false;
                isSavedDocsList = false;
                listFilterMode = 0;
                // A 107 request accepts any result that carries data. A 103 request needs result
                // 102.
                if ((resultCode == 102 || requestCode == 107) && data != null) {
                    if (data.getExtras().getString("folderId") != null){
                        docID = data.getExtras().getString("folderId");
                    }
                    else if (data.getExtras().getString("UploadFolderId") != null) {
                        isShareFlow = true;
                        String mangodocsFolderId = data.getExtras().getString("UploadFolderId");
                        MFolder selectedRecieved = (MFolder) DocsCache.masterDocsList.get(mangodocsFolderId);
                        if(selectedRecieved ==null)
                            selectedRecieved = (MFolder) DocsCache.searchDocsList.getElement(mangodocsFolderId);
                        if (selectedRecieved != null) {
                            docsList.add(0, selectedRecieved);
                            buildDocsList();
                            break;
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // On cancel, the previous folder id is restored, with "0" as the default.
                    docID = data.getExtras().getString("oldFolderId", "0");
                }
                // When creating a folder was allowed, share flow stays on whatever the result.
                if(canCreateFolder){
                    isShareFlow = true;
                }
                AdvancedDocument model = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
                if (model != null) {
                    docID = model.id;
                    MFolder advancedDocument = (MFolder) model;
                    // requestStatus is reset only when the result is 102.
                    if(resultCode == 102)
                    advancedDocument.requestStatus = -1;
                    if (advancedDocument.name.equalsIgnoreCase("root")) {
                        removeHeaderActions();
                    }
                    setDocsForList(advancedDocument.folders, advancedDocument.files);
                    buildDocsList();
                }


                break;
            case 106:
                if (resultCode == 501) {
                    makeActivityPerfromed();
                    setResult(501, data);
                    finish();
                }
                break;
			case 100:
                if (resultCode == 555) {

                    String destinationId = data.getExtras().getString("folderId", "0");

                    // tempSelection must hold at least one entry. The first entry alone decides
                    // the same-folder check and whether a file move or a folder move is sent for
                    // the whole selection.
                    Map.Entry entry = (Map.Entry) DocsCache.tempSelection.entrySet().iterator().next();
                    // This local shadows the docID field, so the field keeps its value.
                    String docID = (String) entry.getKey();
                    AdvancedDocument advancedDocument = (AdvancedDocument) entry.getValue();

                    Log.d(logTag, "sendMoveFilesRequest: " + TextUtils.join(",", DocsCache.tempSelection.keySet()));

                    if(!advancedDocument.parentDocID.equalsIgnoreCase(destinationId)) {
                        ProgressDialogHandler.show((FragmentActivity) _instance.get(), getString(R.string.moving_progress), true, false, "1");

                        ArrayList<String> docList = new ArrayList<>();
                        Iterator<String> iterator_sel = DocsCache.tempSelection.keySet().iterator();
                        while (iterator_sel.hasNext()) {
                            String docId = iterator_sel.next();
                            docList.add(docId);
                        }
                        if (!advancedDocument.isFolder) {
                            RequestUtility.sendMoveFileRequest((ICacheModifiedListener) _instance.get(),
                                    docList, destinationId, advancedDocument.parentDocID);
                        } else {
                            RequestUtility.sendMoveFolderRequest((ICacheModifiedListener) _instance.get(),
                                    docList, destinationId, advancedDocument.parentDocID);
                        }
                    }else{
                        MAToast.makeText(this, R.string.err_move_same_folder, 0);
                    }
                }else if(resultCode != 501){
                    makeActivityPerfromed();
                    setResult(501, data);
                    finish();
                }
                break;
            default:
                break;

        }

        // Final cancel handling. It runs for every request code except 103 and the 2/6/8 group,
        // whose flag is set above. A successful 2/6/8 result never gets here because of the early
        // return. A cancelled 107 result does get here and finishes the screen.
        if (resultCode == RESULT_CANCELED && requestCode != 103 && !endFlow) {
            setResult(RESULT_CANCELED);
            if(getIntent().hasExtra("from_side_navigation")){
                int landingPage = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(landingPage);
                Utility.setActiveScreenPosition((Context) _instance.get(), landingPage);
            }

            makeActivityPerfromed();
            finish();
        }

        // This is a static flag, so it is shared by every instance. While it is set, any result
        // that reaches this point closes the screen.
        if (isFromSharePhotoVideo) {
            makeActivityPerfromed();
            finish();

        }
        Log.d(logTag, "onActivityResult() - END " + isShareFlow);
    }


    @Override
    public void onClick(View v) {
        String title = "";
        Log.d(logTag, "onClick() :: BEGIN ");
        int id = v.getId();
        if (id == com.ms.engage.R.id.action_btn) {
                Log.d("","intent "+getIntent() );
                Log.d("","intent "+getIntent().getAction());
                // A shortcut-creation launch returns a shortcut for the current docID instead of a
                // folder choice.
                if(getIntent()!=null && getIntent().getAction()!=null && getIntent().getAction().equals("android.intent.action.CREATE_SHORTCUT")){
                    Intent resultIntent = setupShortcut((AdvancedDocument) DocsCache.masterDocsList.get(docID));
                    Log.d("","i "+resultIntent );
                    setResult(RESULT_OK,resultIntent);
                    makeActivityPerfromed();
                    finish();
                    return;
                }
                title = getString(R.string.mango_docs_cloud);
                Log.d(logTag,"***** DOC ID ***** "+docID);
                if (docID == null || docID.trim().length() == 0) {
                    title = getString(R.string.mango_docs_cloud);
                } else if (docID.equalsIgnoreCase("c")) {
                    title = getString(R.string.files_in_cloud);
                    docID = "";
                } else {
                    // tempSelectionObj must have been set by the checkbox handler before Done is
                    // pressed. It is cast to MModel here.
                    docID = ((MModel) DocsCache.tempSelectionObj).id;

                    if (!checkFolderAccess())
                        return;

                    AdvancedDocument advancedDocument = (AdvancedDocument) DocsCache.masterDocsList.get(((MModel) DocsCache.tempSelectionObj).id);
                    if(advancedDocument == null)
                        advancedDocument = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
                    if (advancedDocument != null && advancedDocument.isFolder) {
                        MFolder advancedDocument1 = (MFolder) advancedDocument;
                        title = advancedDocument.name;
                    }
                    Log.d(logTag,"***** folderName ***** "+title);
                    Intent intent = new Intent();
                    intent.putExtra("docFolderPath", title);
                    intent.putExtra("folderId", ((MModel) DocsCache.tempSelectionObj).id);
                    makeActivityPerfromed();
                    // The selection is cleared before finishing so the next screen starts empty.
                    DocsCache.tempSelectionObj = null;
                    // isMove is static. A result of 555 is the one case 100 treats as a move
                    // destination.
                    if (isMove) {
                        setResult(555, intent);
                    } else {
                        setResult(501, intent);
                    }
                    finish();
                }
        } else if (id == com.ms.engage.R.id.image_action_btn) {
                // For header image buttons, the tag holds the drawable resource id of the action.
                int resourceId = (int) v.getTag();
                if (resourceId == R.drawable.more_action) {
                    showMoreOptionPopup();
                } else if (resourceId == R.drawable.md_upload) {
                    launchShareScreen();
                } else if (resourceId == R.drawable.sort_action) {
                    showPopWindowForSortOpt(DocsCache.currentSortPos, headerBar);
                }
                else if(resourceId == R.drawable.main_menu_logo){
                    toggleDrawerLayoutNew();
                } else if (resourceId == R.drawable.action_add) {
                    showActionMenu();
                }
        } else if (id == com.ms.engage.R.id.activity_title_logo) {
                if (mMenuDrawer != null) {
                    mMenuDrawer.toggleMenu();
                } else {
                    makeActivityPerfromed();
                    finish();
                }
        } else if (id == com.ms.engage.R.id.refresh_btn_view) {
                // The list stays hidden behind the large progress view until the root document
                // request answers.
                findViewById(com.ms.engage.R.id.progress_large).setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                RequestUtility.sendRootDocRequest((ICacheModifiedListener) baseIntsance.get(), getApplicationContext());
        } else if (id == com.ms.engage.R.id.feeds_list_item_id) {
                // For list rows, the tag holds the adapter position.
                int pos = (int) v.getTag();
                v.findViewById(com.ms.engage.R.id.file_update_progress_view).setVisibility(View.VISIBLE);
                v.findViewById(com.ms.engage.R.id.progress_bar_unit).setVisibility(View.GONE);

                handleDocItemClick(pos, v.getId());

                DocsCache.tempSelectionObj = null;
        } else if (id == com.ms.engage.R.id.create_folder) {
                canCreateFolder = false;
                if (attachmentDialog != null) {
                    attachmentDialog.dismiss();
                }
                if (!isCreateFolderRestricted()) {
                    if (Utility.canShowImage((Context) _instance.get())) {
                        openCreateFileOrFolder();
                    } else {
                        UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                    }
                } else {
                    // isFromCreateFolder is true only during the showUploadError call.
                    isFromCreateFolder = true;
                    showUploadError(null);
                    isFromCreateFolder = false;
                }
        } else if (id == com.ms.engage.R.id.multi_selection) {
                if (attachmentDialog != null) {
                    attachmentDialog.dismiss();
                }
                if(adapter != null){
                    // Entering selection mode clears any previous selection. The delete and move
                    // listeners are attached only while the panel is visible.
                    if(adapter.isSelectionMode()){
                        adapter.setSelectionMode(false);
                        findViewById(com.ms.engage.R.id.move_delete_panel).setVisibility(View.GONE);
                        findViewById(com.ms.engage.R.id.delete_btn).setOnClickListener(null);
                        findViewById(com.ms.engage.R.id.move_btn).setOnClickListener(null);
                    }
                    else {
                        adapter.setSelectionMode(true);
                        DocsCache.tempSelection.clear();
                        findViewById(com.ms.engage.R.id.move_delete_panel).setVisibility(View.VISIBLE);
                        findViewById(com.ms.engage.R.id.delete_btn).setOnClickListener((View.OnClickListener) _instance.get());
                        findViewById(com.ms.engage.R.id.move_btn).setOnClickListener((View.OnClickListener) _instance.get());
                    }
                    adapter.notifyDataSetChanged();
                }
        } else if (id == com.ms.engage.R.id.delete_btn) {
                // Delete button clicks are not handled here
        } else if (id == R.id.move_btn) {
                openMoveDestination();
        } else if (id == com.ms.engage.R.id.more_action) {
                int moreActionPostion = (int) v.getTag();

                docsRecyclerView.requestFocus();
                if (isShareFlow) {
                    handleDocItemClick(moreActionPostion, v.getId());
                } else {
                    recyclerViewLongListener(moreActionPostion);
                }
        } else if (id == com.ms.engage.R.id.upload_file_layout) {
                launchShareScreen();
        } else if (id == R.id.checkBox) {
                // The checkbox tag holds a document id. The entry is cast to MFolder.
                MFolder doc = (MFolder) DocsCache.masterDocsList.get((String) v.getTag());
                CheckBox chk = (CheckBox) v;
                if (chk.isChecked()) {
                    if (doc != null) {
                        String parentDocID = doc.parentDocID;
                        // The && group binds tighter than ||. A folder can be picked when its
                        // parent is not "0", or when the parent is "0" and folderRel is set and
                        // not "g".
                        if (parentDocID != null && (parentDocID.equalsIgnoreCase("0") && doc.folderRel != null
                                && !doc.folderRel.equalsIgnoreCase("g") || !parentDocID.equalsIgnoreCase("0"))) {
                            headerBar.removeAllActionViews();
                            headerBar.setTextButtonAction(R.string.str_done_caps, getString(R.string.str_done_caps), (View.OnClickListener) _instance.get());
                            DocsCache.tempSelectionObj = doc;
                        }
                        else {
                            headerBar.removeAllActionViews();
                            DocsCache.tempSelectionObj = null;
                        }
                    }
                } else {
                    headerBar.removeAllActionViews();
                    DocsCache.tempSelectionObj = null;
                }

                adapter.notifyDataSetChanged();
        } else if (v.getId() == com.ms.engage.R.id.activity_title || v.getId() == com.ms.engage.R.id.activity_title_img) {
                    if (!fromLink) {
                        Utility.hideKeyboard((Activity) _instance.get());
                        showFlyout();
                    }
        } else if (v.getId() == R.id.take_photo_layout) {
                    if (attachmentDialog != null) {
                        attachmentDialog.dismiss();
                    }
                    handleTakePhotoVideo(v.getTag());
                }
                else if(v.getId() == R.id.pick_from_gallery_layout || v.getId() == R.id.choose_file_layout) {
                    if (attachmentDialog != null) {
                        attachmentDialog.dismiss();
                    }
                    handlePickFromGallery(v.getTag());
                }
                else if(v.getId() == R.id.record_audio_layout) {
                    if (attachmentDialog != null) {
                        attachmentDialog.dismiss();
                    }
                    handleRecordAudio(v.getTag());
                }
                else if(v.getId() == R.id.choose_file_layout || v.getId() == R.id.choose_file_chooser) {
                    if (attachmentDialog != null) {
                        attachmentDialog.dismiss();
                    }
                    handleSelectFiles(v.getTag());
                } else if (v.getId() == R.id.create_folder_layout) {
                    handleCreateAFolder();
                }
                else if (id == R.id.by_priority) {
                    // by_priority and by_sequence set the sort position, while by_due_date and
                    // sort_by_desc set the sort order. The folder is refreshed only when the value
                    // actually changes.
                    if(sortDialog != null && sortDialog.isShowing()){
                        sortDialog.dismiss();
                    }
                    if (DocsCache.currentSortPos != 0) {
                        DocsCache.currentSortPos = 0;
                        refreshCurrentFolder();
                    }
                }
                else if(id == R.id.by_sequence){
                    if(sortDialog != null && sortDialog.isShowing()){
                        sortDialog.dismiss();
                    }
                    if (DocsCache.currentSortPos != 1) {
                        DocsCache.currentSortPos = 1;
                        refreshCurrentFolder();
                    }
                }
                else if (id == R.id.by_due_date) {
                    if(sortDialog != null && sortDialog.isShowing()){
                        sortDialog.dismiss();
                    }
                    if(DocsCache.currentSortOrder != 0) {
                        DocsCache.currentSortOrder = 0;
                        refreshCurrentFolder();
                    }
                }
                else if(id == R.id.sort_by_desc){
                    if(sortDialog != null && sortDialog.isShowing()){
                        sortDialog.dismiss();
                    }
                    if(DocsCache.currentSortOrder != 1) {
                        DocsCache.currentSortOrder = 1;
                        refreshCurrentFolder();
                    }
                }
                else {
                    // Any id not handled here goes to the parent class.
                    super.onClick(v);
                }
        Log.d(logTag, "onClick() :: END ");
    }

}
