// Stand-in for Google Analytics for Android (com.google.android.gms.analytics): trackers keep their
// hits in memory; there is no collection service to dispatch them to.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private int dispatchCount;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Would send queued hits now; here it only counts the requests (see getDispatchCount). */
    public void dispatchLocalHits() {
        dispatchCount++;
    }

    /** Host side: how many times the app asked for a dispatch. */
    public int getDispatchCount() {
        return dispatchCount;
    }
}
