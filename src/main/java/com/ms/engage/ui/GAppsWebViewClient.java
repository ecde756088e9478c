/*
 * Drives the WebView of GAppsWebView during a web sign-in and turns the outcome into an activity
 * result. onPageStarted checks every URL. A "?gapps=false" URL stops loading and shows an OK-only
 * dialog that finishes the owner. A cookie holding user_session is parsed into result extras
 * before the owner finishes. pageLoadState is reset on each start and limits progress-dialog
 * handling in onPageFinished to once per load.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;

import java.net.URLDecoder;

class GAppsWebViewClient extends WebViewClient {
   final GAppsWebView.CookieSetupTask task;
   /**
    * Holds 0 after a page starts and 1 once onPageFinished has handled it, so repeated finish
    * callbacks for the same start are ignored.
    */
   private int pageLoadState;

   GAppsWebViewClient(GAppsWebView.CookieSetupTask task) {
      this.task = task;
   }

   @Override
   public void onPageFinished(WebView view, String url) {
      int flags = GAppsWebView.defaultFlags;
      android.util.Log.d("GAppsWebView", "onPageFinished url is :" + url);
      // Whether the dialog is dismissed, left alone or the check throws, every path below sets the
      // state to 1.
      if (this.pageLoadState == 0) {
         handled: {
            dismissed: {
               try {
                  // The dialog is dismissed only while the activity held by the static activityRef
                  // is still alive.
                  if (this.task.owner.progressDialog != null && GAppsWebView.activityRef != null && UiUtility.isActivityAlive((Activity) GAppsWebView.activityRef.get())) {
                     this.task.owner.progressDialog.dismiss();
                     this.task.owner.progressDialog = null;
                     break dismissed;
                  }
               } catch (Exception e) {
                  // A failure here is printed, and the page still counts as handled.
                  e.printStackTrace();
                  break handled;
               }

               this.pageLoadState = 1;
               return;
            }

            this.pageLoadState = 1;
            return;
         }

         this.pageLoadState = 1;
      }

   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      int flags = GAppsWebView.defaultFlags;
      android.util.Log.d("GAppsWebView", "onPageStarted url is :" + url);
      this.pageLoadState = 0;
      // A URL with this marker ends the flow: loading stops and the user can only confirm and
      // leave.
      if (url.contains("?gapps=false")) {
         this.task.owner.webView.stopLoading();
         // When no progress dialog is showing, a message with what 2 is posted to the owner's
         // handler.
         if (this.task.owner.progressDialog == null || !this.task.owner.progressDialog.isShowing()) {
            Message message = this.task.owner.mHandler.obtainMessage(2, -148, -148);
            this.task.owner.mHandler.sendMessage(message);
         }

         AlertDialog.Builder builder = new AlertDialog.Builder((Context) GAppsWebView.activityRef.get(), R.style.AppCompatAlertDialogStyle);
         builder.setMessage(R.string.str_google_apps_not_configured);
         builder.setPositiveButton(this.task.owner.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               GAppsWebViewClient.this.task.owner.isActivityPerformed = true;
               GAppsWebViewClient.this.task.owner.finish();
            }
         });
         // The dialog is not cancelable, so OK is the only way out, and OK always finishes the
         // owner.
         builder.setCancelable(false);
         AlertDialog dialog = builder.create();
         // requestWindowFeature must be called before show(), because the window content is set up
         // at that point.
         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         dialog.show();
      }

      String cookie = this.task.cookieManager.getCookie(url);
      // the cookie holds the session, so only its presence is logged
      Log.d("GAppsWebView", "onPageStarted cookies present: " + (cookie != null));
      if (cookie != null && cookie.contains("user_session")) {
         // Skips the 12-character name plus "=". For example, "a=1; user_session=xyz" gives index
         // 5, start 18 and "xyz". Everything up to the next ";" or the end of the string is taken.
         int sessionStart = cookie.indexOf("user_session") + 1 + 12;
         int sessionEnd = cookie.indexOf(";", sessionStart);
         String session = sessionEnd == -1 ? cookie.substring(sessionStart) : cookie.substring(sessionStart, sessionEnd);
         this.task.owner.webView.stopLoading();
         Intent intent = new Intent();
         if (cookie.contains("login_access_error")) {
            // Parsing works the same way with the 18-character name. For "user_session=s;
            // login_access_error=No%20access" the index is 16 and the start is 35, and URL
            // decoding gives "No access".
            int errorStart = cookie.indexOf("login_access_error") + 1 + 18;
            int errorEnd = cookie.indexOf(";", errorStart);

            String accessError;
            try {
               accessError = URLDecoder.decode(errorEnd == -1 ? cookie.substring(errorStart) : cookie.substring(errorStart, errorEnd), "UTF-8");
            } catch (Exception e) {
               // A value that cannot be decoded is sent as an empty string rather than stopping
               // the result.
               accessError = "";
            }

            intent.putExtra("Access_Error", accessError);
         }

         intent.putExtra("User_Session", session);
         // With RESULT_OK the caller reads User_Session and Access_Error from this intent.
         this.task.owner.setResult(Activity.RESULT_OK, intent);
         if (this.task.owner.progressDialog != null && GAppsWebView.activityRef != null && UiUtility.isActivityAlive((Activity) GAppsWebView.activityRef.get())) {
            this.task.owner.progressDialog.dismiss();
            this.task.owner.progressDialog = null;
         }

         // The static activity reference is cleared before finishing, so it does not outlive the
         // activity.
         GAppsWebView.activityRef = null;
         this.task.owner.finish();
      } else if (!url.contains("?gapps=false") && (this.task.owner.progressDialog == null || !this.task.owner.progressDialog.isShowing())) {
         Message message = this.task.owner.mHandler.obtainMessage(2, -148, -148);
         this.task.owner.mHandler.sendMessage(message);
      }

   }

   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      int flags = GAppsWebView.defaultFlags;
      String logMessage = "errorCode - " + errorCode + " description " + description;
      Log.d("GAppsWebView", logMessage);
      // The WebView's error description is passed to MAToast as a short message.
      MAToast.makeText(this.task.owner.getApplicationContext(), description, Toast.LENGTH_SHORT);
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning false lets the WebView load every URL itself, so redirects stay in this view and
      // each one reaches onPageStarted.
      return false;
   }
}
