/*
 * Receives the actions from a reminder notification's buttons on the IntentService worker thread.
 * Each intent first cancels the notification whose id is rem_id, then the action picks the path.
 * Viewing forwards the reminder's link and source extras to ReminderRowActivity. The two snooze
 * actions copy the reminder's extras into a NotificationPublisher broadcast that an alarm fires 15
 * minutes or one day later. Any other action ends after the cancel.
 */
package com.ms.engage.reminderwidget;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Intent;

import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;

import java.util.Calendar;

/**
 * Handles the buttons of a reminder notification: view (open the reminder's source), dismiss, remind
 * again in 15 minutes, or tomorrow at the same time. The notification goes away in every case.
 */
public class NotificationService extends IntentService {

    public NotificationService() {
        super("ReminderNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent; without an action there is nothing to route,
        // and the notification is left as it is.
        if (intent == null || intent.getAction() == null)
            return;
        // The same number serves as the notification id and as the alarm's request code; a missing
        // or non-numeric rem_id gives 0.
        int id = parse(intent.getStringExtra("rem_id"));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(id);
        String action = intent.getAction();
        if (Constants.VIEW_FEED_REMINDER_ACTION.equals(action)) {
            Intent row = new Intent(this, ReminderRowActivity.class);
            row.putExtra(WidgetProvider.REMINDER_MLINK, intent.getStringExtra("rem_mlink"));
            row.putExtra(WidgetProvider.REMINDER_SOURCE_ID, intent.getStringExtra("rem_sourceid"));
            row.putExtra(WidgetProvider.REMINDER_SOURCE_FEED_ID, intent.getStringExtra("rem_source_feed_id"));
            row.putExtra(WidgetProvider.REMINDER_SOURCE, intent.getStringExtra("rem_actualsource"));
            // Needed because the activity is started from a service rather than from an activity
            // context.
            row.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(row);
        } else if (Constants.REMINDER_AFTER_15_MIN_ACTION.equals(action) || Constants.REMINDER_TOMORROW_ACTION.equals(action)) {
            // Counts from now, not from the reminder's own time: snoozing at 09:10 fires at 09:25,
            // or at 09:10 the next day.
            Calendar when = Calendar.getInstance();
            if (Constants.REMINDER_AFTER_15_MIN_ACTION.equals(action))
                when.add(Calendar.MINUTE, 15);
            else
                when.add(Calendar.DAY_OF_YEAR, 1);
            // Carries every extra the publisher needs to rebuild the notification, since it
            // receives nothing else when the alarm fires.
            Intent publish = new Intent(this, NotificationPublisher.class);
            publish.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
            publish.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_TEXT, intent.getStringExtra("rem_sourcetext"));
            publish.putExtra(NotificationPublisher.NOTIFICATION_SHORT_NOTE, intent.getStringExtra("rem_shortnote"));
            publish.putExtra(NotificationPublisher.NOTIFICATION_FEED_LINK, intent.getStringExtra("rem_link"));
            publish.putExtra(NotificationPublisher.NOTIFICATION_START_DATE, intent.getStringExtra("rem_startdate"));
            publish.putExtra(NotificationPublisher.NOTIFICATION_START_TIME, intent.getStringExtra("rem_starttime"));
            publish.putExtra(NotificationPublisher.NOTIFICATION_COLOR, intent.getStringExtra("rem_color"));
            publish.putExtra(NotificationPublisher.NOTIFICATION_ACTUAL_SOURCE, intent.getStringExtra("rem_actualsource"));
            publish.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_ID, intent.getStringExtra("rem_sourceid"));
            publish.putExtra(NotificationPublisher.NOTIFICATION_SOURCE_FEED_ID, intent.getStringExtra("rem_source_feed_id"));
            // same request code as the fetch service uses, so that a cancel finds this alarm too
            PendingIntent pending = PendingIntent.getBroadcast(this, id, publish, KUtility.INSTANCE.getPendingIntentFlagCancel());
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at the wall-clock time; on current Android, set may
            // deliver somewhat late rather than exactly on time.
            if (alarmManager != null)
                alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pending);
        }
    }

    /**
     * rem_id arrives as text: "42" gives 42, while null or "4x" gives 0 instead of throwing.
     */
    private static int parse(String id) {
        try {
            return id == null ? 0 : Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
