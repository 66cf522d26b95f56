// Stand-in for Google Analytics for Android (com.google.android.gms.analytics): there is no
// collection service here, so hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracking id is ignored here, unlike the real tracker, which is bound to it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /** Would send the queued hits now; there is nowhere to send them. */
    public void dispatchLocalHits() {
    }
}
