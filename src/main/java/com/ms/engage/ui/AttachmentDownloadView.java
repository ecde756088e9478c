/*
 * Shows one file or attachment from the intent extras: name, type, size, uploader and modified
 * time. It then streams it (video), opens it in a web viewer page, or queues a download through
 * TransactionQManager. onCreate chooses the path. When feed ID and comment ID are both -1, the
 * file is built straight from the extras. Other non-link launches search feeds, comments, posts,
 * tasks, ideas and campaigns for the attachment, and link launches look up doc_id in DocsCache and
 * may ask the server. Server replies arrive in cacheModified, which can hand work to handleUI
 * through mHandler, while download progress and results come back through the
 * IFileDownloadListener callbacks. isDownloading decides whether back and home ask to cancel, and
 * activityRef, set first in onCreate, is the context and listener almost every method passes on.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.PostPageBaseModel;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Idea;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.DownloadedAttachmentTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.exoplyer2.StreamingView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Shows the details of an attachment or document and downloads or opens it.
 */
public class AttachmentDownloadView extends EngageBaseActivity implements IFileDownloadListener, IPushNotifier {
    /**
     * Weak reference to this activity, created at the start of onCreate. It is used as Context,
     * click listener, cache listener and push notifier, so every method that reads it depends on
     * onCreate having run.
     */
    private WeakReference activityRef;
    /**
     * isDownloading is set by startDownload and cleared by resetDownloadViews, and back/home show
     * the cancel dialog while it is true. isFromLink selects the doc_id path in onCreate.
     * hasNewVersion is passed as the last flag of every DownloadTransaction built here.
     */
    private boolean isDownloading, isFromLink,hasNewVersion;
    /**
     * Comes from the "from_updated_version" extra. When true, the doc title is not rewritten,
     * startDownload looks for a matching version, and the link path skips the cached-file
     * shortcut.
     */
    private boolean isFromUpdatedVersion;
    /**
     * Set from the "doc_id" extra, or from the matched attachment when isYard4App is set. It is
     * the DocsCache key read when request types 124 and 381 answer, and the media gallery key on
     * download success.
     */
    private String docId;
    /**
     * Read only for updated-version launches. It is matched by substring against the second entry
     * of each fileVersions row.
     */
    private String versionUrl;
    /**
     * The transaction last queued by startDownload; a confirmed cancel removes it from the queue.
     */
    private DownloadTransaction downloadTransaction;
    /**
     * Rebuilt on each call to showCancelDownloadDialog; onClick dismisses it for both the yes and
     * no buttons.
     */
    private Dialog cancelDialog;
    /**
     * The attachment whose id matches the "attachmentId" extra. When it is non-null, a successful
     * download is recorded for it and the activity closes.
     */
    private Attachment currentAttachment;
    /**
     * The file being shown and downloaded; createFileFromBundle may swap it for the instance
     * already held in DocsCache.
     */
    private MFile currentFile;
    private MAToolBar toolBar;
    /**
     * Raw list whose entries are cast to Attachment when searched for the requested id.
     */
    private ArrayList attachmentList;
    /**
     * -1 means no parent; otherwise it is used to find a reply comment inside its parent comment.
     */
    long parentCommentId = -1;

