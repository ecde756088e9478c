/*
 * Activity screen for the signed-in user's own profile, built on ColleagueProfileView, that adds
 * inline name editing and profile-photo replacement. A name edit starts at the edit button or the
 * keyboard's Done action and runs through saveEditedName, which sends an edit-profile request.
 * cacheModified then posts a what=1 message, and handleUI uses it to refresh feeds and tabs. A
 * photo change runs from the choice dialog through a permission check, then to the camera (request
 * 205) or the gallery (request 3), then to the crop screen (request 9), and finally to a handleUI
 * -169 message that queues the upload. onUploadFileHandled parses the server reply and posts the
 * outcome. The fields imagePath5, imageSize4 and imageName4 carry the chosen image across all of
 * these steps.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IGotColleaguesListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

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
import ms.imfusion.model.MModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as Cache.listener in setListeners so that gotColleaguesData can trigger a refresh.
 * The registration is cleared again in onStop and onDestroy.
 */
public class SelfProfileView extends ColleagueProfileView implements IGotColleaguesListener {
    /**
     * Local path of the image being processed. Gallery, camera and crop results overwrite it, and
     * compression may replace it before upload. After a successful upload it decides whether a
     * temp file is deleted.
     */
    private String imagePath5;
    /**
     * Image size as a decimal string, taken from the gallery item, the captured file length or the
     * crop result. When it is null, the compression check before upload is skipped.
     */
    private String imageSize4;
    /**
     * File name sent as the last upload parameter.
     */
    private String imageName4;
    /**
     * Output file handed to the camera in openCamera. The 205 result reads the capture back from
     * this file, not from the result Intent.
     */
    private File imageFile;
    /**
     * Trimmed text from editName, checked and compared in saveEditedName.
     */
    private String newName;
    /**
     * True while the name field is open. It makes the edit button act as save, and setUserName
     * reads it to pick which view to show.
     */
    private boolean isEditingName = false;
    public AppCompatDialog subMenuDialog;
    /**
     * Records whether the last photo choice was the camera, so onRequestPermissionsResult knows
     * whether to resume the camera or the gallery once permission is granted.
     */
    boolean cameraPending = false;
    /**
     * Weak reference to this activity, assigned in onCreate. Throughout the class it is cast to
     * Context, Activity, BaseActivity or listener types, so it must be set before any of these
     * methods run.
     */
    private WeakReference activityRef9;

    /**
     * Left empty; upload completion is handled in onUploadFileHandled.
     */
    @Override
    public void OnUploadStarted(Object transaction, Object objectid) {

    }

    @Override
    public void OnUploadSuccess(final Object mresponse_object) {

    }

    @Override
    public void OnUploadCancel() {

    }

    @Override
    public void OnUploadFailure(final String download_information) {

    }

    @Override
    protected EngageUser setUser() {
        // Always shows the global signed-in user, never a colleague passed in.
        colleague = Engage.myUser;
        ColleagueProfileView.felixId = Utility.getFelixID((Context) activityRef9.get());
        // ArrayList.clone is a shallow copy. Adding to or removing from colleaguesFeedsList leaves
        // Engage.myWallFeeds unchanged, but the feed objects are shared between the two lists.
        FeedsCache.colleaguesFeedsList = (ArrayList) Engage.myWallFeeds.clone();
        return colleague;
    }

