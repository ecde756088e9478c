/*
 * Receives content shared into the app from other apps, turns each shared item into a
 * CustomGalleryItem, and lets the user pick where to send it. onCreate closes the screen at once
 * with a sign-in prompt when the last_logged_in preference is true or absent. Otherwise
 * processIncomingIntent reads a SEND or SEND_MULTIPLE intent, asking for storage permission first
 * and running again after a grant, or, for VIEW, a document path saved in preferences.
 * ShareImportTask resolves each URI to a local path on a background thread and fills the shared
 * capturedItems list; it copies the content into the temp folder through savefile when no direct
 * path exists or the URI comes from the Downloads or Google Photos providers. The click handlers
 * then pass that list under "capturedList" to the chosen share, message, chat or upload screen,
 * while importedDocPath, when set, names a copy that the cancel, back and result-102 paths remove
 * from app storage.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.SubstringUtils;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ImportDocument extends EngageBaseActivity implements IPushNotifier {
    /**
     * Last intent handled; processIncomingIntent sets it from getIntent() and onNewIntent
     * overwrites it.
     */
    private Intent currentIntent;
    /**
     * Refers to this activity; every Context, click listener, push notifier and BaseActivity cast
     * in the class goes through weakActivity.get(), so it must be set first thing in onCreate.
     */
    WeakReference weakActivity;
    /**
     * Category of the last item classified by ShareImportTask: "Gallery", "Audio" or "File"; the
     * mixed-type pass forces it to "File".
     */
    private String sourceType;
    /**
     * onStart maps the major part of this MIME type, the text before the slash, to the
     * temp_import_doc_mime_type preference; an empty value skips that step.
     */
    private String importMimeType = "";
    /**
     * Document path for the VIEW flow, read from the temp_import_doc_path preference; when
     * non-null, cancel, back and result 102 delete it from the app sandbox, and onStart writes it
     * back to preferences.
     */
    private String importedDocPath = null;
    int itemCount = 0;
    /**
     * CustomGalleryItem entries built by ShareImportTask; handed unchanged to the next screen
     * under the "capturedList" extra.
     */
    ArrayList capturedItems = new ArrayList();
    /**
     * Media type of the first item in a SEND_MULTIPLE batch; 0 means none recorded yet, otherwise
     * one of the TYPE_ values below.
     */
    private int firstMediaType = 0;
    /**
     * Codes compared against firstMediaType; images and videos share TYPE_GALLERY, so a batch of
     * only those two is not treated as mixed.
     */
    private int TYPE_GALLERY = 1;
    private int TYPE_AUDIO = 2;
    private int TYPE_FILE = 3;
    /**
     * Set to true once any later item's type differs from firstMediaType; the shown code never
     * sets it back to false.
     */
    private boolean mixedMediaTypes = false;

    /**
     * Builds a CustomGalleryItem for a local file path and returns null when filePath is null or
     * empty or when anything throws. str becomes the item's mimeType category ("Image", "Video",
     * "Audio" or "File"), while type receives the lowercase extension from getMimeType(uri), so
     * the two fields hold different kinds of value.
     */
    static CustomGalleryItem createGalleryItem(ImportDocument importDocument, Uri uri, String str, String filePath) {
        importDocument.getClass();
        CustomGalleryItem customGalleryItem = null;
        try {
            CustomGalleryItem customGalleryItem2 = new CustomGalleryItem();
            // Provisional id from the clock; it is replaced by the File hash once the path is
            // accepted.
            customGalleryItem2.id = System.currentTimeMillis() + "";
            String mimeType = importDocument.getMimeType(uri);
            if (filePath != null) {
                if (filePath.length() != 0) {
                    // Decoding turns any remaining %-escapes back into characters before the path
                    // is used as a File.
                    customGalleryItem2.sdcardPath = Uri.decode(filePath);
                    File file = new File(customGalleryItem2.sdcardPath);
                    customGalleryItem2.mimeType = str;
                    // The id comes from File.hashCode, which depends on the path, so two items for
                    // the same path get the same id.
                    customGalleryItem2.id = String.valueOf(file.hashCode());
                    // updatedAt is first set to now, then overwritten with lastModified below; a
                    // missing file yields 0 there and a fileSize of "0".
                    customGalleryItem2.updatedAt = System.currentTimeMillis();
                    customGalleryItem2.fileName = file.getName();
                    customGalleryItem2.type = mimeType;
                    customGalleryItem2.isSeleted = false;
                    customGalleryItem2.fileSize = file.length() + "";
                    customGalleryItem2.updatedAt = file.lastModified();
                    // Only audio items get a duration; images, videos and files leave it unset.
                    if (str.equals("Audio")) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        String extractMetadata;
                        try {
                            // Reads the duration metadata in milliseconds; the finally block
                            // releases the retriever even when setDataSource throws, and that
                            // exception then reaches the outer catch, which returns null.
                            mediaMetadataRetriever.setDataSource(customGalleryItem2.sdcardPath);
                            extractMetadata = mediaMetadataRetriever.extractMetadata(9);
                        } finally {
                            mediaMetadataRetriever.release();
                        }
                        if (extractMetadata != null) {
                            if (extractMetadata.length() != 0) {
                                // Example: "185000" ms becomes 185 s, formatted as "03:05"; a
                                // non-numeric value throws NumberFormatException, which the outer
                                // catch turns into a null result.
                                long seconds = TimeUnit.SECONDS.convert(Long.parseLong(extractMetadata), TimeUnit.MILLISECONDS);
                                customGalleryItem2.duration = String.format("%02d:%02d", Long.valueOf(seconds / 60), Long.valueOf(seconds % 60));
                            }
                        }
                    }
                    // Reached only when the path was non-empty and every step above succeeded.
                    customGalleryItem = customGalleryItem2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customGalleryItem;
    }

    /**
     * Dispatches on the intent action. SEND_MULTIPLE needs a non-null type and accepts at most 10
     * URIs; more shows a toast and leaves the screen open without importing. SEND needs an
     * EXTRA_STREAM URI, or the screen finishes after posting an error message. Both send paths
     * start ShareImportTask only when storage permission is held; otherwise they request it and
     * onRequestPermissionsResult calls this method again. Any action other than SEND,
     * SEND_MULTIPLE or VIEW does nothing.
     */
    private void processIncomingIntent() {
        currentIntent = getIntent();
        Bundle extras = currentIntent.getExtras();
        String type = currentIntent.getType();
        if ("android.intent.action.SEND_MULTIPLE".equals(currentIntent.getAction()) && type != null) {
            ArrayList<Uri> parcelableArrayListExtra = currentIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (parcelableArrayListExtra == null) {
                // A sender may supply a single URI in EXTRA_STREAM instead of a list; it is
                // wrapped in a one-element list. With neither present nothing happens and the
                // screen stays open.
                Uri uRIFromIntentExtras = (Uri) extras.get(Intent.EXTRA_STREAM);
                if(uRIFromIntentExtras != null) {
                    parcelableArrayListExtra = new ArrayList<>();
                    parcelableArrayListExtra.add(uRIFromIntentExtras);
                }
            }
            if(parcelableArrayListExtra != null) {
                if(parcelableArrayListExtra.size() > 10) {
                    Utility.showHeaderToast((Context) weakActivity.get(), getString(R.string.str_cannot_share_media_file), Toast.LENGTH_LONG);
                } else {
                    if (!PermissionUtil.checkStoragePermission(((Context) weakActivity.get()))) {
                        PermissionUtil.askStorageStatePermission((BaseActivity) weakActivity.get());
                    } else {
                        new ShareImportTask(parcelableArrayListExtra, currentIntent.getAction(), null, type).execute(new String[0]);
                    }
                }
            }
        } else if ("android.intent.action.SEND".equals(currentIntent.getAction())) {
            Uri uRIFromIntentExtras = (Uri) extras.get(Intent.EXTRA_STREAM);
            if (uRIFromIntentExtras != null) {
                if(!PermissionUtil.checkStoragePermission(((Context) weakActivity.get()))) {
                    PermissionUtil.askStorageStatePermission((BaseActivity) weakActivity.get());
                } else {
                    new ShareImportTask(null, currentIntent.getAction(), uRIFromIntentExtras, type).execute(new String[0]);
                }
            } else {
                Message obtainMessage = mHandler.obtainMessage(-1, 1, 1, getString(R.string.unable_to_read_file));
                mHandler.sendMessage(obtainMessage);
                finish();
            }
        } else if (Intent.ACTION_VIEW.equals(currentIntent.getAction())) {
            // Reads the preference that onStart writes; when called from onCreate this runs before
            // this instance's onStart, so the value comes from an earlier write.
            importedDocPath = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("temp_import_doc_path", null);
            if (importedDocPath == null) {
                finish();
            } else {
                // Shows the file name and, for images, a thumbnail through messages handled in
                // handleUI.
                setDocDetailsThumbnail(importedDocPath);
            }
        }
    }

    /**
     * showTeam is true for the selectTeam button and false for sharing to all followers; this
     * screen finishes right after starting ShareScreen.
     */
    private void openShareScreen(boolean showTeam) {
        Intent intent = new Intent((Context) weakActivity.get(), ShareScreen.class);
        intent.putExtra("FILTER_STRING", getString(R.string.share_an_update));
        intent.putExtra("capturedList", capturedItems);
        intent.putExtra("showTeam", showTeam);
        intent.putExtra("hideDropDown", true);
        startActivityForResult(intent, 101);
        isActivityPerformed = true;
        finish();
    }

    String generateFileName(String path, String mimeType) {
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        if (fileName.indexOf(".") == -1) {
            // no extension in the uri: build a timestamped name with the mime subtype as extension
            String extension = SubstringUtils.substringAfter(mimeType, "/", 1);
            fileName = TimeUtility.attachFileFormatDateAndTimeWithMileSecond(System.currentTimeMillis()) + "." + extension;
        }
        return fileName;
    }

    /**
     * Returns a lowercase file extension, not a MIME type, or "" when none is found. Content URIs
     * go from the resolver's MIME type back to an extension; other URIs take the extension from
     * the path, wrapped in a FileProvider URI above API 23 and in a file URI otherwise.
     */
    public String getMimeType(Uri uri) {
        String extensionFromMimeType;
        if (uri.getScheme().equals("content")) {
            extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        } else {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Uri file = Utility.getFileProvider(((Context) weakActivity.get()), new File(uri.getPath()));
                extensionFromMimeType = MimeTypeMap.getFileExtensionFromUrl(file.toString());
            } else {
                Uri file = Uri.fromFile(new File(uri.getPath()));
                extensionFromMimeType = MimeTypeMap.getFileExtensionFromUrl(file.toString());
            }
        }
        return extensionFromMimeType != null ? extensionFromMimeType.toLowerCase() : "";
    }

    /**
     * Looks up the "_data" column for a filesystem path. Returns null when the cursor is null,
     * when the column holds null, or when the column is missing or the result is empty, since the
     * exception thrown then is caught.
     */
    public String getPath(Uri uri) {
        String str = null;
        String[] strArr = null;
        try {
            strArr = new String[]{"_data"};
            Cursor query = getContentResolver().query(uri, strArr, null, null, null);
            if (query != null) {
                try {
                    int columnIndexOrThrow = query.getColumnIndexOrThrow("_data");
                    query.moveToFirst();
                    str = query.getString(columnIndexOrThrow);
                } finally {
                    query.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void handleUI(Message message) {
        // Only what==2 messages, posted by setDocDetailsThumbnail, change the UI here; other
        // values are ignored.
        if (message.what == 2) {
            // -159: file name position, -160: no thumbnail, -161: thumbnail drawable
            if (message.arg1 == -159) {
                // obj is the index of the last "/" in importedDocPath, so the heading shows only
                // the file name, padded with spaces: index 9 in "/tmp/docs/report.pdf" yields "
                // report.pdf ".
                int intValue = ((Integer) message.obj).intValue();
                ((TextView) findViewById(R.id.heading)).setText(" " + importedDocPath.substring(intValue + 1) + " ");
            } else if (message.arg1 == -160) {
                ((Integer) message.obj).intValue();
            } else if (message.arg1 == -161) {
                // The background image view is made visible only when a thumbnail arrives; the
                // -160 case leaves the layout as it is.
                Drawable drawable = (Drawable) message.obj;
                findViewById(R.id.doc_background_image).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.doc_background_image)).setImageDrawable(drawable);
            }
        }
    }

    /**
     * True only for the Downloads documents provider; ShareImportTask copies such URIs instead of
     * using a "_data" path.
     */
    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Matches any authority containing the Google apps prefix; these URIs are also copied into the
     * temp folder.
     */
    public boolean isGooglePhotosUri(Uri uri) {
        return uri.getAuthority().contains("com.google.android.apps");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 101 is handled. Result 0 keeps the screen and the copy; 102 deletes the
        // VIEW-flow copy, sets isMinimized, clears isPasscodeScreenShown, commits and finishes.
        // Other codes are ignored, and super is called in every case.
        if (requestCode == 101) {
            if (resultCode == 102 || resultCode == 0) {
                if (resultCode == 102 && importedDocPath != null) {
                    FileUtility.deleteImportedDocFromAppSandbox(importedDocPath, getApplicationContext());
                }
                if (resultCode != 0) {
                    PulsePreferencesUtility preferencesUtility = PulsePreferencesUtility.INSTANCE;
                    SharedPreferences.Editor edit = preferencesUtility.get((Context) weakActivity.get()).edit();
                    edit.putBoolean("isMinimized", true);
                    edit.putBoolean("isPasscodeScreenShown", false);
                    isActivityPerformed = true;
                    edit.commit();
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Missing last_logged_in counts as false here, while onCreate treats a missing value as
        // true.
        boolean lastLoggedIn = PulsePreferencesUtility.INSTANCE.get((Context) weakActivity.get()).getBoolean("last_logged_in", false);
        // Every action needs external storage in the "mounted" state; otherwise only a toast
        // naming importedDocPath is shown.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (id == R.id.open_upload_screen) {
                // The upload and send actions check Utility.canShowImage first and then the
                // last_logged_in flag before anything else.
                if (!Utility.canShowImage((Context) weakActivity.get())) {
                    UiUtility.showAlertDialog((Activity) weakActivity.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                } else if (lastLoggedIn) {
                    showLoginScreen(73400320);
                } else if (Utility.isLatestServer((Context) weakActivity.get()) == 1) {
                    Intent intent = new Intent((Context) weakActivity.get(), DocsListActivity.class);
                    intent.putExtra("shareValue", 230);
                    intent.putExtra("intentDocId", "0");
                    intent.putExtra("isFromSharePhotoVideo", true);
                    intent.putExtra("showTeamSelection", true);
                    intent.putExtra("capturedList", capturedItems);
                    isActivityPerformed = true;
                    startActivityForResult(intent, 101);
                    finish();
                } else {
                    Intent uploadIntent = new Intent(getApplicationContext(), UploadImportedDocument.class);
                    uploadIntent.putExtra("isShareFlow", true);
                    isActivityPerformed = true;
                    startActivityForResult(uploadIntent, 101);
                }
            }else if (id == R.id.in_a_chat){
                // in_a_chat has a listener only when onCreate found AppManager.isMangoChat set.
                Intent intent = new Intent((Context) weakActivity.get(), MAColleagueTeamShare.class);
                intent.putExtra("capturedList", capturedItems);
                startActivityForResult(intent, 101);
                isActivityPerformed = true;
                finish();
            } else if (id == R.id.to_all_my_followers){
                openShareScreen(false);
            } else if (id == R.id.selectTeam){
                openShareScreen(true);
            } else if (id == R.id.in_message){
                sendDirectMessage();
            } else if (id == R.id.send_imported_doc) {
                if (!Utility.canShowImage((Context) weakActivity.get())) {
                    UiUtility.showAlertDialog((Activity) weakActivity.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                } else if (lastLoggedIn) {
                    showLoginScreen(73400320);
                } else {
                    // Copies the configured actions into a fresh array for the single-choice
                    // dialog; index 1 starts checked and ImportDocumentChoiceListener handles the
                    // pick.
                    String[] sendDocActions = Utility.getSendDocActions((Context) weakActivity.get());
                    ArrayList arrayList = new ArrayList();
                    for (String action : sendDocActions) {
                        arrayList.add(action);
                    }
                    String[] strArr = new String[arrayList.size()];
                    for (int i = 0; i < arrayList.size(); i++) {
                        strArr[i] = (String) arrayList.get(i);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder((Context) weakActivity.get(), R.style.AppCompatAlertDialogStyle);
                    builder.setIcon(0);
                    builder.setTitle(getString(R.string.str_attach));
                    builder.setSingleChoiceItems(strArr, 1, new ImportDocumentChoiceListener(this));
                    builder.show();
                }
            } else if (id == R.id.cancel_imported_doc) {
                // Cancel removes the copied document, if one was recorded, before finishing.
                if (importedDocPath != null) {
                    FileUtility.deleteImportedDocFromAppSandbox(importedDocPath, getApplicationContext());
                }
                isActivityPerformed = true;
                finish();
            }
        } else {
            MAToast.makeText((Context) weakActivity.get(), getString(R.string.cant_download_str) + " " + importedDocPath + "." + " " + getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        weakActivity=new WeakReference(this);
        setContentView(R.layout.import_document_layout);
        Toolbar headerBar = findViewById(R.id.headerBar);
        MAToolBar maToolBar = new MAToolBar((AppCompatActivity) weakActivity.get(),headerBar);
        maToolBar.setActivityNameWithoutArrowAppIcon(getString(R.string.str_share));
        // Each button routes to onClick, which dispatches on the view id.
        findViewById(R.id.selectTeam).setOnClickListener((View.OnClickListener) weakActivity.get());
        findViewById(R.id.in_message).setOnClickListener((View.OnClickListener) weakActivity.get());
        findViewById(R.id.send_imported_doc).setOnClickListener((View.OnClickListener) weakActivity.get());
        findViewById(R.id.cancel_imported_doc).setOnClickListener((View.OnClickListener) weakActivity.get());
        findViewById(R.id.to_all_my_followers).setOnClickListener((View.OnClickListener) weakActivity.get());
        if(EngageApp.getAppType()==7){
            findViewById(R.id.cardViewToMyFollowing).setVisibility(View.GONE);
        }

        // Without chat support the whole in-a-chat row is hidden rather than left inactive.
        if(AppManager.isMangoChat){
            findViewById(R.id.in_a_chat).setOnClickListener((View.OnClickListener) weakActivity.get());
        } else {
            findViewById(R.id.in_a_chat_layout).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.in_message_text_view)).setText(String.format(getString(R.string.str_in_project), ConfigurationCache.MessageActionName));

        // A true or missing last_logged_in value posts a sign-in prompt and finishes before the
        // intent is read.
        if (PulsePreferencesUtility.INSTANCE.get((Context) weakActivity.get()).getBoolean("last_logged_in", true)) {
            Message obtainMessage = mHandler.obtainMessage(-1, 1, 1, getString(R.string.please_sign_in) + " " + Utility.getApplicationName(this));
            mHandler.sendMessage(obtainMessage);
            finish();
            return;
        }
        processIncomingIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back is consumed: it deletes the VIEW-flow copy when present and finishes; other keys
        // fall through to the superclass.
        if (i == KeyEvent.KEYCODE_BACK) {
            if (importedDocPath != null) {
                FileUtility.deleteImportedDocFromAppSandbox(importedDocPath, getApplicationContext());
            }
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ((ImportDocument) weakActivity.get()).currentIntent = intent;
        // The new intent is stored in currentIntent; processIncomingIntent replaces that field
        // with getIntent() whenever it runs.
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            // granted follows the last permission checked; a permanently denied one opens the settings dialog
            boolean granted = false;
            for(String permission: permissions) {
                if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) this, permission)) {
                    granted = false;
                } else if(ContextCompat.checkSelfPermission((Context) this, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    PermissionUtil.showPermissionDialogSetting((BaseActivity)weakActivity.get(),permission,true);
                    break;
                } else {
                    granted = true;
                }
            }
            // Storage access is checked again before repeating the intent handling, so a grant of
            // some other permission alone does nothing.
            if(granted) {
                if(PermissionUtil.checkStoragePermission(((Context) weakActivity.get()))) {
                    processIncomingIntent();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with the unregister call in onStop; gotPush ignores every push.
        if (PushService.getPushService() != null && weakActivity != null) {
            PushService.getPushService().registerPushNotifier((IPushNotifier) weakActivity.get());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start: stores the document path, possibly null, and the import-flow flag.
        SharedPreferences.Editor edit = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit();
        edit.putString("temp_import_doc_path", importedDocPath);
        edit.putBoolean("isImportDocumentFlow", true);
        if (!(importMimeType == null || importMimeType.length() <= 0)) {
            // "text" is stored as "file"; a major type matching none of these leaves the earlier
            // preference value in place.
            if ((importMimeType.substring(0, importMimeType.indexOf("/"))).equals("image")) {
                edit.putString("temp_import_doc_mime_type", "image");
            } else if ((importMimeType.substring(0, importMimeType.indexOf("/"))).equals("video")) {
                edit.putString("temp_import_doc_mime_type", "video");
            } else if ((importMimeType.substring(0, importMimeType.indexOf("/"))).equals("audio")) {
                edit.putString("temp_import_doc_mime_type", "audio");
            } else if ((importMimeType.substring(0, importMimeType.indexOf("/"))).equals("application")) {
                edit.putString("temp_import_doc_mime_type", "application");
            } else if ((importMimeType.substring(0, importMimeType.indexOf("/"))).equals("file")) {
                edit.putString("temp_import_doc_mime_type", "file");
            } else if ((importMimeType.substring(0, importMimeType.indexOf("/"))).equals("text")) {
                edit.putString("temp_import_doc_mime_type", "file");
            }
        }
        // commit writes synchronously, so the values are saved before onStart returns.
        edit.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (PushService.getPushService() != null) {
            PushService.getPushService().unRegisterPushNotifier((IPushNotifier) weakActivity.get());
        }
    }

    @Override
    public void gotPush(HashMap hashMap) {
    }

    /**
     * Closes a stream, ignoring null and any exception, so cleanup in a finally block cannot
     * replace the original outcome.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the content at uri to a file named sourcePath inside the temp folder and returns its
     * absolute path, or "" on any failure.
     */
    public String savefile(Uri uri, String sourcePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File baseDir = new File(getResources().getString(R.string.sdcard_temp_folder_path));
            File file = new File(baseDir, sourcePath);
            // Returns "" when the canonical target is not inside the temp folder, for example a
            // name like "../x"; a name that resolves to the folder itself also fails because the
            // check requires a trailing separator.
            if (!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                return "";
            }
            // creating and removing the target makes sure its parent folders exist
            if(!file.exists()) {
                file.mkdirs();
            }
            if(file.exists()) {
                file.delete();
            }
            in = getContentResolver().openInputStream(uri);
            // available() only sizes the buffer: 500 gives a 500-byte buffer, while 0 or 20000
            // give 8192; the loop reads until -1, so the whole stream is copied either way.
            int size = in.available();
            out = new FileOutputStream(file, false);
            byte[] buf = new byte[size > 0 ? Math.min(size, 8192) : 8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
            // The finally block also closes both streams when an exception skips the closes above,
            // and the method then returns "".
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return "";
    }

    /**
     * Opens ShareScreen in direct-message mode with the captured items and finishes this screen.
     */
    public void sendDirectMessage() {
        Intent intent = new Intent((Context) weakActivity.get(), ShareScreen.class);
        intent.putExtra("FILTER_STRING", getString(R.string.send_direct_messages));
        intent.putExtra("isDirectMessage", true);
        intent.putExtra("capturedList", capturedItems);
        intent.putExtra("hideDropDown", true);
        startActivityForResult(intent, 101);
        isActivityPerformed = true;
        finish();
    }

    /**
     * Posts messages for handleUI: the file-name message when the path contains "/", then for a
     * non-image extension the no-thumbnail message, and for an image a scaled thumbnail, or the
     * no-thumbnail message if decoding gives null. A path without "." gets no thumbnail message.
     */
    protected void setDocDetailsThumbnail(String str) {
        int lastIndexOf = str.lastIndexOf("/");
        if (lastIndexOf > -1 && lastIndexOf < str.length()) {
            Message obtainMessage = mHandler.obtainMessage(2, -159, -159, Integer.valueOf(lastIndexOf));
            mHandler.sendMessage(obtainMessage);
        }
        int indexOf = str.lastIndexOf(".");
        if (indexOf > -1 && indexOf < str.length()) {
            // The extension passed includes its dot, e.g. ".pdf" for "report.pdf".
            if (!FileUtility.isImage(str.substring(indexOf))) {
                Message obtainMessage2 = mHandler.obtainMessage(2, -160, -160, Integer.valueOf(indexOf));
                mHandler.sendMessage(obtainMessage2);
            } else {
                findViewById(R.id.doc_image_layout).setVisibility(View.GONE);
                // landscape thumbnail size, swapped for portrait images
                int w=400,h=300;
                Bitmap bitmap=null;
                bitmap = Utility.getDrawableFromPath(str);
                if (bitmap != null) {
                    // Square images count as portrait, so 1000x1000 becomes 300x400;
                    // createScaledBitmap fills the fixed box without keeping the aspect ratio.
                    if(bitmap.getHeight()>=bitmap.getWidth()){
                        w=300;
                        h=400;
                    }
                    Drawable drawable = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap,w,h,true));
                    bitmap.recycle();
                    Message obtainMessage3 = mHandler.obtainMessage(2, -161, -161, drawable);
                    mHandler.sendMessage(obtainMessage3);
                }else{
                    Message obtainMessage3 = mHandler.obtainMessage(2, -160, -160, Integer.valueOf(lastIndexOf));
                    mHandler.sendMessage(obtainMessage3);
                }
            }
        }
    }

    /**
     * Maps the extension of a URL-style string to a MIME type, e.g. "report.pdf" to
     * "application/pdf"; returns null when MimeTypeMap has no mapping.
     */
    public String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return null;
    }

    /**
     * Builds capturedItems off the UI thread between a progress dialog and its dismissal, setting
     * sourceType, firstMediaType and mixedMediaTypes on the outer activity. onPostExecute closes
     * the screen when nothing was captured; otherwise the user picks a destination.
     */
    private class ShareImportTask extends AsyncTask {
        String actionName;
        Uri uri;
        ArrayList uriList;
        String mimeType;

        /**
         * processIncomingIntent passes a list and a null uri for SEND_MULTIPLE, and a null list
         * and one uri for SEND.
         */
        public ShareImportTask(ArrayList uriList, String mAction, Uri uri, String mimeType) {
            actionName = mAction;
            this.uri = uri;
            this.uriList = uriList;
            this.mimeType = mimeType;
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            String[] strArr = (String[]) objArr;
            String decode = null;
            String path = null;
            if ("android.intent.action.SEND".equals(actionName) && mimeType != null) {
                // file URIs use their own path; other schemes go through the "_data" lookup, and
                // Uri.encode returns null for a null lookup result.
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = Uri.encode(uri.getPath());
                } else {
                    path = Uri.encode(getPath(uri));
                }
                // A copy is forced for Google Photos and Downloads URIs and whenever no path was
                // found; a failed copy leaves "", so createGalleryItem returns null and nothing is
                // added.
                if (isGooglePhotosUri(uri) || isDownloadsDocument(uri) || path == null) {
                    path = generateFileName("" + uri, mimeType);
                    path = savefile(uri, path);
                } else {
                    decode = Uri.decode(path);
                    path = decode;
                }
                // In SEND the intent's single MIME type picks the category; "image/" and "video/"
                // both set Gallery but label the item differently.
                if (mimeType.startsWith("image/")) {
                    sourceType = "Gallery";
                    CustomGalleryItem item = createGalleryItem(ImportDocument.this, uri, "Image", path);
                    if (item != null) {
                        capturedItems.add(item);
                    }
                } else if (mimeType.startsWith("video/")) {
                    sourceType = "Gallery";
                    CustomGalleryItem item = createGalleryItem(ImportDocument.this, uri, "Video", path);
                    if (item != null) {
                        capturedItems.add(item);
                    }
                } else if (mimeType.startsWith("audio/")) {
                    sourceType = "Audio";
                    CustomGalleryItem item = createGalleryItem(ImportDocument.this, uri, sourceType, path);
                    if (item != null) {
                        capturedItems.add(item);
                    }
                } else {
                    sourceType = "File";
                    CustomGalleryItem item = createGalleryItem(ImportDocument.this, uri, sourceType, path);
                    if (item != null) {
                        capturedItems.add(item);
                    }
                }
            } else if ("android.intent.action.SEND_MULTIPLE".equals(actionName) && mimeType != null && uriList != null) {
                int size = uriList.size();
                int mediaType = 0;
                for (int i = 0; i < size; i++) {
                    CustomGalleryItem item;
                    String fileType;
                    String decodedUri = null;
                    if ("file".equalsIgnoreCase(((Uri) uriList.get(i)).getScheme())) {
                        // In SEND_MULTIPLE each URI gets its own MIME type from the resolver,
                        // falling back to its path's extension; this per-item type, not the intent
                        // type, picks the category.
                        decode = ((Context) weakActivity.get()).getContentResolver().getType((Uri) uriList.get(i));
                        if (decode == null || decode.length() == 0) {
                            decode = getMimeType(Uri.encode(((Uri) uriList.get(i)).getPath()));
                        }
                        path = Uri.encode(((Uri) uriList.get(i)).getPath());
                    } else {
                        decode = ((Context) weakActivity.get()).getContentResolver().getType((Uri) uriList.get(i));
                        if (decode == null || decode.length() == 0) {
                            decode = getMimeType(Uri.encode(((Uri) uriList.get(i)).getPath()));
                        }
                        path = Uri.encode(getPath((Uri) uriList.get(i)));
                    }
                    // Same copy rule as SEND; fileType keeps the MIME type while decode is reused
                    // for the generated file name.
                    if (isGooglePhotosUri((Uri) uriList.get(i)) || isDownloadsDocument((Uri) uriList.get(i)) || path == null) {
                        fileType = decode;
                        decode = generateFileName("" + uriList.get(i), fileType);
                        decodedUri = savefile((Uri) uriList.get(i), decode);
                    } else {
                        decodedUri = Uri.decode(path);
                        fileType = decode;
                    }
                    // A null type is treated as a plain file.
                    if (fileType == null || !fileType.startsWith("image/")) {
                        if (fileType == null || !fileType.startsWith("video/")) {
                            if (fileType == null || !fileType.startsWith("audio/")) {
                                sourceType = "File";
                                mediaType = TYPE_FILE;
                                item = createGalleryItem(ImportDocument.this, (Uri) uriList.get(i), "File", decodedUri);
                                if (item != null) {
                                    capturedItems.add(item);
                                }
                            } else {
                                sourceType = "Audio";
                                mediaType = TYPE_AUDIO;
                                item = createGalleryItem(ImportDocument.this, (Uri) uriList.get(i), "Audio", decodedUri);
                                if (item != null) {
                                    capturedItems.add(item);
                                }
                            }
                        } else {
                            sourceType = "Gallery";
                            mediaType = TYPE_GALLERY;
                            item = createGalleryItem(ImportDocument.this, (Uri) uriList.get(i), "Video", decodedUri);
                            if (item != null) {
                                capturedItems.add(item);
                            }
                        }
                    } else {
                        sourceType = "Gallery";
                        mediaType = TYPE_GALLERY;
                        item = createGalleryItem(ImportDocument.this, (Uri) uriList.get(i), "Image", decodedUri);
                        if (item != null) {
                            capturedItems.add(item);
                        }
                    }
                    // Example: an image then a PDF sets firstMediaType to TYPE_GALLERY, then
                    // TYPE_FILE differs and sets mixedMediaTypes; an image then a video stays
                    // unmixed. Items that failed to build still take part in the comparison.
                    if (firstMediaType == 0) {
                        firstMediaType = mediaType;
                    }
                    if (mediaType != firstMediaType && mixedMediaTypes == false) {
                        mixedMediaTypes = true;
                    }
                }
                // mixed selections are all shared as plain files
                if (mixedMediaTypes == true) {
                    // Only items that were built are relabelled; each keeps its own extension in
                    // type.
                    size = capturedItems.size();
                    for (int i = 0; i < size; i++) {
                        CustomGalleryItem obj = (CustomGalleryItem) capturedItems.get(i);
                        obj.mimeType = "File";
                        capturedItems.set(i, obj);
                        sourceType = "File";
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            // doInBackground always returns null, so str is null here.
            String str = (String) obj;
            if (progressDialog_new != null) {
                progressDialog_new.dismiss();
            }
            if (capturedItems != null) {
                // An empty list means no item could be built; the screen closes with a
                // malformed-URL toast.
                if (capturedItems.size() == 0) {
                    Utility.showHeaderToast((Context) weakActivity.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
                    finish();
                    return;
                }
            }
            super.onPostExecute(str);
        }

        @Override
        protected void onPreExecute() {
            // AsyncTask runs this on the UI thread before doInBackground starts.
            showProgressDialog();
            super.onPreExecute();
        }
    }

}
