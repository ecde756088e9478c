package com.ms.engage.invitecontacts;

import android.app.Activity;

import com.ms.engage.callback.IAsyncTaskOnCompletionListener;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the task that fetched the signed-in user's LinkedIn connections. This build has no
 * LinkedIn sign-in or contacts service, so nothing is fetched: the task keeps the connections
 * already held in MAColleaguesCache.linkedinContactsColleagueList and tells its listener, on the
 * UI thread, that it has completed. The two flags chose the real task's progress dialog and
 * caller; the stand-in has no use for them.
 */
public class RetreiveLinkedInContactsTask {

    private final WeakReference<Activity> activityRef;
    private IAsyncTaskOnCompletionListener listener;

    public RetreiveLinkedInContactsTask(Activity activity, boolean flag1, boolean flag2) {
        activityRef = new WeakReference<>(activity);
    }

    public void setOnCompletionListener(IAsyncTaskOnCompletionListener listener) {
        this.listener = listener;
    }

    public void execute() {
        Activity activity = activityRef.get();
        if (activity == null)
            return;
        activity.runOnUiThread(() -> {
            if (listener != null)
                listener.asyncTaskOnCompleted();
        });
    }
}
