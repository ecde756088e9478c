package com.ms.engage.tasks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Utility;

import java.util.TimerTask;

/**
 * Scheduled by BaseActivity.handleLogoutFailure: when the logout answer has not come within the
 * delay (and cancelLogoutTask did not run first), the logout is finished locally.
 */
public class LogoutTask extends TimerTask {

    @Override
    public void run() {
        Log.d("LogoutTask", "run() : finishing logout locally");
        if (BaseActivity.baseIntsance == null || BaseActivity.baseIntsance.get() == null)
            return;
        final Activity activity = BaseActivity.baseIntsance.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utility.handleLogoutSuccess((Context) activity);
            }
        });
    }
}
