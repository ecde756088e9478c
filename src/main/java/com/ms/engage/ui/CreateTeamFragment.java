/*
 * Drives the first page of a team create or edit form: name and description with live character
 * counters, a profile picture, a permission level, a default membership role and, for "PRJ" teams
 * only, start and completion dates. When the parent AddEditTeamScreen holds a project, the form is
 * prefilled from it. A picture travels from camera (request 205) or gallery (request 3) to a crop
 * screen (request 9), then as a what-2/arg1 -169 message through the parent's handler into
 * handleUI. handleUI queues the upload, and onUploadFileHandled stores the returned URL in the
 * image view's tag. The parent reads the form through validate and getData and can watch the
 * public isDirty and isPhotoUploading flags.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.PreferenceHtmlUtils;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomClearEditText;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextDrawable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener for the form rows and the photo dialog, and as upload
 * listener, so most callbacks come back into this class and share its fields.
 */
@SuppressLint("ValidFragment")
public class CreateTeamFragment extends Fragment implements View.OnClickListener, IFileUploadListener {

    SimpleDraweeView roundedImageView;
    CustomClearEditText teamNameEdit;
    TextView teamNameCountView;
    /**
     * True after "take photo" and false after "choose file", so onRequestPermissionsResult knows
     * which action to resume once the requested permission is granted.
     */
    boolean isCameraPending = false;
    CustomClearEditText descriptionEdit;
    TextView descriptionCountView;
    TextView permissionView;
	public static final String Tag = "CreateTeamFragment";
	/**
	 * Weak reference to this fragment, created at the start of onCreateView. It must exist before
	 * any click listener is registered or any upload is queued, because both take the fragment
	 * through _instance.get().
	 */
	public WeakReference _instance;
	/**
	 * Filled lazily by getParentActivity. getCropImageIntent and onRequestPermissionsResult read
	 * the field directly, so they rely on onCreateView having set it.
	 */
	protected AddEditTeamScreen parentActivity;
    private View rootView;
    /**
     * Path, byte size as text, and file name of the picture being processed. Each stage overwrites
     * them: capture or gallery, then crop, then optional compression before upload.
     */
    private String imagePath, imageSize, imageName;
    private AppCompatDialog photoDialog;
	/**
	 * Target file handed to the camera intent. onActivityResult for request 205 reads its path and
	 * length.
	 */
	private File captureFile;
    /**
     * Preselected row for whichever choice dialog opens next. The permission and membership
     * dialogs both recompute it from their view's current text before showing.
     */
    int selectedIndex = 0;

    /**
     * Safe to call when the dialog was never created or is already closed; both are checked first.
     */
    private void dismissDialog() {
		if (photoDialog != null && photoDialog.isShowing())
			photoDialog.dismiss();
	}

	/**
	 * Casts the hosting activity on first use and caches it. Hosting this fragment in any other
	 * activity type fails with a ClassCastException.
	 */
	private AddEditTeamScreen getParentActivity() {
        if (null == parentActivity) parentActivity = (AddEditTeamScreen) getActivity();

		return parentActivity;
	}

