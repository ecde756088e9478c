/*
 * Lets the user name a new group chat and optionally attach a group picture, working in one of two
 * modes chosen by the "fromCompose" intent extra. In compose mode the group is created here with
 * the passed user, email and group ids; otherwise the name and picture go to OCConversationScreen.
 * A picture comes from the camera (request 205) or the gallery (request 3), then the crop screen
 * (request 9), then a handler message (what 2, arg1 -185) that shows it and queues its upload;
 * onUploadFileHandled stores the returned attachId and attachUrl. If Create was pressed during the
 * upload, that handler resumes creation. Request type 335 arrives in cacheModified, which posts
 * what 1 to handleUI; handleUI caches the conversation, opens ComposeScreen and finishes with
 * result 1015.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.util.OCUtility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.communication.IHttpResponseListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click, upload and HTTP listener for every request it starts, and each is
 * reached through activityRef.
 */
public class CreateTeamActivity extends OfficeChatBaseActivity implements IHttpResponseListener {
    private EditText groupNameEdit;
    /**
     * Read from the intent extras in callOnCreate; it picks the toolbar's Create or Next button
     * and whether DONE creates the group or opens the next screen.
     */
    private boolean fromCompose = false;
    /**
     * Filled only in compose mode; otherwise they stay empty strings and groupSize stays 0 when
     * passed to the new-group request.
     */
    private String userIds = "", emailIds = "", groupIds = "";
    private int groupSize = 0;
    private SimpleDraweeView profileImage;
    private AppCompatDialog photoDialog;
    /**
     * imagePath, imageSize and imageName describe the picture chosen but not yet uploaded;
     * onUploadFileHandled nulls all three on success, so a non-null imagePath means an upload is
     * still owed.
     */
    private String imageSize;
    private String imagePath;
    private String imageName;
    /**
     * Target file handed to the camera intent, read back when request 205 returns.
     */
    private File captureFile = null;
    /**
     * "-1" marks that no picture has been uploaded; a successful upload replaces both with the
     * server's content id and image URL.
     */
    private String attachId = "-1", attachUrl = "-1";
    /**
     * Passed as "uploadItem" to the conversation screen; set by both the gallery and the crop
     * results.
     */
    private CustomGalleryItem selectedItem = null;
    /**
     * Set and cleared only by the four upload callbacks; while true, tapping the picture shows the
     * progress bar and startGroupCreation won't queue a second upload.
     */
    private boolean uploading = false;
    /**
     * True once Create or DONE has asked for the group while a picture upload is still needed.
     */
    private boolean createPending = false;
    private MAToolBar toolbar;
    /**
     * Assigned in onCreate before callOnCreate runs, because every listener registration and
     * Context cast below goes through it.
     */
    private WeakReference activityRef;
    /**
     * Set when Take Photo is chosen, so a permission grant in onRequestPermissionsResult resumes
     * the camera instead of opening the gallery.
     */
    private boolean cameraPending;

