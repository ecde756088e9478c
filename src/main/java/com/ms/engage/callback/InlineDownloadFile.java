/*
 * Downloads one document in the background, shows percentage progress in a view, and then updates
 * the document caches and the saved-docs table. The constructor starts the task at once. The
 * worker thread requests the download with itself as the listener, then polls every 500 ms until
 * gotResponse clears done. The stream is copied into a timestamped temp file. On success, that
 * file goes with the target file to storeEncryptedFile; in every other outcome it is deleted.
 * onPostExecute reports the result to the listener and hides the root view, while a cancel runs
 * onCancelled instead.
 */
package com.ms.engage.callback;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.CommunicationManager;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.ui.NewAdvancedDocsRecyclerAdapter;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import ms.imfusion.comm.MResponse;
import ms.imfusion.model.MModel;

public class InlineDownloadFile extends AsyncTask<String, Integer, Integer> implements IHttpListener {

    /**
     * Looked up from rootView in onPreExecute and advanced in onProgressUpdate.
     */
    private ProgressBar progressBar = null;
    /**
     * Set by gotResponse and read by doInBackground once the wait ends; closed in the finally
     * block.
     */
    private InputStream stream;
    private File file;
    // 1 = no data, 2 = downloaded, 3 = error, 4 = cancelled, 1003 and above = failed / HTTP error
    private int result;
    /**
     * Byte count that comes with the stream; the divisor for the progress percentage.
     */
    private Long contentLength;
    private TextView progressUnitLabel;
    /**
     * True while doInBackground waits. gotResponse or a cancel during the wait sets it to false.
     */
    private boolean done = true;
    /**
     * Timestamped file that receives the raw bytes before the final step.
     */
    private File tempFile = null;
    private MFile doc;
    private FileOutputStream outputStream;
    /**
     * Soft reference to the launching activity; every resource and file lookup goes through get().
     */
    private SoftReference mActivity;
    private View rootView;
    private IFileDownloadListener downloadListener;
    /**
     * Static, so all instances share the value set by the most recent constructor.
     */
    private static String tag = "IDF";

    /**
     * Calls execute() itself, so the object must be built where AsyncTask allows execute, on the
     * UI thread. onPreExecute uses rootView without a null check.
     */
    public InlineDownloadFile(Activity context, IFileDownloadListener downloadListener, MFile doc, View rootView) {
        super();
        mActivity = new SoftReference(context);
        this.rootView = rootView;
        this.doc = doc;
        this.downloadListener = downloadListener;
        if (PushService.getPushService() != null) {
            tag = Utility.getTag(PushService.getPushService().getApplicationContext(), "InlineDownloadFile", "IDF");
        }
        // sessionSuffix is an instance initializer, so it has already been set when this line
        // runs, even though it is declared below.
        this.execute(doc.documentUrl + sessionSuffix);
    }

    /**
     * Reads Engage.sessionId once, when the object is built.
     */
    private String sessionSuffix = "?_felix_session_id=" + Engage.sessionId;

    public MFile getDocument() {
        return this.doc;
    }

    @Override
    public MResponse gotResponse(HashMap map) {
        Log.d("InlineDownloadFile", "gotResponse :: " + map);
        MResponse response = new MResponse();
        InputStream stream = (InputStream) map.get("inputstream");
        if (stream != null) {
            this.stream = stream;
            this.contentLength = (Long) map.get("streamLength");
        } else if (map.containsKey("errorMessage") && ((String) map.get("errorMessage")).equalsIgnoreCase("sslException")) {
            Log.d("InlineDownloadFile", "gotResponse :: " + (String) map.get("errorMessage"));
            result = 3;
        } else if (map.containsKey("response_code")) {
            result = 1003 + (Integer) map.get("response_code");
        } else {
            result = 1003;
        }
        // Cleared in every branch so that the polling loop in doInBackground ends.
        done = false;
        Log.d("InlineDownloadFile", "dataStream :: " + this.stream);
        return response;
    }