	/**
	 * Names the capture file from the current time, such as "IMG_12345.jpg" in the temp docs
	 * folder. The camera is started through the parent activity, so the result reaches the parent
	 * first and arrives here as request code 205. When storage is not mounted, only a toast is
	 * shown.
	 */
	private void launchCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			captureFile = new File(FileUtility.getTempDocsFolder(getParentActivity()),
					"IMG_" + System.currentTimeMillis() + ".jpg");
			Intent intent = Utility.getImageCaptureIntent(getParentActivity(), captureFile);
			// The parent's flag is raised before the external screen starts.
			getParentActivity().isActivityPerformed = true;
            getParentActivity().startActivityForResult(intent, 205);
		} else {
			Utility.showHeaderToast(getParentActivity(), getString(R.string.sdcard_not_mounted_str),
					Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Opens the app's own gallery picker for images with an empty preselection list, under request
	 * code 3. The same mounted-storage check as the camera applies.
	 */
	private void openGallery() {
		String state = Environment.getExternalStorageState();
		Intent galleryIntent = new Intent();
		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {

			galleryIntent = new Intent(getParentActivity(), CustomGalleryActivity.class);
			galleryIntent.putExtra("mediatType", "image");
			galleryIntent.putExtra("selected_list", new ArrayList());

			getParentActivity().isActivityPerformed = true;
			galleryIntent.setAction("mangoapps.ACTION_PICK");
			getParentActivity().startActivityForResult(galleryIntent, 3);
		} else {
			Utility.showHeaderToast(getParentActivity(), getString(R.string.sdcard_not_mounted_str),
					Toast.LENGTH_LONG);
		}
	}
    /**
     * Returns a fresh fragment with no arguments; all setup happens in onCreateView.
     */
    public static CreateTeamFragment getInstance()
	{
		return new CreateTeamFragment();
	}

    /**
     * Builds the crop screen intent. Callers add "imagePath" and "reqCode" extras and launch it
     * with request code 9.
     */
    protected Intent getCropImageIntent()  {
        Intent intent = new Intent(parentActivity, ImageCropActivity.class);
        return intent;
    }

    /**
     * Returns the form as a positional list that callers index by order: trimmed name, trimmed
     * description, image URL tag or "", permission code, membership code, start date in epoch
     * seconds or "", and completion date in epoch seconds or "". For example, a start date at
     * 1,500,000 ms gives "1500". Reading the data also clears isDirty.
     */
    public ArrayList getData() {
        ArrayList alData = new ArrayList();
        alData.add(teamNameEdit.getText().toString().trim());
        alData.add(descriptionEdit.getText().toString().trim());
        // The tag holds the last uploaded or prefilled image URL; without one, the slot is an
        // empty string.
        if(roundedImageView.getTag()!=null){
            alData.add(roundedImageView.getTag() + "");
        }else{
            alData.add("");
        }
        // Matching the label text: public gives "P", private gives "R", and any other text gives
        // "S".
        alData.add(permissionView.getText().toString().equalsIgnoreCase(getString(R.string.public_txt))?"P": permissionView.getText().toString().equalsIgnoreCase(getString(R.string.str_team_private))?"R":"S");
        // The member label gives "M"; any other label, including admin, gives "A".
        alData.add(membershipView.getText().toString().equalsIgnoreCase(getString(R.string.str_member))?"M":"A");
        // The not-specified label means no date. A date view showing text while its Date field is
        // null also yields "".
        if(startDateView.getText().equals(getString(R.string.not_specified))){
            alData.add("");
        }else{
            alData.add(startDate!=null?startDate.getTime()/1000 + "":"");
        }
        if (completionDateView.getText().equals(getString(R.string.not_specified))) {
            alData.add("");
        } else {
            alData.add(completionDate != null ? completionDate.getTime() / 1000 + "" : "");
        }
        Log.d("",""+"getData: " +alData.toString());
        isDirty=false;
        return alData;
    }

    /**
     * Consumes two arg1 values of what-2 messages itself and hands every other message to the
     * parent's handleUIParent.
     */
    public void handleUI(final Message msg){
        if(msg.what == 2){
            switch(msg.arg1){

                // upload the cropped image as the team profile picture
                case -169:
                    // The upload starts from the handler message rather than directly in
                    // onActivityResult.
                    try{

                        // With inJustDecodeBounds set, decoding reads only the width and height
                        // without loading pixels, so the size check stays cheap.
                        BitmapFactory.Options bmpOptions=new BitmapFactory.Options();
                        bmpOptions.inJustDecodeBounds=true;
                        BitmapFactory.decodeFile(imagePath, bmpOptions);
                        int wid=bmpOptions.outWidth,hei=bmpOptions.outHeight;
                        // Compression runs only when a size is known and
                        // checkForProfileFileUploadSize accepts that size and those dimensions.
                        // imagePath then points to the compressed copy, which onUploadFileHandled
                        // may later delete.
                        if(imageSize!=null && FileUtility.checkForProfileFileUploadSize(imageSize,wid,hei)){
                            imagePath = FileUtility.compressImage(getParentActivity(), imagePath);
                        }

                        String uploadUrl = FileUtility.getUploadUrl();
                        // Keeps the configured upload URL up to and including its last slash and
                        // swaps the rest for "fileupload" plus query parameters. For example,
                        // "x/y/upload" becomes "x/y/fileupload?felix_id=...". The user name is
                        // URL-encoded as UTF-8, which is the only source of the caught
                        // UnsupportedEncodingException, and conversation_id is left empty.
                        uploadUrl = uploadUrl.substring(0, uploadUrl.lastIndexOf("/")+1)+"fileupload?felix_id="+Utility.getFelixID(getParentActivity())+
                                "&user_name="+URLEncoder.encode(Engage.myFullName, "UTF-8")+
                                "&get_response=true"+"&upload_type="+"UTP"+"&conversation_id=";
                        String[] args={uploadUrl,imagePath,"DEADBEEF",imageName};
                        // This fragment, taken through _instance, is passed as the
                        // IFileUploadListener that the transaction is built with.
                        UploadTransaction transaction=new UploadTransaction(32, args, (IFileUploadListener)_instance.get(),null);

                        TransactionQManager.getInstance().addUploadProfileToQueue(transaction);
                        // The progress bar shown here is hidden again at the start of
                        // onUploadFileHandled.
                        rootView.findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);

                        isPhotoUploading = true;
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                    break;

                // show an upload error message
                case -183:
                    // obj must be a non-null String here; an empty message shows no toast.
                    String message = (String)msg.obj;
                    if(message.length()!=0){
                        Utility.showHeaderToast(getParentActivity(), message, Toast.LENGTH_SHORT);
                    }
                    break;

                default:
                    getParentActivity().handleUIParent(msg);
                    break;
            }
        }else{
            getParentActivity().handleUIParent(msg);
        }

    }
    /**
     * Receives results forwarded for the picture flow. Any result that is not RESULT_OK, and any
     * unknown request code, goes back to the parent's onActivityParentResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AddEditTeamScreen parentActivity = getParentActivity();
        if(resultCode == Activity.RESULT_OK){

            switch(requestCode){

                // Camera result: the capture file's path, its name (the text after the last slash,
                // such as "IMG_12345.jpg") and its length become the current image before
                // cropping. Exceptions from deleting the last captured image are only printed.
                case 205:
                    if(captureFile!=null){
                        try {
                            FileUtility.deleteLastCapturedImage(getParentActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imagePath = captureFile.getPath();
                        imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                        imageSize = ""+captureFile.length();
                        if((imagePath!=null)){

                            Intent intent = getCropImageIntent();
                            intent.putExtra("imagePath", imagePath);
                            intent.putExtra("reqCode", 9);
                            getParentActivity().startActivityForResult(intent, 9);
                            getParentActivity().isActivityPerformed = true;

                        }else{
                            Utility.showHeaderToast(getParentActivity(), getString(R.string.file_not_accessible),Toast.LENGTH_SHORT);
                        }
                    }
                    break;

                // Gallery result: the loop copies each item in turn, so when several come back,
                // the last one becomes the current image. A missing intent or list shows the
                // not-accessible toast.
                case 3:

                    if(null != data && data.getSerializableExtra("updated_list")!=null){

                        ArrayList<CustomGalleryItem> list = (ArrayList<CustomGalleryItem>)data.getSerializableExtra("updated_list");
                        for(CustomGalleryItem item: list){
                            imagePath=item.sdcardPath;
                            imageSize=item.fileSize;
                            imageName=item.fileName;
                        }

                        if((imagePath!=null)){
                            Intent intent = getCropImageIntent();
                            intent.putExtra("imagePath", imagePath);
                            intent.putExtra("reqCode", 9);
                            getParentActivity().startActivityForResult(intent, 9);
                            getParentActivity().isActivityPerformed = true;
                        }else{
                            Utility.showHeaderToast(getParentActivity(), getString(R.string.file_not_accessible),Toast.LENGTH_SHORT);
                        }

                    }else{
                        Utility.showHeaderToast(getParentActivity(), getString(R.string.file_not_accessible),Toast.LENGTH_SHORT);
                    }
                    break;

                // Crop result: the returned path, size and name replace the current ones before
                // the -169 upload message is posted. With no intent data, an existing imagePath
                // from the earlier step is uploaded instead. With no data and no path, nothing
                // happens.
                case 9:
                    if((data!=null)){

                        imagePath = data.getStringExtra("imagePath");
                        imageSize = data.getStringExtra("imageSize");
                        imageName = data.getStringExtra("imageName");

                        if((imagePath!=null))
                        {
                            Message msg = getParentActivity().mHandler.obtainMessage(2, -169, -169, imagePath);
                            getParentActivity().mHandler.sendMessage(msg);
                        }else{
                            Utility.showHeaderToast(getParentActivity(), getString(R.string.file_not_accessible),Toast.LENGTH_SHORT);
                        }
                    }else if((imagePath!=null)){
                        Message msg = getParentActivity().mHandler.obtainMessage(2, -169, -169, imagePath);
                        getParentActivity().mHandler.sendMessage(msg);
                    }
                    break;

                default:
                    parentActivity.onActivityParentResult(requestCode, resultCode, data);
                    break;
                }

        }else{
            parentActivity.onActivityParentResult(requestCode, resultCode, data);
        }
    }

    /**
     * One handler for every form row and for the photo dialog's options, dispatched by view id.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.profile_img_view_layout) {
                // When Utility.canShowImage refuses, an alert replaces the photo dialog. Otherwise
                // the dialog's two options are wired back to this fragment.
                if(!Utility.canShowImage(getParentActivity())){
                    UiUtility.showAlertDialog(getParentActivity(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                }else{
                    photoDialog = UiUtility.showTakePhotoLibraryDialog(getParentActivity());
                    photoDialog.findViewById(R.id.take_photo_layout).setOnClickListener((CreateTeamFragment)_instance.get());
                    photoDialog.findViewById(R.id.choose_file_layout).setOnClickListener((CreateTeamFragment)_instance.get());
                }

        } else if (id == R.id.permission_layout) {

                // The dialog is built only while the hosting activity is not finishing; getContext
                // is cast to Activity for that check.
                if(!((Activity) getContext()).isFinishing()) {
                    CharSequence[] arrName = null;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(getString(R.string.permission));
                    builder.setIcon(0);
                    builder.setCancelable(true);

                    // Index order must match the order of arrName: public 0, private 1, secret 2.
                    // Text matching none of these keeps the previous selectedIndex.
                    if(getString(R.string.public_txt).equalsIgnoreCase(permissionView.getText().toString())) {
                        selectedIndex = 0;
                    }else if(getString(R.string.str_team_private).equalsIgnoreCase(permissionView.getText().toString())) {
                        selectedIndex = 1;
                    } else if (getString(R.string.str_secret).equalsIgnoreCase(permissionView.getText().toString())) {
                        selectedIndex = 2;
                    }
                    final String teamTypeName = getParentActivity().teamTypeName;

                    // When editing, the secret option appears if the project is already secret, or
                    // if the user may create secret groups ("GRP") or secret projects ("PRJ").
                    // "DEP" gets two department-worded options, and anything else gets public and
                    // private only.
                    if (getParentActivity().project != null) {

                        if (getParentActivity().project.isSecret || (Engage.canCreateSecretGroup && getParentActivity().whichTeam.equalsIgnoreCase("GRP")) || (Engage.canCreateSecretProject && getParentActivity().whichTeam.equalsIgnoreCase("PRJ"))) {
                            // Each option is rendered as HTML: a bold title, then a small
                            // description with teamTypeName substituted. The secret text takes the
                            // name three times, and the department texts take it twice.
                            arrName = new CharSequence[]{PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_public_permission), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.public_txt) + "</b><br><small>"), "</small></br><br></br>", KUtility.INSTANCE), PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_private_permission), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_team_private) + "</b><br><small>"), "</br></small><br></br>", KUtility.INSTANCE), PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_secret_permission), new Object[]{teamTypeName, teamTypeName, teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_secret) + "</b><br><small>"), "</small></br><br></br>", KUtility.INSTANCE)};
                        } else if (getParentActivity().whichTeam.equalsIgnoreCase("DEP")) {
                            arrName = new CharSequence[]{PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_department_public_permission), new Object[]{teamTypeName,teamTypeName}, new StringBuilder("<b>" + getString(R.string.public_txt) + "</b><br><small>"), "</small></br><br></br>", KUtility.INSTANCE), PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_department_private_permission), new Object[]{teamTypeName,teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_team_private) + "</b><br><small>"), "</br></small><br></br>", KUtility.INSTANCE)};
                        } else {
                            arrName = new CharSequence[]{PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_public_permission), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.public_txt) + "</b><br><small>"), "</small></br><br></br>", KUtility.INSTANCE), PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_private_permission), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_team_private) + "</b><br><small>"), "</br></small><br></br>", KUtility.INSTANCE)};
                        }
                    } else {
                        // For a new team, the same rules apply without the existing project's
                        // secret flag.
                        if ((Engage.canCreateSecretGroup && getParentActivity().whichTeam.equalsIgnoreCase("GRP")) || (Engage.canCreateSecretProject && getParentActivity().whichTeam.equalsIgnoreCase("PRJ"))) {
                            arrName = new CharSequence[]{PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_public_permission), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.public_txt) + "</b><br><small>"), "</small></br><br></br>", KUtility.INSTANCE), PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_private_permission), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_team_private) + "</b><br><small>"), "</br></small><br></br>", KUtility.INSTANCE), PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_secret_permission), new Object[]{teamTypeName, teamTypeName, teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_secret) + "</b><br><small>"), "</small></br><br></br>", KUtility.INSTANCE)};
                        } else if (getParentActivity().whichTeam.equalsIgnoreCase("DEP")) {
                            arrName = new CharSequence[]{PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_department_public_permission), new Object[]{teamTypeName,teamTypeName}, new StringBuilder("<b>" + getString(R.string.public_txt) + "</b><br><small>"), "</small></br><br></br>", KUtility.INSTANCE), PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_department_private_permission), new Object[]{teamTypeName,teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_team_private) + "</b><br><small>"), "</br></small><br></br>", KUtility.INSTANCE)};
                        } else {
                            arrName = new CharSequence[]{PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_public_permission), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.public_txt) + "</b><br><small>"), "</small></br><br></br>", KUtility.INSTANCE), PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_private_permission), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_team_private) + "</b><br><small>"), "</br></small><br></br>", KUtility.INSTANCE)};
                        }
                    }

                    // The tapped row is handed to TeamTypeClickListener, which is given this
                    // fragment.
                    builder.setSingleChoiceItems(arrName, selectedIndex, new TeamTypeClickListener(this));
                    builder.create().show();

                }

        } else if (id == R.id.membership_layout) {

                if(!((Activity) getContext()).isFinishing()) {
                    CharSequence[] arrName = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(getString(R.string.str_default_membership));
                    builder.setIcon(0);
                    builder.setCancelable(true);

                    // The member label preselects row 0; any other label preselects the admin row,
                    // 1.
                    if(getString(R.string.str_member).equalsIgnoreCase(membershipView.getText().toString())){
                        selectedIndex = 0;
                    }else{
                        selectedIndex = 1;
                    }
                    final String teamTypeName = getParentActivity().teamTypeName;

                    arrName = new CharSequence[]{PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_membership_member), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_member) + "</b><br><small>"), "</br></small><br></br>", KUtility.INSTANCE), PreferenceHtmlUtils.formatToHtml(getString(R.string.str_create_team_membership_admin), new Object[]{teamTypeName}, new StringBuilder("<b>" + getString(R.string.str_admin) + "</b><br><small>"), "</br></small><br></br>", KUtility.INSTANCE)};

                    // Role choices go to TeamRoleSelectListener, which is also given this
                    // fragment.
                    builder.setSingleChoiceItems(arrName, selectedIndex, new TeamRoleSelectListener(this));
                    builder.create().show();

                }

        } else if (id == R.id.start_date_time_view_layout) {
                // Date-only picker for the start date. It opens on the current start date or on
                // createdTime. The minimum is createdTime only when the project had no start date;
                // otherwise it is 0, so an existing earlier date stays reachable. Clear is offered
                // only when a date is shown.
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(new SlideDateTimeListener() {
                            @Override
                            public void onDateTimeClear() {
                                startDate = null;
                                startDateView.setText(getString(R.string.not_specified));

                            }

                            @Override
                            public void onDateTimeSet(Date date) {
                                String formattedDate = TimeUtility.getFormatForEventDate(date.getTime());
                                startDate = date;
                                startDateView.setText(formattedDate);
                                isDirty = true;
                            }

                            @Override
                            public void onDateTimeCancel() {

                            }
                        })
                        .setInitialDate((startDate == null) ? new Date(createdTime) : startDate)
                        .setMinDate((originalStartDate == null) ? createdTime : 0)
                        .setShowClear(!startDateView.getText().toString().equalsIgnoreCase(getString(R.string.not_specified)))
                        .setShowDateOnly(true)
                        .build()
                        .show();

        } else if (id == R.id.completion_date_time_view_layout) {
                // Mirrors the start picker for the completion date, using originalCompletionDate
                // for the minimum rule.
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(new SlideDateTimeListener() {
                            @Override
                            public void onDateTimeClear() {
                                completionDate = null;
                                completionDateView.setText(getString(R.string.not_specified));

                            }

                            @Override
                            public void onDateTimeSet(Date date) {
                                String formattedDate = TimeUtility.getFormatForEventDate(date.getTime());
                                completionDate = date;
                                completionDateView.setText(formattedDate);
                                isDirty = true;
                            }

                            @Override
                            public void onDateTimeCancel() {

                            }
                        })
                        .setInitialDate((completionDate == null) ? new Date(createdTime) : completionDate)
                        .setMinDate((originalCompletionDate == null) ? createdTime : 0)
                        .setShowClear(!completionDateView.getText().toString().equalsIgnoreCase(getString(R.string.not_specified)))
                        .setShowDateOnly(true)
                        .build()
                        .show();
        } else if (id == R.id.take_photo_layout) {
                // Marks the camera as the pending action before asking for permission, so
                // onRequestPermissionsResult can launch it after a grant.
                dismissDialog();
                isCameraPending = true;
                if (PermissionUtil.checkCameraPermission(getParentActivity())) {
                    launchCamera();
                } else PermissionUtil.askCameraStatePermission(getParentActivity());

        } else if (id == R.id.choose_file_layout) {
                // The view's tag is expected to hold a string resource id. Only the choose-photo
                // id opens the gallery; a missing tag becomes -1 and does nothing beyond closing
                // the dialog.
                isCameraPending = false;
                int msgId = -1;
                if (v.getTag() != null)
                    msgId = (int) v.getTag();
                dismissDialog();
                if (msgId == R.string.choose_photo_txt) {
                    if (PermissionUtil.checkStoragePermission(getParentActivity()))
                        openGallery();
                    else PermissionUtil.askStorageStatePermission(getParentActivity());

                }

        } else if (id == R.id.option_cancel) {
                dismissDialog();
		}
	}


	/**
	 * Order matters: _instance is created before any listener uses it, and parentActivity is
	 * cached before later steps read the parent's whichTeam and project.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        _instance = new WeakReference(this);
		rootView = inflater.inflate(R.layout.create_team_fragment_one, container, false);
        parentActivity = getParentActivity();

        // Reset on every view creation; the date pickers use it as their default and minimum.
        createdTime = System.currentTimeMillis();

        teamNameEdit = (CustomClearEditText) rootView.findViewById(R.id.team_name);
        teamNameCountView = (TextView) rootView.findViewById(R.id.team_name_count_view);
        // Counters start at the field limits of 50 and 2000 characters.
        teamNameCountView.setText(String.format(getString(R.string.str_char_left), String.valueOf(50)));
        descriptionEdit = (CustomClearEditText) rootView.findViewById(R.id.team_description);
        descriptionCountView = (TextView) rootView.findViewById(R.id.team_description_count_view);
        descriptionCountView.setText(String.format(getString(R.string.str_char_left), String.valueOf(2000)));

        teamNameEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Shows 50 minus the untrimmed length, so leading and trailing spaces count. For
                // example, 12 characters display "38" plus the characters-left text.
                // Whitespace-only text hides the counter.
                if(teamNameEdit.getText().toString().trim().length()!=0){
                    teamNameCountView.setVisibility(View.VISIBLE);
                    teamNameCountView.setText(new StringBuilder().append(50-s.length()).append(" " + teamNameCountView.getResources().getString(R.string.character_left_str)).toString());
                }else{
                    teamNameCountView.setVisibility(View.GONE);
                }
            }

        });

        descriptionEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same counting with the 2000-character limit: 150 characters display "1850".
                if(descriptionEdit.getText().toString().trim().length()!=0){
                    descriptionCountView.setVisibility(View.VISIBLE);
                    descriptionCountView.setText(new StringBuilder().append(2000-s.length()).append(" " + descriptionCountView.getResources().getString(R.string.character_left_str)).toString());
                }else{
                    descriptionCountView.setVisibility(View.GONE);
                }
            }

        });

        roundedImageView = (SimpleDraweeView)rootView.findViewById(R.id.rounded_image);
        rootView.findViewById(R.id.profile_img_view_layout).setOnClickListener((CreateTeamFragment)_instance.get());
        permissionView = (TextView) rootView.findViewById(R.id.permission_view);
        rootView.findViewById(R.id.permission_layout).setOnClickListener((CreateTeamFragment)_instance.get());
        membershipView = (TextView)rootView.findViewById(R.id.membership_view);
        startDateView = (TextView)rootView.findViewById(R.id.start_date_time_view);
        completionDateView = (TextView)rootView.findViewById(R.id.completion_date_time_view);
        dateTimeLayout = (LinearLayout)rootView.findViewById(R.id.date_time_view_layout);
        // Date rows are shown and clickable only for "PRJ". Other types hide them together with
        // their separator.
        if (getParentActivity().whichTeam.equalsIgnoreCase("PRJ")) {
            dateTimeLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.start_date_time_view_layout).setOnClickListener((CreateTeamFragment) _instance.get());
            rootView.findViewById(R.id.completion_date_time_view_layout).setOnClickListener((CreateTeamFragment) _instance.get());
        } else {
            dateTimeLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.sep_view2).setVisibility(View.GONE);

        }
        // "DEP" teams have no default-membership row.
        if (getParentActivity().whichTeam.equalsIgnoreCase("DEP"))
            rootView.findViewById(R.id.membership_layout).setVisibility(View.GONE);
        else {
            rootView.findViewById(R.id.membership_layout).setOnClickListener((CreateTeamFragment) _instance.get());
            rootView.findViewById(R.id.membership_layout).setVisibility(View.VISIBLE);
        }

        // Edit mode: copies the existing project into the form.
        if(getParentActivity().project!=null){
            teamNameEdit.setText(getParentActivity().project.name);
            descriptionEdit.setText(getParentActivity().project.description);

            // Projects with their own photo load its HD URL with spaces replaced by "%20".
            // Projects with a default photo instead get a text placeholder built from
            // iconProperties.
            if (!getParentActivity().project.hasDefaultPhoto) {
                String url = Utility.convertToHDImage(getParentActivity().project.profileImageUrl);
                if (url != null) {
                    url = url.replaceAll(" ","%20");
                    roundedImageView.setImageURI(Uri.parse(url));
                } else {
                    roundedImageView.setImageURI(Uri.EMPTY);
                }
            } else {
                roundedImageView.setImageURI(Uri.EMPTY);
                if (getParentActivity().project.iconProperties != null && !getParentActivity().project.iconProperties.isEmpty()) {
                    try {
                        // iconProperties is split on ':' into background colour, text colour and
                        // name, in that order. Fewer than three parts or an unparsable colour
                        // throws and is swallowed, leaving the image empty.
                        String[] arr = getParentActivity().project.iconProperties.split(":");
                        String bgColor = arr[0];
                        String stringColor = arr[1];
                        String name = arr[2];
                        roundedImageView.getHierarchy().setPlaceholderImage(
                                TextDrawable.createDrawable(getParentActivity(), name, 60.0, Color.parseColor(stringColor), 150, Color.parseColor(bgColor)));
                    } catch (Exception e) {
                    }
                }
            }
            // Seeding the tag with the stored URL makes getData return the current picture unless
            // a new upload replaces it.
            roundedImageView.setTag(getParentActivity().project.profileImageUrl);

            // Secret takes precedence over private; neither flag means public.
            if(getParentActivity().project.isSecret) {
                permissionView.setText(getString(R.string.str_secret));
            }else if(getParentActivity().project.isPrivate) {
                permissionView.setText(getString(R.string.str_team_private));
            }else{
                permissionView.setText(getString(R.string.public_txt));
            }
            if(getParentActivity().project.defalutMembership.equals("M")) {
                membershipView.setText(R.string.str_member);
            } else {
                membershipView.setText(R.string.str_admin);
            }

            if(getParentActivity().project.defalutMembership.equals("M")){
                membershipView.setText(R.string.str_member);
            }else{
                membershipView.setText(R.string.str_admin);
            }

            // Stored dates are millisecond strings. The original copies relax the pickers' minimum
            // date so existing values remain selectable.
            if(getParentActivity().project.startDate!=null){
                startDate = new Date(Long.valueOf(getParentActivity().project.startDate));
                originalStartDate = new Date(Long.valueOf(getParentActivity().project.startDate));
                String formattedDate = TimeUtility.getFormatForEventDate(startDate.getTime());
                startDateView.setText(formattedDate);
            }

            if(getParentActivity().project.completionDate!=null){
                completionDate = new Date(Long.valueOf(getParentActivity().project.completionDate));
                originalCompletionDate = new Date(Long.valueOf(getParentActivity().project.completionDate));
                String formattedDate = TimeUtility.getFormatForEventDate(completionDate.getTime());
                completionDateView.setText(formattedDate);
            }
            // Prefilling leaves the form marked unchanged.
            isDirty=false;
        }

		return rootView;
	}

    /**
     * Only request code 1000 is examined. The first permission that wants a rationale, or that is
     * still denied (which also opens the settings dialog), stops the loop as not permitted. A
     * grant is recognised only when every entry is granted, and an empty array stays not
     * permitted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        boolean is_permitted = false;
        switch (requestCode) {
            case 1000:
                for (int i = 0; i < permissions.length; i++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permissions[i])) {
                        is_permitted = false;
                        break;
                    } else if (ContextCompat.checkSelfPermission(parentActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtil.showPermissionDialogSetting(parentActivity, permissions[i], false);
                        is_permitted = false;
                        break;
                    } else is_permitted = true;
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant resumes whichever action was pending: camera when isCameraPending is true,
        // otherwise the gallery.
        if (is_permitted) {
            if (isCameraPending)
                launchCamera();
            else
                openGallery();
        }
    }
    /**
     * Start notifications need no handling here.
     */
    @Override
	public void OnUploadStarted(Object obj,Object data) {
	}

    /**
     * Returns null; this listener has no cached response to offer.
     */
    public MResponse cacheModified(MTransaction transaction)
    {
        return null;
    }

    /**
     * Handles the upload response. Only the "hashtable" response type is parsed, and its
     * "extra_info" entry must be a JSON string. A profile URL that is present and differs from the
     * error text is shown in HD, and the raw URL is kept in the tag for getData. Other outcomes
     * post a -183 message carrying the server's "errorMsg" or a default text.
     */
    @Override
    public void onUploadFileHandled(Object obj,Object responceType) {
        rootView.findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);

        try {
            String responseType = ( String ) responceType;
            boolean isHashTable = false;
            if ( responseType != null && responseType.equalsIgnoreCase("hashtable")) {
                isHashTable = true;
            }

            if (isHashTable) {

                Hashtable result = ( Hashtable ) obj;

                if ( result != null ) {
                    String js = (String) result.get("extra_info");

                    if (js != null && js.trim().length() > 0) {
                        JSONObject jo = new JSONObject(js);
                        // getString throws JSONException when the key is missing, so a response
                        // without the URL key is only logged and posts no message. A detached view
                        // (getView null) takes the error branch.
                        if (getView()!=null && jo.getString(getString(R.string.profile_image_url)) != null && !jo.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
                            new BitmapDrawable(getResources(), Utility.getDrawableFromPath(imagePath));

                            String url = jo.getString(getString(R.string.profile_image_url));
                            roundedImageView.setImageURI(Utility.convertToHDImage(url));
                            roundedImageView.setTag(url);
                            // Only files under the temp folder path are removed, such as
                            // compressed copies; pictures chosen from the gallery stay in place.
                            if (imagePath.contains(getString(R.string.sdcard_temp_folder_path))) {
                                FileUtility.deleteFile(requireContext(), imagePath);
                            }

                        } else {
                            String errorMsg = getString(R.string.img_upload_failed);
                            try {
                                if (jo.getString("errorMsg") != null) {
                                    errorMsg = jo.getString("errorMsg");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Message msg = getParentActivity().mHandler.obtainMessage(2, -183, -183, errorMsg);
                            getParentActivity().mHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = getParentActivity().mHandler.obtainMessage(2,-183, -183, getString(R.string.img_upload_failed));
                        getParentActivity().mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = getParentActivity().mHandler.obtainMessage(2,-183, -183, getString(R.string.img_upload_failed));
                    getParentActivity().mHandler.sendMessage(msg);
                }
            }
        } catch (JSONException e) {
            Log.d("JSONERROR", e.getMessage());
        }

        // Both flags are set whenever the method finishes normally, whether the upload succeeded
        // or failed.
        isPhotoUploading = false;
        isDirty=true;
    }

    /**
     * Public state the parent can read: true from the moment an upload is queued until
     * onUploadFileHandled runs.
     */
    public boolean isPhotoUploading = false;
    LinearLayout dateTimeLayout;
    TextView startDateView, completionDateView, membershipView;
    /**
     * A null startDate or completionDate means no date was chosen. The original values come only
     * from an edited project.
     */
    private Date startDate,completionDate, originalStartDate, originalCompletionDate;
    /**
     * Set by date picks and upload results; cleared by getData and by the edit prefill.
     */
    public boolean isDirty=false;
    long createdTime = System.currentTimeMillis();


    /**
     * Returns false and shows a toast when the trimmed name is empty, when the completion date
     * precedes the start date, or when a completion date is set without a start date. Any other
     * combination, including a start date alone, passes.
     */
    public boolean validate() {
        String startDateString = "", completionDateString = "";
        if(teamNameEdit.getText().toString().trim().length()==0){

            teamNameEdit.requestFocus();
            MAToast.makeText(getParentActivity(), getString(R.string.str_enter_name), Toast.LENGTH_SHORT);
            return false;
        }else {

            // Dates become epoch-second strings, or "" when unset, the same way getData builds
            // them.
            startDateString = startDateView.getText().equals(getString(R.string.not_specified))?"":(startDate!=null?(startDate.getTime()/1000 + ""):"");

            completionDateString = completionDateView.getText().equals(getString(R.string.not_specified))?"":(completionDate!=null?(completionDate.getTime()/1000 + ""):"");
        }

        if (startDateString.isEmpty() && completionDateString.isEmpty()) {
            return true;
        } else if (!completionDateString.isEmpty() && !completionDateView.getText().equals(startDateView.getText()) && completionDateString.compareTo(startDateString) < 0) {
            MAToast.makeText(getParentActivity(), getString(R.string.str_enddate_error), Toast.LENGTH_SHORT);
            return false;
        } else if (!completionDateString.isEmpty() && startDateString.isEmpty()) {
            MAToast.makeText(getParentActivity(), getString(R.string.str_startdate_error), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Failure, cancel and success callbacks are left empty; results reach this fragment through
     * onUploadFileHandled.
     */
    @Override
    public void OnUploadFailure(String error) {
    }

    @Override
    public void OnUploadCancel() {
    }

    @Override
    public void OnUploadSuccess(Object obj) {
    }
}
