/*
 * Stores one integer per showcase id in a private SharedPreferences file, under "status_" plus the
 * id: 0 for never started, -1 for finished, and for a sequence the number of steps dismissed so
 * far.
 */
package com.ms.engage.tour;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers how far a showcase (or the app tour) has got, by its id: never started, a step of a
 * sequence, or finished (Constants.SEQUENCE_NEVER_STARTED / SEQUENCE_FINISHED).
 */
public class PrefsManager {

    public static final int SEQUENCE_NEVER_STARTED = 0;
    public static final int SEQUENCE_FINISHED = -1;

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS = "status_";
    private final Context context;
    private final String showcaseID;

    public PrefsManager(Context context, String showcaseID) {
        // Keeps the application context when there is one, so the manager does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.showcaseID = showcaseID;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    boolean hasFired() {
        return getSequenceStatus() == SEQUENCE_FINISHED;
    }

    void setFired() {
        setSequenceStatus(SEQUENCE_FINISHED);
    }

    public int getSequenceStatus() {
        // An id with no stored entry reads as SEQUENCE_NEVER_STARTED.
        return prefs().getInt(STATUS + showcaseID, SEQUENCE_NEVER_STARTED);
    }

    public void setSequenceStatus(int status) {
        // apply updates memory at once and writes to disk in the background.
        prefs().edit().putInt(STATUS + showcaseID, status).apply();
    }

    public void resetShowcase() {
        prefs().edit().putInt(STATUS + showcaseID, SEQUENCE_NEVER_STARTED).apply();
    }
}