    @Override
    protected void onCancelled() {
        doc.isDownloaded = false;
        doc.isViewed = false;
        // Clears the download state so the document no longer appears as saved, and deletes any
        // file already stored under the document's name.
        String filePath = ((Activity) (mActivity.get())).getResources().getString(R.string.sdcard_docs_downloaded_path) + doc.name;
        File f = new File(filePath);
        if (f.exists()) f.delete();
        doc.localStorageDownloadedPath = "";
        downloadListener.OnDownloadCancel();
        EncryptDecryptUtility.deleteFile(((Activity) (mActivity.get())).getResources().getString(R.string.sdcard_docs_downloaded_path), ((Activity) (mActivity.get())).getString(R.string.temp_file));
    }

    @Override
    protected Integer doInBackground(String... arr) {
        // the session id is kept out of the log
        Log.d("InlineDownLoadFile", "arr " + arr[0].replace(sessionSuffix, ""));
        // Passing this routes the network result to gotResponse.
        new CommunicationManager().sendRequestForAttDownload(arr[0], this);
        // Code 1 is what is left when the wait ends with no stream and no later step sets another
        // code; onPostExecute reports it as a failure.
        result = 1;
        // wait until gotResponse() delivers the stream or an error
        while (done) {
            try {
                // A cancel during the wait returns 4 before any file is created.
                if (isCancelled()) {
                    result = 4;
                    done = false;
                    return result;
                }
                Thread.sleep(500l);
            } catch (InterruptedException e) {
                Log.d("InlineDownloadFile", "InterruptedException " + e.getMessage());
            }
        }
        try {
            Log.d("InlineDownloadFile", "dataStream " + stream);
            if (stream != null) {
                // 1 KB chunks; total counts the bytes written, for the percentage.
                byte data[] = new byte[1024];
                int count = 0;
                int total = 0;
                file = FileUtility.getFile(((Context) mActivity.get()), ((Activity) (mActivity.get())).getResources().getString(R.string.sdcard_docs_downloaded_path), doc.name);
                // Called with the base temp name before a new temp file is created.
                EncryptDecryptUtility.deleteFile(((Activity) (mActivity.get())).getString(R.string.sdcard_docs_downloaded_path), ((Activity) (mActivity.get())).getString(R.string.temp_file));
                // The time suffix gives each run its own temp file name.
                tempFile = FileUtility.getFile(((Context) mActivity.get()), ((Activity) (mActivity.get())).getResources().getString(R.string.sdcard_docs_downloaded_path), ((Activity) (mActivity.get())).getString(R.string.temp_file) + System.currentTimeMillis());
                Log.d("InlineDownloadFile", "tempFile " + tempFile.getPath());
                Log.d("InlineDownloadFile", "newFilFile " + file.getPath());
                outputStream = new FileOutputStream(tempFile, true);

                while ((count = stream.read(data)) != -1) {
                    total += count;

                    // Returning 4 here skips result = 2, so the finally block deletes the partial
                    // temp file.
                    if (isCancelled()) {

                        // The framework calls onCancelled() on the UI thread after the task
                        // returns the cancel code.
                        result = 4;
                        return result;
                    }
                    outputStream.write(data, 0, count);
                    // The long cast stops total * 100 overflowing int past about 21 MB. Example:
                    // 512000 of 1024000 bytes gives 51200000 / 1024000 = 50%.
                    publishProgress((int) (((long) total * 100) / contentLength));
                }
                // Reached only when read() returns -1 with no cancel.
                result = 2;
            }
        } catch (SSLException e) {
            Log.e(tag, "doInBackground:SSLE");
            result = 3;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            Log.e(tag, "doInBackground:STC");
            result = 1003;
        } catch (Exception e) {
            Log.e(tag, "doInBackground:E");
            result = 3;
            e.printStackTrace();
        } finally {
            // Runs on every path, including the cancel return, so both streams are closed. The
            // temp file is kept only when the result is 2.
            try {
                if (this.stream != null) stream.close();
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (result != 2 && tempFile != null && tempFile.exists()) tempFile.delete();
            } catch (Exception err) {
                err.printStackTrace();
            }

        }
        // Runs after the output stream is flushed and closed, so the temp file holds every byte
        // read.
        if (result == 2) {
            FileUtility.storeEncryptedFile(tempFile, file, ((Context) mActivity.get()));
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        Log.d("onPostExecute::", "DownLoad Completed--" + result);

        if (result == 2) {
            SQLiteDatabase db = null;
            try {
                doc.localStorageDownloadedPath = file.getPath();
                doc.isViewed = true;
                doc.isDownloaded = true;
                // The document id is Base64-encoded without line wraps into the mlink path.
                doc.mLink = "https://" + Engage.domain + "." + Engage.url + "/mlink/file/" + Base64.encodeToString(((MModel) doc).id.getBytes(), Base64.NO_WRAP);
                db = new DBManager((Context) mActivity.get()).getWritableDatabase();
                // The old row is deleted before the insert so the table keeps one row per document
                // id.
                SavedDocsTables.deleteDownloadedDocument(db, ((MModel) doc).id);
                SavedDocsTables.addFile(doc, db);
                // Copies the new paths and flags onto the cached master entry so that other views
                // of the same document match.
                MFile onlineDoc = (MFile) DocsCache.masterDocsList.get(((MModel) doc).id);
                onlineDoc.merge(this.doc);
                onlineDoc.localStorageDownloadedPath = doc.localStorageDownloadedPath;
                onlineDoc.localStorageViewPath = doc.localStorageDownloadedPath;
                onlineDoc.isViewed = doc.isViewed;
                onlineDoc.isDownloaded = doc.isDownloaded;

                // An entry in the download list may not exist, so it is updated only when it is
                // found.
                MFile onlineDownloadDoc = (MFile) DocsCache.downloadDocuments.getElement(doc.id);
                if (onlineDownloadDoc != null) {
                    onlineDownloadDoc.merge(this.doc);
                    onlineDownloadDoc.localStorageDownloadedPath = doc.localStorageDownloadedPath;
                    onlineDownloadDoc.localStorageViewPath = doc.localStorageDownloadedPath;
                    onlineDownloadDoc.isViewed = doc.isViewed;
                    onlineDownloadDoc.isDownloaded = doc.isDownloaded;
                }
                DocsCache.tempSavedDocuments.remove(((MModel) doc).id);
                NewAdvancedDocsRecyclerAdapter.removeDocFromTaskList(doc);
                // Removing and then inserting at index 0 moves the document to the front of the
                // download list. The cached instance is used when one exists.
                DocsCache.downloadDocuments.remove(doc.id);
                DocsCache.downloadDocuments.add(0, onlineDownloadDoc != null ? onlineDownloadDoc : doc);
                downloadListener.OnDownloadSuccess();
            } catch (Exception e) {
                Log.e(tag, "doInBackground:E");
                e.printStackTrace();
            } finally {
                if (db != null) db.close();
            }
        } else if (result == 3 || result == 1 || result == 1003 || result > 1003) {
            doc.isDownloaded = false;
            doc.isViewed = false;
            NewAdvancedDocsRecyclerAdapter.taskList.remove(doc);
            downloadListener.OnDownloadFailure(result + "");
        }
        // Hides the progress view after success and failure alike.
        if (rootView != null) rootView.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setProgress(0);

        progressUnitLabel = rootView.findViewById(R.id.progress_bar_unit);
        progressUnitLabel.setText("0%");
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        progressUnitLabel.setText("" + progress[0] + "%");

        progressBar.setProgress(progress[0]);

        // Turns off indeterminate mode once real percentages arrive.
        progressBar.setIndeterminate(false);
    }
}
