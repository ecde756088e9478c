/*
 * Shows and edits the settings of one group conversation, which onCreate looks up in MATeamsCache
 * from the "conv_id" extra. onCreate and updateSettingsUi show or hide the edit, leave, delete and
 * permission sections based on the creator and team-admin flags, Engage.isAdmin, and whether the
 * group is ad hoc or default. Changes go out through RequestUtility. Replies come back through
 * cacheModified, which clears the refreshing flag, re-syncs the radio groups and posts messages
 * that handleUI turns into toasts, mute refreshes or a logout. Muting goes from the switch to
 * showMuteDialog, then to handleMuteConversation. The screen finishes with result 1015 after a
 * leave or delete succeeds, or when a child screen returns 1015.
 */
package com.ms.officechat.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.FeedUtils;
import com.ms.engage.ui.MAWebView;
import com.ms.engage.ui.MoreOptionsAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * Holds the Project and the flags that the static helpers and the GroupSettings listener classes
 * read through the activity instance passed to them.
 */
public class GroupSettingsScreen extends OfficeChatBaseActivity {

	/**
	 * Its checked state follows project.isMute through refreshMuteState, and muteToggleListener
	 * reacts to user toggles.
	 */
	SwitchCompat muteSwitch;
	/**
	 * Shared by the leave and delete confirmations; onClick builds a new dialog each time, and
	 * leaveConversation and deleteConversation cancel it, so it must be set before either runs.
	 */
	private Dialog confirmDialog;
	/**
	 * Taken from MATeamsCache in onCreate; when it is null the screen finishes at once, and later
	 * code assumes it is non-null.
	 */
	Project project;
	private String convId;
	/**
	 * "Y" or "N"; starts from the canInvite extra and is replaced later by the first parameter of
	 * a 271 request or by project.invitationSettings in handleUI case 272.
	 */
	private String invitePref;
	private boolean isPremium;
	private boolean isCreator;
	private boolean canInvite;
	/**
	 * Rebuilt on every showMuteDialog call, so its content always matches the mute state at the
	 * moment it opens.
	 */
	Dialog muteDialog;
	private TextView muteTextView;

	/**
	 * Soft reference to this activity, set first thing in onCreate; every helper calls get() on
	 * it, so none of them may run before onCreate.
	 */
	SoftReference<GroupSettingsScreen> activityRef15 ;

