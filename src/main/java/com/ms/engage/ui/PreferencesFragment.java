/*
 * Shows and edits the app's settings screen: notifications, passcode, caching, video auto-play,
 * language, browser choice, upgrade and account actions, all loaded from the preferences XML and
 * pruned by server version, build flavor and package name. onCreatePreferences finds each
 * preference, seeds it from the settings SharedPreferences and registers this fragment as its
 * listener, so clicks and changes come back through onPreferenceClick, onPreferenceChange and
 * onClick. onStart may queue a one-time request for notification settings, and its reply, like the
 * language-change reply, arrives in cacheModified, which stores the data and refreshes the push
 * switch. Screens started for a result report back through onActivityResult, and onPause writes
 * most checkbox states back to storage.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceChangeListener;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceFragmentCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.CustomCheckBoxPreference;
import com.ms.engage.widget.CustomPreference;
import com.ms.engage.widget.CustomPreferenceCategory;
import com.ms.engage.widget.CustomSwitchPreference;
import com.ms.engage.widget.IconCheckBoxPreference;
import com.ms.engage.widget.MAToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The one instance handles preference clicks, preference changes, CompoundButton checked changes
 * and dialog button clicks. Each callback tells its sources apart by comparing the incoming
 * preference or view id, so a new preference needs its own branch in the matching callback.
 */
public class PreferencesFragment extends PreferenceFragmentCompat implements OnPreferenceClickListener, CompoundButton.OnCheckedChangeListener, OnPreferenceChangeListener, View.OnClickListener {
    /**
     * The log tag takes the simple name of the Preferences activity class, not this fragment's
     * class.
     */
    protected static final String TAG = Preferences.class
            .getSimpleName();
    CustomPreference autoPlayVideoPreference;
    SharedPreferences appPreferences;
    /**
     * Filled lazily by getPreferencesActivity. Several later calls read the field directly, so
     * they depend on that getter having run first, as it does at the start of onCreatePreferences.
     */
    Preferences preferencesActivity;
    /**
     * Set in onCreatePreferences before any listener is registered. Every "fragmentRef.get()" cast
     * below resolves to this same fragment.
     */
    private WeakReference fragmentRef;
    private Resources resources;
    /**
     * Index into the auto-play choices. Its meaning depends on hasNetworkInfo: with mobile info 0,
     * 1 and 2 mean always, Wi-Fi only and never, and without it 0 and 1 mean Wi-Fi only and never.
     */
    int autoPlayVideoMode = 1;
    /**
     * True when the ConnectivityManager returned a NetworkInfo for the mobile network type. It
     * picks both the auto-play label table and the list shown in the picker.
     */
    private boolean hasNetworkInfo;
    private CustomSwitchPreference pushNotificationSwitch;
    private CustomPreference passcodePreference;
    private CustomPreference changePasswordPreference;
    private CustomPreference clearCacheFilesPreference;
    private CustomPreference clearCacheWikisPreference;
    private CustomPreference reportProblemPreference;
    private CustomPreference tourPreference;
    private CustomPreference aboutPreference;
    private CustomPreference shareFeedbackPreference;
    private CustomPreference inAppNotifPreference;
    /**
     * Mirrors the stored "passcode_lock" flag. It is reloaded on resume and on pause, and set to
     * true when the passcode screen reports success.
     */
    private boolean passcodeLock;
    private CustomPreference logoutPreference;
    private AppCompatDialog clearFilesDialog;
    AppCompatDialog clearWikisDialog;
    private boolean pushNotificationEnabled;
    private boolean notifyVibrate;
    private boolean notifyInAppToaster;
    private boolean notifyPlaySound;
    private boolean cacheViewedFiles;
    private boolean cacheViewedWikis;
    private boolean openInAppBrowser;
    private CustomPreference languageChangePreference;
    private String userLocale = Constants.LANGUAGE_DEFAULT;
    private NotificationManagerCompat notificationManager;
    /**
     * Set once in onCreatePreferences from the stored server version. It decides whether the
     * in-app notification entry stays and which request onStart sends.
     */
    private boolean isVersion12OrLater;
    private IconCheckBoxPreference notifyVibrateCheckbox;
    private IconCheckBoxPreference inAppToastCheckbox;
    private IconCheckBoxPreference notifyPlaySoundCheckbox;
    private CustomPreference upgradeAvailablePreference;
    private CustomPreference upgradeNowPreference;
    private IconCheckBoxPreference cacheFilesCheckbox;
    private IconCheckBoxPreference cacheWikisCheckbox;
    private IconCheckBoxPreference openExternalBrowserCheckbox;
    private CustomCheckBoxPreference hyperRealTimePreference;

    /**
     * Bound to the looper of the thread that creates the fragment. cacheModified posts its error
     * toasts through it.
     */
    private final Handler handler = new Handler();

    /**
     * Casts and caches the host activity on first use. If the fragment is not attached at that
     * moment, getActivity gives null, and null is returned and cached until a later call succeeds.
     */
    final Preferences getPreferencesActivity() {
        if (preferencesActivity == null)
            preferencesActivity = (Preferences) getActivity();

        return preferencesActivity;
    }

    /**
     * Maps a stored mode to its label. With mobile info, 1 gives "only on Wi-Fi" and 2 gives
     * "never". Without it, 1 gives "never", and any value other than 0 also falls to "never".
     */
    final int getAutoPlayLabel(int value) {
        if(hasNetworkInfo) {
            if(value==0)
                return R.string.str_always;
            else if(value==1)
                return R.string.str_only_on_wifi;
            else
                return R.string.never;
        } else {
            if(value==0)
                return R.string.str_only_on_wifi;
            else
                return R.string.never;
        }
    }

    /**
     * Compares the whole locale string, ignoring case, against each language constant. Anything
     * unmatched, including the default, shows English. The picker in onPreferenceClick uses
     * startsWith instead, so a regional variant can select a language there but still be labelled
     * English here.
     */
    private int getLanguageLabel(String lang) {
        if(lang.equalsIgnoreCase(Constants.LANGUAGE_DUTCH)) {
            return R.string.str_dutch;
        } else if(lang.equalsIgnoreCase(Constants.LANGUAGE_GERMAN)) {
            return R.string.str_german;
        } else if(lang.equalsIgnoreCase(Constants.LANGUAGE_FRENCH)) {
            return R.string.str_french;
        } else if(lang.equalsIgnoreCase(Constants.LANGUAGE_SPANISH)) {
            return R.string.str_spanish;
        } else if(lang.equalsIgnoreCase(Constants.LANGUAGE_CHINESE)) {
            return R.string.str_chinese;
        }
        return R.string.str_english;
    }

