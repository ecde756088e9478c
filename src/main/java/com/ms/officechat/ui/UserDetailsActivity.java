/*
 * Shows either the signed-in user's own profile or the other member of a one-to-one conversation,
 * and lets the signed-in user edit name, mobile, about text, custom status and profile photo.
 * onCreate, or onServiceStartCompleted, resolves the "conv_id" extra against the conversation
 * cache and calls buildUI. buildUI draws what is cached and, when online, asks the server for a
 * fresh card. Server responses (cacheModified), pushes (gotPush) and upload results
 * (onUploadFileHandled) post Messages to mHandler, and handleUI switches on their what/arg1/arg2
 * codes to update the views. A new photo goes from camera or gallery to the crop screen to the
 * upload queue, then back through onUploadFileHandled.
 */
package com.ms.officechat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.util.ArrayUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CacheIntentUtils;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.Phone;
import com.ms.engage.Engage;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.CustomStatusListScreen;
import com.ms.engage.ui.status.CustomStatusScreen;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the push notifier and IM listener registered in onResume, as the click listener for
 * its own views, and as the upload listener handed to UploadTransaction. Every registration passes
 * activityRef26.get() rather than this.
 */
public class UserDetailsActivity extends OfficeChatBaseActivity implements IPushNotifier {
	/**
	 * Cached conversation for convId. In own-profile mode ("-1") this is whatever the cache holds
	 * for that key and may be null, so each use checks it first.
	 */
	private MConversation conversation;
	/**
	 * Profile being shown: Engage.myUser in own-profile mode, otherwise the other member looked up
	 * in MAColleaguesCache.master. It can be null, and onDestroy clears it.
	 */
	private EngageUser user;
	/**
	 * Soft reference to this activity, created in onCreate and again in onServiceStartCompleted.
	 * It must exist before finishWithResult or buildUI runs, because both dereference it.
	 */
	private SoftReference<UserDetailsActivity> activityRef26;
	/**
	 * Value of the "conv_id" extra. "-1" selects own-profile mode; any other value must match a
	 * cached conversation, or the screen finishes.
	 */
	private String convId;
	private TextView customStatusView;
	private TextView presenceStatus;
	/**
	 * Makes profile_edit_btn a toggle: false means the next tap opens the name editor, true means
	 * the next tap saves through saveProfileName.
	 */
	private boolean isNameEditing=false;
	private SimpleDraweeView profileImage;
	private TextView profileName;
	EditText mobileEditText,aboutEditText;
	private EditText nameEditText;
	private AppCompatDialog takePhotoDialog;
	TextView aboutCharCount;
	/**
	 * Set when the camera option is picked. onRequestPermissionsResult uses it after a grant to
	 * choose launchCamera over openGallery.
	 */
	private boolean takePhotoRequested;
	/**
	 * Toggle state for info_edit_btn (mobile editing), kept the same way isNameEditing is for the
	 * name.
	 */
	private boolean isMobileEditing=false;
	/**
	 * Toggle state for abt_edit_btn (about-text editing).
	 */
	private boolean isAboutEditing=false;
	/**
	 * Target file handed to the camera intent; onActivityResult reads it back for request code
	 * 205.
	 */
	private File captureFile;
	/**
	 * Path of the picked image, written by the camera, gallery and crop results, then read (and
	 * possibly replaced by a compressed copy) when handleUI builds the upload.
	 */
	private String imagePath7;
	/**
	 * File size as a decimal string, e.g. "2048" for a 2048-byte file; checked with the image
	 * bounds before compression.
	 */
	private String imageSize5;
	/**
	 * Custom-status options popup opened from onClick and dismissed by MoreOptionClickListener
	 * after either choice.
	 */
	PopupWindow moreOptionsPopup;
	/**
	 * File name part of imagePath7, sent as the last entry of the upload data.
	 */
	private String imageName6;
	private MAToolBar headerToolbar;
	
	/**
	 * Created lazily on the first blocking server error and reused for later ones; alertDialog
	 * holds the dialog most recently built from it.
	 */
	private AlertDialog.Builder alertBuilder;
	private AlertDialog alertDialog;
	private RelativeLayout profileEditLayout = null;
	/**
	 * "status" value from the server's error map. cacheModified resets it on every error and
	 * forwards it with request type 111 failures.
	 */
	private String errorStatus;
	/**
	 * Read once in onCreate, before buildUI. Picks the CustomStatusModel path over the plain
	 * string status path in updateCustomStatus and onClick.
	 */
	private boolean isServerV3;
	
	// Removes the conversation (and the colleague it belongs to) and closes the screen.
	static void deleteConversationAndExit(UserDetailsActivity activity) {
		// The colleague is removed from MAColleaguesCache only when their conversationId equals
		// the deleted conversation's id. Result 1015 is set and the screen closes even when
		// conversation is null and nothing is deleted.
		if(activity.conversation != null){
			Utility.deleteConv((Context) BaseActivity.baseIntsance.get(), 	activity.conversation.id);
			if(activity.user != null && activity.user.conversationId.equals(activity.conversation.id)){
				MAColleaguesCache.getInstance().deleteUser(activity.user.id, activity.activityRef26.get());
			}
		}

		activity.finishWithResult(true, 1015);
	}