    @Override
    public void onClick(View v) {
        Log.d("CreateTeamActivity", "onClick() BEGIN");

        isActivityPerformed = true;

        int viewId = v.getId();

        switch (viewId) {
            // The tag holds the string resource the toolbar button was built with: str_next when
            // not in compose mode, create in compose mode.
            case R.id.action_btn://	Single generic Id for button
                int actionBtnTag = Utility.getViewTag(v);
                if (actionBtnTag == R.string.str_next) {
                    openConversationScreen();
                } else if (actionBtnTag == R.string.create) {
                    // Passes the current ids, which are still "-1" unless an upload has already
                    // finished.
                    startGroupCreation(attachId, attachUrl);
                }
                break;
            case R.id.rounded_image: // Change group picture button
                // A second picture can't be picked mid-upload; the bar is hidden again in
                // onUploadFileHandled.
                if (uploading) {
                    View progressBar = findViewById(R.id.pic_progress_bar);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    photoDialog = UiUtility.showTakePhotoLibraryDialog((Activity) activityRef.get());
                }
                break;
            case R.id.activity_title_logo:
            case R.id.app_header_logo: // Back button
                handleBackKey(false);
                break;

            case R.id.take_photo_layout: // take photo option
                // An untagged view gives -1, which never equals a string resource id, so the case
                // exits without acting.
                Integer option = v.getTag() != null ? (Integer) v.getTag() : -1;
                isActivityPerformed = true;
                if (option != R.string.take_photo_txt)
                    break;

                dismissPhotoDialog();
                // Must be set before the permission request, since the grant callback reads it to
                // choose what to launch.
                cameraPending = true;
                if (PermissionUtil.checkCameraPermission((BaseActivity) activityRef.get())) {
                    launchCameraCapture();
                } else
                    PermissionUtil.askCameraStatePermission((BaseActivity) activityRef.get());

                break;

            case R.id.option_cancel: // Cancel button in dialog
                dismissPhotoDialog();
                break;

            case R.id.choose_file_layout: // choose file option
                Integer chooseOption = v.getTag() != null ? (Integer) v.getTag() : -1;
                isActivityPerformed = true;
                // Unlike Take Photo, the dialog is dismissed here even when the tag doesn't match.
                dismissPhotoDialog();
                if (chooseOption != R.string.choose_photo_txt)
                    break;

                openGallery();

                break;
        }
        Log.d("CreateTeamActivity", "onClick() END");
    }

