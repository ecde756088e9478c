/*
 * Shows and edits the settings of one team or group conversation: muting, the invite-colleagues
 * permission, pinning, notification level, editing, leaving or deleting, copying the link and the
 * conversation email. onCreate looks the team up by the "projectId" extra, first in MATeamsCache
 * and then in the active conversation cache, and finishes at once if neither has it. It then shows
 * or hides each section based on ownership, ad hoc group status, membership, admin rights and the
 * server version stored in preferences. User actions send requests through RequestUtility, and
 * cacheModified turns their responses into handler messages that handleUI applies on screen.
 * Results 1015 and 1016 are passed back to the caller so it can refresh or close.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class MAGroupSettingsScreen extends ProjectBaseActivity {
	public static final String TAG = "GroupSettingsScreen";
	
	/**
	 * Self reference created in onCreate; every dialog, request and listener in this class passes
	 * _instance.get() as its context or callback, so none of them may run before onCreate.
	 */
	protected SoftReference<MAGroupSettingsScreen> _instance;
	/**
	 * Last confirmed invite permission; the invite switch is reset to this value when there is no
	 * network.
	 */
	private boolean canInviteMembers;
	/**
	 * Same permission as a "Y"/"N" string, compared with the switch state so a request is sent
	 * only when the value really changes.
	 */
	private String inviteFlag;

	private TextView muteStatusText;
	private SwitchCompat muteSwitch;
	Project project;
	boolean isOwner;  
	private String projectId;
	private Dialog confirmDialog;
	private Dialog muteOptionsDialog;

	private SwitchCompat inviteSwitch;
	private MAToolBar headerToolBar;
	private TextView pinButton;

	// Notification Settings
	private TextView notifTitle, notifSummary;
	/**
	 * Level last shown by updateNotificationSetting; it starts from project.notificationSetting in
	 * onCreate.
	 */
	private int notificationSetting;
	private boolean notifSettingSupported;


	/**
	 * Switching on for an unmuted team opens the duration picker. Switching off opens the unmute
	 * dialog only when there is a network and the team is muted. The dialog's dismiss listener
	 * then resets the switch from project.isMute, so a cancelled choice does not leave it in the
	 * wrong position.
	 */
	CompoundButton.OnCheckedChangeListener muteSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked && !project.isMute) {
				showMuteOptionsDialog();
			} else {
				if (Utility.isNetworkAvailable(_instance.get())) {
					if (project.isMute)
						showMuteOptionsDialog();
				}
			}
		}
	};

	/**
	 * Sends the invite permission request only when the new "Y"/"N" flag differs from inviteFlag.
	 * The fields are updated later, in cacheModified, from the request's first parameter. With no
	 * network the switch is set back to canInviteMembers.
	 */
	CompoundButton.OnCheckedChangeListener inviteSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (Utility.isNetworkAvailable(_instance.get())) {
				String flag = "N";
				if (isChecked)
					flag = "Y";
				if (!inviteFlag.equalsIgnoreCase(flag)) {
					showProgressDialog();
					RequestUtility.sendOCGroupInviteColleagueRequest(_instance.get(), getIHttpTransactionListener(), flag, project);
				}
			} else {
				MAGroupSettingsScreen.this.inviteSwitch.setChecked(canInviteMembers);
				String message = "";
				handleNoNetworkMessage(message);
			}
		}
	};

	/**
	 * Detaches the listener before setChecked so that showing the stored value does not count as a
	 * user change and send a request, then attaches it again.
	 */
	private void bindInviteSetting() {
		inviteSwitch = findViewById(R.id.grp_settings_checkbox);
		inviteSwitch.setVisibility(View.VISIBLE);
		inviteSwitch.setOnCheckedChangeListener(null);
		inviteSwitch.setChecked(this.canInviteMembers);
		inviteSwitch.setOnCheckedChangeListener(inviteSwitchListener);
	}

	@Override
	public MResponse cacheModified(MTransaction transaction) {
		Log.d(TAG, "cacheModified() : BEGIN");
		if (progressDialog_new != null) {
			progressDialog_new.cancel();
		}
		// Read before the base class runs; only the 269/283 error branch uses it.
		HashMap map = transaction.mResponse.response;

		MResponse response = super.cacheModified(transaction);
		int requestType = transaction.requestType; 
		if (!response.isHandled) {
			if (response.isError) {
				String errorMessage = response.errorString;

				if (errorMessage != null
						&& errorMessage.trim().length() > 0) {
					// what=-1 with arg1=-162 is left to the base handleUI, which this class does
					// not override for what other than 1.
					Message msg = mHandler.obtainMessage(-1, -162, 0,
							errorMessage);
					mHandler.sendMessage(msg);
				}
				if(requestType == 269
						|| requestType == 283 ){
					HashMap conversationData = (HashMap)map.get("error");
					if(conversationData != null) {
						String message = (String)conversationData.get("message");
						Message msg = mHandler.obtainMessage(-1, -162, 0,message);
						mHandler.sendMessage(msg);
					}
				}
				if(requestType == 430) {
					Message message = mHandler.obtainMessage(1,requestType,3);    	 
					mHandler.sendMessage(message);
				}
			} else if (requestType == 269
					|| requestType == 283){
				handleBackKey(true);
			}else if(requestType == 430){
				Message message = mHandler.obtainMessage(1,requestType,3);
				mHandler.sendMessage(message);
			}else if(requestType == 286) {
				Message message = mHandler.obtainMessage(1,requestType,3);
				mHandler.sendMessage(message);
			}else if(requestType == 287) {
				Message message = mHandler.obtainMessage(1,requestType,3);
				mHandler.sendMessage(message);
			}
			else if (requestType == 272){
				Message message = mHandler.obtainMessage(1,requestType,3);
				mHandler.sendMessage(message);

			}else if (requestType == 271){
				// requestParam[0] is the "Y"/"N" flag given to the invite request. The switch,
				// inviteFlag and canInviteMembers are all set from it, so all three agree with
				// what the server accepted.
				String[] requestParams = transaction.requestParam;
				boolean b = requestParams[0].equalsIgnoreCase("Y");
				inviteSwitch.setChecked(b);
				inviteFlag = requestParams[0];
				canInviteMembers = b;

			}

		}
		Log.d(TAG, "cacheModified() : END");
		return response;
	}


	@Override
	public void gotIM(EngageMMessage msg) {
		Log.d(TAG, "gotIM() BEGIN");
		Cache.removeConvFromPushNotif(projectId);
		if (msg.subType == 5)
			super.gotIM(msg);
	}

	/**
	 * Closes the confirmation first, then shows progress until the response arrives through
	 * Cache.responseHandler.
	 */
	protected void handleDeleteConvConfirmAction() {
			confirmDialog.cancel();
			showProgressDialog();
			RequestUtility.sendDeleteConversationRequest(((MModel) project).id,_instance.get(), Cache.responseHandler);
	}

	@Override
	protected void handleLeaveConversation(EngageMMessage message) {
		super.handleLeaveConversation(message);
		if (projectId != null && ((MModel) message.conv).id.equalsIgnoreCase(projectId)) {
			setResult(1015);
			isActivityPerformed = true;
			finish();
		}
	}

    /**
     * Builds the delete confirmation from three strings: the "are you sure" text, the lowercased
     * team word and a trailing " ?". Yes deletes; No is routed to onClick, which cancels
     * confirmDialog.
     */
    private void showDeleteConvDialog(){
        confirmDialog = null;
        confirmDialog =  UiUtility.getDialogBox(_instance.get(), null, getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you)+" "+getString(R.string.team_txt).toLowerCase()
                        +" ?");
        confirmDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
				handleDeleteConvConfirmAction();
            }
        });
        
        confirmDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(_instance.get());
        confirmDialog.show();
    }
	
	
	
	 /**
	  * Same yes/no dialog as delete, but Yes calls leaveConversation. The dialog is kept in the
	  * shared confirmDialog field, so only the most recent one can be cancelled from onClick.
	  */
	 private void showLeaveConvDialog(){
		confirmDialog = UiUtility.getDialogBox(_instance.get(), null,
				R.string.str_leave_conv, R.string.str_confirm_leave_conv);
		confirmDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leaveConversation();
			}
		});
		
		confirmDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(_instance.get());
		confirmDialog.show();
		 
	 }
	 
	private void leaveConversation() {
		confirmDialog.cancel();
		showProgressDialog();
		RequestUtility.sendOCLeaveConversationRequest(_instance.get(),getApplicationContext(), project, Cache.responseHandler);
	}

	 
	 /**
	  * The label is a verb plus the team word and follows project.isPinned. The unwatch string is
	  * used when pinned and the pin string otherwise.
	  */
	 private void updatePinButton(){
		 pinButton.setOnClickListener(_instance.get());
		 if (project.isPinned) {
			 String txt = getString(R.string.str_dm_unwatch)+" "+getString(R.string.team_txt);
			 pinButton.setText(txt);
		 } else {
			 String txt = getString(R.string.str_pin)+" "+getString(R.string.team_txt);
			 pinButton.setText(txt);
		 }
	 }
	 
	 /**
	  * Shows the mute state from project.muteEndTime. A value of "0" means muted until turned back
	  * on; any other non-empty value is epoch milliseconds, formatted into the "paused until" text
	  * in the local time zone; an empty value shows the plain mute label. It needs muteStatusText
	  * and muteSwitch, which onCreate binds only when the mute section is shown.
	  */
	 private void updateMuteState(){
		 if(project != null && project.isMute) {
				 muteStatusText.setVisibility(View.VISIBLE);
				 // The "0" check comes before Long.parseLong, so the indefinite mute never reaches
				 // the time formatter.
				 if (project.muteEndTime.length ()!= 0 && !project.muteEndTime.equals ("0")) {
					 String unmuteText = TimeUtility.formatTimeForMute (Long.parseLong (project.muteEndTime));
					 String convertedTime = TimeUtility.formatTimeForMuteNotification(unmuteText,String.valueOf(TimeUtility.getTimeZoneOffset()));
					 String finalText = "";
					 String formatString = getString(R.string.str_notif_paused_until_format);
					 
					finalText = String.format(formatString, convertedTime);
					 
					muteStatusText.setText(finalText);
				 }
				 else if (project.muteEndTime.equals ("0")){
					String formatString = getString(R.string.str_notif_paused_until_format);
					String finalText = "";
					finalText = String.format(formatString, getString(R.string.str_turn_it_on));
					muteStatusText.setText(finalText);
				 }
				 else
					 muteStatusText.setText(getString(R.string.str_mute));
				 muteSwitch.setChecked(true);
		  }else {
			  muteSwitch.setChecked(false);
			  muteStatusText.setVisibility(View.GONE);
		  }
	 }

	 /**
	  * On a 13.2 server only a generic summary is shown and the title is hidden. Otherwise the
	  * level picks the title and summary: 0, 1 and 2 each get their own label and store the same
	  * level, and 3 stores 4 in notificationSetting. For -1 the title is empty, so it is hidden
	  * and the summary shows the default text in black. Any other value leaves both strings as the
	  * unformatted title resource in grey.
	  */
	 private void updateNotificationSetting(int notifSatting) {
		 if (Utility.isServerVersion13_2(_instance.get())) {
			 notifTitle.setVisibility(View.GONE);
			 notifSummary.setText(R.string.str_edit_team_notification);
		 } else {
			 int notificationTitleResId = R.string.non_team_notif_pref_title;
			 String notifTitleString = getString(notificationTitleResId);
			 String notifSummaryString = getString(notificationTitleResId);
			 int notifSummaryColor = getResources().getColor(R.color.grey_company_news);

			switch (notifSatting) {
				case -1:
					notifSummaryString = getString(R.string.str_default_team_notification_setting);
					notifSummaryColor = getResources().getColor(R.color.black);
					notifTitleString = "";
					break;
				case 3:
					notifTitleString = String.format(getString(notificationTitleResId), getString(R.string.admin_item_only));
					notifSummaryString = String.format(getString(R.string.admin_item_notification_desc), project.name);
					notificationSetting = 4;
					break;
				case 2:
					notifTitleString = String.format(getString(notificationTitleResId), getString(R.string.nothing_str));
					notifSummaryString = String.format(getString(R.string.nothing_notification_team_desc), project.name);
					notificationSetting = 2;
					break;
				case 1:
					notifTitleString = String.format(getString(notificationTitleResId), getString(R.string.important_items_only_str));
					notifSummaryString = String.format(getString(R.string.important_notification_team_desc), project.name);
					notificationSetting = 1;
					break;
				case 0:
					notifTitleString = String.format(getString(notificationTitleResId), getString(R.string.everything_str));
					notifSummaryString = String.format(getString(R.string.everything_notification_team_desc), project.name);
					notificationSetting = 0;
					break;
			}
			if (notifTitleString.isEmpty()) {
				notifTitle.setVisibility(View.GONE);
			} else {
				notifTitle.setText(notifTitleString);
				notifTitle.setVisibility(View.VISIBLE);
			}

			 notifSummary.setText(notifSummaryString);
			 notifSummary.setTextColor(notifSummaryColor);
		 }
	 }
	 
	/**
	 * Used for the back key, the header logo and successful 269/283 responses; only the last
	 * passes true, so the caller gets 1015 and refreshes.
	 */
	private void handleBackKey(boolean refresh) {
		isActivityPerformed = true;
		if (refresh) {
			setResult(1015);
		}
    	finish();
    	UiUtility.endActivityTransition(_instance.get());
	}

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
    		if (msg.arg1 == 286) {
				if (msg.arg2 == 4) {
					updateMuteState();
				} else if (msg.arg2 == 3) {
					String muteSuccessMessage = getResources().getString(R.string.str_mute_response_success);
					// For a muted group with a real end time the toast also shows the unmute time.
					// For example, a muteEndTime of now plus one hour shows the success text, the
					// word for "until" and that local time.
					if(project != null && project.isGroup && project.muteEndTime.length ()!= 0 && !project.muteEndTime.equals ("0")) {
						String unmuteText = TimeUtility.formatTimeForMute (Long.parseLong (project.muteEndTime));
						String convertedTime = TimeUtility.formatTimeForMuteNotification(unmuteText,String.valueOf(TimeUtility.getTimeZoneOffset()));
						
						muteSuccessMessage = getResources().getString(R.string.str_mute_response_success)+" "+getString(R.string.str_until)+" "+ convertedTime;
					}
					Utility.showHeaderToast(_instance.get(), muteSuccessMessage, Toast.LENGTH_SHORT);
				}
			}
			// The "else" below belongs to this check. A type 286 message therefore also falls
			// through to super.handleUI after its own handling.
			if (msg.arg1 == 430) {
				updatePinButton();
			} else if ((msg.arg1 == 287)) {
				if (msg.arg2 == 4) {
					updateMuteState();
				} else if (msg.arg2 == 3) {
					Utility.showHeaderToast(_instance.get(), getResources()
							.getString(R.string.str_unmute_response_success),
							Toast.LENGTH_SHORT);
					
				}
			} else if(msg.arg1 == 272){
				if (isOwner){
					canInviteMembers = project.canInviteMembers;
					bindInviteSetting();
				}

			}else {
				super.handleUI(msg);
			}
        } else {
			super.handleUI(msg);
		}
	}
    
    
    @Override
       protected void onActivityResult(int requestCode, int resultCode, Intent data) {
           Log.d(TAG, "onActivityResult() BEGIN");
           if(resultCode == 1015) {

				 isActivityPerformed = true;
               Intent intent=new Intent();
               intent.putExtra("convId", projectId);
               setResult(1015, intent);
               finish();
            UiUtility.endActivityTransition(_instance.get());
           } else if(resultCode == 1016) {
			   isActivityPerformed = true;
               setResult(1016);
               finish();
            UiUtility.endActivityTransition(_instance.get());
           } else if (requestCode == 102 && data != null) {
		       updateNotificationSetting(project.notificationSetting);
		   }
           super.onActivityResult(requestCode, resultCode, data);
           Log.d(TAG, "onActivityResult() END");
       }
    
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo
				) {
			handleBackKey(false);
		} else if (id == R.id.leave_conv_btn) {
            showLeaveConvDialog();
		} else if (id == R.id.delete_conv_btn || id == R.id.delete_team_layout_line) {
            showDeleteConvDialog();
		} else if (id == R.id.leave_team_layout_line) {
			if (isOwner)
				showDeleteConvDialog();
			else
				showLeaveConvDialog();
		}
		else if (id == R.id.signout_no_btn_id) {
            if(null != confirmDialog) {
            	confirmDialog.cancel();
            }
        }
		else if (id == R.id.edit_team_layout) {
			// The "teamEdit" tag is set in onCreate for owners of non ad hoc teams and for teams
			// with canEdit. These open AddEditTeamScreen, with teamType 1 sent as "PRJ", 2 as
			// "GRP" and any other value as "DEP". An untagged row opens the conversation detail
			// editor.
			if (v.getTag() != null && v.getTag().equals("teamEdit")) {
				Intent intent = new Intent(_instance.get(), AddEditTeamScreen.class);
				String whichTeam = "DEP";
				if (project.teamType == 1) {
					whichTeam = "PRJ";
				} else if (project.teamType == 2) {
					whichTeam = "GRP";
				}
				intent.putExtra("whichTeam", whichTeam);
				intent.putExtra("projectID", ((MModel) project).id);
				isActivityPerformed = true;
				startActivityForResult(intent, 100);
				return;
			}
			isActivityPerformed = true;
            Intent editIntent = new Intent(getApplicationContext(),
                    MAEditConvDetailsActivity.class);
            editIntent.putExtra("convId", projectId);
            startActivity(editIntent);
        UiUtility.startActivityTransition(_instance.get());
		} else if (id == R.id.getLink) {
			if (project != null && project.mlink != null) {
				Utility.copytext(project.mlink, _instance.get());
				MAToast.makeText(_instance.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
			}
		}else if (id == R.id.pin_it) {
			// The label is redrawn right after the request is sent, and again when the type 430
			// response reaches handleUI.
			RequestUtility.sendPinProjectRequest(_instance.get(), project, _instance.get());
			updatePinButton();
		} else if (id == R.id.notify_details) {
			Intent notifIntent = new Intent(_instance.get(), NotificationSetting.class);
			notifIntent.putExtra("teamID", ((MModel) project).id);
			_instance.get().isActivityPerformed = true;
			_instance.get().startActivityForResult(notifIntent, 102);
		} else if (id == R.id.image_action_btn) {
				toggleDrawerLayoutNew();	
		}
	}
        
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = new SoftReference<>(this);
		setProjectMenuDrawer(R.layout.ma_group_settings_layout_navigation,true);
		Toolbar toolbar = findViewById(R.id.headerBar);
		this.headerToolBar = new MAToolBar(_instance.get(),toolbar);
		headerToolBar.setActivityName(getString(R.string.settings_str),_instance.get(),true);
        Intent intentInit = getIntent();
		if (intentInit != null && intentInit.getExtras() != null) {
			projectId = intentInit.getStringExtra("projectId");


			if (intentInit.getExtras().containsKey("canInvite")) {
				canInviteMembers = intentInit.getBooleanExtra("canInvite",false);
				inviteFlag = canInviteMembers ? "Y" : "N";
			}
			
			// Teams are searched first. An active conversation with the same id is used only if it
			// is a Project, so plain chats never reach this screen's team logic.
			project = MATeamsCache.getInstance().getTeam(projectId);
			
			/*
			 * If the project is null, check if active conversation is available with matching ID 
			 */
			
			if (project == null) {
				MConversation convCache = MAConversationCache.master.get(projectId);
				if (convCache != null && convCache instanceof Project) {
					project = (Project)convCache;
				}
			}
			// Ad hoc groups are always treated as the user's own group. This keeps the mute
			// section visible for them in the check below.
			if (Utility.isAdhocGroup(project)){
				project.isMyGroup = true;
			}

			// App type 7 never shows the mute section. Otherwise it is hidden for teams the user
			// is not a member of or that have chat turned off, and the mute fields stay null in
			// both cases.
			if (EngageApp.getAppType() == 7) {
				findViewById(R.id.mute_conv_layout).setVisibility(View.GONE);
				findViewById(R.id.mute_team_text).setVisibility(View.GONE);
			} else if (project != null && (!project.isMyGroup || !project.isChatEnabled)) {
				findViewById(R.id.mute_conv_layout).setVisibility(View.GONE);
				findViewById(R.id.mute_team_text).setVisibility(View.GONE);
			} else {
				findViewById(R.id.mute_conv_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.mute_team_text).setVisibility(View.VISIBLE);
				muteStatusText = findViewById(R.id.mute_conv_textview);
				muteSwitch = findViewById(R.id.mute_conv_checkview);
				muteSwitch.setVisibility(View.VISIBLE);
				updateMuteState();
				muteSwitch.setOnCheckedChangeListener(muteSwitchListener);
			}
		}

        readIntent();
		

		if(project!=null){

			// The user counts as owner when they are the creator, or when the creator id is empty.
			isOwner = (project.creatorID != null && (project.creatorID.equals (Engage.felixId) || project.creatorID.isEmpty())) ? true : false;
			if(isOwner){

		    	if (Utility.isAdhocGroup(project)){
					findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_team_layout).setOnClickListener(_instance.get());
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.delete_conv_btn).setOnClickListener(_instance.get());
					findViewById(R.id.delete_team_txt).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.delete_team_txt)).setText(getString(R.string.str_delete_conv).toUpperCase());
					((TextView)findViewById(R.id.delete_text)).setText( KUtility.INSTANCE.fromHtml(getString(R.string.str_confirm_delete_conversation)));
					findViewById(R.id.new_member_setting_txt).setVisibility(View.VISIBLE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.action_header).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
					findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
					bindInviteSetting();
					// Asks the server for the current invite permission; the switch already shows
					// the value from the intent until the answer arrives.
					RequestUtility.getOCGroupInviteColleagueRequest(_instance.get(), _instance.get(), project);
				}else {
					findViewById(R.id.edit_team_layout).setVisibility(View.GONE);
					findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
					findViewById(R.id.delete_team_txt).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
					findViewById(R.id.action_header).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
					findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
					String editText = getString(R.string.str_edit)+" "+getString(R.string.team_txt);
					((TextView)findViewById(R.id.edit_team)).setText(editText);
					findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.edit_team_layout).setOnClickListener(_instance.get());
					findViewById(R.id.edit_team_layout).setTag("teamEdit");
					findViewById(R.id.editTeamLayout).setOnClickListener(_instance.get());
				}
			}else {
					if (Utility.isAdhocGroup(project)){
						findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.edit_team_layout).setOnClickListener(_instance.get());
						findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
						findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
						findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
						findViewById(R.id.delete_team_txt).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.delete_team_txt)).setText(getString(R.string.str_leave_conv).toUpperCase());
						findViewById(R.id.leave_team_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.leave_conv_btn).setOnClickListener(_instance.get());
						findViewById(R.id.pin_header_layout1).setVisibility(View.GONE);
						findViewById(R.id.action_header).setVisibility(View.GONE);
						findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
						findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
					}
					else {
						// Non-members see none of the edit, leave or delete rows. Members see one
						// leave row that goes through onClick.
						if (!project.isMyGroup) {
							findViewById(R.id.edit_team_layout).setVisibility(View.GONE);
							findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
							findViewById(R.id.delete_team_txt).setVisibility(View.GONE);
							findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
							findViewById(R.id.action_header).setVisibility(View.GONE);
							findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
							findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
							findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
							findViewById(R.id.action_header).setVisibility(View.GONE);
							findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
						} else {
							findViewById(R.id.edit_team_layout).setVisibility(View.GONE);
							findViewById(R.id.new_member_setting_txt).setVisibility(View.GONE);
							findViewById(R.id.add_coworker_settings_layout).setVisibility(View.GONE);
							findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
							findViewById(R.id.leave_team_layout_line).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.leave_team_txt_line)).setText(getString(R.string.str_leave_conv));
							findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
							findViewById(R.id.leave_team_layout_line).setOnClickListener(_instance.get());
							findViewById(R.id.leave_conv_btn).setOnClickListener(_instance.get());
							findViewById(R.id.action_header).setVisibility(View.GONE);
							findViewById(R.id.editTeamLayout).setVisibility(View.GONE);
						}
						if (project.canEdit) {
							findViewById(R.id.edit_team_layout).setVisibility(View.VISIBLE);
							findViewById(R.id.edit_team_layout).setOnClickListener(_instance.get());
							findViewById(R.id.edit_team_layout).setTag("teamEdit");
						}
					}
				}//end else
				boolean canDelete;
			if (Engage.isGuestUser || Utility.isAdhocGroup(project)) {
				canDelete = false;
			} else {
				// Delete rights start from the configuration flag for the team type: 1 uses the
				// project flag, 2 the group flag, 3 the department flag, and any other type gets
				// none. Guests and ad hoc groups can never delete.
				canDelete = (project.teamType == 1 ? ConfigurationCache.canDeleteProject : project.teamType == 2 ?
						ConfigurationCache.canDeleteGroup : project.teamType == 3 ? ConfigurationCache.canDeleteDept : false);
				/**
				 * Group Admin can Delete Group
				 */
				if (canDelete) {
					// The user must also be the owner, an app admin or a team admin. On top of
					// that, they must be a member, or an app admin looking at a public team. For
					// example, a team admin who is a member of a type 2 team can delete when the
					// group flag is on. An app admin who is not a member can delete only when the
					// team is not private.
					canDelete = (isOwner || (Engage.isAdmin || project.isTeamAdmin)) && (project.isMyGroup || ((!project.isPrivate) && Engage.isAdmin));
				}
			}

				if (canDelete) {
					findViewById(R.id.delete_team_layout_line).setVisibility(View.VISIBLE);
					findViewById(R.id.delete_team_layout_line).setOnClickListener(_instance.get());
					findViewById(R.id.delete_team_layout_line).setTag("DELETE_TEAM");
				} else {
					// When delete is not allowed, owners and ad hoc groups keep the delete or
					// leave layout set up above.
					if (!isOwner && !Utility.isAdhocGroup(project)){
						findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
						findViewById(R.id.delete_team_layout_line).setVisibility(View.GONE);
					}
				}
				String mLinkText = project.mlink;
				boolean isMLink = false;
				// The link row and the action header appear only when the team has a non-empty
				// link.
				isMLink = (mLinkText != null && !mLinkText.isEmpty()) ? true : false;
				if (isMLink) {
					findViewById(R.id.getLink).setVisibility(View.VISIBLE);
					findViewById(R.id.getLink).setOnClickListener(_instance.get());
					findViewById(R.id.action_header).setVisibility(View.VISIBLE);
				}
				String emailID = project.emailID;
				if (emailID != null && !emailID.isEmpty()) {
					findViewById(R.id.conv_email_view_layout).setVisibility(View.VISIBLE);
					// The email view's clicks are handled by ClickDispatcher with mode 1, not by
					// onClick.
					findViewById(R.id.conv_email_view).setOnClickListener(new ClickDispatcher(this, 1));
				}
				if (project.convSpecialType) {
					findViewById(R.id.delete_team_layout).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout).setVisibility(View.GONE);
					findViewById(R.id.leave_team_layout_line).setVisibility(View.GONE);
					findViewById(R.id.delete_team_layout_line).setVisibility(View.GONE);
				}
				SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(_instance.get());
				String serverVersion = preferences.getString("mangoapps_current_version", "0.0");
				//Check the server version is at least 12.4 (Pin to top supported)
				boolean isPinSupported = Utility.compareVersion(serverVersion, "12.4");

				pinButton = findViewById(R.id.pin_it);
				// Ad hoc groups and older servers get no pin button. In that case the action
				// header and the link row are also hidden, even if the link check above showed
				// them.
				if (isPinSupported && !Utility.isAdhocGroup(project)) {
					 updatePinButton();
					findViewById(R.id.action_header).setVisibility(View.VISIBLE);
				 }
				else {
					pinButton.setVisibility(View.GONE);
				    findViewById(R.id.pin_header_layout1).setVisibility(View.GONE);
				    findViewById(R.id.action_header).setVisibility(View.GONE);
					findViewById(R.id.getLink).setVisibility(View.GONE);
				}


				notificationSetting = project.notificationSetting;

				String notifServerVersion = preferences.getString("mangoapps_current_version", "0.0");
				// Same version comparison as the pin check, against "12.91".
				notifSettingSupported = Utility.compareVersion(notifServerVersion, "12.91");

				// Notification settings are shown only to members of non ad hoc, non special teams
				// on supported servers. notifTitle and notifSummary are bound only here, so
				// updateNotificationSetting must not run when this section is hidden.
				if (notifSettingSupported && !Utility.isAdhocGroup(project) && project.isMyGroup && !project.convSpecialType) {
					findViewById(R.id.notify_label).setVisibility(View.VISIBLE);
					findViewById(R.id.notify_details).setVisibility(View.VISIBLE);
					findViewById(R.id.notify_details).setOnClickListener(_instance.get());
					notifTitle = findViewById(R.id.notify_title);
					notifSummary = findViewById(R.id.notify_summary);
					updateNotificationSetting(notificationSetting);
				} else {
					findViewById(R.id.notify_label).setVisibility(View.GONE);
					findViewById(R.id.notify_details).setVisibility(View.GONE);
				}

			// The drawer menu button is added for every team except ad hoc groups.
			if(!Utility.isAdhocGroup(project)){
				headerToolBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo,R.string.far_fa_list_ul,_instance.get());
			}
		} else {
			isActivityPerformed = true;
			finish();
		}
	}


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy() BEGIN");
        super.onDestroy();
        if (progressDialog_new != null) {
            progressDialog_new.cancel();
            progressDialog_new = null;
        }
        Log.d(TAG, "onDestroy() END");
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.d(TAG, "onKeyDown() BEGIN");
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.isActivityPerformed = true;
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


    @Override
    protected void onPause() {
        Log.d(TAG, "onPause() BEGIN");
        super.onPause();
        
        //Remove from GotIMPush Listener
        if(PushService.getPushService() != null)
        	PushService.getPushService().setGotIMListener(null);
        Log.d(TAG, "onPause() END");
    }
    
    
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume() BEGIN");
        super.onResume();

        //Set GotIMPushListener
        if(PushService.isRunning)
        {
	        if(PushService.getPushService() != null)
	        	PushService.getPushService().setGotIMListener(_instance.get());
        }
        Log.d(TAG, "onResume() END");
    }

    /**
     * Builds one dialog for both directions. For an unmuted team it adds a list of six durations,
     * inserted at index 2 of the message layout, and hides the yes/no buttons. For a muted team it
     * shows an unmute confirmation. The dismiss listener resets the switch from project.isMute, so
     * closing the dialog without choosing leaves the switch in agreement with the data.
     */
    protected void showMuteOptionsDialog() {
        muteOptionsDialog = UiUtility.getDialogBox( _instance.get(), null,0,  0);

		TextView notificationDiscription = muteOptionsDialog.findViewById(R.id.message_txt);
        if(project.isMute) {
        	muteOptionsDialog.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);
            ((TextView)muteOptionsDialog.findViewById(R.id.title)).setText(R.string.str_unmute);
            notificationDiscription.setText(R.string.str_unmute_notif_title);
        }
        else {
        	notificationDiscription.setVisibility(View.GONE);
        	 ((TextView)muteOptionsDialog.findViewById(R.id.title)).setGravity(Gravity.CENTER);
        	 ((TextView)muteOptionsDialog.findViewById(R.id.title)).setTextSize(16);
        	((TextView)muteOptionsDialog.findViewById(R.id.title)).setText(getString(R.string.str_mute_text_settings)+"?");
        	
        	
        	((TextView)muteOptionsDialog.findViewById(R.id.title)).setPadding(Utility.convertPixelsToDP(0, _instance.get()), Utility.convertPixelsToDP(15, _instance.get()), 0,
    				Utility.convertPixelsToDP(15, _instance.get()));
        }
		
		// The list order must match handleMuteConversation's positions: 0 to 4 are timed mutes and
		// 5 is "until unmuted".
		if (!(project.isMute)) {
			int[] options = new int[]{R.string.str_for_30_mins,
					R.string.str_for_1_hour, R.string.str_for_8_hours,
					R.string.str_for_a_day, R.string.str_for_a_week,
					R.string.str_until_unmuted};
			MoreOptionsAdapter adapter = new MoreOptionsAdapter(
					_instance.get(), options, -1, true);
			ListView optionList = new ListView(_instance.get());
			// An int with no alpha bits, so the list background is fully transparent rather than
			// light grey.
			optionList.setBackgroundColor(0xf5f5f5);
			optionList.setAdapter(adapter);
			optionList.setClickable(true);

			optionList.setItemsCanFocus(false);
			optionList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView,
												View view, int position, long id) {
							handleMuteConversation(position);
							muteOptionsDialog.dismiss();
						}
					});

			
			((ViewGroup) muteOptionsDialog
					.findViewById(R.id.delete_txt_layout)).addView(optionList,
					2);
			muteOptionsDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.GONE);
			muteOptionsDialog.findViewById(R.id.seperator_line1).setVisibility(View.VISIBLE);
		} else {
			
			muteOptionsDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.VISIBLE);
			muteOptionsDialog.findViewById(R.id.seperator_line1).setVisibility(View.GONE);
			
			((Button) muteOptionsDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.unmute);
			((Button) muteOptionsDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
			
			// These two listeners are replaced right away by the anonymous listeners set below, so
			// only those run.
			muteOptionsDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(_instance.get());
			muteOptionsDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(_instance.get());
			
			muteOptionsDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						if (Utility.isNetworkAvailable(_instance.get())) {
							// The local state is changed and redrawn before the request is sent,
							// so the screen shows unmuted at once. With no network nothing changes
							// and the dialog just closes.
							project.isMute = false;
							updateMuteState();
							RequestUtility.sendUnmuteConversationRequest(((MModel) project).id, _instance.get(), Cache.responseHandler);
						}
						muteOptionsDialog.dismiss();
				}
			});
			
			muteOptionsDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					muteOptionsDialog.dismiss();
				}
			});
		}
		
		muteOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Revert the switch
				if (null != muteSwitch) {
					// The listener is detached while updateMuteState calls setChecked. Otherwise
					// the programmatic change would call muteSwitchListener and open the dialog
					// again.
					muteSwitch.setOnCheckedChangeListener(null);
				}
				updateMuteState();
				if (null != muteSwitch) {
					muteSwitch.setOnCheckedChangeListener(muteSwitchListener);
				}
			}
		});
		
		muteOptionsDialog.show();
	}

	/**
	 * Turns a list position into a duration in milliseconds. Position 1, for example, gives
	 * 3,600,000 ms (one hour), so muteTime is now plus 3,600,000 ms. Position 5 matches no branch,
	 * so muteTime stays 0 and muteEndTime becomes "0", which updateMuteState shows as muted until
	 * turned back on.
	 */
	protected void handleMuteConversation(int item) {
		String muteTimeStamp = "";
		long muteDuration = 0L;
		long muteTime = 0;
		int timeZoneOffset = TimeUtility.getTimeZoneOffset();
		String muteFormattedDuration = "";
		if (item == 0) {
			muteTimeStamp = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteDuration = 1800000L;
			muteFormattedDuration = FeedUtils.formatMuteTime (1800000L);
			muteTime = System.currentTimeMillis() + muteDuration;
		} else if (item == 1) {
			muteTimeStamp = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteDuration = 3600000L;
			muteFormattedDuration = FeedUtils.formatMuteTime (3600000L);
			muteTime = System.currentTimeMillis() + muteDuration;
		} else if (item == 2) {
			muteTimeStamp = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteDuration = 28800000L;
			muteFormattedDuration = FeedUtils.formatMuteTime (28800000L);
			muteTime = System.currentTimeMillis() + muteDuration;
		} else if (item == 3) {
			muteTimeStamp = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteDuration = 86400000L;
			muteFormattedDuration = FeedUtils.formatMuteTime (86400000L);
			muteTime = System.currentTimeMillis() + muteDuration;
		} else if (item == 4) {
			muteTimeStamp = TimeUtility.formatTimeForMute(System.currentTimeMillis());
			muteDuration = 604800000L;
			muteFormattedDuration = FeedUtils.formatMuteTime (604800000L);
			muteTime = System.currentTimeMillis() + muteDuration;
		}
		
		// Without a network nothing is stored or sent. The dialog's dismiss listener then turns
		// the switch back off, because project.isMute is still false.
		if (Utility.isNetworkAvailable(_instance.get())) {
			 project.isMute = true;
			 // Stored as a decimal string of epoch milliseconds, the format that updateMuteState
			 // and handleUI parse with Long.parseLong.
			 project.muteEndTime = "" + muteTime;
			 updateMuteState();
			 RequestUtility.sendMuteConversationRequest(((MModel) project).id, muteTimeStamp, muteFormattedDuration, "" + timeZoneOffset, _instance.get(), Cache.responseHandler);
		}
	}
	
}
