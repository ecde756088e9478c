package com.ms.engage.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ms.engage.callback.IUIHandlerListener;

/**
 * Main-thread handler of a screen: every message sent to it is passed to the screen's
 * IUIHandlerListener.handleUI.
 */
public class MangoUIHandler extends Handler {

	private final Context context;
	private final IUIHandlerListener listener;

	public MangoUIHandler(Context context, IUIHandlerListener listener) {
		super(Looper.getMainLooper());
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		if (listener != null)
			listener.handleUI(msg);
	}
}
