package com.ms.engage.processor;

import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.model.Transaction;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the chat messages sent over the socket (PushService.startMessageStatusChecking, once
 * the push subscription succeeded): a message that the server has not acknowledged within
 * ACK_TIMEOUT is marked failed (ackStatus 1), which lets the push queue send it again.
 */
public class MessageAckProcessor {

	private static final String TAG = "MessageAckProcessor";
	public static long CHECK_INTERVAL = 10 * 1000L;
	public static long ACK_TIMEOUT = 60 * 1000L;

	private Timer timer;

	public MessageAckProcessor() {
		timer = new Timer("msg-ack", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkStatus();
			}
		}, CHECK_INTERVAL, CHECK_INTERVAL);
	}

	protected void checkStatus() {
		long now = System.currentTimeMillis();
		for (Transaction transaction : PushQHandler.getAllTransactions()) {
			if (transaction != null && transaction.requestType == 12 && transaction.extraInfo instanceof EngageMMessage) {
				EngageMMessage message = (EngageMMessage) transaction.extraInfo;
				if ((message.ackStatus == 0 || message.ackStatus == 4) && now - message.dateTime > ACK_TIMEOUT) {
					Log.w(TAG, "checkStatus() no ack for " + message.id);
					message.ackStatus = 1;
				}
			}
		}
	}

	public void stopCheckingStatus() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
