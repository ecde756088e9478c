/*
 * Provides static helpers built on Utility: session login and logout, chat notifications and their
 * channels, address-book and thumbnail loading, login domain parsing, and small UI pieces.
 * handleLoginResponse copies a login reply into Engage's static fields, preference files and the
 * local tables, then requests conversations and colleagues; handleLogoutSuccess tears that state
 * down and opens LoginScreen. Nearly all state lives in static fields of Engage and Cache and in
 * SharedPreferences, so call order matters: setURLs reads back values that handleLoginResponse
 * must commit first, and restoreMyUser needs Engage.myUser already set. Chat alerts pass through
 * CreateCustomNotification, which picks a channel through getNotificationChannel and applies
 * ringer and user settings in vibrateOrPlaySound.
 */
package com.ms.officechat.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Phone;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IRefreshListener;
import com.ms.engage.communication.PushListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.CustomStatusModel;
import com.ms.engage.processor.PushQProcessor;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.FollowingColleaguesTable;
import com.ms.engage.storage.MAConversationTable;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.storage.MARecentGifTable;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.EncryptDecryptUtility;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.breceiver.ImageDownloadingService;
import com.ms.officechat.breceiver.NotificationReceiver;
import com.ms.officechat.breceiver.OCAlarmReceiver;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.cache.TeamsCache;
import com.ms.officechat.communication.OCThreadManager;
import com.ms.officechat.handler.OCTransactionQManager;
import com.ms.officechat.ui.DialogActivity;
import com.ms.officechat.ui.LoginScreen;
import com.ms.officechat.ui.OCCustomNotification;
import com.ms.officechat.ui.OCNewHomeScreen;
import com.ms.officechat.ui.OfficeChatBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

/**
 * Every member is static; extending Utility lets callers reach the inherited base helpers through
 * this class as well, and several methods here call them unqualified.
 */
public final class OCUtility extends Utility {
    public static String TAG = "OCUtility";
    /**
     * Channel objects from the most recent buildNotificationChannels call, rebuilt on every call;
     * the ids they carry ("private_chat_2", "team_chat_2", "imp_chat_2") are the ones
     * getNotificationChannel hands out.
     */
    private  static NotificationChannel privateChatChannel2;
    private  static NotificationChannel teamChatChannel;
    private  static NotificationChannel importantChatChannel2;

    /**
     * Builder shared by CreateCustomNotification; each call assigns a fresh instance before
     * configuring it, so no action or style carries over from the previous notification.
     */
    private static NotificationCompat.Builder notificationBuilder;
    /**
     * Root view of the no-network banner. Non-null means a banner is recorded as attached, which
     * makes showErrorToast skip adding another; the banner's click handler and
     * hideNoNetworkMsgView set it back to null. Being static, it is shared by every activity, so
     * one banner blocks adding another anywhere until it is cleared.
     */
    static LinearLayout noNetworkMsgView;
    public OCUtility() {
    }
    public static void setOCTheme(Activity activity){
        // Android applies a theme only to views inflated afterwards, so this has to run before the
        // activity sets its content view.
        activity.setTheme(R.style.NotitleActivity);
    }
    public static void showToast(Context context,String msg,int length){
        // Delegates to the base header toast with the custom_toast layout; length is passed
        // through unchanged.
        Utility.showHeaderToast(context, msg, length,R.layout.custom_toast);
    }

    public static void clearCache() {
        Log.d(TAG, "clearCache() :: BEGIN ");
        Utility.clearCache();
        Log.d(TAG, "clearCache() :: END ");
    }

    /**
     * Keeps the single summary notification, posted under id R.layout.chat_main_layout, in line
     * with ConversationCache's unread count. Zero cancels it and clears
     * Cache.isChatNotificationVisible; a positive count rebuilds it through createNotification; a
     * negative count leaves everything untouched. shouldVibrate only decides whether sound and
     * vibration are applied.
     */
    public static void updateExistNotification(Context context,boolean shouldVibrate) {
        String notif_text;
        if(ConversationCache.getInstance().convUnreadCount == 0){
            NotificationManager nf = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nf.cancel(R.layout.chat_main_layout);
            Cache.isChatNotificationVisible = false;

        }else if(ConversationCache.getInstance().convUnreadCount > 0){
            // Broadcast intent for NotificationReceiver; createNotification wraps it as the delete
            // intent, so dismissing the notification sends this broadcast.
            Intent ii = new Intent(context,NotificationReceiver.class);
            Intent showInboxIntent = new Intent(context, OCNewHomeScreen.class);
            showInboxIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            showInboxIntent.putExtra("unread_count", ConversationCache.getInstance().convUnreadCount);
            showInboxIntent.putExtra("FROM_NOTIFICATION", true);
            // A PendingIntent is matched by its intent's action, data and components, not by its
            // extras, so a timestamp action makes each call yield a distinct PendingIntent instead
            // of matching an earlier one that carries an older unread count.
            showInboxIntent.setAction(""+System.currentTimeMillis());
            PendingIntent showInboxPendingIntent = PendingIntent.getActivity(context, 0, showInboxIntent, KUtility.INSTANCE.getPendingIntentFlag());
            // Plural for more than one: a count of 3 gives "You have 3 unread conversations.", a
            // count of 1 the singular form.
            if(ConversationCache.getInstance().convUnreadCount > 1)
                notif_text = "You have "+ConversationCache.getInstance().convUnreadCount+" unread conversations.";
            else
                notif_text = "You have "+ConversationCache.getInstance().convUnreadCount+" unread conversation.";
            createNotification(context, notif_text, showInboxPendingIntent,ii,shouldVibrate);
        }
    }



    /**
     * Reads the first two characters as the day, so the formatted date must start with a two-digit
     * day. Days 1 and 21 get "st", 2 and 22 "nd", 3 and 23 "rd", and all others, 11 to 13
     * included, "th". The two-digit text is replaced by the plain number plus suffix, so "04 Mar
     * 1990" becomes "4th Mar 1990". A shorter or non-numeric prefix throws, which formatBirthDate
     * catches.
     */
    private static String addOrdinalSuffix(String dateString) {
        String number = dateString.substring(0, 2);// 04
        int day = Integer.parseInt(number);
        String suffix = "th";
        if(day == 1 || day == 21) {
            suffix = "st";
        }else if(day == 2 || day == 22) {
            suffix = "nd";
        }else if(day == 3 || day == 23) {
            suffix = "rd";
        }
        return dateString.replace(number, day + suffix);
    }

