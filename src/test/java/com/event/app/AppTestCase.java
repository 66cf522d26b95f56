package com.event.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.MainActivity;
import com.app.resources.AppResources.ViewIds;
import com.eventstub.EventServer;
import com.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android does when its launcher icon is tapped, against the stand-in event server
 * started in-process, and drives it with taps and typed text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected EventServer server;

    @Before
    public void startServer() throws Exception {
        server = EventServer.start();
        // These settings are static, so they outlive a test; each test's server replaces them
        // before any activity starts. The app's base, places, store and designation requests all
        // reach the same server.
        AppConfig.baseUrl = server.baseUrl();
        AppConfig.placesUrl = server.baseUrl();
        AppConfig.storeUrl = server.baseUrl();
        AppConfig.designationUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        // @After runs even when the test failed, so no server is left running into the next test.
        server.stop();
    }

    /** Starts MainActivity from the launcher intent and lets the first requests answer. */
    protected MainActivity launch() {
        // The action and category make the start look like a launcher tap to code that reads the
        // intent. The explicit class is what buildActivity starts.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the activity is on screen
        // when it is returned.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return controller.get();
    }

    /** From the app's start: signs in with email and password; returns the event list that opens. */
    protected MainActivity signIn(String email, String password) {
        MainActivity login = launch();
        tap(login, "Already a member? Sign in");
        type(login, ViewIds.login_email_edit_text, email);
        type(login, ViewIds.login_password_edit_text, password);
        tap(login, "Sign In");
        // A sign-in that works starts another activity. peek leaves that intent queued for follow
        // to take.
        waitUntil("signed in", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, MainActivity.class);
    }

    /**
     * From the app's start: signs in with email and password, then chooses the event on the event
     * list; returns the main screen that opens.
     */
    protected MainActivity signInOnEvent(String email, String password, String eventName) {
        MainActivity events = signIn(email, password);
        tapInRow(events, eventName, ViewIds.select_event);
        return follow(events, MainActivity.class);
    }

    /** Taps the view with the id in the row (or group) that shows the text. */
    protected void tapInRow(Activity activity, String rowText, int id) {
        View text = waitForText(activity, rowText);
        // Searches each ancestor's subtree in turn, so the match is the view with the id nearest
        // the text. Stops at the window's root, whose parent is not a View.
        for (View row = text; row.getParent() instanceof View; row = (View) row.getParent()) {
            View target = findId(row, id);
            if (target != null) {
                target.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no view " + id + " near \"" + rowText + "\"");
    }

    /** Starts the activity of that type that the given one started (skipping others), as Android would. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // A one-element array, because a lambda may only capture effectively final locals.
        Intent[] started = new Intent[1];
        waitUntil(type.getSimpleName() + " started", () -> {
            // Takes intents off the started queue until one for the wanted class turns up. Intents
            // for other classes are dropped for good, and intents after the match stay queued.
            for (Intent next; started[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        // Robolectric does not start the intent by itself. Building it here is the start Android
        // would have made.
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        settle();
        return activity;
    }

    /**
     * Starts the activity that the caller started for a result, lets it run, and hands its result
     * back to the caller as Android does when it finishes.
     */
    protected <T extends Activity> T returnResult(Activity caller, Class<T> type) {
        waitUntil("an activity started", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        // The same request intent keys receiveResult below, so the caller matches the result to
        // its request.
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        T started = Robolectric.buildActivity(type, new Intent(request)).setup().get();
        settle();
        // The started activity must finish during setup and settle; one that is still open has no
        // result to hand back.
        assertTrue(type.getSimpleName() + " did not finish", started.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        settle();
        return started;
    }

    /** Drags a finger across the view, from one point to another, and lets the app answer. */
    protected void drag(View view, float fromX, float fromY, float toX, float toY) {
        long start = SystemClock.uptimeMillis();
        // One down event, then ten moves 20 ms apart on the straight line, then the up at 400 ms.
        // For a drag from (100, 20) to (100, 820), step 5 is at y = 420 and t = start + 100.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 400, MotionEvent.ACTION_UP, toX, toY, 0));
        // Moves the looper clock a second ahead, so callbacks the gesture posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /**
     * Pulls the list of the refresh layout down from its top, as a finger would, and lets the refresh
     * answer. The layout tells its listener once its spinner's animation has been drawn to its end;
     * Robolectric draws no frames, so that call is made here.
     */
    protected void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        drag(layout, 100, 20, 100, 820);
        assertTrue("the spinner shows", layout.isRefreshing());
        // getDeclaredField throws NoSuchFieldException if the layout class has no field of this
        // name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }

    /** Runs the main looper until the requests in flight have answered. */
    protected void settle() {
        // Ten rounds of a 30 ms sleep and then idle give about 300 ms for background answers to
        // post to the main looper. Slower answers need waitUntil.
        for (int i = 0; i < 10; i++) {
            pause(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        // The condition is checked before the first sleep, so one that already holds costs no
        // wait. 400 rounds of 25 ms make about ten seconds of sleep.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            pause(25);
        }
        fail("timed out waiting for: " + what);
    }

    /** Waits until a view shows the text, then returns it. */
    protected View waitForText(Activity activity, String text) {
        waitUntil("\"" + text + "\" on screen", () -> findText(root(activity), text) != null);
        // Searched again, since the lambda cannot hand out what it found.
        return findText(root(activity), text);
    }

    /** Waits until the dialog shows the text, then returns it. */
    protected View waitForText(android.app.Dialog dialog, String text) {
        waitUntil("\"" + text + "\" in the dialog", () -> findText(dialog.getWindow().getDecorView(), text) != null);
        return findText(dialog.getWindow().getDecorView(), text);
    }

    protected void tap(Activity activity, String text) {
        View view = waitForText(activity, text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first shown view with the id (e.g. the first row's button). */
    protected void tap(Activity activity, int id) {
        waitUntil("view " + id + " on screen", () -> findId(root(activity), id) != null);
        findId(root(activity), id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View findId(View view, int id) {
        // A hidden view and everything under it are skipped. Children are searched depth-first in
        // order, and the first match wins.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findId(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void type(Activity activity, int id, String text) {
        // Unlike the lookups above, this uses findViewById, so the field need not be shown. The
        // text is set directly, with no key events.
        TextView field = activity.findViewById(id);
        assertNotNull("no field " + id, field);
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown text views, top to bottom, one a line. */
    protected static String screenText(Activity activity) {
        List<String> lines = new ArrayList<>();
        collect(root(activity), lines);
        return String.join("\n", lines);
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // The match is exact after trimming, not a substring match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Blank text views are left out, so the output has no empty lines.
            if (!text.isEmpty()) {
                lines.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /**
     * Taps what shows the text where the text itself takes no taps (a tab's title, a row's label):
     * its nearest clickable view; then lets the requests answer.
     */
    protected void tapClickable(Activity activity, String text) {
        View view = waitForText(activity, text);
        // If no ancestor is clickable, the outermost View is tapped.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /**
     * Like waitUntil, but also moves the main looper's clock on each round, for work posted with a
     * delay (e.g. Picasso delivers its pictures in batches 200 ms apart).
     */
    protected void waitUntilClocked(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            // Each round moves the looper clock 100 ms on top of the real sleep, so 400 rounds can
            // run up to 40 s of posted work.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag. The sleep ends early and the loop goes on.
            Thread.currentThread().interrupt();
        }
    }
}
