/*
 * Application subclass that holds process-wide state: a single static instance set in onCreate, a
 * Volley request queue and image loader created on first use and shared by all callers, the
 * logged-in User stored as Gson JSON in the "login_detail" preferences, and the analytics
 * trackers. onCreate must have run before getInstance returns a usable object, and it wires
 * OneSignal to the two inner handlers. The query, parameter and user agent builders read the
 * stored User and string resources again on each call. The push handlers send received and opened
 * notifications to toasts, "new_message" broadcasts, MainActivity or ChatActivity, and the opened
 * handler also reads the appRunning flag that screens set through setAppRunning.
 */
package com.activity;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.resources.AppResources;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.model.User;
import com.notifications.NotificationDatabaseHelper;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.utils.AnalyticsTrackers;
import com.utils.LruBitmapCache;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AppController extends Application {

    /**
     * Returns the stored marker string, which starts as "priorToEvent" until setPriorEvent
     * replaces it.
     */
    public String getPriorEvent() {
        return priorEvent;
    }
    public void setPriorEvent(String priorEvent) {
        this.priorEvent = priorEvent;
    }
    /**
     * Returns the list object itself, not a copy, so a caller that changes it changes the shared
     * state held by the Application.
     */
    public List<String> getItemList() {
        return itemList;
    }
    /**
     * Replaces the reference outright, so passing null makes later getItemList calls return null.
     */
    public void setItemList(List<String> itemList) {
        this.itemList = itemList;
    }


    private List<String> itemList = new ArrayList<>();
    String priorEvent = "priorToEvent";


    /**
     * Default tag for requests queued by the one-argument addToRequestQueue or with an empty tag,
     * so cancelPendingRequests(TAG) cancels all of those together.
     */
    public static final String TAG = AppController.class
            .getSimpleName();

    /**
     * Created on first use by getRequestQueue, not in onCreate; getImageLoader reads it directly
     * and cancelPendingRequests checks it for null.
     */
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Assigned in onCreate, so getInstance returns null until that has run.
     */
    private static AppController instance;
    /**
     * The same Gson instance writes the JSON in saveUser and reads it in loadUser, so both sides
     * use one field mapping.
     */
    Gson gson = new Gson();
    /*Notification */
    private boolean appRunning;

    public void onCreate() {
        super.onCreate();
        VolleyLog.DEBUG = false; //Disable Volley debug logging
        // Stored before the SDK setup below, so getInstance is non-null for the rest of the
        // process lifetime.
        instance = this;
        Fabric.with(this, new Crashlytics());

        // Notifications that arrive while the app is in focus are still shown in the tray.
        // Received pushes go to NotificationReceivedHandler and taps go to
        // NotificationOpenedHandler.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .setNotificationReceivedHandler(new NotificationReceivedHandler())
                .init();

        // Removes every notification this app has posted as the process starts. A failure while
        // getting the service is only printed, so startup goes on.
        try {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initialize must come before getInstance, and the APP tracker is then fetched once so it
        // already exists when getDefaultTracker is first called.
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Tags the request with TAG and gives it a 15000 ms initial timeout with Volley's default
     * retry count and backoff multiplier, then adds it to the shared queue.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    /**
     * Works like the one-argument form but uses the caller's tag. A null or empty tag falls back
     * to TAG, so cancelPendingRequests(tag) later targets exactly these requests.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        request.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    /**
     * Cancels queued and in-flight requests whose tag equals the argument. If no request was ever
     * queued, the queue is still null and nothing happens, because it is not created here.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Builds the queue from the application context, so it is not tied to any activity's lifetime,
     * and reuses it on every later call.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Synchronized on the class, but it only reads the field that onCreate set.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }


    /**
     * Serializes the whole User to JSON and stores it under a key that has the same name as the
     * preferences file. apply updates the in-memory value at once and writes to disk in the
     * background.
     */
    public void saveUser(User user) {

        SharedPreferences settings = getSharedPreferences("login_detail", 0); // 0 - for private mode

        String userJson = gson.toJson(user);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("login_detail", userJson);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored or when the stored JSON does not parse as a User, so
     * every caller must handle null. buildQueryString and buildParamString treat null as logged
     * out.
     */
    public User loadUser() {
        SharedPreferences settings = getSharedPreferences("login_detail", 0); // 0 - for private mode

        String userData = settings.getString("login_detail", null);

        System.out.println("user data present: " + (userData != null));
        if (userData != null) {
            try {
                return gson.fromJson(userData, User.class);
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The argument is only a fallback. It is returned unchanged if the package lookup throws;
     * otherwise the manifest versionName replaces it.
     */
    public String getAppVersion(String appVersion) {
        try {
            appVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * clear wipes every key in the "login_detail" file, not only the user JSON. commit writes
     * synchronously before it returns, so a loadUser call made right after returns null.
     */
    public void logout() {
        SharedPreferences loginDetailPreferences = getSharedPreferences("login_detail", 0);
        SharedPreferences.Editor loginDetailPreferencesEditor = loginDetailPreferences.edit();
        loginDetailPreferencesEditor.remove("login_detail");

        loginDetailPreferencesEditor.clear();
        loginDetailPreferencesEditor.commit();
    }

    /**
     * Calls getRequestQueue first so that requestQueue is non-null before the loader is built on
     * it. The loader and its LruBitmapCache are created once and then reused.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue, new LruBitmapCache());
        }
        return this.imageLoader;
    }

    /**
     * NotificationOpenedHandler reads this flag together with isAppInFocus to choose between an
     * in-app toast or broadcast and opening a screen.
     */
    public void setAppRunning(boolean appRunning) {
        this.appRunning = appRunning;
    }
    //Build query string for api url
    String urlParams;

    /**
     * With a stored user, the url argument is dropped and a query string starting with "?" is
     * returned; without one, the argument comes back unchanged. For example, event id 5, token t
     * and user id 9 give "?event_id=5&ctoken=t&user_id=9&authkey=...", and the app_id string is
     * appended directly after the keyuser value.
     */
    public String buildQueryString(String url) {
        User user = loadUser();
        urlParams = url;
        if (user != null) {
            urlParams = "?event_id=" + user.getEventId() + "&ctoken=" + user.getToken() + "&user_id=" + user.getUserId() + "&authkey="
                    + getString(AppResources.StringIds.api_key) + "&keyuser=" + getString(AppResources.StringIds.api_user) + getString(AppResources.StringIds.app_id);
        }
        return urlParams;
    }

    /**
     * Builds the same fields as buildQueryString but starts with "&", for appending to a url that
     * already has a query. With no stored user, the param argument is returned as given.
     */
    public String buildParamString(String param) {
        User user = loadUser();
        urlParams = param;
        if (user != null) {
            return "&event_id=" + user.getEventId() + "&ctoken=" + user.getToken() + "&user_id=" + user.getUserId() + "&authkey="
                    + getString(AppResources.StringIds.api_key) + "&keyuser=" + getString(AppResources.StringIds.api_user) + getString(AppResources.StringIds.app_id);
        }
        return urlParams;
    }

    String userAgent;
    String appVersion;

    //    Build the user agent string
    public String buildUserAgent(String userAgent) {
        // The value passed in is overwritten straight away. The result is the fixed prefix
        // followed by "(app_id,android,version)"; for example, app_id 12 and version 2.1 give
        // "(12,android,2.1)" after the prefix.
        this.userAgent = userAgent;
        // If the package lookup fails, the literal fallback passed here ends up in the user agent
        // in place of a version.
        appVersion = getAppVersion("abc");
        this.userAgent = "EventHubEApp(" + getString(AppResources.StringIds.app_id) + "," + "android" + "," + appVersion + ")";
        return this.userAgent;

    }

    /**
     * Returns this app's own package name from PackageManager. The argument is returned only if
     * that lookup throws.
     */
    public String resolvePackageName(String packageName) {
        try {
            packageName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }


    /*
   * Google Analytics code for Application Controller
   * */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized on this instance. It returns the APP tracker that onCreate already created.
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    //Track User
    // Send a screen view hit with screen name.
    public void trackScreen(String screenName) {
        // Setting the screen name on the shared tracker means later hits from the same tracker
        // also carry it.
        Tracker t = getDefaultTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Sends queued hits now instead of waiting for the periodic dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    //Track User activity
    // Create action tracker with category and label and action.
    public void trackEvent(String category, String action, String label) {
        // Unlike trackScreen, this leaves the event hit to normal batched dispatch.
        Tracker t = getDefaultTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
    /*Google Analytics Code Ends*/

    /*One signal Code Start*/
    /*handle notification handler*/
    String receiverName = null;
    /**
     * Kept as fields so that the Runnable posted to the main looper can read the title.
     * receiverName is written by NotificationOpenedHandler and compared there with the stored user
     * id.
     */
    String notificationTitle = null;

    /**
     * Runs when a push arrives. Every push is kept for the notification list. In-focus "chat" pushes also show the title
     * as a toast, remove the notification and broadcast "new_message" with message, time and
     * conection_id extras. Other pushes are left as shown notifications.
     */
    private class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            System.out.println("It is on notification received handler" + notification.payload.additionalData);
            Log.d("oneNoti", " - - " + notification.toJSONObject() + " \n-- " + notification.isAppInFocus + appRunning);
            // Runs before the focus check, so the database gets every push whether or not the app
            // shows it.
            new NotificationDatabaseHelper(getApplicationContext()).addNotification(notification.payload.title, notification.payload.body, notification.payload.additionalData);
            // Pushes that arrive while the app is not in focus stay as system notifications and
            // are handled only when tapped, by NotificationOpenedHandler.
            if (notification.isAppInFocus) {

                try {
                    // A push without additional data has nothing more to handle here.
                    if (notification.payload.additionalData != null && notification.payload.additionalData.has("activity")) {
                        try {
                            // Reads the title from the payload's JSON form. If that fails, the
                            // title left by the previous push is kept in the field.
                            notificationTitle = notification.payload.toJSONObject().getString("title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The has check above ensures the key exists, so get does not throw here.
                        // Comparing with equals means a non-string value never matches "chat".
                        if (notification.payload.additionalData.get("activity")
                                .equals("chat")) {
                            // Posting to the main looper lets the toast show no matter which
                            // thread delivers this callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), notificationTitle, Toast.LENGTH_LONG).show();
                                }
                            });
                            // Removes the tray notification so that an in-focus chat message
                            // appears only as a toast and a broadcast.
                            OneSignal.cancelNotification(notification.androidNotificationId);
                            try {
                                String id;
                                try {
                                    // A missing id leaves conection_id null in the broadcast
                                    // instead of stopping it.
                                    id = notification.payload.additionalData.getString("id");
                                } catch (JSONException e) {
                                    System.out.println("It is in exception 2" + e.getMessage());
                                    e.printStackTrace();
                                    id = null;
                                }
                                // Sent as a broadcast with action "new_message"; any registered
                                // receiver gets the message, time and conection_id extras, each of
                                // which may be null.
                                Intent appBroadCast = new Intent("new_message");
                                System.out.println("It is in application broadcast receiver");
                                String msg = null;
                                try {
                                    msg = notification.payload.additionalData.getString("message");
                                } catch (JSONException e) {
                                    System.out.println("It is in exception 3" + e.getMessage());
                                    e.printStackTrace();
                                }
                                String time = null;
                                try {
                                    time = notification.payload.additionalData.getString("time");
                                } catch (JSONException e) {
                                    System.out.println("It is in exception 4" + e.getMessage());
                                    e.printStackTrace();
                                }
                                appBroadCast.putExtra("message", msg);
                                appBroadCast.putExtra("time", time);
                                appBroadCast.putExtra("conection_id", id);
                                appBroadCast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                        .FLAG_ACTIVITY_REORDER_TO_FRONT);
                                getApplicationContext().sendBroadcast(appBroadCast);
                                // Unlike the guarded read above, this getString throws when
                                // "message" is missing. Control then jumps to the catch below
                                // after the broadcast has gone out, so the second toast is not
                                // shown.
                                final String message = notification.payload.additionalData.getString("message");
                                new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show(); } });
                            } catch (Exception e) {
                                // Any other failure here is only printed, and the push has already
                                // been saved to the database.
                                System.out.println("It is in exception 5" + e.getMessage());
                            }
                        }
                    }
                } catch (JSONException e) {
                    System.out.println("It is in exception 6" + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // Nothing more is done for a push that arrives while the app is not in focus.
                System.out.println("It is in exception else");
            }
        }
    }

    //Handle notification opened.
    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        /**
         * Kept as a field, so a push whose activity value cannot be read as a string reuses the
         * value from the previously opened push.
         */
        String activity;

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            System.out.println("notification received msg and time" + result.notification.payload.additionalData + "running status" + appRunning + result.notification.isAppInFocus);
            String userId = null;
            // With no stored user, user.getUserId() throws and the empty catch leaves userId null,
            // which sends routing to the fallback branches below.
            try {
                User user = loadUser();

                userId = user.getUserId();
                System.out.println("Additional data" + result.notification.payload.additionalData + userId + " -- ");
            } catch (Exception e) {
            }
            if (result.notification.payload.additionalData != null) {
                // If additional data exists but has no "activity" key, nothing is opened at all.
                if (result.notification.payload.additionalData.has("activity")) {

                    try {
                        activity = result.notification.payload.additionalData.getString("activity");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // When "receiver" is missing, receiverName keeps whatever value the last
                        // push set.
                        receiverName = result.notification.payload.additionalData.getString("receiver");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // "update_app" opens the store listing and returns before any other
                        // routing.
                        if (activity != null && activity.equals("update_app")) {
                            // The market scheme targets an installed store app. If no activity
                            // handles it, the catch opens the same listing over http in a browser.
                            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // NEW_TASK is required because startActivity is called from the
                            // Application context, not from an Activity; every start in this
                            // handler sets it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Chat  for running application
                    if (appRunning && result.notification.isAppInFocus) {

                        if (appRunning && activity != null) {
                            String msg = null;
                            try {
                                // The text comes from the "title" key in the additional data, not
                                // from the payload title, and msg stays null if that key is
                                // missing.
                                msg = result.notification.payload.additionalData.getString("title");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

                            if (activity.equals("chat")) {
                                String id = null;
                                try {
                                    id = result.notification.payload.additionalData
                                            .getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    Intent appBroadCast = new Intent("new_message");
                                    System.out.println("It is in application broadcast receiver");
                                    // Here both message and time are required. If either is
                                    // missing, the empty catch drops the broadcast, whereas the
                                    // received handler sends nulls.
                                    String message = result.notification.payload.additionalData.getString("message");
                                    String time = result.notification.payload.additionalData.getString("time");
                                    appBroadCast.putExtra("message", message);
                                    appBroadCast.putExtra("time", time);
                                    appBroadCast.putExtra("conection_id", id);
                                    appBroadCast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    getApplicationContext().sendBroadcast(appBroadCast);
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                    //Notification addressed to the logged in user
                    else if (activity != null && userId != null && receiverName != null && receiverName.equals(userId)) {
                        // Reached when the app is not both running and in focus, and the receiver
                        // equals the stored user id. For example, receiver "42" with user id "42"
                        // takes this switch, while "43" falls through to the next branch.
                        switch (activity) {
                            case "announcement":
                                String event = null;
                                try {
                                    event = result.notification.payload.additionalData
                                            .getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d("notificationtest", "inside activity And event" + event);
                                // "announcement" opens MainActivity with the id extra even when id
                                // is null, unlike "event" and "visitor" below.
                                Intent eventIntent = new Intent(getApplicationContext(), MainActivity.class);
                                eventIntent.putExtra("id", event);
                                eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                        .FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(eventIntent);

                                break;
                            case "chat":

                                String chatId = null;
                                try {
                                    chatId = result.notification.payload.additionalData
                                            .getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d("notificationtest", "inside activity And chat" + chatId);
                                // This is the only case that starts ChatActivity, and the only one
                                // that sets NEW_TASK without REORDER_TO_FRONT.
                                Intent chatIntent = new Intent(getApplicationContext(), ChatActivity.class);
                                chatIntent.putExtra("id", chatId);
                                chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(chatIntent);

                                break;
                            case "agenda":
                                Log.d("notificationtest", "inside activity And profile");
                                Intent agenda = new Intent(getApplicationContext(), MainActivity.class);
                                agenda.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(agenda);
                                break;
                            case "pending":
                                Log.d("notificationtest", "inside activity And pending");
                                Intent pending = new Intent(getApplicationContext(), MainActivity.class);
                                pending.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                pending.putExtra("work", "connectionfrag");
                                startActivity(pending);
                                break;
                            default:
                                Log.d("notificationtest", "inside activity And default main activity");
                                Intent defaultIntent = new Intent(getApplicationContext(), MainActivity.class);
                                defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(defaultIntent);
                                break;
                        }
                    } else if (activity != null && userId != null) {
                        // Reached when there is an activity and a logged-in user but the receiver
                        // is missing or differs from the user id.
                        switch (activity) {
                            case "event":
                                String event = null;
                                try {
                                    event = result.notification.payload.additionalData
                                            .getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d("notificationtest", "inside activity And event no receiver" + event);
                                // Both "event" and "visitor" start nothing when the id is missing.
                                if (event != null) {
                                    Intent eventIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    eventIntent.putExtra("id", event);
                                    eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                            .FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(eventIntent);
                                }

                                break;
                            case "visitor":
                                String visitor = null;
                                try {
                                    visitor = result.notification.payload.additionalData
                                            .getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d("notificationtest", "inside activity And visitor no receiver" + visitor);

                                if (visitor != null) {
                                    Intent visitorIntent = new Intent(getApplicationContext(), MainActivity.class);
                                    // "visitor" adds type=notification along with the id, while
                                    // "event" sends only the id.
                                    visitorIntent.putExtra("type", "notification");
                                    visitorIntent.putExtra("id", visitor);
                                    visitorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                            .FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(visitorIntent);
                                }
                                break;

                            case "calendar":
                                Log.d("notificationtest", "inside activity And calendar no receiver");

                                Intent calIntent = new Intent(getApplicationContext(), MainActivity.class);
                                calIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(calIntent);

                                break;
                            default:
                                Log.d("notificationtest", "inside activity And default no receiver");
                                Intent defaultIntent = new Intent(getApplicationContext(), MainActivity.class);
                                defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(defaultIntent);
                                break;
                        }
                    } else {
                        // A logged-out user, or an activity value that could not be read, opens
                        // MainActivity with no extras.
                        Log.d("notificationtest", "inside else no activity and no user ");

                        Intent defaultIntent = new Intent(getApplicationContext(), MainActivity.class);
                        defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(defaultIntent);
                    }
                }
            } else {
                // A push with no additional data always opens MainActivity with no extras.
                Log.d("notificationtest", "inside no addition data and no user");

                Intent defaultIntent = new Intent(getApplicationContext(), MainActivity.class);
                defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(defaultIntent);
            }
        }
    }
    /*One signal Code end*/
}
