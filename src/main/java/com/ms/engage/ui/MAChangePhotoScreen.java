package com.ms.engage.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomClearEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IHttpResponseListener lets gotResponse receive hashtable responses. Most framework
 * calls use the activity through _instance rather than this, so _instance must be set in onCreate
 * before any of them run.
 */
public class MAChangePhotoScreen extends EngageBaseActivity implements IHttpResponseListener {

    /**
     * Reacts only to the keyboard's Done action on the name field. That action runs the same
     * validation and save path as the done button.
     */
    protected final TextView.OnEditorActionListener doneBtnListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE)
                handleNameChange();

            // Returning false reports the action as not consumed, so the framework's default IME
            // handling still runs after the save attempt.
            return false;
        }
    };

    protected RelativeLayout headerBar;

    /**
     * Holds the take-photo or choose-photo dialog returned by UiUtility, so dismissPhotoDialog can
     * close it after an option is picked or cancelled.
     */
    private AppCompatDialog photoDialog2;

    /**
     * Byte size of the chosen image as a decimal string, set by each activity-result step and read
     * before upload to decide on compression.
     */
    private String imageSize2;
    /**
     * File name of the chosen image, passed as the last upload parameter.
     */
    private String imageName2;
    /**
     * Trimmed name from the last handleNameChange call, compared against Engage.myFullName to
     * detect a change.
     */
    protected String newName;

    private CheckBox tosCheckBox;

    /**
     * Weak reference to this activity, created in onCreate and recreated in
     * onServiceStartCompleted if it was cleared. Its get() is cast to Context, Activity,
     * BaseActivity or a listener throughout the class.
     */
    protected WeakReference _instance;
    private LinearLayout tosCheckboxLayout;
    /**
     * Camera output file chosen by openCamera. The camera result handler ignores a successful
     * capture while this is still null.
     */
    private File tempImageFile;
    protected SimpleDraweeView profileImageView;
    protected CustomClearEditText nameEditText;
    /**
     * Path of the image moving through camera or gallery, then crop, then upload. The crop result
     * replaces it, and compression may replace it again with a compressed copy.
     */
    private String imagePath3;
    /**
     * Records which picker the user asked for, so onRequestPermissionsResult opens the camera or
     * the gallery after a permission grant.
     */
    boolean cameraMode=false;

    /**
     * Empty here. This class reacts to upload results in onUploadFileHandled instead.
     */
    @Override
    public void OnUploadCancel() {
    }

    @Override
    public void OnUploadFailure(String errorString)
    {
    }

    @Override
    public void OnUploadStarted(Object object, Object object2)
    {
    }

    @Override
    public void OnUploadSuccess(Object object)
    {
    }

    /**
     * Returns "" instead of null so handleNameChange can call equals and the prefill code can call
     * isEmpty without null checks.
     */
    private String getMyWorkPhone() {
        return Engage.myUser != null && Engage.myUser.getWorkPhone() != null ? Engage.myUser.getWorkPhone() : "";
    }

    @Override
    public void UIStale(int data) {
        // Stale notification 135 refreshes the picture, name, email and phone fields from current
        // data. Every code, including 135, is still passed to super afterwards.
        if (data == 135) {
            processProfileImageAndName();
        }
        super.UIStale(data);
    }

    protected void addTransaction(Transaction job) {

        // Upload jobs are handed to the shared TransactionQManager queue rather than run here.
        // Their results come back through onUploadFileHandled.
        TransactionQManager.getInstance().addUploadAttToQueue(job);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("MAChangePhotoScreen", "cacheModified() : BEGIN");
        // Super processes the response first. Only responses it leaves unhandled get this screen's
        // error dialog or success routing.
        MResponse mResponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        // Cancelled before branching, so the progress dialog opened by editProfileRequest closes
        // whatever the outcome.
        if (progressDialog_new != null)
            progressDialog_new.cancel();
        if (!mResponse.isHandled) {
            String errorText;
            // A server error is shown in an alert whose OK button uses
            // ChangePhotoErrorDismissListener. The screen stays open so the user can retry.
            if (mResponse.isError) {
                errorText = mResponse.errorString;
                AlertDialog.Builder taskDialogBuilder = new AlertDialog.Builder((Context) _instance.get(), R.style.customMaterialDialogNoTiitle);
                taskDialogBuilder.setMessage(errorText);
                taskDialogBuilder.setPositiveButton(getString(R.string.ok), new ChangePhotoErrorDismissListener(this));
                taskDialogBuilder.create().show();
            } else if (requestType == 35 || requestType == 266) {
                Message msg = mHandler.obtainMessage(1, requestType, 3);
                mHandler.sendMessage(msg);
            }
        }
        return mResponse;
    }

    /**
     * Binds the done button and the main views. It runs from onCreate and again from
     * onServiceStartCompleted, so it must stay repeatable; it only looks views up and sets a
     * listener.
     */
    protected void callOnCreate() {
        findViewById(R.id.done_btn).setOnClickListener((View.OnClickListener) _instance.get());
        profileImageView = findViewById(R.id.rounded_image);
        nameEditText = findViewById(R.id.edit_name_txt);
        tosCheckBox = findViewById(R.id.tos_checkbox);
        TextView tosTextView = findViewById(R.id.tos_textview);
        tosCheckboxLayout = findViewById(R.id.tos_checkbox_layout);
    }

    /**
     * Shows a progress dialog that cacheModified later cancels, then sends the edit request with
     * this activity as the cache listener. The flags map carries whether email editing is allowed
     * and the current trimmed text of the email field.
     */
    protected void editProfileRequest(String[] params, boolean flag) {
        showProgressDialog();
        HashMap<String, Object> profileFlags = new HashMap<>();
        profileFlags.put("isEmailEditAllow", flag);
        String emailId = ((TextView) findViewById(R.id.edit_email_txt)).getText().toString().trim();
        profileFlags.put("newEmail", emailId);
        RequestUtility.sendEditProfileRequest(params, profileFlags, (ICacheModifiedListener) _instance.get());
    }

    /**
     * Protected so a subclass can return a different gallery activity. openGallery adds the extras
     * and the request code.
     */
    protected Intent getGalleryIntent() {
        return new Intent((Context) _instance.get(), CustomGalleryActivity.class);
    }

    /**
     * Protected factory for the crop screen. Both camera and gallery results launch it with
     * request code 9.
     */
    protected Intent getImageCropActivity() {
        return new Intent((Context) _instance.get(), ImageCropActivity.class);
    }

    /**
     * Parses the JSON in the "extra_info" entry of the response. If the profile-image-url key
     * holds a value other than the error text, it saves the URL, updates Engage.myUser and posts a
     * success message (what=-1, arg1=-162). Otherwise it posts the failed message.
     */
    @Override
    public void gotResponse(Hashtable response, String object) {
        Log.d("MAChangePhotoScreen", "gotResponse() BEGIN");
        if (progressDialog_new != null)
            progressDialog_new.cancel();
        try {
            String testinfo = (String) response.get("extra_info");
            if (testinfo != null && testinfo.trim().length() > 0) {
                JSONObject jsonResp = new JSONObject(testinfo);
                // JSONObject.getString throws JSONException when the key is absent, so a missing
                // URL skips both messages. It only logs in the catch below, and the null check
                // never sees an absent key.
                if (jsonResp.getString(getString(R.string.profile_image_url)) != null &&
                        !jsonResp.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                    String pic_url = jsonResp.getString(getString(R.string.profile_image_url));
                    SharedPreferences pulsePref = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
                    SharedPreferences.Editor editor = pulsePref.edit();
                    // Stored under "my_profile_url" so processProfileImageAndName can rebuild the
                    // picture when Engage.myUser has no URL.
                    editor.putString("my_profile_url", pic_url);
                    editor.commit();
                    if (Engage.myUser != null) {
                        Engage.myUser.imageUrl = Utility.convertToHDImage(pic_url);
                        // The cached drawable is decoded from the local imagePath3, which saves
                        // downloading the image that was just uploaded.
                        Engage.myUser.profileImage = new BitmapDrawable(getResources(), Utility.getDrawableFromPath(imagePath3));
                    }
                    Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_success));
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
                    mHandler.sendMessage(msg);
                }
            } else {
                Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_failed));
                mHandler.sendMessage(msg);
            }
        } catch (JSONException e) {

            Log.e("JSONERROR", e.getMessage());
        }
        Log.d("MAChangePhotoScreen", "gotResponse() END");
    }

    /**
     * Validates and saves the profile form. The name must be non-empty and contain a space, the
     * email is checked only when its mandatory marker is visible, and the terms checkbox only when
     * its layout is visible. After that the screen either finishes directly or sends an edit
     * request.
     */
    protected void handleNameChange() {
        newName = nameEditText.getText().toString().trim();
        SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        String workPhone = "";
        String workMobile = "";
        String title = ConfigurationCache.tosTitle;
        String emailID = "";
        Utility.hideKeyboard((Activity) _instance.get());
        // Any space counts as first plus last name. For example, "Ann Lee" passes, while "Ann" or
        // "" shows the first-and-last-name toast and nothing is sent.
        if (newName.length() == 0 || !newName.contains(" ")) {
            MAToast.makeText((Context) _instance.get(), R.string.str_enter_fname_lname, Toast.LENGTH_LONG);
        } else {
            // The visibility of the mandatory marker, set in processProfileImageAndName, is the
            // only signal that an email is required.
            boolean isMandatoryEmail = findViewById(R.id.email_mandatory).getVisibility() == View.VISIBLE;
            if (isMandatoryEmail) {
                emailID = ((TextView) findViewById(R.id.edit_email_txt)).getText().toString().trim();
                if (emailID.isEmpty()) {
                    MAToast.makeText((Context) _instance.get(), R.string.str_mandatory_email_req, Toast.LENGTH_SHORT);
                    return;
                }
                if (!Utility.isValidEmail(emailID)) {
                    MAToast.makeText((Context) _instance.get(), R.string.str_enter_valid_email, Toast.LENGTH_SHORT);
                    return;
                }
            }

            boolean isToS = findViewById(R.id.tos_checkbox_layout).getVisibility() == View.VISIBLE;
            if (isToS && !tosCheckBox.isChecked()) {

                // Names the terms using the stored "terms_of_service_title", falling back to
                // ConfigurationCache.tosTitle when none is stored.
                MAToast.makeText((Context) _instance.get(), getString(R.string.str_plz_accept) + " " + pref.getString("terms_of_service_title", title), Toast.LENGTH_LONG);
            } else {
                workPhone = ((TextView) findViewById(R.id.edit_phone_txt)).getText().toString();
                workMobile = ((TextView) findViewById(R.id.edit_mobile_phone_txt)).getText().toString();
                // Nothing to send: no email is required, the name equals Engage.myFullName, and
                // each phone field either equals the stored value or was left empty. For example,
                // an unchanged name with the phone field cleared still takes this branch and just
                // finishes.
                if (!isMandatoryEmail && newName.equals(Engage.myFullName) && (workMobile.equals(getMyWorkMobile()) || workMobile.isEmpty()) && (workPhone.equals(getMyWorkPhone()) || workPhone.isEmpty())) {
                    // The logged-in flag is written to preferences as well as the static, so it
                    // survives a process restart.
                    Engage.isAlreadyLoggedin = true;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("user_already_logged_in", Engage.isAlreadyLoggedin);
                    editor.commit();
                    handleSkipButton();
                } else if (isMandatoryEmail || !newName.equals(Engage.myFullName) || !workPhone.isEmpty() || !workMobile.isEmpty()) {

                    String[] params = null;
                    // With no email the array is {name, phone, mobile, "yes"}. With an email it is
                    // inserted second, which shifts both phone values one place to the right.
                    if (emailID.isEmpty())
                        params = new String[]{newName, workPhone, workMobile, "yes"};
                    else
                        params = new String[]{newName, emailID, workPhone, workMobile, "yes"};
                    editProfileRequest(params, isMandatoryEmail);
                    // For app type 6 the screen finishes right after sending, without waiting for
                    // the response that cacheModified would route.
                    if (EngageApp.getAppType() == 6) {
                        handleSkipButton();
                    }
                }
            }
        }
    }

    /**
     * Shared exit path for the skip button and for a completed save. It records terms acceptance
     * in preferences, notifies the server, returns RESULT_OK and finishes.
     */
    protected void handleSkipButton() {
        SharedPreferences pref = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("terms_of_service_accept", true);
        edit.commit();
        RequestUtility.sendTOSAccept((ICacheModifiedListener) _instance.get());
        setResult(RESULT_OK);
        // Set before finish, as before every startActivity call in this class. The base activity
        // reads this flag, but this class does not.
        isActivityPerformed = true;
        finish();
    }

    @Override
    public void handleUI(Message msg) {
        int what = msg.what;
        switch (what) {
            case 1: {
                if (msg.arg2 == 3) {
                    // Type 266 shows the name-changed toast before finishing. Type 35 instead
                    // marks the user as logged in, persists that flag, then finishes.
                    if (msg.arg1 == 266) {
                        Utility.showHeaderToast((Context) _instance.get(), getString(R.string.str_name_changed), Toast.LENGTH_SHORT);
                        handleSkipButton();
                    } else if (msg.arg1 == 35) {
                        Engage.isAlreadyLoggedin = true;
                        SharedPreferences.Editor editor;
                        SharedPreferences pref;
                        pref = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                        editor = pref.edit();
                        editor.putBoolean("user_already_logged_in", Engage.isAlreadyLoggedin);

                        editor.commit();
                        handleSkipButton();
                    }
                }
            }
            break;
            case 2: {
                if (msg.arg1 == -185) {

                    // msg.obj is imagePath3 as sent from onActivityResult. A null path resets the
                    // view to the default badge.
                    String path = (String) msg.obj;
                    if (path != null) {
                        if (FileUtility.isFileSupportedToUploadForProfile(path)) {
                            if (!path.startsWith("file://")) {
                                path = "file://" + path;
                            }
                            // The preview is shown before the upload starts. If the upload fails,
                            // the -183 message restores the previous picture.
                            updateProfilePicture(path);
                            Log.d("MAChangePhotoScreen", "uploadFile() BEGIN");
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imagePath3, options);

                                int image_width = options.outWidth;
                                int image_height = options.outHeight;

                                // Compression runs only when the size is known and
                                // checkForProfileFileUploadSize accepts the size and dimensions.
                                // imagePath3 then points at the compressed file, and that file is
                                // uploaded.
                                if (imageSize2 != null && FileUtility.checkForProfileFileUploadSize(imageSize2, image_width, image_height)) {
                                    imagePath3 = FileUtility.compressImage((Activity) _instance.get(), imagePath3);
                                }

                                // The base URL is getUploadUrl cut after its last slash. For
                                // example, "a/b/upload" becomes "a/b/fileupload?felix_id=…". The
                                // user name is URL-encoded in UTF-8, so "Ann Lee" is sent as
                                // "Ann+Lee".
                                String upload_parameters2[] = new String[]{FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/") + 1) + "fileupload?felix_id=" + Engage.felixId + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&get_response=true&upload_type=UUP", imagePath3, "DEADBEEF", imageName2};

                                // Upload type 32 with this activity as the file-upload listener.
                                // The queue runs it after addTransaction.
                                Transaction userProfileUploadTransaction = new UploadTransaction(32, upload_parameters2, (IFileUploadListener) _instance.get(), null);

                                addTransaction(userProfileUploadTransaction);
                                // The spinner stays visible until onUploadFileHandled hides it.
                                findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Log.d("MAChangePhotoScreen", "uploadFile() END");
                        } else {
                            Utility.showHeaderToast((Context) _instance.get(), getString(R.string.file_not_supported), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericDraweeHierarchy hierarchy = profileImageView.getHierarchy();
                        hierarchy.setPlaceholderImage(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.contact_badge_profile));
                        profileImageView.setImageURI(Uri.EMPTY);
                    }
                } else if (msg.arg1 == -183) {
                    // On failure the view falls back to the user's current image URL, or to the
                    // default badge when there is none.
                    sendEventOnScreen("a_edit_my_profile_image", "profile_edits", "server_response_failure", "user_profile_upload_failure");
                    Utility.showHeaderToast((Context) _instance.get(), getString(R.string.upload_failed), Toast.LENGTH_SHORT);
                    if (Engage.myUser != null && Engage.myUser.imageUrl != null) {
                        updateProfilePicture(Engage.myUser.imageUrl);
                    } else {
                        GenericDraweeHierarchy hierarchy = profileImageView.getHierarchy();
                        hierarchy.setPlaceholderImage(ContextCompat.getDrawable((Context) _instance.get(), R.drawable.contact_badge_profile));
                        profileImageView.setImageURI(Uri.EMPTY);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MAChangePhotoScreen", "onActivityResult() BEGIN");
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // photo taken with the camera
                case 205: {
                    // tempImageFile is set only by openCamera. If it is null, the camera result
                    // is ignored.
                    if (tempImageFile != null) {
                        try {
                            // Any exception here is only logged, so the captured temp file is
                            // still used.
                            FileUtility.deleteLastCapturedImage((Activity) _instance.get());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imagePath3 = tempImageFile.getPath();
                        // The name is the text after the last slash, so ".../IMG_.jpg" gives
                        // "IMG_.jpg".
                        imageName2 = imagePath3.substring(imagePath3.lastIndexOf("/") + 1);
                        // File.length() gives the byte count, so a 20480-byte capture becomes
                        // "20480". A missing file gives "0".
                        StringBuilder builder = new StringBuilder();
                        builder.append("");
                        builder.append(tempImageFile.length());
                        imageSize2 = builder.toString();
                        if (imagePath3 != null) {
                            isActivityPerformed = true;
                            Intent intent = getImageCropActivity();
                            intent.putExtra("imagePath", imagePath3);
                            // The "reqCode" extra matches the request code, so the crop result
                            // comes back to case 9.
                            intent.putExtra("reqCode", 9);
                            startActivityForResult(intent, 9);
                        } else {
                            Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
                // photo picked from the gallery
                case 3: {

                    if (data != null && data.getSerializableExtra("updated_list") != null) {
                        ArrayList<CustomGalleryItem> selectedItems = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
                        // Only the last selected item survives the loop. An empty list leaves
                        // imagePath3 as it was from an earlier pick.
                        for (CustomGalleryItem item : selectedItems) {
                            imagePath3 = item.sdcardPath;
                            imageSize2 = item.fileSize;
                            imageName2 = item.fileName;
                        }

                        if (imagePath3 != null) {
                            isActivityPerformed = true;
                            Intent intent = getImageCropActivity();
                            intent.putExtra("imagePath", imagePath3);
                            intent.putExtra("reqCode", 9);
                            startActivityForResult(intent, 9);
                        } else {
                            Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        }
                    } else {
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                    }
                }
                break;
                // cropped image
                case 9: {
                    if (data != null) {
                        // The crop screen returns the final path, size and name, replacing the
                        // pre-crop values.
                        imagePath3 = data.getStringExtra("imagePath");
                        imageSize2 = data.getStringExtra("imageSize");
                        imageName2 = data.getStringExtra("imageName");
                        if (imagePath3 != null) {
                            Message msg = mHandler.obtainMessage(2, -185, -185, imagePath3);
                            mHandler.sendMessage(msg);
                        } else {
                            Utility.showHeaderToast((Context) _instance.get(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        }
                    } else {
                        // When crop returns OK without data, the pre-crop imagePath3 is uploaded
                        // as it is.
                        if (imagePath3 != null) {
                            Message msg = mHandler.obtainMessage(2, -185, -185, imagePath3);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        Log.d("MAChangePhotoScreen", "onActivityResult() END");
    }

    @Override
    public void onClick(View view) {
        Log.d("MAChangePhotoScreen", "onClick() BEGIN");
        if (view.getId() == R.id.skip_btn) {
            handleSkipButton();
        } else if (view.getId() == R.id.done_btn) {
            handleNameChange();
        } else if (view.getId() == R.id.rounded_image) {
            // The dialog is kept so dismissPhotoDialog can close it when an option is chosen. The
            // screen-name hook is reported at the same time.
            photoDialog2 = UiUtility.showTakePhotoLibraryDialog((Activity) _instance.get());
            sendScreenName();
        } else if (view.getId() == R.id.take_photo_layout) {

            int tag = -1;
            if (view.getTag() != null) {
                tag = ((Integer) view.getTag());
            }
            dismissPhotoDialog();
            if (tag == R.string.take_photo_txt) {
                // cameraMode is set before the permission check so the permission callback knows
                // which picker to open.
                cameraMode = true;
                if (PermissionUtil.checkCameraPermission((BaseActivity) _instance.get())) {
                    // The dialog is already dismissed above, so this second call finds nothing
                    // showing and does nothing.
                    dismissPhotoDialog();
                    openCamera();
                } else {
                    PermissionUtil.askCameraStatePermission((BaseActivity) _instance.get());
                }
            }
        } else if (view.getId() == R.id.choose_file_layout) {
            int tag = -1;
            if (view.getTag() != null) {
                tag = ((Integer) view.getTag());
            }
            dismissPhotoDialog();
            if (tag == R.string.choose_photo_txt) {
                cameraMode = false;
                if (PermissionUtil.checkStoragePermission((Context) _instance.get())) {
                    openGallery();
                } else {
                    PermissionUtil.askStorageStatePermission((BaseActivity) _instance.get());
                }
            }
        } else if (view.getId() == R.id.option_cancel) {
            dismissPhotoDialog();
        }
        Log.d("MAChangePhotoScreen", "onClick() END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MAChangePhotoScreen", "onCreate() BEGIN");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before any code that calls _instance.get(), including callOnCreate below.
        _instance = new WeakReference(this);
        setContentView(R.layout.ma_change_photo_layout);
        headerBar = findViewById(R.id.header_layout);
        setheaderbarImage((ImageView) headerBar.findViewById(R.id.headerbarImage));
        if (EngageApp.getAppType() == 6) {
            findViewById(R.id.skip_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.skip_btn).setOnClickListener((View.OnClickListener) _instance.get());
            PressEffectHelper.attach(findViewById(R.id.skip_btn));
        } else {
            findViewById(R.id.skip_btn).setVisibility(View.GONE);
        }
        callOnCreate();
        Log.d("MAChangePhotoScreen", "onCreate() END");
    }

    @Override
    protected void onDestroy() {
        Log.d("MAChangePhotoScreen", "onDestroy() - BEGIN");
        super.onDestroy();
        Log.d("MAChangePhotoScreen", "onDestroy() - END");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        boolean flag = true;
        if (requestCode == 1000) {
            for (int i = 0; i < permissions.length; i++) {
                // shouldShowRequestPermissionRationale is false both for granted permissions and
                // for "don't ask again" denials, so the status check tells these two apart.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    int status = ContextCompat.checkSelfPermission(this, permissions[i]);
                    if (status == PackageManager.PERMISSION_GRANTED) {
                        //Permission granted
                    } else {
                        PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(), permissions[i], false);
                        flag = false;
                        break;
                    }
                } else {
                    flag = false;
                    break;
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For any request code other than 1000, flag stays true, so the camera or gallery opens
        // after super.
        if (flag) {
            if (cameraMode) {
                openCamera();
            } else {
                openGallery();
            }
        }
    }

    /**
     * Requires mounted external storage. Otherwise it only shows a toast and never starts the
     * camera.
     */
    private void openCamera() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // The fixed name "IMG_.jpg" in the temp folder means each capture overwrites the
            // previous one.
            tempImageFile = new File(FileUtility.getTempDocsFolder((Activity) _instance.get()), "IMG_" + ".jpg");
            Intent intent = Utility.getImageCaptureIntent((Context) _instance.get(), tempImageFile);
            Utility.openIntentCamerainFrontMode(intent);
            isActivityPerformed = true;
            // Request 205 is the code onActivityResult treats as a camera capture.
            startActivityForResult(intent, 205);
        } else {
            Utility.showHeaderToast((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onResume() {
        Log.d("MAChangePhotoScreen", "onResume() - BEGIN");
        super.onResume();
        Log.d("MAChangePhotoScreen", "onResume() - END");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("MAChangePhotoScreen", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        if (_instance == null || _instance.get() == null) {
            _instance = new WeakReference(this);
        }
        callOnCreate();
        Log.d("MAChangePhotoScreen", "onServiceStartCompleted() : END ");
    }

    @Override
    protected void onStart() {
        Log.d("MAChangePhotoScreen", "onStart() - BEGIN");
        // Runs on every return to the screen, including after the camera, gallery or crop screens.
        // The text fields are only prefilled when empty, so the user's edits survive.
        super.onStart();
        processProfileImageAndName();
        Log.d("MAChangePhotoScreen", "onStart() - END");

    }

    @Override
    public void onUploadFileHandled(Object obj, Object objType) {
        if (progressDialog_new != null)
            progressDialog_new.cancel();
        findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);
        try {
            // objType must be a String, because it is cast before the comparison.
            if (objType != null && ((String) objType).equalsIgnoreCase("hashtable")) {
                Hashtable result = (Hashtable) obj;
                if (result != null) {
                    String testinfo = (String) result.get("extra_info");

                    if (testinfo != null && testinfo.trim().length() > 0) {
                        JSONObject jsonResp = new JSONObject(testinfo);
                        // As in gotResponse, a missing URL key throws and is only logged, so
                        // neither the success nor the failure message is posted.
                        if (jsonResp.getString(getString(R.string.profile_image_url)) != null && !jsonResp.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                            String pic_url = jsonResp.getString(getString(R.string.profile_image_url));
                            if (Engage.myUser != null) {
                                Engage.myUser.imageUrl = Utility.convertToHDImage(pic_url);
                            }
                            SharedPreferences pulsePref = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
                            SharedPreferences.Editor editor = pulsePref.edit();
                            editor.putString("my_profile_url", pic_url);
                            editor.commit();
                            sendEventOnScreen("a_edit_my_profile_image", "profile_edits", "server_response_success", "user_profile_upload_success");
                            sendFBEvent("CustomAppEventProfilePictureUpload", (MAChangePhotoScreen) _instance.get());
                            Message msg = mHandler.obtainMessage(-1, -162, 1, getString(R.string.upload_success));
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(2, -183, -183);
                            mHandler.sendMessage(msg);
                        }

                    } else {
                        Message msg = mHandler.obtainMessage(2, -183, -183);
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage(2, -183, -183);
                    mHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {

            Log.e("JSONERROR", e.getMessage());
        }
    }

    /**
     * Fills the picture, name, email, phone and terms views from Engage.myUser and preferences.
     * "can_upload_photo" and "allow_name_change" default to true, so a fresh install can edit
     * both.
     */
    protected void processProfileImageAndName() {
        SharedPreferences pulsePref = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
        boolean isProfilePicAllowedToChange = pulsePref.getBoolean("can_upload_photo", true);
        boolean isNameAllowedToChange = pulsePref.getBoolean("allow_name_change", true);

        if (isProfilePicAllowedToChange) {
            profileImageView.setOnClickListener((View.OnClickListener) _instance.get());
            findViewById(R.id.profile_image1).setVisibility(View.VISIBLE);

            // When Engage.myUser exists, its imageUrl must be non-null, because isEmpty is called
            // on it directly.
            if (Engage.myUser != null && !Engage.myUser.imageUrl.isEmpty()) {
                // A user with the default photo gets no URL loaded, so the view keeps its current
                // content.
                if (!Engage.myUser.hasDefaultPhoto) {
                    profileImageView.setImageURI(Uri.parse(Engage.myUser.imageUrl));
                }
            } else {
                // Falls back to the saved "my_profile_url" in its HD form. With no myUser at all,
                // no image is loaded.
                String imageUrl = pulsePref.getString("my_profile_url", "");
                if (Engage.myUser != null) {
                    Engage.myUser.imageUrl = Utility.convertToHDImage(imageUrl);
                    profileImageView.setImageURI(Uri.parse(Engage.myUser.imageUrl));
                }
            }
        } else {
            findViewById(R.id.profile_image1).setVisibility(View.GONE);
            GenericDraweeHierarchy hierarchy = profileImageView.getHierarchy();
            // When photo changes are not allowed, a placeholder drawn from the user name at 250 dp
            // replaces any image.
            hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) _instance.get(), Engage.myUser, Utility.convertSizeInDP((Context) _instance.get(), 250)));

            profileImageView.setImageURI(Uri.EMPTY);
        }

        // Set Name

        if (nameEditText.getText().toString().isEmpty()) {
            // Only filled when empty, so a name the user typed survives the onStart refresh after
            // returning from the photo picker.
            nameEditText.setText(Engage.myFullName);
        }

        if (isNameAllowedToChange) {
            nameEditText.setEnabled(true);
            // The Done-key listener and emoji filter are attached only while editing is allowed.
            // Disabling the field also hides its clear icon.
            nameEditText.setOnEditorActionListener(doneBtnListener);
            Utility.setEmojiFilter(nameEditText);
            findViewById(R.id.name_mandatory).setVisibility(View.VISIBLE);

        } else {
            nameEditText.setEnabled(false);
            nameEditText.setClearIconVisible(false);
            findViewById(R.id.name_mandatory).setVisibility(View.GONE);
        }


        // "allow_editing_email_id" falls back to ConfigurationCache.isEmailEditAllowed when the
        // preference was never stored.
        boolean isEmailAllowedToChange = pulsePref.getBoolean("allow_editing_email_id", ConfigurationCache.isEmailEditAllowed);

        View email_layout = findViewById(R.id.edit_email_layout);
        CustomClearEditText EmailIdEditText = findViewById(R.id.edit_email_txt);
        // The email text is prefilled only while the field is empty, so typed input is not
        // overwritten on the next refresh.
        boolean isEmailNull = EmailIdEditText.getText().toString().isEmpty();
        if (!Engage.isGuestUser) {

            // A non-guest user with no email on record gets the field shown. When editing is
            // allowed it is editable and its mandatory marker becomes visible, which
            // handleNameChange reads as "email required".
            if (Utility.getUserEmailID((Context) _instance.get()).equalsIgnoreCase("No Email Address")) {
                email_layout.setVisibility(View.VISIBLE);
                EmailIdEditText.setVisibility(View.VISIBLE);
                if (isEmailAllowedToChange) {
                    EmailIdEditText.setEnabled(true);
                    findViewById(R.id.email_mandatory).setVisibility(View.VISIBLE);

                } else {
                    EmailIdEditText.setEnabled(false);
                    EmailIdEditText.setClearIconVisible(false);
                    if(isEmailNull)
                        EmailIdEditText.setText(Engage.myFullName);
                    findViewById(R.id.email_mandatory).setVisibility(View.GONE);
                }
            } else {
                // A valid stored email is shown read-only. Any other value hides the whole email
                // row.
                if (Utility.isValidEmail(getUserEmail())) {
                    email_layout.setVisibility(View.VISIBLE);
                    EmailIdEditText.setVisibility(View.VISIBLE);
                    EmailIdEditText.setEnabled(false);
                    EmailIdEditText.setClearIconVisible(false);
                    if(isEmailNull)
                        EmailIdEditText.setText(getUserEmail());
                    findViewById(R.id.email_mandatory).setVisibility(View.GONE);
                } else {
                    email_layout.setVisibility(View.GONE);
                }
            }
        } else {

            // Guests always see a read-only field, holding the email when valid and otherwise the
            // full name.
            email_layout.setVisibility(View.VISIBLE);
            EmailIdEditText.setVisibility(View.VISIBLE);
            EmailIdEditText.setEnabled(false);
            EmailIdEditText.setClearIconVisible(false);
            if (isEmailNull) {
                if (Utility.isValidEmail(getUserEmail())) {
                    EmailIdEditText.setText(getUserEmail());
                } else {
                    EmailIdEditText.setText(Engage.myFullName);
                }
            }
            findViewById(R.id.email_mandatory).setVisibility(View.GONE);
        }


        // Builds whose package name contains this substring hide both phone fields.
        if (getPackageName().contains("watsonline")) {
            findViewById(R.id.edit_phone_txt).setVisibility(View.GONE);
            findViewById(R.id.edit_mobile_phone_txt).setVisibility(View.GONE);
        } else {
            findViewById(R.id.edit_phone_txt).setVisibility(View.VISIBLE);
            String workPhone = "";
            String workMobile = "";

            if (((EditText) findViewById(R.id.edit_phone_txt)).getText().toString().isEmpty()) {
                // Uses the user's work phone, falling back to the saved "work_phone". The chosen
                // value is written back to the preference even when empty.
                workPhone = getMyWorkPhone();
                if (workPhone.isEmpty())
                    workPhone = pulsePref.getString("work_phone", "");
                ((EditText) findViewById(R.id.edit_phone_txt)).setText(workPhone);
                SharedPreferences.Editor editor = pulsePref.edit();
                editor.putString("work_phone", workPhone);
                editor.commit();
            }


            findViewById(R.id.edit_mobile_phone_txt).setVisibility(View.VISIBLE);
            if (((EditText) findViewById(R.id.edit_mobile_phone_txt)).getText().toString().isEmpty()) {
                // Mobile works the same way, using the user's work mobile and the "work_mobile"
                // preference.
                workMobile = getMyWorkMobile();
                if (workMobile.isEmpty())
                    workMobile = pulsePref.getString("work_mobile", "");
                ((EditText) findViewById(R.id.edit_mobile_phone_txt)).setText(workMobile);
                SharedPreferences.Editor editor = pulsePref.edit();
                editor.putString("work_mobile", workMobile);
                editor.commit();

            }
        }

        {
            // The terms layout is hidden on every refresh and its listener is cleared. Unless
            // something else shows it again, the terms check in handleNameChange never blocks a
            // save.
            tosCheckBox.setOnCheckedChangeListener(null);
            tosCheckboxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing here. It is called after a successful photo upload with this activity.
     */
    protected void sendFBEvent(String FBEventString, MAChangePhotoScreen MAChangePhotoScreen) {
    }

    /**
     * Does nothing here. It receives the analytics labels for upload success and failure.
     */
    protected void sendEventOnScreen(String sendena_edit_my_profile_image, String profile_edits, String server_response_failure, String user_profile_upload_failure) {

    }

    /**
     * Does nothing here. It is called when the photo chooser dialog opens.
     */
    protected void sendScreenName() {

    }

    /**
     * Clears the header image.
     */
    protected void setheaderbarImage(ImageView viewById) {
        viewById.setImageDrawable(null);
    }

    @Override
    public void startActivity(Intent intent) {
        boolean flag = false;

        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {

            String packagename = intent.getStringExtra("com.android.browser.application_id");
            if (TextUtils.equals(getApplicationContext().getPackageName(), packagename)) {
                Uri data = intent.getData();
                // A view intent without data is dropped without starting anything.
                if (data==null)return;
                String url1 = data.toString().trim();

                SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get());
                String title = pref.getString("terms_of_service_title", ConfigurationCache.tosTitle);
                if (url1.trim().equalsIgnoreCase(title.trim())) {
                    Intent webViewintent = new Intent(((MAChangePhotoScreen) _instance.get()).getApplicationContext(),
                            MAWebView.class);
                    webViewintent.putExtra("fromTOS", true);
                    webViewintent.putExtra("title", title);
                    isActivityPerformed = true;
                    // NEW_TASK is needed because the intent is built from the application context
                    // rather than an activity.
                    webViewintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This call passes through this override again. The new intent is not a view
                    // intent, so it goes straight to super.startActivity.
                    startActivity(webViewintent);
                    flag = true;
                }

            } else {
                flag = false;
            }
        } else {
            flag = false;
        }

        if (!flag) {
            try {
                isActivityPerformed = true;
                super.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MAToast.makeText((Context) _instance.get(), getString(R.string.url_app_not_available), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Can be called repeatedly; it dismisses only a dialog that exists and is showing.
     */
    private void dismissPhotoDialog() {
        if (photoDialog2 != null && photoDialog2.isShowing()) {
            photoDialog2.dismiss();

        }
    }

    /**
     * Opens the in-app gallery for images only, with an empty pre-selection list and request code
     * 3, then plays the slide-from-bottom transition. Without mounted storage it only shows a
     * toast.
     */
    private void openGallery() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            Intent galleryIntent = getGalleryIntent();
            galleryIntent.putExtra("mediatType", "image");
            ArrayList<String> selectedList = new ArrayList<>();
            galleryIntent.putExtra("selected_list", selectedList);
            isActivityPerformed = true;
            galleryIntent.setAction("mangoapps.ACTION_PICK");
            startActivityForResult(galleryIntent, 3);
            UiUtility.startActivityTransitionFromBottom((Activity) _instance.get());
        } else {
            Utility.showHeaderToast((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    private String getUserEmail() {
        // Returns the email that Utility.getUserEmailID reports for this context. The email
        // prefill code checks it with isValidEmail before showing it.
        return Utility.getUserEmailID((Context) _instance.get());
    }

    private String getMyWorkMobile() {
        // Returns "" rather than null, mirroring getMyWorkPhone, so the comparisons and prefill
        // stay null-free.
        return Engage.myUser != null && Engage.myUser.getWorkMobile() != null ? Engage.myUser.getWorkMobile() : "";
    }

    protected void updateProfilePicture(String path) {
        profileImageView.setImageURI(Uri.parse(path));
    }
}