    /**
     * When isBoxStorageEnabled is true, builds the box_viewer URL from the domain, host and
     * currentFile.id, opens it in MAWebView titled with the file name, and closes this screen.
     * Otherwise it falls back to a normal download.
     */
    private void openBoxViewer() {
        if(Utility.isBoxStorageEnabled((Context) activityRef.get())) {
            // open box viewer link to view the file
            String urlToshow = "https://"+ Engage.domain+"."+ Engage.url+"/mobile/files/box_viewer?file_id="+ currentFile.id;
            Intent viewerIntent = new Intent(((AttachmentDownloadView) activityRef.get()).getApplicationContext(), MAWebView.class);
            viewerIntent.putExtra("url", urlToshow);
            viewerIntent.putExtra("title", currentFile.name);
            // Set before leaving, as before every finish() call in this class.
            isActivityPerformed = true;
            viewerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(viewerIntent);
            // Finishing after the start removes this activity from the back stack, so leaving the
            // viewer does not return to it.
            finish();
        } else{
            startDownload();
        }
    }
    /**
     * Shows the not-logged-in alert; dismissing it closes the activity. If the helper returns no
     * dialog, no listener is attached and the activity stays open.
     */
    private void showBoxNotConfiguredDialog()
    {
        Dialog dialog = UiUtility.showAlertDialog((Activity) activityRef.get(),
                getString(R.string.str_not_logged_into_box),
                getString(R.string.str_not_configured));
        if (dialog != null)
        {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    isActivityPerformed = true;
                    finish();
                }
            });
        }
    }
    /**
     * Fills the header views from an MFile and sets the toolbar name to the file name. It also
     * wires the view button to this activity's onClick, which starts the download.
     */
    private void bindFileDetails(MFile file)
    {
        toolBar.setActivityName(file.name, (AppCompatActivity) activityRef.get(),true,true);
        toolBar.setActivityTitleToCentre(false);

        // For an updated-version launch the doc_title view keeps whatever text it already has.
        if(!isFromUpdatedVersion) {
            String name = file.name;
            TextView doc_title = findViewById(R.id.doc_title);
            doc_title.setText(name);
        }

        String type = file.name;
        TextView txtView = (TextView) findViewById(R.id.doc_type_txt);
        String filetype = FileUtility.getExtentionOfFile(type);
        // An empty extension leaves the label untouched. Otherwise the first character is dropped
        // and the rest upper-cased, so a value like ".pdf" would show as "PDF".
        if (filetype.length() > 0)
            txtView.setText(filetype.substring(1).toUpperCase());

        String docSize = FileUtility.getFileSize(file.size);
        TextView doc_size = findViewById(R.id.doc_size);
        doc_size.setText(docSize);

        findViewById(R.id.info_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.doc_info_img).setVisibility(View.GONE);
        findViewById(R.id.doc_type_img).setVisibility(View.GONE);

        String by = file.uploadedBy;
        if (by != null && by.length() > 0) {
            TextView doc_by = findViewById(R.id.doc_by_txt);
            String byStr = getString(R.string.str_format_by);
            // The format placeholder is filled with a single space, so this view shows only the
            // "by" label; the name goes to its own view.
            byStr = String.format(byStr, " ");
            doc_by.setText(byStr);

            TextView doc_by_name = findViewById(R.id.doc_creator_name);
            doc_by_name.setText(by);
        } else {
            findViewById(R.id.doc_by_txt).setVisibility(View.GONE);
            findViewById(R.id.doc_creator_name).setVisibility(View.GONE);
        }

        String timeStamp = file.updatedAt;
        // Defaults to the current time when updatedAt is empty; a non-empty updatedAt must parse
        // as a long of epoch milliseconds.
        long modOn = System.currentTimeMillis();
        TextView doc_time = findViewById(R.id.doc_time_txt);
        if (timeStamp != null && timeStamp.trim().length() > 0)
            modOn = Long.parseLong(timeStamp);

        String modified = getString(R.string.str_modified);
        modified += " " + TimeUtility.formatDate(modOn);
        doc_time.setText(modified);

        findViewById(R.id.doc_view_btn).setOnClickListener((View.OnClickListener) activityRef.get());
    }

    /**
     * Returns true when contentType starts with "video" or the name's extension is a video type.
     * In the second case it also writes "video" into file.contentType, so later checks on the same
     * object hit the first test.
     */
    private boolean isVideoFile(MFile file) {
        String contentType = file.contentType;
        if (contentType != null && contentType.startsWith("video")) return true;

        String fileName = file.name;
        String ext = FileUtility.getExtentionOfFile(fileName);
        if (FileUtility.isVideo(ext)) {
            file.contentType = "video";
            return true;
        } else
            return false;
    }

    /**
     * Registers documentUrl to mobileStreamingUrl in Cache.convertedUrl, then passes the document,
     * video and streaming URLs and the file name to StreamingView with a fixed "video/mp4" content
     * type.
     */
    private void openStreamingView() {
        Intent intent = new Intent((Context) activityRef.get(), StreamingView.class);
        Cache.convertedUrl.put(currentFile.documentUrl, currentFile.mobileStreamingUrl);
        intent.putExtra("url", currentFile.documentUrl);
        intent.putExtra("videoURL", currentFile.videoUrl);
        intent.putExtra("streamingUrl", currentFile.mobileStreamingUrl);
        intent.putExtra("content_type", "video/mp4");
        intent.putExtra("file_name", currentFile.name);
        // NEW_TASK is added only below API 22.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        isActivityPerformed = true;
        // finish() only schedules destruction, so startActivity on the next line still runs from
        // this activity.
        finish();
        startActivity(intent);
    }

    /**
     * The activity is passed as the click listener, so the dialog's yes and no buttons are handled
     * in onClick.
     */
    private void showCancelDownloadDialog() {
        cancelDialog = UiUtility.getDialogBox((Activity) activityRef.get(), (View.OnClickListener) activityRef.get(), "Cancel",
                getString(R.string.str_download_cancel_sure));
        cancelDialog.show();
    }

    //show download view
    private void startDownload() {
        if (PermissionUtil.checkStoragePermission((Context) activityRef.get())) {
            findViewById(R.id.download_progressbar).setVisibility(View.VISIBLE);
            findViewById(R.id.download_progressbar).setBackgroundResource(0);
            findViewById(R.id.doc_view_btn).setVisibility(View.GONE);
            findViewById(R.id.doc_details_header_id).setVisibility(View.GONE);
            // Set here so back and home ask before abandoning the transfer.
            isDownloading = true;
            if (currentFile != null) {
                File f = new File(this.getString(R.string.sdcard_docs_temp_path) + currentFile.name);
                // The temp copy already exists and this is an updated-version launch with versions
                // listed. currentFile is marked downloaded with both local paths pointing at that
                // copy before it is queued.
                if (f.exists() && isFromUpdatedVersion && currentFile.fileVersions != null && !currentFile.fileVersions.isEmpty()){
                    currentFile.isDownloaded=true;
                    currentFile.localStorageViewPath = f.getAbsolutePath();
                    currentFile.localStorageDownloadedPath = f.getAbsolutePath();
                    downloadTransaction = new DownloadTransaction(284,
                            new String[]{null, null},this, currentFile, new boolean[]{true, false, false,false,hasNewVersion});
                }else {
                    currentFile.isDownloaded=false;
                    // copy of the file pointing to the requested version, if that version is listed
                    MFile versionFile = null;
                    // Looks for the first row with exactly three entries whose non-empty second
                    // entry contains versionUrl. For example, with documentUrl ".../doc" and row
                    // {"42", ".../v/42", "v2.pdf"}, the copy downloads ".../doc?versionId=42" and
                    // the toolbar shows "v2.pdf".
                    if (isFromUpdatedVersion && currentFile.fileVersions != null && !currentFile.fileVersions.isEmpty()) {
                        // A copy is used so currentFile keeps its own documentUrl while the
                        // version URL is downloaded.
                        MFile file1 = new MFile(currentFile);
                        for (String[] fileVersion : (java.util.List<String[]>) currentFile.fileVersions) {
                            if (fileVersion.length == 3 && !fileVersion[1].isEmpty() && fileVersion[1].contains(versionUrl)) {
                                file1.documentUrl = currentFile.documentUrl + "?versionId=" + fileVersion[0];
                                Log.d("download url version", fileVersion[0] + " url: " + file1.documentUrl);
                                if (!fileVersion[2].isEmpty())
                                    toolBar.setActivityName(fileVersion[2], (AppCompatActivity) activityRef.get(), true);
                                versionFile = file1;
                                break;
                            }
                        }
                    }
                    // With no matching version, currentFile itself is queued after its local paths
                    // are cleared and fileDownloadStatus is set to -1.
                    if (versionFile != null) {
                        downloadTransaction = new DownloadTransaction(284,
                                new String[]{null, null}, this, versionFile, new boolean[]{true, false, false,false,hasNewVersion});
                    } else {
                        currentFile.localStorageDownloadedPath = "";
                        currentFile.localStorageViewPath = "";
                        // set default action
                        currentFile.isDownloaded=false;
                        currentFile.fileDownloadStatus = -1;
                        downloadTransaction = new DownloadTransaction(284,
                                new String[]{null, null}, this, currentFile, new boolean[]{true, false, false,false,hasNewVersion});
                    }
                }
            }
            // The queue entry is keyed by currentFile even when the transaction carries the
            // version copy.
            TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, currentFile);
        } else {
            PermissionUtil.askStorageStatePermission((BaseActivity) activityRef.get());
        }
    }

    /**
     * Builds an MFile from the extras. If DocsCache already holds that id, only name and
     * isNewVersion are copied onto the cached object, which then becomes currentFile; otherwise
     * the new file is added to the cache. Either way, the returned file is the one stored in
     * DocsCache.
     */
    private MFile createFileFromBundle(Bundle bundle) {
        String attachmentId = bundle.getString("attachmentId");
        String name = bundle.getString("filename");
        String url = bundle.getString("downloadUrl");
        String modOn = bundle.getString("updatedAt", "");
        String size = bundle.getString("fileSize");
        String uploadedById = bundle.getString("fromUserId");
        String ownerName = bundle.getString("ownerName");
        String feedId = bundle.getString("feedID");

        currentFile = new MFile(attachmentId, name, "", url, "",
                modOn, size, "", uploadedById, "", "",
                "", ownerName, feedId, "", "","","N","N","N","","");
        MFile tempobj = (MFile) DocsCache.masterDocsList.get(currentFile.id);
        if (tempobj != null) {
            tempobj.name = currentFile.name;
            tempobj.isNewVersion = currentFile.isNewVersion;
            currentFile = (MFile) DocsCache.masterDocsList.get(currentFile.id);
        } else
            DocsCache.masterDocsList.put(currentFile.id, currentFile);

        return currentFile;
    }

    /**
     * Hides the progress bar, the header and every action view, including the view button, and
     * clears isDownloading. After cancel, failure, success or open, back and home no longer
     * prompt.
     */
    private void resetDownloadViews() {
        findViewById(R.id.download_progressbar).setVisibility(View.GONE);
        findViewById(R.id.info_img).setVisibility(View.INVISIBLE);
        findViewById(R.id.doc_info_img).setVisibility(View.GONE);
        findViewById(R.id.doc_type_img).setVisibility(View.GONE);
        findViewById(R.id.doc_view_btn).setVisibility(View.GONE);
        findViewById(R.id.doc_details_header_id).setVisibility(View.GONE);
        isDownloading = false;
    }

    @Override
    public void onFileHandled(Object transaction, String filePath) {

    }

    @Override
    public void OnDownloadCancel() {
        resetDownloadViews();
    }

    @Override
    public void OnDownloadFailure(String expCode) {
        // Only code "1003" posts the malformed-URL text to mHandler; every failure code resets the
        // views.
        if (expCode.equals("1003")) {
            Message msg = mHandler.obtainMessage(-1, 0, 0, getString(R.string.EXP_MALFORMED_URL));
            mHandler.sendMessage(msg);
        }
        resetDownloadViews();
    }

    @Override
    public void OnDownloadSuccess() {
        resetDownloadViews();
        if (currentAttachment != null) {
            currentAttachment.downloadFlag = true;
            currentAttachment.isNewVersion = false;
            // Both stores are updated while holding Cache.lock, so other code that takes the same
            // lock sees them change together.
            synchronized (Cache.lock) {
                Cache.getInstance().addDownloadedAttachment(currentAttachment);
                DBManager dbManager = new DBManager((Context) activityRef.get());
                SQLiteDatabase sqliteDB = dbManager.getWritableDatabase();
                DownloadedAttachmentTable.addRecord(sqliteDB, currentAttachment.id, currentAttachment.feedID, currentAttachment.commentID, currentAttachment.name, currentAttachment.size, currentAttachment.url, currentAttachment.attachmentDownloadedTime);
                sqliteDB.close();
            }
            isActivityPerformed = true;
            finish();
        } else {
            // This branch covers launches without a matched attachment, such as the
            // standalone-file and link paths.
            if (Cache.mediaGalleryMasterList.containsKey(docId)) {
                MediaGalleryItem rec = Cache.mediaGalleryMasterList.get(docId);
                rec.isNewVersion = false;
                rec.isDownloaded = true;
            }
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The raw response table is taken from the transaction, while the error flag and text come
        // from the MResponse that super returns.
        HashMap responseTable = transaction.mResponse.response;
        MResponse response = super.cacheModified(transaction);
        if (responseTable != null && responseTable.size() > 0) {
            int requestType = transaction.requestType;
            LogUtils.logMessage("cacheModified() :requestType ", requestType, "EngageBaseActivity");
            switch (requestType) {
                case 10:
                    break;
                default:
                    if (response.isError) {
                        String customMsg = response.errorString;
                        switch (requestType) {
                            case 124:
                                if (customMsg != null && customMsg.trim().length() > 0) {
                                    Message msg = mHandler.obtainMessage(-1, 0, 0, customMsg);
                                    mHandler.sendMessage(msg);
                                }
                                isActivityPerformed = true;
                                finish();
                                break;
                        }

                    } else {
                        switch (requestType) {
                            case 124:
                                String id = docId;
                                currentFile = (MFile) DocsCache.masterDocsList.get(id);
                                if (currentFile != null) {
                                    // Missing content types are filled from the file name so
                                    // isVideoFile can test them.
                                    if (currentFile.contentType == null)
                                        currentFile.contentType = FileUtility.getMimeType(currentFile.name);
                                    bindFileDetails(currentFile);
                                    if (isVideoFile(currentFile)) {
                                        openStreamingView();
                                    } else {
                                        openBoxViewer();
                                    }
                                }
                                break;

                            case 381:
                                // This local docId shadows the field and holds the same value.
                                String docId = this.docId;
                                currentFile = (MFile) DocsCache.masterDocsList.get(docId);
                                if (currentFile != null) {
                                    Object dataObj = transaction.extraInfo;
                                    if (dataObj != null) {
                                        // arg2 carries the request type 381, so handleUI routes
                                        // the message to the role check on currentFile.docRole.
                                        Message msg = mHandler.obtainMessage(2, -130, requestType, dataObj);
                                        mHandler.sendMessage(msg);
                                    }
                                }else {
                                    if (getResources().getBoolean(R.bool.isYard4App)) {
                                        HashMap resTable =transaction.mResponse.response;
                                        if (resTable.containsKey("role_name")) {
                                            // Concatenating with "" turns any stored value,
                                            // including null, into a string before the permission
                                            // check.
                                            String role_name = "" + resTable.get("role_name");
                                            if (Utility.canDownloadFolderFile(role_name))
                                                RequestUtility.sendDocDetailsRequest(docId, "Y", (ICacheModifiedListener) activityRef.get());
                                            else {
                                                // A denied role shows a toast and resets the views;
                                                // the activity stays open.
                                                MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
                                                resetDownloadViews();
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                    }
            }
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 1:
                switch (msg.arg1) {
                    case 4:
                        String message = (String) msg.obj;
                        if (message == null || message.trim().length() <= 0)
                            break;
                        MAToast.makeText(this, message, Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        super.handleUI(msg);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (msg.arg2 == 381) {
                    // currentFile was read from DocsCache in the 381 branch of cacheModified
                    // before this message was posted.
                    if (Utility.canDownloadFolderFile(currentFile.docRole)){
                        openBoxViewer();
                    }else{
                        MAToast.makeText(this,getString(R.string.not_download_permistion),Toast.LENGTH_SHORT);
                        isActivityPerformed = true;
                        finish();
                    }
                }else{
                    super.handleUI(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void gotPush(HashMap message) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.signout_yes_btn_id) {
            resetDownloadViews();
            if (downloadTransaction != null)
                TransactionQManager.getInstance().removeDownloadTransaction(downloadTransaction);
            cancelDialog.dismiss();
            isActivityPerformed = true;
            finish();
        } else if (id == R.id.signout_no_btn_id) {
            cancelDialog.dismiss();
        } else if (id == R.id.activity_title_logo) {
            isActivityPerformed = true;
            finish();
        } else if (id == R.id.doc_view_btn) {
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                startDownload();
            } else {
                MAToast.makeText((Context) activityRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AttachmentDownloadView", "onCreate : BEGIN");
        // Set before anything else, because the rest of the class reads activityRef.get().
        activityRef = new WeakReference(this);
        setContentView(R.layout.document_view_layout);
        String filesStr = getString(R.string.sdcard_docs_path);
        // The docs directory is created only if permission is already granted; startDownload
        // checks permission again itself.
        if (PermissionUtil.checkStoragePermission((Context) activityRef.get())) {
            Utility.createDirectory(filesStr);
        }
        findViewById(R.id.footer_layout).setVisibility(View.GONE);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Toolbar toolbar =
                (Toolbar) findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        // The toolbar starts blank until bindFileDetails sets the file name.
        toolBar.setActivityName("", (AppCompatActivity) activityRef.get(), true, true);
        if (bundle != null) {
            String feedID = (String) bundle.get("feedID");
            // Bundle.getLong returns 0 when the key is absent, so a missing commentID counts as 0,
            // not -1.
            Long commentId = bundle.getLong("commentID");

            if (bundle.containsKey("FROM_LINK"))
                isFromLink = bundle.getBoolean("FROM_LINK");
            if (bundle.containsKey("doc_id"))
                docId = bundle.getString("doc_id");
            if (bundle.containsKey("from_updated_version"))
                isFromUpdatedVersion = bundle.getBoolean("from_updated_version", false);
            if (isFromUpdatedVersion && bundle.containsKey("from_updated_version")) {
                versionUrl = bundle.getString("version_url");
            }
            if (bundle.containsKey("isNewVersion"))
                hasNewVersion = bundle.getBoolean("isNewVersion");

            if(bundle.containsKey("parentCommentID"))
                parentCommentId = bundle.getLong("parentCommentID");
            if (!isFromLink) {
                // Feed ID "-1" with comment ID -1 marks a standalone file: it is built from the
                // extras and downloaded at once. currentAttachment stays null, so success does not
                // close the activity.
                if (commentId.longValue() == -1 && feedID != null && feedID.equals("-1")) {
                    MFile file = createFileFromBundle(bundle);
                    bindFileDetails(file);
                    startDownload();
                } else {
                    // Searched in order, with the first non-null list winning. A feed's own
                    // attachments are used when commentId is -1; otherwise the search tries the
                    // feed's comment, then tempCommentList, then the reply under parentCommentId.
                    // After that it tries a post by feed ID, by ID, or under tempProjectID, then a
                    // task from master or search lists, then an idea, then an idea campaign.
                    Feed feed = FeedsCache.getInstance().getFeed(feedID);
                    if ((commentId.longValue() == -1) && feed != null) {
                        attachmentList = FeedsCache.getInstance().getFeed(feedID).attachments;
                    } else {
                        if (feed != null && feed.getComment(String.valueOf(commentId)) != null) {
                            if (feed.getComment(String.valueOf(commentId)) != null) {
                                attachmentList = feed.getComment(String.valueOf(commentId)).attachments;
                            }
                        } else if (!Cache.tempCommentList.isEmpty()) {
                            Comment comment = (Comment) Cache.tempCommentList.getElement(commentId+"");
                            if(comment!=null)
                                attachmentList = comment.attachments;
                        }
                        if (attachmentList == null && feed != null && parentCommentId != -1) {
                                Comment comment = (Comment) feed.comments.getElement(parentCommentId+"");
                                if (comment != null) {
                                    Comment commentModel = (Comment) comment.childCommentList.getElement(commentId+"");
                                    if(commentModel != null)
                                        attachmentList = commentModel.attachments;
                                }
                        }
                        if (attachmentList == null && feedID != null) {
                            PostPageBaseModel post = Cache.getPostFromFeedID(feedID);
                            if (post == null) post = Cache.getPostFromId(feedID);
                            if (post == null && Cache.tempProjectID != null)
                                post = Cache.getPostFromFeedID(feedID,Cache.tempProjectID);
                            if (post != null)
                                attachmentList = post.attachments;
                            else {
                                AdvancedTask task = TaskCache.master.get(feedID);
                                if (task == null)
                                    task = (AdvancedTask) TaskCache.searchTaskList.getElement(feedID);
                                if (task != null)
                                    attachmentList = task.attachments;
                                else {
                                    Idea idea = Cache.getIdea(feedID);
                                    if (idea != null)
                                        attachmentList = idea.attachments;
                                    else {
                                        IdeaCampaign ideaCampaign = Cache.getIdeaCampaign(feedID);
                                        if (ideaCampaign != null)
                                            attachmentList = ideaCampaign.attachments;
                                    }
                                }
                            }
                        }
                    }

                    // The first attachment whose id equals the "attachmentId" extra, ignoring
                    // case, is taken. The MFile is still built from the extras even when none
                    // matches.
                    if (attachmentList != null) {
                        String attachmentId = bundle.getString("attachmentId");
                        for (int i = 0; i < attachmentList.size(); i++) {
                            Attachment attachment = (Attachment) attachmentList.get(i);
                            if (attachment.id.equalsIgnoreCase(attachmentId)) {
                                currentAttachment = attachment;
                                break;
                            }
                        }
                        MFile file = createFileFromBundle(bundle);
                        bindFileDetails(file);
                        // With isYard4App, a matched attachment is required. Its docId becomes the
                        // field and the DocsCache key for currentFile, then related actions are
                        // requested and the reply is handled in cacheModified.
                        if (getResources().getBoolean(R.bool.isYard4App)) {
                            if (currentAttachment == null) {
                                isActivityPerformed = true;
                                finish();
                                return;
                            }
                            docId = currentAttachment.docId;
                            DocsCache.masterDocsList.put(docId, currentFile);
                            RequestUtility.getDocumentRelatedActionsRequest((ICacheModifiedListener) activityRef.get(),
                                    (Context) activityRef.get(), docId, false);
                        } else startDownload();

                    } else {
                        // No attachment list was found anywhere, so there is nothing to show.
                        isActivityPerformed = true;
                        finish();
                    }
                }
            } else {
                // Link launch: doc_id is required.
                if (docId != null) {
                    AdvancedDocument object = DocsCache.masterDocsList.get(docId);
                    // Uses the cached entry only when it is a file, not a folder, and this is not
                    // an updated-version launch.
                    if (object != null && !object.isFolder&&!isFromUpdatedVersion) {
                        currentFile = (MFile) object;
                        if (currentFile.contentType == null)
                            currentFile.contentType = FileUtility.getMimeType(currentFile.name);
                        if(getResources().getBoolean(R.bool.isYard4App)) {
                            // A known role either opens the viewer or, when download is not
                            // allowed, shows a toast and returns with the activity still open.
                            if (currentFile.docRole !=null && !currentFile.docRole.isEmpty()){
                                if (Utility.canDownloadFolderFile(currentFile.docRole))
                                    openBoxViewer();
                                else {
                                    MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
                                    return;
                                }
                            }else if (getResources().getBoolean(R.bool.isYard4App)) {
                                    RequestUtility.getDocumentRelatedActionsRequest((ICacheModifiedListener) activityRef.get(),
                                            (Context) activityRef.get(), docId, false);
                                    return;
                                }
                        }
                        // Videos stream; other files get their header bound, then open in the
                        // viewer, or show the not-configured dialog when canShowImage is false.
                        if (isVideoFile(currentFile)) {
                            openStreamingView();
                        } else {
                            bindFileDetails(currentFile);
                            if (!Utility.canShowImage((Context) activityRef.get())){
                                showBoxNotConfiguredDialog();
                            } else openBoxViewer();
                        }

                    } else {
                        // For an uncached entry, a folder, or an updated-version launch, the file
                        // is fetched from the server: related actions under isYard4App, otherwise
                        // document details with "Y".
                        if (!Utility.canShowImage((Context) activityRef.get())){
                            showBoxNotConfiguredDialog();
                        } else {
                            if (getResources().getBoolean(R.bool.isYard4App))
                                RequestUtility.getDocumentRelatedActionsRequest((ICacheModifiedListener) activityRef.get(),
                                        (Context) activityRef.get(), docId, false);
                            else
                                RequestUtility.sendDocDetailsRequest(docId, "Y", (ICacheModifiedListener) activityRef.get());
                        }
                    }
                } else {
                    // A link launch without doc_id has nothing to load.
                    isActivityPerformed = true;
                    finish();
                }
            }
        } else {
            // Launched without any extras.
            isActivityPerformed = true;
            finish();
        }
        Log.d("AttachmentDownloadView", "onCreate : END");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cancelDialog != null) {
            cancelDialog = null;
        }
    }

    @Override
    public void onDownloadStarted(Object object, Object viewKey) {
        final ThreadTask thTask = (ThreadTask) object;
        MTransaction transaction = thTask.threadModel.getTransaction();
        MFile file = (MFile) transaction.extraInfo;
        file.viewId = (Integer) viewKey;
        file.task = thTask;
        findViewById(R.id.download_progressbar).setTag(file.viewId);
        TransactionQManager.getInstance().setDownloadProgressView(
                file, file.task, findViewById(R.id.download_progressbar));
    }

    @Override
    public void onFileOpened() {
        resetDownloadViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDownloading) {
                if (UiUtility.isActivityAlive((Activity) activityRef.get()))
                    showCancelDownloadDialog();
                return true;
            } else
                return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (isDownloading) {
                if (UiUtility.isActivityAlive((Activity) activityRef.get()))
                    showCancelDownloadDialog();
                return true;
            } else {
                isActivityPerformed = true;
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                if (permissions.length > 0) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                            startDownload();
                        } else
                            PermissionUtil.showPermissionDialogSetting((BaseActivity) activityRef.get(), permissions[0], true);
                    }
                }
                break;
            default:
                break;
        }
        // super is called for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushService push = PushService.getPushService();
        if (push == null || activityRef == null)
            return;
        // Listen for push from this activity
        push.registerPushNotifier((IPushNotifier) activityRef.get());
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService push = PushService.getPushService();
        if (push != null)
            push.unRegisterPushNotifier((IPushNotifier) activityRef.get());
    }
}