    /**
     * Enables the action button only for a name with non-whitespace text: "  " keeps it disabled,
     * " a " enables it.
     */
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && toolbar != null) {
                Button actionButton = toolbar.getActionButton();
                if (actionButton != null) {
                    if (s.toString().trim().length() > 0) {
                        actionButton.setEnabled(true);
                    } else {
                        actionButton.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onResume() {
        Log.d("CreateTeamActivity", "onResume() - BEGIN");
        super.onResume();
        Log.d("CreateTeamActivity", "onResume() - END");
    }

    @Override
    protected void onStart() {
        Log.d("CreateTeamActivity", "onStart() - BEGIN");
        super.onStart();
        Log.d("CreateTeamActivity", "onStart() - END");
    }

    /**
     * Builds the UI and reads the intent extras; it needs the activity layout set and activityRef
     * assigned, and runs from onCreate or onServiceStartCompleted.
     */
    private void callOnCreate() {
        profileImage = findViewById(R.id.rounded_image);
        profileImage.setOnClickListener((View.OnClickListener) activityRef.get());
        // Software layer type for the round picture view.
        profileImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        groupNameEdit = findViewById(R.id.edit_name_txt);
        groupNameEdit.addTextChangedListener(nameWatcher);
        Utility.setEmojiFilter(groupNameEdit);
        Bundle extras = getIntent().getExtras();
        // Without extras, or in the other mode, the ids keep their empty defaults.
        if (extras != null) {
            fromCompose = extras.getBoolean("fromCompose");
            if (fromCompose) {
                userIds = extras.getString("userIds");
                emailIds = extras.getString("emailIds");
                groupIds = extras.getString("groupIds");
                groupSize = extras.getInt("size");
            }
        }

        Toolbar toolbar2 = findViewById(R.id.oc_header_layout);
        toolbar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar2);
        Utility.setOCHeaderBar(toolbar, "New Group", (AppCompatActivity) activityRef.get());

        if (fromCompose) {
            toolbar.setTextButtonAction(R.string.create, getString(R.string.create), (View.OnClickListener) activityRef.get());
        } else {
            toolbar.setTextButtonAction(R.string.str_next, getString(R.string.str_next), (View.OnClickListener) activityRef.get());
        }
        Button actionButton = toolbar.getActionButton();
        if (actionButton != null) {
            // Starts disabled because the name is empty; nameWatcher enables it once text is
            // typed.
            actionButton.setEnabled(false);
            actionButton.setTextColor(getResources().getColorStateList(R.xml.action_button_selector));
        }

        groupNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Repeats the action button's choice for the keyboard DONE key, and shows a toast
                // for an empty name, a case the disabled button never reaches.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (groupNameEdit.getText().toString().trim().length() > 0) {
                        if (fromCompose) {
                            startGroupCreation(attachId, attachUrl);
                        } else {
                            openConversationScreen();
                        }
                    } else {
                        MAToast.makeText((Context) activityRef.get(), getString(R.string.str_enter_conv_name), Toast.LENGTH_SHORT);
                    }
                }
                // Returning true consumes every editor action, not only DONE.
                return true;
            }
        });

    }

    /**
     * Result 1015 is also the code onActivityResult reacts to for request 1, so a screen that
     * started this one with that request would also finish.
     */
    private void handleBackKey(boolean needResultBack) {
        isActivityPerformed = true;
        if (needResultBack) {
            // Set only after a group is created in handleUI, never on plain back navigation.
            setResult(1015);
        }
        finish();
        UiUtility.endActivityTransition((Activity) activityRef.get());
    }

    private void openGallery() {
        // The gallery is opened only when external storage reports mounted; otherwise a long toast
        // is shown.
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent((Context) activityRef.get(), OCCustomGalleryActivity.class);
            intent.putExtra("mediatType", "image");
            // The picker starts with an empty selection, and its result comes back as
            // "updated_list" under request code 3.
            intent.putExtra("selected_list", new ArrayList());
            isActivityPerformed = true;
            intent.setAction("mangoapps.ACTION_PICK");
            startActivityForResult(intent, 3);
            UiUtility.startActivityTransitionFromBottom((Activity) activityRef.get());
        } else {
            MAToast.makeText(
                    (Context) activityRef.get(),
                    getString(R.string.sdcard_not_mounted_str),
                    Toast.LENGTH_LONG);
        }
    }

    private void dismissPhotoDialog() {
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }

    /**
     * The four upload callbacks only track the in-flight flag; the server's reply is handled in
     * onUploadFileHandled.
     */
    @Override
    public void OnUploadStarted(Object msg, Object requestString) {
        uploading = true;
    }

    @Override
    public void OnUploadFailure(String errorMessage) {
        uploading = false;
    }

    @Override
    public void OnUploadCancel() {
        uploading = false;

    }

    @Override
    public void OnUploadSuccess(Object msg) {
        uploading = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes without a result code, so a caller waiting on 1015 stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUploadFileHandled(Object uploadResponse, Object responseType) {
        String arg = (String) responseType;
        // The bar is hidden before any check, so even an ignored response type clears it.
        View progressBar = findViewById(R.id.pic_progress_bar);
        progressBar.setVisibility(View.GONE);
        // Only a Hashtable payload is parsed; any other type, or null, returns with the attachment
        // ids unchanged.
        if (arg == null || !arg.equalsIgnoreCase("hashtable")) {
            return;
        }
        Hashtable hashTable = ((Hashtable) uploadResponse);

        Log.d("CreateTeamActivity", "handleUploadDoc() : BEGIN ");
        String data = (String) hashTable.get("extra_info");

        if (data != null && data.trim().length() > 0) {
            String status = FileUtility.getStatus(data);

            // FileUtility.getStatus gives the reply's status; "200" and "true" both count as
            // success.
            if (status.equals("200") || status.equals("true")) {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    // The URL key comes from a string resource; a value matching error_txt,
                    // compared case-insensitively, counts as a failed upload.
                    if (jsonObj.getString(getString(R.string.profile_image_url)) != null && !jsonObj.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                        attachUrl = jsonObj.getString(getString(R.string.profile_image_url));

                        if (jsonObj.getString("CONTENT_ID") != null) {
                            attachId = "" + jsonObj.getString("CONTENT_ID");
                        }

                        // Clearing these makes the next startGroupCreation send the create request
                        // instead of uploading again.
                        imageName = null;
                        imagePath = null;
                        imageSize = null;
                        AnalyticsUtility.sendFBEvent("CustomAppEventTeamPictureUpload", (Context) activityRef.get());
                        // A picture uploaded straight after cropping arrives with createPending
                        // false, so its ids are only kept for later; if Create was pressed during
                        // the upload, creation resumes here with the new ids.
                        if (fromCompose && createPending) {
                            createPending = false;
                            startGroupCreation(attachId, attachUrl);
                        }
                    } else if (fromCompose) {
                        showErrorMessage(getString(R.string.unable_to_upload_file));
                    }
                } catch (JSONException ex) {
                    if (fromCompose) {
                        showErrorMessage(getString(R.string.unable_to_upload_file));
                    }
                    ex.printStackTrace();
                }
            } else if (fromCompose) {
                // The server's "info" text is shown when present, otherwise the generic upload
                // failure message.
                String errormsg = FileUtility.getJSONValue(data, "info");
                if (errormsg != null && errormsg.trim().length() != 0)
                    showErrorMessage(errormsg);
                else
                    showErrorMessage(getString(R.string.unable_to_upload_file));
            }
        } else {
            if (fromCompose) {
                showErrorMessage(getString(R.string.unable_to_upload_file));
            }
        }
        Log.d("CreateTeamActivity", "handleUploadDoc() : END ");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                handleBackKey(false);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("CreateTeamActivity", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        Log.d("CreateTeamActivity", "onServiceStartCompleted() : END ");
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("CreateTeamActivity", "cacheModified() : BEGIN");
        HashMap member = transaction.mResponse.response;
        MResponse mResponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        if (!mResponse.isHandled)
            if (mResponse.isError) {
                if (progressDialog_new != null) {
                    progressDialog_new.cancel();
                }
                String errorMessage = mResponse.errorString;

                // Errors for request types 1 and 251 go to the handler as what 1 with arg2 4; this
                // class's handleUI acts on what 1 only for arg1 335 with arg2 3.
                if (requestType == 1 || requestType == 251) {
                    Message msg = mHandler
                            .obtainMessage(
                                    1,
                                    requestType,
                                    4, errorMessage);
                    mHandler.sendMessage(msg);

                } else {

                    if (member != null && member.get("error") != null) {
                        StringBuilder errorText = new StringBuilder();
                        // A missing status is appended as the text "null", which is non-empty and
                        // matches none of the three codes, so its message is still posted.
                        errorText.append(((HashMap) member.get("error")).get("status"));
                        String errorStatus = errorText.toString();

                        // USER_DEACTIVATED, CONV_DELETED and INAPPROPRIATE_USER are not shown
                        // here; any other status, or an empty one, posts the error text as what
                        // -1, arg1 -162.
                        if (errorStatus.trim().length() == 0
                                || (!errorStatus.equals("USER_DEACTIVATED")
                                && !errorStatus.equals("CONV_DELETED") && !errorStatus
                                .equals("INAPPROPRIATE_USER"))) {
                            Message msg = mHandler
                                    .obtainMessage(
                                            -1,
                                            -162,
                                            -162,
                                            errorMessage);
                            mHandler.sendMessage(msg);
                        }
                    }
                    else if (errorMessage != null
                            && errorMessage.trim().length() != 0) {

                        Message msg = mHandler
                                .obtainMessage(
                                        -1,
                                        -162,
                                        -162,
                                        errorMessage);
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                switch (requestType) {
                    // 335 is the request type whose reply carries the new group conversation in
                    // extraInfo.
                    case 335:

                        Object obj = transaction.extraInfo;
                        if (obj != null && obj instanceof MConversation) {
                            String[] str = transaction.requestParam;
                            // A non-empty second request parameter also starts a colleagues
                            // request, with this activity as its listener.
                            if (str[1] != null && !str[1].isEmpty()) {
                                RequestUtility.sendOCColleaguesRequest((ICacheModifiedListener) activityRef.get(), getApplicationContext(), getIHttpTransactionListener());
                            }
                            MModel data = ((MConversation) transaction.extraInfo);
                            String conversationId = data.id;
                            // Only a conversation with a non-empty id is handed to handleUI, as
                            // what 1, arg1 335, arg2 3, the exact match handleUI requires.
                            if (conversationId != null
                                    && conversationId.length() != 0) {
                                Message msg = mHandler.obtainMessage(1,
                                        requestType, 3, data);
                                mHandler.sendMessage(msg);
                            }
                            AnalyticsUtility.sendFBEvent("CustomAppEventNewTeamChat", (Context) activityRef.get());
                        }
                        break;
                }
            }
        return mResponse;
    }

    @Override
    protected void onDestroy() {
        Log.d("CreateTeamActivity", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("CreateTeamActivity", "onDestroy() - END");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("CreateTeamActivity", "onActivityResult() BEGIN");
        // Results other than RESULT_OK are ignored, except request 1 with code 1015.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    if (intent != null) {
                        ArrayList<CustomGalleryItem> narray = (ArrayList<CustomGalleryItem>) intent
                                .getSerializableExtra("updated_list");
                        // Every item is copied over the fields, so with several items the last one
                        // wins.
                        for (CustomGalleryItem file : narray) {
                            imagePath = file.sdcardPath;
                            imageSize = file.fileSize;
                            imageName = file.fileName;
                            selectedItem = file;
                        }
                        // If no item was returned, imagePath keeps any earlier value, and that
                        // earlier picture would go to the crop screen.
                        if (imagePath != null) {
                            isActivityPerformed = true;
                            Intent cropIntent = new Intent((Context) activityRef.get(), OCImageCropActivity.class);
                            cropIntent.putExtra("imagePath", imagePath);
                            cropIntent.putExtra("reqCode", 9);
                            // The cropped picture returns under request 9.
                            startActivityForResult(cropIntent, 9);
                        } else {
                            MAToast.makeText(getApplicationContext(), "File not accessible!", Toast.LENGTH_SHORT);
                        }
                    } else {
                        MAToast.makeText(getApplicationContext(), "File not accessible!", Toast.LENGTH_SHORT);
                    }
                    break;
                case 9:
                    if (intent != null) {
                        // The crop screen can return a different path, size and name, which
                        // replace the ones from the picker or camera.
                        imagePath = intent.getStringExtra("imagePath");
                        imageSize = intent.getStringExtra("imageSize");
                        imageName = intent.getStringExtra("imageName");
                        if (imagePath != null) {
                            selectedItem = new CustomGalleryItem();
                            selectedItem.fileName = imageName;
                            selectedItem.fileSize = imageSize;
                            selectedItem.sdcardPath = imagePath;
                            // The path goes through the handler (what 2, arg1 -185), where
                            // handleUI previews it and starts the upload.
                            Message msg = mHandler.obtainMessage(
                                    2, -185, -185,
                                    imagePath);
                            mHandler.sendMessage(msg);
                        } else {
                            MAToast.makeText((Context) activityRef.get(), "File not accessible!", Toast.LENGTH_SHORT);
                        }
                    } else {
                        // With no crop data returned, the earlier, uncropped path is used if one
                        // is set.
                        if (imagePath != null) {
                            Message msg = mHandler.obtainMessage(
                                    2, -185, -185,
                                    imagePath);
                            mHandler.sendMessage(msg);
                        }
                    }
                    break;
                case 205:
                    if (captureFile != null) {
                        try {
                            // Any exception from this call is only logged, so the captured file is
                            // still used.
                            FileUtility
                                    .deleteLastCapturedImage((Activity) activityRef.get());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        imagePath = captureFile.getPath();
                        // The name is the text after the last slash: ".../IMG_.jpg" gives
                        // "IMG_.jpg".
                        imageName = imagePath.substring(imagePath
                                .lastIndexOf("/") + 1);
                        // The size is the byte count as text; a 20480-byte capture gives "20480".
                        imageSize = captureFile.length() + "";

                        if (imagePath != null) {
                            isActivityPerformed = true;
                            Intent cropIntent = new Intent((Context) activityRef.get(), OCImageCropActivity.class);
                            cropIntent.putExtra("imagePath", imagePath);
                            cropIntent.putExtra("reqCode", 9);
                            // Camera pictures take the same crop step as gallery picks, so both
                            // paths reach handleUI with request 9.
                            startActivityForResult(cropIntent, 9);
                        } else {
                            MAToast.makeText(getApplicationContext(), "File not accessible!", Toast.LENGTH_SHORT);
                        }

                    }
                    break;
            }

        } else if (requestCode == 1 && resultCode == 1015) {
            finish();
        }
        Log.d("CreateTeamActivity", "onActivityResult() END");

    }

    /**
     * Without a network only a message is shown. With a picture still pending (imagePath non-null)
     * the upload goes first unless one is already in flight, and in compose mode
     * onUploadFileHandled calls back here with the returned ids. The group name is sent trimmed.
     */
    private void startGroupCreation(String attachId, String attachUrl) {
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            // The dialog opens only while no picture id exists; when onUploadFileHandled calls
            // back with a real id, the dialog from the first call is still showing, so a second
            // one isn't opened.
            if (attachId.trim().length() == 0 || attachId.equals("-1")) {
                showProgressDialog();
            }
            if (imagePath != null) {
                // Stays set until a successful upload clears it and starts creation, or
                // showErrorMessage resets it after a failure.
                createPending = true;
                if (!uploading)
                    uploadProfileImage();
            } else {
                // Both empty-string arguments are passed as fixed values; without a picture
                // attachId and attachUrl are "-1".
                RequestUtility
                        .startOCNewGroupConversationRequest(
                                (ICacheModifiedListener) activityRef.get(),
                                (Context) activityRef.get(),
                                userIds, emailIds, groupIds, "", attachId,
                                groupSize, groupNameEdit.getText().toString().trim(),
                                attachUrl,
                                "",
                                getIHttpTransactionListener());
            }
        } else {
            handleNoNetworkMessage("");
        }

    }

    @Override
    public void handleUI(Message msg) {
        // Handler messages come from cacheModified (what 1) and onActivityResult (what 2); other
        // codes are left to unshown handling.
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 335) {
                    // Only the success marker 3 set in cacheModified proceeds; error posts for
                    // other request types carry arg2 4.
                    if (msg.arg2 != 3) {
                        return;
                    }
                    if (progressDialog_new != null) {
                        progressDialog_new.cancel();
                    }
                    MConversation data = (MConversation) msg.obj;
                    String convId = data.id;
                    // The conversation is added to the cache before the liveness check, so it is
                    // kept even if this screen is gone.
                    MAConversationCache.getInstance().addConversationAtPosition(data, (Context) activityRef.get(), true);
                    if (!UiUtility.isActivityAlive((Activity) activityRef.get())) {
                        return;
                    }
                    data.isDataStale = true;

                    Intent intent = new Intent((Context) activityRef.get(), ComposeScreen.class);
                    // Opens the new group's chat by its id, as an existing conversation with
                    // renaming turned off.
                    intent.putExtra("isNewConversation", false);
                    intent.putExtra("fromInfo", true);
                    intent.putExtra("conv_id", convId);
                    intent.putExtra("show_rename", false);
                    isActivityPerformed = true;
                    startActivity(intent);
                    UiUtility.startActivityTransition((Activity) activityRef.get());

                    // Finishing with result 1015 lets the screen that launched this one close too.
                    handleBackKey(true);
                    AnalyticsUtility.sendScreenName("a_new_conversation");
                }
                break;
            case 2:
                if (msg.arg1 == -185) {
                    String imageFile = (String) msg.obj;
                    if (imageFile != null) {
                        if (FileUtility.isFileSupportedToUploadForProfile(imageFile)) {
                            String url = imageFile;
                            if (!imageFile.startsWith("file://")) {
                                url = "file://" + url;
                            }
                            profileImage.setImageURI(Uri.parse(url));
                            // The upload starts as soon as the picture is previewed, before Create
                            // or Next is pressed.
                            uploadProfileImage();
                        } else {
                            // Files that FileUtility rejects for profile upload are neither shown
                            // nor uploaded.
                            MAToast.makeText((Context) activityRef.get(), "File is not supported!", Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void gotResponse(Hashtable hashTable, String arg) {
        Log.d("CreateTeamActivity", "gotResponse() BEGIN");
        if (progressDialog_new != null) {
            progressDialog_new.cancel();
        }
        try {
            String data = (String) hashTable.get("extra_info");

            if (data != null && data.trim().length() > 0) {
                JSONObject jsonObj = new JSONObject(data);
                if (jsonObj.getString(getString(R.string.profile_image_url)) != null && !jsonObj.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                    String profileImage = jsonObj.getString(getString(R.string.profile_image_url));
                    // The stored URL goes through Utility.convertToHDImage, and the cached
                    // drawable is decoded from the local imagePath.
                    Engage.myUser.imageUrl = Utility.convertToHDImage(profileImage);
                    if (Engage.myUser != null) {
                        Engage.myUser.profileImage = new BitmapDrawable(OCUtility.getDrawableFromPath(imagePath));
                    }
                    // Success and failure are both posted as what -1, arg1 -162, arg2 1, carrying
                    // the matching text.
                    Message message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_success));
                    mHandler.sendMessage(message);
                } else {
                    Message message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
                    mHandler.sendMessage(message);
                }
            } else {
                Message message = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
                mHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            Log.e("JSONERROR", e.getMessage());
        }
        Log.d("CreateTeamActivity", "gotResponse() END");
    }

    private void uploadProfileImage() {
        Log.d("CreateTeamActivity", "sendAttachment new conversation() BEGIN");
        // A missing or blank imageName ends the upload with an error, which also clears
        // createPending.
        if (imageName != null && imageName.trim().length() > 0) {
            if (Environment.getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED)) {
                String url = null;
                try {
                    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight without loading pixels; an
                    // unreadable file leaves them at -1.
                    boundsOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, boundsOptions);
                    int width = boundsOptions.outWidth;
                    int height = boundsOptions.outHeight;
                    if (imageSize != null) {
                        // When the size check with these dimensions returns true, imagePath is
                        // replaced by the compressed copy, and that copy is uploaded.
                        if (FileUtility.checkForProfileFileUploadSize(imageSize, width, height)) {
                            imagePath = FileUtility.compressImage((Activity) activityRef.get(), imagePath);
                        }
                    }

                    // The URL is built from the session's domain, host, felix id, URL-encoded full
                    // name and cookie, e.g. a name "a b" is sent as "a+b"; conversation_id is left
                    // empty.
                    url = "https://"
                            + Engage.domain
                            + "."
                            + Engage.url
                            + "/fileupload?felix_id="
                            + Engage.felixId + "&user_name="
                            + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&"
                            + Utility.getCookie()
                            + "&upload_type=UTP&get_response=Y&conversation_id=";

                    // Parameter order is URL, local path, a fixed marker string, then file name.
                    String[] requestParams = new String[4];
                    requestParams[0] = url;
                    requestParams[1] = imagePath;
                    requestParams[2] = "DEADBEEF";
                    requestParams[3] = imageName;
                    // This activity is the upload listener, so the uploading flag and
                    // onUploadFileHandled are driven by this transaction.
                    UploadTransaction trans = new UploadTransaction(
                            32,
                            requestParams,
                            (IFileUploadListener) activityRef.get(),
                            null);
                    TransactionQManager.getInstance()
                            .addUploadAttToQueue(trans);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorMessage(getString(R.string.sdcard_not_mounted_str));
            }
        } else {
            showErrorMessage(getString(R.string.unable_to_upload_file));
        }

        Log.d("CreateTeamActivity", "sendAttachment new conversation () END");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isPermissionProvided = false;
        switch (requestCode) {
            // Only request 1000 is checked; for other codes the flag stays false and nothing is
            // launched.
            case 1000:
                for (int i = 0; i < permissions.length; i++) {
                    // The first permission that still needs a rationale, or that is denied, sets
                    // the flag false and stops the loop; the settings dialog appears only in the
                    // denied case.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) activityRef.get(), permissions[i])) {
                        isPermissionProvided = false;
                        break;
                    } else if (ContextCompat.checkSelfPermission((Context) activityRef.get(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtil.showPermissionDialogSetting((BaseActivity) activityRef.get(), permissions[i], false);
                        isPermissionProvided = false;
                        break;
                    } else
                        isPermissionProvided = true;
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (isPermissionProvided) {
            // Resumes whichever action asked for permission: the camera if Take Photo was chosen,
            // otherwise the gallery.
            if (cameraPending)
                launchCameraCapture();
            else
                openGallery();
        }
    }

    /*
    when 'take photo' is tapped, this function will be called.
     */
    private void launchCameraCapture() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            // The fixed name "IMG_.jpg" means each capture reuses the same file in the temp docs
            // folder.
            captureFile = new File(
                    FileUtility.getTempDocsFolder((Activity) activityRef.get()),
                    "IMG_" + ".jpg");
            Intent intent = Utility.getImageCaptureIntent(
                    (Context) activityRef.get(), captureFile);
            // Request 205 brings the capture back to onActivityResult, which reads captureFile.
            startActivityForResult(intent, 205);
        } else {
            OCUtility.showToast(
                    (Context) activityRef.get(),
                    getString(R.string.sdcard_not_mounted_str),
                    Toast.LENGTH_LONG);
        }
    }

    private void openConversationScreen() {
        // Hands off to the conversation screen instead of creating the group here; request 1
        // expects result 1015 when it finishes.
        Intent intent = new Intent((Context) activityRef.get(), OCConversationScreen.class);
        intent.putExtra("fromCreateTeam", true);
        // The name is sent untrimmed here, while startGroupCreation trims it.
        intent.putExtra("teamName", groupNameEdit.getText().toString());
        if (selectedItem != null) {
            intent.putExtra("uploadItem", selectedItem);
            // The ids may still be "-1" if the upload hasn't finished yet.
            intent.putExtra("attachId", attachId);
            intent.putExtra("attachUrl", attachUrl);
        }

        isActivityPerformed = true;
        startActivityForResult(intent, 1);
        UiUtility.startActivityTransition((Activity) activityRef.get());
    }

    private void showErrorMessage(String text) {
        // Resetting the flag stops a later successful upload from starting creation on its own.
        createPending = false;
        if (progressDialog_new != null) {
            progressDialog_new.cancel();
        }
        // Posted as what -1, arg1 -162, arg2 0, the same what and arg1 cacheModified uses for
        // request errors.
        Message msg = mHandler.obtainMessage(-1, -162, 0, text);
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("CreateTeamActivity", "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        // Must precede callOnCreate, which reads the reference for every listener and cast.
        activityRef = new WeakReference(this);
        setContentView(R.layout.create_group_layout);
        // If the push service isn't running yet, UI setup waits for onServiceStartCompleted.
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d("CreateTeamActivity", "onCreate() END");
    }
}