	/**
	 * Checking the switch while not muted opens the duration picker. Unchecking it while muted,
	 * with a network, opens the unmute confirmation. Unchecking it while offline opens nothing.
	 */
	final CompoundButton.OnCheckedChangeListener muteToggleListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked && !project.isMute) {
				showMuteDialog(GroupSettingsScreen.this);
			} else {
				if (Utility.isNetworkAvailable(activityRef15.get())) {
					if (project.isMute) {
						showMuteDialog(GroupSettingsScreen.this);
					}
				}
			}
		}
	};

	/**
	 * Static so listener classes can call it with the activity. It cancels the confirmation, shows
	 * progress and sends the leave request; the reply reaches cacheModified through
	 * Cache.responseHandler.
	 */
	static void leaveConversation(GroupSettingsScreen activity) {
		activity.confirmDialog.cancel();
		activity.showProgressDialog();
		RequestUtility.sendOCLeaveConversationRequest(activity.activityRef15.get(), activity.getApplicationContext(), activity.project, Cache.responseHandler);
	}

	/**
	 * Same sequence as leaveConversation, but sends a delete request keyed by the project's MModel
	 * id.
	 */
	static void deleteConversation(GroupSettingsScreen activity) {
		activity.confirmDialog.cancel();
		activity.showProgressDialog();
		RequestUtility.sendDeleteConversationRequest(((MModel) activity.project).id, activity.activityRef15.get(), Cache.responseHandler);
	}

	/**
	 * Builds one of two dialogs: a list of mute durations when the group is unmuted, or a yes/no
	 * unmute confirmation when it is muted.
	 */
	static void showMuteDialog(final GroupSettingsScreen activity) {
		activity.muteDialog = UiUtility.getDialogBox(activity.activityRef15.get(), null, R.string.str_unmute, R.string.str_unmute_notif_title);
		TextView mMuteNotifTextView;
		mMuteNotifTextView	= (TextView) activity.muteDialog.findViewById(R.id.message_txt);
		// Muted case keeps the unmute title and message given to getDialogBox.
		if(activity.project.isMute){
			((TextView) activity.muteDialog.findViewById(R.id.title)).setText(R.string.str_unmute);
			mMuteNotifTextView.setText(R.string.str_unmute_notif_title);
		}
		else
		{
			((TextView) activity.muteDialog.findViewById(R.id.title)).setText(R.string.str_mute_notif_title);
			((TextView) activity.muteDialog.findViewById(R.id.title)).setPadding(Utility.convertPixelsToDP(0,activity.activityRef15.get()),
					Utility.convertPixelsToDP(15,activity.activityRef15.get()),0,Utility.convertPixelsToDP(15,activity.activityRef15.get()));
			// Unmuted case uses only the title, so the message view is hidden and the title gets
			// extra top and bottom padding instead.
			mMuteNotifTextView.setVisibility(View.GONE);
		}

		// The six rows are in the order handleMuteConversation expects: positions 0 to 4 are timed
		// mutes and 5 is "until unmuted".
		if(!activity.project.isMute) {
			final MoreOptionsAdapter adapter = new MoreOptionsAdapter(activity.activityRef15.get(),
					new int[] { R.string.str_for_30_mins, R.string.str_for_1_hour, R.string.str_for_8_hours, R.string.str_for_a_day, R.string.str_for_a_week, R.string.str_until_unmuted }, -1, true);

			final ListView listView = new ListView(activity.activityRef15.get());
			listView.setBackgroundColor(0xF5F5F5);
			listView.setAdapter(adapter);
			listView.setClickable(true);
			listView.setItemsCanFocus(false);
			listView.setOnItemClickListener(new GroupSettingsMuteItemClickListener(activity));
			ViewGroup mLinearLayout = (ViewGroup) activity.muteDialog.findViewById(R.id.delete_txt_layout);
			// Inserts the list as the third child of delete_txt_layout, which needs at least two
			// existing children there.
			mLinearLayout.addView(listView,2);

			// Picking a row is the choice itself, so the yes/no button row is hidden.
			activity.muteDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.GONE);
			activity.muteDialog.findViewById(R.id.seperator_line1).setVisibility(View.VISIBLE);
		} else {

			// Unmute needs an explicit yes or no, so the button row is shown with unmute and
			// cancel labels.
			activity.muteDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.VISIBLE);
			activity.muteDialog.findViewById(R.id.seperator_line1).setVisibility(View.GONE);
			((Button) activity.muteDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.unmute);
			((Button) activity.muteDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
			activity.muteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(activity.activityRef15.get());
			activity.muteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(activity.activityRef15.get());

			activity.muteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new GroupSettingsUnmuteClickListener(activity));
			activity.muteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new GroupSettingsCancelClickListener(activity));
		}
		// Attached in both cases, so dismissal is handled the same way however the dialog closes.
		activity.muteDialog.setOnDismissListener(new GroupSettingsDismissListener(activity));
		activity.muteDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any call below, because they all pass activityRef15.get().
		activityRef15 = new SoftReference<GroupSettingsScreen>(this);
		setContentView(R.layout.group_settings_layout);
		Toolbar group_Header_Toolbar = findViewById(R.id.grp_header_bar);
		Utility.setOCHeaderBar(new MAToolBar(activityRef15.get(), group_Header_Toolbar), getString(R.string.settings_str),activityRef15.get());
		Intent intent = getIntent();
		convId = intent.getStringExtra("conv_id");

		canInvite	= intent.getBooleanExtra("canInvite",false);

		// Converts the boolean extra to the "Y"/"N" form that invitePref uses elsewhere.
		if(canInvite)
			invitePref			= "Y";
		else
			invitePref			= "N";

		// Ensures the cache singleton exists before the static getTeam lookup.
		MATeamsCache.getInstance();
		project = MATeamsCache.getTeam(convId);

		// Unknown conversation: finishes with result 1015 and returns before any view or field
		// setup.
		if(project == null){
			handleBackKey(true);
			return;
		}

		// Mute conversation
		findViewById(R.id.mute_conv_layout).setVisibility(View.VISIBLE);
		// Sets the switch from the cached state before attaching the listener, so this setChecked
		// call does not fire muteToggleListener and open a dialog.
		muteTextView = findViewById(R.id.mute_conv_textview);
		muteSwitch = findViewById(R.id.mute_conv_checkview);
		muteSwitch.setVisibility(View.VISIBLE);
		refreshMuteState();
		muteSwitch.setOnCheckedChangeListener(muteToggleListener);



		SharedPreferences prefs				= getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		isPremium							= prefs.getBoolean("premium_subscribe_pref", false);

		// The creator is matched against Engage.felixId; a null creatorID gives false.
		isCreator = project.creatorID != null && project.creatorID.equals(Engage.felixId);

		// Asks the server for the group's invite-colleague setting when the screen opens.
		RequestUtility.getOCGroupInviteColleagueRequest(activityRef15.get(),activityRef15.get(), project);

		// The important-message section appears only for the "enterprise" plan; a missing plan
		// reads as "" and hides it.
		if(prefs.getString("current_plan", "").equals("enterprise")) {
			findViewById(R.id.lyt_important_settings).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lyt_important_settings).setVisibility(View.GONE);
		}


		// Ordinary member: ad hoc groups get edit, plus leave unless it is the default team; other
		// groups hide every action.
		if(!isCreator && !project.isTeamAdmin) {
			if (Utility.isAdhocGroup(project)) {
				findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.edit_team_layout).setOnClickListener(activityRef15.get());
				findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
				if(!project.isDefaultTeam) {
					findViewById(R.id.delete_team_txt).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.delete_team_txt)).setText(getString(R.string.str_leave_conv).toUpperCase());
					findViewById(R.id.leave_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.leave_conv_btn).setOnClickListener(activityRef15.get());
				} else {
					findViewById(R.id.delete_team_txt).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.edit_team_layout).setVisibility(View.GONE);
				findViewById(R.id.delete_team_txt).setVisibility(View.GONE);
				findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
				findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
			}
		} else {

			// Creator or team admin on an ad hoc group: a creator gets delete, while a team admin
			// who is not the creator gets leave unless it is the default team.
			if(Utility.isAdhocGroup(project)) {
				findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.edit_team_layout).setOnClickListener(activityRef15.get());
				if (isCreator) {
					findViewById(R.id.delete_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);

				} else {
					if(!project.isDefaultTeam) {
						findViewById(R.id.delete_team_txt).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.delete_team_txt)).setText(getString(R.string.str_leave_conv).toUpperCase());
						findViewById(R.id.leave_team_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.leave_conv_btn).setOnClickListener(activityRef15.get());
					} else {
						findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
						findViewById(R.id.delete_team_txt).setVisibility(View.GONE);
						findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					}
				}
				// The delete button and its text are set for every ad hoc group in this branch,
				// even when the delete layout stays hidden.
				findViewById(R.id.delete_conv_btn).setOnClickListener(activityRef15.get());
				((TextView) findViewById(R.id.delete_text)).setText(Html.fromHtml(getString(R.string.str_confirm_delete_conversation)));
			}
			else
			{
				findViewById(R.id.edit_team_layout).setVisibility(View.GONE);
				findViewById(R.id.delete_team_txt).setVisibility(View.GONE);
				findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
			}
		}
		updateSettingsUi();
	}

	/**
	 * Role code set by updateSettingsUi; 0 means none of the three roles below.
	 */
	int userRole = 0;
	int roleEngageAdmin = 1;
	int roleTeamAdmin = 2;
	int roleConvAdmin = 3;

	/**
	 * While true, the update*Radio methods leave the radios alone; cacheModified clears it for
	 * transaction types 271, 419, 441 and 444.
	 */
	boolean refreshing = false; 
	/**
	 * Detaches the group listener before setChecked, so setting the radio in code does not count
	 * as a user change. A canViewMember value that matches neither constant leaves the radios as
	 * they are.
	 */
	private void updateMemberListRadio()
	{
		if(!refreshing)
		{
			RadioGroup radioGroup = (RadioGroup)findViewById(R.id.lyt_radio_grp_list);
			radioGroup.setOnCheckedChangeListener(null);
			findViewById(R.id.lyt_group_settings).setVisibility(View.VISIBLE);
			if(project.canViewMember.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))
			{
				RadioButton domainAdminRadioButton = (RadioButton)findViewById(R.id.radio_domain_grp_admin_member_list);
				domainAdminRadioButton.setChecked(true);
			}
			else if(project.canViewMember.equalsIgnoreCase(Constants.ANY_USER))
			{
				RadioButton anyUserRadioButton = (RadioButton)findViewById(R.id.radio_any_user_member_list);
				anyUserRadioButton.setChecked(true);
			}
		}
	}
	/**
	 * Maps ONLY_ADMIN to the domain-admin radio and ONLY_ADMIN_GROUP_CREATOR to the
	 * admin-and-network radio; any other value selects the user radio.
	 */
	private void updateImPermissionRadio()
	{
		if(!refreshing)
		{
			RadioGroup radioGroup = (RadioGroup)findViewById(R.id.lyt_radio_grp);
			radioGroup.setOnCheckedChangeListener(null);
			findViewById(R.id.lyt_group_settings).setVisibility(View.VISIBLE);
			if(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN))
			{
				RadioButton domainAdminRadioButton = (RadioButton)findViewById(R.id.radio_domain_admin);
				domainAdminRadioButton.setChecked(true);
				
			}
			else if(project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))
			{
				RadioButton domainAdminRadioButton = (RadioButton)findViewById(R.id.radio_domain_admin_network);
				domainAdminRadioButton.setChecked(true);
			}
			else
			{
				RadioButton userRadioButton = (RadioButton)findViewById(R.id.radio_user);
				userRadioButton.setChecked(true);
			}
		}
	}
	/**
	 * Derives userRole: a creator or team admin who is also Engage.isAdmin gets roleTeamAdmin (2),
	 * an Engage admin alone gets 1, a creator or team admin alone gets 3, and everyone else gets
	 * 0.
	 */
	private void updateSettingsUi()
	{
		if((isCreator || project.isTeamAdmin) && Engage.isAdmin)
		{
			userRole = roleTeamAdmin;
		}
		else if(Engage.isAdmin)
		{
			userRole = roleEngageAdmin;
		}
		else if(isCreator || project.isTeamAdmin)
		{
			userRole = roleConvAdmin;
		}
		else
		{
			userRole = 0;
		}
		
		
		// Only team admins see the settings block; a creator who is not a team admin falls to the
		// else branch and the block is hidden.
		if(project.isTeamAdmin)
		{
			updateImPermissionRadio();
			updateMemberListRadio();
			
			updateImportantPermissionRadio();
			// Invite radios follow project.invitationSettings: false selects group-admin-only and
			// true selects normal users.
			if(!refreshing)
			{
				RadioGroup radioGroup = (RadioGroup)findViewById(R.id.lyt_radio_other_member_invite);
				radioGroup.setOnCheckedChangeListener(null);
				findViewById(R.id.lyt_group_settings).setVisibility(View.VISIBLE);
				if(!project.invitationSettings)
				{
					RadioButton adminRadioButton = (RadioButton)findViewById(R.id.radio_group_admin_other_member_invite);
					adminRadioButton.setChecked(true);
				}
				else
				{
					RadioButton userRadioButton = (RadioButton)findViewById(R.id.radio_normal_user_other_member_invite);
					userRadioButton.setChecked(true);
				}
			}
	
			//Message Sending settings
			RadioGroup imRadioGroup = (RadioGroup)findViewById(R.id.lyt_radio_grp);
			imRadioGroup.setOnCheckedChangeListener(null);
			imRadioGroup.setOnCheckedChangeListener(new GroupSettingsSendingRadioListener(GroupSettingsScreen.this));
			
			//Member List settings
			RadioGroup memberGroup = (RadioGroup)findViewById(R.id.lyt_radio_grp_list);
			memberGroup.setOnCheckedChangeListener(null);
			memberGroup.setOnCheckedChangeListener(new GroupSettingsMemberListRadioListener(GroupSettingsScreen.this));
	
			RadioGroup radioGroup = (RadioGroup)findViewById(R.id.lyt_radio_other_member_invite);
			radioGroup.setOnCheckedChangeListener(null);
			radioGroup.setOnCheckedChangeListener(new GroupSettingsInviteColleagueRadioListener(GroupSettingsScreen.this));
			
			//Important Message setting
			RadioGroup imRadioGroup1 = (RadioGroup)findViewById(R.id.lyt_important_radio_grp);
			imRadioGroup1.setOnCheckedChangeListener(null);
			imRadioGroup1.setOnCheckedChangeListener(new GroupSettingsImportantMessageRadioListener(GroupSettingsScreen.this));

		}else
			findViewById(R.id.lyt_group_settings).setVisibility(View.GONE);
		
		// The first matching branch wins. For example, a default team with ONLY_ADMIN and userRole
		// 0 takes the second branch, shows the domain-admin tooltip and makes it open the
		// learn-more page. A non-default team with ONLY_ADMIN_GROUP_CREATOR and role 3 falls
		// through to hidden.
		final TextView defaultImMessage = (TextView)findViewById(R.id.txt_default);
		
		if(project.isDefaultTeam && (userRole == roleEngageAdmin || userRole == roleTeamAdmin))
		{
			defaultImMessage.setVisibility(View.VISIBLE);
			defaultImMessage.setText(Html.fromHtml(getString(R.string.str_default_grp_tooltip)));
			defaultImMessage.setOnClickListener(null);
		}
		else if(project.isDefaultTeam && project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN) && (userRole == roleConvAdmin || userRole==0))
		{
			defaultImMessage.setVisibility(View.VISIBLE);
			defaultImMessage.setText(Html.fromHtml(String.format(getString(R.string.str_default_IM_tooltip),getString(R.string.str_domain_admin))));
			defaultImMessage.setOnClickListener(activityRef15.get());
		}
		else if(project.isDefaultTeam && project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))
		{
			defaultImMessage.setVisibility(View.VISIBLE);
			if(userRole == roleConvAdmin)
			{
				defaultImMessage.setText(getString(R.string.str_default_grp_tooltip));
				defaultImMessage.setOnClickListener(null);
			}
			else if(userRole == 0 )
			{
				defaultImMessage.setText(Html.fromHtml(String.format(getString(R.string.str_default_IM_tooltip),getString(R.string.str_domain_admin_group_admin))));
				defaultImMessage.setOnClickListener(activityRef15.get());
			}
		}
		else if(project.isDefaultTeam && project.imPermission.equalsIgnoreCase(Constants.ANY_USER))
		{
			defaultImMessage.setVisibility(View.VISIBLE);
			defaultImMessage.setText(Html.fromHtml(getString(R.string.str_default_grp_tooltip)));
			defaultImMessage.setOnClickListener(null);
		}
		else if((userRole == roleConvAdmin || userRole == 0) && project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN))
		{
			defaultImMessage.setVisibility(View.VISIBLE);
			defaultImMessage.setText(Html.fromHtml(String.format(getString(R.string.str_IM_settings_tooltip),getString(R.string.str_domain_admin))));
			defaultImMessage.setOnClickListener(activityRef15.get());
		}
		else if((userRole == 0) && project.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))
		{
			defaultImMessage.setVisibility(View.VISIBLE);
			defaultImMessage.setText(Html.fromHtml(String.format(getString(R.string.str_IM_settings_tooltip),getString(R.string.str_domain_admin_group_admin))));
			defaultImMessage.setOnClickListener(activityRef15.get());
		}
		else
		{
			defaultImMessage.setVisibility(View.GONE);
			defaultImMessage.setOnClickListener(null);
		}
	}
	
	/**
	 * Same mapping as updateImPermissionRadio, applied to importantMsgPermission and the
	 * important-message radios.
	 */
	private void updateImportantPermissionRadio()
	{
		if(!refreshing)
		{
			RadioGroup radioGroup = (RadioGroup)findViewById(R.id.lyt_important_radio_grp);
			radioGroup.setOnCheckedChangeListener(null);
			findViewById(R.id.lyt_group_settings).setVisibility(View.VISIBLE);
			if(project.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN))
			{
				RadioButton domainAdminRadioButton = (RadioButton)findViewById(R.id.radio_important_domain_admin);
				domainAdminRadioButton.setChecked(true);
				
			}
			else if(project.importantMsgPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR))
			{
				RadioButton domainAdminRadioButton = (RadioButton)findViewById(R.id.radio_important_domain_admin_network);
				domainAdminRadioButton.setChecked(true);
			}
			else
			{
				RadioButton userRadioButton = (RadioButton)findViewById(R.id.radio_important_user);
				userRadioButton.setChecked(true);
			}
		}
	}

	/**
	 * Sends transaction replies for this screen to the OfficeChat cache handler.
	 */
	@Override
	public IHttpTransactionListener getIHttpTransactionListener() {
		return OCCache.responseHandler;
	}

	/**
	 * A true flag sets result 1015 so the caller sees the conversation as gone.
	 * isActivityPerformed is set before finish and the exit transition.
	 */
	private void handleBackKey(boolean flag) 
	{
		isActivityPerformed	= true;
		if(flag)
			setResult(1015);
		finish();
		UiUtility.endActivityTransition(activityRef15.get());
	}
	
	@Override
	public MResponse cacheModified(MTransaction mTransaction) {

		Log.d("GroupSettingsScreen", "cacheModified() : BEGIN");
		// Any reply ends the progress dialog that leave and delete showed.
		if(progressDialog_new != null) {
			progressDialog_new.cancel();
		}
		HashMap<String, Object> map = mTransaction.mResponse.response;


		// The base class gets the reply first; the screen handles only replies it leaves
		// unhandled.
		MResponse mResponse	= super.cacheModified(mTransaction);

		int transType =	mTransaction.requestType;
		if(!mResponse.isHandled) {
			if (mResponse.isError) {

				String errorMessage = mResponse.errorString;
				// Posts a non-blank error string as a message with what -1 and arg1 -162.
				if (errorMessage != null && errorMessage.trim().length() > 0) {
					Message msg = mHandler.obtainMessage(-1, -162, 0, errorMessage);
					mHandler.sendMessage(msg);
				}

				// For 269 and 283 the server error map's "message" is posted as a second message;
				// if there is no "error" map, nothing more is posted.
				if(transType == 269 || transType == 283 ) {
					HashMap<String, Object> sqlMap	= (HashMap<String, Object>) map.get("error");
					if(sqlMap != null) {
						errorMessage			= (String) sqlMap.get("message");
						Message msg				= mHandler.obtainMessage(-1, -162, 0, errorMessage);
						mHandler.sendMessage(msg);
					}
				}
				
				
				else if (transType == 419) 
				{
					refreshing	= false;
					updateImPermissionRadio();
					((RadioGroup)findViewById(R.id.lyt_radio_grp)).setOnCheckedChangeListener(new GroupSettingsSendingRadioListener(GroupSettingsScreen.this));
				}
				else if (transType == 444) {
					refreshing	= false;
					updateImportantPermissionRadio();
					((RadioGroup)findViewById(R.id.lyt_important_radio_grp)).setOnCheckedChangeListener(new GroupSettingsImportantMessageRadioListener(GroupSettingsScreen.this));
				}
				else if (transType == 441) 
				{
					refreshing	= false;
					updateMemberListRadio();
					((RadioGroup)findViewById(R.id.lyt_radio_grp_list)).setOnCheckedChangeListener(new GroupSettingsMemberListRadioListener(GroupSettingsScreen.this));
				}
				else if(transType == 251){
					Message msg = mHandler.obtainMessage(1, transType, 4,errorMessage);
					mHandler.sendMessage(msg);
				}
			}
			else {
				// On success, 269 or 283 closes the screen with result 1015.
				if(transType == 269 || transType == 283 ) {
					handleBackKey(true);
				} else if(transType == 419){
					refreshing	= false;
					updateSettingsUi();
				}
				else if (transType == 441)
				{
					refreshing	= false;
				} else if (transType == 444) {
					refreshing	= false;
					updateSettingsUi();
				}
				else if (transType == 271)
				{
					// Takes the first request parameter of the 271 request as the new invitePref.
					String[] requestParam = mTransaction.requestParam;
					requestParam[0].equalsIgnoreCase("Y");
					invitePref	= requestParam[0];
					refreshing	= false;
				}
				else if(transType == 272 || transType == 286 || transType == 287)
				{
					Message msg = mHandler.obtainMessage(1, transType, 3);
					mHandler.sendMessage(msg);
				}
			}
		}
		Log.d("GroupSettingsScreen", "cacheModified() : END");
		return super.cacheModified(mTransaction);
	}

	/**
	 * Closes this screen only when the leave message's conversation id matches convId, compared
	 * case-insensitively.
	 */
	@Override
	protected void handleLeaveConversation(EngageMMessage msg) {
		super.handleLeaveConversation(msg);
		if(convId != null && ((MModel)msg.conv).id.equalsIgnoreCase(this.convId)){
			setResult(1015);
			isActivityPerformed = true;
			finish();
		}
	}
	
	/**
	 * Index 0 gives 30*60*1000 = 1,800,000 ms, and index 4 gives 7*24*60*60*1000 = 604,800,000 ms,
	 * which still fits in an int. Index 5, or any index outside 0 to 4, matches no branch: both
	 * strings stay "" and muteUntilTime stays 0, so muteEndTime becomes "0".
	 */
	protected void handleMuteConversation(int muteTimeIndex)
	{
		String muteStartTime = "";
		String muteForTime = "";
		long muteUntilTime = 0;
		int offSet = TimeUtility.getTimeZoneOffset();
		if (muteTimeIndex == 0)
		{
			muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteUntilTime = System.currentTimeMillis() + (30 * 60 * 1000);
			muteForTime = FeedUtils.formatMuteTime(30 * 60 * 1000);
		}
		else if (muteTimeIndex == 1)
		{
			muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteUntilTime = System.currentTimeMillis() + (60 * 60 * 1000);
			muteForTime = FeedUtils.formatMuteTime(60 * 60 * 1000);
		}
		else if (muteTimeIndex == 2)
		{
			muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteUntilTime = System.currentTimeMillis() + (8 * 60 * 60 * 1000);
			muteForTime = FeedUtils.formatMuteTime(8 * 60 * 60 * 1000);
		}
		else if (muteTimeIndex == 3)
		{
			muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteUntilTime = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
			muteForTime = FeedUtils.formatMuteTime(24 * 60 * 60 * 1000);
		}
		else if (muteTimeIndex == 4)
		{
			muteStartTime = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteUntilTime = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000);
			muteForTime = FeedUtils.formatMuteTime(7 * 24 * 60 * 60 * 1000);
		}


		// Offline, it returns without touching the project, so nothing is muted and no request
		// goes out.
		if(!Utility.isNetworkAvailable(activityRef15.get()))
			return;
		// Updates the cached project before the request so the switch and label show the mute at
		// once.
		project.isMute = true;
		project.muteEndTime	= "" + muteUntilTime;


		refreshMuteState();
		RequestUtility.sendMuteConversationRequest(((MModel) project).id, muteStartTime, muteForTime,
				"" + offSet, activityRef15.get(), Cache.responseHandler);

	}

	/**
	 * muteEndTime holds epoch milliseconds, and "0" means no end. For example, "0" shows muted
	 * until you turn it on, a number shows muted until that time, and an empty value shows the
	 * plain muted label.
	 */
	final void refreshMuteState() {

		if(project != null && project.isMute) {
			muteTextView.setVisibility(View.VISIBLE);
			if (project.muteEndTime != null && project.muteEndTime.length() != 0 && !project.muteEndTime.equals("0")) {
				String format = getString(R.string.str_muted) + " until "
						+ TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(Long.parseLong(project.muteEndTime)), "" + TimeUtility.getTimeZoneOffset());
				muteTextView.setText(format);
			} else if (project.muteEndTime != null && project.muteEndTime.equals("0")) {
				String format = getString(R.string.str_muted) + " " + "until" + " " + "you turn it On";
				muteTextView.setText(format);
			}else {
				muteTextView.setText(getString(R.string.str_mute));
			}

			muteSwitch.setChecked(true);
		} else {
			muteSwitch.setChecked(false);
			muteTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleUI(Message msg) {

		// what 1 carries the transaction type in arg1 and a status in arg2: 3 for success and 4
		// for refresh or failure.
		switch (msg.what) {
			case 1:

				switch (msg.arg1) {
					// Adds the end time to the success toast when the group has a non-empty,
					// non-zero muteEndTime.
					case 286: 		{
						switch (msg.arg2) {
							case 3: // server update success
								String muteFormat = getResources().getString(R.string.str_mute_response_success);
								if (project != null && project.isGroup
										&& project.muteEndTime.length() != 0 && !project.muteEndTime.equals("0")) {
									muteFormat = getResources().getString(R.string.str_mute_response_success) + " until "
											+ TimeUtility.formatTimeForMuteNotification(TimeUtility.formatTimeForMute(Long.parseLong(project.muteEndTime)), "" + TimeUtility.getTimeZoneOffset());
								}
								MAToast.makeText(activityRef15.get(), muteFormat, Toast.LENGTH_SHORT);
								break;

							case 4:
								refreshMuteState();
								break;

							default:
								break;
						}
					}
					break;

					case 287:
					{
						switch (msg.arg2)
						{
							case 3:
								MAToast.makeText(activityRef15.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
								break;
							case 4:
								refreshMuteState();
								break;
						}
					}
					break;

					// Reads the invite preference back from project.invitationSettings, for
					// creators and team admins only, then redraws the settings.
					case 272: {

						if(isCreator || project.isTeamAdmin)
						{
							if(project.invitationSettings)
								invitePref	= "Y";
							else
								invitePref	= "N";
							canInvite = project.invitationSettings;
						}
						updateSettingsUi();
					}
					break;

					case 251:

						// Logs out, finishes with result 1020 and shows the login screen.
						if(msg.arg2==4){
							String description = (String)msg.obj;
							Utility.logoutOnDeviceDisabledForService(activityRef15.get(),OCCache.responseHandler,"");
							setResult(1020);
							finish();
							showLoginScreenUI();
						}							
						break;

					default:
						super.handleUI(msg);
						break;
				}

				break;
			default:
				super.handleUI(msg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d("GroupSettingsScreen", "onActivityResult() BEGIN");

		// A child screen returning 1015 is passed up with this convId, and this screen finishes
		// too.
		if(resultCode == 1015) {
			isActivityPerformed = true;
			Intent backIntent	= new Intent();
			backIntent.putExtra("convId", convId);
			setResult(1015, backIntent);
			finish();
			UiUtility.endActivityTransition(activityRef15.get());
		}
		Log.d("GroupSettingsScreen", "onActivityResult() END");
	}


	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view id; the activity is also the listener for dialog no
		// buttons and the tooltip.
		if(v.getId() == R.id.activity_title_logo || v.getId() == R.id.app_header_logo) {
			
			handleBackKey(false);
		} else if(v.getId() == R.id.edit_team_layout) {
			isActivityPerformed = true;
			Intent intent 	= new Intent(getApplicationContext(), EditConvDetailsActivity.class);
			intent.putExtra("convId", convId);
			startActivityForResult(intent, 1);
			UiUtility.startActivityTransition(activityRef15.get());

		} else if(v.getId() == R.id.leave_conv_btn) {
			// A fresh confirmation is built each time, and its yes button leads to the leave flow.
			confirmDialog = null;
			confirmDialog = UiUtility.getDialogBox(activityRef15.get(), activityRef15.get(), R.string.str_leave_conv, R.string.str_confirm_leave_conv);
			confirmDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new GroupSettingsFirstActionClickListener(GroupSettingsScreen.this));
			confirmDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(activityRef15.get());
			confirmDialog.show();
		} else if(v.getId() == R.id.delete_conv_btn) {

			// Non-premium users get the upgrade screen instead, and only when online; offline, the
			// click does nothing.
			if(isPremium) {
				confirmDialog = null;
				confirmDialog = UiUtility.getDialogBox(activityRef15.get(), activityRef15.get(), R.string.str_delete_conv, R.string.team_delete_confirm_msg);
				confirmDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new GroupSettingsSecondActionClickListener(GroupSettingsScreen.this));
				confirmDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(activityRef15.get());
				confirmDialog.show();
				
			}
			else {
				if(Utility.isNetworkAvailable(activityRef15.get())){
					
					Intent intent 		= new Intent(activityRef15.get(), OCPremiumScreen.class);
					StringBuilder url	= new StringBuilder("https://");
					// Builds the upgrade address from Engage.domain and Engage.url.
					url.append(Engage.domain).append(".").append(Engage.url).append("/mobile/domain/upgrade/initiate");
					intent.putExtra("url", url.toString());
					startActivityForResult(intent, 1003);
					UiUtility.startActivityTransition(activityRef15.get());
				}
			}
		} else if(v.getId() == R.id.signout_no_btn_id) {
			if (confirmDialog != null) {
				confirmDialog.cancel();
			} 
		} else if(v.getId() == R.id.txt_default)
		{
			final Intent webViewIntent	= new Intent(activityRef15.get(),MAWebView.class);
			webViewIntent.putExtra("url", activityRef15.get().getString(R.string.str_learn_more_link));
			webViewIntent.putExtra("title", "");
			
			isActivityPerformed = true;
			startActivity(webViewIntent);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Goes back without result 1015, yet still returns the base class's result.
		case android.R.id.home:
			handleBackKey(false);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		Log.d("GroupSettingsScreen", "onKeyDown() BEGIN");
		// Consumes the back key so the base class does not also handle it.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		Log.d("GroupSettingsScreen", "onDestroy() BEGIN");
		super.onDestroy();

		// Cancels any progress dialog still showing and clears the reference.
		if(progressDialog_new != null) {
			progressDialog_new.cancel();
			progressDialog_new = null;
		}
		Log.d("GroupSettingsScreen", "onDestroy() END");
	}

	@Override
	protected void onPause() {

		Log.d("GroupSettingsScreen", "onPause() BEGIN");
		super.onPause();

		// The push service holds this activity as its IM listener only between onResume and
		// onPause.
		if(PushService.getPushService()!= null)
			PushService.getPushService().setGotIMListener(null);
		Log.d("GroupSettingsScreen", "onPause() END");
	}

	@Override
	protected void onResume() {

		Log.d("GroupSettingsScreen", "onResume() BEGIN");
		super.onResume();

		if(PushService.isRunning && PushService.getPushService() != null)
			PushService.getPushService().setGotIMListener(activityRef15.get());
		Log.d("GroupSettingsScreen", "onResume() END");
	}
}
