package com.ms.engage.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ms.engage.Engage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

/**
 * Answers the administrator's "send device log" push (DL): the app's log is written to a file
 * and handed to the mail app, addressed to nobody, for the user to send. Called on the push
 * thread; doInBackground does the work at once.
 */
public class SendMail {

	private static final String TAG = "SendMail";

	private final Context context;

	public SendMail(Context context) {
		this.context = context;
	}

	public Void doInBackground(Void... params) {
		if (context == null)
			return null;
		File log = writeLog();
		if (log == null)
			return null;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Device log " + (Engage.domain == null ? "" : Engage.domain)
				+ " " + (Engage.felixId == null ? "" : Engage.felixId));
		intent.putExtra(Intent.EXTRA_STREAM, Utility.getFileProvider(context, log));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(Intent.createChooser(intent, "Send log").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (RuntimeException e) {
			Log.e(TAG, "doInBackground() no mail app : " + e.getMessage());
		}
		return null;
	}

	/** This process's log (logcat -d) in the cache folder, or null when it cannot be read. */
	private File writeLog() {
		File file = new File(context.getCacheDir(), "device_log.txt");
		try {
			Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				 Writer writer = new FileWriter(file)) {
				String line;
				while ((line = reader.readLine()) != null)
					writer.write(line + "\n");
			}
			return file;
		} catch (IOException e) {
			Log.e(TAG, "writeLog() " + e.getMessage());
			return null;
		}
	}
}