    /**
     * Parses a server timestamp such as "1990-03-04 00:00:00 +0000", reformats it with
     * Engage.dateFormat and adds the ordinal suffix. A null or unparsable input returns ""; if
     * only the suffix step fails, the formatted date comes back without a suffix, because
     * formattedDate was already assigned. The output uses the device's default time zone, so the
     * printed day follows that zone rather than the offset in the input.
     */
    public static String formatBirthDate(String birthDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        String formattedDate = "";
        try {
            Date date = inputFormat.parse(birthDate);
            formattedDate = new SimpleDateFormat(Engage.dateFormat).format(date);
            formattedDate = addOrdinalSuffix(formattedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Counts whole-day steps from a copy of startDate until it is no longer before endDate, so any
     * partial day counts as one: start 1 Jan 10:00 and end 3 Jan 09:00 give 2. An end on or before
     * the start gives 0. The clone leaves the caller's startDate untouched, and the loop runs once
     * per day of the gap.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0L;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    public static void unregisterGCM(Context context) {
    }

    /**
     * Tears down the session after logout. context must be an Activity and BaseActivity's instance
     * must still be alive, because the method dismisses its progress dialog, finishes context with
     * result 1020 and starts LoginScreen. Queued transactions and worker threads are cleared and
     * push status checks stopped before the caches, Engage.sessionId, contact imports and temp
     * files are wiped.
     */
    public static void handleLogoutSuccess(final Context context) {
        Log.d(TAG, "handleLogoutSuccess() BEGIN");
        unregisterGCM(context);
        // Cancels the repeating OCAlarmReceiver alarm, which matches because
        // setAlarmForNotification builds the same PendingIntent.
        cancelAlarmForNotification(context);
        SharedPreferences OC_prefs = context.getSharedPreferences(
                Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = OC_prefs.edit();
        // refresh() reads last_logged_in and does nothing while it is true; LoginScreen removes it
        // when the user logs in again, and handleLoginResponse sets it false.
        edit.putBoolean("last_logged_in", true);
        edit.putBoolean("ENTER_PIN_SHOWN", false);
        edit.commit();
        SharedPreferences settings = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.commit();
        OCTransactionQManager.getInstance().clearAllTransactions();
        OCThreadManager.getInstance().cancelAll();
        if (PushService.getPushService() != null) {
            PushService.getPushService().stopMessageStatusChecking();
        }

        PushQProcessor.resetSocketStatusValues();
        // If the socket connection is ON, reset its secure flag
        if (PushListener.getInstance() != null && PushListener.getInstance().isConnectionON()) {
            PushListener.getInstance().setSecure(false);
        }

        // Clear PUSH - HTTP Fallback Relate Static Variable
        boolean wasHTTPFallback = Cache.isHTTPFallback;
        Cache.isHTTPFallback = false;
        Cache.isPushSubscribedSuccessfully = false;

        // Clear Cache
        Cache.clear();
        Utility.clearSettingsCache();
        MAColleaguesCache.clearColleaguesCacheData();
        ConversationCache.getInstance().clearConversationCacheData();
        MATeamsCache.getInstance().clearCacheData();
        Utility.stopAutoRefreshThread();
        Engage.sessionId = null;
        Utility.clearGContacts(context);
        Utility.clearLinkedinContacts(context);
        FileUtility.deleteTempFiles(context);
        if (wasHTTPFallback) {
            if (PushService.getPushService() != null) {
                PushService.getPushService().stopUnreadConvPollStatusChecking();
                PushService.getPushService().stopMessagePollStatusChecking();
            }
        }

        // Dismisses the progress dialog that logOut opened; getBaseInstance().get() must not be
        // null here.
        BaseActivity.getBaseInstance().get().dismissProgressDialog();
        Activity act = (Activity) context;
        // The calling activity receives result 1020 before it finishes; LoginScreen is then
        // started with CLEAR_TASK and NEW_TASK so it replaces the whole back stack.
        act.setResult(1020);
        act.finish();
        Intent intent = new Intent(context,LoginScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Log.d(TAG, "handleLogoutSuccess() END");
    }

    /**
     * Starts logout and shows the progress dialog that handleLogoutSuccess dismisses. When push
     * subscription succeeded and the socket is connected, it stops the push listener, first
     * sending an HTTP unsubscribe if the HTTP fallback is active, and sends no logout request of
     * its own; in every other case it sends the logout request over HTTP. Example: subscribed but
     * no PushListener gives connected false and takes the HTTP logout path.
     */
    public static void logOut(final Context context) {
        Log.d(TAG, "logOut() BEGIN");
        BaseActivity baseActivity = BaseActivity.getBaseInstance().get();
        baseActivity.showProgressDialog();
        boolean logoutSent = false;
        if (Cache.isPushSubscribedSuccessfully) {
            boolean connected;

            if (PushListener.getInstance() != null && PushListener.getInstance() != null) {
                connected = PushListener.getInstance().isConnectionON();
            } else {
                connected = false;
            }
                logoutSent = connected;
            if (logoutSent) {
                if (Cache.isHTTPFallback) {
                    RequestUtility.sendUnSubscribeOverHttp(context,OCCache.responseHandler);
                }
                if (PushService.getPushService() != null)
                    PushService.getPushService().stopPushListener();
            } else {
                OCRequestUtility.sendOCLogoutRequest(null,context);
            }
        } else {
            OCRequestUtility.sendOCLogoutRequest(null,context);
        }

        Log.d(TAG, "logOut() END");
    }


    /**
     * Applies a successful login reply: hmap holds the user fields, dmap the optional domain
     * settings. Returns false and changes nothing if hmap or Engage.myUser is null. Otherwise it
     * merges the user, detects a change of user, stores settings and push endpoints, wipes or
     * reloads the local tables, requests conversations and colleagues, and returns true. Parse
     * errors in min_password_length or a push port are not caught and propagate to the caller, as
     * does a missing PushService near the end.
     */
    public static boolean handleLoginResponse(Context context, HashMap hmap,
                                              ICacheModifiedListener iCacheModifiedListener,HashMap dmap) {
        if(null != hmap && Engage.myUser!=null) {
            Engage.myUser = MAColleaguesCache.getInstance().mergeColleagueModel(hmap,
                    "Online", Engage.myUser,
                    EngageApp.baseAppIntsance.get().getApplicationContext());
            // String concatenation turns a missing value into "null", so an absent is_first_login
            // reads as false and only exactly "Y" counts; user_already_logged_in on the next line
            // accepts "true" in any case.
            Engage.isFirstTimeLogin = ("" + hmap.get("is_first_login")).equals("Y");
            Engage.isAlreadyLoggedin = ("" + hmap.get("user_already_logged_in")).equalsIgnoreCase("true");
            // code for storing current states
            SharedPreferences OC_prefs = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = OC_prefs.edit();
            edit.putBoolean("last_logged_in", false);
            edit.commit();

            SharedPreferences oc_pref = context.getSharedPreferences("officechat_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor oc_edit = oc_pref.edit();
            oc_edit.putBoolean("first_login", Engage.isFirstTimeLogin);
            oc_edit.putBoolean("user_already_logged_in", Engage.isAlreadyLoggedin);
            oc_edit.commit();
            OCCache.getInstance().init();
            FirebaseCrashlytics  mFirebaseCrashlytics =  FirebaseCrashlytics.getInstance();
            if(mFirebaseCrashlytics != null){
                // At this point Engage.felixId still holds the previous session's id; the same
                // keys are set again further down once the new id is stored.
                mFirebaseCrashlytics.setUserId(Engage.felixId);
                mFirebaseCrashlytics.setCustomKey("domain", Engage.domain + '.' + Engage.url);
            }
            Engage.sessionId = (String) hmap.get("session_id");
            String felixId = hmap.get("id") + "";
            Utility.getFelixID(context);
            // Engage.felixId is only overwritten near the end, so it still holds the previous
            // user's id here: no stored id or a different id from the reply sets userChanged.
            if ((Engage.felixId != null && Engage.felixId.equals(felixId))) {
                Engage.userChanged = false;
            } else {
                Engage.userChanged = true;
            }

            // For a different user, every PIN, passcode, dialog-suppression and timestamp
            // preference is reset and files and settings preferences are cleared, so nothing from
            // the previous account's local setup carries over.
            if (Engage.userChanged) {
                SharedPreferences OC_pref = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor OC_edit = OC_pref.edit();
                OC_edit.putBoolean("isMinimized", false);
                OC_edit.putBoolean("isPasscodeScreenShown", true);
                OC_edit.putBoolean("ENTER_PIN_SHOWN", false);
                OC_edit.putBoolean("pin_required", false);
                OC_edit.putLong(Constants.TIME_STAMP, (long) 0);
                OC_edit.putString("pin_value", Constants.NEVER);
                OC_edit.putBoolean("is_never_show_important_dialog", true);
                OC_edit.putBoolean("is_never_show_self_destruct_dialog", true);
                OC_edit.putBoolean("read_receipt_never_show",true);
                OC_edit.commit();
                SharedPreferences settings = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.putString("passcode_lock_string","");
                settingsEditor.putBoolean("passcode_lock",false);
                settingsEditor.putBoolean("isTouchIDSet", false);
                settingsEditor.putBoolean("isLocalPINSet", false);
                settingsEditor.commit();
                Utility.clearFiles(context);
                Utility.clearSettingsPreference(context);
            }
            // Admin is reset on every login and set only for userType "S"; a null userType leaves
            // it false.
            Engage.isAdmin = false;

            if (Engage.myUser.userType != null) {
                Engage.isAdmin = Engage.myUser.userType.equals("S");
            }
            // Domain settings are all optional and each key is applied only if present, except
            // domain_email_name and msg_settings, whose absence stores an empty or false value.
            if (dmap != null) {
                if (dmap.get("domain_plan") != null) {
                    Utility.setCurrentPlanValue(context,(String) dmap.get("domain_plan"));
                }

                if(dmap.get("min_password_length") != null) {
                    String minLength = (String) dmap.get("min_password_length");
                    // A blank value is skipped; any other value goes through Integer.parseInt, so
                    // a non-numeric string throws out of this method.
                    if (minLength.trim().length() != 0) {
                        SharedPreferences pref = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit1 = pref.edit();
                        edit1.putInt("current_password_length", Integer.parseInt(minLength));
                        edit1.commit();
                    }
                }

                if(dmap.get("password_complexity") != null) {
                    String complexityValue = (String) dmap.get("password_complexity");
                    Utility.setCurrentPwdComplexityValue(context, complexityValue);
                }

                // An absent domain_email_name stores "" in both the preference and
                // Cache.emailDomainID, so the previous domain's value is not kept.
                if (dmap.get("domain_email_name") != null) {
                    String domainEmailName = (String) dmap.get("domain_email_name");
                    SharedPreferences pref = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit1 = pref.edit();
                    edit1.putString("cur_domain_email_name", domainEmailName);
                    edit1.commit();
                    Cache.emailDomainID = domainEmailName;
                } else  {
                    SharedPreferences pref = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit1 = pref.edit();
                    edit1.putString("cur_domain_email_name", "");
                    edit1.commit();
                    Cache.emailDomainID = "";
                }

                SharedPreferences PULSE_prefs = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit1 = PULSE_prefs.edit();
                if (dmap.get("private_chat_setting") != null) {
                    // Concatenating with "" stores the value's string form whatever type the map
                    // holds.
                    String privateSetting = dmap.get("private_chat_setting") + "";
                    edit1.putString("private_chat_setting", privateSetting);
                    Engage.privateChatSettings = privateSetting;
                }

                if (dmap.get("team_chat_setting") != null) {
                    String teamSetting = dmap.get("team_chat_setting") + "";
                    edit1.putString("team_chat_setting", teamSetting);
                    Engage.teamChatSettings = teamSetting;
                }
                if(dmap.get("msg_settings") != null){
                    String msgSettings = dmap.get("msg_settings") + "";
                    // Boolean.parseBoolean treats anything but "true", ignoring case, as false; an
                    // absent key also disables the setting.
                    edit1.putBoolean("msg_settings", Boolean.parseBoolean(msgSettings));
                    Engage.isAckSettingsEnable = Boolean.parseBoolean(msgSettings);
                }else{
                    edit1.putBoolean("msg_settings",false);
                    Engage.isAckSettingsEnable = false;
                }
                if(dmap.get("enable_mobile_pin") != null){
                    String pinCodeFlag = (String) dmap.get("enable_mobile_pin");
                    if(pinCodeFlag!=null)
                    {
                        // The PIN is required only for the exact string "true"; the same flag is
                        // passed to Utility.updateLocalPinCodeFlag.
                        edit1.putBoolean("pin_required" ,pinCodeFlag.equals("true"));
                        Utility.updateLocalPinCodeFlag((pinCodeFlag.equals("true")),context);
                        edit1.putBoolean("ENTER_PIN_SHOWN", PULSE_prefs.getBoolean("ENTER_PIN_SHOWN", false));
                        edit1.commit();
                    }
                }
                if(dmap.get("integrations") != null)
                {
                    // integrations must be a map whose "integration" entry is a list; the list is
                    // handed to IntegrationUserSyncThread on its own thread, and this method does
                    // not wait for it.
                    HashMap hmap1 = (HashMap) dmap.get("integrations");
                    ArrayList vector = (ArrayList) hmap1.get("integration");
                    IntegrationUserSyncThread integrationThread = new IntegrationUserSyncThread(vector);
                    integrationThread.start();
                }
            }
            // login_time_pref reads -1 when it was never written; only then is it set, to now plus
            // 86400000 ms (24 hours), so later logins keep the first trigger time.
            long premiumTime = OC_prefs.getLong("login_time_pref", -1);
            if(premiumTime == -1){
                setPremiumTriggerTime(context,86400000L);
            }
            Engage.felixId = felixId;
            Engage.myName = Engage.myFullName = (String) hmap.get("name");
            Engage.myMentionName = "@" + (String) hmap.get("user_mention");
            // edit is the PULSE_PREF editor opened near the top; the puts from here on are written
            // by the commit further down.
            Cache.getInstance().photoShape = 2;
            edit.putInt("photo_shape", Cache.getInstance().photoShape);
            if(Engage.myUser.customStatus == null) {
                Engage.myUser.customStatus = "";
            }
            Engage.myCustomStatus = Engage.myUser.customStatus;
            Engage.customStatusModel = Engage.myUser.customStatusModel;
            // The push target starts unset on port 8089. A non-blank push_secondary_url of the
            // form "host:port" fills the secure pair and, when the port part is not blank, makes
            // it the target; for "host:443" the target becomes host on port 443.
            Engage.pushUrl = null;
            Engage.pushPort = 8089;
            if (hmap.containsKey("push_secondary_url")) {

                String arrPushUrl = (String) hmap.get("push_secondary_url");
                if (null != arrPushUrl && arrPushUrl.trim().length() > 0) {
                    String[] arr = arrPushUrl.split(":");
                    Engage.securePushUrl = arr[0];
                    String port = arr[1];
                    if (null != port && port.trim().length() > 0) {
                        Engage.securePushPort = Integer .parseInt(port);
                        Engage.pushUrl = Engage.securePushUrl;
                        Engage.pushPort = Engage.securePushPort;
                    }
                }
            }
            // socket_uri always fills the unsecure pair, with 8089 for a blank port, and becomes
            // the target only if no target was chosen or the chosen port is still 8089, so a
            // secure port of 8089 is replaced too. A value like "host" or "host:" throws at
            // arr[1], because split drops trailing empty strings; only a blank port such as "host:
            // " reaches the trim check.
            String arrPushUrl = (String) hmap.get("socket_uri");
            if (null != arrPushUrl && arrPushUrl.trim().length() > 0) {
                String[] arr = arrPushUrl.split(":");
                Engage.unsecurePushUrl = arr[0];
                String port = arr[1];
                if (null != port && port.trim().length() > 0) {
                    Engage.unsecurePushPort = Integer
                            .parseInt(port);
                } else {
                    Engage.unsecurePushPort = Integer.parseInt("8089");
                }
                if (Engage.pushUrl == null || Engage.pushPort == 8089) {
                    Engage.pushUrl = Engage.unsecurePushUrl;
                    Engage.pushPort = Engage.unsecurePushPort;
                }
            }
            // Login id and password stay blank in preferences; they are passed to
            // Utility.storeEncryptedValuesInDB further down instead.
            edit.putString("login_id", "");
            edit.putString("password", "");
            edit.putString("domain", Engage.domain);
            edit.putString("session_id", Engage.sessionId);
            edit.putString("felix_id", Engage.felixId);
            edit.putString("my_name", Engage.myFullName);
            edit.putString("server_url", Engage.url);
            edit.putString("push_url", Engage.pushUrl);
            edit.putInt("push_port", Engage.pushPort);

            edit.putBoolean("last_logged_in", false);
            edit.putString("about_me", Engage.myUser.aboutMe);
            edit.putString("my_status", Engage.myCustomStatus);
            edit.putString("my_custom_status", Utility.gson.toJson(Engage.customStatusModel));
            edit.putBoolean("user_type", Engage.isAdmin);
            edit.putString("my_user_type", Engage.myUser.userType);
            if(mFirebaseCrashlytics != null){
                mFirebaseCrashlytics.setUserId(Engage.felixId);
                mFirebaseCrashlytics.setCustomKey("domain", Engage.domain + '.' + Engage.url);
            }
            // Stores the first MOBILE_HOME or MOBILE_WORK number that is non-blank. The loop stops
            // at that entry even if the number contains "null", in which case no number is stored.
            if (Engage.myUser.phone != null && Engage.myUser.phone.size() > 0)
            {
                for (int i = 0; i < Engage.myUser.phone.size(); i++)
                {
                    if(Engage.myUser.phone.get(i).phoneNumber != null)
                    {
                        if (Engage.myUser.phone.get(i).phoneType.equalsIgnoreCase("MOBILE_HOME")
                                || Engage.myUser.phone.get(i).phoneType.equalsIgnoreCase("MOBILE_WORK"))
                        {
                            if(Engage.myUser.phone.get(i).phoneNumber.trim().length() > 0)
                            {
                                String phone_number = Engage.myUser.phone.get(i).phoneNumber;
                                if(!phone_number.equalsIgnoreCase("null") && !phone_number.contains("null")){
                                    edit.putString("my_mobile_no", Engage.myUser.phone.get(i).phoneNumber);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            edit.putString("my_profile_url", Engage.myUser.imageUrl);
            edit.putString("self_presence", "Online");
            edit.commit();
            Cache.getInstance().storeMyLastKnownPresence(edit, "Online");
            // setURLs reloads domain, session and push values from PULSE_PREF through the running
            // PushService, so it has to follow the commit above to see this login's values.
            setURLs();
            String m = (String) hmap.get("email");
            if (m != null && m.trim().length() != 0) {
                // Stored under the key "my email", with a space, which is the key restoreMyUser
                // and fetchContactsFromAddressBook read.
                edit.putString("my email", m);
                Engage.myUser.emailId = m;
                edit.commit();
            }
            Utility.storeEncryptedValuesInDB(Engage.loginId, Engage.password, context);
            // All table work runs under Cache.lock with one writable handle. A new user gets the
            // conversation, message, team, colleague, status and GIF tables wiped; the same user
            // has the stored tables loaded into the caches, custom statuses only when none are
            // cached. Both paths call Cache.setDataAvailable(true). An exception is printed and
            // login continues; the handle is closed in finally.
            SQLiteDatabase database = null;
            try {
            	synchronized (Cache.lock) {
            		database = (new DBManager(context)).getWritableDatabase();
            		if(Engage.userChanged){
                        // The filter is reset for a new user and committed here, so the read of
                        // messenger_filter after this block sees the "show all" value.
                        edit.putString("messenger_filter", context.getResources().getString(R.string.str_show_all));
                        edit.commit();
            			MAConversationTable.deleteRecord(database);
            			MAMessagesTable.deleteRecord(database);
            			MATeamsTable.deleteRecord(database);
            			FollowingColleaguesTable.deleteColleagues(database);
            			CustomStatusTable.deleteAllStatusEntries(database);
            			Utility.clearGContacts(context);
            			Utility.clearLinkedinContacts(context);
                        Cache.setDataAvailable(true);
            			MARecentGifTable.deleteRecord(database);
                        Utility.resetUserPreferences(context);
                    }else{
                    	FollowingColleaguesTable.loadToCache(database);
                    	MATeamsTable.loadToCache(database);
                        MAConversationTable.loadToCache(database,context);
                        if(Cache.customStatusOptions.isEmpty()) {
                            CustomStatusTable.loadStatusdbtoCache(database);
                        }
                        Cache.setDataAvailable(true);
                        resetPrefs(context);
                    }
            	}
            }catch (Exception e) {
				e.printStackTrace();
			}finally {
                if(database != null){
                    database.close();
                }
            }

            MAColleaguesCache.getInstance().addColleaguetoMaster(Engage.myUser);

            // Chooses the first inbox request by the stored filter: the unread-only value requests
            // only unread conversations, and anything else, including the default, requests all of
            // them.
            String messengerfilter = OC_prefs.getString("messenger_filter", context.getResources().getString(R.string.str_show_all));

            if (messengerfilter.equalsIgnoreCase(context.getResources().getString(R.string.str_unread_only)))
                RequestUtility.sendOCGetUnreadConversationsRequest(iCacheModifiedListener,
                        0,context,"0",false,OCCache.responseHandler);
            else
                RequestUtility.sendOCGetConversationsRequest(iCacheModifiedListener,
                        0,context,"0",OCCache.responseHandler);

            Cache.inboxRequestResponse = 1;
            OCRequestUtility.sendOCColleaguesTeamsRequest(iCacheModifiedListener,context, 2);
            // The address book is read only when the list is empty, so repeated logins in one
            // process reuse the earlier read.
            if(MAColleaguesCache.getInstance().addressBookcolleaguesList.isEmpty()){
                MAColleaguesCache.getInstance().addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(context);
            }

            // PushService.getPushService() is dereferenced without a check, so the service must be
            // running when a login reply arrives.
            SharedPreferences s = PushService.getPushService().getSharedPreferences(
                    Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = s.edit();
            editor.putBoolean("can_send_fb_event", false);
            editor.commit();
            Utility.setPasscodeScreen(context);
            // Moves loginRequestSend from 0, set by login() before the request, to 1; login()
            // sends again only while it is -1.
            if (Cache.loginRequestSend == 0) {
                Cache.loginRequestSend = 1;
            }
            return true;
        }

        return false;
    }



    /**
     * Posts the summary notification under id R.layout.chat_main_layout, replacing any earlier
     * one. Above one unread conversation the text is the count; otherwise it is contentText with
     * tags decoded. Expanded lines come from unread important conversations first, then other
     * unread ones, each list sorted by update time first. pii opens the app on tap and ii is
     * broadcast on dismissal.
     */
    public static void  createNotification(Context context,
                                           String contentText, PendingIntent pii, Intent ii,boolean shouldVibrate) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(Utility.getApplicationName(context));    //for setting the notification title
        mBuilder.setSmallIcon(R.drawable.oc_app_icon);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(Utility.getApplicationName(context));
        if(ConversationCache.getInstance().convUnreadCount > 1){
            mBuilder.setContentText("You have "+MAConversationCache.convUnreadCount+" unread conversations.");
            inboxStyle.setSummaryText("You have "+MAConversationCache.convUnreadCount+" unread conversations.");
        }else{
            mBuilder.setContentText(Utility.decodeTags(contentText));
            inboxStyle.setSummaryText("You have "+MAConversationCache.convUnreadCount+" unread conversation.");
        }
        if(MAConversationCache.unreadConvList != null && MAConversationCache.unreadConvList.size() > 0){
            MAConversationCache.getInstance().sortUnreadConversationsByUpdatedTime();
        }
        if(MAConversationCache.unreadImportnatConvList != null && MAConversationCache.unreadImportnatConvList.size() > 0){
            MAConversationCache.getInstance().sortImportantUnreadConversationsByUpdatedTime();
        }
        // Lines read "sender: message"; conversations without a last message or sender are
        // skipped, and the loop stops after index 5, so at most six entries are looked at and at
        // most six lines added. The inbox style is attached only when at least one line was added.
        Vector tempList = new MModelVector();
        tempList.addAll(MAConversationCache.unreadImportnatConvList);
        tempList.addAll(MAConversationCache.unreadConvList);
        boolean shouldRender = false;
        for(int i = 0;i<tempList.size();i++){
            MConversation convModel = (MConversation) tempList.get(i);
            if(convModel!=null && convModel.lastMessage!=null && convModel.lastMessage.fromUserName != null){
                inboxStyle.addLine(convModel.lastMessage.fromUserName+": "+convModel.lastMessage.toString());
                shouldRender = true;
            }
            if(i == 5){
                break;
            }
        }
        if(shouldRender)
            mBuilder.setStyle(inboxStyle);
        mBuilder.setContentIntent(pii);
        mBuilder.setAutoCancel(true);
        mBuilder.setLights(Color.GREEN, 300, 1000);
        PendingIntent deletePending = PendingIntent.getBroadcast(context, 0, ii, PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setDeleteIntent(deletePending);
        Notification finalNotification = mBuilder.build();
        // The custom sound chosen in settings is copied to Cache.notifSoundPath, which the
        // four-argument vibrateOrPlaySound reads when picking a sound.
        SharedPreferences settings = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME,Context.MODE_PRIVATE);
        String notifSoundPath = settings.getString("notification_sound_uri",null);
        Cache.notifSoundPath = notifSoundPath;
        if(shouldVibrate) {
            finalNotification = vibrateOrPlaySound(context,finalNotification);
        }
        else{
            // Without vibration, defaults is cleared so no default sound, vibration or lights
            // apply; the custom green light and FLAG_SHOW_LIGHTS still do.
            finalNotification.defaults = 0;
        }
        finalNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        mNotificationManager.notify(R.layout.chat_main_layout, finalNotification);
    }


    /**
     * Moves a channel to a new id by copying the live name, description, sound, audio attributes,
     * importance and light settings, deleting the old id and creating the new one. Reading from
     * the registered channel keeps any changes the user made to those settings. oldChannelId must
     * exist, since the channel is dereferenced without a check; deleteNotificationChannel checks
     * this first. Requires API 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNewChannelFromOldValues(String oldChannelId,String newChannelId,NotificationManager nm){
        NotificationChannel oldChannel  = nm.getNotificationChannel(oldChannelId);

        CharSequence name = oldChannel.getName();
        String description = oldChannel.getDescription();
        AudioAttributes audioAttributes = oldChannel.getAudioAttributes();
        Uri sound = oldChannel.getSound();
        int importance = oldChannel.getImportance();
        int color=oldChannel.getLightColor();
        boolean showLight = oldChannel.shouldShowLights();
        nm.deleteNotificationChannel(oldChannel.getId());
        NotificationChannel notificationChannel = new NotificationChannel(newChannelId, name, importance);
        notificationChannel.setDescription(description);
        notificationChannel.enableLights(showLight);
        notificationChannel.setLightColor(color);
        notificationChannel.setSound(sound,audioAttributes);
        nm.createNotificationChannel(notificationChannel);
        Log.d(TAG, "Creating new Channels from old values old- "+oldChannelId+" new - "+newChannelId );
    }

    /**
     * Moves each of the three "_2" chat channels that exists back to its "_1" id through
     * createNewChannelFromOldValues, keeping the user's settings. Absent channels are skipped, and
     * an exception stops the remaining moves and is only printed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void deleteNotificationChannel(Context context) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm.getNotificationChannel("private_chat_2") != null) {
                createNewChannelFromOldValues("private_chat_2", "private_chat_1", nm);
            }
            if (nm.getNotificationChannel("team_chat_2") != null) {
                createNewChannelFromOldValues("team_chat_2", "team_chat_1", nm);
            }
            if (nm.getNotificationChannel("imp_chat_2") != null) {
                createNewChannelFromOldValues("imp_chat_2", "imp_chat_1", nm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the three chat channels used by CreateCustomNotification. Team and private sounds
     * come from team_sound or colleague_sound if set, else a non-empty notification_sound_uri,
     * else the bundled notifier sound; important messages always use the bundled important sound.
     * Vibration follows notify_vibrate, default true. The platform keeps the sound and vibration
     * of a channel id that already exists, so these preference values take effect when an id is
     * first created. Requires API 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void buildNotificationChannels(Context context,NotificationManager nm){

        //Notification Channel Code

        String SOUNDPATH = "android.resource://"
                + context.getPackageName() + "/"
                + R.raw.notifier;
        String SOUNDPATH1 = "android.resource://"
                + context.getPackageName() + "/"
                + R.raw.important;
        SharedPreferences settings = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME,Context.MODE_PRIVATE);

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                .build();
        Uri mSound = Uri.parse(SOUNDPATH);
        Boolean vibrate = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME,Context.MODE_PRIVATE)
                .getBoolean("notify_vibrate", true);
        //Team chat
        String teamChatName = context.getString(R.string.team_chat_name);
        String teamChatDescription = context.getString(R.string.team_chat_desc)+context.getString(R.string.app_name);
        Uri nsound;
        String notification_sound_uri = settings.getString("notification_sound_uri",null);
        if(notification_sound_uri != null && !notification_sound_uri.equals("")){
            nsound = Uri.parse(notification_sound_uri);
        }else{
            nsound = Uri.parse(SOUNDPATH);
        }
        String team_sound = settings.getString("team_sound",null);
        Uri tsound;
        if(team_sound != null) {
            tsound = Uri.parse(team_sound);
        }else{
            tsound = nsound;
        }
        teamChatChannel = new NotificationChannel("team_chat_2", teamChatName, NotificationManager.IMPORTANCE_DEFAULT);
        teamChatChannel.setDescription(teamChatDescription);
        teamChatChannel.enableLights(true);
        teamChatChannel.setLightColor(Color.GREEN);
        teamChatChannel.setSound(tsound,attributes);
        teamChatChannel.enableVibration(vibrate);
        //Private chat
        String privateChatName = context.getString(R.string.private_chat_name);
        String privateChatDescription = context.getString(R.string.private_chat_desc)+context.getString(R.string.app_name);
        String colleague_sound = settings.getString("colleague_sound",null);
        Uri csound;
        if(colleague_sound != null) {
            csound = Uri.parse(colleague_sound);
        }else{
            csound = nsound;
        }
        privateChatChannel2 = new NotificationChannel("private_chat_2", privateChatName, NotificationManager.IMPORTANCE_DEFAULT);
        privateChatChannel2.setDescription(privateChatDescription);
        privateChatChannel2.enableLights(true);
        privateChatChannel2.setLightColor(Color.GREEN);
        privateChatChannel2.setSound(csound,attributes);
        privateChatChannel2.enableVibration(vibrate);
        //Important chat
        String importantChatName = context.getString(R.string.imp_chat_name);
        String importantChatDescription = context.getString(R.string.imp_chat_desc)+context.getString(R.string.app_name);
        Uri impSound = Uri.parse(SOUNDPATH1);
        importantChatChannel2 = new NotificationChannel("imp_chat_2", importantChatName, NotificationManager.IMPORTANCE_DEFAULT);
        importantChatChannel2.setDescription(importantChatDescription);
        importantChatChannel2.enableLights(true);
        importantChatChannel2.setLightColor(Color.GREEN);
        importantChatChannel2.setSound(impSound,attributes);
        importantChatChannel2.enableVibration(vibrate);
        // Without a NotificationManager the channel objects are still built and kept in the static
        // fields but not registered.
        if(nm != null) {
            nm.createNotificationChannel(teamChatChannel);
            nm.createNotificationChannel(privateChatChannel2);
            nm.createNotificationChannel(importantChatChannel2);
        }
    }

    /**
     * Removes a conversation from both the conversation and team caches and tables, using the same
     * id for both. The caches change first and unconditionally; a database error is printed and
     * leaves the rows in place. The handle is opened and closed inside Cache.lock.
     */
    public static void deleteConv(Context context, String convId) {
        ConversationCache.getInstance().removeConversation(convId);
        TeamsCache.getInstance().removeTeam(convId);

        SQLiteDatabase database = null;

        synchronized (Cache.lock)
        {
            try
            {
                database = (new DBManager(context)).getWritableDatabase();
                MAConversationTable.deleteRecord(database, convId);
                MATeamsTable.deleteRecord(database, convId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (database != null)
                    database.close();
            }
        }
    }

    /**
     * Builds out-of-network contacts from the address book's email rows, where data1 holds the
     * address. Rows come ordered with names lacking "@" first, then by name and address ignoring
     * case. Blank addresses and the user's own address (trimmed, compared case-sensitively) are
     * dropped. Every kept contact is also added to the master colleague cache. An exception, such
     * as a null cursor or name, is printed and the contacts gathered so far are returned.
     */
    public static MModelVector fetchContactsFromAddressBook(Activity activity) {
        String myEmail = activity.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("my email", "");
        MModelVector contacts = new MModelVector();
        HashSet<String> emailSet = new HashSet<>();
        ContentResolver contentResolver = activity.getContentResolver();
        String[] projection = {"_id", "display_name", "photo_id", "data1", "photo_thumb_uri"};
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                "data1 NOT LIKE ''", null,
                "CASE WHEN display_name NOT LIKE '%@%' THEN 1 ELSE 2 END, display_name, data1 COLLATE NOCASE");
        try {
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String email = cursor.getString(3);
                    String photoUri = cursor.getString(4);
                    // Skip duplicate, empty and own email addresses
                    if (emailSet.add(email.toLowerCase()) && email.trim().length() != 0 && !email.trim().equals(myEmail)) {
                        EngageUser user = new EngageUser(id, name.trim());
                        user.emailId = email;
                        user.imageUrl = photoUri;
                        user.userType = "Addressbook";
                        user.isOutOfNetwork = true;
                        contacts.add(user);
                        MAColleaguesCache.addColleaguetoMaster(user);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Sends only while PushService.isRunning, passing the running service as the request's first
     * argument; otherwise the call does nothing.
     */
    public static void sendTeamDetailsRequest(MConversation mo, Context c) {
        if (PushService.isRunning) {
            RequestUtility.sendTeamDetailsRequest(PushService.getPushService(), mo, c, false);
        }
    }

    public static void markChatDataStale() {
        Log.d(TAG, "markChatDataStale() : BEGIN ");
        ConversationCache.getInstance().markConversationsStale();
        Log.d(TAG, "markChatDataStale() : END ");
    }

    /**
     * Starts a login from stored encrypted credentials, only when Cache.loginRequestSend is -1 and
     * the network is up; otherwise it just logs. It clears the cache, posts the progress dialog to
     * the main looper so it may be called from any thread, refreshes Engage.password and
     * Engage.loginId, and sets loginRequestSend to 0 before sending, so later calls do nothing
     * until it returns to -1. fragmentActivity may be null, which skips the dialog.
     */
    public static void login(Context context, ICacheModifiedListener listener,
                             FragmentActivity fragmentActivity){
        Activity myActivity = fragmentActivity;
        String loginId;
        if (Cache.loginRequestSend == -1) {
            if (!Utility.isNetworkAvailable(context)) return;

            clearCache();
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity is checked again on the main thread, since it may have closed
                    // between posting and running.
                    if (myActivity != null && UiUtility.isActivityAlive(myActivity)
                            && myActivity instanceof OfficeChatBaseActivity) {
                        ((OfficeChatBaseActivity) myActivity).showProgressDialog();
                    }
                }
            });

            String epwd = Engage.password;
            String elogin = Engage.loginId;
            // The stored values are decrypted and encrypted again under the same keys, and the
            // encrypted forms become Engage.password and Engage.loginId; the plain login id goes
            // to sendLoginRequest, which decrypts the password itself.
            String pwd = EncryptDecryptUtility.getDecryptedValue("password_key", context);
            epwd = EncryptDecryptUtility.getEncryptedValue("password_key", pwd, context);
            Engage.password = epwd;
            loginId = EncryptDecryptUtility.getDecryptedValue("login_key", context);
            elogin = EncryptDecryptUtility.getEncryptedValue("login_key", loginId, context);
            Engage.loginId = elogin;
            Cache.loginRequestSend = 0;
            sendLoginRequest(loginId, context,listener);
            loadAppsFromDB(context);
        }

        Log.d(TAG, "login() : END");
    }

    /**
     * Does nothing for a null context or while last_logged_in is true, which is also its value
     * when never written. With network, a running PushService and a stored presence other than
     * "Offline", it resubscribes over HTTP if push is not subscribed, and requests colleague
     * presence when isReconnect is set and an activity is given.
     */
    public static void refresh(final Context context, final BaseActivity activity, Handler handler,
                               IRefreshListener listener) {
        Log.d(TAG, "refresh(): BEGIN");
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
            String selfPresence = prefs.getString("last_known_presence_status", "Offline");
            boolean logout = prefs.getBoolean("last_logged_in", true);
            Log.d(TAG, "refresh(): logout " + logout);
            if (!logout) {
                if (Utility.isNetworkAvailable(context)) {
                    Log.d(TAG, "refresh(): OCService.getPushService() " + PushService.getPushService());
                    Log.d(TAG, "refresh(): selfPresence " + selfPresence);
                    if (PushService.getPushService() != null && !selfPresence.equals("Offline")) {
                        if (!Cache.isPushSubscribedSuccessfully) {
                            Utility.handleSuscribeOverHTTP();
                        }
                        Log.d(TAG, "refresh(): success true");
                        boolean isReconnect = prefs.getBoolean("isReconnect", false);
                        Log.d(TAG, "refresh(): isReconnect " + isReconnect);
                        if (activity != null && isReconnect) {
                            Log.d(TAG, "refresh(): act " + activity);
                            RequestUtility.sendColleaguesPresenceRequest(activity, OCCache.responseHandler);
                        }
                    }
                } else {
                    Log.d(TAG, "refresh(): No Network!!");
                    // Try again once after a delay
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (Utility.isNetworkAvailable(context)) {
                                if (PushService.getPushService() != null) {
                                    if (!Cache.isPushSubscribedSuccessfully) {
                                        Utility.handleSuscribeOverHTTP();
                                    }
                                    Log.d(OCUtility.TAG, "refresh(): success -- 2true");
                                    boolean isReconnect = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE)
                                            .getBoolean("isReconnect", false);
                                    if (activity != null && isReconnect) {
                                        RequestUtility.sendColleaguesPresenceRequest(activity, OCCache.responseHandler);
                                    }
                                }
                            } else if (activity != null) {
                                UiUtility.isActivityAlive(activity);
                            }
                        }
                    }, 5000L);
                }
            }
        }
        Log.d(TAG, "refresh(): END");
    }

    /**
     * Clears device_wiped_out and device_disabled in PULSE_PREF; handleLoginResponse calls it when
     * the same user logs in again.
     */
    public static void resetPrefs(Context c) {
        SharedPreferences OC_prefs = c.getSharedPreferences(Constants.PULSE_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = OC_prefs.edit();
        edit.putBoolean("device_wiped_out", false);
        edit.putBoolean("device_disabled", false);
        edit.commit();
    }
    /**
     * Takes the plain login id from the caller and decrypts the stored password itself before
     * handing both to OCRequestUtility; the device id and token are written to the log at warning
     * level first.
     */
    public static void sendLoginRequest(String loginKey, Context c, ICacheModifiedListener cacheListener) {
        Log.d(TAG, "sendLoginRequest() :: BEGIN ");

        String pwd = EncryptDecryptUtility.getDecryptedValue("password_key", c);
        Log.w("U", "sendLoginRequest() Device ID:"+ Utility.getDeviceId(c));
        Log.w("U", "sendLoginRequest() Device token:"+ Utility.getDeviceToken(c));
        OCRequestUtility.sendOCLoginRequest(cacheListener,c,loginKey,pwd);


        Log.d(TAG, "sendLoginRequest() :: END ");
    }
    public static void loadAppsFromDB(Context context){
        Log.d(TAG, "loadAppsFromDB() :: BEGIN ");
        Log.d(TAG, "loadAppsFromDB() :: END ");
    }
    public static void loadCredentials(SharedPreferences prefs, Context context) {
        Log.d(TAG, "loadCredentials() : BEGIN");
        Engage.domain= prefs.getString("domain", "");
        Engage.isAdmin = prefs.getBoolean("user_type", false);
        Engage.sessionId = prefs.getString("session_id", "");
        Engage.felixId = prefs.getString("felix_id", "");
        Engage.myFullName = Utility.decodeFullName(prefs.getString("my_name", ""));
        Engage.myName = Engage.myFullName;
        Engage.url = prefs.getString("server_url", "");
        Engage.completeUrl = "https://" + Engage.domain + "." + Engage.url;
        Engage.pushUrl = prefs.getString("push_url", "");
        Log.d(TAG, "loadCredentials() : pushUrl " + Engage.pushUrl);
        Engage.pushPort = prefs.getInt("push_port", 8089);
        Engage.loginUrl = "https://" + Engage.domain + "." + Engage.url
                + "login.json";
        Engage.teamChatSettings = prefs.getString("team_chat_setting", "U");
        Engage.teamCreationSettings = prefs.getString("adhoc_group_create_permission",Constants.ANY_DOMAIN_USER);
        Engage.inviteOtherEmployeesAccess = prefs.getString("invitation_privacy", "A");
        Engage.isAckSettingsEnable = prefs.getBoolean("msg_settings",false);
        Engage.isDomainUpgrade = prefs.getBoolean("show_upgrade", false);
        Engage.isGIFEnabled = prefs.getBoolean("is_gif_enabled",true);
        Engage.canExternalShare = prefs.getBoolean("can_external_share",true);
        Engage.privateChatSettings = prefs.getString("private_chat_setting", "U");



        // Get myUser
        if(Engage.myUser == null) {
            Engage.myUser = MAColleaguesCache.getInstance().getColleague(Engage.felixId);
            if (Engage.myUser == null) {
                Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                MAColleaguesCache.getInstance().addColleaguetoMaster(Engage.myUser);
            }
        }
        String auto_lock = prefs.getString("auto_destruct_value", "n");
        if (auto_lock != null && auto_lock.equalsIgnoreCase("n")) {
            Engage.autoDestruct = false;
        } else {
            Engage.autoDestruct = true;
        }
        restoreMyUser(context);
        Log.d(TAG, "loadCredentials() : Engage.myUser " + Engage.myUser);

        Utility.hasFingerPrintHardwareSupport(context);

        Log.d(TAG, "loadCredentials() : END");
    }

    public static void setURLs() {
        Log.d(TAG, "SetURLs() :: BEGIN ");
        if (PushService.getPushService() != null) {
            Context c = PushService.getPushService().getApplicationContext();
            SharedPreferences prefs = c.getSharedPreferences(
                    Constants.PULSE_PREF, Context.MODE_PRIVATE);
            Engage.domain= prefs.getString("domain", "");
            Engage.sessionId = prefs.getString("session_id", "");
            Engage.felixId = prefs.getString("felix_id", "");
            Engage.myFullName = Utility.decodeFullName(prefs.getString("my_name", ""));
            Engage.myName = Engage.myFullName;
            Engage.url = prefs.getString("server_url", "");
            Engage.completeUrl = "https://" + Engage.domain + "." + Engage.url;
            Engage.pushUrl = prefs.getString("push_url", "");
            Log.d(TAG, "SetURLs() : pushUrl " + Engage.pushUrl);
            Engage.pushPort = prefs.getInt("push_port", 8089);
            Engage.loginUrl = "https://" + Engage.domain + "." + Engage.url
                    + "login.json";
            if (Engage.myUser == null) {
                Engage.myUser = new EngageUser(Engage.felixId, Engage.myFullName);
                Log.d(TAG, "SetURLs() : OfficeChat.myUser " + Engage.myUser);
            }
            restoreMyUser(PushService.getPushService().getApplicationContext());
        }
        Constants.JSON_GET_URL = "https://" + Engage.domain + "." + Engage.url
                + "/api/";
        Constants.JSON_UPDATE_NOTIFICATION_SETTINGS = Constants.JSON_GET_URL
                + "users/notifications/save_settings.json";
        Constants.JSON_GET_NOTIFICATION_SETTINGS = Constants.JSON_GET_URL
                + "users/notifications/get_settings.json";
        Constants.setApiUrls();
        Log.d(TAG, "SetURLs() :: END ");
    }

    /**
     * Fills Engage.myUser's email, about text and HD image URL from PULSE_PREF and restores
     * Engage.customStatusModel from its stored JSON; an empty or missing entry sets it to null,
     * and malformed JSON makes Gson throw. Engage.myUser must already be set, as it is
     * dereferenced without a check.
     */
    public static void restoreMyUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PULSE_PREF, Context.MODE_PRIVATE);
        Engage.myUser.emailId = prefs.getString("my email", "");
        new Phone(prefs.getString("my_mobile_no", ""), "MOBILE_WORK");
        Engage.myUser.aboutMe = prefs.getString("about_me", "");
        String imageUrl = prefs.getString("my_profile_url", "");
        Engage.myUser.imageUrl = Utility.convertToHDImage(imageUrl);

        String jsonString = prefs.getString("my_custom_status","");
        if(jsonString != null && !jsonString.isEmpty()){
            Engage.customStatusModel = Utility.gson.fromJson(jsonString, CustomStatusModel.class);
        }else{
            Engage.customStatusModel = null;
        }
    }

    /**
     * Stores is_active as push_notification_pref and, only when the value changed, starts a
     * registration or unregistration intent aimed at the com.google.android.gsf package.
     * Boolean.valueOf accepts "true" in any case and reads everything else as false. A
     * registration needs a non-blank c2dm_id and also clears login_clicked. The map goes to
     * Utility.updateNotificationResponse whether or not is_active was present.
     */
    public static void saveNotificationSettingsPrefsFromResponse(HashMap map, SharedPreferences prefs,
                                                                 SharedPreferences.Editor editor, Context context,
                                                                 Handler handler) {
        if (map.get("is_active") != null) {
            boolean isActive = Boolean.valueOf((String) map.get("is_active"));
            boolean wasActive = prefs.getBoolean("push_notification_pref", true);
            editor.putBoolean("push_notification_pref", isActive);
            editor.commit();
            if (wasActive != isActive) {
                if (isActive) {
                    SharedPreferences pulsePrefs = context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                    Intent registerIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                    registerIntent.setPackage("com.google.android.gsf");
                    registerIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    if (pulsePrefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID").trim().length() > 0) {
                        registerIntent.putExtra("sender", pulsePrefs.getString("c2dm_id", "YOUR_GCM_SENDER_ID"));
                        SharedPreferences.Editor pulseEditor = pulsePrefs.edit();
                        pulseEditor.putBoolean("login_clicked", false);
                        pulseEditor.commit();
                        context.startService(registerIntent);
                        Log.d(TAG, " Email Id :: YOUR_GCM_ACCOUNT_ID");
                    }
                } else {
                    context.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("self_presence", "Offline");
                    Intent unregisterIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
                    unregisterIntent.setPackage("com.google.android.gsf");
                    unregisterIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    context.startService(unregisterIntent);
                }
            }
        }
        Utility.updateNotificationResponse(map, editor);
    }

    /**
     * Stores an absolute trigger time in login_time_pref: now plus nextLoginTime milliseconds, so
     * 86400000 lands one day after the call.
     */
    public static void setPremiumTriggerTime(Context context,long nextLoginTime) {
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.PULSE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("login_time_pref", System.currentTimeMillis()+nextLoginTime);
        edit.commit();
    }

    /**
     * Status bar coloring needs API 21; older devices keep the default.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint the color.
     */
    public static void setStatusBarColor(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.theme_color));
        }
    }


    /**
     * The referenced BaseActivity, if still alive, is finished with result 1020. LoginScreen is
     * then started in a cleared task only if that activity exists and is not minimized; while the
     * app is in the background nothing is launched. instance must refer to a BaseActivity, as it
     * is cast without a check.
     */
    public static void showLoginScreen(String tag, SoftReference instance){
        if (instance != null && instance.get() != null) {
            Log.d(tag, "showLoginScreenUI() : RESULT_FORCE_LOGOUT");
            ((BaseActivity) instance.get()).setResult(1020);
            ((BaseActivity) instance.get()).finish();
        }

        if (instance == null || instance.get() == null || ((BaseActivity) instance.get()).isMinimaized()) {
            Log.d(tag, "showLoginScreenUI() : app is minimized / in background");
        } else {
            Log.d(tag, "showLoginScreenUI() : launch LoginScreen");
            Intent loginIntent = new Intent((Context) instance.get(), LoginScreen.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ((BaseActivity) instance.get()).startActivity(loginIntent);

        }
    }

    /**
     * Decodes an image file at half width and height, so a 4000x3000 photo becomes a 2000x1500
     * bitmap with a quarter of the pixels. The first pass with inJustDecodeBounds only reads the
     * header into o; the file is then reopened because the first stream has been consumed. Any
     * failure, including OutOfMemoryError caught as Throwable, returns null.
     */
    public static Bitmap getDrawableFromPath(String path) {
        Bitmap bitmap = null;
        FileInputStream in = null;

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();

            o.inJustDecodeBounds = true;
            o.inPurgeable = true;
            //noinspection deprecation
            o.inInputShareable = true;

            File f = new File(path);
            in = new FileInputStream(f);

            BitmapFactory.decodeStream(in, null, o);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inSampleSize = 2;// Scale
            options.inTempStorage = new byte[16384];
            in = new FileInputStream(f);

            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


    /**
     * Returns a square Drawable cropped from the center of the half-size decoded image, with sides
     * of convertPixelToDP(context, 200). The source bitmap is recycled once the thumbnail exists;
     * a failed decode returns null.
     */
    public static Drawable getImageThumbnail(String path, Activity context) {
        Bitmap d = getDrawableFromPath(path);
        if (d != null) {
            int h = d.getHeight();
            int w = d.getWidth();

            int mImageViewSize = Utility.convertPixelToDP(context, 200);
            Bitmap thumbnails = ThumbnailUtils.extractThumbnail(d, mImageViewSize,
                    mImageViewSize);
            Drawable bmpDrwbl = new BitmapDrawable(context.getResources(),thumbnails);
            d.recycle();

            return bmpDrwbl;
        }

        return null;
    }

    /**
     * Picks a small preview by fileType: 10001 looks the path up in MediaStore images, 10002
     * returns the share_video drawable, and any other value returns the icon FileUtility picks for
     * the path's extension. An image found in MediaStore yields its MINI_KIND thumbnail; one not
     * found is decoded from the file and cropped to a square of convertPixelToDP(context, 120).
     * The cursor is closed on both paths.
     */
    public static Bitmap getMiniThumbnail(ContentResolver resolver, String path, int fileType, Context context) {
        if (fileType != 10001) {
            if (fileType != 10002) {
                return BitmapFactory.decodeResource(context.getResources(), FileUtility.getImageForExtension(path));
            }
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.share_video);
        }
        // _data is matched against the full file path, so only a file that MediaStore has indexed
        // at exactly that path is found.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ThumbnailUtils.extractThumbnail(Utility.getDrawableFromPath(path), Utility.convertPixelToDP(context, 120),
                Utility.convertPixelToDP(context, 120));
    }

    /**
     * From Lollipop on, notification small icons are drawn from their alpha channel only, so the
     * transparent variant is used there.
     */
    public static int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.oc_app_icon_transparent : R.drawable.oc_app_icon;
    }

    public static String getLoginDomain(String url) {
        String urlSplit[] = url.split("@");
        String dName = "";
        if (urlSplit != null && urlSplit.length > 1) {
            int ind = urlSplit[1].lastIndexOf(".");
            if (ind != -1) {
                dName = urlSplit[1].substring(0, ind).replaceAll("\\.", "-");
            }
        }
        return dName;
    }

    public static String getSignUpDomain(String url) {
        String urlSplit[] = url.split("@");
        String dName = "";
        if (urlSplit != null && urlSplit.length > 1) {
            int ind = urlSplit[1].lastIndexOf(".");
            if (ind != -1) {
                dName = urlSplit[1].substring(0, ind).replaceAll("\\.", "-");
            }
        }
        return dName;
    }

    /**
     * Accepts one or more letters or digits, with underscores and hyphens allowed only between
     * alphanumeric first and last characters: "team-1" and "a" match, while "-team", "team_" and
     * "" do not.
     */
    public static boolean isValidDomain(String domain) {
        return Pattern.compile("(^[a-zA-Z0-9]+[a-zA-Z0-9\\_\\-]*[a-zA-Z0-9]$)|(^[a-zA-Z0-9]+$)").matcher(domain).matches();
    }

    /**
     * Maps environment 0 and 1 to their own login host suffixes; every other value, 2 included,
     * falls back to the third. The three methods below treat 1 and 2 as explicit cases and use
     * their fallback for 0 and unknown values.
     */
    public static String getLoginDomainUrl(int environemt){
        switch (environemt){
            case 0:
                return ".alpha.example";
            case 1:
                return ".gamma.example";
        }
        return ".beta.example";
    }
    public static String getSignUpUrl(int environemt){
        switch (environemt){
            case 1:
                return "www.gamma.example";
            case 2:
                return "beta.example";
        }
        return "app.alpha.example";
    }
    public static String getForgotPwdUrl(int environemt){
        switch (environemt){
            case 1:
                return ".gamma.example";
            case 2:
                return ".beta.example";
        }
        return ".alpha.example";
    }
    public static String getPremiumUrl(int environemt){
        switch (environemt){
            case 1:
                return "internal1.gamma.example";
            case 2:
                return "app2.beta.example";
        }
        return "app8.alpha.example";
    }

    /**
     * Shows a two-option dialog with a cancel button. context must implement View.OnClickListener,
     * since all three buttons are wired to it by cast. dialogType 1000 to 1004 fill the buttons
     * and title, and each option's tag is the same string resource id as its text, so the shared
     * listener can tell the options apart by tag. Any other type leaves the layout's own texts.
     * The dialog is returned already shown.
     */
    public static Dialog showSubMenu(final int dialogType,final Activity context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.attachment_submenu_layout);
        Button option_one = dialog.findViewById(R.id.option_one);
        option_one.setOnClickListener((View.OnClickListener) context);
        Button option_two = dialog.findViewById(R.id.option_two);
        option_two.setOnClickListener((View.OnClickListener) context);
        TextView dialogTitle = dialog.findViewById(R.id.dialog_title);
        View option_cancel = dialog.findViewById(R.id.option_cancel);
        option_cancel.setOnClickListener((View.OnClickListener) context);
        switch (dialogType)
        {

            case 1000:
                option_one.setText(context.getString(R.string.take_photo_txt));
                option_two.setText(context.getString(R.string.choose_photo_txt));
                option_one.setTag(R.string.take_photo_txt);
                option_two.setTag(R.string.choose_photo_txt);
                dialogTitle.setText(context.getString(R.string.add_photo_str));
                break;
        case 1001:

            option_one.setText(context.getString(R.string.take_video_txt));
            option_two.setText(context.getString(R.string.choose_video_txt));
            option_one.setTag(R.string.take_video_txt);
            option_two.setTag(R.string.choose_video_txt);
            dialogTitle.setText(context.getString(R.string.add_video_str));
            break;
           case 1002:

               option_one.setText(context.getString(R.string.record_audio_txt));
            option_two.setText(context.getString(R.string.select_audio_txt));
            option_one.setTag(R.string.record_audio_txt);
            option_two.setTag(R.string.select_audio_txt);
            dialogTitle.setText(context.getString(R.string.add_audio_str));
            break;
           case 1003:

               option_one.setText(context.getString(R.string.view_txt));
            option_two.setText(context.getString(R.string.str_remove));
            option_one.setTag(R.string.view_txt);
            option_two.setTag(R.string.str_remove);
            dialogTitle.setText(context.getString(R.string.change_attachment_title_txt));
            break;
           case 1004:

               option_one.setText(context.getString(R.string.str_message));
            option_two.setText(context.getString(R.string.str_remove));
            option_one.setTag(R.string.str_message);
            option_two.setTag(R.string.str_remove);
            dialogTitle.setText(context.getString(R.string.str_action));
            break;
        default:
            break;
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window width is set after show() from a copy of the current attributes, so the
        // dialog spans the screen width while its height follows its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return dialog;
    }

    /**
     * Adds the no-network banner to the activity's content, unless the activity is gone or a
     * banner is already recorded in noNetworkMsgView, in which case the newly inflated view is
     * simply discarded. On the Settings and OCNotificationsPreferences screens, matched by the
     * last part of the local class name, the banner ignores taps; elsewhere a tap removes it and
     * clears the field. context is used only to get the inflater.
     */
    public static void  showErrorToast(final Activity activity, final Context context, String text) {
        if(activity == null || !UiUtility.isActivityAlive(activity))
            return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toastView = inflater.inflate(R.layout.no_network_layout, null);
        String activityName = "";
        String[] acts = activity.getLocalClassName().split("\\.");
        if(acts != null && acts.length > 0)
            activityName = acts[acts.length - 1];
        if(noNetworkMsgView == null) {
            noNetworkMsgView = toastView.findViewById(R.id.toast_layout_root);
            activity.addContentView(toastView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if(activityName.equals("Settings") || activityName.equals("OCNotificationsPreferences")){
                noNetworkMsgView.setClickable(false);
            }else {
                noNetworkMsgView.setClickable(true);
                noNetworkMsgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click handler searches the content view's children for this banner
                        // before removing it, so a banner that is no longer attached leaves the
                        // field unchanged.
                        final ViewGroup viewGroup = activity.findViewById(android.R.id.content);
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            View view = viewGroup.getChildAt(i);
                            if (view == toastView) {
                                viewGroup.removeView(toastView);
                                noNetworkMsgView = null;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the banner with GONE rather than removing it, and clears the field so the next
     * showErrorToast adds a fresh banner.
     */
    public static void hideNoNetworkMsgView(){
        if(noNetworkMsgView != null) {
            noNetworkMsgView.setVisibility(View.GONE);
            noNetworkMsgView = null;
        }
    }

    /**
     * Schedules an inexact repeating alarm for OCAlarmReceiver, first at premiumTime in epoch
     * milliseconds, then about every 1800000 ms (30 minutes). RTC alarms do not wake the device
     * and fire at its next wake-up. The same intent and request code 0 let
     * cancelAlarmForNotification match it, and scheduling again replaces the earlier alarm.
     */
    public static void setAlarmForNotification(Context context,long premiumTime){
        AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(context, OCAlarmReceiver.class);
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context, 0, intent, KUtility.INSTANCE.getPendingIntentFlagEvent());
        alarmManager.setInexactRepeating(AlarmManager.RTC, premiumTime, 1800000L, pendingIntent);

    }
   /**
    * Builds the same PendingIntent as setAlarmForNotification, because AlarmManager cancels by
    * matching the intent and request code.
    */
   public static void cancelAlarmForNotification(Context context){
        AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(context, OCAlarmReceiver.class);
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context, 0, intent, KUtility.INSTANCE.getPendingIntentFlagEvent());
        alarmManager.cancel(pendingIntent);
    }
    /**
     * Builds the notification text for a message and picks the posting variant. Type 1 messages
     * show the text alone, prefixed by the sender only for subType 17; other types get "sender: "
     * added unless the text already starts with the sender's name. For a team conversation
     * isAction is recomputed: the reply action goes to domain admins, to everyone when any user
     * may message, or to the creator when only admins and the creator may. Any exception, for
     * example a null permission, is printed and nothing is posted.
     */
    public static void CreateCustomNotification(EngageMMessage message, Context context, boolean vibration, String convID, boolean isAction){
        try {
            String mTitle;
            if (message.type == 1){
                if (message.subType != 0 && message.subType == 17 && message.fromUserName != null) {
                    mTitle = message.fromUserName+": "+  Utility.decodeTags(message.toString());
                } else  {
                    mTitle = Utility.decodeTags(message.toString());
                }
            }else{
                mTitle = Utility.decodeTags(message.toString());
                if (mTitle == null || !mTitle.startsWith(message.fromUserName)) {
                    mTitle = message.fromUserName+": "+mTitle;
                }
            }

            //Send IM permission
            MATeamsCache teamCache = TeamsCache.getInstance();
            MConversation teamConv = teamCache.getTeam(convID);
            if(teamConv != null) {
                boolean groupCreator = (teamConv.creatorID != null && teamConv.creatorID.equals(getFelixID(context)));
                if (isDomainAdmin(context) || teamConv.imPermission.equalsIgnoreCase(Constants.ANY_USER)
                        || (teamConv.imPermission.equalsIgnoreCase(Constants.ONLY_ADMIN_GROUP_CREATOR) && groupCreator))
                    isAction = true;
                else
                    isAction = false;
            }
            // A file without ack (messageAckType 0) takes the attachment path only when its
            // content type starts with "image"; audio and other files are posted directly.
            if (message.mfile != null && message.messageAckType == 0) {
                if (message.mfile != null && message.mfile.contentType != null && message.mfile.contentType.contains("audio")){
                    CreateCustomNotification(message, context, vibration, convID , isAction , mTitle ,false);
                    return;
                }
                if(message.mfile.contentType != null && message.mfile.contentType.startsWith("image")){
                    CreateCustomNotification(message, context, vibration, convID , isAction , mTitle ,true);

                }else{
                    CreateCustomNotification(message, context, vibration, convID , isAction , mTitle ,false);
                }
            }else{
                // For subType 20 both calls below run: the first with hasAttachment true, which
                // queues ImageDownloadingService, then the else branch with false, which posts
                // directly. subType 21 replaces the text with the sender's name and the request
                // string.
                if(message.subType == 20){
                    CreateCustomNotification(message, context, vibration, convID , isAction , mTitle ,true);
                }
                if (message.subType == 21) {
                    mTitle = message.fromUserName + " " + context.getString(R.string.str_has_requested_avc);
                    CreateCustomNotification(message, context, vibration, convID, isAction, mTitle, false);
                }else{
                    CreateCustomNotification(message, context, vibration, convID , isAction , mTitle ,false);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts or queues a chat notification. The posting id is convID parsed as an int, so each
     * conversation keeps one notification that newer messages replace, and a non-numeric convID
     * throws and is printed. message.id, parsed as a long and cast to int, keeps only its low 32
     * bits and serves as the reply PendingIntent's request code, keeping reply intents apart per
     * message. notifyType is 2 for a team, 1 for a private chat and 9 for important messages.
     */
    public static void CreateCustomNotification(EngageMMessage message, Context context, boolean vibration, String convID, boolean isAction, String contentText, boolean hasAttachment) {
        try{
            Log.d("Notification","CreateCustomNotification  start");
            int mNotifyID = message!=null?(int) Long.parseLong(message.id):(int) System.currentTimeMillis();
            Context mContext = context;

            Intent notificationIntent = new Intent(mContext, OCNewHomeScreen.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtra("unread_count", ConversationCache.getInstance().convUnreadCount);
            notificationIntent.putExtra("isRedirect",true);
            notificationIntent.putExtra("conv_id", convID);
            notificationIntent.putExtra("FROM_NOTIFICATION", true);
            // The timestamp action keeps this PendingIntent distinct, since every call shares
            // request code 0.
            notificationIntent.setAction(""+System.currentTimeMillis());
            int notifyType;
            String felixId = null;
            Project mTeam = TeamsCache.getInstance().getTeam(convID);
            if (mTeam != null) {
                notifyType = 2;
            } else {
                // For a private chat the colleague id is the last member whose id differs from
                // Engage.felixId, which in a two-person chat is the other person; for a team it
                // stays null.
                if (message.conv != null) {
                    for (int i = 0; i < message.conv.members.size(); i++) {
                        if (!((MModel) ((MMember) message.conv.members.get(i)).user).id.equals(Engage.felixId)) {
                            felixId = ((MModel) ((MMember) message.conv.members.get(i)).user).id;

                        }
                    }
                }
                notifyType = 1;
            }

            // Important messages (messageAckType 1) override either type with 9, which selects the
            // important channel.
            if (message!=null && message.messageAckType == 1) {
                notifyType = 9;// for important
            }

            notificationIntent.putExtra("colleague_felix_id", felixId);
            KUtility util = KUtility.INSTANCE;
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, util.getPendingIntentFlag());
            SharedPreferences prefs = mContext.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
            Intent replyActivity = new Intent(mContext, OCCustomNotification.class);
            replyActivity.putExtra("messageId", message.id);
            replyActivity.putExtra("senderId",message.sender);
            replyActivity.putExtra("convId", convID);
            replyActivity.putExtra("appId", "OfficeChat");
            replyActivity.putExtra("notifyId", mNotifyID);
            replyActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendIntent = PendingIntent.getActivity(mContext, mNotifyID, replyActivity, util.getChatMessagePendingIntentFlag());

            NotificationManager mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // When Utility.isAndroidO is true the channels are registered first, so the channel id
            // exists when the notification is posted; the builder differs only by the message
            // category. Below API 26 NotificationCompat ignores the channel id.
            if (Utility.isAndroidO(context)) {
                OCUtility.buildNotificationChannels(context,mNM);
                notificationBuilder = new NotificationCompat.Builder(context,getNotificationChannel(notifyType))
                        .setSmallIcon(getNotificationIcon())
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.theme_color))
                        .setContentTitle(Utility.getApplicationName(mContext)) // required
                        .setContentIntent(contentIntent).setCategory("msg")
                        .setPriority(Notification.PRIORITY_HIGH);
            } else {
                notificationBuilder = new NotificationCompat.Builder(context,getNotificationChannel(notifyType))
                        .setSmallIcon(getNotificationIcon())
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(context, R.color.theme_color))
                        .setContentTitle(Utility.getApplicationName(mContext)) // required
                        .setContentIntent(contentIntent)
                        .setPriority(Notification.PRIORITY_HIGH);
            }

            // With an attachment the work is handed to ImageDownloadingService with the message
            // id, text, action flag and vibration setting, and this method posts nothing itself;
            // the builder is still configured below but is only built and posted when
            // hasAttachment is false.
            if(hasAttachment){
                Intent postIntent = new Intent(context, ImageDownloadingService.class);
                postIntent.putExtra("conID",convID);
                postIntent.putExtra("engageMessage",message.id);
                postIntent.putExtra("content",contentText);
                postIntent.putExtra("addAction",isAction);
                postIntent.putExtra("shouldVibrate",vibration);
                ImageDownloadingService.enqueueWork(context,postIntent);
            }


            // Important messages use an inbox style with a red "[Important Message]" heading
            // rendered from HTML and the text as its single line; others use big-text style so
            // long text expands. The reply action is added only when isAction is true.
            if (message.messageAckType == 1) {
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                if(isAction)
                    notificationBuilder.addAction(R.drawable.ic_notification_reply, context.getString(R.string.reply), pendIntent);
  		style.setBigContentTitle(Html.fromHtml(("<span style=\"color:#ff0000;\">[Important Message]</span><br>")));
                style.addLine(contentText);
                notificationBuilder.setStyle(style);
            } else {
                notificationBuilder.setContentText(contentText);
                if(isAction) {
                    notificationBuilder.addAction(R.drawable.ic_notification_reply, context.getString(R.string.reply), pendIntent);
                }
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText));
            }

            notificationBuilder.setLights(Color.GREEN, 300, 1000);
            if(!hasAttachment){
                // Sound and vibration are applied only for direct posts, and vibration false
                // clears all defaults. After posting, the id is recorded for convID and
                // Cache.isChatNotificationVisible is set.
                Notification notification = notificationBuilder.build();
                if (vibration) {
                    notification = vibrateOrPlaySound(context, notification,false,message);
                } else {
                    notification.defaults = 0;
                }
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                mNM.notify(Integer.parseInt(convID), notification);
                if(convID != null)
                    Cache.addNotificationIDToCache(convID,Integer.parseInt(convID));
                Cache.isChatNotificationVisible = true;
                }
            Log.d("Notification","CreateCustomNotification  End");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Adjusts sound and vibration for the current ringer mode; force true ignores the
     * notify_vibrate and notify_play_sound settings. Vibrate mode adds vibration if allowed and
     * the user's presence is not 4; silent mode clears all defaults; normal mode adds vibration
     * the same way and, when a sound other than the "none" choice is enabled, uses the important
     * sound for messageAckType 1, else Cache.notifSoundPath or the bundled notifier. Otherwise
     * important messages still get their sound and vibration, whatever the presence.
     */
    public static Notification vibrateOrPlaySound(Context context,Notification notification,boolean force,EngageMMessage message) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences prefs1 = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String sound_name = prefs1.getString("notification_sound_name", context.getString(R.string.str_default));
        Boolean vibrate = true;
        Boolean sound = true;
        if(!force){
            vibrate = prefs.getBoolean("notify_vibrate", true);
            sound = prefs.getBoolean("notify_play_sound", true);
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                if (vibrate && Engage.myUser != null && Engage.myUser.presence != 4)
                {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                notification.defaults = 0;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (vibrate && Engage.myUser != null && Engage.myUser.presence != 4)
                {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if (!sound_name.equalsIgnoreCase(context.getResources().getString(R.string.str_none)) && sound && Engage.myUser != null && Engage.myUser.presence != 4)
                {
                    if (vibrate)
                    {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    if(message!=null && message.messageAckType == 1){// for important
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                        notification.sound = Uri.parse("android.resource://"
                                + context.getPackageName() + "/" + R.raw.important);
                    }else if(Cache.notifSoundPath == null || Cache.notifSoundPath.length() == 0) {
                        notification.sound = Uri.parse("android.resource://"
                                + context.getPackageName() + "/" + R.raw.notifier);
                    }else{
                        notification.sound = Uri.parse(Cache.notifSoundPath);
                    }
                }else{//important
                    if(message!=null && message.messageAckType == 1){// for important
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                        notification.sound = Uri.parse("android.resource://"
                                + context.getPackageName() + "/" + R.raw.important);
                    }
                }
                break;
        }
        return notification;
    }

    /**
     * If BaseActivity.baseIntsance is null it stops the push listener, marks last_logged_in true,
     * finishes context, opens LoginScreen and returns true so the caller can stop its own work;
     * otherwise it returns false. Only the reference field is tested, not whether it still points
     * to an activity.
     */
    public static boolean checkBaseActivityInstanceLife(Activity context){
        Log.w("U", "ActivityLife: BEGIN");
        if (BaseActivity.baseIntsance == null) {
            SharedPreferences OC_prefs = context.getSharedPreferences(Constants.PULSE_PREF,Context.MODE_PRIVATE);
            if(PushService.getPushService() != null)
                PushService.getPushService().stopPushListener();
            SharedPreferences.Editor edit = OC_prefs.edit();
            edit.putBoolean("last_logged_in", true);
            edit.commit();
            context.finish();
            Intent intent = new Intent(context.getApplicationContext(), LoginScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            Log.w("U", "ActivityLife: END");
            return true;
        }
        return false;
    }
    /**
     * Handles a domain-suspended reply: hmap must carry error_code "200" and an error map whose
     * error_code is DOMAIN_SUSPENDED. For requestType 251 the response is marked as an error with
     * isHandled false; for any other type it is marked handled and, unless
     * Constants.isSuspendedDialogOpen is set, DialogActivity is started with upgrade_url as extra,
     * null when absent. BaseActivity.baseIntsance must hold a live activity in that case.
     */
    public static void checkForDomainSuspension(HashMap hmap, MTransaction t, Activity context, IHttpTransactionListener l){
        if(hmap.containsKey("error_code") && hmap.get("error_code").equals("200")){
            if(hmap.containsKey("error")){
                MResponse response = t.mResponse;
                HashMap temp = (HashMap) hmap.get("error");
                if(temp != null){
                    if(temp.containsKey("error_code")){
                        if(temp.get("error_code") != null && temp.get("error_code").equals("DOMAIN_SUSPENDED")){
                            if(t.requestType == 251){
                                t.mResponse.isError = true;
                                t.mResponse.isHandled = false;
                                t.mResponse.errorString = response.errorString;
                            }else {
                                response.isError = true;
                                response.isHandled = true;
                                t.mResponse.errorString = response.errorString;
                                if(!Constants.isSuspendedDialogOpen){
                                    String mUpgradeUrl = (String) hmap.get("upgrade_url");
                                    if(mUpgradeUrl != null) {
                                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                        Intent i = new Intent(context, DialogActivity.class);
                                        i.putExtra("upgradeURL", mUpgradeUrl);
                                        context.startActivity(i);
                                    }else{
                                        BaseActivity.baseIntsance.get().isActivityPerformed = true;
                                        Intent i = new Intent(context, DialogActivity.class);
                                        i.putExtra("upgradeURL", mUpgradeUrl);
                                        context.startActivity(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the notifyType used by CreateCustomNotification to a channel id: 1 private, 2 team, 9
     * important, matching the ids buildNotificationChannels creates; any other value gets
     * "mango_ch_id_2".
     */
    public static String getNotificationChannel(int notifyType){
        switch (notifyType){
            case 1:
                return "private_chat_2";
            case 2:
                return "team_chat_2";
            case 9:
                return "imp_chat_2";
            default:
                return "mango_ch_id_2";
        }
    }
}
