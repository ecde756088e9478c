/*
 * Runs audio playback as a foreground service with a notification that toggles between play and
 * pause. A screen binds through LocalBinder, takes the instance from getService and hands itself
 * to registerActivity; the service and the screen then talk through onStartCommand intents and the
 * AudioCallbackListener. Tapping the notification's button sends a "play" or "pause" intent back
 * to this service. That call forwards the action to the listener and rebuilds the notification in
 * the opposite state. The title in fileName and the listener carry over from one command to the
 * next.
 */
package com.ms.engage.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ms.engage.utils.KUtility;

/**
 * Keeps audio playing in StreamingView while the screen is in the background: "startforeground"
 * shows a playback notification with a play/pause action, "stopforeground" removes it, and
 * "play"/"pause" (also from the notification) go to the registered screen's getAudioAction.
 */
public class AudioService extends Service {

	public interface AudioCallbackListener {
		void getAudioAction(String action);
	}

	public class LocalBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}

	/**
	 * Both startForeground and notify use this one id, so each rebuilt notification replaces the
	 * foreground one instead of adding a second.
	 */
	private static final int NOTIFICATION_ID = 102;
	private static final String CHANNEL_ID = "audio_playback_channel";
	/**
	 * onBind hands out this binder; getService returns the running instance, which lets the bound
	 * screen call registerActivity on it.
	 */
	private final IBinder binder = new LocalBinder();
	private AudioCallbackListener callbackListener;
	/**
	 * Stays empty until a start command carries a non-empty "file_name", and it becomes the
	 * notification title.
	 */
	private String fileName = "";

	public void registerActivity(AudioCallbackListener listener) {
		callbackListener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with no intent or no action does nothing.
		String action = intent != null ? intent.getAction() : null;
		if (action == null)
			return START_NOT_STICKY;
		// Only a non-empty name replaces the title, so play/pause intents from the notification,
		// which carry no "file_name", keep the title already shown.
		if (intent.getStringExtra("file_name") != null && intent.getStringExtra("file_name").length() > 0)
			fileName = intent.getStringExtra("file_name");
		// With no "state" extra this defaults to playing; only "startforeground" reads it.
		boolean playing = intent.getBooleanExtra("state", true);
		if (action.equalsIgnoreCase("startforeground")) {
			startForeground(NOTIFICATION_ID, buildNotification(playing));
		} else if (action.equalsIgnoreCase("stopforeground")) {
			// Removes the notification along with the foreground state before the service stops
			// itself.
			stopForeground(true);
			stopSelf();
		} else if (action.equalsIgnoreCase("play") || action.equalsIgnoreCase("pause")) {
			// With no screen registered, the action is dropped but the notification still flips.
			if (callbackListener != null)
				callbackListener.getAudioAction(action);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null)
				manager.notify(NOTIFICATION_ID, buildNotification(action.equalsIgnoreCase("play")));
		}
		return START_NOT_STICKY;
	}

	private Notification buildNotification(boolean playing) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
		// next is the action the button will send. For example, with playing true the button says
		// "pause" and sends "pause"; that intent rebuilds with playing false, so the button
		// becomes "play".
		String next = playing ? "pause" : "play";
		Intent actionIntent = new Intent(this, AudioService.class).setAction(next);
		PendingIntent pending = PendingIntent.getService(this, 0, actionIntent, KUtility.INSTANCE.getPendingIntentFlag());
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
				.setContentTitle(fileName)
				.setOngoing(playing)
				.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, next, pending)
				.build();
	}

	@Override
	public void onDestroy() {
		// Drops the screen reference so a later command cannot reach a screen that has gone away.
		callbackListener = null;
		super.onDestroy();
	}
}
