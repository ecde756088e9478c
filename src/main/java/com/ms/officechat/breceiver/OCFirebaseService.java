/*
 * Handles Firebase push messages for OfficeChat by filling in the hooks of MAFirebaseService.
 * onMessageReceived stores the application context in appContext2 before handing off to the base
 * class, and handleMessage and the notification paths read that field. handleMessage reads short
 * keys from the data map (CI, MI, UI, IA, ST and payload), runs the WP, DP or DL sub-type actions,
 * and passes any message that has a CI value to handleChatPush. The remaining overrides send
 * login, team, colleague and device-token requests through the OfficeChat and shared utilities,
 * and start OCService.
 */
package com.ms.officechat.breceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.communication.MAFirebaseService;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SendMail;
import com.ms.engage.utils.Utility;
import com.ms.officechat.R;
import com.ms.officechat.cache.OCCache;
import com.ms.officechat.cache.TeamsCache;
import com.ms.officechat.service.OCService;
import com.ms.officechat.ui.ComposeScreen;
import com.ms.officechat.ui.OCNewHomeScreen;
import com.ms.officechat.util.OCRequestUtility;
import com.ms.officechat.util.OCUtility;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.model.MConversation;

public class  OCFirebaseService extends MAFirebaseService {

    /**
     * A static tag shared by all instances; each entry point recomputes it with Utility.getTag.
     */
    private static String tag = "OCFirebaseService";
    /**
     * Copied from appContext2 in handleMessage. showNotificationWithAction uses it, so it is null
     * until a message has been handled.
     */
    private Context handlerContext;
    private Context appContext2;

    @Override
    protected IHttpTransactionListener getIHttpTransactionListener() {
        return OCCache.responseHandler;
    }

    @Override
    protected void handleMessage(RemoteMessage message) {
        tag = Utility.getTag(this.appContext2, "OCFirebaseService", "OCFirebaseService");
        this.handlerContext = this.appContext2;
        String payload = Utility.decodeTags(message.getData().get("payload"));
        String convId = message.getData().get("CI");
        String collapseKey = message.getCollapseKey(); // FCM keeps collapse_key out of getData()
        // Concatenating with "" turns an absent key into the string "null", so these four values
        // are never null.
        String messageId = "" + message.getData().get("MI");
        String userId = "" + message.getData().get("UI");
        String isAction = "" + message.getData().get("IA");
        String subType = "" + message.getData().get("ST");
        // When FCM supplies no collapse key, the "UC" data entry is used instead;
        // showNotificationServiceNotRunning falls back the same way.
        if (collapseKey == null) {
            try {
                collapseKey = message.getData().get("UC");
                Log.d("OCFirebaseService", "handleMessage  UC:" + collapseKey);
            } catch (Exception e) {
            }
        }
        Log.d("OCFirebaseService", "handleMessage  CI: " + convId + " - payload- " + payload + "- coll_key::" + collapseKey
                + "- MI:" + messageId + "-UI: " + userId + "--ST--" + message.getData().get("ST"));
        Log.d("OCFirebaseService", "handleMessage  :OCService.isRunning --" + PushService.isRunning);
        // Sub-types match ignoring case. WP and DP each call their Utility handler and then post
        // the payload as a notification that opens the launcher intent. DL calls
        // SendMail.doInBackground directly, so it runs on this thread.
        if (subType != null) {
            if (subType.equalsIgnoreCase("WP")) {
                Utility.clearDataOnDeviceWipeoutWithApi(this.appContext2, getIHttpTransactionListener(), "WP");
                Utility.createNotification(this.appContext2, payload, getLauncherIntent(this.appContext2));
            } else if (subType.equalsIgnoreCase("DP")) {
                Utility.logoutOnDeviceDisabledWithApi(this.appContext2, getIHttpTransactionListener(), "DP");
                Utility.createNotification(this.appContext2, payload, getLauncherIntent(this.appContext2));
            } else if (subType.equalsIgnoreCase("DL")) {
                new SendMail(this.appContext2).doInBackground();
            }
        }
        // Chat handling runs after any sub-type action, and only when a conversation id is
        // present.
        if (convId != null) {
            handleChatPush(isAction, this.appContext2, convId, collapseKey, message);
        }
    }

