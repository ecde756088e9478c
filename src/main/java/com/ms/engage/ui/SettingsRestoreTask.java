package com.ms.engage.ui;

import com.ms.engage.storage.ConfigurationPreferencesManager;

import java.lang.ref.SoftReference;

/**
 * Shared Runnable that drops its thread to background priority and then restores the saved
 * configuration settings.
 */
public final class SettingsRestoreTask implements Runnable {
    public static final SettingsRestoreTask INSTANCE = new SettingsRestoreTask();

    @Override
    public final void run() {
        SoftReference baseIntsance = BaseActivity.baseIntsance;
        // This lowers the priority of whichever thread runs the task, so it belongs on a worker
        // thread, not the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        ConfigurationPreferencesManager.getInstance()
                .restoreSetting();
    }

    private SettingsRestoreTask() {}
}
