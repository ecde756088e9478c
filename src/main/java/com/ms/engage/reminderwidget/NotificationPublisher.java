/*
 * Receives a reminder broadcast and, when the reminder preference is on and the widget is active,
 * posts a custom notification built from the broadcast's extras. Tapping it sends the reminder
 * details to NotificationService with the view action. The expanded layout adds dismiss,
 * remind-in-15-minutes and remind-tomorrow buttons, each a further NotificationService
 * PendingIntent. After posting it may broadcast a widget refresh, rate-limited through the static
 * reminderRequestLastFetchTime. Exceptions are caught and printed, so a bad extra drops the
 * notification with no visible error.
 */
package com.ms.engage.reminderwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;

public class NotificationPublisher extends BroadcastReceiver {
	/**
	 * These are the keys of the broadcast's extras, and showReminderNotification reads each key
	 * from NOTIFICATION_ACTUAL_SOURCE down.
	 */
	public static String NOTIFICATION = "notification";
	public static String NOTIFICATION_ACTUAL_SOURCE = "notification_actual_source";
	public static String NOTIFICATION_COLOR = "notification-color";
	public static String NOTIFICATION_FEED_LINK = "notification-feed-link";
	public static String NOTIFICATION_ID = "notification-id";
	public static String NOTIFICATION_SHORT_NOTE = "notification-short-note";
	public static String NOTIFICATION_SOURCE_FEED_ID = "notification_source_feed_id";
	public static String NOTIFICATION_SOURCE_ID = "notification_source_id";
	public static String NOTIFICATION_SOURCE_TEXT = "notification-source-text";
	public static String NOTIFICATION_START_DATE = "notification-start-date";
	public static String NOTIFICATION_START_TIME = "notification_starttime";
	/**
	 * A static value shared by every receiver instance in the process; 0 means no refresh has been
	 * timed since the process started.
	 */
	public static long reminderRequestLastFetchTime = 0;

