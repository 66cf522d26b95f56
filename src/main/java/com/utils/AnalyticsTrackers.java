package com.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's analytics trackers, one per target, made on first use. AppController calls
 * initialize(context) once at start, then get(Target.APP) for every screen and event hit.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers instance;

    private final Context context;
    private final Map<Target, Tracker> trackers = new HashMap<>();

    private AnalyticsTrackers(Context context) {
        // The application context keeps this long-lived instance from holding an activity. The
        // given context is used when it has none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void initialize(Context context) {
        // Only the first call sets the instance; contexts passed later are ignored.
        if (instance == null) {
            instance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    /**
     * Synchronized so two threads cannot make two trackers for one target. Each target keeps its
     * tracker for the life of the process.
     */
    public synchronized Tracker get(Target target) {
        Tracker tracker = trackers.get(target);
        if (tracker == null) {
            // The app ships no analytics property id; the APP tracker is named after the package.
            tracker = GoogleAnalytics.getInstance(context).newTracker(context.getPackageName());
            trackers.put(target, tracker);
        }
        return tracker;
    }
}
