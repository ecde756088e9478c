package com.ms.engage.invitecontacts;

import android.app.Activity;

import com.ms.engage.callback.IAsyncTaskOnCompletionListener;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the task that fetched the signed-in user's Google contacts. This build has no
 * Google sign-in or contacts service, so nothing is fetched: the task keeps the Google contacts
 * already held in MAColleaguesCache.googleContactsColleagueList and tells its listener, on the UI
 * thread, that it has completed. The two flags chose the real task's progress dialog and caller;
 * the stand-in has no use for them.
 */
public class RetreiveGoogleContactsTask {

    private final WeakReference<Activity> activityRef;
    private IAsyncTaskOnCompletionListener listener;

    public RetreiveGoogleContactsTask(Activity activity, boolean flag1, boolean flag2) {
        activityRef = new WeakReference<>(activity);
    }

    public void setOnCompletionListener(IAsyncTaskOnCompletionListener listener) {
        this.listener = listener;
    }

    public void execute() {
        Activity activity = activityRef.get();
        if (activity == null)
            return;
        Utility.loadGContactsFromDB(activity);
        activity.runOnUiThread(() -> {
            if (listener != null)
                listener.asyncTaskOnCompleted();
        });
    }
}
