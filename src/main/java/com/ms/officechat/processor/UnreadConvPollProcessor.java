package com.ms.officechat.processor;

import android.content.Context;
import android.util.Log;

import com.ms.engage.communication.PushService;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.officechat.cache.OCCache;

import java.util.Timer;
import java.util.TimerTask;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * In HTTP fallback (no real-time socket) new messages are found by polling: every POLL_INTERVAL
 * the unread conversations (request 275) are asked for, answered through OCCache.responseHandler
 * and the screen in front. A successful answer records "last_unread_poll_time".
 */
public class UnreadConvPollProcessor {

	private static final String TAG = "UnreadConvPollProcessor";
	public static long POLL_INTERVAL = 7500L;

	private Timer timer;

	public UnreadConvPollProcessor() {
		Log.d(TAG, "start polling");
		timer = new Timer("unread-conv-poll", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				poll();
			}
		}, POLL_INTERVAL, POLL_INTERVAL);
	}

	protected void poll() {
		Context context = PushService.getPushService();
		if (context == null || !Utility.isNetworkAvailable(context))
			return;
		ICacheModifiedListener listener = null;
		if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() instanceof ICacheModifiedListener)
			listener = (ICacheModifiedListener) BaseActivity.baseIntsance.get();
		RequestUtility.sendOCGetUnreadConversationsRequest(listener, 0, context.getApplicationContext(), "0", false, OCCache.responseHandler);
	}

	public void stopUnreadConvCheckingStatus() {
		Log.d(TAG, "stop polling");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
