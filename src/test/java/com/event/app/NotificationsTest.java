/*
 * Delivers pushes through OneSignal.receive (title, body, JSON data and a flag) and checks what
 * each one leaves behind. The checks cover the shadowed NotificationManager, toasts, the rows kept
 * by NotificationDatabaseHelper and the intents started. The value receive returns is passed to
 * OneSignal.open to act as a tap on the push. Activities started from a push come from the
 * application, so their shadow is read and they carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.activity.ChatActivity;
import com.activity.MainActivity;
import com.model.NotificationItem;
import com.notifications.NotificationDatabaseHelper;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: pushes through the OneSignal stand-in, the Notifications list and where a push leads. */
public class NotificationsTest extends AppTestCase {

    @Test
    public void pushesAreShownKeptCountedAndListedAndAChatRowOpensTheChat() throws Exception {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager shade = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The announcement push adds one system notification; the chat push that follows shows a
        // toast with the sender's name instead, so the count stays at 1.
        OneSignal.receive("Keynote moves to Hall A", "The opening keynote starts at 10:30 in Hall A.",
                push("announcement", "101").put("receiver", "501"), true);
        assertEquals(1, shadowOf(shade).getAllNotifications().size());
        OneSignal.receive("Ravi Kumar", "See you at the Acme Cloud booth",
                push("chat", "1").put("message", "See you at the Acme Cloud booth").put("time", "10:05"), true);
        settle();
        assertTrue(ShadowToast.showedToast("Ravi Kumar"));
        assertEquals(1, shadowOf(shade).getAllNotifications().size());

        tapClickable(main, "More");
        // The More tab shows 2 for the two pushes received so far.
        waitForText(main, "2");
        tapClickable(main, "Notifications");
        String screen = screenText(main);
        // The list shows the newest push first.
        assertTrue(screen, screen.contains("Ravi Kumar\nSee you at the Acme Cloud booth\n"
                + "Keynote moves to Hall A\nThe opening keynote starts at 10:30 in Hall A."));
        // Opening the list marks every stored notification read, stored as the string "true".
        for (NotificationItem item : new NotificationDatabaseHelper(app).getAllNotifications()) {
            assertEquals("true", item.getReadStatus());
        }

        shadowOf(main).clearNextStartedActivities();
        tapClickable(main, "Ravi Kumar");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("id"));
    }

    @Test
    public void openingAPushLeadsToTheChatOrTheMainScreen() throws Exception {
        signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        Application app = RuntimeEnvironment.getApplication();
        // Pushes start activities from the application, so its started list is cleared and then
        // read.
        shadowOf(app).clearNextStartedActivities();

        // A chat push opens ChatActivity with the chat id; an announcement push opens MainActivity
        // with the event id.
        OneSignal.open(OneSignal.receive("Ravi Kumar", "Hello", push("chat", "1").put("receiver", "501"), false));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("id"));
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        OneSignal.open(OneSignal.receive("Hall B opens at noon", "40 new teams", push("announcement", "101").put("receiver", "501"), false));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("101", main.getStringExtra("id"));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aPushWithoutDataWhileTheAppIsOpenIsKept() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        // A push with null data is still stored and listed.
        OneSignal.receive("Hall B opens at noon", "40 new teams", null, true);
        settle();
        tapClickable(main, "More");
        tapClickable(main, "Notifications");
        waitForText(main, "Hall B opens at noon");
    }

    /**
     * The JSONObject put calls return the same object, so callers chain extra fields onto it.
     */
    private static JSONObject push(String activity, String id) throws Exception {
        return new JSONObject().put("activity", activity).put("id", id);
    }
}
