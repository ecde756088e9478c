package com.ms.engage.processor;

import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.callback.IMsgDeliveryStatusPollNotifier;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.RequestUtility;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import ms.imfusion.model.MModel;

/**
 * Delivery-status polling over HTTP (request 299 on httpsMessaging) for the chat messages still
 * waiting for their ack, one poll per conversation every POLL_INTERVAL ms, the first after
 * timeInterval ms (the compose screen computes it from the last unread poll; 0 or less polls at
 * once); the notifier is told when a poll round begins and ends.
 */
public class MessageAckPollProcessor {

	private static final String TAG = "MessageAckPollProcessor";
	public static long POLL_INTERVAL = 7500L;
	private final IMsgDeliveryStatusPollNotifier notifier;
	private Timer timer;

	public MessageAckPollProcessor(long timeInterval, IMsgDeliveryStatusPollNotifier notifier) {
		this.notifier = notifier;
		timer = new Timer("msg-ack-poll", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				poll();
			}
		}, Math.max(0L, timeInterval), POLL_INTERVAL);
	}

	protected void poll() {
		Hashtable<String, StringBuilder> pending = new Hashtable<>();
		Hashtable<String, EngageMMessage> messages = new Hashtable<>();
		for (Transaction transaction : PushQHandler.getAllTransactions()) {
			if (transaction != null && transaction.requestType == 12 && transaction.extraInfo instanceof EngageMMessage) {
				EngageMMessage message = (EngageMMessage) transaction.extraInfo;
				if (message.conv == null || message.ackStatus == 3)
					continue;
				String convId = ((MModel) message.conv).id;
				StringBuilder ids = pending.get(convId);
				if (ids == null)
					pending.put(convId, ids = new StringBuilder());
				else
					ids.append(",");
				ids.append(message.id);
				messages.put(message.id, message);
			}
		}
		if (pending.isEmpty())
			return;
		Log.d(TAG, "poll() " + pending.keySet());
		if (notifier != null)
			notifier.pollBegin();
		for (String convId : pending.keySet())
			RequestUtility.getChatMsgAckOverHttp(pending.get(convId).toString(), null, messages, convId);
		if (notifier != null)
			notifier.pollEnd();
	}

	public void stopCheckingStatus() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
