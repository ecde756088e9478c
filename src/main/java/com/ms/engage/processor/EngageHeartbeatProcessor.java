package com.ms.engage.processor;

import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.communication.PushListener;
import com.ms.engage.communication.RequestEncoder;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the real-time socket alive: while it is connected, a heartbeat stanza (request type 64)
 * is written whenever nothing else went out for one interval. Any write resets
 * lastHeartbeatSentAt (PushListener), and any heartbeat from the server is an answer. When two
 * intervals pass after a heartbeat without an answer, the connection is closed so that
 * PushListener reconnects.
 */
public class EngageHeartbeatProcessor {

	protected static final String TAG = "HeartbeatProcessor";
	/** Interval between heartbeats, in ms. */
	public static long HEARTBEAT_INTERVAL = 60 * 1000L;
	/** When the last heartbeat was written (ms); 0 after any other write on the socket. */
	public static long lastHeartbeatSentAt = 0;
	protected static long lastHeartbeatReceivedAt = 0;
	private static EngageHeartbeatProcessor instance;

	protected SoftReference context;
	private Timer timer;
	private long lastWriteCheck;

	protected EngageHeartbeatProcessor(SoftReference context) {
		this.context = context;
	}

	public static synchronized EngageHeartbeatProcessor getInstance(SoftReference context) {
		if (instance == null)
			instance = new EngageHeartbeatProcessor(context);
		else
			instance.context = context;
		return instance;
	}

	public synchronized void startScheduledHeartbeat() {
		Log.d(TAG, "startScheduledHeartbeat()");
		stopScheduledHeartbeat();
		lastHeartbeatSentAt = 0;
		lastHeartbeatReceivedAt = System.currentTimeMillis();
		lastWriteCheck = System.currentTimeMillis();
		timer = new Timer("heartbeat", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				onTick();
			}
		}, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL);
	}

	public synchronized void stopScheduledHeartbeat() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected void onTick() {
		PushListener listener = PushListener.getInstance();
		if (listener == null || !listener.isConnectionON())
			return;
		long now = System.currentTimeMillis();
		if (lastHeartbeatSentAt != 0 && lastHeartbeatReceivedAt < lastHeartbeatSentAt
				&& now - lastHeartbeatSentAt >= 2 * HEARTBEAT_INTERVAL) {
			Log.w(TAG, "no heartbeat answer: closing the connection");
			stopScheduledHeartbeat();
			listener.closeConnection(false);
			return;
		}
		if (lastHeartbeatSentAt == 0 || (lastHeartbeatReceivedAt >= lastHeartbeatSentAt
				&& now - lastHeartbeatSentAt >= HEARTBEAT_INTERVAL))
			sendHeartbeat(listener);
	}

	protected void sendHeartbeat(PushListener listener) {
		String stanza = RequestEncoder.getInstance().encode(64, new String[]{Engage.sessionId, Engage.felixId});
		Log.d(TAG, "sendHeartbeat() " + stanza);
		if (listener.sendRequest(stanza.getBytes())) {
			lastHeartbeatSentAt = System.currentTimeMillis();
		}
	}

	/**
	 * A heartbeat-message stanza from the server (PushParser). A request is answered, a response
	 * is noted.
	 */
	public void gotHeartbeat(HashMap attributes) {
		Log.d(TAG, "gotHeartbeat() " + attributes);
		lastHeartbeatReceivedAt = System.currentTimeMillis();
		if (attributes != null && "request".equalsIgnoreCase(String.valueOf(attributes.get("type")))) {
			PushListener listener = PushListener.getInstance();
			if (listener != null && listener.isConnectionON())
				sendHeartbeat(listener);
		}
	}
}
