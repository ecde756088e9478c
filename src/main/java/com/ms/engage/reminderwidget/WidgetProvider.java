/*
 * Drives the home-screen reminder list widget: it answers system widget callbacks and its own
 * broadcasts by rebuilding the widget's RemoteViews and starting reminder fetches. onUpdate wires
 * up each widget's title, refresh button, row clicks and list adapter. While no fetch is running,
 * it also queues a fetch and an hourly repeating fetch alarm held in the static service field.
 * onReceive dispatches on the action string: refresh, data-fetched, not-logged-in and
 * session-error broadcasts each redraw every placed widget, and a logout broadcast cancels
 * reminder alarms. super.onReceive then routes the standard widget actions to onUpdate, onEnabled
 * and onDisabled. The reminder rows live in the static
 * ReminderWidgetFetchJobIntentService.listItemList, which this class reads to choose the empty
 * view and walks to cancel alarms.
 */
package com.ms.engage.reminderwidget;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.ms.engage.Cache.AppManager;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Action strings for broadcasts sent to this provider. onReceive compares the intent action
     * with these by equals, so a sender must use the exact constant. The entries from
     * REMINDER_SOURCE on are key names that onReceive does not branch on.
     */
    public static final String
    REMINDER_REFRESH = "com.ms.engage.REMINDER_REFRESH",
    PUSH_SERVICE_ERROR_OPEN_APP = "com.ms.engage.PUSH_SERVICE_ERROR_OPEN_APP",
    REMINDER_LOGOUT = "com.ms.engage.REMINDER_LOGOUT",
    DATA_FETCHED =  "com.ms.engage.DATA_FETCHED",
        NOT_LOGGEDIN = "com.ms.engage.NOT_LOGGEDIN",
        INVALID_SESSION = "com.ms.engage.INVALID_SESSION",
    REMINDER_SOURCE = "com.ms.engage.REMINDER_SOURCE",
            REMINDER_SOURCE_TEXT = "com.ms.engage.REMINDER_SOURCE_TEXT",
        REMINDER_SOURCE_ID = "com.ms.engage.REMINDER_SOURCEID",
            REMINDER_SOURCE_FEED_ID = "com.ms.engage.REMINDER_SOURCE_FEED_ID",
            REMINDER_MLINK = "com.ms.engage.REMINDER_MLINK",
            REMINDER_SHORT_NOTE = "com.ms.engage.REMINDER_SHORT_NOTE";
    /**
     * Set to the context passed to onUpdate on this instance; it stays null until onUpdate runs
     * here.
     */
    public Context mContext = null;
    private PendingIntent launchPendingIntent = null;
    /**
     * Builds the app's launch-activity PendingIntent once per provider instance and reuses it for
     * every click target that opens the app. Request code 0 and the package's launch intent make
     * equal calls resolve to the same system PendingIntent, so the cache only saves the lookup.
     */
    private PendingIntent getLaunchPendingIntent(Context context) {
        if (launchPendingIntent == null) {
            launchPendingIntent = PendingIntent.getActivity(context, 0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), KUtility.INSTANCE.getPendingIntentFlag());
        }
        return launchPendingIntent;

    }
    /**
     * True when at least one instance of this widget is placed; zero ids means none are placed.
     */
    public static boolean isWidgetActive(Context context){
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
        return ids.length > 0;
    }

    /**
     * Sends the given action as an explicit broadcast to this provider only, so it lands in
     * onReceive. The intent carries no widget id extra, so the handlers read INVALID_APPWIDGET_ID
     * for it.
     */
    public static void sendRefreshBroadcast(String actionDataFetched, Context context) {
        Intent intent = new Intent(actionDataFetched);
        intent.setComponent(new ComponentName(context, WidgetProvider.class));
        context.sendBroadcast(intent);
    }
    /**
     * Cancels the alarm behind every reminder in the shared list, then empties the list. Each
     * alarm is matched by a PendingIntent rebuilt from the reminder's id as request code and an
     * intent for NotificationPublisher. AlarmManager cancels an alarm only when its PendingIntent
     * matches in request code and intent filter fields; extras play no part.
     */
    public void cancelAllReminders(Context context){

        // A null list means there is nothing to cancel and nothing to clear.
        if(ReminderWidgetFetchJobIntentService.listItemList!=null){

            int size = ReminderWidgetFetchJobIntentService.listItemList.size();
            int requestCode;
            for (int i = 0; i < size; i++) {
                // reminder_id is a string, so "42" gives request code 42. Integer.valueOf throws
                // NumberFormatException for a non-numeric id, which ends the loop and skips the
                // clear below.
                requestCode = Integer.valueOf(((ListItem) ReminderWidgetFetchJobIntentService.listItemList.get(i)).reminder_id);
                // With a null context no alarm is cancelled, but the loop still runs and the list
                // is still cleared.
                if (context != null) {
                    Intent notificationIntent = new Intent(context, NotificationPublisher.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, notificationIntent, KUtility.INSTANCE.getPendingIntentFlagCancel());
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    Log.d("ReminderWidget", "Alarm Cancel for >>>>>>>>>::" + requestCode);
                }
            }
            // Clearing leaves the list empty rather than null, so the next redraw in onReceive
            // takes the empty-view branch.
            ReminderWidgetFetchJobIntentService.listItemList.clear();
        }

    }
    /**
     * Returns a broadcast back to this provider carrying the given action; the refresh button uses
     * it. Request code 0 and the same action give one PendingIntent shared by all widget
     * instances, and no widget id is put in the intent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, KUtility.INSTANCE.getPendingIntentFlag());
    }
    /**
     * Runs when the last widget instance is removed. Unless AppManager.isMangoCalendar is set, it
     * stops the hourly fetch alarm and removes every notification the app has posted. It then
     * queues a job carrying the SET_REMINDER_NOTIFICATION_FLAG_FALSE extra.
     */
    @Override
    public void onDisabled(Context context) {

        if(!AppManager.isMangoCalendar){
            Log.d("ReminderWidget","WidgetProvider - onDisabled() - Start");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // service is null if onUpdate never created it in this process; an equal one is built
            // so an alarm left from an earlier process is still cancelled.
            if (alarmManager != null) {
                if (service == null)
                    service = PendingIntent.getService(context, 0, new Intent(context, ReminderWidgetFetchJobIntentService.class).putExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA", "1"), KUtility.INSTANCE.getPendingIntentFlagCancel());
                // The cancel matches on request code 0 and the service intent; the
                // FETCH_CALENDAR_REMINDER_DATA extra does not take part in the match.
                alarmManager.cancel(service);
            }
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            Intent alarmService = new Intent(context, ReminderWidgetFetchJobIntentService.class);
            alarmService.putExtra("SET_REMINDER_NOTIFICATION_FLAG_FALSE", "FALSE");
            ReminderWidgetFetchJobIntentService.enqueueWork(context,alarmService);
        }
    }

    /**
     * Runs when the first widget instance is added. It only queues a job with the
     * SET_REMINDER_NOTIFICATION_FLAG_TRUE extra, the counterpart of the FALSE job in onDisabled,
     * and unlike onDisabled it does not check AppManager.isMangoCalendar.
     */
    @Override
    public void onEnabled(Context context) {
        Log.d("ReminderWidget","WidgetProvider - onEnabled() - Start");
        Intent alarmService = new Intent(context, ReminderWidgetFetchJobIntentService.class);
        alarmService.putExtra("SET_REMINDER_NOTIFICATION_FLAG_TRUE", "TRUE");
        ReminderWidgetFetchJobIntentService.enqueueWork(context,alarmService);

    }

    /**
     * The hourly fetch alarm's PendingIntent, static so every provider instance in the process
     * shares it. onUpdate creates it once and reuses it for setRepeating, and onDisabled cancels
     * it.
     */
    public static PendingIntent service = null;
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // For a system update, a DATA_FETCHED broadcast or a push-service error, the widget leaves
        // its busy state: the refresh button is shown, the spinner is hidden and the last-synced
        // label gets the current time.
        if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)|| action.equals(DATA_FETCHED) || action.equals(PUSH_SERVICE_ERROR_OPEN_APP)){

            Log.d("ReminderWidget","WidgetProvider - onReceive() - ::"+ action);

//            Update widget view after fetch data
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews;
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress_large, View.GONE);
            try {
                remoteViews.setViewVisibility(R.id.last_synced_at, View.VISIBLE);
                String text = context.getString(R.string.reminder_last_synced);
                // The resource string has one format slot for the formatted current time. If
                // formatting throws, the stack trace is printed and the rest of the redraw still
                // runs.
                String finalString = String.format(text, TimeUtility.formatTimeOfReminderToString(System.currentTimeMillis()));
                remoteViews.setTextViewText(R.id.last_synced_at, finalString);
            }catch (Exception e){
                e.printStackTrace();
            }
            // An empty list shows the empty view with empty_string text, and tapping it opens the
            // app. A null list falls to the else branch and shows the list view.
            if (ReminderWidgetFetchJobIntentService.listItemList != null && ReminderWidgetFetchJobIntentService.listItemList.size() == 0) {
                remoteViews.setTextViewText(R.id.reminder_empty_view, context.getString(R.string.empty_string));
                remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
                remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
                remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view, getLaunchPendingIntent(context));
                // This pushes to the id in the intent extra, which is INVALID_APPWIDGET_ID for
                // broadcasts from sendRefreshBroadcast; the update by all ids below is what
                // reaches every placed widget.
                widgetManager.updateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), remoteViews);

            } else {
                remoteViews.setViewVisibility(R.id.reminder_empty_view, View.GONE);
                remoteViews.setViewVisibility(R.id.listViewWidget, View.VISIBLE);
            }
            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
            // Asks each placed widget's remote list adapter to reload its data, then applies the
            // rebuilt views to every placed widget.
            widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(thisWidget), R.id.listViewWidget);
            widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(thisWidget), remoteViews);

            // After the redraw, a push-service error opens the app's launch activity.
            if(action.equals(PUSH_SERVICE_ERROR_OPEN_APP)){
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            }
            else if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)){
                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get(context);

                // The stored flag picks the follow-up. When last_logged_in is true, or missing
                // because the default is true, the not-logged-in view is requested; otherwise a
                // refresh is requested only while PushService reports that it is running.
                if (preferences.getBoolean("last_logged_in", true)) {

                    sendRefreshBroadcast(NOT_LOGGEDIN, context);
                } else {
                    if (PushService.isRunning==true && PushService.isRunning==true) {
                        Log.d("ReminderWidget","WidgetProvider - onReceive() - calling REMINDER_REFRESH");
                        sendRefreshBroadcast(REMINDER_REFRESH, context);
                    }
                }
            }
        }
        // Starts a chain separate from the block above, since no action matches both.
        // REMINDER_REFRESH comes from the refresh button's intent or from the update branch above,
        // and it leads to one of three outcomes: logged out, online, or offline.
        if (action.equals(REMINDER_REFRESH)) {

            Log.d("ReminderWidget","WidgetProvider - onReceive() - Inside REMINDER_REFRESH");
            PulsePreferencesUtility util = PulsePreferencesUtility.INSTANCE;
            SharedPreferences preferences = util.get(context);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews;
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);

            // Broadcasts from the refresh button or sendRefreshBroadcast carry no widget id, so
            // this gives INVALID_APPWIDGET_ID; for that reason each branch also updates all ids.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Logged-out case: shows the not-logged-in message with the app name and makes it open
            // the app. It hides the list and sync label and removes all of the app's
            // notifications.
            if (preferences.getBoolean("last_logged_in", true)) {
                Log.d("ReminderWidget","WidgetProvider - onReceive() - Inside REMINDER_REFRESH Logout");
                widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(thisWidget), R.id.listViewWidget);
                remoteViews.setTextViewText(R.id.reminder_empty_view, String.format(context.getString(R.string.reminder_str_not_logged_in), context.getString(R.string.app_name)));
                remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view ,getLaunchPendingIntent(context));
                remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
                remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
                remoteViews.setTextViewText(R.id.last_synced_at, "");
                remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
                widgetManager.updateAppWidget(appWidgetId, remoteViews);
                widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(thisWidget), remoteViews);

                NotificationManager notificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
                notificationManager.cancelAll();

            }else if(Utility.isNetworkAvailable(context)){

                // With a network, the spinner replaces the refresh button and a fetch starts. When
                // PushService is not running, the fetch method is called directly on a new service
                // object here; otherwise a job is queued with the widget id. The first block of
                // onReceive restores the button when a DATA_FETCHED broadcast arrives.
                if(!PushService.isRunning){
                    Log.d("ReminderWidget","WidgetProvider - onReceive() - Inside REMINDER_REFRESH--service running ");
                    remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.GONE);
                    remoteViews.setViewVisibility(R.id.progress_large, View.VISIBLE);
                    widgetManager.updateAppWidget(appWidgetId, remoteViews);
                    widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(thisWidget), remoteViews);
                    new ReminderWidgetFetchJobIntentService().getReminderDataFromServerAndParse(context);
                }else{
                    Log.d("ReminderWidget","WidgetProvider - onReceive() - Inside REMINDER_REFRESH ReminderWidgetFetchJobIntentService");
                    remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.GONE);
                    remoteViews.setViewVisibility(R.id.progress_large, View.VISIBLE);
                    Intent alarmService = new Intent(context, ReminderWidgetFetchJobIntentService.class);
                    Log.d("ReminderWidget","WidgetProvider - onReceive() - SYNC_REFRESH");
                    alarmService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    ReminderWidgetFetchJobIntentService.enqueueWork(context, alarmService);
                    widgetManager.updateAppWidget(appWidgetId, remoteViews);
                    widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(thisWidget), remoteViews);
                }
            }else{
                // No network: the busy state is undone and no fetch starts.
                Log.d("ReminderWidget","WidgetProvider - onReceive() - Inside REMINDER_REFRESH Else");
                remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress_large, View.GONE);
                widgetManager.updateAppWidget(appWidgetId, remoteViews);
                widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(thisWidget), remoteViews);


            }
        }else if(action.equals(REMINDER_LOGOUT)) {
            // Cancels every reminder alarm and empties the shared list; the widget views are not
            // redrawn here.
            cancelAllReminders(context);
        }
        else if(action.equals(NOT_LOGGEDIN)) {

            // Shows the not-logged-in message in place of the list and makes the title and message
            // open the app. It resets the refresh button and spinner, hides the sync label and
            // removes the app's notifications, matching the logged-out refresh branch plus the
            // title click.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.d("ReminderWidget","WidgetProvider - onReceive() - NOT_LOGGEDIN");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress_large, View.GONE);
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
            remoteViews.setOnClickPendingIntent(R.id.title,getLaunchPendingIntent(context) );
            remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view ,getLaunchPendingIntent(context));
            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
            widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(thisWidget), R.id.listViewWidget);
            remoteViews.setTextViewText(R.id.reminder_empty_view, String.format(context.getString(R.string.reminder_str_not_logged_in), context.getString(R.string.app_name)));
            remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
            remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
            remoteViews.setTextViewText(R.id.last_synced_at, "");
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
            widgetManager.updateAppWidget(appWidgetId, remoteViews);
            widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(thisWidget), remoteViews);
            NotificationManager notificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
            notificationManager.cancelAll();

        }else if(action.equals(INVALID_SESSION)) {
            // Same layout as NOT_LOGGEDIN but with the reminder_str_error text, and notifications
            // are left in place.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Log.d("ReminderWidget","WidgetProvider - onReceive() - INVALID_SESSION");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setViewVisibility(R.id.btn_refresh_reminder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
            remoteViews.setViewVisibility(R.id.progress_large, View.GONE);
            remoteViews.setOnClickPendingIntent(R.id.title,getLaunchPendingIntent(context) );
            remoteViews.setOnClickPendingIntent(R.id.reminder_empty_view ,getLaunchPendingIntent(context));
            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
            widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(thisWidget), R.id.listViewWidget);
            remoteViews.setTextViewText(R.id.reminder_empty_view,context.getString(R.string.reminder_str_error));
            remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
            remoteViews.setViewVisibility(R.id.reminder_empty_view, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.listViewWidget, View.GONE);
            remoteViews.setViewVisibility(R.id.last_synced_at, View.GONE);
            widgetManager.updateAppWidget(appWidgetId, remoteViews);
            widgetManager.updateAppWidget(widgetManager.getAppWidgetIds(thisWidget), remoteViews);

        }

        // Called last for every action so the base class can route update, enabled, disabled and
        // deleted broadcasts to their callbacks. For ACTION_APPWIDGET_UPDATE, the redraw above
        // therefore runs before onUpdate.
        super.onReceive(context, intent);
    }

    /**
     * Sets up each widget id passed in. The fetch job and hourly alarm start for an id only while
     * isRemoteFetchServiceRunning is false. Several ids can each queue a job, but the alarm always
     * uses the one shared service PendingIntent, so setRepeating replaces the earlier alarm rather
     * than adding one.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("ReminderWidget","WidgetProvider - onUpdate() - Start");
        mContext = context;
        for (int widgetId : appWidgetIds) {
            if (!ReminderWidgetFetchJobIntentService.isRemoteFetchServiceRunning) {
                Intent alarmService = new Intent(context, ReminderWidgetFetchJobIntentService.class);
                alarmService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                ReminderWidgetFetchJobIntentService.enqueueWork(context, alarmService);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Hourly Refresh Code
                Calendar calendar = Calendar.getInstance();
                // Rounds the start down to the top of the current hour. At 14:37:12 the first
                // trigger is 14:00:00.000, already past, so AlarmManager fires it at once and then
                // roughly hourly. An RTC alarm does not wake a sleeping device; it waits until the
                // device is awake.
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Intent alarmServiceCalendar = new Intent(context, ReminderWidgetFetchJobIntentService.class);
                alarmServiceCalendar.putExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA", "1");

                // Created only once per process; later passes reuse it so the same alarm is
                // rescheduled.
                if (service == null)
                    service = PendingIntent.getService(context, 0, alarmServiceCalendar, KUtility.INSTANCE.getPendingIntentFlagCancel());

                mgr.setRepeating(AlarmManager.RTC, calendar.getTime().getTime(), AlarmManager.INTERVAL_HOUR, service);

            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            // The title formats the app name into reminder_list_title, and tapping it opens the
            // launch activity through an immutable PendingIntent.
            remoteViews.setTextViewText(R.id.title, String.format(context.getResources().getString(R.string.reminder_list_title), context.getResources().getString(R.string.app_name)));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.title, pendingIntent);

            // The refresh button broadcasts REMINDER_REFRESH back to this provider.
            remoteViews.setOnClickPendingIntent(R.id.btn_refresh_reminder, getPendingSelfIntent(context, REMINDER_REFRESH, widgetId));

            Intent intentWidgetService = new Intent(context, WidgetService.class);
            // setRemoteAdapter binds the list to WidgetService, which supplies the rows.
            remoteViews.setRemoteAdapter(R.id.listViewWidget, intentWidgetService);
            final Intent onItemClick = new Intent(context, ReminderRowActivity.class);
            // All row clicks share this template. Each row's fill-in intent is merged into it to
            // open ReminderRowActivity, and the parent stack gives that activity its declared
            // parent when the user goes back.
            PendingIntent onClickPendingIntent = TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(onItemClick)
                    .getPendingIntent(0, KUtility.INSTANCE.getPendingIntentFlag());

            remoteViews.setPendingIntentTemplate(R.id.listViewWidget, onClickPendingIntent);

            // The host shows the empty view whenever the adapter reports no rows.
            remoteViews.setEmptyView(R.id.listViewWidget, R.id.reminder_empty_view);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
