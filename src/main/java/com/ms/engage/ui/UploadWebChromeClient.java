/*
 * WebChromeClient for a page-load task's web view. For a file chooser request it first checks
 * storage and camera permissions. It then stores the page's callback on the web view and starts a
 * chooser with request code 2223, offering a picker for any file type plus a camera capture. The
 * capture target is kept in the web view's pendingImageUri. It also drives the progress bar and
 * swipe refresh from page progress and grants database quota requests.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;

import java.io.File;

class UploadWebChromeClient extends WebChromeClient {
  final BaseWebView.PageLoadTask host;

  UploadWebChromeClient(BaseWebView.PageLoadTask host) {
    this.host = host;
    new Intent(Intent.ACTION_GET_CONTENT);
  }

  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
      FileChooserParams fileChooserParams) {
    // If storage permission is missing, it requests it and returns false, so the page's request is
    // not handled this time.
    if (!PermissionUtil.checkStoragePermission((Context) host.webView.activityRef.get())) {
      PermissionUtil.askStorageStatePermission((BaseActivity) host.webView.activityRef.get());
      return false;
    }
    // Camera permission follows the same rule. Both permissions must be granted before the chooser
    // opens.
    if (!PermissionUtil.checkCameraPermission((BaseActivity) host.webView.activityRef.get())) {
      PermissionUtil.askCameraStatePermission((BaseActivity) host.webView.activityRef.get());
      return false;
    }
    // Any earlier pending callback receives null before it is replaced, so that request is
    // finished before the new one is stored.
    if (host.webView.mUploadMessageArray != null) {
      host.webView.mUploadMessageArray.onReceiveValue(null);
    }
    host.webView.mUploadMessageArray = filePathCallback;

    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (takePictureIntent.resolveActivity(host.webView.getPackageManager()) != null) {

      File photoFile = null;
      try {
        // Names the capture file from the current time in the temp docs folder, for example
        // IMG_1700000000000.jpg.
        photoFile = new File(FileUtility.getTempDocsFolder((Activity) host.webView.activityRef
            .get()), "IMG_" + System.currentTimeMillis() + ".jpg");
        // PhotoPath carries the pendingImageUri from before this call, since that field is
        // reassigned only below.
        takePictureIntent.putExtra("PhotoPath", host.webView.pendingImageUri);
      } catch (Exception ignored) {
      }

      // If building the file threw, photoFile stays null and the camera option is dropped.
      if (photoFile != null) {
        // The stored value looks like "file:" plus the absolute path, and EXTRA_OUTPUT tells the
        // camera app to write the photo to that file.
        host.webView.pendingImageUri = "file:" + photoFile.getAbsolutePath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
      } else takePictureIntent = null;
    }

    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
    contentSelectionIntent.setType("*/*");
    // Multiple selection is requested only on Lollipop and later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }

    Intent[] intentArray;
    // The camera intent is offered as an extra choice next to the file picker. With no camera
    // intent the array is empty.
    if (takePictureIntent != null) {
      intentArray = new Intent[] {takePictureIntent};
    } else {
      intentArray = new Intent[0];
    }

    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
    chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
    // Sets the flag before startActivityForResult, and the result comes back with request code
    // 2223.
    host.webView.isActivityPerformed = true;
    host.webView.startActivityForResult(chooserIntent, 2223);
    return true;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    host.webView.progressBar.setProgress(newProgress);
    // At 100 percent the progress bar is hidden and the swipe refresh indicator stops.
    if (newProgress == 100) {
      host.webView.progressBar.setVisibility(View.GONE);
      host.webView.mSwipeView.setRefreshing(false);
    }
  }

  @Override
  public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
      long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
    // Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota.
    quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
  }
}
