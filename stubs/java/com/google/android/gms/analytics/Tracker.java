// Stand-in for Google Analytics for Android: a tracker whose hits go nowhere (no collection
// service here).
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    /**
     * The name is dropped; the real tracker attaches it to later hits.
     */
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
