/*
 * Handles WebView download requests; the parameters follow DownloadListener's order: URL, user
 * agent, content disposition, MIME type, content length. Once storage permission is held, an https
 * URL whose MIME type is given or guessable is queued with DownloadManager using the page's
 * cookies, and one with no MIME type is sent to an ACTION_VIEW intent. After queuing, the activity
 * closes, returning the download ID for share downloads, except in the isTeamHealthApp build,
 * where only loading stops.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ms.engage.R;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

class FileDownloadListener implements DownloadListener
{
  final BaseWebView.PageLoadTask host;

  FileDownloadListener(BaseWebView.PageLoadTask pageLoadTask)
  {
    host = pageLoadTask;
  }

  public void onDownloadStart(String s, String s1, String s2, String s3, long l) {

    // Without permission it only asks for it and does nothing else in this call.
    if (!PermissionUtil.checkStoragePermission((Context) host.webView.activityRef.get())) {
      PermissionUtil.askStorageStatePermission((BaseActivity) host.webView.activityRef.get());
    } else {
      // Non-https URLs are ignored.
      if (!s.startsWith("https")&& !s.startsWith("https://"))
        return;
      String mimeType = s3;
      // A null MIME type is guessed from the URL's extension; ".../report.pdf" gives "pdf" and
      // then "application/pdf".
      if (mimeType == null) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(s);
        if (extension != null)
          mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
      }
      if(mimeType != null) {
        DownloadManager.Request localRequest = new DownloadManager.Request(Uri.parse(s));
        // The WebView's cookies for this URL go with the request so the download uses the same
        // session.
        String cookie = CookieManager.getInstance().getCookie(s);
        localRequest.addRequestHeader("Cookie", cookie);
        localRequest.allowScanningByMediaScanner();
        localRequest.setMimeType(mimeType);
        // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED: the notification stays after the download
        // ends.
        localRequest.setNotificationVisibility(1);
        try {
          String fileName = URLUtil.guessFileName(s, s2, mimeType);
          // On Android Q and later, ".." in the guessed name is collapsed to "."; "file..pdf"
          // becomes "file.pdf".
          if(fileName.contains("..") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileName = fileName.replace("..", ".");
          }
          localRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        }catch (Exception e){
        }
        localRequest.setDescription(host.webView.getString(R.string.str_download_via) + " " + Utility.getApplicationName((Context) host.webView.activityRef.get()) + "...");
        MAToast.makeText((Context) host.webView.activityRef.get(), R.string.str_download_started, Toast.LENGTH_LONG);
        // enqueue returns the download ID, kept in pendingTime; enqueued stays false when the
        // service is missing or enqueue throws.
        DownloadManager downloadManager = (DownloadManager)host.webView.getSystemService("download");
        boolean enqueued = false;
        if (downloadManager != null)
          try
          {
            host.webView.pendingTime = downloadManager.enqueue(localRequest);
            enqueued = true;
          }
          catch (Exception exception)
          {
            MAToast.makeText((Context) host.webView.activityRef.get(), "Download failed.", Toast.LENGTH_LONG);
            exception.printStackTrace();
          }
        if (host.webView.getResources().getBoolean(R.bool.isTeamHealthApp)) {
          host.webView.mWebView.stopLoading();
        } else {
          // The ID goes back to the caller as "id" with RESULT_OK only for share downloads that
          // were queued.
          if (BaseWebView.isShareDownload && enqueued) {
            Intent intent = new Intent();
            intent.putExtra("id", host.webView.pendingTime);
            host.webView.setResult(Activity.RESULT_OK, intent);
          }
          host.webView.isActivityPerformed = true;
          host.webView.finish();
        }
      }else{
        // No MIME type was found, so the URL goes to whichever app handles ACTION_VIEW.
        Uri uri = Uri.parse(s);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        host.webView.startActivity(intent);
      }
    }
  }
}
