// A small stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here),
// written from this project's calls. It sends nothing anywhere: it keeps the user id, custom keys and the
// last log lines in memory only.
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private static final int MAX_LOG_LINES = 64;

    private final Map<String, String> customKeys = new HashMap<>();
    private final ArrayDeque<String> logLines = new ArrayDeque<>();
    private String userId;
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void log(String message) {
        if (!collectionEnabled) return;
        if (logLines.size() == MAX_LOG_LINES) logLines.removeFirst();
        logLines.addLast(message);
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
