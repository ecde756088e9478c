// A small stand-in for Google Analytics (com.google.android.gms.analytics, play-services-analytics-impl is
// not served here), written from this project's calls. It sends nothing: trackers only keep their settings.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    /** A tracker for the given property id. */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** A tracker configured from an xml resource; the stand-in keeps only the resource's name. */
    public Tracker newTracker(int configResId) {
        String name;
        try {
            name = context.getResources().getResourceEntryName(configResId);
        } catch (Exception e) {
            name = String.valueOf(configResId);
        }
        return new Tracker(name);
    }
}