    @Override
    protected boolean setData() {
        // The base class builds the views first; only then is the extra behaviour attached to
        // editName.
        super.setData();
        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the soft keyboard whenever the name field gains focus. The null check
                // guards against the system service being unavailable.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editName, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done saves the same way as tapping the edit button. Returning false leaves
                    // the action unconsumed, so default IME handling still runs.
                    saveEditedName();
                }
                return false;
            }
        });
        return true;
    }

    /**
     * Saves the edited name; it must contain a first and a last name.
     */
    private void saveEditedName() {
        newName = editName.getText().toString().trim();
        // A name needs at least one inner space after trimming. For example, "Alex" and "   " are
        // rejected with a toast and the field stays open, while "Alex Doe" is accepted.
        if (newName.length() == 0 || !newName.contains(" ")) {
            MAToast.makeText((Context) activityRef9.get(), R.string.str_enter_fname_lname, Toast.LENGTH_LONG);
        } else {
            Utility.hideKeyboard((Activity) activityRef9.get());
            isEditingName = false;
            ((ImageView) findViewById(R.id.profile_edit_btn)).setImageDrawable(getResources().getDrawable(R.drawable.editinfo));
            // The comparison ignores case, so "alex doe" against a stored "Alex Doe" counts as
            // unchanged. In that case no request is sent and the label keeps its old text.
            if (!newName.equalsIgnoreCase(colleague.name)) {
                name.setVisibility(View.VISIBLE);
                // The label is updated before the server replies. cacheModified later resets it to
                // Engage.myUser.name, whether the request succeeded or failed.
                name.setText(newName);
                editName.setVisibility(View.GONE);
                // The response comes back to this activity's cacheModified, because the activity
                // is passed as the ICacheModifiedListener.
                RequestUtility.sendEditProfileRequest(new String[]{newName, "yes"}, null, (ICacheModifiedListener) activityRef9.get());
            } else {
                name.setVisibility(View.VISIBLE);
                editName.setVisibility(View.GONE);
            }

            // For app type 6 the tint is skipped. Otherwise the grey tint restores the idle look
            // of the button.
            if (EngageApp.getAppType() != 6)
                ((ImageView) findViewById(R.id.profile_edit_btn)).getDrawable().
                        setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.grey_company_news), PorterDuff.Mode.SRC_ATOP));
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // The edit button and the photo control are set up only when the shown user's id matches
        // the signed-in felix id, compared case-insensitively. allowNameChange and canUploadPhoto
        // come from the base class.
        if (colleague != null && Utility.getFelixID((Context) activityRef9.get()).equalsIgnoreCase(((MModel) colleague).id)) {
            if (allowNameChange) {
                findViewById(R.id.profile_edit_btn).setOnClickListener((View.OnClickListener) activityRef9.get());
            } else {
                findViewById(R.id.profile_edit_btn).setVisibility(View.GONE);
                findViewById(R.id.profile_edit_btn).setOnClickListener(null);
            }
            findViewById(R.id.edit_name_layout).setVisibility(View.VISIBLE);

            if (canUploadPhoto) {
                findViewById(R.id.profile_image1).setVisibility(View.VISIBLE);
                findViewById(R.id.profile_image1).setOnClickListener((View.OnClickListener) activityRef9.get());
            } else {
                findViewById(R.id.profile_image1).setVisibility(View.GONE);
                findViewById(R.id.profile_image1).setOnClickListener(null);
            }
        }
        // Cache.listener is set even when the id check fails. onStop and onDestroy clear it again.
        Cache.listener = (IGotColleaguesListener) activityRef9.get();
    }

    /**
     * This method is used to show appropriate view
     */
    @Override
    protected void setUserName() {
        // Used to restore whichever view matches the current edit state. The cursor is placed
        // after the last character of the name.
        if (isEditingName) {
            editName.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            editName.setText(colleague.name);
            editName.setSelection(colleague.name.length());
            editName.setFocusable(true);
            editName.requestFocus();
        } else {
            editName.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            name.setText(colleague.name);
        }
    }

    /**
     * This method is used to dismiss profile photo upload dialog
     */
    private void dismissPhotoDialog() {
        // The null and isShowing checks make it safe to call this on every branch of onClick.
        if (subMenuDialog != null && subMenuDialog.isShowing()) {
            subMenuDialog.dismiss();
        }
    }

    /**
     * This method is used to open Gallery
     */
    private void openGallery() {
        // Needs mounted external storage, otherwise a toast is shown. The picker is opened for
        // images with an empty preselection, and its result arrives as request code 3.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {

            Intent galleryIntent = new Intent((Context) activityRef9.get(), CustomGalleryActivity.class);
            galleryIntent.putExtra("mediatType", "image");
            galleryIntent.putExtra("selected_list", new ArrayList<CustomGalleryItem>());
            markActivityAsPerformed();
            // The custom pick action is set on the explicit Intent before launch.
            galleryIntent.setAction("mangoapps.ACTION_PICK");
            startActivityForResult(galleryIntent, 3);

        } else {
            Utility.showHeaderToast((Context) activityRef9.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }

    /**
     * This method is used to open camera
     */
    private void openCamera() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File imagesFolder = FileUtility.getTempDocsFolder((Activity) activityRef9.get());
            // Random name in the temp docs folder, for example "IMG_<random>.jpg". Because the
            // path is kept in imageFile, the 205 result can locate the capture.
            imageFile = new File(imagesFolder, "IMG_" + Utility.createRandomFileName() + ".jpg");

            Intent intent = Utility.getImageCaptureIntent((Context) activityRef9.get(), imageFile);

            Utility.openIntentCamerainFrontMode(intent);

            markActivityAsPerformed();
            // The result arrives as request code 205 and is handled in onActivityResult.
            startActivityForResult(intent, 205);
        } else {
            Utility.showHeaderToast((Context) activityRef9.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is passed to the base class unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // gallery pick
                case 3:
                    if (data != null && data.getSerializableExtra("updated_list") != null) {
                        ArrayList<CustomGalleryItem> selected_list = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
                        // If several items come back, the fields end up holding the last item's
                        // values.
                        for (CustomGalleryItem selectedCustomGalleryItem : selected_list) {
                            imagePath5 = selectedCustomGalleryItem.sdcardPath;
                            imageSize4 = selectedCustomGalleryItem.fileSize;
                            imageName4 = selectedCustomGalleryItem.fileName;
                        }
                        if (imagePath5 != null) {
                            // Both the start request code and the "reqCode" extra are 9, so the
                            // cropped image returns to the case 9 branch.
                            Intent cropIntent = getCropImageIntent();
                            cropIntent.putExtra("imagePath", imagePath5);
                            cropIntent.putExtra("reqCode", 9);
                            startActivityForResult(cropIntent, 9);
                            isActivityPerformed = true;
                        } else {
                            Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        }
                    } else {
                        Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                    }
                    break;
                // camera capture
                case 205:
                    if (imageFile != null) {

                        try {
                            // A failure to delete the last captured image is only logged, so
                            // cropping still goes ahead.
                            FileUtility.deleteLastCapturedImage((Activity) activityRef9.get());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        imagePath5 = imageFile.getPath();
                        // The name is the text after the last '/', for example ".../IMG_ab12.jpg"
                        // gives "IMG_ab12.jpg". The size is the file length in bytes as a string,
                        // which is "0" if the file is missing.
                        imageName4 = imagePath5.substring(imagePath5.lastIndexOf("/") + 1);
                        imageSize4 = imageFile.length() + "";
                        if (imagePath5 != null) {
                            Intent cropIntent = getCropImageIntent();
                            cropIntent.putExtra("imagePath", imagePath5);
                            cropIntent.putExtra("reqCode", 9);
                            startActivityForResult(cropIntent, 9);
                            isActivityPerformed = true;
                        } else {
                            Utility.showHeaderToast(getApplicationContext(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        }
                    }

                    break;
                // cropped image
                case 9:
                    if (data != null) {
                        // The crop screen returns the final path, size and name, and these
                        // overwrite the pre-crop values.
                        imagePath5 = data.getStringExtra("imagePath");
                        imageSize4 = data.getStringExtra("imageSize");
                        imageName4 = data.getStringExtra("imageName");
                        if (imagePath5 != null) {
                            // Message what=2 with arg1=-169 routes to the upload branch of
                            // handleUI. That branch reads imagePath5 rather than the message
                            // object.
                            Message message = mHandler.obtainMessage(2, -169, -169, imagePath5);
                            mHandler.sendMessage(message);
                        } else {
                            Utility.showHeaderToast((Context) activityRef9.get(), getString(R.string.file_not_accessible), Toast.LENGTH_SHORT);
                        }
                    } else if (imagePath5 != null) {
                        Message message = mHandler.obtainMessage(2, -169, -169, imagePath5);
                        mHandler.sendMessage(message);
                    }
                    break;
                // custom status
                case 300:
                    // Routed to the -182 branch of handleUI, which refreshes the custom status.
                    Message message = mHandler.obtainMessage(2, -182, -182);
                    mHandler.sendMessage(message);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This method is used to handle click events
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.profile_edit_btn) {
            // The same button toggles between two states: open the field, or save it.
            if (isEditingName) {
                saveEditedName();
            } else {
                isEditingName = true;
                editName.setText(name.getText());
                editName.setSelection(name.getText().length());
                name.setVisibility(View.GONE);
                editName.setVisibility(View.VISIBLE);
                editName.setFocusable(true);
                editName.requestFocus();

                ((ImageView) findViewById(R.id.profile_edit_btn)).setImageDrawable(getResources().getDrawable(R.drawable.done));
                if (EngageApp.getAppType() != 6)
                    ((ImageView) findViewById(R.id.profile_edit_btn)).getDrawable().
                            setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
            }
        } else if (view.getId() == R.id.rprofile_img || view.getId() == R.id.profile_img || view.getId() == R.id.profile_image1) {
            // Checked before canUploadPhoto, so the alert appears even for users who cannot
            // upload.
            if (!Utility.canShowImage((Context) activityRef9.get())) {
                UiUtility.showAlertDialog((Activity) activityRef9.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                return;
            }
            if (!canUploadPhoto) {
                return;
            }
            // Shows the take-photo or choose-photo dialog. The branches below react to views with
            // these ids, whose tag holds a string resource id.
            subMenuDialog = UiUtility.showTakePhotoLibraryDialog((Activity) activityRef9.get());
            subMenuDialog.setTitle(R.string.str_change_profile_photo);
        } else if (view.getId() == R.id.take_photo_layout) {
            // The tag defaults to -1 when absent. In that case no option matches and only the
            // dialog is closed.
            int stringRes = -1;
            if (view.getTag() != null) {
                stringRes = (int) view.getTag();
            }
            dismissPhotoDialog();
            if (stringRes == R.string.take_photo_txt) {
                // Set before the permission check so that a later grant resumes the camera.
                cameraPending = true;
                if (PermissionUtil.checkCameraPermission((BaseActivity) activityRef9.get())) {
                    openCamera();
                } else {
                    PermissionUtil.askCameraStatePermission((BaseActivity) activityRef9.get());
                }

            }
        } else if (view.getId() == R.id.choose_file_layout) {
            int stringRes = -1;
            if (view.getTag() != null) {
                stringRes = (int) view.getTag();
            }
            dismissPhotoDialog();
            if (stringRes == R.string.choose_photo_txt) {
                // Cleared so that a later grant resumes the gallery instead.
                cameraPending = false;
                if (PermissionUtil.checkStoragePermission((Context) activityRef9.get())) {
                    openGallery();
                } else {
                    PermissionUtil.askStorageStatePermission((BaseActivity) activityRef9.get());
                }
            }
        } else if (view.getId() == R.id.option_cancel) {
            dismissPhotoDialog();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Opens the camera or the gallery once all requested permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1000 can set granted; any other code does nothing here, not even call
        // super.
        boolean granted = false;
        checkPermissions:
        {
            if (requestCode == 1000) {
                boolean allGranted = false;
                for (String permission : permissions) {
                    // Leaving the labeled block early keeps granted false. This happens when any
                    // permission needs a rationale or is still denied, and a denied one also opens
                    // the settings dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        break checkPermissions;
                    }
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtil.showPermissionDialogSetting((BaseActivity) activityRef9.get(), permission, false);
                        break checkPermissions;
                    }
                    // allGranted becomes true only if the loop finishes without breaking, so an
                    // empty permissions array leaves it false. For example, a single granted
                    // CAMERA permission gives true, which then opens the camera.
                    allGranted = true;
                }
                granted = allGranted;
            }
        }
        if (granted) {
            if (cameraPending) {
                openCamera();
            } else if (!pendingStoragePermission) {
                openGallery();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Invoked when the system is low on memory.
     */
    @Override
    public void onLowMemory() {

        Log.d("SelfProfileView", "onLowMemory : BEGIN");
        // App-wide low-memory handling runs before the base class's handler.
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d("SelfProfileView", "onLowMemory : END");
    }

    /**
     * This message is used to handle ui events
     */
    @Override
    public void handleUI(Message message) {
        int actionID = message.what;
        // what=1 with arg1=35 and arg2=3 is posted by cacheModified after a successful name
        // change. Any other arg2 with arg1=35 is ignored.
        if (actionID == 1) {
            // name edit request finished
            if (message.arg1 == 35) {
                if (message.arg2 == 3) {
                    new Thread() {
                        @Override
                        public void run() {
                            // Background priority keeps the feed-title rewrite from competing with
                            // the UI thread.
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            FeedsCache.getInstance().updateFeedTitle(Engage.myUser);
                        }
                    }.start();
                    // Users with a default photo get their profile image processed again after the
                    // name change.
                    if (colleague.hasDefaultPhoto) {
                        processColleagueProfileImage();
                    }
                    updateTabDetails();
                }
            } else {
                super.handleUI(message);
            }
        } else if (actionID == 2) {

            int actionType = message.arg1;

            if (actionType == -169) {
                // upload the selected profile image
                try {
                    BitmapFactory.Options bmpOption = new BitmapFactory.Options();
                    // Only the dimensions are decoded, so no bitmap is allocated. If the file
                    // cannot be decoded, outWidth and outHeight are -1.
                    bmpOption.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath5, bmpOption);
                    int width = bmpOption.outWidth;
                    int height = bmpOption.outHeight;
                    if (imageSize4 != null && FileUtility.checkForProfileFileUploadSize(imageSize4, width, height)) {
                        // compressImage returns a new path that replaces imagePath5. The
                        // temp-folder check after upload therefore sees the compressed file's
                        // path.
                        imagePath5 = FileUtility.compressImage((Activity) activityRef9.get(), imagePath5);
                    }
                    // The URL keeps getUploadUrl up to and including its last '/', then appends
                    // the fileupload query. For example, ".../api/upload" becomes
                    // ".../api/fileupload?felix_id=...". The full name is URL-encoded, so "Alex
                    // Doe" is sent as "Alex+Doe". The local path is the second element and the
                    // file name the last.
                    String[] uploadParams = new String[]{FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/") + 1) + "fileupload?felix_id=" + Utility.getFelixID((Context) activityRef9.get()) + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&get_response=true&upload_type=UUP", imagePath5, "DEADBEEF", imageName4};

                    // This activity is the upload listener, and the result comes back through
                    // onUploadFileHandled, which also hides the progress bar shown below.
                    UploadTransaction uploadTransaction = new UploadTransaction(32, uploadParams, (IFileUploadListener) activityRef9.get(), null);
                    TransactionQManager.getInstance().addUploadProfileToQueue(uploadTransaction);
                    ColleagueInfoFragment fragment = (ColleagueInfoFragment) getInfoFragment();
                    if (fragment != null) {
                        fragment.showPicProgressBar(true);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (actionType == -183) {
                // profile image upload result
                String msg = (String) message.obj;
                // When no image URL is known, a placeholder is built from the user name, and the
                // empty URI clears the previous image.
                if (Engage.myUser != null && Engage.myUser.imageUrl != null) {
                    updateProfilePicture(Engage.myUser.imageUrl);
                } else {
                    profileImg.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) activityRef9.get(), colleague));
                    profileImg.setImageURI(Uri.EMPTY);
                }

                // Each -183 message posted in this class carries a non-null string. An empty
                // string shows no toast.
                if (msg.length() != 0) {
                    Utility.showHeaderToast((Context) activityRef9.get(), msg, Toast.LENGTH_SHORT);
                }
            } else if (actionType == -166) {
                // Posted from gotColleaguesData; it reloads the global user and rebuilds the
                // views.
                colleague = Engage.myUser;
                setData();

            } else if (actionType == -182) {
                //update the custom status from here
                if (colleague != null && colleague.id.equals(Utility.getFelixID((Context) activityRef9.get()))) {
                    updateCustomStatus();
                }
            } else {
                super.handleUI(message);
            }
        }
    }

    /**
     * Does nothing while the info fragment is not attached.
     */
    private void updateProfilePicture(String url) {
        ColleagueInfoFragment fragment = (ColleagueInfoFragment) getInfoFragment();
        if (fragment != null) {
            fragment.updateImageURL(url);
        }

    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        HashMap mResponseHash = transaction.mResponse.response;
        // The base class processes the response first. This method acts only on responses it left
        // unhandled.
        MResponse mResponse = super.cacheModified(transaction);
        int transactionID = transaction.requestType;
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                String msg = mResponse.errorString;
                if (msg != null && msg.trim().length() > 0) {
                    // what=-1 with the error text is handed to the handler, which shows it. Blank
                    // errors are dropped.
                    Message message = mHandler.obtainMessage(-1, 0, 0, msg);
                    mHandler.sendMessage(message);
                }
                if (transactionID == 35) {
                    // A failed type-35 request resets the label that saveEditedName set ahead of
                    // the reply.
                    name.setText(Engage.myUser.name);
                }
            } else {
                if (transactionID == 35) {
                    name.setText(Engage.myUser.name);
                    // Triggers the what=1 branch of handleUI, which refreshes feeds and tabs.
                    Message message = mHandler.obtainMessage(1, transactionID, 3);
                    mHandler.sendMessage(message);
                }
            }
        }

        return mResponse;
    }

    @Override
    protected Intent getCropImageIntent() {
        // Overridden so that the crop screen launched from onActivityResult is ImageCropActivity.
        return new Intent((Context) activityRef9.get(), ImageCropActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("SelfProfileView", "onCreate() - begin");
        // Set first, so it is non-null for any overridden method here that runs during
        // super.onCreate.
        activityRef9 = new WeakReference(this);
        super.onCreate(savedInstanceState);
        // The activity stays open only when a user is loaded and it is not being recreated from
        // saved state. Otherwise it closes and sets the active screen position to 1.
        if (colleague != null && savedInstanceState == null) {
            Log.d("SelfProfileView", "onCreate() - end");
        } else {
            finish();
            Utility.setActiveScreenPosition((Context) activityRef9.get(), 1);
        }
    }

    @Override
    protected void onPause() {
        Log.d("SelfProfileView", "onPause() - begin");
        super.onPause();
        Log.d("SelfProfileView", "onPause() - end");
    }

    @Override
    protected void onResume() {
        Log.d("SelfProfileView", "onResume() - begin");
        super.onResume();
        Log.d("SelfProfileView", "onResume() - end");
    }

    @Override
    protected void onDestroy() {
        Log.d("SelfProfileView", "onDestroy() - begin");

        // Writes the shown user back to the global user before teardown.
        Engage.myUser = colleague;
        Cache.listener = null;
        super.onDestroy();

        Log.d("SelfProfileView", "onDestroy() - end");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so that Cache stops calling into a stopped activity. Only setListeners registers
        // it again.
        Cache.listener = null;
    }


    @Override
    public void gotColleaguesData() {
        // Posting through mHandler moves the refresh onto the handler's thread, where it runs as
        // the -166 branch of handleUI.
        Message message = mHandler.obtainMessage(2, -166, -166);
        mHandler.sendMessage(message);
    }

    @Override
    public void onUploadFileHandled(Object mobjectid, Object objectid) {
        // Progress is hidden for every upload outcome, before the reply is examined.
        if (progressDialog_new != null) {
            progressDialog_new.cancel();
        }
        ColleagueInfoFragment fragment = (ColleagueInfoFragment) getInfoFragment();
        if (fragment != null) {
            fragment.showPicProgressBar(false);
        }
        String orgin_tag = (String) objectid;
        // Only replies tagged "hashtable" (any case) are parsed; other tags only hide the
        // progress.
        if (orgin_tag != null && orgin_tag.equalsIgnoreCase("hashtable")) {
            Hashtable download_information = (Hashtable) mobjectid;
            if (download_information == null) {
                Message message = mHandler.obtainMessage(2, -183, -183, getString(R.string.img_upload_failed));
                mHandler.sendMessage(message);
                return;
            }
            // "extra_info" holds the server's JSON reply. A missing or blank reply is reported as
            // the default upload failure.
            String mimage_path = (String) download_information.get("extra_info");
            if (mimage_path != null && mimage_path.trim().length() > 0) {
                JSONObject json = null;
                String mErrorMessage = getString(R.string.img_upload_failed);
                try {
                    json = new JSONObject(mimage_path);
                    // getString throws JSONException when the key is absent. That exception is
                    // logged and a -183 message with the default failure text is sent.
                    if (json.getString(getString(R.string.profile_image_url)) != null && !json.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                        new BitmapDrawable(getResources(), Utility.getDrawableFromPath(imagePath5));
                        String mErrorCode = json.getString(getString(R.string.profile_image_url));
                        if (Engage.myUser != null) {
                            // The stored URL is converted with convertToHDImage, and
                            // hasDefaultPhoto is cleared so later name changes skip the
                            // default-photo processing.
                            Engage.myUser.imageUrl = Utility.convertToHDImage(mErrorCode);
                            Engage.myUser.hasDefaultPhoto = false;
                            updateProfilePicture(Engage.myUser.imageUrl);
                        } else {
                            updateProfilePicture(mErrorCode);
                        }

                        SharedPreferences pref = PulsePreferencesUtility.INSTANCE.get((Context) activityRef9.get());
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("my_profile_url", mErrorCode);
                        // commit writes synchronously and stores the unconverted URL under
                        // "my_profile_url".
                        editor.commit();
                        updateTabDetails();
                        ((SelfProfileView) activityRef9.get()).notifyMenuAdapter();
                        new Thread() {
                            @Override
                            public void run() {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                if (Engage.myUser != null) {
                                    FeedsCache.getInstance().updateFeedImageUrl(Engage.myUser);
                                }
                            }
                        }.start();
                        mErrorMessage = getString(R.string.conv_img_upload_success);
                        // what=-1 with arg1=1 shows the success text through the handler.
                        Message message = mHandler.obtainMessage(-1, 1, 1, mErrorMessage);
                        mHandler.sendMessage(message);

                        // Only files under the temp folder path, such as camera or compressed
                        // copies, are deleted. Gallery originals are kept.
                        if (imagePath5.contains(getString(R.string.sdcard_temp_folder_path))) {
                            FileUtility.deleteFile((Context) activityRef9.get(), imagePath5);
                        }
                        return;
                    }
                    try {
                        // An "errorMsg" from the server replaces the default failure text. If it
                        // is absent, the default text is kept.
                        if (json.getString("errorMsg") != null) {
                            mErrorMessage = json.getString("errorMsg");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message message = mHandler.obtainMessage(2, -183, -183, mErrorMessage);
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    Log.d("JSONERROR", e.getMessage());
                    Message message = mHandler.obtainMessage(2, -183, -183, mErrorMessage);
                    mHandler.sendMessage(message);
                }
            } else {
                Message message = mHandler.obtainMessage(2, -183, -183, getString(R.string.img_upload_failed));
                mHandler.sendMessage(message);
            }
        }

    }


}
