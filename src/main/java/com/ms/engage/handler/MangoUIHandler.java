package com.ms.engage.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ms.engage.callback.IUIHandlerListener;

/**
 * Main-thread handler of a screen: a message with what -1 carries a text to show, which the handler
 * shows as a toast; every message is then passed to the screen's IUIHandlerListener.handleUI.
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
		if (msg.what == -1 && msg.obj instanceof CharSequence && ((CharSequence) msg.obj).length() != 0 && context != null)
			Toast.makeText(context, (CharSequence) msg.obj, Toast.LENGTH_SHORT).show();
		if (listener != null)
			listener.handleUI(msg);
	}
}
