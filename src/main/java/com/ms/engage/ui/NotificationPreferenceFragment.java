package com.ms.engage.ui;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.reminderwidget.WidgetProvider;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.CustomPreferenceCategory;
import com.ms.engage.widget.IconCheckBoxPreference;
import com.ms.engage.widget.MAToast;

import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Acts as both the change listener and the click listener; onCreatePreferences registers this
 * instance on each preference it looks up.
 */
public class NotificationPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener,
Preference.OnPreferenceClickListener {

    /**
     * Filled lazily by getNotificationsActivity; the cast there assumes the host is a
     * NotificationsPreferences and throws ClassCastException otherwise.
     */
    private NotificationsPreferences activity;
    /**
     * Assigned in onCreatePreferences; onStart and updateNotificationSettingsRequest read it, so
     * they depend on that having run first.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Checkbox entries, each found by its XML key in onCreatePreferences and seeded from the
     * stored boolean with the matching name.
     */
    private IconCheckBoxPreference primaryUpdatesPref;
    private IconCheckBoxPreference secondaryUpdatesPref;
    private IconCheckBoxPreference mentionUpdatesPref;
    private IconCheckBoxPreference directMessagesPref;
    private IconCheckBoxPreference teamImPref;
    private IconCheckBoxPreference oneOnOnePref;
    private IconCheckBoxPreference reminderNotifPref;
    /**
     * Entries used as buttons: the click handler opens a sound chooser or the non-team option
     * screen instead of storing a value.
     */
    private CustomPreference colleagueSoundPref;
    private CustomPreference teamSoundPref;
    private CustomPreference nonTeamPref;
    /**
     * Set only by handleNonTeamPrefUI to one of the three Constants level strings; it stays null
     * if that method never receives 0, 1 or 2, and the request would then send "null".
     */
    private String notifyLevel;
    /**
     * Handler() binds to the Looper of the thread that creates the fragment, so the toasts that
     * cacheModified posts run on that thread rather than the calling one.
     */
    private final Handler handler = new Handler();
    /**
     * Stored URI strings; onActivityResult writes "NONE" when the picker returns no URI, and the
     * summary code skips that value.
     */
    private String teamSoundUri = "";
    private String colleagueSoundUri = "";
    public static String TAG = "NotificationPreferenceFragment";
    /**
     * 0 means Everything, 1 Important and 2 Nothing; it is passed to NotificationSetting as
     * "selectedOpt" so that screen opens with the current choice.
     */
    int nonTeamOption = 0;



    /**
     * getActivity returns null while the fragment is detached, so in that case the field stays
     * null and the lookup is tried again on the next call.
     */
    private NotificationsPreferences getNotificationsActivity(){
        if(activity==null){
            activity = (NotificationsPreferences)getActivity();
        }
        return activity;
    }
    /**
     * Shared by every checkbox: it sets the same small acknowledge icon and passes View.GONE to
     * the widget's setVisibility.
     */
    private void setupCheckBoxPreference(IconCheckBoxPreference prefItem) {
        Drawable img = ContextCompat.getDrawable(getNotificationsActivity(), R.drawable.ack_small);
        prefItem.setIcon(img);
        prefItem.setVisibility(View.GONE);
    }



    /**
     * Copies the new value onto the matching checkbox field. Returning true tells the preference
     * library to accept the change, including for keys that no branch matches, such as the
     * reminder checkbox.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.d("", "PREF "+preference+" NEW VAL ");
        // Keys are compared without regard to case against the same strings used with
        // findPreference; the (boolean) casts rely on checkbox preferences passing a Boolean.
        if(preference.getKey().equalsIgnoreCase("primary_updates_preference"))
        {
            primaryUpdatesPref.setChecked((boolean) newValue);
        }
        else if(preference.getKey().equalsIgnoreCase("secondary_updates_preference"))
        {
            secondaryUpdatesPref.setChecked((boolean) newValue);
        }
        else if(preference.getKey().equalsIgnoreCase("mention_updates_preference"))
        {
            mentionUpdatesPref.setChecked((boolean) newValue);
        }
        else if(preference.getKey().equalsIgnoreCase("direct_messages_update_preference"))
        {
            directMessagesPref.setChecked((boolean) newValue);
        }
        else if(preference.getKey().equalsIgnoreCase("team_im_update_preference"))
        {
            teamImPref.setChecked(false);
        }
        else if(preference.getKey().equalsIgnoreCase("one_o_one_update_preference"))
        {
            oneOnOnePref.setChecked((boolean) newValue);
        }
        return true;
    }

	/**
	 * Sends each clickable entry to its own screen and sets isActivityPerformed before leaving.
	 * The method returns false, so the click is not reported as consumed.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
        Log.d("", "Preference Clicked "+preference);
        // Reads the same store that onCreatePreferences used, so the picker is preselected with
        // the stored sound.
        SharedPreferences sharedPreference = SettingPreferencesUtility.INSTANCE.get(getNotificationsActivity());
        if(preference.getKey().equalsIgnoreCase("team_im_sound_preference")) {
            // From Android O on, sounds belong to notification channels, so the channel screen for
            // "team_chat_2" is opened (request 501); older versions get the ringtone picker with
            // request 100.
            if(Utility.isAndroidO(getNotificationsActivity())){
                launchChannelSoundSettings("team_chat_2", preference.getTitle(), sharedPreference);
            }else {
                Intent notificationIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                notificationIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                notificationIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, preference.getTitle());
                teamSoundUri = sharedPreference.getString("team_sound", null);
                // When nothing is stored the picker opens with no preselected sound.
                if (teamSoundUri != null)
                    notificationIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(teamSoundUri));
                // Request 100 reaches the "team_sound" branch in onActivityResult.
                startActivityForResult(notificationIntent, 100);
            }
            getNotificationsActivity().isActivityPerformed=true;
        }
        else if(preference.getKey().equalsIgnoreCase("one_o_one_im_sound_preference")) {
            if(Utility.isAndroidO(getNotificationsActivity())){
                launchChannelSoundSettings("private_chat_2", preference.getTitle(), sharedPreference);
            }else {

                Intent notificationIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                notificationIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                notificationIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, preference.getTitle());
                colleagueSoundUri = sharedPreference.getString("colleague_sound", null);
                if (colleagueSoundUri != null)
                    notificationIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(colleagueSoundUri));
                // Request 101 has no branch of its own in onActivityResult and is handled by the
                // final else, which writes "colleague_sound".
                startActivityForResult(notificationIntent, 101);
            }
            getNotificationsActivity().isActivityPerformed=true;
        }else if(preference.getKey().equalsIgnoreCase("non_team_notif_pref")){
            // Started from the activity rather than the fragment, so the result for request 102
            // goes to the activity's onActivityResult and not to this fragment's.
            Intent nonTeamNotifIntent = new Intent(getNotificationsActivity(), NotificationSetting.class);
            nonTeamNotifIntent.putExtra("selectedOpt",nonTeamOption);
            getNotificationsActivity().isActivityPerformed=true;
            getNotificationsActivity().startActivityForResult(nonTeamNotifIntent, 102);
        }else if(preference.getKey().equalsIgnoreCase("reminder_info_pref")){
            getNotificationsActivity().isActivityPerformed=true;
            // Opens the intro animation with "fromReminder" set and expects no result.
            Intent intro_animation_intent = new Intent(getNotificationsActivity(), AppIntroAnimation.class);
            intro_animation_intent.putExtra("fromReminder",true);
            startActivity(intro_animation_intent);
        }
		return false;
	}
	
	
	/**
	 * Runs each time the screen becomes visible, so the reminder checkbox and the widget warning
	 * follow changes made while the user was away.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		if(reminderNotifPref!=null) {
			// The default of true matches the default used in onCreatePreferences, so an unset key
			// shows the same state on both paths.
			boolean reminderNotif =sharedPrefs.getBoolean("reminder_notify_on_mobile", true);
			
			// The summary warns only while no reminder widget is active and is cleared otherwise.
			if (WidgetProvider.isWidgetActive(getNotificationsActivity()) == false)
				reminderNotifPref.setSummary(R.string.str_widget_off_info);
			else
				reminderNotifPref.setSummary("");
			reminderNotifPref.setChecked(reminderNotif);
		}
	}
	
	/**
	 * Loads the XML, reads the saved values (checkboxes default to false, the reminder to true and
	 * the non-team level to Important), binds each preference, and then removes categories that do
	 * not apply.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.notification_settings_preference);
		sharedPrefs = SettingPreferencesUtility.INSTANCE.get(getNotificationsActivity());
    	SharedPreferences.Editor editor = sharedPrefs.edit();
    	
    	boolean primaryUpdatesPrefPrefVal = sharedPrefs.getBoolean("primary_updates_val_pref", false);
        boolean secondaryUpdatesPrefVal = sharedPrefs.getBoolean("secondary_updates_val_pref", false);
        boolean mentionUpdatesPrefVal  = sharedPrefs.getBoolean("mention_updates_val_pref", false);
        boolean dmUpdatesPrefVal 	= sharedPrefs.getBoolean("send_direct_messages", false);
        boolean teamImPrefVal 		= sharedPrefs.getBoolean("team_chats_val_pref", false);
        boolean oneOnOnePrefVal 	= sharedPrefs.getBoolean("one_o_one_val_pref", false);

        boolean reminderNotifPrefVal= sharedPrefs.getBoolean("reminder_notify_on_mobile", true);
        // The fallback IMPORTANT_STR leads to option 1 below, so a fresh install shows "important
        // items only".
        String nonTeamNotifPrefVal = sharedPrefs.getString("notify_on_mobile",Constants.IMPORTANT_STR);
        
        primaryUpdatesPref  = (IconCheckBoxPreference) findPreference("primary_updates_preference");
        primaryUpdatesPref.setOnPreferenceChangeListener(this);
        primaryUpdatesPref .setChecked(primaryUpdatesPrefPrefVal);
        setupCheckBoxPreference(primaryUpdatesPref);

        secondaryUpdatesPref  = (IconCheckBoxPreference) findPreference("secondary_updates_preference");
        secondaryUpdatesPref.setOnPreferenceChangeListener(this);
        secondaryUpdatesPref.setChecked(secondaryUpdatesPrefVal);
        setupCheckBoxPreference(secondaryUpdatesPref);

        mentionUpdatesPref  = (IconCheckBoxPreference) findPreference("mention_updates_preference");
        mentionUpdatesPref.setOnPreferenceChangeListener(this);
        mentionUpdatesPref.setChecked(mentionUpdatesPrefVal);
        setupCheckBoxPreference(mentionUpdatesPref);

        directMessagesPref  = (IconCheckBoxPreference) findPreference("direct_messages_update_preference");
        directMessagesPref.setOnPreferenceChangeListener(this);
        directMessagesPref.setChecked(dmUpdatesPrefVal);
        // The direct-messages title comes from the configured message label, not from the XML.
        directMessagesPref.setTitle(ConfigurationCache.MessageLabel);
        setupCheckBoxPreference(directMessagesPref);


        nonTeamPref = (CustomPreference) findPreference("non_team_notif_pref");
        nonTeamPref.setOnPreferenceClickListener(this);
        // Maps the stored string to an option: IMPORTANT_STR gives 1, NOTHING_STR gives 2, and any
        // other string, EVERYTHING_STR included, stays 0. For example, a stored NOTHING_STR gives
        // 2, which handleNonTeamPrefUI turns back into notifyLevel NOTHING_STR.
        nonTeamOption=0;

        if(nonTeamNotifPrefVal.equalsIgnoreCase(Constants.IMPORTANT_STR)){
            nonTeamOption=1;
        }else if(nonTeamNotifPrefVal.equalsIgnoreCase(Constants.NOTHING_STR)){
            nonTeamOption=2;
        }
        handleNonTeamPrefUI(nonTeamOption);

        reminderNotifPref  = (IconCheckBoxPreference) findPreference("reminder_notif_pref");
        reminderNotifPref.setOnPreferenceChangeListener(this);
        reminderNotifPref.setChecked(reminderNotifPrefVal);
        setupCheckBoxPreference(reminderNotifPref);

        CustomPreference reminderInfoPref = (CustomPreference) findPreference("reminder_info_pref");
        reminderInfoPref.setOnPreferenceClickListener(this);

        teamImPref  = (IconCheckBoxPreference) findPreference("team_im_update_preference");
        teamImPref.setOnPreferenceChangeListener(this);
        teamImPref.setChecked(teamImPrefVal);
        setupCheckBoxPreference(teamImPref);

        oneOnOnePref  = (IconCheckBoxPreference) findPreference("one_o_one_update_preference");
        oneOnOnePref.setOnPreferenceChangeListener(this);
        oneOnOnePref.setChecked(oneOnOnePrefVal);
        setupCheckBoxPreference(oneOnOnePref);

        colleagueSoundPref = (CustomPreference) findPreference("one_o_one_im_sound_preference");
        colleagueSoundPref.setOnPreferenceClickListener(this);
        colleagueSoundUri = sharedPrefs.getString("colleague_sound", null);
        // Shows the current sound's title as the summary, skipping an unset value and the "NONE"
        // marker written when the picker returned no URI.
        if(colleagueSoundUri!=null && !colleagueSoundUri.equalsIgnoreCase("NONE")) {
            Ringtone ring = RingtoneManager.getRingtone(getNotificationsActivity(), Uri.parse(colleagueSoundUri));
            String soundName = ring.getTitle(getNotificationsActivity());
            colleagueSoundPref.setSummary(soundName);
        }

        teamSoundPref = (CustomPreference) findPreference("team_im_sound_preference");
        teamSoundPref.setOnPreferenceClickListener(this);
        teamSoundUri = sharedPrefs.getString("team_sound", null);
        if(teamSoundUri!=null && !teamSoundUri.equalsIgnoreCase("NONE")) {
            Ringtone ring = RingtoneManager.getRingtone(getNotificationsActivity(), Uri.parse(teamSoundUri));
            String soundName = ring.getTitle(getNotificationsActivity());
            teamSoundPref.setSummary(soundName);
        }

        // The root screen is the group from which whole categories are removed below.
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("root_preferences");

        // From version 12 on, the four type-of-notification checkboxes are taken out of their
        // category. The later checks are independent, so several can apply; removing a category
        // that is already gone just returns false, and the sound category is null-checked because
        // an earlier branch may have removed it.
        if(getNotificationsActivity().isVersionAtLeast12){

            CustomPreferenceCategory typeOfNotification = (CustomPreferenceCategory) getPreferenceScreen().
                    findPreference("type_of_notification_category");
            typeOfNotification.removePreference(primaryUpdatesPref);
            typeOfNotification.removePreference(secondaryUpdatesPref);
            typeOfNotification.removePreference(mentionUpdatesPref);
            typeOfNotification.removePreference(directMessagesPref);

            // App type 7 keeps only the non-team category and gives it the upper-cased
            // "notifications" title.
            if(EngageApp.getAppType() == 7){
                preferenceScreen.removePreference(typeOfNotification);
                preferenceScreen.removePreference(getPreferenceScreen().findPreference("REMINDER_NOTIFITIONS"));
                CustomPreferenceCategory notifImSound=(CustomPreferenceCategory) getPreferenceScreen().findPreference("NOTIF_IM_SOUND_SETTINGS");
                preferenceScreen.removePreference(notifImSound);

                CustomPreferenceCategory nonTeamNotification = (CustomPreferenceCategory) getPreferenceScreen().
                        findPreference("NON_TEAM_NOTIFITIONS");
                nonTeamNotification.setTitle(getString(R.string.str_notifications).toUpperCase());

            }
            // When Utility.isServerVersion13_2 is true, only the remaining reminder settings stay,
            // and the toolbar is retitled to match.
            if(Utility.isServerVersion13_2(getNotificationsActivity())){
                preferenceScreen.removePreference((CustomPreferenceCategory)getPreferenceScreen().findPreference("NON_TEAM_NOTIFITIONS"));
                preferenceScreen.removePreference(typeOfNotification);
                CustomPreferenceCategory notifImSound=(CustomPreferenceCategory)getPreferenceScreen().findPreference("NOTIF_IM_SOUND_SETTINGS");
                if(notifImSound!=null)
                    preferenceScreen.removePreference(notifImSound);
                getNotificationsActivity().toolBar.removeAllActionViews();
                getNotificationsActivity().toolBar.setActivityName(getResources().getString(R.string.str_chat_reminder_settings_title), getNotificationsActivity(),true);
            }
            if(AppManager.isMangoChat == false){
                preferenceScreen.removePreference(typeOfNotification);
                CustomPreferenceCategory notifImSound=(CustomPreferenceCategory)getPreferenceScreen().findPreference("NOTIF_IM_SOUND_SETTINGS");
                if(notifImSound!=null)
                    preferenceScreen.removePreference(notifImSound);
            }
        }else{
            CustomPreferenceCategory typeOfNotification = (CustomPreferenceCategory) getPreferenceScreen().
                    findPreference("NON_TEAM_NOTIFITIONS");
            preferenceScreen.removePreference(typeOfNotification);

            preferenceScreen.removePreference(getPreferenceScreen().findPreference("REMINDER_NOTIFITIONS"));

        }
	}

	/**
	 * Maps the channel id to the request code that onActivityResult checks: 501 for team and 502
	 * for private, with 0 for any other id. The channel settings screen returns no picked URI, so
	 * onActivityResult reads the sound back from NotificationManager instead.
	 */
	private void launchChannelSoundSettings(String channelId, CharSequence charSequence, SharedPreferences sharedPreference){

        int CODE_CHANGE = 0;
        if(channelId.equalsIgnoreCase("team_chat_2")){
           CODE_CHANGE=501;
        }else if(channelId.equalsIgnoreCase("private_chat_2")){
            CODE_CHANGE=502;
        }

        colleagueSoundUri = sharedPreference.getString("colleague_sound", null);
        // The channel screen needs the package and channel id; the ringtone extras are added to
        // the same intent.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getNotificationsActivity().getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, charSequence);
        if( colleagueSoundUri != null)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(colleagueSoundUri));
        startActivityForResult(intent, CODE_CHANGE);
    }

    /**
     * Handles the server reply. An "error_code" of "200" either toasts the server's error message,
     * when an "error" map is present, or toasts the success text and finishes the activity. Any
     * other code toasts the EXP_MALFORMED_URL text when it is not blank. The method always returns
     * null.
     */
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("", "Settings Response " + transaction.mResponse.response);
        HashMap responseMap = transaction.mResponse.response;
        if (responseMap != null) {
            if(responseMap.containsKey("error_code")) {
                // The code is compared as the text "200", so the value must be a String for the
                // cast to succeed.
                if (((String) transaction.mResponse.response.get("error_code")).equals("200")) {
                    final String message = getString(R.string.settings_saved_successfully);

                    if (transaction.mResponse.response.containsKey("error")) {
                        HashMap hashMap = (HashMap) transaction.mResponse.response.get("error");
                        String errorMsg = (String) hashMap.get("message");

                        final String errorMessage = errorMsg;
                        // Only the toast is posted; the dialog dismissal below runs on the calling
                        // thread.
                        handler.post(new Runnable() {

                            public void run()
                            {
                                if (errorMessage != null && errorMessage.trim().length() != 0) {
                                    MAToast.makeText(getNotificationsActivity(), errorMessage, Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    } else {
                        HashMap data = (HashMap) transaction.mResponse.response.get("data");
                        handler.post(new Runnable() {
                            public void run()
                            {
                                if (message != null && message.trim().length() != 0) {
                                    MAToast.makeText(getNotificationsActivity(), message, Toast.LENGTH_SHORT);
                                }
                            }
                        });

                        // On success, finish() runs right away on the calling thread, while the
                        // success toast waits on the handler's thread.
                        getNotificationsActivity().isActivityPerformed=true;
                        getNotificationsActivity().finish();
                    }

                    // Uses the same "1" tag as the show call in updateNotificationSettingsRequest,
                    // closing the dialog that call opened.
                    ProgressDialogHandler.dismiss(getNotificationsActivity(), "1");

                } else {
                    String malformed_url = getString(R.string.EXP_MALFORMED_URL);
                    if (malformed_url.trim().length() > 0) {
                        ProgressDialogHandler.dismiss(getNotificationsActivity(), "1");
                        final String message = malformed_url;
                        handler.post(new Runnable() {

                            public void run()
                            {
                                if (message != null && message.trim().length() != 0) {
                                    MAToast.makeText(getNotificationsActivity(), message, Toast.LENGTH_LONG);
                                }
                            }
                        });
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores the option, sets the title by formatting the option's label into
     * non_team_notif_pref_title, sets the matching summary and sets notifyLevel. Any value other
     * than 0, 1 or 2 updates only nonTeamOption.
     */
    protected void handleNonTeamPrefUI(int notifPrefOption) {
        nonTeamOption=notifPrefOption;
        switch (notifPrefOption)
        {
            case 0://Everything Option
                nonTeamPref.setTitle(String.format(getString(R.string.non_team_notif_pref_title), getString(R.string.everything_str)));
                nonTeamPref.setSummary(R.string.everything_notification_desc);
                notifyLevel = Constants.EVERYTHING_STR;
                break;

            case 1://Important option

                nonTeamPref.setTitle(String.format(getString(R.string.non_team_notif_pref_title), getString(R.string.important_items_only_str)));
                nonTeamPref.setSummary(R.string.important_notification_desc);
                notifyLevel = Constants.IMPORTANT_STR;
                break;

            case 2:    //Nothing

                nonTeamPref.setTitle(String.format(getString(R.string.non_team_notif_pref_title), getString(R.string.nothing_str)));
                nonTeamPref.setSummary(R.string.nothing_notification_desc);
                notifyLevel = Constants.NOTHING_STR;
                break;
            default:
                 break;
        }
    }

    /**
     * Handles two kinds of result. A picker result (RESULT_OK with data) stores the picked URI. A
     * channel-screen return (no data, Android O or later) reads the channel's current sound and
     * stores or clears it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	SharedPreferences sharedPreference= getNotificationsActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        // URI of the bundled notifier sound. A channel sound equal to it, or no sound at all,
        // counts as the default and clears the stored key.
        Uri uri = Uri.parse("android.resource://"+getNotificationsActivity().getPackageName()+"/"+R.raw.notifier);
        String soundName="";
        String soundPath="NONE";
        if(resultCode == Activity.RESULT_OK && data != null){

        	Uri uriSound = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked URI leaves soundPath as "NONE" and the summary empty, and "NONE" is
            // still written under the key chosen below.
            if(uriSound!=null) {
                soundName = RingtoneManager.getRingtone(getNotificationsActivity(), uriSound).getTitle(getNotificationsActivity());
                 soundPath = uriSound.toString();
            }
	            // Requests 100 and 501 write "team_sound"; 502 and any other code, 101 included,
	            // write "colleague_sound".
	            if (requestCode == 100)
	            {
	                editor.putString("team_sound", soundPath);
	                teamSoundPref.setSummary(soundName);
	            }
	            else if (requestCode == 501)
	            {
	                editor.putString("team_sound", soundPath);
	                teamSoundPref.setSummary(soundName);
	            }
	            else if (requestCode == 502)
	            {
	                editor.putString("colleague_sound", soundPath);
	                colleagueSoundPref.setSummary(soundName);
	            }
	            else
	            {
	                editor.putString("colleague_sound", soundPath);
	                colleagueSoundPref.setSummary(soundName);
	            }
	            editor.apply();
        }
        // Depends on Settings screens returning no data: for request 501 or 502 the sound is taken
        // from the channel itself.
        if(data==null && Utility.isAndroidO(getNotificationsActivity())){
            NotificationManager notificationManager = (NotificationManager) getNotificationsActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (requestCode == 501 && notificationManager!=null) {
                NotificationChannel notificationChannel  = notificationManager.getNotificationChannel("team_chat_2");
                Uri sound = null;
                if(notificationChannel!=null){
                    sound = notificationChannel.getSound();
                }
                if(sound==null || sound.equals(uri)) {
                    editor.putString("team_sound", null);
                    editor.apply();
                    teamSoundPref.setSummary("");
                }
	            else {
	                Ringtone ring = RingtoneManager.getRingtone(getNotificationsActivity(), sound);
	                soundName     = ring.getTitle(getNotificationsActivity());
	                soundPath = sound.toString();

	                editor.putString("team_sound", soundPath);
	                editor.apply();

	                teamSoundPref.setSummary(soundName); }
            }else if(requestCode == 502 && notificationManager!=null) {
                NotificationChannel notificationChannel  = notificationManager.getNotificationChannel("private_chat_2");
                Uri sound = null;
                if(notificationChannel!=null){
                    sound = notificationChannel.getSound();
                }
                if(sound==null || sound.equals(uri)) {
                    editor.putString("colleague_sound", null);
                    editor.apply();
                    colleagueSoundPref.setSummary("");
                }
                else {
                    Ringtone ring = RingtoneManager.getRingtone(getNotificationsActivity(), sound);
                     soundName     = ring.getTitle(getNotificationsActivity());
                     soundPath = sound.toString();

                    editor.putString("colleague_sound", soundPath);
                    editor.apply();

                    colleagueSoundPref.setSummary(soundName); }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens progress dialog "1", which cacheModified closes. For version 12 and later it sends
     * eight values: token, app id, device id, notifyLevel, reminder, one-on-one, team IM and a
     * fixed "true".
     */
    protected void updateNotificationSettingsRequest()
    {
        ProgressDialogHandler.show(getNotificationsActivity(), getString(R.string.processing_str), true, false, "1");
        if(getNotificationsActivity().isVersionAtLeast12) {
            String[] params = new String[]{Engage.deviceToken, Engage.app_id, Utility.getDeviceId(getNotificationsActivity().getApplicationContext()),
                    notifyLevel + "", reminderNotifPref.isChecked() + "", oneOnOnePref.isChecked() + "",
                    teamImPref.isChecked() + "", true + ""};
            RequestUtility.sendUserNotificationSettingRequest(getNotificationsActivity(), params);
        }else {
            // The older request puts each value at a fixed index, so inserting a field means
            // moving every later slot. Stored flags that have no checkbox here default to true.
            String[] params = new String[21];
            params[0] = Engage.deviceToken;
            params[1] = Engage.app_id;
            params[2] = Utility.getDeviceId(getNotificationsActivity().getApplicationContext());
            params[3] = "true";
            params[4] = sharedPrefs.getBoolean("status_updates_val_pref", true) + "";
            params[5] = sharedPrefs.getBoolean("colleague_wall_updates_val_pref", true) + "";
            params[6] = directMessagesPref.isChecked() + "";
            params[7] = sharedPrefs.getBoolean("team_wall_updates_val_pref", true) + "";
            params[8] = "false";
            params[9] = sharedPrefs.getBoolean("task_updates_val_pref", true) + "";
            params[10] = sharedPrefs.getBoolean("app_feeds_val_pref", true) + "";
            params[11] = sharedPrefs.getBoolean("file_updates_val_pref", true) + "";
            params[12] = teamImPref.isChecked() + "";
            params[13] = oneOnOnePref.isChecked() + "";
            params[14] = "false";
            params[15] = "";
            params[16] = "";
            params[17] = "";
            params[18] = primaryUpdatesPref.isChecked() + "";
            params[19] = secondaryUpdatesPref.isChecked() + "";
            params[20] = mentionUpdatesPref.isChecked() + "";
            // Posted to JSON_UPDATE_NOTIFICATION_SETTINGS with Cache.responseHandler and queued on
            // TransactionQManager rather than sent directly.
            Transaction transaction = new Transaction(1,
                    "POST", Constants.JSON_UPDATE_NOTIFICATION_SETTINGS,
                    Utility.getCookie(), 132, params, Cache.responseHandler,
                    getNotificationsActivity(), null, 1);
            TransactionQManager.getInstance().addRoRToQueue(transaction);
        }
    }

    /**
     * Returning this makes the preference library look for its fragment-level callbacks on this
     * fragment.
     */
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }


}
