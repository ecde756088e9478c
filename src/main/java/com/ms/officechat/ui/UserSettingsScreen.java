/*
 * Shows a confirmation screen to activate or deactivate one colleague, found in the colleague
 * cache by the colleague_id intent extra. onCreate sets the title, button text and button tag from
 * the colleague's isDeactivated flag, and finishes at once if no colleague is found. Tapping the
 * button opens a yes/no dialog when the premium flag in preferences is set, and otherwise opens
 * the upgrade page. The dialog's yes listener calls activateUser or deactivateUser, which cancel
 * the dialog, send the request with this activity as listener and close the screen. The button's
 * tag, not the colleague, decides which path runs.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Engage;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.officechat.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

public class UserSettingsScreen extends OfficeChatBaseActivity  {
	
	/**
	 * Soft reference to this activity; every cast of its get() assumes it still returns this
	 * screen.
	 */
	private SoftReference activityRef27;
    
	private EngageUser colleague;
	/**
	 * Confirmation dialog, replaced on each button tap; activateUser and deactivateUser cancel it
	 * and need it to be set.
	 */
	private Dialog dialog;

	/**
	 * Read once in onCreate from premium_subscribe_pref; when false, both actions open the upgrade
	 * page instead of the dialog.
	 */
	private boolean premiumSubscribed=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activityRef27=new SoftReference(this);
		setContentView(R.layout.user_settings_layout);
		TextView title_text=(TextView)findViewById(R.id.deactivate_user_txt);
		Button deactivateUserButton=(Button)findViewById(R.id.deactivate_user_btn);
		Intent intent=getIntent();
		String colleagueId=intent.getStringExtra("colleague_id");
		MAColleaguesCache.getInstance();
		// A null result means the id was not found in the cache, and the screen then closes.
		colleague = MAColleaguesCache.getColleague(colleagueId);
		// Set OC Header Bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
		MAToolBar actionBar = new MAToolBar((AppCompatActivity) activityRef27.get(), toolbar);
		String barTitle=getString(R.string.settings_str);
		if(colleague!=null)
			barTitle=colleague.isDeactivated?getString(R.string.str_activate):getString(R.string.str_deactivate);
		Utility.setOCHeaderBar(actionBar, barTitle, (AppCompatActivity) activityRef27.get());
		SharedPreferences settingsPreferenceManager = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
		premiumSubscribed=settingsPreferenceManager.getBoolean("premium_subscribe_pref", false);
		
		if(colleague!=null){
			if(colleague.isDeactivated){
				title_text.setText(getString(R.string.str_confirm_activate_user));
				deactivateUserButton.setText(getString(R.string.str_activate)+" "+Utility.getUserFirstName(colleague.name));
				// The tag holds the localized action string that onClick compares against.
				deactivateUserButton.setTag(getString(R.string.str_activate));
				deactivateUserButton.setOnClickListener(((android.view.View.OnClickListener) activityRef27.get()));
			}else{
				title_text.setText(getString(R.string.str_confirm_deactivate_user));
				deactivateUserButton.setText(getString(R.string.str_deactivate)+" "+Utility.getUserFirstName(colleague.name));
				deactivateUserButton.setTag(getString(R.string.str_deactivate));
				deactivateUserButton.setOnClickListener(((android.view.View.OnClickListener) activityRef27.get()));
			}
		}else{
			// Finishes at once; the header is already set, but the button gets no listener.
			handleBackKey();
		}
	}
	
	@Override
    protected void onDestroy() {
    	Log.d("UserSettingsScreen", "onDestroy() BEGIN");
    	super.onDestroy();
  	  	// Cancels the inherited progress dialog and dismisses a confirmation that is still
  	  	// showing.
  	  	if (progressDialog_new != null) {
  	  		progressDialog_new.cancel();
  	  		progressDialog_new = null;
  	  	}
  	  	if (dialog != null && dialog.isShowing()) {
  	  		dialog.dismiss();
  	  	}
  	  	Log.d("UserSettingsScreen", "onDestroy() END");
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   	 Log.d("UserSettingsScreen", "onKeyDown() BEGIN");
   	 switch (keyCode) {
   	 	case KeyEvent.KEYCODE_BACK:
   	 		handleBackKey();
            // Back is consumed here so handleBackKey's exit transition runs instead of the default
            // handling.
            return true;
   	 	}     
   	 return super.onKeyDown(keyCode, event);
    }
	
	private void handleBackKey(){	
		isActivityPerformed = true; 
		finish();
		UiUtility.endActivityTransition((Activity)activityRef27.get());
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
			handleBackKey();
		} else if (id == R.id.deactivate_user_btn) {
				isActivityPerformed=true;
				// The tag is compared with the same localized strings that onCreate set, so both
				// come from the same resources.
				if(v.getTag().equals(getString(R.string.str_activate))){
					if(premiumSubscribed){
						dialog=null;
						dialog=new AppCompatDialog((Context) activityRef27.get(),R.style.customMaterialDialogNoTiitle);
						dialog.setContentView(R.layout.signout_dialog_layout);
						dialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent);
						dialog.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);
						TextView title_txt = dialog.findViewById(R.id.title);
						title_txt.setText(getString(R.string.str_activate));
						TextView message_txt = dialog.findViewById(R.id.message_txt);
						message_txt.setText(getString(R.string.str_confirm_activate_msg));
						// Yes activates through SettingsSaveClickListener; No routes back to this
						// onClick, which dismisses the dialog.
						dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new SettingsSaveClickListener(this));
						dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(((android.view.View.OnClickListener) activityRef27.get()));
						dialog.show();
					}else{
						showPremiumPlanUI();
					}
				}else if(v.getTag().equals(getString(R.string.str_deactivate))){
					if(premiumSubscribed){
						dialog=null;
						dialog=new AppCompatDialog((Context) activityRef27.get(),R.style.customMaterialDialogNoTiitle);
						dialog.setContentView(R.layout.signout_dialog_layout);
						dialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent);
						dialog.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);
						TextView title_txt = dialog.findViewById(R.id.title);
						title_txt.setText(getString(R.string.str_deactivate));
						TextView message_txt = dialog.findViewById(R.id.message_txt);
						message_txt.setText(getString(R.string.str_confirm_deactivate_msg));
						// Yes deactivates through SettingsCancelClickListener.
						dialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new SettingsCancelClickListener(this));
						dialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(((android.view.View.OnClickListener) activityRef27.get()));
						dialog.show();
					}else{
						showPremiumPlanUI();
					}
				}
		} else if (id == R.id.signout_no_btn_id) {
				if(dialog!=null)
					dialog.dismiss();
		}
		
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        

            case android.R.id.home:
            	handleBackKey();
                break;
        }
	
        // Home is handled and still passed to the superclass, while back returns true without it.
        return super.onOptionsItemSelected(item);
    }
	
	private void showPremiumPlanUI(){
		// Without a network connection the tap does nothing.
		if(Utility.isNetworkAvailable((Context) activityRef27.get())){

			Intent intent=new Intent((Context) activityRef27.get(),OCPremiumScreen.class);
			intent.putExtra("url", "https://"+Engage.domain+"."+Engage.url+"/mobile/domain/upgrade/initiate");
			startActivityForResult(intent, 1003);
			UiUtility.startActivityTransition((Activity) activityRef27.get());
		}
	}
	
	/**
	 * Needs dialog and colleague to be set, which holds once the deactivate dialog has been shown.
	 * The dialog is cancelled, the request is sent, and then the screen closes.
	 */
	static void deactivateUser(UserSettingsScreen act){
		act.dialog.cancel();
		RequestUtility.sendDeactivateUserRequest(((MModel) act.colleague).id, (ICacheModifiedListener) act.activityRef27.get());
    	act.handleBackKey();
	}

	static void activateUser(UserSettingsScreen act){
		act.dialog.cancel();
		RequestUtility.sendActivateUserRequest(((MModel) act.colleague).id, (ICacheModifiedListener) act.activityRef27.get());
		act.handleBackKey();
	}

	/**
	 * Holds the screen weakly and passes whatever get() returns straight to activateUser.
	 */
	private static class SettingsSaveClickListener implements View.OnClickListener{
		private final WeakReference activityRef;
		SettingsSaveClickListener(UserSettingsScreen act){
			activityRef=new WeakReference(act);
		}
		@Override
		public void onClick(View view) {
			final UserSettingsScreen act=(UserSettingsScreen) activityRef.get();
			UserSettingsScreen.activateUser(act);
		}

	}

	/**
	 * Yes listener for the deactivate dialog, which also holds the screen weakly.
	 */
	private static class SettingsCancelClickListener implements View.OnClickListener{
		private final WeakReference activityRef;
		SettingsCancelClickListener(UserSettingsScreen act){
			activityRef=new WeakReference(act);
		}
		
		@Override
		public void onClick(View view) {
			final UserSettingsScreen act=(UserSettingsScreen) activityRef.get();
			UserSettingsScreen.deactivateUser(act);
		}
	}	
}
