/*
 * Fragment that shows the signed-in user's header (name, photo, custom status, presence) above a
 * sectioned options list, and runs the flows started from it: status edit or clear, opening other
 * screens, sign-out, sharing and replacing the profile photo. Photo replacement is a chain: the
 * photo dialog starts a gallery pick (request 3) or a camera capture (205). Either leads to a crop
 * screen (9), whose path is posted to the home screen handler as what 2 / arg1 -185, and
 * handleUI's -185 branch queues the upload. onUploadFileHandled later posts what 2 / arg1 -183
 * with arg2 3 on success or 4 on failure. The selectedImage* fields carry the chosen file between
 * these steps, and most views are found again from headerLayout, so createHeaderView must run
 * before any update method.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.util.ArrayUtils;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.ui.CustomStatusListScreen;
import com.ms.engage.ui.status.CustomStatusScreen;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.SectionedAdapter;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.handler.OCTransactionQManager;
import com.ms.officechat.util.OCUtility;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import ms.imfusion.comm.IHttpTransactionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OCMoreSettingsScreen extends Fragment implements OnClickListener, ImageAvailableNotifier, OnItemClickListener, IFileUploadListener
{	
	///////////////////////////////////////////////////
	//Fields
	///////////////////////////////////////////////////
	private OCNewHomeScreen homeScreen;

	/**
	 * Root view returned from onCreateView. The options list, progress bar, status layout and
	 * image views are looked up from it on demand, so it must be inflated before
	 * updateProfileInfo, setupOptionsList or handleUI run.
	 */
	private RelativeLayout headerLayout;
	private SimpleDraweeView profileImage;
	
	/**
	 * Edit/clear status popup, created only on the ocServerVersion3 path when a status model
	 * exists; MoreOptionsClickListener dismisses it.
	 */
	private PopupWindow moreOptionsPopup;
	private TextView profileNameView;
	private TextView customStatusView;
	private TextView presenceView;
	private ListView optionsList;
	/**
	 * Soft reference to this fragment; its get() is cast to the listener types and attached to the
	 * dialog buttons, profile views, status views and options list.
	 */
	private SoftReference screenRef;
	/**
	 * Photo source dialog; kept so the choose, take and cancel branches of onClick can dismiss it.
	 */
	private AppCompatDialog takePhotoDialog;
	/**
	 * Rebuilt on each showSignOutDialog call; the yes and no branches of onClick cancel it.
	 */
	private Dialog signOutDialog;
	private Resources resources;
	/**
	 * Read once in createHeaderView. When true, status comes from a CustomStatusModel and tapping
	 * it offers edit/clear. When false, status is a plain string and tapping opens the status list
	 * screen.
	 */
	private boolean ocServerVersion3 = false;
    // Interface Methods
	///////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d("OCMoreSettingsScreen", "onCreateView() BEGIN");
		screenRef = new SoftReference(this);
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		homeScreen = (OCNewHomeScreen) super.getActivity();
		resources = homeScreen.getResources();
		
		// createHeaderView only inflates and binds fields; names, status, image and options are
		// filled in onResume.
		View layout = createHeaderView();
		Log.d("OCMoreSettingsScreen", "onCreateView() END");

		return layout;
	}

	@Override
	public void onDestroy()
	{
		Log.d("OCMoreSettingsScreen", "onDestroy() BEGIN");
		super.onDestroy();

		Log.d("OCMoreSettingsScreen", "onDestroy() END");
	}

	@Override
	public void onResume()
	{
		Log.d("OCMoreSettingsScreen", "onResume() - BEGIN");
		super.onResume();

		// Profile info and the options list are filled only while PushService.isRunning is set;
		// otherwise the header stays as inflated.
		if ((PushService.isRunning))
		{
			homeScreen.updateHeaderBarName();

			updateProfileInfo();
			setupOptionsList();
		}

		AnalyticsUtility.sendScreenName("a_lhs");

		Log.d("OCMoreSettingsScreen", "onResume() - END");
	}
	
	@Override
	public void onStart()
	{
		Log.d("OCMoreSettingsScreen", "onStart() - BEGIN");
		super.onStart();

		Log.d("OCMoreSettingsScreen", "onStart() - END");
	}
	
	@Override
	public void onPause()
	{
		Log.d("OCMoreSettingsScreen", "onPause() BEGIN");
		super.onPause();

		Log.d("OCMoreSettingsScreen", "onPause() END");
	}
	
	/**
	 * Handles taps in the status popup. Each row's tag is the string resource id passed to
	 * showMoreOptionsAsPopup, so comparisons are against resource ids, not text.
	 */
	class MoreOptionsClickListener implements OnItemClickListener
	{
		// Interface methods
		// ///////////////////////////////////////////////////
		@Override
        public void onItemClick(AdapterView<?> l, View v, int pos, long id)
		{
			if (l.getId() == R.id.more_option_list)
			{
				// Unboxing assumes every row carries an Integer tag; a row without one would throw
				// here.
				int n = (Integer) v.getTag();
				if (n == R.string.str_edit_status_txt)
				{
					Intent intent = new Intent(homeScreen, CustomStatusScreen.class);
					intent.putExtra("isEdit", true);
					// Passes the current status so the edit screen starts from it rather than
					// blank.
					intent.putExtra("status", Engage.myCustomStatus);
					markActivityPerformed();
					startActivity(intent);
					homeScreen.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				}
				else if (n == R.string.clear_status)
				{
					RequestUtility.clearCustomStatus(homeScreen);
					// Clears the stored status synchronously (commit) so the saved value matches
					// the emptied view, which falls back to the placeholder hint.
					homeScreen.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("my_custom_status", "").commit();
					customStatusView.setText("");
					customStatusView.setHint(R.string.str_status_txt);	
				}
				// Dismissed for any row of this list, including one matching neither option.
				moreOptionsPopup.dismiss();
			}
		}
	}

	/**
	 * Single click handler for the header, dialogs and footer, dispatched by view id.
	 */
	@Override
	public void onClick(View view)
	{
		Log.d("OCMoreSettingsScreen", "onClick() BEGIN");
		
		// Every click flags the host as having started an activity before the id switch, even for
		// clicks that open nothing.
		markActivityPerformed();

		switch (view.getId())
		{
			case R.id.logout_btn:
			{
				showSignOutDialog();
			}
			break;

			case R.id.signout_yes_btn_id:
			{
				// The dialog closes before the network check, so with no network the user stays
				// signed in and only sees a toast.
				signOutDialog.cancel();
				if (!Utility.isNetworkAvailable(homeScreen.getApplicationContext()))
					OCUtility.showToast(homeScreen, resources.getString(R.string.network_error), 1);
				else
					try
					{
						// Any pending logout task is cancelled before logOut starts; exceptions
						// from either call are printed and swallowed.
						homeScreen.cancelLogoutTask();
						OCUtility.logOut(homeScreen);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
			}
			break;

			case R.id.signout_no_btn_id:
			{
				signOutDialog.cancel();
			}
			break;

			case R.id.profileName:
			case R.id.profile_status_layout:
			{
				Intent intent = new Intent(homeScreen, UserDetailsActivity.class);
			    intent.putExtra("conv_id", "-1"); // conv_id for self profile
				markActivityPerformed();
				// Request 1002 refreshes the header in onActivityResult only for result codes
				// other than OK, 1020, 1021, 1015 and 1022, for example RESULT_CANCELED.
				homeScreen.startActivityForResult(intent, 1002);
				UiUtility.startActivityTransition(homeScreen);
			}
			break;
			
			case R.id.choose_file_layout:
			{
				// -1 stands for a view without a tag, so only a view tagged choose_photo_txt opens
				// the picker.
				int n = -1;
				if (view.getTag() != null)
					n = (Integer) view.getTag();
				
				markActivityPerformed();
				// Cleared so a later permission grant reopens the gallery rather than the camera.
				pendingCameraLaunch = false;
				dismissTakePhotoDialog();
				
				if (n == R.string.choose_photo_txt)
				{
					openImagePicker();
				}
			}
			break;
			
			case R.id.take_photo_layout:
			{
				int n = -1;
				if (view.getTag() != null)
					n = (Integer) view.getTag();
				
				markActivityPerformed();
				
				if (n == R.string.take_photo_txt)
				{
					dismissTakePhotoDialog();
					
					// Set before the permission check so onRequestPermissionsResult can relaunch
					// the camera after the user grants access.
					pendingCameraLaunch = true;
					if (PermissionUtil.checkCameraPermission(homeScreen))
					{
						takePhotoFromCamera();
					}
					else
					{
						PermissionUtil.askCameraStatePermission(homeScreen);
					}
				}
			}
			break;

			case R.id.rounded_profile_image:
			case R.id.profile_image1:
			case R.id.profile_img_view_layout:
				// Kept in the field so the choose, take and cancel branches can dismiss it.
				takePhotoDialog = UiUtility.showTakePhotoLibraryDialog(homeScreen);
				break;
			
			case R.id.option_cancel:
			{
				dismissTakePhotoDialog();
			}
			break;
			
			case R.id.custom_status_layout:
			case R.id.custom_status:
				// With a saved status model the popup is anchored under the status layout; with
				// none, CustomStatusScreen opens directly. The older path always opens the list
				// screen. Both use request 300, which refreshes the status on OK and on
				// non-special result codes.
				if(ocServerVersion3){
					if (Engage.customStatusModel!= null)
					{
						List<Integer> optionsList = new ArrayList<>();
						optionsList.add(R.string.str_edit_status_txt);
						optionsList.add(R.string.clear_status);
						moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(ArrayUtils.toPrimitiveArray(optionsList), homeScreen, new MoreOptionsClickListener(), getString(R.string.must_read));
						moreOptionsPopup.showAsDropDown(headerLayout.findViewById(R.id.custom_status_layout), 0, 0);
					}
					else
					{
						Intent intent = new Intent(homeScreen, CustomStatusScreen.class);
						markActivityPerformed();
						homeScreen.startActivityForResult(intent, 300);
						UiUtility.startActivityTransition(homeScreen);
					}
				}
				else {
					Intent intent = new Intent(homeScreen, CustomStatusListScreen.class);
					markActivityPerformed();
					homeScreen.startActivityForResult(intent, 300);
					UiUtility.startActivityTransition(homeScreen);
				}
				break;
		}
	}
	
	/**
	 * Options rows are matched by their tag text against localized captions, so renaming a string
	 * resource changes which branch a row reaches. A row whose tag matches none of them does
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String option = view.getTag().toString();
		if (option.equals(getString(R.string.invite_colleague_str)))
		{
			markActivityPerformed();
			Log.d("OCMoreSettingsScreen", "showInviteColleagues() BEGIN");
			Intent intent = new Intent(homeScreen, AddInviteColleagueScreen.class);
			intent.putExtra("extra_info", false);
			markActivityPerformed();
			startActivity(intent);
			UiUtility.startActivityTransition(homeScreen);
			Log.d("OCMoreSettingsScreen", "showInviteColleagues() END");
		}
		else if (option.equals(getString(R.string.settings_str)))
		{
			markActivityPerformed();
			Log.d("OCMoreSettingsScreen", "showSettings() BEGIN");
			markActivityPerformed();
			Intent intent = new Intent(homeScreen, Settings.class);
			homeScreen.startActivityForResult(intent, 1001);
			UiUtility.startActivityTransition(homeScreen);
			Log.d("OCMoreSettingsScreen", "showSettings() END");
		}
		else if (option.equals(getString(R.string.change_password)))
		{
			markActivityPerformed();
			Intent intent = new Intent(homeScreen, ChangePasswordScreen.class);
			homeScreen.startActivityForResult(intent, 1003);
			UiUtility.startActivityTransition(homeScreen);
		}
		else if (option.equalsIgnoreCase("upgrade now") || option.equalsIgnoreCase("change plan"))
		{
			markActivityPerformed();
			if (Utility.isNetworkAvailable(homeScreen))
			{
				Intent intent = new Intent(homeScreen, OCPremiumScreen.class);
				intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/mobile/domain/upgrade/initiate");
				intent.putExtra("headerVal", getString(R.string.str_plan_details));
				// Started from the fragment with request 1004. onActivityResult has no 1004 case,
				// so only result codes 1020 (finish host) and 1021 (rebuild list) act on its
				// result.
				startActivityForResult(intent, 1004);
				UiUtility.startActivityTransition(homeScreen);
			}
		}
		else if (option.equals(getString(R.string.str_security_complience)))
		{
			markActivityPerformed();
			if (Utility.isNetworkAvailable(homeScreen))
			{
				Intent intent = new Intent(homeScreen, OCPremiumScreen.class);
				// Same flag that markActivityPerformed sets; the call above already set it.
				homeScreen.isActivityPerformed = true;
				intent.putExtra("url", "https://" + Engage.domain + "." + Engage.url + "/officechat/security_levels");
				startActivityForResult(intent, 1004);
				UiUtility.startActivityTransition(homeScreen);
			}
		}
		else if (option.equals(getString(R.string.str_report_problem)))
		{
			// Feedback is composed from the user's email, server url, role and channel, each read
			// through Utility.
			Utility.sendFeedback(homeScreen, Utility.getUserEmailID(homeScreen), Utility.getServerUrl(homeScreen), Utility.getUserRole(homeScreen), Utility.getCurrentChannel(homeScreen));
		}
		else if (option.equals(getString(R.string.write_review_pref)))
		{
			// The view URI is the get_suite_uri string followed by this app's package name;
			// resolveActivity guards against no app handling it, and a toast shows otherwise.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.get_suite_uri) + homeScreen.getPackageName()));
			if (intent.resolveActivity(homeScreen.getPackageManager()) != null)
			{
				startActivity(intent);
				UiUtility.startActivityTransition(homeScreen);
			}
			else
			{
				Toast.makeText(homeScreen, homeScreen.getResources().getString(R.string.str_no_app_found), Toast.LENGTH_SHORT).show();
			}
		}
		else if (option.equals(getString(R.string.str_share_oc)))
		{
			String applicationName = Utility.getApplicationName(homeScreen);
			PackageManager packageManager = homeScreen.getPackageManager();
			StringBuilder bodyBuilder = new StringBuilder();
			bodyBuilder.append(applicationName).append(" ");
			bodyBuilder.append(getString(R.string.str_tell_a_friend_body1));
			bodyBuilder.append(" ");
			bodyBuilder.append(applicationName);
			// The body is HTML: app name, first body text, name again and a link, then body2, the
			// sender's full name and body3 with the name, separated by <br/> breaks. Html.fromHtml
			// turns it into styled text for EXTRA_TEXT.
			bodyBuilder.append(" ").append("by ").append(" ").append("<a href=\"http://www.chatapp.example\">downloading the app now!</a>");
			bodyBuilder.append("<br/><br/>").append(getString(R.string.str_tell_a_friend_body2)).append("<br/>").append(Engage.myFullName)
					.append("<br/><br/>").append(getString(R.string.str_tell_a_friend_body3)).append(" ").append(applicationName);
			String body = bodyBuilder.toString();
			String subject = getString(R.string.str_tell_a_friend_subject) + " " + applicationName;
			Intent intent = new Intent("android.intent.action.SEND");
			// The message/rfc822 type limits handlers to mail apps; if isGmailClientExists says
			// so, the intent starts directly, otherwise a chooser titled "<subject> via" is shown.
			intent.setType("message/rfc822");
			intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(body));
			intent.putExtra("android.intent.extra.SUBJECT", subject);
			if (UiUtility.isGmailClientExists(intent, packageManager))
			{
				startActivity(intent);
				UiUtility.startActivityTransition(homeScreen);
			}
			else
			{
				startActivity(Intent.createChooser(intent, subject + " via"));
			}
		}
		else if (option.equals(getString(R.string.about_header)))
		{
			markActivityPerformed();
			startActivity(new Intent(homeScreen, OCAbout.class));
			UiUtility.startActivityTransition(homeScreen);
		}
	}
	
	/* Create header
	 */
	private View createHeaderView()
	{
		// Inflated without a parent. Only the profile image, name, status and presence views are
		// bound here; text, images and listeners come later in updateProfileInfo and
		// updateCustomStatus.
		LayoutInflater headerInflater = (LayoutInflater) homeScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerLayout = (RelativeLayout) headerInflater.inflate(R.layout.oc_main_menu_top_layout, null, false);
		
		profileImage = (SimpleDraweeView) headerLayout.findViewById(R.id.rounded_profile_image);
		profileImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		profileNameView = (TextView) headerLayout.findViewById(R.id.profileName);
		customStatusView = headerLayout.findViewById(R.id.custom_status);
		PressEffectHelper.attach(customStatusView);
		presenceView = (TextView) headerLayout.findViewById(R.id.presence_status);
		// Read once per header creation, so the status mode only changes when the header is
		// rebuilt.
		ocServerVersion3 = Utility.isOCServerVersion3(homeScreen);

		return headerLayout;
	}
	
	/**
	 * Repeats onCreateView and onResume in one call: it restores screenRef if cleared, re-reads
	 * the host, rebinds every view field to a newly inflated header and refills it. The inflated
	 * header is not attached to any parent by this method.
	 */
	public void recoverFragmentAfterCrash()
	{
		if (screenRef == null || screenRef.get() == null)
		{
			screenRef = new SoftReference(this);
		}
		
		homeScreen = (OCNewHomeScreen) super.getActivity();
		resources = homeScreen.getResources();
		
		createHeaderView();
		
		if ((PushService.isRunning))
		{
			homeScreen.updateHeaderBarName();

			updateProfileInfo();
			setupOptionsList();
		}
	}

	/**
	 * Dismiss option dialog.
	 */
	private void dismissTakePhotoDialog()
	{
		// The null and isShowing checks let callers use this even when no dialog was ever opened.
		if (takePhotoDialog != null && takePhotoDialog.isShowing())
		{
			takePhotoDialog.dismiss();
		}
	}
	
	/**
	 * A new dialog is built on every call; its buttons route back to onClick through screenRef.
	 */
	final void showSignOutDialog()
	{
		signOutDialog = new AppCompatDialog(homeScreen,R.style.customMaterialDialogNoTiitle);
		signOutDialog.setContentView(R.layout.oc_signout_dialog);
		signOutDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener((OnClickListener) screenRef.get());
		signOutDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener((OnClickListener) screenRef.get());

		signOutDialog.show();
	}
	
	/**
	 * Builds the option sections for the current user. Called on each resume, on result code 1021
	 * and from handleUI for 263/275, so each call replaces the adapter.
	 */
	private void setupOptionsList()
	{
		String[] sectionCaptions;

		optionsList = headerLayout.findViewById(R.id.options_list_id);
		// The logout footer is added only when none exists, because this method runs repeatedly on
		// the same list.
		if (optionsList.getFooterViewsCount() == 0)
		{
			LinearLayout buttonLayout = (LinearLayout) homeScreen.getLayoutInflater().inflate(R.layout.buttonview, null);
			buttonLayout.setVisibility(View.VISIBLE);
			Button logoutButton = (Button) buttonLayout.findViewById(R.id.logout_btn);
			logoutButton.setBackgroundResource(R.drawable.custom_login_bg);
			// Logout goes through an OCMoreSettingsClickListener wrapping this fragment rather
			// than through screenRef.
			logoutButton.setOnClickListener(new OCMoreSettingsClickListener(this));
			optionsList.addFooterView(buttonLayout);
		}

		// The invite section appears for admins or when invite access is anything but "D" (case
		// ignored); otherwise there are two captions instead of three.
		if (Engage.isAdmin || !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D"))
		{
			sectionCaptions = new String[] { getString(R.string.str_invite).toUpperCase(), getString(R.string.str_preferences).toUpperCase(), getString(R.string.str_settings_feedback).toUpperCase()};
		}
		else
		{
			sectionCaptions = new String[] { getString(R.string.str_preferences).toUpperCase(), getString(R.string.str_settings_feedback).toUpperCase() };
		}

		// Header rows are inflated once and reused through the HeaderHolder tag.
		SectionedAdapter sectionAdapter = new SectionedAdapter()
		{
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent, Integer sectionNo)
			{
				HeaderHolder headerHolder;

				if (convertView == null)
				{
					headerHolder = new HeaderHolder();
					RelativeLayout tempLayout = (RelativeLayout) homeScreen.getLayoutInflater().inflate(R.layout.header_item, null);

					headerHolder.titleView  = tempLayout.findViewById(R.id.headerTitle);

					tempLayout.setTag(headerHolder);
					convertView = tempLayout;
				}
				else
				{
					headerHolder = (HeaderHolder) convertView.getTag();
					convertView.setTag(headerHolder);
				}

				headerHolder.titleView.setPadding(10, 10, 0, 10);

				View selectAllView = convertView.findViewById(R.id.select_all_btn);
				// The shared header layout has a select-all button that this list never uses.
				selectAllView.setVisibility(View.GONE);

				SectionedAdapter.Section section = sections.get(index);
				// The shown text is always " " plus sectionCaptions[index], and it overwrites the
				// caption given to addSection. For example, in the two-section layout index 1
				// shows " " plus the upper-cased settings/feedback caption.
				caption = " " + sectionCaptions[index];
				section.setCaption(caption);
				headerHolder.titleView.setText(caption);

				return convertView;
			}
		};
		
		// Icon arrays go with the string arrays below: imgsArr with options_array1,
		// settingsIconsArr with options_array2, helpIconsArr with options_array3 and prefIconsArr
		// with options_array4. The settings and pref variants differ only by the extra upgrade
		// icon.
		int[] imgsArr = { R.drawable.invite };
		int[] settingsIconsArr = { R.drawable.settings, R.drawable.changepwd, R.drawable.upgrade };
		int[] helpIconsArr = { R.drawable.security, R.drawable.report, R.drawable.review, R.drawable.tellafriend, R.drawable.about };
		int[] prefIconsArr = { R.drawable.settings, R.drawable.changepwd };

		if (Engage.isAdmin || !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("D"))
		{
			// The last argument is the section number, counting 1 to 3 in this layout and 1 to 2
			// in the other.
			sectionAdapter.addSection(" " + sectionCaptions[0], new OptionsAdapter(this.homeScreen, this.homeScreen, R.layout.option_list_item, resources.getStringArray(R.array.options_array1), imgsArr), 1);

			// Admins and upgraded domains get options_array2 with the upgrade entry; others get
			// options_array4 without it.
			if (Engage.isAdmin || Engage.isDomainUpgrade)
				sectionAdapter.addSection(" " + sectionCaptions[1], new OptionsAdapter(this.homeScreen, this.homeScreen, R.layout.option_list_item, resources.getStringArray(R.array.options_array2), settingsIconsArr), 2);
			else
				sectionAdapter.addSection(" " + sectionCaptions[0], new OptionsAdapter(this.homeScreen, this.homeScreen, R.layout.option_list_item, resources.getStringArray(R.array.options_array4), prefIconsArr), 2);

			sectionAdapter.addSection(" " + sectionCaptions[1], new OptionsAdapter(this.homeScreen, this.homeScreen, R.layout.option_list_item, resources.getStringArray(R.array.options_array3), helpIconsArr), 3);
		}
		else
		{
			if (Engage.isDomainUpgrade)
				sectionAdapter.addSection(" " + sectionCaptions[0], new OptionsAdapter(this.homeScreen, this.homeScreen, R.layout.option_list_item, resources.getStringArray(R.array.options_array2), settingsIconsArr), 1);
			else
				sectionAdapter.addSection(" " + sectionCaptions[0], new OptionsAdapter(this.homeScreen, this.homeScreen, R.layout.option_list_item, resources.getStringArray(R.array.options_array4), prefIconsArr), 1);
			
			sectionAdapter.addSection(" " + sectionCaptions[1], new OptionsAdapter(this.homeScreen, this.homeScreen, R.layout.option_list_item, resources.getStringArray(R.array.options_array3), helpIconsArr), 2);
		}

		optionsList.setVisibility(View.VISIBLE);
		optionsList.setAdapter(sectionAdapter);
		// Row taps go to this fragment's onItemClick, which matches them by tag text.
		optionsList.setOnItemClickListener((OnItemClickListener) screenRef.get());
	}

	/**
	 * Refreshes name, status, click listeners and photo. The placeholder comes from the user's
	 * name, or a default badge if myUser is null. A network image is loaded only when the user has
	 * a non-default photo and a non-empty url; every other case sets Uri.EMPTY, so only the
	 * placeholder shows.
	 */
	private void updateProfileInfo()
	{
		if (null != Engage.myUser)
		{
			profileNameView.setText(Engage.myUser.name);
		}

		updateCustomStatus();

		profileNameView.setOnClickListener((OnClickListener) screenRef.get());
		headerLayout.findViewById(R.id.profile_status_layout).setOnClickListener((OnClickListener) screenRef.get());
		PressEffectHelper.attach(headerLayout.findViewById(R.id.profile_status_layout));

		if (null != profileImage)
		{
			Drawable drawable;
			if (null != Engage.myUser)
			{
				drawable = Cache.getDefaultDrawableFromUserName(homeScreen, Engage.myUser);
			}
			else
			{
				drawable = resources.getDrawable(R.drawable.contact_badge_profile);
			}
			GenericDraweeHierarchy hierarchy = profileImage.getHierarchy();
			hierarchy.setPlaceholderImage(drawable);

			if (null != Engage.myUser)
			{
				if (!Engage.myUser.hasDefaultPhoto)
				{
					String profileUrl;

					profileUrl = Engage.myUser.imageUrl;

					if (null != profileUrl)
					{
						if (profileUrl.length() > 0)
						{
							// Only spaces are encoded, e.g. "my pic.jpg" becomes "my%20pic.jpg";
							// other characters pass through unchanged.
							profileUrl = profileUrl.replaceAll(" ", "%20");
							profileImage.setImageURI(Uri.parse(profileUrl));
						}
						else
						{
							profileImage.setImageURI(Uri.EMPTY);
						}
					}
					else
					{
						profileImage.setImageURI(Uri.EMPTY);
					}
				}
				else
				{
					profileImage.setImageURI(Uri.EMPTY);
				}
			}
			else
			{
				profileImage.setImageURI(Uri.EMPTY);
			}

			profileImage.setOnClickListener((OnClickListener) screenRef.get());
			headerLayout.findViewById(R.id.profile_image1).setOnClickListener((OnClickListener) screenRef.get());
			headerLayout.findViewById(R.id.profile_img_view_layout).setOnClickListener((OnClickListener) screenRef.get());
		}
	}
	
	/**
	 * Holds the title view of a recycled section header so getHeaderView can skip findViewById.
	 */
	class HeaderHolder
	{
		TextView titleView = null;
	}
	
	/**
	 * Shows the status text, or the placeholder hint when there is none, and rewires the status
	 * click listeners. The presence line is shown only when myUser is known and the push
	 * subscription succeeded. It is called from resume, handleUI and onActivityResult.
	 */
	private void updateCustomStatus()
	{
		customStatusView.setVisibility(View.VISIBLE);
		customStatusView.setOnClickListener((OnClickListener) screenRef.get());
		presenceView.setVisibility(View.GONE);
		headerLayout.findViewById(R.id.custom_status_layout).setOnClickListener((OnClickListener) screenRef.get());
		String status="";
		if(ocServerVersion3){
			// The newer path reads a CustomStatusModel and shows its display text; a null model
			// means no status.
			CustomStatusModel customStatusModel = Utility.getMyNewCustomStatus(homeScreen);
			if (customStatusModel != null)
			{
				customStatusView.setHint("");
				status=customStatusModel.getDisplayStatus();
				customStatusView.setText(status);
				customStatusView.setTextColor(resources.getColor(R.color.black));
			}
			else
			{
				customStatusView.setText("");
				customStatusView.setHint(R.string.str_status_txt);
			}
		}
		else {
			// The older path reads a plain string; null and empty both show the hint.
			status = Utility.getMyCustomStatus(homeScreen);
			if (status != null && !status.isEmpty())
			{
				customStatusView.setHint("");
				customStatusView.setText(status);
				customStatusView.setTextColor(resources.getColor(R.color.black));
			}
			else
			{
				customStatusView.setText("");
				customStatusView.setHint(R.string.str_status_txt);
			}
		}

		// fill presence info
		if (Engage.myUser != null && Cache.isPushSubscribedSuccessfully)
		{
			presenceView.setVisibility(View.VISIBLE);

			String presenceName = Engage.myUser.presenceStr;
			SharedPreferences prefs = homeScreen.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
			// Without a saved value the self presence counts as "Offline", which skips the mobile
			// override below.
			String presenceStatus = prefs.getString("self_presence", "Offline");
			// When self presence is not Offline and the presence text is "On mobile" or "Online on
			// mobile" (any case), the shared myUser.presence is set to 3. The change stays on the
			// global user object.
			if (!presenceStatus.equalsIgnoreCase("Offline") && presenceName.length() != 0)
			{
				if (presenceName.equalsIgnoreCase("On mobile") || presenceName.equalsIgnoreCase("Online on mobile"))
				{
					Engage.myUser.presence = 3;
				}
			}
			// Presence 3, whether set just above or earlier, replaces the raw text with the
			// "active now" string.
			if (Engage.myUser.presence == 3)
			{
				presenceName = resources.getString(R.string.str_active_now);
			}
			// The icon is chosen after the possible presence change, so it matches the displayed
			// text.
			int statusIcon = UiUtility.getPresenceStatusIcon(Engage.myUser);
			Drawable imgDrawable = resources.getDrawable(statusIcon);
			presenceView.setText(presenceName);
			presenceView.setTextColor(resources.getColor(R.color.black));
			presenceView.setCompoundDrawablesWithIntrinsicBounds(imgDrawable ,null, null, null);
			presenceView.setCompoundDrawablePadding(10);
		}
	}

	@Override
	public void ImageAvailableFor(ModelDataHolder modelDataHolder, Drawable drawable)
	{
		// Posts what 2, arg1 -185, arg2 3 with the drawable as obj to the home screen handler.
		// handleUI's -185 branch acts only on a String obj.
		Message uiMsg = homeScreen.mHandler.obtainMessage(2, -185, 3, drawable);
		homeScreen.mHandler.sendMessage(uiMsg);
	}
	
	// ///////////////////////////////////////////////////
    // Interface Methods
    // ///////////////////////////////////////////////////
	@Override
	public void ImageAvailableFor(ModelDataHolder modelDataHolder, String fileName)
	{
	}

	/**
	 * Upload lifecycle callbacks are left empty; the upload outcome is handled in
	 * onUploadFileHandled.
	 */
	@Override
	public void OnUploadStarted(Object requestObject, Object statusObject)
	{
	}

	@Override
	public void OnUploadFailure(String message)
	{
	}

	@Override
	public void OnUploadCancel()
	{
	}

	@Override
	public void OnUploadSuccess(Object resultObject)
	{
	}
	// ///////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////

	protected IHttpTransactionListener getIHttpTransactionListener()
	{
		// The shared response handler from OCCache; handleUI passes it to the device-disabled
		// logout.
		return OCCache.responseHandler;
	}
	
	private void markActivityPerformed()
	{
		// Sets the host's isActivityPerformed flag; most paths that start another screen call this
		// first.
		homeScreen.isActivityPerformed = true;
	}
	
	/**
	 * Dispatches UI messages by what, then arg1; arg2 usually tells the outcome, 3 for success and
	 * 4 for failure. Codes handled nowhere here are forwarded to homeScreen.handleUIinParent.
	 */
	public void handleUI(Message msg)
	{
		switch (msg.what)
		{
			case 1:
			{
				switch (msg.arg1)
				{
					case 1:
					case 251:
					{
						int from = msg.arg2;
						// Failure from source 4: a non-blank message is toasted, the
						// device-disabled logout runs, the host finishes and the login screen is
						// shown.
						if (from == 4)
						{
							String message = (String) msg.obj;
							if (message != null && message.trim().length() > 0)
								OCUtility.showToast(homeScreen, message, 1);
							Utility.logoutOnDeviceDisabledForService(homeScreen, getIHttpTransactionListener(), "");
							homeScreen.finish();
							homeScreen.showLoginScreenUI();
						}
					}
					break;

					case 263:
					case 275:
					{
						int from = msg.arg2;
						// Successful 263/275 results rebuild the option sections, e.g. after a
						// plan or role change.
						if (from == 3)
						{
							setupOptionsList();
						}
					}
					break;

					case 51:
						if (msg.arg2 == 3)
						{
							updateCustomStatus();
						}
						break;

					default:
					{
						// Forward to the homescreen activity
						if (homeScreen != null)
							homeScreen.handleUIinParent(msg);
					}
				}
			}
			break;

			case 2:
			{
				switch (msg.arg1)
				{
					case -185:
					{
						// The payload is the cropped image path from onActivityResult; any
						// non-String obj leaves this branch doing nothing.
						String emailID = msg.obj instanceof String ? (String) msg.obj : null;
						if (emailID != null)
						{
							if (FileUtility.isFileSupportedToUploadForProfile(emailID))
							{
								if (!emailID.startsWith("file://"))
								{
									emailID = "file://" + emailID;
								}
								// The preview shows the new picture before the upload is queued;
								// on failure, -183 with arg2 4 restores the old one.
								updateProfilePicture(emailID);
								
								Log.d("OCMoreSettingsScreen", "uploadFile() BEGIN");

								try
								{
									BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
								    // Decode bitmap with inJustDecodeBounds=true to check dimensions
								    bitmapOptions.inJustDecodeBounds = true;
								    // Reads selectedImagePath, not the prefixed string, so that
								    // field must already hold the crop result.
								    BitmapFactory.decodeFile(selectedImagePath, bitmapOptions);
								    
								    int width, height;
								    width = bitmapOptions.outWidth;
								    height = bitmapOptions.outHeight;
								    
								    
								    // Compression runs only when a size is known and the size
								    // check passes; selectedImagePath then points at the
								    // compressed copy, which the success cleanup later checks
								    // against the temp folder.
								    if(selectedImageSize != null && FileUtility.checkForProfileFileUploadSize(selectedImageSize,width, height))
								    {
								    	selectedImagePath = FileUtility.compressImage(homeScreen, selectedImagePath);
								    }
							    
									String url = FileUtility.getUploadUrl();
									// Keeps everything up to and including the last slash, e.g.
									// "a/b/c" becomes "a/b/", then appends the fileupload query.
									url = url.substring(0, (url.lastIndexOf("/") + 1));
									// Only the full name is URL-encoded, and it is the only source
									// of UnsupportedEncodingException here; the cookie string is
									// appended as returned.
									url += "fileupload?felix_id=" + Engage.felixId + "&user_name=" + URLEncoder.encode(Engage.myFullName, "UTF-8") + "&" + Utility.getCookie() + "&get_response=true&upload_type=UUP";
									String contentType = "DEADBEEF";
									String requestData[] =
									{ url, selectedImagePath, contentType, selectedImageName };
									// The request array order is url, file path, content type,
									// file name; this fragment is passed along with it, and the
									// result arrives in onUploadFileHandled.
									UploadTransaction transObject = new UploadTransaction(32, requestData, this, null);
									OCTransactionQManager.getInstance().addUploadProfileToQueue(transObject);
									
									// The progress bar stays visible until onUploadFileHandled
									// hides it.
									headerLayout.findViewById(R.id.pic_progress_bar).setVisibility(View.VISIBLE);
								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}

								Log.d("OCMoreSettingsScreen", "uploadFile() END");
							}
							else
							{
								MAToast.makeText(homeScreen, "File is not supported!", Toast.LENGTH_SHORT);
							}
							
						}
					}
					break;

					case -183:
					{
						int from = msg.arg2;
						// On success, the placeholder is reset when the user has no image url,
						// analytics are sent, a toast shows, and temp files are removed.
						if (from == 3)
						{
							EngageUser myInfo = Engage.myUser;
							if (myInfo == null || myInfo.imageUrl == null)
							{
								SimpleDraweeView v = headerLayout.findViewById(R.id.rounded_image);
								GenericDraweeHierarchy hierarchy = v.getHierarchy();
								hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(homeScreen, Engage.myUser));
							}
							AnalyticsUtility.sendFBEvent("CustomAppEventProfilePictureUpload", homeScreen);
							AnalyticsUtility.sendEventOnScreen("a_edit_my_profile_image", "profile_edits", "server_response_success", "user_profile_upload_success");

							OCUtility.showToast(homeScreen, getString(R.string.upload_success), 1);
							
							// The upload file is deleted only if its path contains the temp folder
							// string, so a gallery original elsewhere is kept; a camera capture
							// file is removed whenever one exists.
							if(selectedImagePath.contains(getString(R.string.sdcard_temp_folder_path))){
								FileUtility.deleteFile(homeScreen, selectedImagePath);
							}
							
							if(cameraImageFile!=null){
								FileUtility.deleteFile(homeScreen, cameraImageFile.getAbsolutePath());
							}
						}
						else if (from == 4)
						{
							String errorMsg = (String) msg.obj;
							EngageUser myInfo = Engage.myUser;
							if (myInfo != null && myInfo.imageUrl != null)
							{
								updateProfilePicture(myInfo.imageUrl);
							}
							else
							{
								DraweeView imageView = headerLayout.findViewById(R.id.rounded_image);
								if(imageView!=null) {
									GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) imageView.getHierarchy();
									hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(homeScreen, Engage.myUser));
								}
							}
							if (errorMsg.length() != 0)
								OCUtility.showToast(homeScreen, errorMsg, 0);
						}
						else
						{
							EngageUser myInfo = Engage.myUser;
							if (myInfo != null && myInfo.imageUrl != null)
							{
								updateProfilePicture(myInfo.imageUrl);
							}
							else
							{
								SimpleDraweeView v = headerLayout.findViewById(R.id.rounded_image);
								GenericDraweeHierarchy hierarchy = v.getHierarchy();
								hierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName(homeScreen, Engage.myUser));
							}

							OCUtility.showToast(homeScreen, getString(R.string.upload_success), 1);
						}
					}
					break;

					case 8:
					{
						Object object = msg.obj;
						// Only a HashMap payload is read; the status refreshes only when its
						// "from" equals this user's felixId, so other users' status changes are
						// ignored here.
						if (object != null && object instanceof HashMap)
						{
							HashMap<String, String> map = (HashMap<String, String>) object;
							String fromID = map.get("from");
							if (Engage.felixId.equals(fromID))
							{
								updateCustomStatus();
							}
						}
					}
					break;

					case 4:
					case -1:
						updateCustomStatus();
						break;

					case 1:
					{
						Object obj = msg.obj;
						// Matches only a Byte 8; an Integer 8 is not equal. A match reloads the
						// photo from myUser.imageUrl and returns; anything else falls through to
						// the parent handler.
						if (obj != null && obj.equals((byte) 8))
						{
							String url = Engage.myUser.imageUrl;
							
							updateProfilePicture(url);
							return;
						}
					}
					//Fall through case below

					default:
					{
						if (homeScreen != null)
							homeScreen.handleUIinParent(msg);
					}
				}
			}
		}
	}
	/**
	 * Path of the image being uploaded. It is set by the gallery, camera or crop result and may be
	 * replaced by a compressed copy.
	 */
	private String selectedImagePath;
	/**
	 * File size from the gallery item or crop result; the camera path leaves the earlier value,
	 * and null skips the compression check.
	 */
	private String selectedImageSize;
	private String selectedImageName;
	/**
	 * Failure text built by onUploadFileHandled and sent as the obj of -183/4.
	 */
	private String uploadMessage;
	/**
	 * Records whether camera (true) or gallery (false) should resume once permission is granted.
	 */
	private boolean pendingCameraLaunch;
	/**
	 * Capture target for the camera intent; deleted after a successful upload.
	 */
	private File cameraImageFile;

	/**
	 * Routes results by code. RESULT_OK handles gallery (3), camera (205), crop (9), settings
	 * (1001) and status (300). Result code 1020 logs out after change password (1003) and finishes
	 * the host for others; 1021 rebuilds the options; 1015 and 1022 are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogUtils.logMessage("onActivityResult() BEGIN - ", resultCode, "OCMoreSettingsScreen");
		
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 3:
					ArrayList<CustomGalleryItem> listArray = (ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
					// When several items come back, the last one wins; an empty list leaves the
					// previous selection.
					for (CustomGalleryItem item : listArray) {
						selectedImagePath = item.sdcardPath;
						selectedImageSize = item.fileSize;
						selectedImageName = item.fileName;
					}
					if (selectedImagePath != null) {
						markActivityPerformed();
						Intent intent = new Intent(homeScreen, OCImageCropActivity.class);
						intent.putExtra("imagePath", selectedImagePath);
						intent.putExtra("reqCode", 9);
						homeScreen.startActivityForResult(intent, 9);
					} else {
						MAToast.makeText(homeScreen, "File not accessible!", Toast.LENGTH_SHORT);
					}
					break;
				case 205:
					if (cameraImageFile != null) {
						String filePath;
						try {
							// The last captured image is deleted before the capture file is used;
							// errors are printed and ignored.
							FileUtility.deleteLastCapturedImage(homeScreen);
						} catch (Exception e) {
							e.printStackTrace();
						}
						filePath = cameraImageFile.getPath();
						selectedImagePath = filePath;
						// The name is the text after the last slash, e.g. "/d/IMG_.jpg" gives
						// "IMG_.jpg".
						selectedImageName = selectedImagePath.substring(selectedImagePath.lastIndexOf("/") + 1);
						if (selectedImagePath != null) {
							markActivityPerformed();
							Intent intent = new Intent(homeScreen, OCImageCropActivity.class);
							intent.putExtra("imagePath", selectedImagePath);
							intent.putExtra("reqCode", 9);
							homeScreen.startActivityForResult(intent, 9);
						} else {
							MAToast.makeText(homeScreen, "File not accessible!", Toast.LENGTH_SHORT);
						}
					}
					break;
				case 9:
					// With crop data, its path, size and name replace the selection. Without data
					// but with a previous path, that path is uploaded as it was. Both post -185
					// with arg2 -185.
					if (data != null) {
						selectedImagePath = data.getStringExtra("imagePath");
						selectedImageSize = data.getStringExtra("imageSize");
						selectedImageName = data.getStringExtra("imageName");
						if (selectedImagePath != null) {
							Message uiMsg = homeScreen.mHandler.obtainMessage(2, -185, -185, selectedImagePath);
							homeScreen.mHandler.sendMessage(uiMsg);
						} else {
							MAToast.makeText(homeScreen, "File not accessible!", Toast.LENGTH_SHORT);
						}
					} else if(selectedImagePath!=null) {
						Message uiMsg = homeScreen.mHandler.obtainMessage(2, -185, -185, selectedImagePath);
						homeScreen.mHandler.sendMessage(uiMsg);
					}
					break;
				case 1001:
					// A successful settings result finishes the host activity, not just this
					// fragment.
					finishActivity();
					break;
				case 300:
					updateCustomStatus();
					break;
			}
		}
		else if(resultCode == 1020)
		{	
			if (requestCode == 1003) {
				try {
					OCUtility.logOut(homeScreen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				finishActivity();
			}
		}
		else if(resultCode == 1021)
		{	
			setupOptionsList();
		}
		else if(resultCode != 1015 && resultCode != 1022)
		{
			switch (requestCode) {
				case 300:
					updateCustomStatus();
					break;
				case 1000:
					super.onActivityResult(requestCode, resultCode, data);
					break;
				case 1002:
					updateProfileInfo();
					break;
			}
		}
		
		Log.d("OCMoreSettingsScreen", "onActivityResult() END");
	}
	
	private void updateProfilePicture(String imageUrl){
		Log.d("OCMoreSettingsScreen", "updateProfilePicture() BEGIN");

		profileImage.setImageURI(Uri.parse(imageUrl));
		
		Log.d("OCMoreSettingsScreen", "updateProfilePicture() END");
	}
	
	private void finishActivity()
	{
		// Finishes the host activity, which removes this fragment with it.
		homeScreen.finish();
	
	}
	
	public void takePhotoFromCamera()
	{
		// check if SdCard available
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))	{
			// The file name is fixed, so each capture overwrites the previous one in the temp docs
			// folder; the result returns as request 205.
			cameraImageFile = new File(FileUtility.getTempDocsFolder(homeScreen), "IMG_" + ".jpg");
			Intent intent = Utility.getImageCaptureIntent(getContext(), cameraImageFile);
			homeScreen.startActivityForResult(intent, 205);
		}
		else
		{
			OCUtility.showToast(homeScreen, getString(R.string.sdcard_not_mounted_str), 1);
		}
	}
	private void openImagePicker()
	{
		// check if SdCard available
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))	{
			// Opens the in-app gallery in image mode with an empty preselection; the picked items
			// come back as "updated_list" under request 3.
			Intent intent = new Intent(homeScreen ,OCCustomGalleryActivity.class);
			intent.putExtra("mediatType","image");
			intent.putExtra("selected_list",(ArrayList<CustomGalleryItem>) new ArrayList());
			
			markActivityPerformed();
			intent.setAction("mangoapps.ACTION_PICK");
			homeScreen.startActivityForResult(intent, 3);
			UiUtility.startActivityTransitionFromBottom(homeScreen);
		}
		else
		{
			OCUtility.showToast(homeScreen, getString(R.string.sdcard_not_mounted_str), 1);
		}
	}
	
	/**
	 * Receives the upload result. Success needs mode "hashtable" and an extra_info JSON whose
	 * image url key is present and not the error text. Then the HD url is stored on myUser and in
	 * prefs, -183/3 is posted and the method returns. Every other path posts -183/4 with
	 * uploadMessage, except a null result table, which returns without posting.
	 */
	@Override
	public void onUploadFileHandled(Object uploadResponse, Object mode)
	{
		uploadMessage = "";
		
		// Hidden first, so the bar goes away on every outcome, including the early return.
		headerLayout.findViewById(R.id.pic_progress_bar).setVisibility(View.GONE);
		
		try
		{
			String flagResult = (String) mode;
			if (flagResult != null && flagResult.equalsIgnoreCase("hashtable"))
			{
				@SuppressWarnings("unchecked")
				Hashtable<String, String> result = (Hashtable<String, String>) uploadResponse;

				if (result == null)
					return;

				String jsonStr = result.get("extra_info");

				if (jsonStr != null && jsonStr.trim().length() > 0)
				{
					JSONObject jsonObject = new JSONObject(jsonStr);
					
					String keyName = resources.getString(R.string.profile_image_url);
					String errorResponse = resources.getString(R.string.error_txt);
					// The default failure text is set before the key check, so a server error
					// value still ends with a message.
					uploadMessage = resources.getString(R.string.img_upload_failed);
					
					// If the key is absent, getString throws JSONException. The outer catch then
					// posts the default failure message.
					if (jsonObject.getString(keyName) != null && !jsonObject.getString(keyName).equalsIgnoreCase(errorResponse))
					{
						// myUser is dereferenced here without a check, so a successful upload
						// assumes the user object is loaded.
						Engage.myUser.imageUrl = Utility.convertToHDImage(jsonObject.getString(keyName));
						Engage.myUser.hasDefaultPhoto = false;
						
						SharedPreferences prefs = homeScreen.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("my_profile_url",Engage.myUser.imageUrl);
						editor.commit();
						
						Message msg = homeScreen.mHandler.obtainMessage(2, -183, 3);
						homeScreen.mHandler.sendMessage(msg);
						return;
					}
					else
					{
						AnalyticsUtility.sendEventOnScreen("a_edit_my_profile_image", "profile_edits", "server_response_failure", "user_profile_upload_failure");
					}
					
					try
					{
						// A server errorMsg replaces the default text; if the key is missing,
						// getString throws, the inner catch prints it and the default remains.
						if (jsonObject.getString("errorMsg") != null)
							uploadMessage = jsonObject.getString("errorMsg");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					AnalyticsUtility.sendEventOnScreen("a_edit_my_profile_image", "profile_edits", "server_response_failure", "user_profile_upload_failure");
				}
			}
			else
			{
				AnalyticsUtility.sendEventOnScreen("a_edit_my_profile_image", "profile_edits", "server_response_failure", "user_profile_upload_failure");
			}
		}
		catch (JSONException e)
		{
			Log.e("JSONERROR", e.getMessage());
			uploadMessage = resources.getString(R.string.img_upload_failed);
		}
		Message msg = homeScreen.mHandler.obtainMessage(2, -183, 4, uploadMessage);
		homeScreen.mHandler.sendMessage(msg);
	}

	/**
	 * Only request 1000 can count as granted: each permission must have no rationale pending and
	 * be granted. A denied one without rationale opens the settings dialog. An empty permissions
	 * array leaves the result false.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		boolean isRequiredPermissionGranted = false;
		if (requestCode == 1000)
		{
			// Check if the only required permission has been granted
			for (int index = 0; index < permissions.length; index++)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(homeScreen, permissions[index]))
				{
					isRequiredPermissionGranted = false;
					break;
				}
				else
				{
					if (ContextCompat.checkSelfPermission(homeScreen, permissions[index]) != PackageManager.PERMISSION_GRANTED)
					{
						PermissionUtil.showPermissionDialogSetting(homeScreen, permissions[index], false);
						isRequiredPermissionGranted = false;
						break;
					}
					isRequiredPermissionGranted = true;
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (isRequiredPermissionGranted)
		{
			// Resumes the action recorded in pendingCameraLaunch: true relaunches the camera,
			// false reopens the gallery.
			if(pendingCameraLaunch)
			{
				takePhotoFromCamera();
			}
			else
			{
				openImagePicker();
			}
		}
	}
}
