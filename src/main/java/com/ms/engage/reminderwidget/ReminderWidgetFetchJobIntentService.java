/*
 * Keeps a reminder widget and per-reminder alarms in step with the user's reminders on the server.
 * onHandleWork either queues a settings POST (request type 416) that toggles mobile reminder
 * notifications, or, when the "last_logged_in" preference is false, queues a reminders GET (type
 * 409); otherwise it broadcasts NOT_LOGGEDIN. Replies return through gotResponse, which hands
 * reminder data to processResult, while fetchRemindersFromServer does the same work from raw JSON
 * over OkHttp. Both paths snapshot Cache.reminderArrayList into previousReminderList, replace the
 * cache with the sorted new list, persist it on a background thread, rebuild the static
 * listItemList, set alarms for future reminders, cancel alarms of reminders no longer returned,
 * and broadcast DATA_FETCHED. contextReference is filled in onHandleWork, so that must run before
 * setNotificationFlag or processResult touch preferences or the database.
 */
package com.ms.engage.reminderwidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Reminder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.ReminderWidgetTable;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderWidgetFetchJobIntentService extends JobIntentService implements IHttpTransactionListener
{
    /**
     * Set true by enqueueWork before the job is queued and false again in onDestroy, so it reads
     * true from enqueue until the service instance is destroyed.
     */
    public static boolean isRemoteFetchServiceRunning;
    /**
     * Widget rows, one ListItem per cached reminder that parsed. The field is static, so the list
     * outlives the service instance. It is replaced by a fresh list at the start of each fetch or
     * processing pass rather than appended to.
     */
    public static ArrayList listItemList;
    /**
     * Reminders from the latest response; after sorting, this same list object becomes
     * Cache.reminderArrayList.
     */
    public static ArrayList listReminderList;
    final String logTag = "ReminderWidgetFetchJobIntentService";
    /**
     * Snapshot of the cache taken before it is replaced. Each reminder still present in the new
     * data is removed from it, so whatever remains at the end is the set whose alarms get
     * cancelled.
     */
    ArrayList previousReminderList;
    /**
     * Weak reference to this service, filled the first time onHandleWork runs and null before
     * then. setNotificationFlag, the database load in processResult and both persist threads read
     * it through get(), so onHandleWork must have run first.
     */
    private WeakReference contextReference;
    /**
     * Whether reminder alarms should be scheduled. It comes from the server response, or from the
     * saved "reminder_notify_on_mobile" preference (default true) when a request failed.
     */
    boolean notifyOnMobile = false;

    public ReminderWidgetFetchJobIntentService() {
        new Random();
        new Handler();
    }

    /**
     * Asks the server to switch mobile reminder notifications on or off. It does nothing when
     * "last_logged_in" is true (also the default when unset), or when PushService is not running
     * and cannot be started. The flag string doubles as the transaction's extra info, so
     * gotResponse can store that same value when the type 416 reply arrives: passing "false" ends
     * with reminder_notify_on_mobile saved as false.
     */
    private void setNotificationFlag(final String flag) {
        if(!PulsePreferencesUtility.INSTANCE.get((Context) contextReference.get()).getBoolean("last_logged_in",true)) {
            if (PushService.isRunning || startService()) {
                Log.d("ReminderWidget", "SetReminderNotificationFlag() Setting flag to ::" + flag);
                // Sent as the POST parameters in this order: session id first, then the flag
                // value.
                final String[] params = new String[]{Engage.sessionId, flag};
                final String _url = "https://" + Engage.domain + "." + Engage.url + "/api/v2/set_user_settings.json";
                Transaction transaction = new Transaction(1, "POST", _url, Utility.getCookie(), 416, params, ReminderWidgetFetchJobIntentService.this, flag, 1); // Set flag value
                TransactionQManager.getInstance().addRoRToQueue(transaction);
            }
        }
    }


    /**
     * The running flag is raised before queuing, so a caller that checks it sees the pending work
     * at once. JobIntentService needs one job id per service class, so every call uses 1000.
     */
    public static void enqueueWork(Context context, Intent work) {
        setRemoteFetchServiceRunning(true);
        enqueueWork(context, ReminderWidgetFetchJobIntentService.class, 1000, work);
    }

    /**
     * Arms a one-shot alarm that broadcasts the reminder's details to NotificationPublisher at the
     * calendar's time. The notification id is also the PendingIntent request code, so each
     * reminder gets its own alarm slot, and arming the same id again replaces the earlier alarm
     * instead of adding a second one. This static twin of scheduleLocalNotification takes its
     * context as an argument and serves the OkHttp path.
     */
    static void scheduleNotification(ReminderWidgetFetchJobIntentService reminderWidgetFetchJobIntentService,Context context, Notification notification, Calendar calendar, int notificationId, String srcText, String shortText, String link, String date,String color, String starttime1,String actual_source,String source_id,String source_feed_id)
    {
        PendingIntent pendingIntent;
        reminderWidgetFetchJobIntentService.getClass();
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_TEXT, srcText);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SHORT_NOTE, shortText);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_FEED_LINK, link);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_DATE, date);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_TIME, starttime1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_COLOR, color);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ACTUAL_SOURCE, actual_source);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_ID, source_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_FEED_ID, source_feed_id);
        // The request code, not the extras, tells these PendingIntents apart. cancelPendingAlarms
        // relies on this by rebuilding an intent with no extras and the same code.
        pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, KUtility.INSTANCE.getPendingIntentFlagCancel());
        long futureInMillis = calendar.getTimeInMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock milliseconds and wakes the device. set() lets the platform
        // batch alarms on newer API levels, so the broadcast may arrive somewhat after the exact
        // minute.
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis,
                pendingIntent);
    }



    /**
     * Cancels the alarm of every reminder left in previousReminderList, that is, reminders cached
     * on the last run that did not come back this time. PendingIntent matching ignores extras, so
     * an intent naming only NotificationPublisher, with the reminder id as request code, finds the
     * alarm a schedule method created. A non-numeric reminder id makes Integer.valueOf throw
     * NumberFormatException, which ends the loop and propagates to the caller.
     */
    private void cancelPendingAlarms() {
        if (previousReminderList != null && previousReminderList.size() > 0) {
            int iCount = previousReminderList.size();
            if (iCount > 0) {
                for (int i = 0; i < iCount; i++) {
                    Reminder reminder = (Reminder) previousReminderList.get(i);
                    int notificationId = Integer.valueOf(reminder.reminder_id);
                    Intent notificationIntent = new Intent(getApplicationContext(),
                            NotificationPublisher.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                            notificationId, notificationIntent,
                            KUtility.INSTANCE.getPendingIntentFlagCancel());
                    AlarmManager alarmManager = (AlarmManager) getSystemService(
                            Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    Log.d("ReminderWidget", "Alarm Cancel for >>>>>>>>>::" + notificationId);
                }
            }
        }
    }

    /**
     * Drops the first previousReminderList entry whose id equals the given one. Example: previous
     * ids 5, 7, 9 and new data containing 7 leave 5 and 9, and only those two are cancelled later.
     * The break matters because removal shifts later entries down while iCount keeps the old size,
     * so continuing could read past the end.
     */
    private void removeReminderFromList(final String reminder_id) {
        if (previousReminderList != null && previousReminderList.size() > 0) {
            int iCount = previousReminderList.size();
            if (iCount > 0) {
                for (int i = 0; i < iCount; i++) {
                    Reminder reminder = (Reminder) previousReminderList.get(i);
                    if (reminder.reminder_id.equals(reminder_id)) {
                        previousReminderList.remove(i);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Same alarm setup as scheduleNotification, but it uses the service itself as context;
     * processResult calls it. Because the request code equals notificationId, rerunning for an
     * unchanged reminder replaces its alarm with the new time and extras.
     */
    private void scheduleLocalNotification(Notification notification, Calendar cal_notification, int notificationId, String srcText, String shortText, String link, String date,String color, String starttime1,String actual_source,String source_id,String source_feed_id)
    {
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_TEXT, srcText);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SHORT_NOTE, shortText);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_FEED_LINK, link);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_DATE, date);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_START_TIME, starttime1);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_COLOR, color);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ACTUAL_SOURCE, actual_source);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_ID, source_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_FEED_ID, source_feed_id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notificationId, notificationIntent, KUtility.INSTANCE.getPendingIntentFlagCancel());
        final long futureInMillis = cal_notification.getTimeInMillis();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis,
                pendingIntent);
    }

    public static void setRemoteFetchServiceRunning(boolean remoteFetchServiceRunning) {
        isRemoteFetchServiceRunning = remoteFetchServiceRunning;
    }
    /**
     * Counts calendar-day boundaries from d1's day to d2's day by stepping a midnight Calendar
     * forward one day at a time. Monday 23:50 to Wednesday 00:10 gives 2. The same day, or any d2
     * earlier than d1, gives 0, so onTimeSet then shows the time with no day prefix. Days are
     * taken in the device's default time zone, and the loop runs once per day of the gap.
     */
    public long daysBetween(Date d1, Date d2)
    {
        Calendar dayOne = getDatePart(d1), dayTwo = getDatePart(d2);
        long days = 0;

        while(dayOne.before(dayTwo))
        {
            dayOne.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }

        return days;
    }
    /**
     * Returns a new Calendar in the default zone, set to 00:00:00.000 of the given date's day, so
     * any two times on the same day compare equal.
     */
    public Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();// get calendar instance
        cal.setTime(date);            // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);

        return cal;                                  // return the date part
    }
    /**
     * Resets listItemList and starts an asynchronous fetch. It returns before the response
     * arrives; the list is filled later on the OkHttp callback thread.
     */
    public void getReminderDataFromServerAndParse(Context context)
    {
        listItemList = new ArrayList();
        fetchRemindersFromServer(context);
    }

    /**
     * Dispatches on the request type set when the transaction was built: 409 is the reminders GET
     * from onHandleWork and 416 is the settings POST from setNotificationFlag.
     */
    @Override
    public void gotResponse(MTransaction mtransaction) {
        if(mtransaction.requestType == 409) {
            processResult(mtransaction.mResponse.response);
        } else if(mtransaction.requestType == 416){
            final Object message = mtransaction.mResponse.response.get("message");
            Log.d( "ReminderWidget", "gotResponse() GET_REMINDERS_FEEDS Response Message::" + message);
            // extraInfo holds the flag string passed to setNotificationFlag. Boolean.valueOf
            // yields true only for "true" in any case, so anything else is saved as false.
            final String setFlagTo = mtransaction.extraInfo.toString();
            SharedPreferences mSettings = SettingPreferencesUtility.INSTANCE.get(ReminderWidgetFetchJobIntentService.this);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("reminder_notify_on_mobile", Boolean.valueOf(setFlagTo));
            // commit() writes synchronously, so the preference is on disk before gotResponse
            // returns.
            editor.commit();
        }
    }
    /**
     * Direct OkHttp variant of the reminders request, using the domain and session cookie from
     * Utility instead of the transaction queue. The callback runs on an OkHttp worker thread and
     * repeats processResult's work on the raw "ms_response" JSON: parse, save the flag, replace
     * and persist the cache, build widget rows, schedule or clear alarms, cancel stale ones, then
     * broadcast DATA_FETCHED. A failed call, a non-200 status or an empty body ends with no
     * broadcast.
     */
    void fetchRemindersFromServer(Context context) {
        OkHttpClient client = new OkHttpClient();
        String _url = "https://" + Utility.getDomainUrl(context) + "/api/v2/reminders.json?except=approval,flagged";
        Request request = new Request.Builder()
                .header("Cookie", Utility.getSessionCookie(context))
                .url(_url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(final Call call, IOException e) {
                call.cancel();
            }
            @Override public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() != 200) {
                    response.close();
                }
                if (response.code() == 200) {
                    // string() reads the whole body and closes it.
                    String mResponseString = response.body().string();
                    try {
                        if (mResponseString.length() > 0) {
                            JSONObject jsonObjMs = new JSONObject(mResponseString);
                            JSONObject msResponseBody = jsonObjMs.getJSONObject("ms_response");
                            // optJSONArray returns null when "reminders" is missing, which leaves
                            // listReminderList empty instead of failing.
                            JSONArray data = msResponseBody.optJSONArray("reminders");
                            listReminderList = new ArrayList();
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject reminderObjectRecord = data.getJSONObject(i);
                                    // optString returns an empty string for a missing key, so none
                                    // of the values read here is null.
                                    String reminder_id = reminderObjectRecord.optString("reminder_id").toString();
                                    String color = reminderObjectRecord.optString("color").toString();
                                    String reminder_source = reminderObjectRecord.optString("source").toString();
                                    String reminder_actual_source = reminderObjectRecord.optString("actual_source").toString();
                                    String link = reminderObjectRecord.optString("link").toString();
                                    String source_text = reminderObjectRecord.optString("source_text").toString();
                                    String short_note = reminderObjectRecord.optString("short_note").toString();
                                    String source_id = reminderObjectRecord.optString("source_id").toString();
                                    String reminder_icon = reminderObjectRecord.optString("icon").toString();
                                    String reminder_date = reminderObjectRecord.optString("date").toString();
                                    String start_time = reminderObjectRecord.optString("start_time").toString();
                                    String end_time = reminderObjectRecord.optString("end_time").toString();
                                    String dayOfMonth = reminderObjectRecord.optString("dayOfMonth").toString();
                                    String source_feed_id = reminderObjectRecord.optString("source_feed_id").toString();

                                    Reminder reminder = new Reminder(reminder_id, color, reminder_source, link, source_text, short_note, source_id, reminder_icon, reminder_date, start_time, end_time, dayOfMonth, source_feed_id, reminder_actual_source);
                                    listReminderList.add(reminder);
                                }
                            }
                            // getJSONObject throws when "reminder_setting" is absent. That happens
                            // before the cache is touched, so the whole pass is skipped and the
                            // previous cache, alarms and widget stay as they were.
                            JSONObject setting = msResponseBody.getJSONObject("reminder_setting");
                            notifyOnMobile = setting.getBoolean("is_notification_on_mobile");
                            SharedPreferences mSettings = SettingPreferencesUtility.INSTANCE.get(context);
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putBoolean("reminder_notify_on_mobile", notifyOnMobile);
                            editor.commit();

                            // The clone must be taken before Cache.reminderArrayList is replaced.
                            // It is the only record of which alarms were set on the previous run.
                            previousReminderList = new ArrayList();
                            previousReminderList = (ArrayList) Cache.reminderArrayList.clone();
                            Cache.reminderArrayList = new ArrayList();
                            sortRemindersOnDateAndTime(listReminderList);
                            Cache.reminderArrayList = listReminderList;
                            // Persist the fetched reminders in the background
                            new Thread() {

                                SQLiteDatabase database = null;
                                // The list reference is captured when the thread object is built,
                                // so the thread writes exactly this run's reminders even if the
                                // cache field is reassigned later.
                                ArrayList reminders = Cache.reminderArrayList;

                                @Override
                                public void run() {
                                    try {
                                        database = new DBManager((Context) contextReference.get()).getWritableDatabase();
                                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                                        // The delete runs before the inserts, so each run rewrites
                                        // the stored set instead of adding to it. processResult
                                        // reloads this table when a request fails and the cache is
                                        // empty.
                                        ReminderWidgetTable.deleteReminderNotifications(database);
                                        int size = reminders.size();
                                        if (size > 0) {
                                            for (int i = 0; i < size; i++) {
                                                Reminder reminder = (Reminder) reminders.get(i);
                                                ReminderWidgetTable.addRecord(database, reminder);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d( "ReminderWidget","Error");
                                    } finally {
                                        // The database is closed in finally whether or not an
                                        // insert failed.
                                        if (database != null)
                                            database.close();
                                    }
                                }
                            }.start();
                            Log.d( "ReminderWidget", "gotResponse-reminders.json::" + listReminderList.size() + "::"
                                    + notifyOnMobile);
                            // The thread above runs in parallel with this loop; scheduling alarms
                            // does not wait for the database write.
                            int iCount = Cache.reminderArrayList.size();
                            if (iCount > 0) {
                                for (int i = 0; i < iCount; i++) {

                                    Reminder recordObj = (Reminder) Cache.reminderArrayList.get(i);
                                    try {

                                    if (previousReminderList != null
                                            && previousReminderList.size() > 0) {
                                        // Marks this reminder as still present, so
                                        // cancelPendingAlarms spares its alarm. Because this runs
                                        // before the date and time are parsed, a reminder that
                                        // then fails to parse keeps any alarm from an earlier run
                                        // and is left out of listItemList.
                                        removeReminderFromList(recordObj.reminder_id);
                                    }
                                    ListItem listItem = new ListItem();

                                    SimpleDateFormat format_X = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                    // Formatting and reparsing the current time through the minute
                                    // pattern drops the seconds, giving "now" at minute precision
                                    // in the default zone.
                                    Date today_date = format_X.parse(format_X.format(new Date()));
                                    // On this path the reminder date is read in the device's
                                    // default zone, whereas processResult reads it in
                                    // TimeUtility's zone.
                                    Date startdate_date = format_X.parse(recordObj.reminder_date.trim());
                                    long deffDays = daysBetween(today_date,startdate_date);
                                    boolean tmrw = false;
                                    boolean advance = false;

                                    // deffDays picks the label form used by onTimeSet: 1 adds the
                                    // tomorrow prefix, 2 or more adds the month and day, and 0
                                    // shows the time only.
                                    if(deffDays==1){
                                        tmrw= true;
                                    }
                                    if(deffDays >=2){
                                        advance = true;
                                    }

                                    listItem.reminder_id = recordObj.reminder_id;
                                    listItem.reminder_short_note = recordObj.short_note;
                                    listItem.reminder_source_text = recordObj.source_text;
                                    listItem.reminder_source = recordObj.reminder_source;
                                    listItem.reminder_actual_source = recordObj.reminder_actual_source;
                                    listItem.reminder_source_id = recordObj.source_id;
                                    listItem.reminder_source_feed_id = recordObj.source_feed_id;
                                    String reminder_start_time = recordObj.start_time;
                                    reminder_start_time = reminder_start_time.trim();
                                    // start_time is expected as "H:mm" or "HH:mm": "9:05" gives
                                    // hour 9 and minute 5. A value with no colon, or with
                                    // non-digits, throws, and the per-reminder catch skips that
                                    // item.
                                    String[] time_array = reminder_start_time.split(":");
                                    int hour = Integer.parseInt(time_array[0]);
                                    int minute = Integer.parseInt(time_array[1]);
                                    listItem.reminder_starttime = onTimeSet(hour, minute,tmrw,advance, recordObj.reminder_date, context);
                                    listItem.reminder_iconURL = recordObj.reminder_icon;
                                    // An empty color defaults to black, and the default is written
                                    // back into the cached Reminder, so later readers of the cache
                                    // see it too.
                                    if (recordObj.reminder_color.equals("")) {
                                        recordObj.reminder_color = "#000000";
                                    }
                                    listItem.reminder_color = recordObj.reminder_color;
                                    String link = recordObj.reminder_link;

                                    listItem.reminder_mlink = link;


                                    // The alarm fires at the reminder's start date and time. The
                                    // minute-precision pattern already leaves seconds at zero;
                                    // this set makes that explicit.
                                    Calendar cal_notification = Calendar.getInstance();
                                    cal_notification.setTime(startdate_date);
                                    cal_notification.set(Calendar.SECOND, 0);
                                    // The notification text falls back from source text to short
                                    // note, then to the link.
                                    String notificationText = listItem.reminder_source_text;
                                    if (notificationText == null || TextUtils.isEmpty(notificationText)) {
                                        notificationText = listItem.reminder_short_note;
                                    }
                                    if (notificationText == null || TextUtils.isEmpty(notificationText)) {
                                        notificationText = listItem.reminder_mlink;
                                    }
                                    // An alarm is set only when notifications are enabled and the
                                    // time is still ahead. Past reminders still go into the widget
                                    // list, and their posted notifications stay unless
                                    // notifications are off.
                                    if (notifyOnMobile && cal_notification.getTimeInMillis() > System.currentTimeMillis()) {
                                        // The title is fixed; only the body text varies per
                                        // reminder.
                                        final Notification.Builder builder = new Notification.Builder(context);
                                        String notifyTitle = "Scheduled Notification";
                                        builder.setContentTitle(notifyTitle);
                                        String notifyMsg = notificationText;
                                        builder.setContentText(notifyMsg);
                                        int iconResId = Utility.getNotificationIcon();
                                        builder.setSmallIcon(iconResId);
                                        // The reminder id becomes both the notification id and the
                                        // alarm's request code, which ties this alarm to the later
                                        // cancel in cancelPendingAlarms.
                                        scheduleNotification(ReminderWidgetFetchJobIntentService.this, context,
                                                builder.build(), cal_notification,
                                                Integer.valueOf(recordObj.reminder_id),
                                                listItem.reminder_source_text, listItem.reminder_short_note,
                                                recordObj.reminder_link, recordObj.reminder_date.trim(),
                                                recordObj.reminder_color, listItem.reminder_starttime,
                                                listItem.reminder_actual_source, listItem.reminder_source_id,
                                                listItem.reminder_source_feed_id);
                                    } else if (!notifyOnMobile) {

                                        NotificationManager remindernotificationManager = (NotificationManager) context
                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                        if (remindernotificationManager != null) {
                                            // Only this reminder's notification, posted under its
                                            // negated id, is removed.
                                            remindernotificationManager.cancel(-Integer.valueOf(recordObj.reminder_id));
                                        }
                                    }

                                    // Reached only when every step above succeeded for this
                                    // reminder.
                                    listItemList.add(listItem);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                // Runs once, after every current reminder has been struck from the
                                // snapshot, so only reminders that vanished lose their alarms.
                                if (previousReminderList != null
                                        && previousReminderList.size() > 0) {
                                    cancelPendingAlarms();
                                }
                            }

                            // Broadcast even when no reminders came back, so the widget redraws
                            // with an empty list.
                            WidgetProvider.sendRefreshBroadcast(
                                    "com.ms.engage.DATA_FETCHED", context);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    /**
     * Clears the running flag set by enqueueWork once the system tears the service down after its
     * queued work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ReminderWidgetFetchJobIntentService.setRemoteFetchServiceRunning(false);
        Log.wtf(logTag, "All work complete");
    }

    /**
     * Runs on JobIntentService's worker thread, one intent at a time. Extras are checked in order,
     * so an intent carrying both flag extras turns notifications on, and a flag request never also
     * triggers a fetch.
     */
    @Override
    protected void onHandleWork(Intent workIntent) {
        if (contextReference == null){
            contextReference = new WeakReference(this);
        }

        int times = workIntent.getIntExtra("times", 1);
        Log.d( "ReminderWidget", "RemoteFetchService ---> onStartCommand");

        if (workIntent.hasExtra("SET_REMINDER_NOTIFICATION_FLAG_TRUE")) {
            setNotificationFlag("true");
        } else if (workIntent.hasExtra("SET_REMINDER_NOTIFICATION_FLAG_FALSE")) {
            setNotificationFlag("false");
        } else if (workIntent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)
                || workIntent.hasExtra("com.ms.engage.FETCH_CALENDAR_REMINDER_DATA")) {
            int appwidget_Id = workIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            Log.d( "ReminderWidget", "onStartCommand>>>fetchDataFromWeb");
            listItemList = new ArrayList();

            // When "last_logged_in" is true, or missing, no request is sent and the widget is told
            // to show its not-logged-in state.
            if(PulsePreferencesUtility.INSTANCE.get((Context) contextReference.get()).getBoolean("last_logged_in",true)){
                Log.d( "ReminderWidget", "fetchDataFromWeb() Calling populateWidgetNotLoggedIn");
                Log.d( "ReminderWidget", "populateWidgetNotLoggedIn() setAction() - NOT_LOGGEDIN");
                WidgetProvider.sendRefreshBroadcast("com.ms.engage.NOT_LOGGEDIN",
                        getApplicationContext());
            } else {
                // startService() only tries to start PushService below Android O, so from O on the
                // request is queued only if PushService is already running. The || short-circuits,
                // so nothing is started when it already runs.
                if (PushService.isRunning || startService()) {
                    Log.d( "ReminderWidget",
                            "fetchDataFromWeb() Sending reminders.json request");
                    String _url = "https://" + Engage.domain + "." + Engage.url + "/api/v2/reminders.json?except=approval,flagged";
                    // Request type 409 routes the reply to processResult through gotResponse.
                    // Extra info is null because nothing from the request is needed afterwards.
                    Transaction transaction = new Transaction(1,
                            "GET", _url, Utility.getCookie(),
                            409,
                            new String[1], this, null, 1);
                    TransactionQManager.getInstance().addRoRToQueue(transaction);
                }
            }
        }
    }

    /**
     * Builds the widget's time label from an hour and minute. Example: hour 14, minute 5 with tmrw
     * gives the tomorrow string, ". ", then "2:05 PM" and the local zone name. Calendar.HOUR
     * reports 0 for midnight and noon, so hour 0 shows as "12:xx AM". With advance, rem_date is
     * reparsed and the prefix becomes the abbreviated month name and day number followed by ". ".
     * The two callers here set at most one flag. A parse failure is caught, and the method returns
     * only what was built so far, possibly an empty string.
     */
    public String onTimeSet(int hour, int minute, boolean tmrw, boolean advance,String rem_date,Context context) {
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute are replaced and today's date stays, which is harmless because
        // only time fields are read back.
        calendar.set(Calendar.HOUR_OF_DAY, hour + 0);
        calendar.set(Calendar.MINUTE, minute + 0);
        int hOfDy = calendar.get(Calendar.HOUR);
        int hOfDy24 = calendar.get(Calendar.HOUR_OF_DAY);
        int mnt = calendar.get(Calendar.MINUTE);
        int AM = calendar.get(Calendar.AM_PM);
        // Minutes are padded to two digits: 5 becomes "05".
        String strmnt = mnt < 10 ? "0" + mnt : "" + mnt;
        String AMPM = AM == 0 ? "AM" : "PM";
        hOfDy = hOfDy == 0 ? 12 : hOfDy;
        String srtDate = "";

        if(tmrw){
            srtDate = srtDate + context.getResources().getString(R.string.str_tomorrow) + ". ";
        }

        try {
            if(advance){
                rem_date = rem_date.trim();
                SimpleDateFormat format_X = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                Date date = format_X.parse(rem_date);

                final SimpleDateFormat timeFormat = new SimpleDateFormat("MMM d");
                srtDate = timeFormat.format(date) + ". ";
            }
            srtDate = srtDate + hOfDy + ":" + strmnt + " " + AMPM + " " + TimeUtility.getLocalTimeZoneDisplayName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return srtDate;
    }

    /**
     * Tells the widget provider that listItemList is ready to be shown.
     */
    public void populateWidget()
    {
        Log.d( "ReminderWidget", "populateWidget() setAction() - DATA_FETCHED");

        WidgetProvider.sendRefreshBroadcast("com.ms.engage.DATA_FETCHED",
                getApplicationContext());
    }


    /**
     * Sends the broadcast that asks the widget to show the push-service error and open the app; it
     * has no other side effect here.
     */
    public void populateWidgetAndOpenApplication()
    {
        WidgetProvider.sendRefreshBroadcast("com.ms.engage.PUSH_SERVICE_ERROR_OPEN_APP",
                getApplicationContext());
    }


    /**
     * Turns the type 409 reply into widget rows and alarms. The reply is treated as failed when
     * "CO" equals one of the listed strings or the Integer 15, when "gotResponse" reports no
     * network or an exception, or when "server_error_msg" is present. Any other map, including one
     * with a different "CO" value, is read as success from its "data" entry. On failure the
     * existing cache (reloaded from the database when empty) and the saved notification preference
     * are reused, so the widget still shows the last known reminders. Either way, the same loop
     * builds rows and alarms, and populateWidget runs last.
     */
    @SuppressWarnings("unchecked")
    public void processResult(HashMap json) {
        HashMap toParseCalendar;
        listItemList = new ArrayList();
        try {
            boolean requestFailed = false;
            boolean isInvalidSession = false;
            if (json.containsKey("CO")) {
                if (json.get("CO").equals("INVALID_SESSION")
                        || json.get("CO").equals("exp_io")
                        || json.get("CO").equals("wrong_url")
                        || json.get("CO").equals(Integer.valueOf(15))) {
                    isInvalidSession = true;
                    requestFailed = true;
                }
            } else if (json.containsKey("gotResponse")) {
                if (json.get("gotResponse").equals("No data network available")
                        || json.get("gotResponse").equals("exception")) {
                    isInvalidSession = true;
                    requestFailed = true;
                }
            } else if (json.containsKey("server_error_msg")) {
                isInvalidSession = true;
                requestFailed = true;
            }
            if (requestFailed) {
                if(isInvalidSession){
                    // The database is read only when the cache is empty, so an in-memory list from
                    // an earlier pass takes precedence over stored rows.
                    if(Cache.reminderArrayList.size()==0)
                    {
                        //cache is not populated load data from db and load to cache
                        SQLiteDatabase database = null;
                        try {
                            database = new DBManager((Context) contextReference.get()).getWritableDatabase();
                            ReminderWidgetTable.loadToCache(database);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (database != null)
                                database.close();
                        }
                        Log.d( "ReminderWidget", "isInvalidSession - loaded Widget from DB::"+Cache.reminderArrayList.size());
                    }
                    //Load DB end
                }
                SharedPreferences mSettings = SettingPreferencesUtility.INSTANCE.get(this);
                // With no fresh server value, the last saved flag is used, defaulting to true.
                notifyOnMobile = mSettings.getBoolean("reminder_notify_on_mobile", true);

            } else {
                toParseCalendar = (HashMap) json.get("data");
                // Unlike the OkHttp path, the reminders arrive already built as Reminder objects
                // inside "data". A missing "is_notification_on_mobile" entry makes the boolean
                // cast throw, and the outer catch then skips everything after it, including
                // populateWidget.
                listReminderList = (ArrayList) toParseCalendar.get("reminders");
                notifyOnMobile = (boolean) toParseCalendar.get("is_notification_on_mobile");
                SharedPreferences mSettings = SettingPreferencesUtility.INSTANCE.get(this);
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putBoolean("reminder_notify_on_mobile", notifyOnMobile);
                editor.commit();

                previousReminderList = new ArrayList();
                // ArrayList.clone copies only the list structure: the Reminder objects are shared
                // with the old cache, but removals from the snapshot leave the cache's list
                // untouched.
                previousReminderList = (ArrayList) Cache.reminderArrayList.clone();
                Cache.reminderArrayList = new ArrayList();
                sortRemindersOnDateAndTime(listReminderList);
                Cache.reminderArrayList = listReminderList;
                // Persist the received reminders in the background
                new Thread() {

                    SQLiteDatabase database = null;
                    ArrayList reminders = Cache.reminderArrayList;

                    @Override
                    public void run() {
                        try {
                            database = new DBManager((Context) contextReference.get()).getWritableDatabase();
                            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                            ReminderWidgetTable.deleteReminderNotifications(database);
                            int size = reminders.size();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    Reminder reminder = (Reminder) reminders.get(i);
                                    ReminderWidgetTable.addRecord(database, reminder);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d( "ReminderWidget","Error");
                        } finally {
                            if (database != null)
                                database.close();
                        }
                    }
                }.start();
                Log.d( "ReminderWidget", "gotResponse-reminders.json::" + listReminderList.size() + "::"
                        + notifyOnMobile);
            }
            // On the failure path this loop walks the cache kept from the previous pass or just
            // loaded from the database, and previousReminderList is not re-snapshotted.
            int iCount = Cache.reminderArrayList.size();
            if (iCount > 0) {
                for (int i = 0; i < iCount; i++) {

                    Reminder recordObj = (Reminder) Cache.reminderArrayList.get(i);
                    try {

                    if (previousReminderList != null
                            && previousReminderList.size() > 0) {
                        removeReminderFromList(recordObj.reminder_id);
                    }
                    ListItem listItem = new ListItem();

                    SimpleDateFormat format_X = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    Date today_date = format_X.parse(format_X.format(new Date()));//today as date
                    SimpleDateFormat formatWithZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    formatWithZone.setTimeZone(TimeUtility.getTimeZoneObject());
                    // The stored date is read as wall time in TimeUtility's zone to get the true
                    // instant, and srtDate re-expresses that instant as device-local wall time.
                    // Example: "T09:00" read in UTC on a device two hours ahead gives a local
                    // string ending in "T11:00", which onTimeSet later reparses.
                    Date startdate_date = formatWithZone.parse(recordObj.reminder_date.trim());
                    final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    String srtDate = timeFormat.format(startdate_date);

                    SimpleDateFormat formatWithTMZ = new SimpleDateFormat("EEE MMM dd, yyyy hh:mm a");
                    formatWithTMZ.setTimeZone(TimeZone.getDefault());
                    // Formatting and parsing in the default zone at minute precision returns the
                    // same instant with seconds dropped. timeahead then drives both the day count
                    // and the alarm time.
                    Date timeahead= formatWithTMZ.parse(formatWithTMZ.format(startdate_date));

                    SimpleDateFormat format_Y = new SimpleDateFormat("HH:mm");
                    formatWithTMZ.setTimeZone(TimeZone.getDefault());
                    // Local "HH:mm" of the reminder, "11:00" in the example above, split below
                    // into hour and minute for the label.
                    String finalTIME =  format_Y.format(timeahead);
                    long deffDays = daysBetween(today_date,timeahead);
                    boolean tmrw = false;
                    boolean advance = false;

                    if(deffDays==1){
                        tmrw= true;
                    }
                    if(deffDays >=2){
                        advance = true;
                    }

                    listItem.reminder_id = recordObj.reminder_id;
                    listItem.reminder_short_note = recordObj.short_note;
                    listItem.reminder_source_text = recordObj.source_text;
                    listItem.reminder_source = recordObj.reminder_source;
                    listItem.reminder_actual_source = recordObj.reminder_actual_source;
                    listItem.reminder_source_id = recordObj.source_id;
                    listItem.reminder_source_feed_id = recordObj.source_feed_id;
                    String reminder_start_time = finalTIME;
                    String[] time_array = reminder_start_time.split(":");
                    int hour = Integer.parseInt(time_array[0]);
                    int minute = Integer.parseInt(time_array[1]);
                    // srtDate is local wall time, so onTimeSet's default-zone parse recovers the
                    // local day for the month-and-day prefix.
                    listItem.reminder_starttime = onTimeSet(hour, minute,tmrw,advance, srtDate, this);
                    listItem.reminder_iconURL = recordObj.reminder_icon;
                    if (recordObj.reminder_color.equals("")) {
                        recordObj.reminder_color = "#000000";
                    }
                    listItem.reminder_color = recordObj.reminder_color;
                    String link = recordObj.reminder_link;

                    listItem.reminder_mlink = link;

                    Calendar cal_notification = Calendar.getInstance();
                    // The alarm uses the converted instant, so it fires at the reminder's moment
                    // whatever the device's zone.
                    cal_notification.setTime(timeahead);
                    cal_notification.set(Calendar.SECOND, 0);
                    String notificationText = listItem.reminder_source_text;
                    if (notificationText == null || TextUtils.isEmpty(notificationText)) {
                        notificationText = listItem.reminder_short_note;
                    }
                    if (notificationText == null || TextUtils.isEmpty(notificationText)) {
                        notificationText = listItem.reminder_mlink;
                    }
                    if (notifyOnMobile && cal_notification.getTimeInMillis() > System.currentTimeMillis()) {
                        final Notification.Builder builder = new Notification.Builder(this);
                        String notifyTitle = "Scheduled Notification";
                        builder.setContentTitle(notifyTitle);
                        String notifyMsg = notificationText;
                        builder.setContentText(notifyMsg);
                        int iconResId = Utility.getNotificationIcon();
                        builder.setSmallIcon(iconResId);
                        scheduleLocalNotification(builder.build(), cal_notification,
                                Integer.valueOf(recordObj.reminder_id), listItem.reminder_source_text,
                                listItem.reminder_short_note, recordObj.reminder_link,
                                recordObj.reminder_date.trim(), recordObj.reminder_color,
                                listItem.reminder_starttime, listItem.reminder_actual_source,
                                listItem.reminder_source_id, listItem.reminder_source_feed_id);
                    } else if (!notifyOnMobile) {

                        NotificationManager remindernotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        remindernotificationManager.cancel(-Integer.valueOf(recordObj.reminder_id));
                    }

                    listItemList.add(listItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if (previousReminderList != null
                        && previousReminderList.size() > 0) {
                    cancelPendingAlarms();
                }
            }


            // Runs after success, after failure and with an empty cache, but not when an exception
            // reached the outer catch.
            populateWidget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts ascending by reminder date using AdvancedDateComparator. Collections.sort is stable,
     * so reminders at the same minute keep their server order. A thrown exception is logged, and
     * the list is used in whatever order it then has.
     */
    public void sortRemindersOnDateAndTime(ArrayList arraylist) {
        try {
            Collections.sort(arraylist, new AdvancedDateComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders reminders by date, parsed in the default zone at minute precision: equal instants
     * give 0, a later first date gives 1 and an earlier one gives -1. If either date fails to
     * parse, the result is -1.
     */
    public class AdvancedDateComparator implements Comparator<Reminder> {

        @Override
        public int compare(Reminder emp1, Reminder emp2) {

            try {
                String first_date = emp1.reminder_date.trim();

                String second_date = emp2.reminder_date.trim();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

                Date first_date_obj = simpleDateFormat.parse(first_date);
                Date second_date_obj = simpleDateFormat.parse(second_date);

                Calendar calendar_first = Calendar.getInstance();
                calendar_first.setTime(first_date_obj);

                Calendar calendar_second = Calendar.getInstance();
                calendar_second.setTime(second_date_obj);

                if (calendar_first.getTimeInMillis() == calendar_second
                        .getTimeInMillis()) {

                    return 0;

                } else if (calendar_first.getTimeInMillis() >= calendar_second
                        .getTimeInMillis()) {
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;

        }
    }

    /**
     * Starts PushService with a plain service start only below Android O, then reports true. On O
     * and later nothing is started and false is returned, as it also is when starting throws. The
     * inner call is Context's startService(Intent), not a recursive call to this no-argument
     * method.
     */
    public boolean startService() {
        Log.d( "ReminderWidget", "startService() - begin");
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(new Intent(getApplicationContext(), PushService.class));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Log.d( "ReminderWidget", "startService() - end");
        return false;
    }
}
