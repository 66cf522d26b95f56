// Stand-in for the OneSignal push SDK: one received push, its payload, whether the app was in
// focus and the id of the system notification that shows it.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {
    public OSNotificationPayload payload;
    public boolean isAppInFocus;
    public int androidNotificationId;

    OSNotification(OSNotificationPayload payload, boolean isAppInFocus, int androidNotificationId) {
        this.payload = payload;
        this.isAppInFocus = isAppInFocus;
        this.androidNotificationId = androidNotificationId;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("isAppInFocus", isAppInFocus);
            json.put("androidNotificationId", androidNotificationId);
            json.put("payload", payload.toJSONObject());
        } catch (JSONException e) {
            // keys are plain strings
        }
        return json;
    }
}