	private void showReminderNotification(Context context, Intent intent) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
			// The id defaults to 0 when absent; the notification is posted under its negative, so
			// reminder 7 becomes notification -7.
			int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
			String sourceText = intent.getStringExtra(NOTIFICATION_SOURCE_TEXT);
			String shortNoteHtml = intent.getStringExtra(NOTIFICATION_SHORT_NOTE);
			KUtility kUtility = KUtility.INSTANCE;
			// From here on, the plain-text note is what gets passed to the views and services, not
			// the HTML.
			String shortNote = kUtility.fromHtml(shortNoteHtml).toString();
			String feedLink = intent.getStringExtra(NOTIFICATION_FEED_LINK);
			String startDate = intent.getStringExtra(NOTIFICATION_START_DATE);
			String color = intent.getStringExtra(NOTIFICATION_COLOR);
			String startTime = intent.getStringExtra(NOTIFICATION_START_TIME);
			String actualSource = intent.getStringExtra(NOTIFICATION_ACTUAL_SOURCE);
			String sourceId = intent.getStringExtra(NOTIFICATION_SOURCE_ID);
			String sourceFeedId = intent.getStringExtra(NOTIFICATION_SOURCE_FEED_ID);
			Log.d("NotificationPublisher", "createNotification1");
			// On Android O and later, the channels are created before the builder references a
			// channel id.
			if (Utility.isAndroidO(context)) {
				Utility.buildNotificationChannels(context, notificationManager);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Utility.getNotificationChannel(0));
			// Setting the channel id explicitly replaces the one returned by
			// getNotificationChannel(0).
			builder.setChannelId("mango_ch_id_2");
			Intent viewIntent = new Intent(context, NotificationService.class);
			viewIntent.setAction(Constants.VIEW_FEED_REMINDER_ACTION);
			viewIntent.putExtra("rem_id", Integer.toString(notificationId));
			viewIntent.putExtra("rem_mlink", feedLink);
			viewIntent.putExtra("rem_actualsource", actualSource);
			viewIntent.putExtra("rem_sourcetext", sourceText);
			viewIntent.putExtra("rem_shortnote", shortNote);
			viewIntent.putExtra("rem_sourceid", sourceId);
			viewIntent.putExtra("rem_source_feed_id", sourceFeedId);
			// The tap intent uses the negated current time as its request code; the button intents
			// below also carry different actions, so the system keeps each PendingIntent separate.
			builder.setContentIntent(PendingIntent.getService(context, -(int) System.currentTimeMillis(), viewIntent, kUtility.getPendingIntentFlag()));
			builder.setTicker(context.getResources().getString(R.string.custom_notification));
			builder.setSmallIcon(Utility.getNotificationIcon());
			builder.setAutoCancel(true);
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			Notification notification = builder.build();
			Log.d("NotificationPublisher", "createNotification2");
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.reminder_notification_layout);
			remoteViews.setTextViewText(R.id.txtview1, String.format(context.getString(R.string.str_reminder_notif_title), context.getString(R.string.app_name)));
			// The value 8 is View.GONE. If both the source text and the note are empty, the title
			// keeps its layout default and the summary stays visible.
			if (sourceText == null || TextUtils.isEmpty(sourceText)) {
				if (shortNote != null && !TextUtils.isEmpty(shortNote)) {
					remoteViews.setCharSequence(R.id.title_view, "setText", shortNote);
					remoteViews.setViewVisibility(R.id.summary_view, 8);
				}
			} else {
				remoteViews.setCharSequence(R.id.title_view, "setText", sourceText);
				if (shortNote != null && !TextUtils.isEmpty(shortNote)) {
					remoteViews.setCharSequence(R.id.summary_view, "setText", shortNote);
				} else {
					remoteViews.setViewVisibility(R.id.summary_view, 8);
				}
			}
			// The custom layout is assigned after build, replacing the builder's collapsed view.
			notification.contentView = remoteViews;
			Log.d("NotificationPublisher", "createNotification3");
			// The expanded view repeats the same text logic using setTextViewText and then adds
			// the action buttons.
			RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), R.layout.reminder_notification_layout);
			remoteViews2.setTextViewText(R.id.txtview1, String.format(context.getString(R.string.str_reminder_notif_title), context.getString(R.string.app_name)));
			if (sourceText == null || TextUtils.isEmpty(sourceText)) {
				if (shortNote != null && !TextUtils.isEmpty(shortNote)) {
					remoteViews2.setTextViewText(R.id.title_view, shortNote);
					remoteViews2.setViewVisibility(R.id.summary_view, 8);
				}
			} else {
				remoteViews2.setTextViewText(R.id.title_view, sourceText);
				if (shortNote != null && !TextUtils.isEmpty(shortNote)) {
					remoteViews2.setTextViewText(R.id.summary_view, shortNote);
				} else {
					remoteViews2.setViewVisibility(R.id.summary_view, 8);
				}
			}
			Log.d("NotificationPublisher", "createNotification4");
			Intent cancelIntent = new Intent(context, NotificationService.class);
			cancelIntent.setAction(Constants.CANCEL_FEED_REMINDER_ACTION);
			cancelIntent.putExtra("rem_id", Integer.toString(notificationId));
			// Dismiss sends only the reminder id with the cancel action.
			remoteViews2.setOnClickPendingIntent(R.id.status_bar_collapse, PendingIntent.getService(context, (int) System.currentTimeMillis(), cancelIntent, kUtility.getPendingIntentFlag()));
			Intent remindLaterIntent = new Intent(context, NotificationService.class);
			// Remind-later carries the full reminder data so the service can reschedule it without
			// looking it up again.
			remindLaterIntent.setAction(Constants.REMINDER_AFTER_15_MIN_ACTION);
			remindLaterIntent.putExtra("rem_id", Integer.toString(notificationId));
			remindLaterIntent.putExtra("rem_startdate", startDate);
			remindLaterIntent.putExtra("rem_link", feedLink);
			remindLaterIntent.putExtra("rem_sourcetext", sourceText);
			remindLaterIntent.putExtra("rem_shortnote", shortNote.toString());
			remindLaterIntent.putExtra("rem_color", color);
			remindLaterIntent.putExtra("rem_starttime", startTime);
			remindLaterIntent.putExtra("rem_actualsource", actualSource);
			remindLaterIntent.putExtra("rem_sourceid", sourceId);
			remindLaterIntent.putExtra("rem_source_feed_id", sourceFeedId);
			remoteViews2.setOnClickPendingIntent(R.id.btnremindafter15min, PendingIntent.getService(context, (int) System.currentTimeMillis(), remindLaterIntent, kUtility.getPendingIntentFlag()));
			Intent remindTomorrowIntent = new Intent(context, NotificationService.class);
			remindTomorrowIntent.setAction(Constants.REMINDER_TOMORROW_ACTION);
			remindTomorrowIntent.putExtra("rem_id", Integer.toString(notificationId));
			remindTomorrowIntent.putExtra("rem_startdate", startDate);
			remindTomorrowIntent.putExtra("rem_starttime", startTime);
			remindTomorrowIntent.putExtra("rem_link", feedLink);
			remindTomorrowIntent.putExtra("rem_sourcetext", sourceText);
			remindTomorrowIntent.putExtra("rem_shortnote", shortNote);
			remindTomorrowIntent.putExtra("rem_color", color);
			remindTomorrowIntent.putExtra("rem_actualsource", actualSource);
			remindTomorrowIntent.putExtra("rem_sourceid", sourceId);
			remindTomorrowIntent.putExtra("rem_source_feed_id", sourceFeedId);
			remoteViews2.setOnClickPendingIntent(R.id.btnremindtomorrow, PendingIntent.getService(context, (int) System.currentTimeMillis(), remindTomorrowIntent, kUtility.getPendingIntentFlag()));
			notification.bigContentView = remoteViews2;
			Log.d("NotificationPublisher", "createNotification5");
			try {
				// Sound, vibration and a green LED (300 ms on, 1000 ms off) are applied only
				// before Android O, where the channel does not control them; a failure here is
				// caught so the notification is still posted.
				if (!Utility.isAndroidO(context)) {
					notification = Utility.vibrateOrPlaySound(context, notification);
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					notification.ledARGB = Color.GREEN;
					notification.ledOnMS = 300;
					notification.ledOffMS = 1000;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			notificationManager.notify(-notificationId, notification);
			Log.d("NotificationPublisher", "createNotification6");
			// Refresh the reminder widget at most once per minute
			if (reminderRequestLastFetchTime == 0) {
				// On the first notification the time is recorded even when PushService is not
				// running, so a refresh skipped then is not retried for at least a minute.
				reminderRequestLastFetchTime = System.currentTimeMillis();
				if (PushService.isRunning) {
					Log.d("ReminderWidget", "createNotification()---1 WidgetProvider.SYNC_REFRESH");
					WidgetProvider.sendRefreshBroadcast("com.ms.engage.REMINDER_REFRESH", context);
				}
			} else if ((System.currentTimeMillis() - reminderRequestLastFetchTime) / 60000 >= 1.0d) {
				if (PushService.isRunning) {
					Log.d("ReminderWidget", "createNotification()---2 WidgetProvider.SYNC_REFRESH");
					WidgetProvider.sendRefreshBroadcast("com.ms.engage.REMINDER_REFRESH", context);
				}
				reminderRequestLastFetchTime = System.currentTimeMillis();
			}
			Log.d("NotificationPublisher", "createNotification7");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// A null intent is ignored, and the preference defaults to true when it has never been
			// set.
			if (intent != null && SettingPreferencesUtility.INSTANCE.get(context).getBoolean("reminder_notify_on_mobile", true)) {
				// No notification is shown at all unless the reminder widget is active.
				if (WidgetProvider.isWidgetActive(context)) {
					showReminderNotification(context, intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
