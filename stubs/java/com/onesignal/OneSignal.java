// Stand-in for the OneSignal push SDK (com.onesignal, 3.x API shape): only the members the app
// calls. There is no push service here: a host delivers a push with receive(...) (as the SDK does
// when one arrives), which shows it as a system notification and calls the received handler, and
// taps it with open(...), which calls the opened handler. Tags sent with sendTags are kept in memory.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private final Context context;
        /**
         * The display option and the unsubscribe flag are stored, but nothing here reads them; the
         * OneSignal SDK applies both.
         */
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.Notification;
        private boolean unsubscribeWhenDisabled;
        private NotificationOpenedHandler openedHandler;
        private NotificationReceivedHandler receivedHandler;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            // Only keeps the settings; the OneSignal SDK also registers the device for push here.
            settings = this;
        }
    }

    private static final String CHANNEL_ID = "onesignal_default";
    private static Builder settings;
    private static int lastNotificationId = 0;
    private static final JSONObject tags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void cancelNotification(int id) {
        NotificationManager manager = notificationManager();
        if (manager != null) {
            manager.cancel(id);
        }
    }

    public static void sendTags(JSONObject keyValues) {
        if (keyValues == null) {
            return;
        }
        synchronized (tags) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    tags.put(key, keyValues.get(key));
                } catch (JSONException e) {
                    // a key read from the same object is always there
                }
            }
        }
    }

    // ---- host side ----

    /** The tags this device has sent so far (a copy). */
    public static JSONObject currentTags() {
        synchronized (tags) {
            try {
                return new JSONObject(tags.toString());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    /**
     * A push arrives from the push service: it is shown as a system notification (the app asks for
     * that even in focus), then the received handler is called with it.
     */
    public static OSNotification receive(String title, String message, JSONObject additionalData, boolean appInFocus) {
        if (settings == null) {
            throw new IllegalStateException("OneSignal.startInit(...).init() has not run");
        }
        OSNotificationPayload payload = new OSNotificationPayload(title, message, additionalData);
        OSNotification notification = new OSNotification(payload, appInFocus, ++lastNotificationId);
        show(notification);
        if (settings.receivedHandler != null) {
            settings.receivedHandler.notificationReceived(notification);
        }
        return notification;
    }

    /** The user taps a delivered notification: it is removed and the opened handler is called. */
    public static void open(OSNotification notification) {
        if (settings == null) {
            throw new IllegalStateException("OneSignal.startInit(...).init() has not run");
        }
        cancelNotification(notification.androidNotificationId);
        if (settings.openedHandler != null) {
            settings.openedHandler.notificationOpened(new OSNotificationOpenResult(notification));
        }
    }

    private static NotificationManager notificationManager() {
        if (settings == null) {
            return null;
        }
        return (NotificationManager) settings.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void show(OSNotification notification) {
        NotificationManager manager = notificationManager();
        if (manager == null) {
            return;
        }
        Context context = settings.context;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(notification.payload.title)
                .setContentText(notification.payload.body)
                .setAutoCancel(true);
        manager.notify(notification.androidNotificationId, builder.build());
    }
}
