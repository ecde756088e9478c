/*
 * Builds and runs the app's settings screen. onCreate inflates the preference XML, reads stored
 * flags from the settings SharedPreferences, registers this fragment as the click or change
 * listener for each row, and removes the LinkedIn and hyper-real-time categories from the screen.
 * Row clicks and button taps open other activities, often for a result, and onActivityResult
 * stores what comes back (contact connection, passcode and touch ID state). Notification settings
 * are fetched in onStart and updated in onCheckedChanged as queued transactions of types 133 and
 * 132, whose replies return through cacheModified to show errors and refresh the notification row.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.INetworkStateChangeNotifier;
import com.ms.engage.invitecontacts.AccountMangerForGoogle;
import com.ms.engage.invitecontacts.LinkedinWebView;
import com.ms.engage.invitecontacts.RetreiveGoogleContactsTask;
import com.ms.engage.invitecontacts.RetreiveLinkedInContactsTask;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.PreferenceAppender;
import com.ms.engage.ui.SetPasscodeScreen;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomButtonPreference;
import com.ms.engage.widget.CustomCheckBoxPreference;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.IconCheckBoxPreference;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.handler.OCTransactionQManager;
import com.ms.officechat.util.OCUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * A single fragment object serves as listener for preference clicks, preference changes, view
 * clicks, network changes, async task completion and checkbox toggles, so each handler first works
 * out which row or view fired before acting.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, View.OnClickListener, INetworkStateChangeNotifier, IAsyncTaskOnCompletionListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "SettingsFragment";
    /**
     * Cached parent activity; filled lazily by getParentActivity, so read it through that method
     * wherever it may still be null.
     */
    private Settings settingsActivity;
    private NotificationManagerCompat notificationManager;
    private Preference cachePreference;
    private Preference trackingPreference;
    /**
     * Taken from the parent activity in onCreate and used for every string and drawable lookup
     * afterwards, so any method using it must run after onCreate.
     */
    private Resources resources;
    public static final String KEY_LINKED_IN_CONTACTS_PREFERENCE = "linkedin_contacts_preference";
    public static final String KEY_LINKED_IN_CONTACTS_INTEGRATION_PREFERENCE = "linkedin_contacts_integration_preference";
    private CustomPreference notificationPreference;
    public static final String KEY_STATUS_CHECKBOX_PREFERENCE = "coworker_status_checkbox_preference";
    private IconCheckBoxPreference statusPreference;
    SharedPreferences sharedPreferences;

    private String errorMessage;
    public static final String KEY_TRACKING_SETTINGS_PREFERENCE = "advanced_settings_tracking_preference";
    public static final String KEY_CACHE_SETTINGS_PREFERENCE = "advanced_settings_cache_preference";
    public static final String KEY_HYPER_REAL_TIME_PREFERENCE = "hyper_real_time_preference";
    public static final String KEY_GOOGLE_CONTACTS_INTEGRATION_PREFERENCE = "google_contacts_integration_preference";
    public static final String KEY_GOOGLE_CONTACTS_PREFERENCE = "google_contacts_preference";

    private CustomCheckBoxPreference hyperRealTimePreference;
    private CheckBoxPreference googleIntegrationPreference;
    private CustomButtonPreference googleContactsPreference;
    private IconCheckBoxPreference linkedinIntegrationPreference;
    private CustomButtonPreference linkedinContactsPreference;
    /**
     * Connection flags for the two contact sources; onResume and asyncTaskOnCompleted reload them
     * from the stored keys, and onActivityResult and the logout buttons change them.
     */
    private boolean linkedinConnected;
    /**
     * Integration switches; each one decides whether the matching contacts button row is enabled.
     */
    private boolean linkedinIntegrationEnabled;
    private boolean gmailConnected;
    private boolean gmailIntegrationEnabled;
    private boolean premiumSubscribe;
    private boolean hyperRealTime;
    private CustomPreference passcodePreference;
    /**
     * In-memory copy of the stored passcode_lock flag; onPause and the passcode row click reload
     * it from storage, so the stored value wins over this field.
     */
    private boolean passcodeLock;
    /**
     * Set to this fragment in onCreate; every listener registration passes weakReference.get(),
     * cast to the interface it needs, so it must be assigned before those registrations run.
     */
    private static WeakReference weakReference;
    CustomPreference autoPlayVideoPreference;
    /**
     * Index of the auto-play choice: 0 is always, 1 is only on Wi-Fi, any other value is never. It
     * doubles as the preselected item in the choice dialog because the options array uses the same
     * order.
     */
    int autoPlayVideoOption = 1;

    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper;
     * cacheModified and the network callbacks use it to touch views from there.
     */
    public Handler handle = new Handler();

    /**
     * Left empty because preferences are inflated in onCreate with addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String i) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any listener registration below, since each one casts
        // weakReference.get().
        weakReference = new WeakReference<>(this);
        settingsActivity = getParentActivity();
        resources = settingsActivity.getResources();
        // Inflates the screen first; every findPreference call below depends on these rows
        // existing, and a missing key makes the cast or the following call fail.
        addPreferencesFromResource(R.xml.oc_preferences);

        sharedPreferences = getParentActivity().getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        sharedPreferences.getBoolean("push_notification_pref", true);

        notificationPreference = (CustomPreference) getPreferenceScreen().findPreference(
                resources.getString(R.string.notification_preference_key));
        notificationPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) weakReference.get());

        // Stored values are read before the rows are built so each row can be set to match.
        hyperRealTime = sharedPreferences.getBoolean("hyper_real_time", false);
        passcodeLock = sharedPreferences.getBoolean("passcode_lock", false);
        // Defaults to true, so the status row starts checked on a fresh install.
        premiumSubscribe = sharedPreferences.getBoolean("premium_subscribe_pref", true);
        // Defaults to 1, so with nothing stored the summary reads only on Wi-Fi.
        autoPlayVideoOption = sharedPreferences.getInt("is_auto_play_video", 1);

        hyperRealTimePreference = (CustomCheckBoxPreference) getPreferenceScreen().findPreference(
                KEY_HYPER_REAL_TIME_PREFERENCE);
        hyperRealTimePreference.setTitleText(resources
                .getString(R.string.hyper_real_time_preference_text));
        hyperRealTimePreference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) weakReference.get());
        // Shows the value read earlier; the stored key is forced to false further down and the
        // category holding this row is removed.
        hyperRealTimePreference.setChecked(hyperRealTime);

        gmailIntegrationEnabled = sharedPreferences.getBoolean("gmail_contacts_int_pref_key", true);
        googleIntegrationPreference = (CheckBoxPreference) getPreferenceScreen().findPreference(
                KEY_GOOGLE_CONTACTS_INTEGRATION_PREFERENCE);
        googleIntegrationPreference.setIcon(resources.getDrawable(R.drawable.google_title));
        googleIntegrationPreference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) weakReference.get());
        googleIntegrationPreference.setChecked(gmailIntegrationEnabled);

        googleContactsPreference = (CustomButtonPreference) getPreferenceScreen().findPreference(
                KEY_GOOGLE_CONTACTS_PREFERENCE);
        // The contacts button row follows the integration switch, here from storage and later from
        // onPreferenceChange.
        googleContactsPreference.setEnabled(gmailIntegrationEnabled);

        // Looked up before the removal below so it can be passed to removePreference.
        PreferenceCategory linkedinCategory = (PreferenceCategory) findPreference("category_linkedin");
        linkedinIntegrationEnabled = sharedPreferences.getBoolean("linkedin_contacts_int_pref_key", false);
        linkedinIntegrationPreference = (IconCheckBoxPreference) getPreferenceScreen().findPreference(
                KEY_LINKED_IN_CONTACTS_INTEGRATION_PREFERENCE);
        linkedinIntegrationPreference.setIcon(resources.getDrawable(R.drawable.linkedin_title));
        linkedinIntegrationPreference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) weakReference.get());
        linkedinIntegrationPreference.setChecked(linkedinIntegrationEnabled);

        linkedinContactsPreference = (CustomButtonPreference) getPreferenceScreen().findPreference(
                KEY_LINKED_IN_CONTACTS_PREFERENCE);
        // The LinkedIn rows are still configured even though their category is removed just after;
        // the fields stay set, so updateLinkedinContactsPreference and onPreferenceChange can use
        // them without a null check.
        linkedinContactsPreference.setEnabled(linkedinIntegrationEnabled);
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
        preferenceScreen.removePreference(linkedinCategory);

        statusPreference = (IconCheckBoxPreference) getPreferenceScreen().findPreference(
                KEY_STATUS_CHECKBOX_PREFERENCE);
        statusPreference.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) weakReference.get());
        statusPreference.setChecked(premiumSubscribe);

        trackingPreference = getPreferenceScreen().findPreference(KEY_TRACKING_SETTINGS_PREFERENCE);
        trackingPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) weakReference.get());

        cachePreference = getPreferenceScreen().findPreference(KEY_CACHE_SETTINGS_PREFERENCE);
        cachePreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) weakReference.get());

        passcodePreference = (CustomPreference) getPreferenceScreen().findPreference("passcode_checkbox_preference");
        passcodePreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) weakReference.get());

        // Sets the passcode row title from the fingerprint hardware flag; onStart and the passcode
        // results call it again.
        updatePasscodePreference();

        autoPlayVideoPreference = (CustomPreference) getPreferenceScreen().findPreference("auto_play_video");
        autoPlayVideoPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) weakReference.get());
        // Maps the stored option to its label, e.g. 0 gives always, 1 gives only on Wi-Fi and 2
        // gives never.
        autoPlayVideoPreference.setSummary(autoPlayVideoOption == 0 ? R.string.str_always : (autoPlayVideoOption == 1 ? R.string.str_only_on_wifi : R.string.never));

        PreferenceCategory hyperRealTimeCategory = (PreferenceCategory) findPreference("hyperRealTimeKey");
        // The stored hyper-real-time flag is reset to false on each open and its category is then
        // taken off the screen.
        sharedPreferences.edit().putBoolean("hyper_real_time", false).apply();
            PreferenceScreen preferenceScreen1 = getPreferenceScreen();
            preferenceScreen1.removePreference(hyperRealTimeCategory);

        PushService pushService = PushService.getPushService();

        // PushService may not be running, so the network notifier is registered only when an
        // instance exists; onNetworkConnected and onNetworkDisconnected then toggle the no-network
        // banner.
        if (pushService != null && weakReference != null) {
            // register network change notifier for UI updates
            pushService.registerNetworkChangeNotifier((INetworkStateChangeNotifier) weakReference.get());
        }

        // Used by updateNotificationPreference to check whether the system allows this app's
        // notifications.
        notificationManager = NotificationManagerCompat.from(getParentActivity());

    }

    /**
     * Refreshes the Google contacts button row from gmailConnected: connect text and no logout
     * button when disconnected, otherwise reconnect text, last-sync info and a logout button. The
     * button tag set here is what onButtonClick matches on.
     */
    private void updateGoogleContactsPreference() {

        if (!gmailConnected) {
            googleContactsPreference.setButtonText(resources.getString(R.string.str_connect));
            googleContactsPreference.setInfoText("");
            googleContactsPreference.setLogoutButtonVisibility(false);
        } else {
            googleContactsPreference.setButtonText(resources.getString(R.string.str_reconnect));
            SharedPreferences sharedPreferences = getParentActivity().getSharedPreferences(
                    Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
            // The current time is the fallback, so when no sync time is stored the info text shows
            // the refresh time as now.
            long time = System.currentTimeMillis();
            time = sharedPreferences.getLong("gmail_last_sync_time", time);
            googleContactsPreference.setInfoText(resources.getString(R.string.str_gcontacts_refresh1) + " "
                    + TimeUtility.formatRefreshTime(time));

            googleContactsPreference.setLogoutButtonVisibility(true);
            // This tag is matched in onButtonClick to run the Google logout branch.
            googleContactsPreference.setLogoutButtonTag(resources.getString(R.string.str_google_logout));
        }
        googleContactsPreference.setButtonTag(resources.getString(R.string.str_google));
        // Click listener and enabled state are set again on every refresh so the row follows the
        // latest integration switch value.
        googleContactsPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) weakReference.get());
        googleContactsPreference.setEnabled(gmailIntegrationEnabled);

    }

    /**
     * Same refresh as the Google row, driven by linkedinConnected and the LinkedIn keys and tags;
     * its tags route onButtonClick to the LinkedIn branches.
     */
    private void updateLinkedinContactsPreference() {

        if (!linkedinConnected) {
            linkedinContactsPreference.setButtonText(resources.getString(R.string.str_connect));
            linkedinContactsPreference.setInfoText("");
            linkedinContactsPreference.setLogoutButtonVisibility(false);
        } else {
            linkedinContactsPreference.setButtonText(resources.getString(R.string.str_reconnect));
            SharedPreferences sharedPreferences = getParentActivity().getSharedPreferences(
                    Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
            long time = System.currentTimeMillis();
            // Falls back to the current time, so a missing sync time reads as just refreshed.
            time = sharedPreferences.getLong("linkedin_last_sync_time", time);
            linkedinContactsPreference.setInfoText(resources.getString(R.string.str_gcontacts_refresh1) + " "
                    + TimeUtility.formatRefreshTime(time));

            linkedinContactsPreference.setLogoutButtonVisibility(true);
            linkedinContactsPreference.setLogoutButtonTag(resources.getString(R.string.str_linked_in_logout));
        }
        linkedinContactsPreference.setButtonTag(resources.getString(R.string.str_linked_in));
        linkedinContactsPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) weakReference.get());
        linkedinContactsPreference.setEnabled(linkedinIntegrationEnabled);
    }

    /**
     * Leaves settings; resetting Cache.getNotifRequestSent lets the next onStart of a new settings
     * screen fetch notification settings again.
     */
    private void exitSettings() {
        Cache.getNotifRequestSent = false;
        // Flag read by the parent activity; set before finishing, as other navigation here does.
        getParentActivity().isActivityPerformed = true;
        getParentActivity().finish();
        UiUtility.endActivityTransition(getParentActivity());
    }

    /**
     * Sets the notification row from the system notification permission: when blocked, the row is
     * disabled with a warning summary that names the app; when allowed, it is enabled with an
     * empty summary and the click listener is restored.
     */
    private void updateNotificationPreference() {

       // The enabled state set here overrides earlier setEnabled(false) calls, such as the one in
       // onStart, whenever notifications are allowed.
       if (!notificationManager.areNotificationsEnabled()) {
            notificationPreference.setEnabled(false);
            notificationPreference.setTitle(String.format(getString(R.string.preference_push_notification),
                    getString(R.string.notifications_disabled_str)));
            notificationPreference.setSummary(String.format(getString(R.string.warning_notification), Utility.getApplicationName(settingsActivity))
                    + "\n" + getString(R.string.str_important_notification_disabled));
            notificationPreference.setSummaryColor(R.color.actionbar_gray_dark_normal);
        } else {
            notificationPreference.setTitle(String.format(getString(R.string.preference_push_notification),
                    getString(R.string.notifications_enabled_str)));
            notificationPreference.setSummary("");
            notificationPreference.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) weakReference.get());
            notificationPreference.setEnabled(true);
        }
    }

    /**
     * Chooses the passcode row title: only a hasFingerPrintHardwareSupport value of exactly 1
     * gives the touch ID and PIN title; any other value gives the PIN-only title.
     */
    private void updatePasscodePreference() {

        SharedPreferences sharedPref = getParentActivity().getSharedPreferences(Constants.PULSE_PREF,
                Context.MODE_PRIVATE);
        sharedPref.getBoolean("pin_required", false);

        if (EngageApp.hasFingerPrintHardwareSupport != 1) {
            passcodePreference.setTitle(R.string.str_pin);
        } else {
            passcodePreference.setTitle(R.string.touch_id_and_pin_str);
        }
    }


    @Override
    public void asyncTaskOnCompleted() {

        // Connection flags are read again from storage because the sync task may have changed
        // them.
        gmailConnected = sharedPreferences.getBoolean("gmail_contacts_pref_key", false);
        updateGoogleContactsPreference();
        linkedinConnected = sharedPreferences.getBoolean("linkedin_contacts_pref_key", false);
        updateLinkedinContactsPreference();

        // Reports a cancelled result to whoever started the settings activity after each contacts
        // refresh.
        getParentActivity().setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Handles transaction replies for this screen. Only replies not yet handled and of type 132
     * (update, from onCheckedChanged) or 133 (get, from onStart) are used: errors become a toast,
     * the header loader is hidden and the notification row is refreshed. It returns null on every
     * path.
     */
    public MResponse cacheModified(MTransaction transaction) {
        HashMap data = transaction.mResponse.response;

        Log.d(TAG, "GET Settings Response " + data);

        // With no response map the method returns at once, so the header loader stays visible and
        // the notification row keeps its current state.
        if (data == null) {
            return null;
        }
        MResponse response = transaction.mResponse;
        int requestType = transaction.requestType;

        if (response.isHandled == false &&
                (requestType == 132 || requestType == 133)) {

            if (response.isError) {

                if (requestType != 1
                        && requestType != 251) {

                    // Starts from a generic error text and swaps in the server's error string when
                    // one is present, so the toast is never empty.
                    errorMessage = resources.getString(R.string.EXP_MALFORMED_URL);
                    if ( response.errorString != null && !response.errorString.isEmpty()) {
                        errorMessage = response.errorString;
                    }

                    if (errorMessage != null && errorMessage.trim().length() > 0) {

                        // The toast is posted through handle rather than shown directly on the
                        // calling thread.
                        handle.post(new Runnable() {

                            public void run() {

                                // Checked again inside the runnable because errorMessage is a
                                // field and may change before the post runs.
                                if (errorMessage != null && errorMessage.trim().length() > 0) {
                                    OCUtility.showToast(getParentActivity(), errorMessage, Toast.LENGTH_LONG);
                                }
                            }
                        });

                    }
                } else {

                    errorMessage = response.errorString;
                    // Passes the error to the activity's handler with what 1, the request type as
                    // arg1 and 4 as arg2.
                    Message message = settingsActivity.mHandler.obtainMessage(
                            1, requestType, 4, errorMessage);
                    settingsActivity.mHandler.sendMessage(message);

                }
            }

            // headerBar can be null, so hiding the loader is guarded.
            if(getParentActivity().headerBar != null) {
                getParentActivity().headerBar.hideProgressLoaderInUI();
            }

            sharedPreferences.getBoolean("push_notification_pref", true);

            // Re-enables the notification row, which onStart and onCheckedChanged disabled while
            // waiting, provided system notifications are allowed.
            if (notificationPreference != null ) {
                updateNotificationPreference();
            }

        }

        return null;
    }

     /**
      * Returns the cached Settings activity, filling the cache from getActivity on first use; the
      * cast means the fragment must be hosted by Settings.
      */
     public Settings getParentActivity() {
        if (settingsActivity == null) {
            settingsActivity = (Settings) getActivity();
        }
        return settingsActivity;
    }

     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences sharedPreferences = getParentActivity().getSharedPreferences(
                Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        Editor prefRetriever = sharedPreferences.edit();

        if (requestCode == 100) {

            if (resultCode == Activity.RESULT_OK) {
                gmailConnected = true;

                // Importing contacts runs on a background thread at background priority, holding
                // Cache.lock so it does not overlap other code that takes the same lock.
                Thread thread = new Thread() {

                    @Override
                    public void run() {

                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        synchronized (Cache.lock) {

                            MAColleaguesCache.addThirdPartyGoogleColleaguesToDB();
                            return;
                        }

                    }
                };
                thread.start();

                // Refreshes the row at once; gmailConnected is already true, so it shows reconnect
                // and logout while the import runs.
                updateGoogleContactsPreference();
            } else {
                gmailConnected = false;
            }
            // Saved through the shared editor that is applied at the end of the method, on success
            // and failure alike.
            prefRetriever.putBoolean("gmail_contacts_pref_key", gmailConnected);
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {

                linkedinConnected = true;

                Thread thread = new Thread() {

                    @Override
                    public void run() {

                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        synchronized (Cache.lock) {

                            MAColleaguesCache.addThirdPartyLinkedinColleaguesToDB();
                            return;
                        }

                    }
                };
                thread.start();
                updateLinkedinContactsPreference();
            } else {
                linkedinConnected = false;
            }
            prefRetriever.putBoolean("linkedin_contacts_pref_key", linkedinConnected);
        } else if (requestCode == 1001) {
            // Returning from the notification preferences screen refreshes the row, since the user
            // may have changed system notification access there.
            sharedPreferences.getBoolean("push_notification_pref", true);

            if (notificationPreference != null ) {
                updateNotificationPreference();
            }
        }else if (requestCode == 200) {//This is used for passcode

            // All three result codes from the set-passcode screen mark a local PIN as set and
            // store pin_value as ALWAYS, using commit so the write completes before the method
            // goes on; they differ only in the follow-up.
            if (resultCode == 200) {
                passcodeLock = true;
                updatePasscodePreference();

                sharedPreferences.edit().putBoolean("isLocalPINSet", true).apply();

                SharedPreferences sharedPreferenceLog = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                Editor prefEditorNew = sharedPreferenceLog.edit();

                prefEditorNew.putString("pin_value", Constants.ALWAYS).commit();

                settingsActivity.isActivityPerformed = true;

                // The toast wording depends on whether touch ID is on.
                if(Utility.getTouchIDValue(settingsActivity))
                    Toast.makeText(settingsActivity, getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(settingsActivity, getString(R.string.str_pin_set), Toast.LENGTH_LONG).show();

            } else if (resultCode == 100) {
                passcodeLock = true;
                updatePasscodePreference();

                sharedPreferences.edit().putBoolean("isLocalPINSet", true).apply();

                SharedPreferences sharedPreferenceLog = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                Editor prefEditorNew = sharedPreferenceLog.edit();
                prefEditorNew.putString("pin_value", Constants.ALWAYS).commit();

                if(Utility.getTouchIDValue(settingsActivity))
                    Toast.makeText(settingsActivity, getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(settingsActivity, getString(R.string.str_pin_set), Toast.LENGTH_LONG).show();
            }else if (resultCode == 400) {
                passcodeLock = true;
                updatePasscodePreference();

                sharedPreferences.edit().putBoolean("isLocalPINSet", true).apply();

                SharedPreferences sharedPreferenceLog = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                Editor prefEditorNew = sharedPreferenceLog.edit();
                prefEditorNew.putString("pin_value", Constants.ALWAYS).commit();

                settingsActivity.isActivityPerformed = true;
                // Result 400 opens the system settings screen with request 500; its return is
                // handled in the branch for 500 below.
                startActivityForResult(new Intent("android.settings.SETTINGS"), 500);
            }
        } else if (requestCode == 400) {

            if (resultCode == Activity.RESULT_OK) {
                passcodeLock = false;
                // Clearing the passcode resets the stored passcode string, the lock flag and the
                // local-PIN flag, then in the pulse preferences hides the enter-PIN prompt and
                // sets pin_value to NEVER.
                sharedPreferences.edit().putString("passcode_lock_string", "").apply();
                sharedPreferences.edit().putBoolean("passcode_lock", passcodeLock).apply();
                sharedPreferences.edit().putBoolean("isLocalPINSet", false).apply();
                updatePasscodePreference();

                Editor prefRetrieverNew = getParentActivity().getSharedPreferences(
                        Constants.PULSE_PREF, Context.MODE_PRIVATE).edit();
                prefRetrieverNew.putBoolean("ENTER_PIN_SHOWN", false);
                prefRetrieverNew.putString("pin_value", Constants.NEVER);
                prefRetrieverNew.apply();
            }
        } else if (requestCode == 500) {

            // After the system settings screen, touch ID is recorded as set only if the permission
            // check now passes; otherwise only the PIN is reported as set.
            if(Utility.checkForTouchIDPermission(settingsActivity)){
                sharedPreferences.edit().putBoolean("isTouchIDSet", true).apply();
                Toast.makeText(settingsActivity, getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG).show();
            }else{
                sharedPreferences.edit().putBoolean("isTouchIDSet", false).apply();
                Toast.makeText(settingsActivity, getString(R.string.str_pin_set), Toast.LENGTH_LONG).show();
            }
        }

        prefRetriever.apply();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (Utility.isNetworkAvailable(getParentActivity())) {

            if(getParentActivity().headerBar != null) {
                getParentActivity().headerBar.showProgressLoaderInUI();
            }
            // The stored push flag decides the payload size: 21 entries when push is on, otherwise
            // only token, package, device id and the flag itself.
            boolean isPushNotificationOn = sharedPreferences.getBoolean("push_notification_pref", true);
            String[] requestData;


            if (isPushNotificationOn) {
                requestData = new String[21];
                requestData[0] = Utility.getDeviceToken(getParentActivity());
                requestData[1] = getParentActivity().getPackageName();
                requestData[2] = Utility.getDeviceId(getParentActivity().getApplicationContext());
                requestData[3] = "true";
                requestData[4] = "false";
                requestData[5] = "false";
                requestData[6] = "false";
                requestData[7] = "false";
                requestData[8] = "false";
                requestData[9] = "false";
                requestData[10] = "false";
                requestData[11] = "false";
                // Entries 12 and 13 come from the stored team chat and one-to-one preferences
                // rather than fixed strings.
                requestData[12] = PreferenceAppender.appendPreference(sharedPreferences,
                        "team_chats_val_pref", true, new StringBuilder(""));
                requestData[13] = PreferenceAppender.appendPreference(sharedPreferences,
                        "one_o_one_val_pref", true, new StringBuilder(""));
                requestData[14] = "false";
                requestData[15] = "";
                requestData[16] = "";
                requestData[17] = "";
                requestData[18] = "false";
                requestData[19] = "false";
                requestData[20] = "false";
            } else {
                requestData = new String[4];
                requestData[0] = Utility.getDeviceToken(getParentActivity());
                requestData[1] = getParentActivity().getPackageName();
                requestData[2] = Utility.getDeviceId(getParentActivity().getApplicationContext());
                requestData[3] = "false";
            }

            // Type 132 is one of the two types cacheModified acts on, so its reply hides the
            // loader and refreshes the notification row.
            Transaction transaction = new Transaction(1, "POST",
                    Constants.JSON_UPDATE_NOTIFICATION_SETTINGS, Utility.getCookie(), 132,
                    requestData, OCCache.responseHandler, getParentActivity(), null, 1);
            OCTransactionQManager.getInstance().addRoRToQueue(transaction);

            //Disable notification preferences until the response arrives
            notificationPreference.setEnabled(false);

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both header logos leave the screen; the yes button empties the temporary documents
        // folder by deleting it and creating it again.
        if (id == R.id.activity_title_logo || id == R.id.app_header_logo) {
            exitSettings();
        } else if (id == R.id.yes_btn_id) {
            try {
                Utility.deleteFolder(new File(resources
                        .getString(R.string.sdcard_docs_temp_path)));
                Utility.createDirectory(resources.getString(R.string.sdcard_docs_temp_path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        gmailConnected = sharedPreferences.getBoolean("gmail_contacts_pref_key", false);
        updateGoogleContactsPreference();
        linkedinConnected = sharedPreferences.getBoolean("linkedin_contacts_pref_key", false);
        updateLinkedinContactsPreference();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Reads the stored lock flag into the field and writes the same value back, so the field
        // matches storage when the screen pauses.
        passcodeLock = sharedPreferences.getBoolean("passcode_lock", false);
        Editor prefEditor = sharedPreferences.edit();

        prefEditor.putBoolean("passcode_lock", passcodeLock);
        prefEditor.apply();
    }

    @Override
    public void onStart() {
        super.onStart();
        updatePasscodePreference();
        if (Utility.isNetworkAvailable(getParentActivity())) {

            if (!Cache.getNotifRequestSent) {
                // Set before queuing so a later onStart, e.g. after returning from a child screen,
                // does not send a second get request.
                Cache.getNotifRequestSent = true;

                if(getParentActivity().headerBar != null) {
                    getParentActivity().headerBar.showProgressLoaderInUI();
                }

                // Disable Notification Preferences to prevent Multiple Setting request
                notificationPreference.setEnabled(false);

                String[] requestData = new String[3];
                requestData[0] = Utility.getDeviceToken(getParentActivity().getApplicationContext());
                requestData[1] = getParentActivity().getPackageName();
                requestData[2] = Utility.getDeviceId(getParentActivity().getApplicationContext());

                // Type 133 tells cacheModified this is the settings fetch; its reply refreshes the
                // notification row.
                Transaction transaction = new Transaction(1, "POST",
                        Constants.JSON_GET_NOTIFICATION_SETTINGS, Utility.getCookie(),
                        133, requestData, OCCache.responseHandler, getParentActivity(), null, 1);
                OCTransactionQManager.getInstance().addRoRToQueue(transaction);

            }

        } else {
            getParentActivity().no_network_layout.setVisibility(View.VISIBLE);
        }

        // Runs online or offline, so the row always reflects current system notification access
        // when the screen starts.
        updateNotificationPreference();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the banner on stop so it does not stay visible the next time the screen starts.
        getParentActivity().no_network_layout.setVisibility(View.GONE);

    }

    /**
     * Matches the clicked row against the stored preference fields with compareTo returning 0,
     * starts the matching screen or dialog, and always returns false.
     */
    public boolean onPreferenceClick(Preference preference) {

        // The notification screen opens only while its row is enabled, i.e. not while a settings
        // request is pending and not while system notifications are blocked.
        if (preference.compareTo(notificationPreference) == 0 && notificationPreference.isEnabled()) {
            getParentActivity().isActivityPerformed = true;
            Intent intent = new Intent(getParentActivity(), OCNotificationsPreferences.class);
            // Started for result 1001 so onActivityResult refreshes the row on return.
            super.startActivityForResult(intent, 1001);
            UiUtility.startActivityTransition(getParentActivity());
        getParentActivity().no_network_layout.setVisibility(View.GONE);

        } else if (preference.compareTo(trackingPreference) == 0) {
            getParentActivity().isActivityPerformed = true;
            Intent intent = new Intent(getParentActivity(), OCTrackingPrefScreen.class);
            super.startActivity(intent);
            UiUtility.startActivityTransition(getParentActivity());

        } else if (preference.compareTo(cachePreference) == 0) {
            getParentActivity().isActivityPerformed = true;

            Intent intent = new Intent(getParentActivity(), OCCacheSettingsScreen.class);
            super.startActivity(intent);
            UiUtility.startActivityTransition(getParentActivity());


        } else if (preference.compareTo(passcodePreference) == 0) {

            // Uses the pulse preferences for pin_required, while passcode_lock comes from the
            // settings preferences held in the field.
            SharedPreferences sharedPreferences = getParentActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            boolean isPinRequired = sharedPreferences.getBoolean("pin_required", false);
            passcodeLock = this.sharedPreferences.getBoolean("passcode_lock", false);
            // Lock on opens the touch ID preferences screen whether or not a PIN is required; lock
            // off opens the set-passcode screen for result 200, handled in onActivityResult.
            if (isPinRequired && passcodeLock) {

                Intent intent = new Intent(getParentActivity(), OCTouchIDPreferenceActivity.class);
                getParentActivity().isActivityPerformed = true;
                super.startActivity(intent);

            } else if (!passcodeLock) {

                Intent intent = new Intent(getParentActivity(), SetPasscodeScreen.class);
                getParentActivity().isActivityPerformed = true;
                intent.putExtra("extraInfo", 1);
                super.startActivityForResult(intent, 200);

            } else {

                Intent intent = new Intent(getParentActivity(), OCTouchIDPreferenceActivity.class);
                getParentActivity().isActivityPerformed = true;
                super.startActivity(intent);

            }
        } else if (preference.compareTo(autoPlayVideoPreference) == 0) {

            final String options[];

            // The option order matches autoPlayVideoOption, so the stored index preselects the
            // right item, e.g. 1 checks only on Wi-Fi.
            options = new String[]{getString(R.string.str_always), getString(R.string.str_only_on_wifi), getString(R.string.never)};

            final AlertDialog.Builder alert = new AlertDialog.Builder(settingsActivity,R.style.AppCompatAlertDialogStyle);
            alert.setIcon(0);

            alert.setTitle(getString(R.string.preference_auto_play_video));
            alert.setSingleChoiceItems(options,autoPlayVideoOption,new AutoPlayOptionListener(SettingsFragment.this));

            final Dialog dialog = alert.show();
            // Tapping outside closes the dialog, which then triggers the dismiss listener set
            // below.
            dialog.setCanceledOnTouchOutside(true);

            dialog.setOnDismissListener(new SettingsDismissListener(SettingsFragment.this));

        }
        return false;
    }



    /**
     * Stores the new value of a toggled row under its settings key and always returns true so the
     * row accepts the change; the two integration switches also enable or disable their contacts
     * button rows at once.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences sharedPreferences = getParentActivity().getSharedPreferences(
                Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        Editor prefRetriever = sharedPreferences.edit();

        if (preference.compareTo(hyperRealTimePreference) == 0) {
            // The value arrives as an Object and is cast to Boolean; these rows are checkboxes, so
            // a boolean is expected.
            prefRetriever.putBoolean("hyper_real_time", (Boolean) newValue);
            prefRetriever.apply();
        } else if (preference.compareTo(googleIntegrationPreference) == 0) {
            Boolean booValue = (Boolean) newValue;
            googleContactsPreference.setEnabled(booValue);
            prefRetriever.putBoolean("gmail_contacts_int_pref_key", booValue);
            prefRetriever.apply();
        } else if (preference.compareTo(linkedinIntegrationPreference) == 0) {
            Boolean booValue = (Boolean) newValue;
            linkedinContactsPreference.setEnabled(booValue);
            prefRetriever.putBoolean("linkedin_contacts_int_pref_key", booValue);
            prefRetriever.apply();
        } else if (preference.compareTo(statusPreference) == 0) {
            prefRetriever.putBoolean("premium_subscribe_pref", (Boolean) newValue);
            prefRetriever.apply();
        }
        return true;

    }


    /**
     * Called by PushService, possibly off the main thread, so the banner change is posted through
     * handle.
     */
    public void onNetworkConnected() {

            handle.post(new Runnable() {
                public void run() {
                    getParentActivity().no_network_layout.setVisibility(View.GONE);
                }
            });

    }

    public void onNetworkDisconnected() {
        handle.post(new Runnable() {
            public void run() {
                getParentActivity().no_network_layout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Routes contact button taps by the view's tag, which the update methods set to the Google,
     * Google logout, LinkedIn or LinkedIn logout strings; a view without a tag is ignored.
     */
    public void onButtonClick(View view) {

        if (view.getTag() != null) {

            String moduleTag = (String) view.getTag();
            if (moduleTag.equals(resources.getString(R.string.str_google))) {

                if (Utility.isNetworkAvailable(getParentActivity())) {
                    // Already connected starts a background refresh whose completion calls
                    // asyncTaskOnCompleted; otherwise the account picker opens for result 100.
                    if (gmailConnected) {
                        RetreiveGoogleContactsTask task = new RetreiveGoogleContactsTask(getParentActivity(),
                                false, true);
                        task.setOnCompletionListener((IAsyncTaskOnCompletionListener) weakReference.get());
                        task.execute();
                    } else {
                        Intent intent = new Intent(getParentActivity(), AccountMangerForGoogle.class);
                        getParentActivity().isActivityPerformed = true;
                        super.startActivityForResult(intent, 100);
                        UiUtility.startActivityTransition(getParentActivity());
                    }
                } else {
                    getParentActivity().no_network_layout.setVisibility(View.VISIBLE);
                }
            } else if (moduleTag.equals(resources.getString(R.string.str_google_logout))) {
                // Logging out clears stored Google contacts and redraws the row in its connect
                // state.
                Utility.clearGContacts(getParentActivity());
                gmailConnected = false;
                updateGoogleContactsPreference();
            } else if (moduleTag.equals(resources.getString(R.string.str_linked_in))) {

                if (Utility.isNetworkAvailable(getParentActivity())) {
                    if (linkedinConnected) {
                        SharedPreferences sharedPreferences = getParentActivity().getSharedPreferences(
                                Constants.LINKEDIN_AUTH_PREF_NAME, Context.MODE_PRIVATE);
                        // The current time is the fallback, so with no stored expiry the check
                        // below fails (now is not later than now) and the user goes through the
                        // web sign-in again.
                        long expires = System.currentTimeMillis();
                        expires = sharedPreferences
                                .getLong("token_expiration_period", expires);
                        Log.e(TAG, "expires---- " + expires);
                        // Only a token that expires strictly in the future allows a silent
                        // refresh; an expired one clears LinkedIn contacts and reopens sign-in for
                        // result 101.
                        if (expires > System.currentTimeMillis()) {
                            RetreiveLinkedInContactsTask task = new RetreiveLinkedInContactsTask(
                                    getParentActivity(), false, true);
                            task.setOnCompletionListener((IAsyncTaskOnCompletionListener) weakReference.get());
                            task.execute();
                        } else {
                            Utility.clearLinkedinContacts(getParentActivity());

                            Intent intent = new Intent(getParentActivity(), LinkedinWebView.class);
                            getParentActivity().isActivityPerformed = true;
                            super.startActivityForResult(intent, 101);
                            UiUtility.startActivityTransition(getParentActivity());
                        }
                    } else {
                        Intent intent = new Intent(getParentActivity(), LinkedinWebView.class);
                        getParentActivity().isActivityPerformed = true;
                        super.startActivityForResult(intent, 101);
                        UiUtility.startActivityTransition(getParentActivity());
                    }
                } else {
                    getParentActivity().no_network_layout.setVisibility(View.VISIBLE);
                }
            } else if (moduleTag.equals(resources.getString(R.string.str_linked_in_logout))) {
                // Logging out clears stored LinkedIn contacts and redraws the row in its connect
                // state.
                Utility.clearLinkedinContacts(getParentActivity());
                linkedinConnected = false;
                updateLinkedinContactsPreference();
            }
        }
    }
    /**
     * The home button leaves settings the same way as the header logos; the call still falls
     * through to the superclass afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                exitSettings();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