    /**
     * Sets the acknowledgement icon and then hides the row through the custom setVisibility.
     * Callers still attach listeners and checked state, so the stored value stays in use while the
     * row is hidden.
     */
    private void hideWithAckIcon(IconCheckBoxPreference preference) {
        preference.setIcon(ContextCompat.getDrawable(getPreferencesActivity(), R.drawable.ack_small));
        preference.setVisibility(View.GONE);
    }

    /**
     * Only ever hides the important-message warning, and only when the app may send important
     * messages. Showing it is left to updateNotificationWarning.
     */
    private void updateImportantMessageWarning() {
        if (Engage.canSendImportantMessage) {
            pushNotificationSwitch.visibleImportantMessageWaringString(View.GONE);
        }
    }

    /**
     * Runs only from API 19 up, where NotificationManagerCompat can report whether the user has
     * blocked this app's notifications. When they are blocked, the switch shows its warnings and
     * gets a click listener, so a tap goes to the pushNotificationSwitch branch of
     * onPreferenceClick, which opens the system notification settings.
     */
    private void updateNotificationWarning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!notificationManager.areNotificationsEnabled()) {
                pushNotificationSwitch.visibleWaringString(View.VISIBLE);
                if (Engage.canSendImportantMessage) {
                    pushNotificationSwitch.visibleImportantMessageWaringString(View.VISIBLE);
                }
                // The listener is attached only on the blocked path. Once notifications are
                // allowed again, the earlier listener stays in place.
                pushNotificationSwitch.setOnPreferenceClickListener((OnPreferenceClickListener) fragmentRef.get());
            } else {
                // When notifications are allowed the switch is forced on and enabled, overriding
                // any value the caller just set from storage.
                pushNotificationSwitch.setChecked(true);
                pushNotificationSwitch.visibleWaringString(View.GONE);
                pushNotificationSwitch.setEnabled(true);
                updateImportantMessageWarning();
            }
        }
    }

    /**
     * Enables the in-app notification entry only while system notifications are allowed for the
     * app. It does not touch pushNotificationSwitch itself.
     */
    private void updatePushSwitchEnabled() {
       inAppNotifPreference.setEnabled(notificationManager.areNotificationsEnabled());
    }

    /**
     * Reloads passcodeLock from the settings store and picks the passcode row title. The
     * "pin_required" flag is read from the PULSE_PREF file, which is separate from appPreferences.
     */
    private void refreshPasscodeState() {
        SharedPreferences toucIDpreferences = getPreferencesActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        boolean isPin = toucIDpreferences.getBoolean("pin_required", false);
        passcodeLock = this.appPreferences.getBoolean("passcode_lock", false);

        // Only a hardware support value of exactly 1 gives the touch ID and PIN title. Every other
        // value, such as 0 or -1, shows the PIN-only title.
        if (EngageApp.hasFingerPrintHardwareSupport != 1)
            passcodePreference.setTitle(R.string.str_pin);
        else
            passcodePreference.setTitle(R.string.touch_id_and_pin_str);
    }

    /**
     * Handles server replies for this screen. With error_code "200" and an "error" key, request
     * type 425 dismisses the progress dialog and any other type toasts its errorString. Without
     * the "error" key, 425 applies the new language and restarts the app, and every other type
     * saves the "data" map as notification settings. Any other error_code shows the malformed-URL
     * message. After any non-null response the toolbar loader is hidden and the push switch is
     * refreshed. The method always returns null.
     */
    public MResponse cacheModified(MTransaction mtran) {
        String responseLog = "GET Settings Response " + mtran.mResponse.response + "";
        if (mtran.mResponse.response!= null) {
            if(mtran.mResponse.response.containsKey("error_code"))
            {
                // The code is compared as the string "200", so a reply whose code is the text
                // "201" takes the error branch below.
                if(((String) mtran.mResponse.response.get("error_code")).equals("200")) {
                    if(mtran.mResponse.response.containsKey("error")){

                        // Request type 425 is the one that starts the progress dialog keyed by
                        // progressDialogKey. That dialog is dismissed whether the language change
                        // failed or succeeded.
                        if (mtran.requestType == 425) {
                            WeakReference fragRef = fragmentRef;
                            if (fragRef != null && fragRef.get() != null && preferencesActivity != null) {
                                ProgressDialogHandler.dismiss(preferencesActivity, progressDialogKey);
                            }
                        } else {
                            final String errorMessage = mtran.mResponse.errorString;
                            if(errorMessage != null && errorMessage.trim().length() > 0) {
                                // The toast is posted through handler rather than shown directly,
                                // so it runs on that handler's looper. The message is checked for
                                // blank text again when the toast runs.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(errorMessage.trim().length() > 0)
                                            MAToast.makeText(getPreferencesActivity(), errorMessage, Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        }
                    } else if(mtran.requestType == 425) {
                        // A successful 425 reply carries the chosen language code in extraInfo.
                        // The code applies the locale, updates the summary and userLocale, and
                        // then relaunches the app so every screen picks up the new language.
                        WeakReference fragRef = fragmentRef;
                        if (fragRef != null && fragRef.get() != null) {
                            Utility.setApplicationLocale(getPreferencesActivity());

                            String selectedLang = (String) mtran.extraInfo;
                            languageChangePreference.setSummary(getLanguageLabel(selectedLang));
                            userLocale = selectedLang;

                            if(preferencesActivity != null) {
                                ProgressDialogHandler.dismiss(getPreferencesActivity(), progressDialogKey);
                                // The launch intent restarts the package from its launcher
                                // activity. CLEAR_TOP plus NEW_TASK clear the existing screens
                                // above it, and this activity finishes even when no launch intent
                                // is found.
                                Intent i = preferencesActivity.getPackageManager()
                                        .getLaunchIntentForPackage(preferencesActivity.getPackageName());
                                if (i != null) {
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    preferencesActivity.startActivity(i);
                                }
                                preferencesActivity.finish();
                            }
                        }
                    } else {
                        // Notification settings arrive under "data". The editor is applied only if
                        // saving succeeds, so an exception inside
                        // saveNotificationSettingsPrefsFromResponse discards all of that reply's
                        // edits.
                        HashMap map = (HashMap) mtran.mResponse.response.get("data");
                        if(map != null) {
                            SharedPreferences.Editor editPrefs = appPreferences.edit();
                            try {
                                Utility.saveNotificationSettingsPrefsFromResponse(map,appPreferences,editPrefs, getPreferencesActivity());
                                editPrefs.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    // This also covers replies with a non-"200" error_code, which are shown as the
                    // malformed-URL message rather than the server's own text.
                    final String errorMessage = resources.getString(R.string.EXP_MALFORMED_URL);
                    if(errorMessage.trim().length() > 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(errorMessage.trim().length() > 0)
                                    MAToast.makeText(getPreferencesActivity(), errorMessage, Toast.LENGTH_LONG);
                            }
                        });
                    }
                }
            }

            // This runs for every non-null response, including responses without "error_code", and
            // undoes the loader shown by onStart or onCheckedChanged.
            if (getPreferencesActivity().toolBar != null)
                getPreferencesActivity().toolBar.hideProgressLoaderInUI();

            // Re-reads the stored flag so the switch shows what the settings save just wrote. The
            // switch is then re-enabled after onCheckedChanged or onStart disabled it.
            pushNotificationEnabled = appPreferences.getBoolean("push_notification_pref", true);
            if (pushNotificationSwitch != null) {
                pushNotificationSwitch.setChecked(pushNotificationEnabled);
                pushNotificationSwitch.setEnabled(true);
                pushNotificationSwitch.visibleWaringString(View.GONE);
                updateImportantMessageWarning();
            }
            updateNotificationWarning();
            updatePushSwitchEnabled();
        }
        // The caller receives null in every case.
        return null;
    }

    /**
     * Dispatches on the request codes this fragment starts with: 102 for notification preferences,
     * 200 for the passcode setup, 1003 for change password and 500 for system settings.
     */
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent intent) {
        super.onActivityResult(requestcode, resultcode, intent);
        // Returning from NotificationsPreferences, the stored push flag may have changed, so the
        // switch, its warnings and the in-app entry are refreshed the same way cacheModified does.
        if (requestcode == 102) {
            pushNotificationEnabled = appPreferences.getBoolean("push_notification_pref", true);
            if (pushNotificationSwitch != null) {
                pushNotificationSwitch.setChecked(pushNotificationEnabled);
                pushNotificationSwitch.visibleWaringString(View.GONE);
                updateImportantMessageWarning();
                pushNotificationSwitch.setEnabled(true);
            }
            updateNotificationWarning();
            updatePushSwitchEnabled();
        }else if (requestcode == 200) {
            // Result codes 200, 100 and 400 from the passcode screen all mark the PIN as set and
            // store Constants.ALWAYS as "pin_value". Only 200 and 400 set isActivityPerformed, 400
            // opens system settings instead of toasting, and 200 and 100 pick the toast by the
            // touch ID value.
            if (resultcode == 200) {
                this.passcodeLock = true;
                refreshPasscodeState();
                this.appPreferences.edit().putBoolean("isLocalPINSet", true).apply();
                // This uses commit, which writes to disk synchronously on this thread, while the
                // appPreferences edit just above uses apply.
                getPreferencesActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("pin_value", Constants.ALWAYS).commit();
                preferencesActivity.isActivityPerformed = true;
                if (Utility.getTouchIDValue(preferencesActivity))
                    MAToast.makeText(preferencesActivity, getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG);
                else
                    MAToast.makeText(preferencesActivity, getString(R.string.str_pin_set), Toast.LENGTH_LONG);
            } else if (resultcode == 100) {
                this.passcodeLock = true;
                refreshPasscodeState();
                this.appPreferences.edit().putBoolean("isLocalPINSet", true).apply();
                getPreferencesActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("pin_value", Constants.ALWAYS).commit();
                if (Utility.getTouchIDValue(preferencesActivity))
                    MAToast.makeText(preferencesActivity, getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG);
                else
                    MAToast.makeText(preferencesActivity, getString(R.string.str_pin_set), Toast.LENGTH_LONG);
            } else if (resultcode == 400) {
                this.passcodeLock = true;
                refreshPasscodeState();
                this.appPreferences.edit().putBoolean("isLocalPINSet", true).apply();
                getPreferencesActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).edit().putString("pin_value", Constants.ALWAYS).commit();
                preferencesActivity.isActivityPerformed = true;
                // The result of this settings screen comes back as request 500, which records
                // whether touch ID permission is now present.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 500);
            }
        } else if (requestcode == 1003) {
            // Only result code 1020 from the change-password screen logs the user out. Any failure
            // while logging out is printed and ignored.
            if (resultcode == 1020) {
                try {
                    Utility.logOutPulse(getPreferencesActivity().getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestcode == 400 && resultcode == -1) {
            this.passcodeLock = false;
            throw new NullPointerException();
        } else if (requestcode == 500) {
            // Stores "isTouchIDSet" from the current permission check and tells the user whether
            // touch ID plus PIN or PIN alone is in effect.
            if (Utility.checkForTouchIDPermission(preferencesActivity)) {
                this.appPreferences.edit().putBoolean("isTouchIDSet", true).apply();
                MAToast.makeText(preferencesActivity, getString(R.string.str_touch_id_pin_set), Toast.LENGTH_LONG);
            } else {
                this.appPreferences.edit().putBoolean("isTouchIDSet", false).apply();
                MAToast.makeText(preferencesActivity, getString(R.string.str_pin_set), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Without a network this returns early, so no request is sent and the switch keeps whatever
     * state the user left it in.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!Utility.isNetworkAvailable(getPreferencesActivity()))
            return;
        if(getPreferencesActivity().toolBar != null)
        getPreferencesActivity().toolBar.showProgressLoaderInUI();

        // The request carries the stored "push_notification_pref" value, not the isChecked value
        // passed in.
        boolean isPushEnabled = this.appPreferences.getBoolean("push_notification_pref", true);
        RequestUtility.sendUpdateNotificationRequest(getPreferencesActivity().getApplicationContext(), getPreferencesActivity(), isPushEnabled, Cache.responseHandler);
        // The switch stays disabled until cacheModified handles the reply and re-enables it.
        pushNotificationSwitch.setEnabled(false);
        updatePushSwitchEnabled();
    }

    /**
     * Receives the clear-cached-files dialog buttons, registered in onPreferenceClick through
     * getDialogBox. The no button only cancels the dialog.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.signout_yes_btn_id) {
            clearFilesDialog.cancel();

            // Without storage permission this only asks for it and does not clear anything on this
            // tap.
            if(!PermissionUtil.checkStoragePermission(getPreferencesActivity()))
            {
                PermissionUtil.askStorageStatePermission(getPreferencesActivity());

            } else {
                try {
                    // Deletes the documents folder and recreates it empty at the same path. Any
                    // exception is printed and the folder may be left partly cleared.
                    File dir = new File(this.resources.getString(R.string.sdcard_docs_path));
                    Utility.deleteFolder(dir);
                    Utility.createDirectory(this.resources.getString(R.string.sdcard_docs_path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if(v.getId() == R.id.signout_no_btn_id)
            clearFilesDialog.cancel();
    }

    /**
     * Called once while the fragment is created, before onStart. It inflates the XML, seeds each
     * preference from the stored settings and removes entries that do not apply to this build,
     * server or device. Later methods use the fields set here without null checks, so each key
     * looked up must exist in the preferences XML.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

        preferencesActivity = getPreferencesActivity();
        // The weak reference has to exist before the first listener registration below, since
        // every registration casts fragmentRef.get().
        fragmentRef = new WeakReference(this);
        resources = preferencesActivity.getResources();
        // findPreference can only find these keys after the XML has been added to the screen.
        addPreferencesFromResource(R.xml.preferences);

        appPreferences = SettingPreferencesUtility.INSTANCE.get(getPreferencesActivity());
        notifyVibrate = appPreferences.getBoolean("notify_vibrate", false);
        notifyInAppToaster = this.appPreferences.getBoolean("notify_in_app_toaster", true);
        notifyPlaySound = appPreferences.getBoolean("notify_play_sound", false);
        pushNotificationEnabled = this.appPreferences.getBoolean("push_notification_pref", true);
        cacheViewedFiles = appPreferences.getBoolean("cache_viewed_files", true);
        cacheViewedWikis = appPreferences.getBoolean("cache_viewed_wikis", true);
        // Only the presence of NetworkInfo for the mobile type is tested, not whether that network
        // is connected.
        NetworkInfo mWiFiNetworkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager)preferencesActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
            mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean defaultsONVideo = getResources().getBoolean(R.bool.videoAutoPlayDefaultON);
        // The default depends on which table applies. With videoAutoPlayDefaultON true the default
        // is 1 with mobile info and 0 without, and both mean "only on Wi-Fi". With it false the
        // defaults are 2 and 1, and both mean "never".
        if(mWiFiNetworkInfo != null) {
            hasNetworkInfo =  true;
            autoPlayVideoMode =  this.appPreferences.getInt("is_auto_play_video", defaultsONVideo ? 1 : 2);
        } else {
            hasNetworkInfo =  false;
            autoPlayVideoMode =  this.appPreferences.getInt("is_auto_play_video", defaultsONVideo ? 0 : 1);
        }
        // The fallback is the default_lang string resource. getLanguageLabel turns this into the
        // language summary.
        userLocale = appPreferences.getString("user_locale", preferencesActivity.getString(R.string.default_lang));

        SharedPreferences pulseSettings = PulsePreferencesUtility.INSTANCE.get(preferencesActivity);
        // Versions are compared part by part as numbers. The default "0.0" is below 12.0, so a
        // missing value leaves isVersion12OrLater false.
        String pulseVersion = pulseSettings.getString("mangoapps_current_version", "0.0");
        if (Utility.compareVersion(pulseVersion, "12.0"))
            isVersion12OrLater = true;

        // Read here only to seed the hyper-real-time checkbox, whose category is removed from the
        // screen further down.
        boolean hyperRealTimePref = appPreferences.getBoolean("hyper_real_time", false);
        openInAppBrowser = appPreferences.getBoolean("open_in_app_browser", getResources().getBoolean(R.bool.openInAppBrowser));


        // The push switch is hidden from view, yet the rest of the fragment keeps updating its
        // checked, enabled and warning state.
        pushNotificationSwitch = (CustomSwitchPreference) getPreferenceScreen().findPreference("Notif prf key");
        pushNotificationSwitch.setVisibility(View.GONE);
        inAppNotifPreference = (CustomPreference) getPreferenceScreen().findPreference("in_app notif_prf key");
        inAppNotifPreference.setOnPreferenceClickListener((OnPreferenceClickListener) fragmentRef.get());
        // For 13.2 servers the in-app entry becomes the chat reminder setting, and its summary is
        // cleared.
        boolean isVersion13_2 = Utility.isServerVersion13_2(getPreferencesActivity());
        if(isVersion13_2){
           inAppNotifPreference.setTitle(R.string.str_chat_reminder_settings);
           inAppNotifPreference.setSummary("");
        }

        notifyVibrateCheckbox = (IconCheckBoxPreference) getPreferenceScreen().findPreference("notify_vibrate_checkbox_preference");
        hideWithAckIcon(notifyVibrateCheckbox);
        notifyVibrateCheckbox.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
        notifyVibrateCheckbox.setChecked(notifyVibrate);

        notifyPlaySoundCheckbox = (IconCheckBoxPreference) getPreferenceScreen().findPreference("notify_playsound_checkbox_preference");
        hideWithAckIcon(notifyPlaySoundCheckbox);
        notifyPlaySoundCheckbox.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
        notifyPlaySoundCheckbox.setChecked(notifyPlaySound);

        inAppToastCheckbox = (IconCheckBoxPreference) getPreferenceScreen().findPreference("show_inapp_toast_checkbox_preference");

        CustomPreferenceCategory notificationsCategory = null;
        notificationsCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("notif_key");
        // Three cases follow. A pre-13.2 server on Android O or later drops vibrate and sound. A
        // 13.2 server drops vibrate and shows the in-app toast checkbox. Any pre-13.2 server drops
        // the in-app toast checkbox.
        if(!isVersion13_2 && Utility.isAndroidO(getPreferencesActivity()))
        {
            notificationsCategory.removePreference(notifyVibrateCheckbox);
            notificationsCategory.removePreference(notifyPlaySoundCheckbox);
        }
        if(isVersion13_2) {
            notificationsCategory.removePreference(notifyVibrateCheckbox);
            hideWithAckIcon(inAppToastCheckbox);
            inAppToastCheckbox.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
            inAppToastCheckbox.setChecked(notifyInAppToaster);
        } else {
            notificationsCategory.removePreference(inAppToastCheckbox);
        }

        // Passcode and change-password rows only register click handling here. Their titles and
        // flows are handled in refreshPasscodeState and onPreferenceClick.
        passcodePreference = (CustomPreference) getPreferenceScreen().findPreference("passcode_checkbox_preference");
        passcodePreference.setOnPreferenceClickListener((OnPreferenceClickListener) this.fragmentRef.get());

        changePasswordPreference = (CustomPreference) getPreferenceScreen().findPreference("change_password_preference");
        changePasswordPreference.setOnPreferenceClickListener((OnPreferenceClickListener) this.fragmentRef.get());

        CustomPreferenceCategory hyperRealTimeCategory;
        hyperRealTimeCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("hyper_real_time_category");
        hyperRealTimePreference = (CustomCheckBoxPreference) getPreferenceScreen().findPreference("hyper_real_time_preference");
        // The hyper-real-time row is configured fully here, but its category is removed from the
        // screen later in this method.
        hyperRealTimePreference.setVisibility(View.GONE);
        hyperRealTimePreference.setTitleText(resources.getString(R.string.hyper_real_time_preference_text));
        hyperRealTimePreference.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
        hyperRealTimePreference.setChecked(hyperRealTimePref);

        cacheFilesCheckbox = (IconCheckBoxPreference) getPreferenceScreen().findPreference("cache_viewed_files_checkbox_preference");
        hideWithAckIcon(cacheFilesCheckbox);
        cacheFilesCheckbox.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
        cacheFilesCheckbox.setChecked(cacheViewedFiles);

        clearCacheFilesPreference = (CustomPreference) getPreferenceScreen().findPreference("clear_cache_files_preference");
        clearCacheFilesPreference.setOnPreferenceClickListener((OnPreferenceClickListener) this.fragmentRef.get());

        autoPlayVideoPreference = (CustomPreference) getPreferenceScreen().findPreference("auto_play_video");
        autoPlayVideoPreference.setOnPreferenceClickListener((OnPreferenceClickListener) fragmentRef.get());
        // The summary shows the label for the stored mode, using the table picked by
        // hasNetworkInfo.
        autoPlayVideoPreference.setSummary(getAutoPlayLabel(autoPlayVideoMode));

        languageChangePreference = (CustomPreference) getPreferenceScreen().findPreference("language_change");
        languageChangePreference.setOnPreferenceClickListener((OnPreferenceClickListener) this.fragmentRef.get());
        languageChangePreference.setSummary(getLanguageLabel(userLocale));

        CustomPreferenceCategory securityCategory = null;
        securityCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("security");

        openExternalBrowserCheckbox = (IconCheckBoxPreference) getPreferenceScreen().findPreference("open_in_external_browser");
        openExternalBrowserCheckbox.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
        // The checkbox is seeded from "open_in_app_browser", and onPreferenceChange writes its
        // changes back to that key.
        openExternalBrowserCheckbox.setChecked(openInAppBrowser);

        // Language change is hidden on servers older than 12.3
        if (!Utility.compareVersion(pulseVersion, "12.3")) {
            getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("language_change_category"));
        }

        cacheWikisCheckbox = (IconCheckBoxPreference) getPreferenceScreen().findPreference("cache_wikis_checkbox_preference");
        hideWithAckIcon(cacheWikisCheckbox);
        cacheWikisCheckbox.setOnPreferenceChangeListener((OnPreferenceChangeListener) fragmentRef.get());
        cacheWikisCheckbox.setChecked(cacheViewedWikis);

        clearCacheWikisPreference = (CustomPreference) getPreferenceScreen().findPreference("clear_cache_wikis_preference");
        clearCacheWikisPreference.setOnPreferenceClickListener((OnPreferenceClickListener) fragmentRef.get());

        reportProblemPreference = (CustomPreference) getPreferenceScreen().findPreference("report_problem_preference");
        reportProblemPreference.setOnPreferenceClickListener((OnPreferenceClickListener) this.fragmentRef.get());

        tourPreference = (CustomPreference) getPreferenceScreen().findPreference("tour_preference");
        tourPreference.setOnPreferenceClickListener((OnPreferenceClickListener) fragmentRef.get());

        CustomPreferenceCategory infoPrefCategory = null;
        infoPrefCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("pref_info_category");

        shareFeedbackPreference = (CustomPreference) getPreferenceScreen().findPreference("share_feedback_preference");
        shareFeedbackPreference.setOnPreferenceClickListener((OnPreferenceClickListener) fragmentRef.get());

        aboutPreference = (CustomPreference) getPreferenceScreen().findPreference("about_preference");
        aboutPreference.setOnPreferenceClickListener((OnPreferenceClickListener) this.fragmentRef.get());

        logoutPreference = (CustomPreference) getPreferenceScreen().findPreference("logout_preference");
        logoutPreference.setOnPreferenceClickListener((OnPreferenceClickListener) this.fragmentRef.get());

        upgradeAvailablePreference = (CustomPreference) getPreferenceScreen().findPreference("upgrade_available");
        upgradeNowPreference = (CustomPreference) getPreferenceScreen().findPreference("upgrade_now");
        // The upgrade entries appear only when the package name is not "com.ms.engage", the build
        // is not from a store, and the configured app_version is non-empty. app_version must also
        // be above the installed version, compared part by part as numbers. Otherwise the whole
        // category is removed.
        if(!getPreferencesActivity().getPackageName().equals("com.ms.engage") && !Utility.isStoreVersion(getPreferencesActivity()) && !ConfigurationCache.app_version.isEmpty() && !Utility.compareVersion(Utility.getAppVersion(getPreferencesActivity()), ConfigurationCache.app_version)) {
            upgradeAvailablePreference.setOnPreferenceClickListener((OnPreferenceClickListener) fragmentRef.get());
            // The version_available string must contain one format argument for the configured
            // version.
            upgradeAvailablePreference.setTitle(String.format(getString(R.string.version_available), ConfigurationCache.app_version));

            upgradeNowPreference.setOnPreferenceClickListener((OnPreferenceClickListener) fragmentRef.get());
            upgradeNowPreference.setTitleColor(R.color.theme_selector);
        } else {
            CustomPreferenceCategory category = (CustomPreferenceCategory) getPreferenceScreen().findPreference("upgrade_available_category");
            getPreferenceScreen().removePreference(category);
        }
        // Feedback and tour rows stay only for the package named in the condition or for builds
        // flagged as the team-health app.
        if(!getPreferencesActivity().getPackageName().equals("com.ms.engage") && !getResources().getBoolean(R.bool.isTeamHealthApp)) {
            infoPrefCategory.removePreference(shareFeedbackPreference);
            infoPrefCategory.removePreference(tourPreference);
        }

        // Removes the whole hyper-real-time category for every build and server, regardless of the
        // stored value.
        getPreferenceScreen().removePreference(hyperRealTimeCategory);
        // Accounts that signed in with Google lose the change-password row.
        if(pulseSettings.getBoolean("is_google_login", false)){
            securityCategory.removePreference(changePasswordPreference);
        }
        if(!getPreferencesActivity().getPackageName().equals("com.ms.engage") && !getResources().getBoolean(R.bool.isTeamHealthApp))
            infoPrefCategory.removePreference(shareFeedbackPreference);
        // The external-browser option is removed for the team-health flavor and for one other
        // package named in the condition.
        if (getResources().getBoolean(R.bool.isTeamHealthApp) || getPreferencesActivity().getPackageName().equals("com.asiawatson.watsup"))
            securityCategory.removePreference(openExternalBrowserCheckbox);

        // Created here so it exists before onStart first calls updateNotificationWarning and
        // updatePushSwitchEnabled.
        notificationManager = NotificationManagerCompat.from(getPreferencesActivity());
        // From API 19 up, the switch's own toggle is turned off, since the system notification
        // state is shown through the warnings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pushNotificationSwitch.setSwitchEnable(false);
        } else {
            pushNotificationSwitch.setSwitchEnable(true);
        }

        // On servers that fail the current-server check, both wiki cache rows are removed from the
        // wiki category.
        if (!Utility.isCurrentSever(((PreferencesFragment) fragmentRef.get()).preferencesActivity))
        {
            CustomPreferenceCategory wikiCategory = (CustomPreferenceCategory) getPreferenceScreen().findPreference("pref_wiki_category");
            wikiCategory.removePreference(cacheWikisCheckbox);
            wikiCategory.removePreference(clearCacheWikisPreference);
        }

        // for In-App Notification
        if (!isVersion12OrLater) {
            notificationsCategory.removePreference(inAppNotifPreference);
        } else {
            // On 12.0 and later servers the in-app entry remains and the push switch's drawables
            // are cleared.
            pushNotificationSwitch.clearDrawbles();
        }
    }

    /**
     * Copies checkbox states into the settings store each time the fragment pauses. Vibrate is not
     * written here, because onPreferenceChange stores it as soon as it changes.
     */
    @Override
    public void onPause() {
        super.onPause();

        notifyInAppToaster = inAppToastCheckbox.isChecked();
        notifyVibrate = notifyVibrateCheckbox.isChecked();
        notifyPlaySound = notifyPlaySoundCheckbox.isChecked();
        cacheViewedFiles = cacheFilesCheckbox.isChecked();
        cacheViewedWikis = cacheWikisCheckbox.isChecked();
        // passcodeLock is re-read and written back unchanged, so pausing never alters the stored
        // lock.
        passcodeLock = appPreferences.getBoolean("passcode_lock", false);

        SharedPreferences.Editor editPreferences = appPreferences.edit();
        editPreferences.putBoolean("notify_in_app_toaster", notifyInAppToaster);
        editPreferences.putBoolean("notify_play_sound", notifyPlaySound);
        editPreferences.putBoolean("cache_viewed_files", cacheViewedFiles);
        editPreferences.putBoolean("cache_viewed_wikis", cacheViewedWikis);
        editPreferences.putBoolean("passcode_lock", passcodeLock);

        editPreferences.apply();
    }

    /**
     * Saves each toggle to its key as soon as it changes. Vibrate and sound also run a preview
     * when turned on.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objectValue) {
        SharedPreferences.Editor editPreferences = appPreferences.edit();
        // Preference.compareTo returns 0 for equal order and title, not only for the same object.
        // The branches therefore rely on these preferences having distinct order or titles.
        if(preference.compareTo(inAppToastCheckbox) == 0) {
            editPreferences.putBoolean("notify_in_app_toaster", (Boolean)objectValue );
            editPreferences.apply();
        } else if(preference.compareTo(notifyVibrateCheckbox) == 0) {
            Boolean tmpBool = (Boolean) objectValue;
            editPreferences.putBoolean("notify_vibrate", tmpBool);
            editPreferences.apply();
            // Turning vibration on makes the device vibrate once, and turning sound on plays the
            // media, so the user can check the setting.
            if(tmpBool)
                Utility.vibrateDevice(getPreferencesActivity());
        } else if(preference.compareTo(notifyPlaySoundCheckbox) == 0) {
            Boolean tmpBool = (Boolean) objectValue;
            editPreferences.putBoolean("notify_play_sound", tmpBool);
            editPreferences.apply();
            if(tmpBool)
                Utility.playMedia(getPreferencesActivity(), false);
        } else if (preference.compareTo(hyperRealTimePreference) == 0) {
            editPreferences.putBoolean("hyper_real_time", (Boolean) objectValue);
            editPreferences.apply();
        } else if (preference.compareTo(openExternalBrowserCheckbox) == 0) {
            editPreferences.putBoolean("open_in_app_browser", (Boolean) objectValue);
            editPreferences.apply();
        }
        // Every change, including ones from preferences that match no branch above, sets this
        // flag.
        editPreferences.putBoolean("isManualPreferenceChange", true);
        editPreferences.apply();
        // Returning true accepts the new value, so the checkbox keeps the state the user picked.
        return true;
    }

    /**
     * Dispatches on the clicked preference. Most branches mark the host activity with
     * isActivityPerformed before starting another screen. It always returns false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if(preference.compareTo(aboutPreference) == 0) {
            getPreferencesActivity().isActivityPerformed = true;
            startActivity(new Intent(getPreferencesActivity(), About.class));
        } else if(preference.compareTo(logoutPreference) == 0) {
            UiUtility.showLogOutDialog(getPreferencesActivity());
        } else if(preference.compareTo(clearCacheFilesPreference) == 0) {
            // This fragment is passed as the dialog's click listener, so both buttons arrive in
            // onClick.
            clearFilesDialog = UiUtility.getDialogBox(preferencesActivity, (View.OnClickListener)fragmentRef.get(), R.string.str_clear_cached_files, R.string.clear_files_dialog_txt);
            clearFilesDialog.show();
        } else if(preference.compareTo(clearCacheWikisPreference) == 0) {
            // The wiki dialog gets no shared listener. Its two buttons are wired by id right after
            // show, when the views exist.
            clearWikisDialog = UiUtility.getDialogBox(preferencesActivity, null, R.string.str_clear_cached_wikis, R.string.clear_wikis_dialog_txt);
            clearWikisDialog.show();

            clearWikisDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new ClearCachedWikisClickListener(this));
            clearWikisDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new PreferencesDismissClickListener(this));
        } else if(preference.compareTo(pushNotificationSwitch) == 0) {
            // This branch is reached only when the switch's click listener was attached in
            // updateNotificationWarning. It does anything only while system notifications are
            // blocked.
            if (EngageApp.getAppType() != 7 || preference.compareTo(inAppNotifPreference) == 0) {
                getPreferencesActivity().isActivityPerformed = true;
                if (!notificationManager.areNotificationsEnabled()) {
                    Context context = getPreferencesActivity();
                    Intent intent = new Intent();
                    // From API 26 the app settings screen takes the standard package extra. API 21
                    // to 25 take "app_package" and "app_uid" instead. Older releases open the app
                    // details screen with a "package:" URI such as "package:" followed by the
                    // package name.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", context.getPackageName());
                        intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    } else {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                    }
                    // onActivityResult has no branch for 901. The state is refreshed instead by
                    // onStart, which runs when this screen becomes visible again.
                    startActivityForResult(intent, 901);
                }
            }
        } else if(preference.compareTo(shareFeedbackPreference) == 0)
        {
            getPreferencesActivity().isActivityPerformed = true;
            startActivity(new Intent(getPreferencesActivity(), ShareFeedbackPreferences.class));
        } else if(preference.compareTo(passcodePreference) == 0) {

            // The choice depends on two flags. When a PIN is required and the lock is on, the
            // touch ID screen opens with extraInfo 1 under request 300. When the lock is off, the
            // passcode setup opens under request 200. When the lock is on without "pin_required",
            // the touch ID screen opens without extras.
            SharedPreferences pref = getPreferencesActivity().getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            boolean isPin = pref.getBoolean("pin_required", false);
            if (isPin && passcodeLock) {
                Intent in = new Intent(getPreferencesActivity(), TouchIDPreferences.class);
                getPreferencesActivity().isActivityPerformed = true;
                in.putExtra("extraInfo", 1);
                startActivityForResult(in, 300);
            } else if (!passcodeLock) {

                Intent in = new Intent(getPreferencesActivity(), SetPasscodeScreen.class);
                getPreferencesActivity().isActivityPerformed = true;
                in.putExtra("extraInfo", 1);
                startActivityForResult(in, 200);
            } else {
                Intent in = new Intent(getPreferencesActivity(), TouchIDPreferences.class);
                getPreferencesActivity().isActivityPerformed = true;
                startActivity(in);
            }
        } else if(preference.compareTo(tourPreference) == 0)
        {
            getPreferencesActivity().isActivityPerformed = true;
            startActivity(new Intent(getPreferencesActivity(), AppIntroAnimation.class));
        } else if(preference.compareTo(changePasswordPreference) == 0) {
            getPreferencesActivity().isActivityPerformed = true;
            // Request 1003 lets onActivityResult log out when the screen returns 1020.
            startActivityForResult(new Intent(getPreferencesActivity(),  ChangePasswordScreen.class),1003);
        } else if(preference.compareTo(reportProblemPreference) == 0) {

            // With storage permission missing, only the permission prompt appears.
            // onRequestPermissionsResult sends the feedback once request 1000 comes back fully
            // granted.
            if(!PermissionUtil.checkStoragePermission(getPreferencesActivity()))
            {
                PermissionUtil.askStorageStatePermission(getPreferencesActivity());
            }else {
                getPreferencesActivity().isActivityPerformed = true;
                Utility.sendFeedback(getPreferencesActivity(), Utility.getUserEmailID(getPreferencesActivity()),
                        Utility.getServerUrl(getPreferencesActivity()), Utility.getUserRole(getPreferencesActivity()),
                        Utility.getCurrentChannel(getPreferencesActivity()));
            }
        } else if(preference.compareTo(autoPlayVideoPreference) == 0) {

            // The list order matches the label tables in getAutoPlayLabel. Three items appear with
            // mobile info and two without, so autoPlayVideoMode indexes straight into it.
            String[] videoPlayingOptions = null;
            if(hasNetworkInfo) {
                videoPlayingOptions = new String[] { getString(R.string.str_always), getString(R.string.str_only_on_wifi),
                        getString(R.string.never) };
            } else {
                videoPlayingOptions =  new String[] { getString(R.string.str_only_on_wifi),
                        getString(R.string.never) };
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(preferencesActivity, R.style.AppCompatAlertDialogStyle);
            builder.setIcon(0);
            builder.setTitle(getString(R.string.preference_auto_play_video));
            // autoPlayVideoMode is the preselected item. For example, mode 1 with mobile info
            // marks "only on Wi-Fi".
            builder.setSingleChoiceItems(videoPlayingOptions, autoPlayVideoMode, new AutoPlayClickListener(this));
            final Dialog settingDialog = builder.show();
            settingDialog.setCanceledOnTouchOutside(true);
            settingDialog.setOnDismissListener(new PreferencesDismissListener(this));

        } else if(preference.compareTo(languageChangePreference) == 0) {
            // Without a network the language dialog does not open, since the change is sent to the
            // server and confirmed in cacheModified.
            if (Utility.isNetworkAvailable(preferencesActivity)) {
                String[] languageOptions = getResources().getStringArray(R.array.language);

                AlertDialog.Builder builder = new AlertDialog.Builder(preferencesActivity, R.style.AppCompatAlertDialogStyle);
                int radioPosition;
                // Positions 0 to 5 must follow the order of R.array.language, with English first.
                // A locale string beginning with the Dutch constant marks position 1, and any
                // unmatched locale falls back to position 0.
                if (userLocale.startsWith(Constants.LANGUAGE_DUTCH)) {
                    radioPosition = 1;
                } else if (userLocale.startsWith(Constants.LANGUAGE_GERMAN)) {
                    radioPosition = 2;
                } else if (userLocale.startsWith(Constants.LANGUAGE_FRENCH)) {
                    radioPosition = 3;
                } else if (userLocale.startsWith(Constants.LANGUAGE_SPANISH)) {
                    radioPosition = 4;
                } else if (userLocale.startsWith(Constants.LANGUAGE_CHINESE)) {
                    radioPosition = 5;
                } else {
                    radioPosition = 0;
                }
                builder.setIcon(0);
                builder.setTitle(getString(R.string.change_language));
                builder.setSingleChoiceItems(languageOptions, radioPosition, new PreferencesLanguageListener(this, radioPosition));
                final Dialog settingDialog = builder.show();
                settingDialog.setCanceledOnTouchOutside(true);
                settingDialog.setOnDismissListener(new LanguageDialogDismissListener(this));
            }
        } else if(preference.compareTo(inAppNotifPreference) == 0) {
            if (EngageApp.getAppType() != 7 || preference.compareTo(inAppNotifPreference) == 0) {
                getPreferencesActivity().isActivityPerformed = true;
                startActivityForResult(new Intent(getPreferencesActivity(), NotificationsPreferences.class), 102);
            }
        } else if (preference.compareTo(upgradeNowPreference) == 0) {
            // Starts the upgrade download through the host activity without a confirmation dialog.
            preferencesActivity.downloadUpgrade();
        } else if (preference.compareTo(upgradeAvailablePreference) == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getPreferencesActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(getString(R.string.str_release_notes));
            // Literal backslash-n pairs in the release notes become real line breaks. For example,
            // the stored text "A\nB" with a literal backslash shows as two lines.
            builder.setMessage("\n"+ ConfigurationCache.releaseNotes.replace("\\n", "\n") + "\n\n");
            builder.setPositiveButton(getString(R.string.upgrade), new DialogClickListener(this, 2));
            builder.setNegativeButton(getString(R.string.str_not_now), DismissClickListener5.TAG_DISMISS);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        }
        // Returning false reports the click as not handled, for every branch.
        return false;
    }

    /**
     * Used as a dialog button callback. It starts the upgrade download through the fragment's
     * activity and then dismisses the dialog.
     */
    public static void onLogoutConfirmed(final PreferencesFragment fragment, DialogInterface dialog, int which) {
        fragment.preferencesActivity.downloadUpgrade();
        dialog.dismiss();
    }

    /**
     * Only request code 1000 is examined. When the loop ends with the flag true, the same feedback
     * report as the report-problem row is sent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isAllPermissionsAllowedByUser = false;
        switch (requestCode) {
            case 1000: {
                // The flag reflects the last permission checked before the loop ends. For example,
                // [granted, rationale] gives false, [rationale, granted] gives true, and a denied
                // permission without rationale shows the settings dialog and stops the loop at
                // false.
                for (int i = 0; i < permissions.length; i++) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(preferencesActivity, permissions[i])) {
                        isAllPermissionsAllowedByUser = false;
                    } else if (ContextCompat.checkSelfPermission(preferencesActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtil.showPermissionDialogSetting(preferencesActivity, permissions[i], false);
                        isAllPermissionsAllowedByUser = false;
                        break;
                    } else {
                        isAllPermissionsAllowedByUser = true;
                    }
                }
                break;
            }
        }
        // The framework callback runs after the result is computed and before the feedback is
        // sent.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (isAllPermissionsAllowedByUser) {
            getPreferencesActivity().isActivityPerformed = true;
            Utility.sendFeedback(getPreferencesActivity(), Utility.getUserEmailID(getPreferencesActivity()),
                    Utility.getServerUrl(getPreferencesActivity()), Utility.getUserRole(getPreferencesActivity()),
                    Utility.getCurrentChannel(getPreferencesActivity()));
        }
    }

    /**
     * Re-reads the passcode state and push flag each time the screen returns, since other screens
     * may have changed them.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshPasscodeState();
        pushNotificationEnabled = this.appPreferences.getBoolean("push_notification_pref", true);
    }

    /**
     * Runs each time the screen becomes visible. It may queue one notification-settings request
     * and then resyncs the push switch and in-app entry with stored and system state.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Utility.isNetworkAvailable(getPreferencesActivity())){
            // Cache.getNotifRequestSent is static and set before sending. The request goes out at
            // most once while that flag stays true, even across new instances of this fragment.
            if (!Cache.getNotifRequestSent) {
                Cache.getNotifRequestSent = true;
                if (getPreferencesActivity().toolBar != null)
                    getPreferencesActivity().toolBar.showProgressLoaderInUI();
                pushNotificationSwitch.setEnabled(false);
                updatePushSwitchEnabled();
                // An empty Engage.app_id falls back to Utility.getAppID. The parameter order is
                // device token, app id, device id.
                String appId = Engage.app_id.equals("") ? Utility.getAppID() : Engage.app_id;
                String[] params = { Engage.deviceToken, appId, Utility.getDeviceId(getPreferencesActivity().getApplicationContext()) };
                // Servers at 12.0 and later use the utility request. Older ones get a raw POST
                // transaction of type 133 queued with the shared response handler.
                if (isVersion12OrLater) {
                    RequestUtility.getUserNotificationSettingRequest(getPreferencesActivity(), params);
                } else {
                    Transaction trans = new Transaction(1, "POST", Constants.JSON_GET_NOTIFICATION_SETTINGS,
                            Utility.getCookie(), 133, params, Cache.responseHandler, getPreferencesActivity(), null, 1);
                    TransactionQManager.getInstance().addRoRToQueue(trans);
                }
            }
        }
        // This reset runs with or without a network, so the switch reflects stored and system
        // state even when no request was sent.
        pushNotificationSwitch.setChecked(pushNotificationEnabled);
        pushNotificationSwitch.visibleWaringString(View.GONE);
        updateImportantMessageWarning();
        pushNotificationSwitch.setEnabled(true);
        updateNotificationWarning();
        updatePushSwitchEnabled();
    }

    /**
     * Only logs, then defers to the framework.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Returns this fragment so the preference framework delivers its fragment-level callbacks
     * here.
     */
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    /**
     * Key for the progress dialog that cacheModified dismisses when a language-change reply of
     * type 425 arrives.
     */
    String progressDialogKey = "1";
}