	private void buildUI(){
		Log.d("UserDetailsActivity", "buildUI() : BEGIN");

		// Only own-profile mode can be drawn without a cached conversation, so any other id with
		// no cache entry stops here with no views bound.
		if(conversation == null && !convId.equalsIgnoreCase("-1")) {
			Log.d("UserDetailsActivity", "buildUI() : END");
			return;
		}

		// The title starts as the generic info text. "-1" switches it to the profile title and a
		// one-to-one conversation to the user-info title; group conversations keep the default.
		String title = getString(R.string.info_str);
		if(convId.equalsIgnoreCase("-1")){

			title = getString(R.string.str_profile);

		} else if (conversation != null && !conversation.isGroup){

			title = getString(R.string.user_info_str);

		}

		Utility.setOCHeaderBar(headerToolbar, title, activityRef26.get());

		profileName = findViewById(R.id.profileName);
		profileImage = findViewById(R.id.profile_image);
		profileImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		presenceStatus = findViewById(R.id.presence_status);
		profileEditLayout = findViewById(R.id.profile_edit_btn_layout);
		aboutCharCount = findViewById(R.id.about_edit_txt_count);
		customStatusView = findViewById(R.id.custom_status);
		// Own-profile branch: fills the signed-in user's data and wires every edit control.
		if(convId.equalsIgnoreCase("-1")){
			findViewById(R.id.divider1).setVisibility(View.VISIBLE);
			findViewById(R.id.basic_info_header_layout).setVisibility(View.VISIBLE);
			 AnalyticsUtility.sendScreenName("a_my_profile");

			// Engage.myUser may be null, so the name and image steps below check it.
			user = Engage.myUser;

			if(user != null && user.name != null)
				profileName.setText(user.name);


			loadProfileImage();

			showProfileImageEdit();

			// When online, the spinner replaces the info layout until the office-card response
			// comes back through cacheModified as request type 111, which calls setUserInfo.
			// Offline, setUserInfo draws the cached data at once.
			if (Utility.isNetworkAvailable(getApplicationContext())){
				
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
				findViewById(R.id.conv_info_layout).setVisibility(View.GONE);

				// Falls back to Engage.felixId when myUser or its id is missing, so a card is
				// still requested for the signed-in account.
				if(user != null && user.id != null){
					RequestUtility.sendOfficeCardRequest(activityRef26.get(),user.id, false, false, OCCache.responseHandler, null);
				}else {
					RequestUtility.sendOfficeCardRequest(activityRef26.get(), Engage.felixId, false, false, OCCache.responseHandler, null);
				}

			}else{
				 setUserInfo();
			}
			updateCustomStatus();
			findViewById(R.id.status_layout).setOnClickListener(activityRef26.get());
			// Own-profile mode shows and wires the edit buttons that the colleague branch hides
			// with GONE.
			findViewById(R.id.info_edit_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.abt_edit_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.info_edit_btn).setOnClickListener(activityRef26.get());
			findViewById(R.id.abt_edit_btn).setOnClickListener(activityRef26.get());
			
			profileImage.setOnClickListener(activityRef26.get());
			profileEditLayout.findViewById(R.id.profile_edit_btn).setOnClickListener(activityRef26.get());
			profileEditLayout.findViewById(R.id.profile_edit_btn).setVisibility(View.VISIBLE);
			profileEditLayout.findViewById(R.id.profile_edit_btn1).setVisibility(View.INVISIBLE);
			findViewById(R.id.status_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.status_edit_btn1).setVisibility(View.INVISIBLE);

			nameEditText = findViewById(R.id.edit_name_txt);
			Utility.setEmojiFilter(nameEditText);
			// Opens the soft keyboard implicitly whenever the name field gains focus, e.g. after
			// requestFocus in onClick's profile_edit_btn branch.
			nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(nameEditText,
									InputMethodManager.SHOW_IMPLICIT);
						}

					}
				}
			});

			// IME Done saves the name the same way as tapping the done button. Returning false
			// leaves the action unconsumed, so the default editor handling still runs.
			nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						saveProfileName();
					}
					return false;
				}
			});
		}else if(conversation != null && !conversation.isGroup){

			if(conversation != null && conversation.members != null)
			{
				// Needs at least two members to pick the other person; with fewer, only the header
				// is set up.
				if(!conversation.members.isEmpty() && conversation.members.size() >= 2)
				{
					findViewById(R.id.basic_info_header_layout).setVisibility(View.GONE);

					findViewById(R.id.divider1).setVisibility(View.GONE);
					// Picks the member who is not the signed-in user. With members [me, A] the
					// first is felixId, so A at index 1 is used; with [A, me], A at index 0 is
					// kept.
					MMember tempMember = (MMember) conversation.members.get(0);
					if(tempMember.user.id.equals(Engage.felixId))
						tempMember = (MMember) conversation.members.get(1);

					MAColleaguesCache.getInstance();
					// Null when the colleague is not in the master cache. The name and presence
					// are then skipped and loadProfileImage does nothing, but the card request
					// below still goes out for the member id.
					user = (EngageUser) MAColleaguesCache.master.get(tempMember.user.id);

					loadProfileImage();

					if(user != null)
					{
					profileName.setText(user.name);
					
					// Presence is shown only when the picked member is not the signed-in user.
					if(!user.id.equals(Engage.felixId))
						updatePresenceStatus(user.customStatus);
					}

					profileEditLayout.findViewById(R.id.profile_edit_btn).setVisibility(View.GONE);
					profileEditLayout.findViewById(R.id.profile_edit_btn1).setVisibility(View.GONE);
					findViewById(R.id.status_edit).setVisibility(View.GONE);
					findViewById(R.id.status_edit_btn1).setVisibility(View.GONE);

					if (Utility.isNetworkAvailable(getApplicationContext())){
						findViewById(R.id.progress).setVisibility(View.VISIBLE);
						findViewById(R.id.conv_info_layout).setVisibility(View.GONE);
						BaseActivity.baseIntsance.get().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);

						RequestUtility.sendOfficeCardRequest(activityRef26.get(),tempMember.user.id,false, false, OCCache.responseHandler, null);
					}
					else
						setUserInfo();
				}
			}

			AnalyticsUtility.sendScreenName("a_coworker_info");

		}
		Log.d("UserDetailsActivity", "buildUI() : END");
	}
	
			
	/**
	 * Sets isActivityPerformed before finishing. The result code is set only when isResult is
	 * true, so back and home leave the caller's default result.
	 */
	private void finishWithResult(boolean isResult, int resultCode) {
		isActivityPerformed = true;
		if(isResult)
		setResult(resultCode);
		finish();
		UiUtility.endActivityTransition(activityRef26.get());
	}
	
	/**
	 * Leaves edit mode for name, mobile and about together, writing nameText, mobileText and
	 * aboutText back into the read-only views. Callers must fill all three first, as onClick's
	 * info and about branches do. It then clears the mobile and about snapshots so the next edit
	 * starts from fresh values.
	 */
	private void restoreViewsAfterEdit(){
		profileName.setVisibility(View.VISIBLE);
		nameEditText.setVisibility(View.GONE);
		profileName.setText(nameText);
		TextView seprator = findViewById(R.id.mobile_txt);
		seprator.setVisibility(View.VISIBLE);
		seprator.setText(mobileText);
		TextView mobileEditText = findViewById(R.id.mobile_edit_txt);
		mobileEditText.setVisibility(View.GONE);
		seprator = findViewById(R.id.about_txt);
		seprator.setVisibility(View.VISIBLE);
		seprator.setText(aboutText);
		seprator = findViewById(R.id.about_edit_txt);
		seprator.setVisibility(View.GONE);
		aboutCharCount.setVisibility(View.GONE);
		mobileText = null;
		originalMobileText = null;
		aboutText = null;
		originalAboutText = null;
	}

	/**
	 * Last name accepted by saveProfileName, or user.name copied in before restoreViewsAfterEdit.
	 */
	private String nameText;
	/**
	 * Mobile text when editing began; onClick compares against it to decide whether an edit
	 * request is needed.
	 */
	private String originalMobileText;
	private String mobileText;
	/**
	 * About text when editing began; null means no baseline, which suppresses the about edit
	 * request.
	 */
	private String originalAboutText;
	private String aboutText;
	private void saveProfileName ()
	{
		// The name is trimmed first. An empty result shows a toast, puts the displayed name back
		// with the cursor at its end, and leaves isNameEditing true so the editor stays open.
		nameText =  nameEditText.getText().toString().trim();
		if(nameText.length()==0){
			MAToast.makeText(activityRef26.get(), getString(R.string.str_enter_name), Toast.LENGTH_SHORT);
			nameEditText.setText(profileName.getText());
			nameEditText.setSelection(nameEditText.getText().toString().trim().length());
		}else{
			Utility.hideKeyboard(activityRef26.get());
			isNameEditing = false;
			profileImage.setOnClickListener(activityRef26.get());
			((ImageView)profileEditLayout.findViewById(R.id.profile_edit_btn)).setImageDrawable(getResources().getDrawable(R.drawable.editinfo));
		
		// Only own-profile mode sends anything. The comparison ignores case, so changing "ann lee"
		// to "Ann Lee" closes the editor without a request.
		if(convId.equalsIgnoreCase("-1"))
		{
			if(!nameText.equalsIgnoreCase(Engage.myUser.name)){
				// Strips newlines after trimming, e.g. "Ann\nLee" becomes "AnnLee".
				if(nameText.contains("\n")){
					nameText=nameText.replaceAll("\n", "");
		  }
			profileName.setVisibility(View.VISIBLE);
			profileName.setText(nameText);
			nameEditText.setVisibility(View.GONE);

			
		         // Snapshots the current about and mobile texts as both current and original
		         // values so later edit comparisons start from them.
		         aboutText = ((TextView)findViewById(R.id.about_txt)).getText().toString().trim();
		         originalAboutText=aboutText;
		         mobileText = ((TextView)findViewById(R.id.mobile_txt)).getText().toString().trim();
		         originalMobileText=mobileText;
		         // Every edit request carries the whole profile in this order: name, mobile,
		         // email, birthday, about. Unchanged fields are resent as currently displayed.
		         String[] data = { nameText,((TextView) findViewById(R.id.mobile_txt)).getText().toString(),
						 ((TextView) findViewById(R.id.email)).getText().toString(),
						 ((TextView) findViewById(R.id.birthday)).getText().toString(),
						 ((TextView) findViewById(R.id.about_txt)).getText().toString() };
		        
		         RequestUtility.sendOCEditProfileRequest(activityRef26.get(),activityRef26.get(),data, OCCache.responseHandler);
		         
		         
			}else{
				profileName.setVisibility(View.VISIBLE);
				nameEditText.setVisibility(View.GONE);
			}
		}
	}

	}
	
	/**
	 * The name-based placeholder is set before the URL, so it shows while loading and when no
	 * photo applies. Uri.EMPTY is used for a default photo or a missing or empty URL.
	 */
	private void loadProfileImage() {
		if(user != null && profileImage != null){
			profileImage.setVisibility(View.VISIBLE);
			
			GenericDraweeHierarchy hierarchy = profileImage.getHierarchy();
			hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef26.get(), user, (int) getResources().getDimension(R.dimen.profile_image_width)));
			 
			if(!user.hasDefaultPhoto){
				 
				String origImgUrl = user.imageUrl;
				
				if(origImgUrl == null || origImgUrl.length()==0)
				{
					profileImage.setImageURI(Uri.EMPTY);
				}else{

					// Only spaces are escaped, e.g. "a/my photo.jpg" becomes "a/my%20photo.jpg";
					// other characters pass through as they are.
					origImgUrl = origImgUrl.replaceAll(" ", "%20");
					profileImage.setImageURI(Uri.parse(origImgUrl));
				}
			}else
			{
				profileImage.setImageURI(Uri.EMPTY);
			}
		}
	}
	
	private void launchCamera() {
		if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) 
		{			
			// The file name is fixed as "IMG_.jpg", so each capture reuses the same path in the
			// temp docs folder.
			captureFile = new File(FileUtility.getTempDocsFolder(activityRef26.get()), "IMG_" + ".jpg");
			// Request code 205 returns to onActivityResult, which sends the captured file on to
			// the crop screen.
			startActivityForResult(Utility.getImageCaptureIntent(activityRef26.get(), captureFile), 205);
		}else {
			MAToast.makeText(activityRef26.get(),getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Makes the second image view visible and clickable. onClick treats profile_image1 like
	 * profile_image, opening the photo dialog only in own-profile mode.
	 */
	private void showProfileImageEdit() 
	{
		findViewById(R.id.profile_image1).setVisibility(View.VISIBLE);
		findViewById(R.id.profile_image1).setOnClickListener(activityRef26.get());
	}
	
	/**
	 * Shows another user's custom status and presence. The status row appears only when the
	 * "premium_subscribe_pref" setting (true when absent) is on and status is non-empty; otherwise
	 * the row is hidden.
	 */
	private void updatePresenceStatus(String status){
		if(presenceStatus != null)
		{
			presenceStatus.setVisibility(View.VISIBLE);
			// Clears any earlier icon first, so a null user leaves the line without a stale
			// drawable.
			presenceStatus.setCompoundDrawables(null, null, null, null);
			SharedPreferences  prefs = getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
			boolean isCarouselShown = prefs.getBoolean("premium_subscribe_pref",true);
			if ( isCarouselShown && status != null && status.length() != 0) {

				findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
				customStatusView.setText(status);
				customStatusView.setTextColor(getResources().getColor(R.color.black));
				customStatusView.setVisibility(View.VISIBLE);


			}
			else{
				findViewById(R.id.status_layout).setVisibility(View.GONE);
			}

			if(user != null) {
				String activeNowText = getResources().getString(R.string.str_active_now);
				// With a known activeAt, a non-empty formatted time wins, e.g. "Active" + " " +
				// the time text. An empty result falls back to presenceStr for presence 2 or 6,
				// else the active-now text.
				if (user.activeAt != -1) {
					String timeElapsed = TimeUtility.formatActiveAtTime(user.activeAt, false);
					if (timeElapsed.length() != 0) {
						presenceStatus.setText(getResources().getString(R.string.str_active) + " " + timeElapsed);
					} else {
						if (user.presence == 2 || user.presence == 6) {
							presenceStatus.setText(user.presenceStr);
						} else {
							presenceStatus.setText(activeNowText);
						}
					}
					presenceStatus.setTextColor(getResources().getColor(R.color.grey));
					Drawable d = getResources().getDrawable(UiUtility.getPresenceStatusIcon(user));
					Drawable drawable = Utility.scaleDrawable(d, (int) getResources().getDimension(R.dimen.presence_width), (int) getResources()
							.getDimension(R.dimen.presence_width));
					presenceStatus.setCompoundDrawables(drawable, null, null, null);
				} else {
					Drawable d = getResources().getDrawable(UiUtility.getPresenceStatusIcon(user));
					Drawable drawable = Utility.scaleDrawable(d, (int) getResources().getDimension(R.dimen.presence_width), (int) getResources()
							.getDimension(R.dimen.presence_width));
					presenceStatus.setCompoundDrawables(drawable, null, null, null);
					// With activeAt == -1 and presence 2, the invited text is shown; presence 6
					// shows presenceStr; anything else shows active-now.
					if (user.presence == 2) {


						if (user.activeAt == -1) {
							presenceStatus.setText(getResources().getString(R.string.str_invited));
						} else {
							presenceStatus.setText(user.presenceStr);
						}
					} else if (user.presence == 6) {
						presenceStatus.setText(user.presenceStr);
					} else {
						presenceStatus.setText(activeNowText);
					}
					presenceStatus.setTextColor(getResources().getColor(R.color.grey));
				}
			}

		}
	}
	
	/**
	 * Acts only when the flag is set. It clears the flag in memory, then persists the change under
	 * Cache.lock. A database exception is printed and swallowed, so the in-memory flag stays
	 * cleared, and the finally block closes the database.
	 */
	private void clearDefaultPhotoFlag(EngageUser user) {
		if(user.hasDefaultPhoto)
		{
			user.hasDefaultPhoto = false;
			SQLiteDatabase db = null;
			synchronized(Cache.lock){
				try{
				DBManager dbManager = new DBManager(getApplicationContext());
						db = dbManager.getWritableDatabase();
						FollowingColleaguesTable.updateConverstaionHasDefaultPhotoFlag(db,user.id);
					}catch (Exception e) {
						e.printStackTrace();
					}finally {
						if(db != null)
						db.close();
					}
			}
			
		}
	}
	
	private void dismissPhotoDialog()
	{
		if(takePhotoDialog != null && takePhotoDialog.isShowing())
			takePhotoDialog.dismiss();
	}
	
	/**
	 * Swaps the spinner for the info layout and fills it from user. Own-profile mode keeps empty
	 * mobile, email and about rows visible so they can be edited; colleague mode hides them.
	 */
	private void setUserInfo() {

		Log.d("UserDetailsActivity", "setUserInfo() : BEGIN");
		findViewById(R.id.progress).setVisibility(View.GONE);
		findViewById(R.id.conv_info_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.email_btn).setOnClickListener(activityRef26.get());
		findViewById(R.id.mobile_btn).setOnClickListener(activityRef26.get());
		findViewById(R.id.mobile_layout).setOnClickListener(activityRef26.get());
		findViewById(R.id.email_layout).setOnClickListener(activityRef26.get());
		TextView temp = findViewById(R.id.abt_edit_text);
		temp.setText(getString(R.string.about_header).toUpperCase());

		loadProfileImage();

		if(user!=null)
		{
			profileName.setText(user.name);

			// Another user gets presence and no photo-edit view; the signed-in user gets their own
			// status, the photo-edit view and the "about me" header.
			if(!user.id.equals(Engage.felixId)){
				updatePresenceStatus(user.customStatus);
				findViewById(R.id.profile_image1).setVisibility(View.GONE);
			}else{
				updateCustomStatus();
				showProfileImageEdit();
				temp.setText(getString(R.string.about_me));
			}

			// Becomes true when any of mobile, email or about has content. A colleague with none
			// of them has the whole basic-info block hidden.
			boolean flag = false;
			if(user.phone != null && user.phone.size() > 0){
				// only the first mobile number with a value is considered
				for (int i = 0; i < user.phone.size(); i++) {
					if (user.phone.get(i).phoneNumber != null 
							&& (user.phone.get(i).phoneType.equalsIgnoreCase("MOBILE_HOME") 
									|| user.phone.get(i).phoneType.equalsIgnoreCase("MOBILE_WORK"))
							&& user.phone.get(i).phoneNumber.trim().length() > 0) {

						TextView tv = findViewById(R.id.mobile_txt);
						tv.setOnClickListener(activityRef26.get());
						String value = user.phone.get(i).phoneNumber;
						// The first matching mobile entry ends the loop even when its value is
						// rejected. For example, "null" or "555 null" shows nothing and leaves
						// flag false.
						if (!value.equalsIgnoreCase("null") && !value.contains("null")) {
							tv.setText(user.phone.get(i).phoneNumber);
							flag = true;
						}
						break;
					}
				}

				if (!flag) {
					if(!convId.equalsIgnoreCase("-1")){
						findViewById(R.id.mobile_layout).setVisibility(View.GONE);
					}
					findViewById(R.id.mobile_divider).setVisibility(View.GONE);
				}
			}else{
				if(!convId.equalsIgnoreCase("-1")){
					findViewById(R.id.mobile_layout).setVisibility(View.GONE);
				}
				findViewById(R.id.mobile_divider).setVisibility(View.GONE);
			}
			if (user.emailId != null && user.emailId.length() > 0) {
				flag = true;
				TextView tv = findViewById(R.id.email);
				tv.setOnClickListener(activityRef26.get());
				tv.setText(user.emailId.toLowerCase());
			} else {
				if(!convId.equalsIgnoreCase("-1")){
					findViewById(R.id.email_layout).setVisibility(View.GONE);
				}
				findViewById(R.id.email_divider).setVisibility(View.GONE);
			}
			findViewById(R.id.birthday_layout).setVisibility(View.GONE);
			findViewById(R.id.birthday_divider).setVisibility(View.GONE);

			// aboutMe has three cases: non-empty text is shown; an empty string shows the blank
			// placeholder; null hides the section for a colleague but shows the placeholder in
			// own-profile mode.
			if (user.aboutMe != null && user.aboutMe.length() > 0){
				flag = true;
				findViewById(R.id.about_blank_layout).setVisibility(View.GONE);
				TextView tv = findViewById(R.id.about_txt);
				tv.setText(user.aboutMe);
			} else if (user.aboutMe != null && user.aboutMe.length() == 0){
				findViewById(R.id.about_text_layout).setVisibility(View.GONE);
				findViewById(R.id.about_blank_layout).setVisibility(View.VISIBLE);
			} else {
				 if(!convId.equalsIgnoreCase("-1")){
					findViewById(R.id.about_layout).setVisibility(View.GONE);
				 }else{
						findViewById(R.id.about_text_layout).setVisibility(View.GONE);
						findViewById(R.id.about_blank_layout).setVisibility(View.VISIBLE);
					}
			}
			
			if(flag == false)
			{
				if(!convId.equalsIgnoreCase("-1")){
				  findViewById(R.id.basic_info_layout).setVisibility(View.GONE);
				}
			}
			else{
				findViewById(R.id.basic_info_layout).setVisibility(View.VISIBLE);
			}
		}
		Log.d("UserDetailsActivity", "setUserInfo() : END");
	}
	
	/**
	 * Shows the signed-in user's own status. With isServerV3 it uses the model's display text,
	 * otherwise the stored string; with no status it clears the text and shows the hint.
	 */
	private void updateCustomStatus(){


		if(presenceStatus != null)
		{

			presenceStatus.setVisibility(View.VISIBLE);
			customStatusView.setVisibility(View.VISIBLE);
			if(isServerV3){
				CustomStatusModel statusModel = Utility.getMyNewCustomStatus(activityRef26.get());

				if(statusModel != null) {
					customStatusView.setHint("");
					customStatusView.setText(statusModel.getDisplayStatus());
					customStatusView.setTextColor(getResources().getColor(R.color.black));
				}else {

					customStatusView.setText("");
					customStatusView.setHint(R.string.str_status_txt);

				}

			}
			else {
				String status = Utility.getMyCustomStatus(activityRef26.get());

				if (status!= null && !status.isEmpty()) {

					customStatusView.setHint("");
					customStatusView.setText(status);
					customStatusView.setTextColor(getResources().getColor(R.color.black));

				} else
				{
					customStatusView.setText("");
					customStatusView.setHint(R.string.str_status_txt);
				}
			}

			// Presence text defaults to presenceStr. Presence 3 becomes active-now, and presence 2
			// with activeAt == -1 becomes invited. With a null user, the text stays "" and no icon
			// is set.
			Drawable d  = null;
			String statusText ="";
			if(user != null) {

				d = getResources().getDrawable(UiUtility.getPresenceStatusIcon(user));

				statusText = user.presenceStr;

				if(user.presence ==  3)
				{
					statusText = getResources().getString(R.string.str_active_now);
				}
				if(user.activeAt == -1){
					if( user.presence == 2)
					{
						statusText = getResources().getString(R.string.str_invited);
					}

				}
			}
			presenceStatus.setText(statusText);
			presenceStatus.setTextColor(getResources().getColor(R.color.grey));
			if(d != null) {
					// The icon is scaled to a presence_width square and drawn left of the text
					// with 10 px padding.
					Drawable drawable = Utility.scaleDrawable(d, (int) getResources().getDimension(R.dimen.presence_width), (int) getResources()
							.getDimension(R.dimen.presence_width));

					presenceStatus.setCompoundDrawables(drawable, null, null, null);
					presenceStatus.setCompoundDrawablePadding(10);
			}

		}
	}
	
	/**
	 * Shows the new image immediately, before the upload finishes. A failed upload later calls
	 * this again with Engage.myUser.imageUrl to revert. Analytics is sent only when a non-group
	 * conversation is loaded.
	 */
	private void updateProfilePicture(String path)
	{
		if(profileImage != null){
			profileImage.setImageURI(Uri.parse(path));
		}
		
		if(conversation != null && !conversation.isGroup)
		{
			 AnalyticsUtility.sendScreenName("a_edit_my_profile_image");
		}
	}
	
	private void openGallery()
	{
		if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			// The gallery opens in image mode with an empty preselection. Results come back under
			// request code 3, which onActivityResult forwards to the crop screen.
			Intent galleryIntent = new Intent(activityRef26.get(), OCCustomGalleryActivity.class);
			galleryIntent.putExtra("mediatType", "image");
			ArrayList<CustomGalleryItem> list = new ArrayList<CustomGalleryItem>();
			galleryIntent.putExtra("selected_list", list);
			isActivityPerformed = true;
			galleryIntent.setAction("mangoapps.ACTION_PICK");
			startActivityForResult(galleryIntent, 3);
			UiUtility.startActivityTransitionFromBottom(activityRef26.get());
		}else {
			MAToast.makeText(activityRef26.get(),getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
		}
	}
	
	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d("UserDetailsActivity", "cacheModified() : BEGIN");
		HashMap h = transaction.mResponse.response;
		MResponse mResponse = super.cacheModified(transaction);
		int serviceType = transaction.requestType;
		
		if (progressDialog_new != null)
			progressDialog_new.cancel();
		
		if(mResponse.isHandled)
		{
			return mResponse;
		}
		
		if (mResponse.isError) {
			String errStr = mResponse.errorString;
			
			HashMap v = new HashMap();
			// Reset on every error so a status from an earlier failure is not forwarded with this
			// one.
			errorStatus = null;

			if (h.get("error") != null
					&& ((HashMap) h.get("error")).get("status") != null) {
				StringBuilder stringBuilder = new StringBuilder("");
				errorStatus = CacheIntentUtils.appendMapValue((HashMap) h.get("error"), "status",stringBuilder);
				
			}
			
			// Only an empty string is replaced with the malformed-URL text; a null errStr is
			// passed on unchanged.
			if (errStr != null && errStr.length() == 0) {
				errStr = getResources().getString(R.string.EXP_MALFORMED_URL);
			}
			
			Message message = mHandler.obtainMessage(-1,
					-162, 0, errStr);
			mHandler.sendMessage(message);
			
			switch (serviceType) {
			case 1:
			case 251:
			case 266:
				message = mHandler.obtainMessage(1,
						serviceType, 4);
				mHandler.sendMessage(message);
				break;
			case 111:
				v.clear();
				v.put("status", errorStatus);
				v.put("err", errStr);
				message = mHandler.obtainMessage(1,
						serviceType, 4, v);
				mHandler.sendMessage(message);
				break;
			
				
			default:
				break;	
			}
		} else {
			Message message = null;
			switch (serviceType) {
				case 111:
					message = mHandler.obtainMessage(1, serviceType, 3);
					mHandler.sendMessage(message);
					break;
				case 266:
					message = mHandler.obtainMessage(1, serviceType, 3);
					mHandler.sendMessage(message);
					break;

			}
		}
		
		return mResponse;
	}
	
	@Override
	public void gotIM(EngageMMessage msg) {
		Log.d("UserDetailsActivity", "gotIM() :: BEGIN" + msg+ conversation);
		if(msg != null)
		{
		if(msg.subType == 5)	
			{
			super.gotIM(msg);
			}
		if(msg.subType == 8 
				&& user!=null &&
				user.id.equals(msg.sender))
		{

			GenericDraweeHierarchy hierarchy = profileImage.getHierarchy();
			hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef26.get(), user, (int) getResources().getDimension(R.dimen.profile_image_width)));
			 
			// Same three photo outcomes as loadProfileImage, except that the URL with spaces
			// escaped is written back into user.imageUrl.
			if(user.imageUrl == null && user.hasDefaultPhoto )
			{
				
				profileImage.setImageURI(Uri.EMPTY);
			}
			else if(user.imageUrl != null && user.imageUrl.length() != 0)
			{
				user.imageUrl=user.imageUrl.replaceAll(" ", "%20");
				profileImage.setImageURI(Uri.parse(user.imageUrl));
			}else
			{
				profileImage.setImageURI(Uri.EMPTY);
			}
			clearDefaultPhotoFlag(user);
		}
			if(msg.subType == 13)
		{
		   return;
		}
		
		if((conversation!=null)&&(msg.conv!=null)&&(msg.conv.id.equalsIgnoreCase(conversation.id))){
			// SubType 9 takes the name carried by the message; other subtypes for this
			// conversation restore the cached conversation name.
			if(msg.subType == 9)
			 profileName.setText(msg.conv.name);
			else profileName.setText(conversation.name);
		}
				if(conversation!=null&&(msg.subType==12&&conversation!=null))
				{
					if(msg.conv!=null&&msg.conv.id.equalsIgnoreCase(conversation.id))
					super.gotIM(msg);
					else if(msg.conv!=null)
				   handleLeaveConversation(msg);
				}
		}
		Log.d("UserDetailsActivity", "gotIM() :: END");
	}

	@Override
	public void gotPush(HashMap h)
	{
		
		
		try {
		    Log.d("UserDetailsActivity", "gotPush() BEGIN "+h);


		    if(h!=null && h.containsKey("pushType") && (Integer)h.get("pushType") == 8
		    		&& user!=null &&
					user.id.equals(h.get("from")))
			 {

		    	Message message = mHandler.obtainMessage(2,
						-139, -139, h);
			    mHandler.sendMessage(message);
			 }
			
		    
		    if(h != null
		    		&& h.containsKey("msgSubType"))
		    {

			if (((String)h.get("msgSubType")).equalsIgnoreCase("UUP")) {
				
					if (h.containsKey("userId")
						&& user!=null &&
						user.id.equalsIgnoreCase("" + h.get("userId"))) {
					Message message = mHandler.obtainMessage(2,
							-185, -185,h);
				    mHandler.sendMessage(message);
					}
				
			} else if (((String)h.get("msgSubType")).equalsIgnoreCase("UTP")) {

				Message message = mHandler.obtainMessage(2,
						-185, -185,h);
			    mHandler.sendMessage(message);

			}
		    }
		    Log.d("UserDetailsActivity", "gotPush() END");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void handleUI(Message message) {
		int msgCode = message.what;

		if (msgCode == 1) {
			int type = message.arg1;
			switch (type) {
			case 111:
				
				if (message.arg2 == 4) {

					HashMap<String,String> map = (HashMap<String,String>) message.obj;
					String status = map.get("status");
					String errStr = map.get("err");
					// These three statuses get a non-cancelable dialog. A failure without a status
					// shows a toast. Both paths, and success, then call setUserInfo so cached data
					// replaces the spinner.
					if (status != null && status.trim().length()!=0
							&& (status.equals("USER_DEACTIVATED") || status.equals("CONV_DELETED")||status.equals("INAPPROPRIATE_USER"))) {

						// The first time the builder is created. On later errors a dialog still on
						// screen is dismissed before a new one is built from the same builder.
						if (alertBuilder == null) {

							alertBuilder = new AlertDialog.Builder(
									(Context) BaseActivity.baseIntsance.get(),
									R.style.customMaterialDialogNoTiitle);
							alertBuilder.setCancelable(false);
						}else if (alertDialog.isShowing()) {
							alertDialog.dismiss();
						}

						alertBuilder.setMessage(errStr);
						alertBuilder.setPositiveButton(getString(R.string.ok),
								new DismissDialogClickListener(this));
						alertDialog = alertBuilder.create();
						alertDialog.show();

					} else if (errStr != null && errStr.trim().length() > 0 && status == null) {
						MAToast.makeText(activityRef26.get(), errStr, Toast.LENGTH_SHORT);
					}

					if(message.arg1 == 111)
					{
						setUserInfo();
					}

				}  else if (message.arg2 == 3)
				{
					setUserInfo();
				}
				break;

			case 251:
			case 1:
				// Failures of types 1 and 251 log the user out, close this screen with result
				// 1020, and show the login screen. Type 266 messages fall through this switch
				// without action.
				if (message.arg2 == 4) {
					Utility.logoutOnDeviceDisabledForService(activityRef26.get(), OCCache.responseHandler,"");
					finishWithResult(true, 1020);
					showLoginScreenUI();
				}
				break;
			}
		} else if (msgCode == 2) {
			int serviceType = message.arg1;
			switch (serviceType) {

			case -169: {
				String imagePath = (String) message.obj;
				if (imagePath != null) {
					if(FileUtility.isFileSupportedToUploadForProfile(imagePath)) {
						updateProfilePicture(!imagePath.startsWith("file://") ? "file://" + imagePath : imagePath);
						// upload the picture as the new profile image
						Log.d("UserDetailsActivity", "uploadFile() BEGIN");
						try {
							Log.d("UserDetailsActivity", "uploadFile() conversation " + conversation);
							// Decoding bounds only reads the width and height without loading
							// pixels. Those and imageSize5 decide whether a compressed copy
							// replaces imagePath7 before upload.
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imagePath7, options);
							int outWidth = options.outWidth;
							int outHeight = options.outHeight;
							if (imageSize5 != null && FileUtility.checkForProfileFileUploadSize(imageSize5, outWidth, outHeight)) {
								imagePath7 = FileUtility.compressImage(activityRef26.get(), imagePath7);
							}
							// The URL keeps everything up to and including the last "/" of the
							// upload URL and appends the fileupload query, e.g. "x/y/upload"
							// becomes "x/y/fileupload?felix_id=...". The full name is URL-encoded
							// as UTF-8.
							String[] data = { FileUtility.getUploadUrl().substring(0, FileUtility.getUploadUrl().lastIndexOf("/") + 1)
									+ "fileupload?felix_id=" + Engage.felixId + "&user_name="
									+ URLEncoder.encode(Engage.myFullName, "UTF-8") + "&" + Utility.getCookie()
									+ "&get_response=true&upload_type=UUP", imagePath7, "DEADBEEF", imageName6 };
							// Queued as request type 32 with this activity as listener. The
							// progress bar stays visible until onUploadFileHandled hides it.
							UploadTransaction transaction = new UploadTransaction(32, data, (IFileUploadListener) activityRef26.get(), null);
							TransactionQManager.getInstance().addUploadProfileToQueue(transaction);
							findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Log.d("UserDetailsActivity", "uploadFile() END");
					}else{
						MAToast.makeText(activityRef26.get(), "File is not supported!", Toast.LENGTH_SHORT);
					}
				}
				break;
			}
			// Posted by onActivityResult when the custom-status screen returns on request code
			// 300.
			case -182:
				updateCustomStatus();
				break;
			// Upload outcome from onUploadFileHandled. On failure the preview reverts to the last
			// known profile URL when one exists, and a toast appears unless the message is empty.
			case -183:
				if (message.arg2 == 4) {
						String ratingMessage = (String) message.obj;
					if(Engage.myUser.imageUrl != null)
						updateProfilePicture(Engage.myUser.imageUrl);
					 	AnalyticsUtility.sendEventOnScreen("a_edit_my_profile_image","profile_edits","server_response_failure","user_profile_upload_failure");
					if (ratingMessage.length() != 0)
					{
						MAToast.makeText(activityRef26.get(), ratingMessage, Toast.LENGTH_SHORT);
					}

				} else if (message.arg2 == 3) {
					String imageUrl = Engage.myUser.imageUrl;
				}
				break;
			// Photo-change event. When the cached user with that id is the signed-in user's
			// profile in "-1" mode, or belongs to this conversation, the image is redrawn from
			// Engage.myUser or the conversation, and that user's default-photo flag is cleared.
			case -185: {
				    String id = null;
                    HashMap<String, String > h = (HashMap)message.obj;
				    if(h.containsKey("userId"))
				    	id = h.get("userId");
                    if(id != null)
				    {
						MAColleaguesCache.getInstance();
						EngageUser temp = (EngageUser) MAColleaguesCache.master.get(id);
						if(temp != null &&
						(convId.equalsIgnoreCase("-1") || temp.conversationId.equals(conversation.id)))
						{
				    if(convId.equalsIgnoreCase("-1") && profileImage != null) {
				    String origImgUrl = Engage.myUser.imageUrl;
				    	GenericDraweeHierarchy hierarchy = profileImage.getHierarchy();
						hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef26.get(), Engage.myUser, (int) getResources().getDimension(R.dimen.profile_image_width)));
						
						if(origImgUrl == null && Engage.myUser.hasDefaultPhoto )
						{
							
							profileImage.setImageURI(Uri.EMPTY);
						}else if(origImgUrl != null && origImgUrl.length() != 0){
							
							origImgUrl = origImgUrl.replaceAll(" ", "%20");
							profileImage.setImageURI(Uri.parse(origImgUrl));
							
						}else
						{
							profileImage.setImageURI(Uri.EMPTY);
						}

					}else if(convId != null && profileImage != null){
						// Colleague mode draws the conversation's profile image, with a
						// placeholder built from the conversation name.
						String origImgUrl = conversation.profileImageUrl;
						GenericDraweeHierarchy hierarchy = profileImage.getHierarchy();
						hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromConvName(activityRef26.get(), conversation, (int) getResources().getDimension(R.dimen.profile_image_width)));
						
						if(origImgUrl == null && conversation.hasDefaultPhoto )
						{
							
							profileImage.setImageURI(Uri.EMPTY);
						}else if(origImgUrl != null && origImgUrl.length() != 0)
						{
							
							origImgUrl = origImgUrl.replaceAll(" ", "%20");
							profileImage.setImageURI(Uri.parse(origImgUrl));
						}else
						{
							profileImage.setImageURI(Uri.EMPTY);
						}
					}

				
                    if(temp.hasDefaultPhoto)
	                   {
                    	
                         clearDefaultPhotoFlag(temp);
	            	 }
                    }
				}
				    
					// Runs for every -185 message after the block above, so the image left on
					// screen comes from user. The flag is cleared afterwards, so the next event
					// loads user.imageUrl.
					if(user!=null){
					if(profileImage != null){
					profileImage.setVisibility(View.VISIBLE);
					
					GenericDraweeHierarchy hierarchy = profileImage.getHierarchy();
					hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activityRef26.get(), user, (int) getResources().getDimension(R.dimen.profile_image_width)));
					 
					if(user.hasDefaultPhoto){
						 profileImage.setImageURI(Uri.EMPTY);
					 }else{
					String origImgUrl = user.imageUrl;
					
					if(origImgUrl == null || origImgUrl.length()==0)
					{
						profileImage.setImageURI(Uri.EMPTY);
					}else{

						origImgUrl = origImgUrl.replaceAll(" ", "%20");
						profileImage.setImageURI(Uri.parse(origImgUrl));
					}
					 }
					}
					 clearDefaultPhotoFlag(user);
				}

				break;
			}
			// Custom-status push. When the map has "custom-status", the text comes from
			// user.customStatus, not from the push. For the signed-in user it is stored in
			// Engage.myCustomStatus and the "my_status" preference before the view is redrawn.
			case -139: {
						HashMap messageMap = (HashMap) message.obj;
					  if (messageMap.get("custom-status")!= null) {

						  String status = user.customStatus;
						  if (user.id.equals(Engage.felixId)) {
                              Engage.myCustomStatus = status;
							  getSharedPreferences(Constants.PULSE_PREF,
									  Context.MODE_PRIVATE).edit().putString("my_status", status)
									  .commit();
							  updateCustomStatus();
						  } else {
							  updatePresenceStatus(status);
						  }

					  }else if(user.id.equals(Engage.felixId)){
						  Engage.myCustomStatus = "";
						  getSharedPreferences(Constants.PULSE_PREF,
								  Context.MODE_PRIVATE).edit().putString("my_status", "")
								  .commit();
						  updateCustomStatus();
					  }
					  else {
						  updatePresenceStatus("");

					  }
				 
				 break;
			}
			// -201 and every unlisted code go to the base class.
			case -201:
				super.handleUI(message);
				break;

			default:
				super.handleUI(message);
				break;
			}

		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		 if(resultCode == RESULT_OK)
			{
			Message message = null;
			ArrayList<CustomGalleryItem> selectedImages = null;
		
			switch (requestCode) {
				 case 205:
		                	
					 if(captureFile != null)
					 {
						 try{
								// A failure to delete the last captured image is printed and
								// ignored, so the crop step still starts.
								FileUtility.deleteLastCapturedImage(activityRef26.get());
							}catch(Exception e)
							{
								e.printStackTrace();
							}

						 imagePath7 = captureFile.getPath();
						 imageSize5 = "" + captureFile.length();
						 // Keeps the text after the last "/", e.g. "t/docs/IMG_.jpg" gives
						 // "IMG_.jpg".
						 imageName6 = imagePath7.substring(imagePath7.lastIndexOf("/") + 1);
						 if(imagePath7 != null){
							 
							 isActivityPerformed = true;
					            Intent intent = new Intent(activityRef26.get(), OCImageCropActivity.class);
							    intent.putExtra("imagePath", imagePath7);
							    intent.putExtra("reqCode", 9);
							    startActivityForResult(intent, 9);
							 
						 }
						 else{
							 MAToast.makeText(getApplicationContext(), "File not accessible!", Toast.LENGTH_SHORT);
						 }
					 }			 
					 break;
			case 9:
				// The crop screen returns path, size and name. With no data Intent, the path
				// already held in imagePath7 is uploaded as is.
				if(data !=null){

					imagePath7 = data.getStringExtra("imagePath");
					imageSize5 = data.getStringExtra("imageSize");
					imageName6 = data.getStringExtra("imageName");
					if(imagePath7 != null){
						message = mHandler.obtainMessage(2,
								-169, -169, imagePath7);
						mHandler.sendMessage(message);
					}
					else{
						MAToast.makeText(activityRef26.get(), "File not accessible!", Toast.LENGTH_SHORT);
					}
				}else if(imagePath7 != null){
					message = mHandler.obtainMessage(2,
							-169, -169, imagePath7);
					mHandler.sendMessage(message);
				}
				

			
				break;
				
			case 3:
				// Each selected item overwrites the three fields, so with several selections only
				// the last one is cropped. An empty list leaves the earlier values in place.
				selectedImages = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
				Iterator<CustomGalleryItem> iterater = selectedImages.iterator();
				while (iterater.hasNext()) {
					CustomGalleryItem item = iterater.next();
					
					imagePath7 = item.sdcardPath;
					imageSize5 = item.fileSize;
					imageName6 = item.fileName;
					
				}
				if(imagePath7 != null){
					isActivityPerformed = true;
		            Intent intent = new Intent(activityRef26.get(), OCImageCropActivity.class);
				    intent.putExtra("imagePath", imagePath7);
				    intent.putExtra("reqCode", 9);
				    startActivityForResult(intent, 9);
			
				}
				else{
					MAToast.makeText(getApplicationContext(), "File not accessible!", Toast.LENGTH_SHORT);
				}
				break;

			case 300:
				Message message2 = mHandler.obtainMessage(2,
						 -182, -182);
				mHandler.sendMessage(message2);
				
		}
		 }else if (resultCode == 1020) {
			 finishWithResult(true, 1020);
		 }
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Log.d("UserDetailsActivity", "onClick() : BEGIN");
		int id = v.getId();
		if (id == R.id.email_btn
				|| id == R.id.email
				|| id == R.id.email_layout) {
			
			Log.d("UserDetailsActivity", "emailUser() : BEGIN");
			// Opens a mail chooser through ACTION_SEND with type message/rfc822, an empty subject,
			// and a body made of the sms_body text plus the app name.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{this.user.emailId});
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			String body = getString(R.string.sms_body) + " " + Utility.getApplicationName(activityRef26.get());
			emailIntent.putExtra(Intent.EXTRA_TEXT,body);
			startActivity(emailIntent);
			UiUtility.startActivityTransition(activityRef26.get());
			
			Log.d("UserDetailsActivity", "emaillUser() : END");
		}else if (id == R.id.mobile_btn
				|| id == R.id.mobile_txt
				|| id == R.id.mobile_layout){
			
			Log.d("UserDetailsActivity", "mobileUser() : BEGIN");
			// Dialing is offered only when a TelephonyManager exists. The work mobile is preferred
			// over the home mobile, and with neither nothing happens. ACTION_DIAL only fills the
			// dialer and does not place the call.
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (tm != null)
			{
				Intent intent = new Intent(Intent.ACTION_DIAL);
				String phoneNumber = this.user.getWorkMobile();
				
				if(phoneNumber == null)
					phoneNumber = this.user.getHomeMobile();
				
				if (phoneNumber != null)
				{
					intent.setData(Uri.parse("tel:" +phoneNumber));
					startActivity(intent);	
				}
			}
			
			Log.d("UserDetailsActivity", "mobileUser() : END");	
		}else if ((id == R.id.activity_title_logo) || (id == R.id.app_header_logo)) {
			
			finishWithResult(false, -1);
            
        } else if(id == R.id.name_txt) {
			isActivityPerformed = true;
		
		}
		else if (id == R.id.take_photo_layout) {
			// The dialog rows carry a string resource id as their tag. A missing tag becomes -1,
			// which matches no option, so the dialog just closes.
			int option;
			if(v.getTag() != null)			
				option = (Integer) v.getTag();
			else 
				option = -1;
			
			isActivityPerformed = true;
			dismissPhotoDialog();

			if(option == R.string.take_photo_txt){
				takePhotoRequested = true;
				// Without camera permission, the request goes out, and a grant comes back through
				// onRequestPermissionsResult, which calls launchCamera because takePhotoRequested
				// is now true.
				if(PermissionUtil.checkCameraPermission(activityRef26.get())) {
					launchCamera();
				} else {
					PermissionUtil.askCameraStatePermission(activityRef26.get());
				}
			}
		} else if (id == R.id.choose_file_layout) {
			int option;
			if(v.getTag() != null)
				option = (Integer) v.getTag();
			else 
				option = -1;
			
			isActivityPerformed = true;
			dismissPhotoDialog();
			
			if (option == R.string.choose_photo_txt ) {
				
				openGallery();
			}
			
		}else if (id == R.id.option_cancel) {
			
			dismissPhotoDialog();
			
		}else if (id == R.id.profile_image || id == R.id.profile_image1) {
			// Only own-profile mode lets a photo tap open the take-photo or choose-photo dialog.
			if(convId.equalsIgnoreCase("-1"))
			{
				isActivityPerformed = true;
				takePhotoDialog = UiUtility.showTakePhotoLibraryDialog(activityRef26.get());

				if (convId.equalsIgnoreCase("-1")) {
					AnalyticsUtility.sendScreenName("a_edit_my_profile_image");
				}
			}
		  }
		  else if (id == R.id.profile_edit_btn){
			// The second tap saves. The first swaps the name label for the edit field with the
			// cursor at the end and switches the icon to done.
			isActivityPerformed = true;
			if(isNameEditing){
				saveProfileName();
			}
			else{
				AnalyticsUtility.sendScreenName("a_edit_my_profile");
				isNameEditing = true;
				Log.d("InfoScreen", "openConvRenameDialog() "+conversation);
				nameEditText.setText(profileName.getText()); 
				profileName.setVisibility(View.GONE);
				nameEditText.setVisibility(View.VISIBLE);
				nameEditText.setFocusable(true);
				Utility.setEmojiFilter(nameEditText);
				nameEditText.requestFocus();
				nameEditText.setSelection(nameEditText.getText().length());
				profileImage.setOnClickListener(activityRef26.get());
				((ImageView)profileEditLayout.findViewById(R.id.profile_edit_btn)).setImageDrawable(getResources().getDrawable(R.drawable.done));
			}
		}else if (id == R.id.info_edit_btn){
			isActivityPerformed = true;
            
			if(isMobileEditing)
			{
				// Saving the mobile number: a request is sent only when the text differs from the
				// value captured when editing began.
				isMobileEditing=false;
		         mobileText = ((EditText)findViewById(R.id.mobile_edit_txt)).getText().toString();
		         // nameText and aboutText are filled because restoreViewsAfterEdit writes all
		         // three texts back into their views.
		         nameText = user.name;
		         aboutText = ((TextView)findViewById(R.id.about_txt)).getText().toString();
		         originalAboutText=aboutText;
		         if(!mobileText.equals(originalMobileText)){
    		         String[] data = { user.name, mobileText,
    		        		((TextView) findViewById(R.id.email)).getText().toString(),
    		 				((TextView) findViewById(R.id.birthday)).getText().toString(),
    		 				((TextView) findViewById(R.id.about_txt)).getText().toString() };
    		         RequestUtility.sendOCEditProfileRequest(activityRef26.get(),activityRef26.get(),data, OCCache.responseHandler);
    		         // Every MOBILE_HOME or MOBILE_WORK entry in user.phone receives the new
    		         // number, including entries whose number is null. An empty list gets one new
    		         // MOBILE_WORK entry, and a null list is left as is.
    		         if(user.phone!=null && user.phone.size() > 0){
							for(int i=0;i<user.phone.size();i++){
								if (user.phone.get(i).phoneNumber != null 
		        						&& (user.phone.get(i).phoneType.equalsIgnoreCase("MOBILE_HOME") || user.phone.get(i).phoneType.equalsIgnoreCase("MOBILE_WORK"))
		        						&& user.phone.get(i).phoneNumber.trim().length() >= 0) {
									user.phone.get(i).phoneNumber = mobileText;
								}else if(user.phone.get(i).phoneNumber==null && (user.phone.get(i).phoneType.equalsIgnoreCase("MOBILE_HOME") || user.phone.get(i).phoneType.equalsIgnoreCase("MOBILE_WORK")))
								{
									user.phone.get(i).phoneNumber = mobileText;
								}
							}
						}else if(user.phone!=null && user.phone.size()==0){
							final Phone phone = new Phone(mobileText, "MOBILE_WORK");
							user.phone.add(phone);
						}
		         }
				
				((ImageView)findViewById(R.id.info_edit_btn)).setImageDrawable(getResources().getDrawable(R.drawable.editinfo));
				restoreViewsAfterEdit();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mobileEditText.getWindowToken(), 0);
			}else{
			// First tap: snapshots the mobile text as the baseline, then swaps the mobile and
			// birthday labels for edit fields prefilled with their text.
			isMobileEditing=true;
			AnalyticsUtility.sendScreenName("a_edit_my_profile");
			
			((ImageView)findViewById(R.id.info_edit_btn)).setImageDrawable(getResources().getDrawable(R.drawable.done));
			/*Mobile no. edit*/ 
			TextView tv = (TextView) findViewById(R.id.mobile_txt);
			 originalMobileText=tv.getText().toString();
			 tv.setVisibility(View.GONE);
		    TextView birthdayTv = (TextView) findViewById(R.id.birthday);
		    birthdayTv.setVisibility(View.GONE);
		    
		    mobileEditText = (EditText) findViewById(R.id.mobile_edit_txt);
		    Utility.setEmojiFilter(mobileEditText);
			mobileEditText.setVisibility(View.VISIBLE);
			EditText birthdayEdittext = (EditText) findViewById(R.id.birthday_edit_txt);
			birthdayEdittext.setVisibility(View.VISIBLE);
			
			mobileEditText.setText(tv.getText());
			birthdayEdittext.setText(birthdayTv.getText());
			mobileEditText.setOnFocusChangeListener(new SoftInputFocusListener(this));
			mobileEditText.setFocusable(true);
			mobileEditText.requestFocus();
		}
		}else if (id == R.id.abt_edit_btn){
		isActivityPerformed = true;
	
		if(isAboutEditing){
			// Saving the about text: a request goes out only when a baseline exists and the
			// trimmed text differs from it. Mobile values are re-read from the label so
			// restoreViewsAfterEdit writes back what is shown.
			isAboutEditing=false;
				aboutText = ((EditText)findViewById(R.id.about_edit_txt)).getText().toString().trim();
				originalMobileText = mobileText = ((TextView) findViewById(R.id.mobile_txt)).getText().toString().trim();
				nameText = user.name;
				if(originalAboutText!=null && !originalAboutText.equals(aboutText)){
		    		String[] data = { user.name,((TextView) findViewById(R.id.mobile_txt)).getText().toString(),
		    		 				((TextView) findViewById(R.id.email)).getText().toString(),
		    						((TextView) findViewById(R.id.birthday)).getText().toString(),
		    						aboutText};
		    		  RequestUtility.sendOCEditProfileRequest(activityRef26.get(),activityRef26.get(),data, OCCache.responseHandler);
				}
		    		 // An emptied about text switches the section to the blank placeholder.
		    		 if(aboutText == null || aboutText.length() <= 0){
		    		   findViewById(R.id.about_text_layout).setVisibility(View.GONE);
		    		   findViewById(R.id.about_blank_layout).setVisibility(View.VISIBLE);
				       }
		    	
			((ImageView)findViewById(R.id.abt_edit_btn)).setImageDrawable(getResources().getDrawable(R.drawable.editinfo));
			restoreViewsAfterEdit();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(aboutEditText.getWindowToken(), 0);
         }else{
		 // First tap: shows the editor with a length counter against 500, e.g. a 42-character text
		 // shows "42/500".
		 isAboutEditing=true;
			AnalyticsUtility.sendScreenName("a_edit_my_profile");
			findViewById(R.id.about_text_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.about_blank_layout).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.abt_edit_btn)).setImageDrawable(getResources().getDrawable(R.drawable.done));
			TextView about = (TextView) findViewById(R.id.about_txt);
			originalAboutText=about.getText().toString();
			about.setVisibility(View.GONE);
			aboutCharCount.setVisibility(View.VISIBLE);
			aboutEditText = (EditText) findViewById(R.id.about_edit_txt);
			aboutEditText.setVisibility(View.VISIBLE);
			Utility.setEmojiFilter(aboutEditText);
			
			aboutEditText.setText(about.getText());
			aboutCharCount.setText(String.valueOf(about.getText().length())+"/500");
			aboutEditText.setOnFocusChangeListener(new ShowKeyboardOnFocusListener(this));
			aboutEditText.addTextChangedListener(new CharCountTextWatcher(this));
			aboutEditText.setFocusable(true);
			aboutEditText.requestFocus();
		 }
       } else if (id == R.id.status_layout) {


		
		// With isServerV3 and an existing status model, a popup offers edit and clear. With no
		// model, CustomStatusScreen opens; older servers open CustomStatusListScreen. Both open
		// for request code 300, which later posts -182.
		if(isServerV3)
		{
			if(Engage.customStatusModel != null){
				ArrayList<Integer> listItems = new ArrayList<Integer>();
				listItems.add(R.string.str_edit_status_txt);
				listItems.add(R.string.clear_status);
	
				moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(ArrayUtils.toPrimitiveArray(listItems),
					activityRef26.get(), new MoreOptionClickListener(),getString(R.string.must_read));
				moreOptionsPopup.showAsDropDown(customStatusView, 0, 0);
			} else {
				Intent intent = new Intent(getApplicationContext(), CustomStatusScreen.class);
				startActivityForResult(intent, 300);
				isActivityPerformed = true;
				UiUtility.startActivityTransition(activityRef26.get());
			}
		}
		else {
			Intent intent = new Intent(getApplicationContext(), CustomStatusListScreen.class);
			startActivityForResult(intent, 300);
			isActivityPerformed = true;
			UiUtility.startActivityTransition(activityRef26.get());
		}
		
		

	}
	}
	
	/**
	 * Handles the two status popup choices, identified by the string resource id in each row's
	 * tag. Either choice dismisses the popup.
	 */
	class MoreOptionClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.getId() == R.id.more_option_list) {
				int option = (Integer) view.getTag();
				if (option == R.string.str_edit_status_txt) {
					// The edit screen opens with startActivity, not for a result, so no -182
					// refresh follows when it closes.
					Intent intent = new Intent(activityRef26.get(), CustomStatusScreen.class);
					intent.putExtra("isEdit", true);
					intent.putExtra("status", Engage.myCustomStatus);
					isActivityPerformed = true;
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				}else if (option == R.string.clear_status) {
					// Clearing sends the request, blanks the "my_custom_status" preference and the
					// view, and puts the hint back.
					RequestUtility.clearCustomStatus(activityRef26.get());
					
					getSharedPreferences(Constants.PULSE_PREF,
							Context.MODE_PRIVATE).edit().putString("my_custom_status", "")
							.commit();
					
					
					customStatusView.setText("");
						customStatusView.setHint(R.string.str_status_txt);
				}
				moreOptionsPopup.dismiss();
			}
			
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("UserDetailsActivity", "onCreate() : BEGIN");
		
		setContentView(R.layout.user_details_layout);
		Bundle bundle = getIntent().getExtras();
		 if(bundle != null){
			 convId = bundle.getString("conv_id");
		 }
		 
		 // The reference must exist before finishWithResult or buildUI dereference it.
		 activityRef26 = new SoftReference<UserDetailsActivity>(this);
		 
		// A missing conv_id closes the screen. A stale id other than "-1" does the same, because
		// buildUI would have nothing to show.
		if(convId != null){
			conversation = MAConversationCache.getInstance().getConversationFromMaster(convId);
			if(conversation == null && !convId.equalsIgnoreCase("-1")){
				finishWithResult(false, -1);
				return;
			}
			Toolbar toolbar = findViewById(R.id.headerBar);
			headerToolbar = new MAToolBar(activityRef26.get(), toolbar);
			// isServerV3 must be known before buildUI, because updateCustomStatus reads it.
			isServerV3 = Utility.isOCServerVersion3(activityRef26.get());
			buildUI();
		}else{
			finishWithResult(false, -1);
		}
		Log.d("UserDetailsActivity", "onCreate() : END");
	}
	
	@Override
	protected void onDestroy() {
		Log.d("UserDetailsActivity", "onDestroy() BEGIN");
		super.onDestroy();
		 
		if (progressDialog_new != null) {
			progressDialog_new.cancel();
			progressDialog_new = null;
		}

		profileImage=null;
		user = null;
		headerToolbar = null;
		profileEditLayout = null;
		presenceStatus = null;

		Log.d("UserDetailsActivity", "onDestroy() END");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finishWithResult(false, -1);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int itemId = item.getItemId(); 	
		if(itemId == android.R.id.home){
			finishWithResult(false, -1);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume registers this activity for pushes and IMs, and onPause removes it, so updates
		// only arrive while the screen is resumed.
		if(PushService.getPushService() != null ){
			PushService.getPushService().setGotIMListener(null);
			PushService.getPushService().unRegisterPushNotifier(activityRef26.get());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean permissionSuccess = false;

		if (requestCode == 1000)
		{
			for (String perm : permissions) {
				boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activityRef26.get(), perm);
				if (!showRationale) {
					if (ContextCompat.checkSelfPermission(activityRef26.get(), perm) != PackageManager.PERMISSION_GRANTED) {
						PermissionUtil.showPermissionDialogSetting(activityRef26.get(), perm, false);
						permissionSuccess = false;
						break;
					} else {
						permissionSuccess = true;
					}
				} else {
					permissionSuccess = false;
					break;
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionSuccess)
		{
			if (takePhotoRequested) {
				launchCamera();
			}else {
				openGallery();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(PushService.getPushService() != null ){
			PushService.getPushService().setGotIMListener(activityRef26.get());
			PushService.getPushService().registerPushNotifier(activityRef26.get());
		}
	}
	@Override
	public void onServiceStartCompleted() {
		Log.d("UserDetailsActivity", "onServiceStartCompleted() : BEGIN ");
		super.onServiceStartCompleted();
		Bundle bundle = getIntent().getExtras();
		 if(bundle != null){
			 convId = bundle.getString("conv_id");
		 }
		 
		if(convId != null){
			MAConversationCache.getInstance();
			conversation = MAConversationCache.master.get(convId);
			if(conversation == null && !convId.equalsIgnoreCase("-1")){
				finishWithResult(false, -1);
				return;
			}
		}else{
			finishWithResult(false, -1);
			return;
		}
		 activityRef26 = new SoftReference<UserDetailsActivity>(this);
		 buildUI();
		Log.d("UserDetailsActivity", "onServiceStartCompleted() : END ");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (Utility.isNetworkAvailable(getApplicationContext())
				 )
		{
		 if(isViewStale)
			refreshView();
		}
		
	}
	

	@Override
	public void onUploadFileHandled(Object result, Object caller) {
		if(progressDialog_new != null){
			progressDialog_new.cancel();
		}
		findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);
		try {
			String obj = (String) caller;
			// A null caller returns after hiding the progress bar; any caller other than
			// "hashtable" also ends with no message.
			if ( obj == null) {
				return;
			}
			if ( obj.equalsIgnoreCase("hashtable")) {
				
				Hashtable h = (Hashtable) result;
				if(h == null) {
					Message message = mHandler.obtainMessage(2,
							-183, 4, getString(R.string.img_upload_failed));
					mHandler.sendMessage(message);
					return;
				}
				String extraInfo = (String) h.get("extra_info");
				if ( extraInfo != null && extraInfo.trim().length() > 0) {
					JSONObject extraInfoJson = new JSONObject(extraInfo);
					// org.json getString throws JSONException when the key is missing, so a
					// response without the image-url key lands in the catch below as a failure.
					if (extraInfoJson.getString(getString(R.string.profile_image_url)) != null
							&& !extraInfoJson.getString(getString(R.string.profile_image_url)).equalsIgnoreCase(getString(R.string.error_txt))) {
						// file uploaded sucessfully
						String url = extraInfoJson.getString(getString(R.string.profile_image_url));
						
							AnalyticsUtility.sendEventOnScreen("a_edit_my_profile_image","profile_edits","server_response_success","user_profile_upload_success");
						
						// The HD form of the URL is stored, the default-photo flag is cleared,
						// -183 success and a -162 toast are posted, and a temp-folder file is
						// deleted.
						Engage.myUser.imageUrl = Utility.convertToHDImage(url);
						
						if(Engage.myUser != null)
						{
							Engage.myUser.hasDefaultPhoto = false;
						}

						AnalyticsUtility.sendFBEvent("CustomAppEventProfilePictureUpload", activityRef26.get());
						
						Message message = mHandler.obtainMessage(2,
								-183, 3, Engage.myUser.imageUrl);
						
						mHandler.sendMessage(message);
						message = mHandler.obtainMessage(-1,
								-162, 1, getString(R.string.conv_img_upload_success));
						mHandler.sendMessage(message);
						if(imagePath7.contains(getString(R.string.sdcard_temp_folder_path))){
							FileUtility.deleteFile(activityRef26.get(), imagePath7);
						}
					
					} else {
						String m = getString(R.string.img_upload_failed);
						 
							AnalyticsUtility.sendEventOnScreen("a_edit_my_profile_image","profile_edits","server_response_failure","user_profile_upload_failure");
							
						// The server's errorMsg replaces the generic text when present; a missing
						// key throws inside this inner try and the generic text stays.
						try{
							if(extraInfoJson.getString("errorMsg")!=null)
								m = extraInfoJson.getString("errorMsg");
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						Message message = mHandler.obtainMessage(2,
								-183, 4, m);
						mHandler.sendMessage(message);
					}
				} else {
					Message message = mHandler.obtainMessage(2,
							-183, 4, getString(R.string.img_upload_failed));
					mHandler.sendMessage(message);
				}
			}
		} catch (JSONException e) {
			Log.d("JSONERROR", e.getMessage());
			Message message = mHandler.obtainMessage(2,
					-183, 4, getString(R.string.img_upload_failed));
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void OnUploadFailure(String message) {


	}

	@Override
	public void OnUploadStarted(Object result, Object caller) {

	}

	@Override
	public void OnUploadSuccess(Object result) {

	}


	@Override
	protected void refreshView() {
	
		isViewStale = false;
		
		if(!convId.equalsIgnoreCase("-1") && conversation != null && !conversation.isGroup && user != null
				&& conversation.members != null && !conversation.members.isEmpty() && conversation.members.size() >= 2)
		{

			if (Utility.isNetworkAvailable(getApplicationContext())) {
				findViewById(R.id.progress).setVisibility(View.VISIBLE);
				findViewById(R.id.conv_info_layout).setVisibility(View.GONE);
			}
			RequestUtility.sendOfficeCardRequest(activityRef26.get(),user.id,false, false, OCCache.responseHandler, null);
		
		}
	}
	
	@Override
	public void OnUploadCancel() {
		
	}
	
}
