package com.ms.engage.ui;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Base for document-list screens. It turns transaction responses, pushes and docs-list callbacks
 * into mHandler messages, and it opens the upload pickers for the folder in docID.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener
{
    final String logTag;
    /**
     * Static, so one value is shared by every instance of this class and its subclasses.
     */
    public static boolean isShareFlow;
    protected WeakReference _instance;
    public boolean isSavedDocsList;
    protected String docID;
    protected NewAdvancedDocsRecyclerAdapter adapter;

    public EditText filterEditText;

    private String mimeType;

    protected boolean isFromCreateFolder;

    private final Vector docsList;
    private final Vector filteredDocs;
    protected String emptyDocTypeMessage;
    protected SwipeRefreshLayout swipeRefreshLayout;

    Dialog attachmentDialog;

    int selectedIndex;

    private int clickedPosition;
    private int pendingCount;

    private int listFilterMode;


    /**
     * Works in three stages. First a switch on error or success runs only when the superclass left
     * the response unhandled. Then a non-saved-list block and a non-share-flow block run whatever
     * the outcome.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction)
    {
        HashMap response = transaction.mResponse.response;
        MResponse mResponse = super.cacheModified(transaction);
        Log.d(logTag, "table " + response);
        Log.d(logTag, "response.isError " + mResponse.isError);

        int requestType = transaction.requestType;

        // The progress dialog tagged "1" is dismissed for every response, before any type check.
        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");

        LogUtils.logMessage("requestType ", requestType, logTag);

        // Responses the superclass already handled skip only this switch; the two blocks after it
        // still run.
        if (!mResponse.isHandled)
        {
            if (mResponse.isError)
                switch (requestType)
                {
                    case 38:
                    case 55:
                    case 278:
                    case 382:
                        if (!isSavedDocsList) {
                            String errMessage = mResponse.errorString;
                            // For these types extraInfo is the folder id. The folder is looked up
                            // in masterDocsList, then in searchDocsList, and marked requestStatus
                            // 3 when found.
                            String docID = (String) transaction.extraInfo;
                            if (docID != null) {
                                MFolder fc = (MFolder) DocsCache.masterDocsList.get(docID);
                                if (fc == null)
                                    fc = (MFolder) DocsCache.searchDocsList.getElement(docID);

                                if (fc != null) {
                                    fc.requestStatus = 3;
                                }

                            }

                            if(swipeRefreshLayout!=null)
                            {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            // what 1 with arg2 4 carries the error text; the success paths use
                            // arg2 3 for the same request types.
                            Message message = mHandler.obtainMessage(1, requestType, 4, errMessage);
                            mHandler.sendMessage(message);

                            // For 278 and 382 a failure is followed by an arg2 3 message with the
                            // server file size. The size is -1 when the response has no data or
                            // the adapter is not set.
                            if (requestType == 278 || requestType == 382) {
                                int fileSize = -1;

                                if (response.get("data") != null && adapter != null) {

                                    if (((HashMap) response.get("data")).containsKey("ServerFileSize")) {
                                        // ServerFileSize must be an Integer; any other boxed type
                                        // throws ClassCastException.
                                        fileSize = (Integer) ((HashMap) response.get("data")).get("ServerFileSize");
                                    }

                                }

                                Message msg = mHandler.obtainMessage(1, requestType, 3, fileSize);
                                mHandler.sendMessage(msg);

                                if(swipeRefreshLayout!=null)
                                {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }

                        }

                        break;

                    case 125:
                        if (isSavedDocsList) {
                            if(swipeRefreshLayout!=null)
                            {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            String errMessage = mResponse.errorString;
                            // A blank error string produces no message.
                            if (errMessage != null && errMessage.trim().length() > 0) {
                                Message message = mHandler.obtainMessage(-1, 1, 1, errMessage);
                                mHandler.sendMessage(message);
                            }

                            String fileId = transaction.requestParam[1];

                            // An id containing ":" or an empty download list skips the version
                            // check.
                            if (fileId != null && !fileId.contains(":") && DocsCache.downloadDocuments != null && DocsCache.downloadDocuments.size() > 0){
                                MFile currentFile = (MFile) DocsCache.downloadDocuments.getElement(fileId);
                                MFile tempFile = (MFile) DocsCache.tempSavedDocuments.getElement(fileId);

                                // When the server version differs from the saved copy, the file in
                                // memory takes the new version. If the push service is running,
                                // the saved-docs table is updated too. Without the service only
                                // memory changes, but the refresh is still sent.
                                if (currentFile != null && tempFile != null && !currentFile.versionNumber.equalsIgnoreCase(tempFile.versionNumber)){
                                    currentFile.versionNumber = tempFile.versionNumber;
                                    Service pushService = PushService.getPushService();
                                    if (pushService != null)
                                    {
                                        DBManager dbManager = new DBManager(pushService.getApplicationContext());
                                        SQLiteDatabase db = dbManager.getWritableDatabase();
                                        // A failed update is only printed; the database is closed
                                        // in finally either way.
                                        try
                                        {
                                            SavedDocsTables.updateFileVersionNumber(db,fileId,tempFile.versionNumber);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        finally
                                        {
                                            if (db != null && db.isOpen())
                                            {
                                                db.close();
                                            }
                                        }
                                    }
                                    Message message = mHandler.obtainMessage(2, -129, -129);
                                    mHandler.sendMessage(message);
                                }
                            }
                        }

                        break;

                    case 349:
                    case 371:
                    case 376: {
                        String message1 = mResponse.errorString;
                        Message message = mHandler.obtainMessage(-1, 0, 0, message1);
                        mHandler.sendMessage(message);
                        break;
                    }

                    case 352:
                        // extraInfo must be non-null. Only a failure for the folder now shown
                        // triggers a refresh.
                        if (transaction.extraInfo.equals(docID)) {
                            Message message = mHandler.obtainMessage(2, -130, -130);
                            mHandler.sendMessage(message);
                        }

                        break;
                    case 368: {

                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");
                        String errMessage = mResponse.errorString;
                        Message message = mHandler.obtainMessage(1, requestType, 4, errMessage);
                        mHandler.sendMessage(message);
                        break;
                    }
                    case 369:
                    case 373: {

                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");
                        String errMessage = mResponse.errorString;
                        Message message = mHandler.obtainMessage(1, requestType, 4, errMessage);
                        mHandler.sendMessage(message);
                        break;
                    }
                    case 420: {
                        Message message = mHandler.obtainMessage(2, -130, -130);
                        mHandler.sendMessage(message);
                        break;
                    }
                    default: {
                        String message1 = mResponse.errorString;
                        Message message = mHandler.obtainMessage(1, requestType, 4, message1);
                        mHandler.sendMessage(message);
                    }
                    break;
                }
            else
                switch (requestType) {
                    case 38:
                        if (!isSavedDocsList) {
                            String lastUpdateTime = (String) response.get("PE");
                            boolean result = false;
                            try{
                                ArrayList<AdvancedDocument> list =(ArrayList) response.get("DOCS_LIST");
                                Log.d(logTag,"addFeedsToSearchList() - :: "+ list);
                                if(list!=null){
                                    int size = list.size();
                                    for (int i=0;i<size;i++){
                                        AdvancedDocument document = list.get(i);
                                        // Only files go into masterDocsList; folders in the page
                                        // are dropped here.
                                        if(!document.isFolder){
                                            DocsCache.masterDocsList.put(document.id,document);
                                            result = true;
                                        }
                                    }
                                    // The response list is emptied once its files are copied.
                                    list.clear();
                                }

                            }catch (Exception e){
                                // keep whatever was added before the failure
                            }
                            // A page that added no files sends an empty searchPageStr. It also
                            // skips the what 2 message and the pendingCount increment.
                            if (result == false) {
                                lastUpdateTime = "";
                            } else {
                                pendingCount++;
                                Message message1 = mHandler.obtainMessage(2, requestType, 3);
                                mHandler.sendMessage(message1);
                            }
                            docsList.clear();
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("listItemPos", clickedPosition);
                            hashMap.put("searchPageStr", lastUpdateTime);
                            Message message = mHandler.obtainMessage(1, requestType, 3, hashMap);
                            mHandler.sendMessage(message);
                        }

                        break;
                    case 125:
                        if(isSavedDocsList){

                            if(swipeRefreshLayout!=null)
                            {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            ArrayList<HashMap<String,String>> list = (ArrayList) response.get("DOCS_LIST");
                            // tempSavedDocuments is rebuilt from scratch on every saved-docs
                            // reply.
                            DocsCache.tempSavedDocuments.clear();
                            if(list != null){
                                for (int i=0;i<list.size();i++){
                                    HashMap<String,String> map = list.get(i);
                                    for (int j=0;j<DocsCache.downloadDocuments.size();j++){
                                        // A server entry is kept only if its AG matches a
                                        // downloaded file id, ignoring case. The break keeps one
                                        // copy per entry. An entry without AG never matches, since
                                        // equalsIgnoreCase(null) returns false.
                                        if(((MFile)DocsCache.downloadDocuments.get(j)).id.equalsIgnoreCase(map.get("AG"))){
                                            MFile document = new MFile(map.get("AG"),map.get("FQ"), "",
                                                    map.get("AU"),map.get("SL"),
                                                    map.get("SB"),map.get("SZ"),map.get("OU"), "", "", "", "", "", "", map.get("VN"), "", "","N","N","N","","");
                                            DocsCache.tempSavedDocuments.add(document);
                                            break;
                                        }
                                    }
                                }

                            }
                            Message message1 = mHandler.obtainMessage(2, -129, -129);
                            mHandler.sendMessage(message1);
                        }
                        break;

                    case 349: {
                        String feedId = (String) mResponse.response.get("id");
                        // A missing or blank id opens nothing. The updating flag is cleared before
                        // FeedDetailsView starts.
                        if (feedId != null && feedId.trim().length() > 0) {
                            Intent intent = new Intent((Context) _instance.get(), FeedDetailsView.class);
                            intent.putExtra("feedId", feedId);
                            intent.putExtra("from_task", true);
                            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false);
                            isActivityPerformed = true;
                            startActivity(intent);
                        }
                        break;
                    }

                    case 368: {
                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");
                        Message message = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(message);
                        break;
                    }

                    case 369:
                    case 373: {
                        // docID takes the id from requestParam[1] before the handler is notified,
                        // so the screen follows the target folder.
                        docID = transaction.requestParam[1];
                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");
                        Message message = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(message);
                        break;
                    }
                }
        }


        // This block runs after the first switch whether the response failed or was already
        // handled. So 55, 278 and 382 can post an arg2 3 size message right after the arg2 4 error
        // message above. Type 277 is handled only here.
        if(!isSavedDocsList){
            switch (requestType) {
                case 277:
                case 55:
                case 278:
                case 382:

                    int fileSize = -1;

                    if (response.get("data") != null && adapter != null) {
                        if (((HashMap) response.get("data")).containsKey("ServerFileSize")) {
                            fileSize = (Integer) ((HashMap) response.get("data")).get("ServerFileSize");
                        }

                    }

                    Message msg = mHandler.obtainMessage(1, requestType, 3, fileSize);
                    mHandler.sendMessage(msg);
                    if(swipeRefreshLayout!=null)
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                case 325:
                case 379:
                    String searchString = (String)((HashMap)transaction.extraInfo)
                            .get("searchString");
                    if(searchString != null){
                        // Only results for the text now in the filter box are applied. The trimmed
                        // box text must match ignoring case, so replies to earlier keystrokes are
                        // dropped. filterEditText must be set by now.
                        if(searchString.equalsIgnoreCase(filterEditText.getText().toString().trim())){

                            String searchPageString = "";
                            String searchDocID = (String)((HashMap)transaction.extraInfo)
                                    .get("searchDocID");
                            if(searchDocID != null){
                                AdvancedDocument document = (AdvancedDocument) DocsCache.masterDocsList
                                        .get(searchDocID);
                                // Type 379 appends to the current search results; any other type
                                // here starts a fresh list.
                                if(transaction.requestType != 379)
                                    DocsCache.searchDocsList.clear();
                                if(document != null){
                                    DocsCache.getInstance()
                                            .handleAddFilesAndFolderstoSearchList((MFolder) document,
                                                    response, isShareFlow);

                                }

                            }
                            docsList.clear();
                            // folders first, then files
                            Vector folders = DocsCache.searchDocsList;
                            Vector filteredFolders = new MModelVector();
                            Vector filteredFiles = new MModelVector();

                            // Stable partition in place on DocsCache.searchDocsList. For example
                            // [F1, a, F2, b] becomes [F1, F2, a, b], keeping the order within each
                            // group.
                            int index = 0;
                            while (index < folders.size()) {
                                AdvancedDocument object = (AdvancedDocument) folders.get(index);
                                if (object.isFolder) {
                                    filteredFolders.add(object);
                                } else {
                                    filteredFiles.add(object);
                                }
                                index++;
                            }
                            folders.clear();
                            folders.addAll(filteredFolders);
                            folders.addAll(filteredFiles);

                            docsList.addAll(DocsCache.searchDocsList);
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("listItemPos", clickedPosition);
                            hashMap.put("searchPageStr", searchPageString);
                            // serverListSize is the number of files in this response page. It is
                            // absent when the response has no data.files list.
                            if(response.get("data") != null && ((HashMap) response.get("data")).get("files") != null)
                                hashMap.put("serverListSize",
                                        ((List) ((HashMap) response.get("data")).get("files")).size());
                            Message message = mHandler.obtainMessage(1, requestType, 3, hashMap);
                            mHandler.sendMessage(message);
                        }
                    }

                    break;
            }
        }

        // This block is skipped entirely while isShareFlow is set.
        if(!isShareFlow){
            switch (requestType) {

                case 371:
                case 376:
                case 420:
                    // docID must be non-null here. Pinned-folder cleanup happens only while the
                    // pinned folder is the one on screen.
                    if (requestType == 420 && docID.equals("PINNED")) {
                        HashMap params = (HashMap) transaction.extraInfo;
                        if (params != null && params.get("documentID") != null) {
                            String documentId = (String) params.get("documentID");
                            // The document must be in masterDocsList, since it is dereferenced
                            // without a null check.
                            AdvancedDocument document = (AdvancedDocument) DocsCache.masterDocsList.get(documentId);
                            // an unpinned document leaves the pinned folder
                            if (!document.isPinned) {
                                MFolder pinMFolder = (MFolder) DocsCache.masterDocsList.get("PINNED");
                                if (pinMFolder != null) {
                                    if (document.isFolder) {
                                        if (pinMFolder.folders.contains(document)) {
                                            pinMFolder.folders.remove(document);
                                        }
                                    } else if (pinMFolder.files.contains(document)) {
                                        pinMFolder.files.remove(document);
                                    }
                                }
                            }
                        }
                        // arg2 carries 420 only in the pinned case, so the handler can tell it
                        // apart from the plain -130 refresh.
                        Message message1 = mHandler.obtainMessage(2, -130, requestType);
                        mHandler.sendMessage(message1);
                    } else {
                        Message message1 = mHandler.obtainMessage(2, -130, -130);
                        mHandler.sendMessage(message1);
                    }

                    break;
                case 381: {
                    Object extraInfo = transaction.extraInfo;
                    if (extraInfo != null) {
                        // A change to the document now shown sends no obj. Any other id is passed
                        // on as obj so the handler knows which item changed.
                        if (extraInfo instanceof String && extraInfo.equals(((MModel) getCurrentDocument()).id)) {
                            Message message1 = mHandler.obtainMessage(2, -130, requestType);
                            mHandler.sendMessage(message1);
                        } else {
                            Message message1 = mHandler.obtainMessage(2, -130, requestType, transaction.extraInfo);
                            mHandler.sendMessage(message1);
                        }
                    }
                    break;
                }

            }
        }

        Log.d(logTag, "gotResponse() - end");
        return mResponse;
    }


    /**
     * Cancels every task in the adapter's task list with cancel(true) and clears
     * tempSavedDocuments. The task list keeps its entries. With no adapter only the clearing
     * happens.
     */
    protected void clearFileVersionUpdateTaskList(){
        if(adapter != null && adapter.getTaskList().size() > 0){
            for (int i = 0; i< adapter.getTaskList().size(); i++){
                InlineDownloadFile downloadFile = (InlineDownloadFile) adapter.getTaskList().get(i);
                downloadFile.cancel(true);
            }
        }

        DocsCache.tempSavedDocuments.clear();

    }

    @Override
    public void gotDocsList(int responseCode)
    {
        Log.d(logTag, "gotDocsList(response) *** begin docID " + docID + " Doc type: " + mimeType);
        // Only codes 2 and 3 are forwarded, as what 2 with arg1 -153 and arg2 the code. Other
        // codes are only logged.
        if(responseCode == 2) {
            Message message = mHandler.obtainMessage(2, -153, responseCode);
            mHandler.sendMessage(message);

        }
        else if (responseCode == 3)
        {
            Message message = mHandler.obtainMessage(2, -153, responseCode);
            mHandler.sendMessage(message);

        }
        Log.d(logTag, "gotDocsList(response) *** END ");
    }

    @Override
    public void gotPush(HashMap arg0)
    {
        Log.d("DocsBaseActivity", "gotPush - begin -" + arg0);
        int pushType;
        if(arg0 != null && arg0.size() > 0 && arg0.containsKey("pushType")) {
            // pushType must be an Integer. Only types 1, 3 and 5 update the notification list.
            pushType = (Integer) arg0.get("pushType");
            if(pushType == 1
                    || pushType == 3
                    || pushType == 5) {
                updateNotificationList(pushType);
            }
        }
    }

    public void handleCreateAFolder() {
        if (attachmentDialog != null)
            attachmentDialog.dismiss();
        if(!isCreateFolderRestricted()){
            openCreateFileOrFolder();
        }else{
            // isFromCreateFolder is true only while showUploadError runs, so that call can tell a
            // folder-creation refusal apart. It is reset right after.
            isFromCreateFolder = true;
            showUploadError(null);
            isFromCreateFolder = false;
        }
    }

    @Override
    public void handleListFilterActions(int action)
    {
        // Choosing the current mode again, or an unknown action, changes nothing.
        if(listFilterMode != action)
        {
            switch (action)
            {
                case 0://My Docs
                    listFilterMode = action;
                    isSavedDocsList = false;
                    emptyDocTypeMessage = "";
                    docID = "0";

                    AdvancedDocument rootDocument = (AdvancedDocument) DocsCache.masterDocsList.get("0");
                    // The root folder "0" comes from masterDocsList, falling back to
                    // searchDocsList. Its children are shown only if it is named "root", but
                    // buildDocsList runs either way.
                    MFolder folderItem = rootDocument == null
                            ? (MFolder) DocsCache.searchDocsList.getElement(docID)
                            : (MFolder) rootDocument;
                    if (folderItem != null) {
                        if (folderItem.name.equalsIgnoreCase("root")) {
                            setDocsForList(folderItem.folders, folderItem.files);
                        }

                    }

                    buildDocsList();

                    findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
                    break;

                case 1://Saved Docs
                    listFilterMode = action;
                    isSavedDocsList = true;
                    emptyDocTypeMessage = "";
                    // Switching to saved docs leaves the search box visibility as it was.
                    loadDocsFromDb();
                    break;
            }
        }
    }

    public void handlePickFromGallery(Object fileID) {
        if(checkFolderAccess()) {
            String state = Environment.getExternalStorageState();
            // Without mounted external storage the gallery is not opened and nothing is reported.
            if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent((Context) _instance.get(), CustomGalleryActivity.class);
                intent.putExtra("mediatType", "gallery");
                intent.putExtra("isChat", false);
                intent.putExtra("fromUploadFile", true);
                intent.putExtra("folderId", docID);
                intent.putExtra("selected_list", new ArrayList<>());
                // A non-null fileID turns this into a new-version upload for that file.
                if(fileID != null) {
                    intent.setAction("mangoapps.ACTION_PICK");
                    intent.putExtra("currentSelDocID",""+fileID);
                    intent.putExtra("fromUploadNewVersion",true);
                }
                makeActivityPerfromed();
                // Inside a parent activity the picker is started from the parent, so the result
                // goes to the parent's onActivityResult. Request code 8 is shared with
                // handleSelectFiles.
                if (getParent() == null) {
                    startActivityForResult(intent, 8);
                } else {
                    getParent().startActivityForResult(intent, 8);
                }
            }
        }
    }

    public void handleRecordAudio(Object fileID) {
        if(checkFolderAccess()) {
            Intent intent = new Intent((Context) _instance.get(), AudioRecordingForAttachment.class);
            intent.putExtra("convId", "");
            intent.putExtra("isChat", false);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("defaultMessage", "");
            intent.putExtra("folderId", docID);
            if(fileID != null) {
                intent.putExtra("currentSelDocID",""+fileID);
                intent.putExtra("fromUploadNewVersion",true);
            }
            makeActivityPerfromed();
            // Request code 6 marks an audio recording result.
            if (getParent() == null) {
                startActivityForResult(intent, 6);
            } else {
                getParent().startActivityForResult(intent, 6);
            }
        }
    }

    public void handleSelectFiles(Object fileID) {
        if(checkFolderAccess()) {
            Intent intent = new Intent((Context) _instance.get(), FileChooserView.class);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            // A new version takes exactly one file; a fresh upload allows several.
            if(fileID != null) {
                intent.putExtra("currentSelDocID",""+fileID);
                intent.putExtra("fromUploadNewVersion",true);
                intent.putExtra("isMultipleSelection", false);
            } else
                intent.putExtra("isMultipleSelection", true);

            makeActivityPerfromed();
            if (getParent() == null) {
                startActivityForResult(intent, 8);
            } else {
                getParent().startActivityForResult(intent, 8);
            }
        }
    }

    public void handleTakePhotoVideo(Object fileID) {
        if(checkFolderAccess()) {
            Intent intent = new Intent((Context) _instance.get(), CameraActivity.class);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            if(fileID != null) {
                intent.putExtra("currentSelDocID",""+fileID);
                intent.putExtra("fromUploadNewVersion",true);
            }
            makeActivityPerfromed();
            // Request code 2 marks a camera result.
            if (getParent() == null) {
                startActivityForResult(intent, 2);
            } else {
                getParent().startActivityForResult(intent, 2);
            }
        }
    }

}
