/*
 * Reacts to download-complete broadcasts, turns the matching download into a content uri and mime
 * type, and hands them to an activity that views that type.
 */
package com.ms.engage.callback;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Receives the end of the app-upgrade download queued with DownloadManager (downloadID) and
 * opens the downloaded package for installation.
 */
public class AppUpgradeDownloadReceiver extends BroadcastReceiver {

	/**
	 * -1 means no upgrade download is pending; the id must be stored here before the download
	 * completes, or its broadcast is ignored.
	 */
	public static long downloadID = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
			return;
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Completion is broadcast for other downloads too; with downloadID 42, id 42 goes on while
		// 43 returns.
		if (id == -1 || id != downloadID)
			return;
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager == null)
			return;
		Uri uri = downloadManager.getUriForDownloadedFile(id);
		// getUriForDownloadedFile gives null when the download did not succeed, so a failed
		// download opens nothing.
		if (uri == null)
			return;
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, downloadManager.getMimeTypeForDownloadedFile(id));
		// NEW_TASK is needed to start an activity from a receiver's context; the read grant lets
		// the viewer open the content uri.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			// When no activity handles the type, startActivity throws, and the failure is only
			// logged.
			context.startActivity(install);
		} catch (Exception e) {
			Log.e("AppUpgradeDownloadReceiver", "onReceive() " + e);
		}
	}
}
