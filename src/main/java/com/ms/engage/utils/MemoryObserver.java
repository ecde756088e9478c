package com.ms.engage.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.EngageApp;

import java.util.TimerTask;

public class MemoryObserver extends TimerTask implements ILowMemoryListener {

	@Override
	public void run() {
		Log.v("MemoryObserver", "run() - begin");
		Cache.memAvailable = Runtime.getRuntime().freeMemory();
		// The threshold is 1 MiB (1,048,576 bytes). freeMemory counts only the heap already
		// allocated, not the maximum.
		if (Cache.memAvailable < (1 * 1024 * 1024)) {
			onLowMemory();
		} else {
			Log.d("MemoryObserver", "run() - Cache.memAvailable " + Cache.memAvailable);
		}
		Log.v("MemoryObserver", "run() - end");
	}

	@Override
	public void onLowMemory() {

		// The timer thread has no looper, so the task is posted to the main looper, which runs it
		// on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Utility.showLowMemDialog(EngageApp.baseAppIntsance.get());
			}
		});
	}
}