    /**
     * Reads isMinimized from the PULSE_PREF preferences, false when unset;
     * showNotificationServiceNotRunning uses it to choose the screen a tap opens.
     */
    public boolean isMinimaized() {
        return getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getBoolean("isMinimized", false);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The application context is saved before the base class handles the message, because
        // handleMessage reads appContext2.
        this.appContext2 = this.getApplicationContext();
        super.onMessageReceived(message);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    /**
     * Sets the inherited isServiceInitialised flag before starting OCService; anything thrown by
     * the start is caught and logged.
     */
    @Override
    protected void startService(Context context) {
        tag = Utility.getTag(context, "OCFirebaseService", "OCFirebaseService");
        Log.d(tag, "startOCService() - BEGIN");
        try {
            isServiceInitialised = true;
            context.startService(new Intent(context, OCService.class));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d(tag, "startOCService() - END");
    }

    /**
     * Updates existing notifications only when PushService currently has an instance.
     */
    protected void updateNotification() {
        if (PushService.getPushService() != null) {
            OCUtility.updateExistNotification(PushService.getPushService(),true);
        }
    }

    @Override
    public void showNotificationWithAction(EngageMMessage msg ,String notificationIds) {
        // Uses handlerContext, which handleMessage sets.
        OCUtility.CreateCustomNotification(msg, this.handlerContext, true, notificationIds, true);
    }

    @Override
    protected void refreshFeeds(Context context) {
        tag = Utility.getTag(context, "OCFirebaseService", "OCFirebaseService");
    }


    @Override
    protected void sendColleagueRequest(EngageUser user, String requestId) {
        OCRequestUtility.sendOfficeCardRequest(PushService.getPushService(), requestId);
    }

    /**
     * Builds a text notification straight from the push data. The posted id comes from the MI
     * value, so a missing or non-numeric MI throws and the catch skips the notification. A tap
     * opens ComposeScreen when the app is not minimised and the service is running, and
     * OCNewHomeScreen otherwise.
     */
    @Override
    protected void showNotificationServiceNotRunning(RemoteMessage message , Context context) {
        Log.d("Notification" , "showNotificationServiceNotRunning  start");
        try {
            String messageID = message.getData().get("MI");
            String type = message.getData().get("UI");
            String notificationStr = Utility.decodeTags(message.getData().get("payload"));
            String uri = message.getData().get("CI");
            String coll_key = message.getCollapseKey();
            if (coll_key == null) {
                coll_key = message.getData().get("UC");
            }

            final String unreadCounts = message.getData().get("unread_feeds_count");
            String appId = message.getData().get("IA");
            String dmCount = message.getData().get("dm_count");
            String emailType = message.getData().get("ST");

            String mailType = message.getData().get("ST");
            String notificationMessage = Utility.decodeTags(message.getData().get("payload"));



            String timeStamp = messageID;
            long timeStampInLong = Long.parseLong(timeStamp);
            // The cast keeps the low 32 bits; for example, an MI of "4294967301" gives id 5.
            int mNotificationId = (int) timeStampInLong;

            Intent resultIntent = null;

            if(!isMinimaized() && isServiceRunning()){
                resultIntent = new Intent(context, ComposeScreen.class);
            }else{
                resultIntent = new Intent(context, OCNewHomeScreen.class);
            }

            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            resultIntent.putExtra("unread_count", coll_key);
            resultIntent.putExtra("isRedirect", true);
            resultIntent.putExtra("conv_id", uri);
            resultIntent.putExtra("FROM_NOTIFICATION", true);

            // unique action keeps each PendingIntent distinct
            resultIntent.setAction(System.currentTimeMillis()+"");

            TeamsCache.getInstance();
            MATeamsCache.getTeam(uri);

            final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1093, resultIntent, KUtility.INSTANCE.getPendingIntentFlagCancel());

            context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);

            NotificationCompat.Builder mBuilder;
            NotificationManager notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android O and later, channels are built first, the builder uses channel 1 and the
            // message category is set. The pre-O builder sets neither a category nor a colour.
            if (Utility.isAndroidO(context))
            {
                OCUtility.buildNotificationChannels(context,notificationService);
                mBuilder = new NotificationCompat.Builder(context,OCUtility.getNotificationChannel(1))
                    .setSmallIcon(OCUtility.getNotificationIcon())
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(context, R.color.theme_color))
                    .setContentTitle(Utility.getApplicationName(context))
                    .setContentIntent(resultPendingIntent)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
            else
            {
                mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(OCUtility.getNotificationIcon())
                    .setAutoCancel(true)
                    .setContentTitle(Utility.getApplicationName(context))
                    .setContentIntent(resultPendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
            // For sub-type AVC with a non-empty payload, only the text before the first colon is
            // kept and the string resource is appended. For example, "X: hello" becomes "X"
            // followed by a space and that text. A payload without a colon is kept whole.
            if(mailType != null && mailType.equals("AVC") && (notificationMessage != null && !notificationMessage.isEmpty())) {
                    notificationMessage = notificationMessage.split(":", 2)[0] + " " + context.getString(R.string.str_has_requested_avc);
            }

            mBuilder.setContentText(notificationMessage);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));

            mBuilder.setLights(Color.GREEN, 300, 1000);
            Notification notif = mBuilder.build();

            notif.flags |= Notification.FLAG_SHOW_LIGHTS;

            // Because the id comes from MI, pushes with different message ids show as separate
            // notifications.
            notificationService.notify(mNotificationId, notif);
            Cache.isChatNotificationVisible = true;
            Log.d("Notification" , "showNotificationServiceNotRunning  end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears temporary data from the given preferences before sending the OfficeChat login
     * request. The listener is whatever BaseActivity.baseIntsance currently holds, cast to
     * ICacheModifiedListener.
     */
    @Override
    protected void sendLoginRequest(SharedPreferences sharedPreferences, String token, String tk, Context context) {
        tag = Utility.getTag(context, "OCFirebaseService", "OCFirebaseService");

        clearTempData(sharedPreferences);

        Log.w(tag,"Device ID:"+Utility.getDeviceId(context));
        Log.w(tag,"Device token:"+Utility.getDeviceToken(context));

        ICacheModifiedListener listener = (ICacheModifiedListener)(BaseActivity.baseIntsance.get());
        OCRequestUtility.sendOCLoginRequest(listener, context, token, tk);
    }

    @Override
    protected void sendTeamRequest(MConversation conv,Context context) {

        OCUtility.sendTeamDetailsRequest(conv,context);
    }

    @Override
    protected void sendUpdateDeviceTokenRequest(Context context) {
        RequestUtility.sendUpdateDeviceTokenRequest(context);
    }
}
