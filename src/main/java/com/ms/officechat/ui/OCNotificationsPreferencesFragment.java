/*
 * Shows and edits notification settings stored in the shared settings preferences file. onCreate
 * loads the stored flags into checkbox preferences and registers the fragment as their change and
 * click listener. The toaster, vibrate and play-sound flags are written as soon as they change and
 * again in onPause. The team and colleague message toggles reach the server only when the save
 * button sends a type 132 request, whose response comes back through cacheModified to show a toast
 * and close the host activity. Sound selection goes through a picker activity, and its result
 * updates the sound button text.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.handler.OCTransactionQManager;
import com.ms.officechat.util.OCUtility;
import com.ms.officechat.widget.CustomNotifSoundPreference;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class OCNotificationsPreferencesFragment extends PreferenceFragment
        implements OnPreferenceChangeListener,OnPreferenceClickListener,View.OnClickListener {
    /**
     * Created with the no-argument constructor, so it posts the toast runnables from cacheModified
     * to the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Weak reference to this fragment; every listener registration in onCreate casts its referent
     * to the needed listener interface.
     */
    private WeakReference fragmentRef;
    /**
     * Written in cacheModified and read later by the posted runnable, so the toast shows whatever
     * value the field holds when the handler runs.
     */
    private String errorMessage;
    private SharedPreferences sharedPrefs;
    private boolean teamChatsEnabled;
    private boolean oneOnOneEnabled;
    /**
     * Filled lazily by getParentActivity and reused afterwards.
     */
    private OCNotificationsPreferences parentActivity;
    private boolean playSoundEnabled;
    private boolean vibrateEnabled,toasterEnabled;
    public static final String KEY_STOP_TIME_PREFERENCE = "stop_time_preference";
    public static final String KEY_START_TIME_PREFERENCE = "start_time_preference";
    public static final String KEY_VIBRATE_CHECKBOX_PREFERENCE = "notify_vibrate_checkbox_preference";
    public static final String KEY_PLAY_SOUND_CHECKBOX_PREFERENCE = "notify_playsound_checkbox_preference";
    public static String TAG = OCNotificationsPreferencesFragment.class.getName();
    /**
     * Label shown on the team sound button; onCreate replaces the empty start value with the
     * stored name or the default label.
     */
    private String soundName="";
    private Resources resources;
    /**
     * Sets isActivityPerformed before finishing, then plays the closing transition on the same
     * activity.
     */
    private void closeScreen() {
        getParentActivity().isActivityPerformed = true;
        getParentActivity().finish();
        UiUtility.endActivityTransition(getParentActivity());
    }

    /**
     * Acts only when the response map is non-null, the response is not yet handled and the request
     * type is 132; in every case it returns null.
     */
    public MResponse cacheModified(MTransaction mTransaction) {
        HashMap response = mTransaction.mResponse.response;
        Log.e(TAG, "GET Settings Response " + response);

        if(response != null ) {
            int requestCode = 0;
            if (!mTransaction.mResponse.isHandled) {
                requestCode = mTransaction.requestType;
                if(132 == requestCode) {// update notification settings
                    if (mTransaction.mResponse.isError) {
                        // Fallback text used when the server sends no error string; a non-empty
                        // errorString replaces it.
                        errorMessage = resources.getString(R.string.EXP_MALFORMED_URL);
                        if (mTransaction.mResponse.errorString != null && !mTransaction.mResponse.errorString.isEmpty()) {
                            errorMessage = mTransaction.mResponse.errorString;
                        }

                        // A blank or whitespace-only message gives no toast. The check is repeated
                        // inside the runnable because a later response may overwrite the field
                        // before the runnable runs.
                        if (errorMessage!= null && errorMessage.trim().length() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (errorMessage != null && errorMessage.trim().length() > 0) {
                                        OCUtility.showToast(getParentActivity(), errorMessage,
                                                Toast.LENGTH_LONG);
                                    }

                                }
                            });
                        }
                    }
                    else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OCUtility.showToast(getParentActivity(), resources.getString(R.string.settings_saved_successfully), Toast.LENGTH_SHORT);
                            }
                        });
                        // The screen is closed at once on the calling thread, while the success
                        // toast is only queued on the handler.
                        closeScreen();

                    }
                }
            }
        }
        return null;
    }

    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    /**
     * Casts getActivity() on the first call and caches it. A host of any other activity type fails
     * here with ClassCastException.
     */
    public OCNotificationsPreferences getParentActivity() {
        if (parentActivity == null) {
            parentActivity = (OCNotificationsPreferences) getActivity();
        }
        return parentActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the ChooseSystemRingtoneScreen started from onPreferenceClick. The
        // name comes from the result extra, or from the stored name (default label if absent) when
        // no data intent comes back.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                soundName = data.getStringExtra("notification_sound_name");
            } else {
                SharedPreferences sharedPrefs = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
                soundName = sharedPrefs.getString("notification_sound_name", getString(R.string.str_default));
            }
          teamSoundPreference.setButtonText(soundName);
        }
        else if (resultCode == Activity.RESULT_OK){
            Uri tone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (tone != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(getParentActivity(), tone);
                // The ringtone's display title becomes the summary, and only in the team case.
                String mString = ringtone.getTitle(getParentActivity());
                SharedPreferences.Editor editor = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
                if (requestCode == 100) {
                    editor.putString("team_sound", tone.toString());
                    teamSoundPreference.setSummary(mString);
                } else {
                    editor.putString("colleague_sound", tone.toString());
                }
                editor.apply();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click marks the activity as performed before the branch. Either logo closes the
        // screen. Save sends the request only when a network is available; otherwise it shows an
        // error toast and sends nothing.
        int id = v.getId();
        getParentActivity().isActivityPerformed = true;
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            closeScreen();

        }  else if (id == R.id.save_preferences) {
            if(Utility.isNetworkAvailable(getParentActivity())) {
                updateNotificationSettingsRequest(true);
            }else {
                OCUtility.showErrorToast(getParentActivity(), getParentActivity(), "");
            }
        }
    }
    private CheckBoxPreference vibratePreference, playSoundPreference, colleagueCheckbox, teamCheckbox;
    private CheckBoxPreference toasterPreference;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the listener registrations below, which read it.
        fragmentRef = new WeakReference(this);
        parentActivity=getParentActivity();
        resources = parentActivity.getResources();
        addPreferencesFromResource(R.xml.oc_notification_settings_preference);
        sharedPrefs = getActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        sharedPrefs.edit();
        boolean enabled = sharedPrefs.getBoolean("push_notification_pref", true);

        // Both default to true, so with no stored values the team and colleague toggles start
        // checked.
        teamChatsEnabled = sharedPrefs.getBoolean("team_chats_val_pref", true);
        oneOnOneEnabled = sharedPrefs.getBoolean("one_o_one_val_pref", true);

       PreferenceCategory typeCategory = (PreferenceCategory) findPreference("type_of_notification_category");
        colleagueCheckbox = (CheckBoxPreference) findPreference("colleague_messages_checkbox_preference");
        colleagueCheckbox.setOnPreferenceChangeListener(((OnPreferenceChangeListener) fragmentRef.get()));

        colleagueCheckbox.setChecked(oneOnOneEnabled);
        String colleagueSoundName = sharedPrefs.getString("colleague_sound", null);

        teamCheckbox = (CheckBoxPreference) findPreference("team_messages_checkbox_preference");
        teamCheckbox.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());

        teamCheckbox.setChecked(teamChatsEnabled);
        teamSoundPreference = (CustomNotifSoundPreference) findPreference("team_sound_preference");
        teamSoundPreference.setOnPreferenceClickListener(((OnPreferenceClickListener) fragmentRef.get()));

        // An empty stored name also falls back to the default label, so the button never shows
        // blank text.
        soundName = sharedPrefs.getString("notification_sound_name", getString(R.string.str_default));
        if (soundName == null || soundName.length() == 0) {
            soundName = getResources().getString(R.string.str_default);
        }
        teamSoundPreference.setButtonText(soundName);

        // When Utility.isAndroidO reports true, the whole sounds category is removed from the
        // screen.
        if (Utility.isAndroidO(getActivity())){
            PreferenceCategory soundsCategory = (PreferenceCategory) findPreference("soundPrefKey");

            getPreferenceScreen().removePreference(soundsCategory);
        }


        // Each flag defaults to true when its key has never been written.
        vibrateEnabled = sharedPrefs.getBoolean("notify_vibrate", true);
        playSoundEnabled = sharedPrefs.getBoolean("notify_play_sound", true);
        toasterEnabled = sharedPrefs.getBoolean("show_toaster",true);
        toasterPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(resources.getString(R.string.toaster_preference_key));
        toasterPreference.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
        toasterPreference.setChecked(toasterEnabled);

        vibratePreference = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_VIBRATE_CHECKBOX_PREFERENCE);
        vibratePreference.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
        vibratePreference.setChecked(vibrateEnabled);

        playSoundPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(KEY_PLAY_SOUND_CHECKBOX_PREFERENCE);
        playSoundPreference.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
        playSoundPreference.setChecked(playSoundEnabled);

        PreferenceCategory inAppCategory = (PreferenceCategory) findPreference("inAppPrefKey");
        // Vibrate is removed from the in-app category after its listener and checked state are
        // set. The field still holds it, so onPause keeps reading its isChecked value and saving
        // it.
        inAppCategory.removePreference(vibratePreference);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_with_simple_listview_only, container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The network notifier is unregistered only when the push service exists.
        if (PushService.getPushService() != null && getParentActivity() != null) {
            PushService.getPushService().unregisterNetworkChangeNotifier();
        }

        // Re-reads the three local checkboxes and saves them again, so the stored values match the
        // screen even without a change event.
        vibrateEnabled = vibratePreference.isChecked();
        playSoundEnabled = playSoundPreference.isChecked();
        toasterEnabled = toasterPreference.isChecked();

        SharedPreferences.Editor editor = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();

        editor.putBoolean("show_toaster",toasterEnabled);
        editor.putBoolean("notify_vibrate", vibrateEnabled);
        editor.putBoolean("notify_play_sound", playSoundEnabled);
        editor.apply();

    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newVal) {
        Log.e("", "PREF " + pref + " NEW VAL " );
        SharedPreferences.Editor editor = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        if (pref.compareTo(vibratePreference) == 0) {
            editor.putBoolean("notify_vibrate", (Boolean)newVal);
            editor.apply();
            // Turning vibrate on vibrates the device once as a preview.
            if ((Boolean)newVal) {
                Utility.vibrateDevice(getParentActivity());

            }
        } else if (pref.compareTo(playSoundPreference) == 0) {
            editor.putBoolean("notify_play_sound", (Boolean) newVal);
            editor.apply();
            if ((boolean)newVal) {
                // Preview when sound is turned on. The default label clears notifSoundPath and
                // plays with a null URI. The none label only clears the path. Any other name loads
                // notification_sound_uri into notifSoundPath and plays it.
                String lastSelectedSoundName = sharedPrefs.getString("notification_sound_name", getString(R.string.str_default));
                if (lastSelectedSoundName.equalsIgnoreCase(getResources().getString(R.string.str_default))) {
                    Cache.notifSoundPath = null;
                    Utility.playMedia(getParentActivity(), null);
                } else if (lastSelectedSoundName.equalsIgnoreCase(getResources().getString(R.string.str_none))) {
                    Cache.notifSoundPath = null;
                } else {
                    Cache.notifSoundPath = sharedPrefs.getString("notification_sound_uri", null);
                    Utility.playMedia(getParentActivity(), Uri.parse(Cache.notifSoundPath));
                }
            }
        } else if (pref.compareTo(toasterPreference) == 0) {
            editor.putBoolean("show_toaster",(Boolean)newVal);
            editor.apply();

    }
        else {
            // The team and colleague toggles are accepted only with a network. Offline, false is
            // returned, so the checkbox keeps its old state.
            if(Utility.isNetworkAvailable(getParentActivity())) {
                if (pref.getKey().equalsIgnoreCase("silent_time_checkbox_preference")) {
                    boolean silentTimeVal = (Boolean) newVal;
                    // the silent time preference has no handler on this screen
                    throw new NullPointerException();
                } else if (pref.getKey().equalsIgnoreCase("colleague_messages_checkbox_preference")) {

                    boolean colleagueVal = (Boolean) newVal;
                    colleagueCheckbox.setChecked(colleagueVal);
                } else if (pref.getKey().equalsIgnoreCase("team_messages_checkbox_preference")) {

                    boolean teamVal = (Boolean) newVal;
                    teamCheckbox.setChecked(teamVal);
                }

            }else {
                OCUtility.showErrorToast(getParentActivity(), getParentActivity(), "");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        Log.e("", "Preference Clicked " + pref);
        SharedPreferences sharedPrefs = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);

        if(pref.getKey().equalsIgnoreCase("team_sound_preference")){
            getParentActivity().isActivityPerformed = true;
            startActivityForResult(new Intent((getParentActivity()), ChooseSystemRingtoneScreen.class),1);
        }

        return false;
    }

    /**
     * Set in onCreate and later updated by onActivityResult for both the button text and the
     * summary.
     */
    public CustomNotifSoundPreference teamSoundPreference;
    @Override
    public void onStart() {
        super.onStart();
        // If the system reports notifications turned off for the app, the screen closes as soon as
        // it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            boolean allowed = NotificationManagerCompat.from(getParentActivity()).
                    areNotificationsEnabled();

            if (!allowed){
                closeScreen();
            }

        }
    }

 @Override
    public void onStop() {
        super.onStop();
     OCUtility.hideNoNetworkMsgView();
    }

    /**
     * With isloggedIn true, it shows a progress dialog and leaves the screen open until
     * cacheModified closes it. With false, it queues the request and closes right away.
     */
    public void updateNotificationSettingsRequest(boolean isloggedIn) {  /* Request type 132 updates the notification settings */

        if (isloggedIn) {
            getParentActivity().showProgressDialog(getParentActivity());
        }
        // A positional array. The team and colleague states are the only user-driven entries; each
        // becomes "true" or "false" through string concatenation, and the other entries are fixed.
        String[] requestStr = new String[]
                {
                     Utility.getDeviceToken(getParentActivity().getApplicationContext())
                        , getParentActivity().getPackageName()
                        , Utility.getDeviceId(getParentActivity().getApplicationContext())
                        , "true",
                    "false", "false", "false", "false", "false", "false", "false", "false",
                        teamCheckbox.isChecked() + "", colleagueCheckbox.isChecked() + "",
                    "false", "", "","", "false", "false","false"
                };

        Transaction transaction = null;

 // Request type 132 matches the branch in cacheModified, and the response goes to
 // OCCache.responseHandler.
 transaction = new Transaction(1
                    , "POST"
                    , Constants.JSON_UPDATE_NOTIFICATION_SETTINGS
                    , Utility.getCookie()
                    , 132
                    , requestStr
                    , OCCache.responseHandler
                    , getParentActivity()
                    , null
                    , 1);

        OCTransactionQManager.getInstance().addRoRToQueue(transaction);
        if (!isloggedIn) {
            closeScreen();
        }
    }

}
