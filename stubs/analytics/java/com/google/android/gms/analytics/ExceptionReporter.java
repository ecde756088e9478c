// A small stand-in for Google Analytics' ExceptionReporter (play-services-analytics-impl is not served
// here), written from this project's calls: it hands an uncaught exception to the tracker as a fatal
// exception hit (sent nowhere), then to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (tracker != null) {
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(thread.getName() + ": " + throwable)
                    .setFatal(true)
                    .build());
        }
        if (originalHandler != null) originalHandler.uncaughtException(thread, throwable);
    }
}
