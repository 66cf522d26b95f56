/*
 * Robolectric tests of the Agenda tab and the session screen (VBCard) against the event server
 * inherited from AppTestCase: each test signs a user in, drives the views, and reads or edits the
 * server's store to set up sessions and check what the app sent. openAgenda() and tapTab() reach
 * the tab, row() and page() find a session row or a day's page in the view tree, viewText()
 * gathers shown text, and follow() finds the signed-in user's reminder and rating record for a
 * session. Work the app does asynchronously is awaited with waitUntil() and waitForText() rather
 * than assumed done.
 */
package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.VBCard;
import com.activity.Fragment.AgendaFragment;
import com.app.resources.AppResources.DrawableIds;
import com.app.resources.AppResources.ViewIds;
import com.event.app.R;
import com.eventstub.EventServer;
import com.eventstub.Store;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;

/** Issue 6: the Agenda tab, session reminders and session cards, on the stand-in server's event 101. */
@Config(qualifiers = "h1600dp")
public class AgendaTest extends AppTestCase {

    /**
     * Event 101 has four days: the tabs read All Days then Day 1 to Day 4, a day's page holds only
     * its own sessions, and a pull to refresh shows a title changed on the server.
     */
    @Test
    public void agendaTabShowsAllDaysAndOnePagePerDay() throws Exception {
        MainActivity main = openAgenda("Pune Tech Expo");
        String all = screenText(main);
        // viewText() ends each shown text with a newline, in view-tree order, so this checks that
        // the tab labels appear in that order.
        assertTrue(all, all.contains("All Days\nDay 1\nDay 2\nDay 3\nDay 4"));
        assertTrue(all, all.contains("Opening Keynote") && all.contains("09:30 AM") && all.contains("10:30 AM"));
        // The schedule's dates follow today's, so the expected header is built from today minus
        // two days in the "EEEE, dd MMMM" format.
        assertTrue(all, all.contains(LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("EEEE, dd MMMM"))));
        // The icons reflect the server's records: the user already has a reminder on Closing Panel
        // and none on Start-up Pitches.
        assertEquals(DrawableIds.alarm_added, reminderIcon(row(main, "Closing Panel")));
        assertEquals(DrawableIds.add_alarm, reminderIcon(row(main, "Start-up Pitches")));

        tapTab(main, "Day 4");
        // Index 4, since All Days is page 0.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.agenda_pager)).getCurrentItem());
        String day4 = viewText(page(main, "Day 4"));
        assertTrue(day4, day4.contains("Start-up Pitches") && day4.contains("Closing Panel"));
        assertFalse(day4, day4.contains("Opening Keynote") || day4.contains("Live Demo Floor"));

        // Changing the store record changes what the next agenda request returns.
        session("7005").addProperty("title", "Start-up Pitches: the final");
        pullToRefresh((SwipeRefreshLayout) page(main, "Day 4").findViewById(ViewIds.refresh_layout));
        waitUntil("the refreshed agenda", () -> viewText(page(main, "Day 4")).contains("Start-up Pitches: the final"));
    }

    @Test
    public void agendaRetriesAfterAConnectionProblem() throws Exception {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        // Stopping the server before the tab opens makes the first load fail; after the restart,
        // tapping the message loads the sessions.
        server.stop();
        tapTab(main, "Agenda");
        waitForText(main, "No Internet connection. Tap to retry.");
        server.restart();
        tap(main, "No Internet connection. Tap to retry.");
        waitForText(main, "Opening Keynote");
    }

    @Test
    public void aRefreshThatFailsKeepsTheSessions() throws Exception {
        MainActivity main = openAgenda("Pune Tech Expo");
        // A 500 answer, then an HTML body that is not JSON: either refresh must stop the spinner
        // and keep the rows already shown.
        server.route("/index.php/v1/event/detail/", request -> EventServer.Response.error(500, "Server busy"));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) page(main, "All Days").findViewById(ViewIds.refresh_layout);
        pullToRefresh(layout);
        waitUntil("the spinner stops", () -> !layout.isRefreshing());
        String all = viewText(page(main, "All Days"));
        assertTrue(all, all.contains("Opening Keynote") && all.contains("Closing Panel"));

        server.route("/index.php/v1/event/detail/", request -> EventServer.Response.bytes("text/html",
                "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8)));
        pullToRefresh(layout);
        waitUntil("the spinner stops", () -> !layout.isRefreshing());
        assertTrue(viewText(page(main, "All Days")).contains("Opening Keynote"));
    }

    @Test
    public void anAgendaAnsweredWithoutItsScheduleStopsLoadingAndSaysSo() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        // A successful status whose data lacks "schedule" must end loading with the empty message
        // and a hidden progress bar.
        server.route("/index.php/v1/event/detail/", request -> EventServer.Response.json(
                JsonParser.parseString("{\"status\": {\"code\": 200}, \"data\": {}}")));
        tapTab(main, "Agenda");
        waitForText(main, "No sessions in the agenda yet.");
        assertFalse(page(main, "All Days").findViewById(ViewIds.progress_bar).isShown());
    }

    @Test
    public void aSessionWithoutSpeakersIsListedWithTheOthers() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        // Both sessions are today on Day 1; the first has no "delegate" key, the second an empty
        // array, and both must be listed.
        String day = "\"date\": \"" + LocalDate.now() + "\", \"days\": \"Day 1\", \"end_time\": \"11:00 PM\"";
        server.route("/index.php/v1/event/detail/", request -> EventServer.Response.json(JsonParser.parseString(
                "{\"status\": {\"code\": 200}, \"data\": {\"schedule\": ["
                + "{\"id\": \"1\", \"title\": \"Registration\", \"Start_time\": \"08:00 AM\", " + day + "},"
                + "{\"id\": \"2\", \"title\": \"Welcome Talk\", \"Start_time\": \"09:00 AM\", " + day + ", \"delegate\": []}]}}")));
        tapTab(main, "Agenda");
        waitForText(main, "Welcome Talk");
        waitForText(main, "Registration");
    }

    @Test
    public void emptyAgendaShowsItsMessage() {
        // Removing through the iterator deletes event 101's sessions while walking the list,
        // before the user signs in, so the first load is empty.
        for (Iterator<JsonElement> sessions = server.store().list("sessions").iterator(); sessions.hasNext(); ) {
            if ("101".equals(Store.str(sessions.next().getAsJsonObject(), "eventId"))) {
                sessions.remove();
            }
        }
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        tapTab(main, "Agenda");
        waitForText(main, "No sessions in the agenda yet.");
    }

    @Test
    public void sessionsShowWhetherToComeOnOrOverAndAllAreDimmedAfterTheEvent() {
        MainActivity main = openAgenda("Pune Tech Expo");
        // findId gives null for an absent id: a running session shows on_going, an ended one is at
        // half opacity without a reminder icon, and one to come is opaque with a reminder icon and
        // no on_going mark.
        View live = row(main, "Live Demo Floor");
        assertTrue(findId(live, ViewIds.on_going) != null);
        View over = row(main, "Opening Keynote");
        assertEquals(0.5f, over.findViewById(ViewIds.ll_agenda_bg).getAlpha(), 0.01);
        assertNull(findId(over, ViewIds.agendaReminder));
        View toCome = row(main, "Start-up Pitches");
        assertEquals(1f, toCome.findViewById(ViewIds.ll_agenda_bg).getAlpha(), 0.01);
        assertTrue(findId(toCome, ViewIds.agendaReminder) != null && findId(toCome, ViewIds.on_going) == null);

        // A second event, reached from a fresh event list, is already over, so every one of its
        // rows is dimmed and has no reminder.
        MainActivity events = launch();
        tapInRow(events, "Chennai Design Meet", ViewIds.select_event);
        MainActivity past = follow(events, MainActivity.class);
        tapTab(past, "Agenda");
        waitForText(past, "Portfolio Reviews");
        for (String title : new String[] {"Type in Motion", "Portfolio Reviews"}) {
            View row = row(past, title);
            assertEquals(0.5f, row.findViewById(ViewIds.ll_agenda_bg).getAlpha(), 0.01);
            assertNull(findId(row, ViewIds.agendaReminder));
        }
    }

    @Test
    public void reminderIsSetChangedAndRemovedFromTheRow() throws Exception {
        MainActivity main = openAgenda("Pune Tech Expo");
        // Ten minutes before the 10:00 AM start tomorrow gives an alertTime of 09:50:00 on
        // tomorrow's date.
        tapInRow(main, "Start-up Pitches", ViewIds.agendaReminder);
        choose("Set Reminder Alert?", ViewIds.ten_minutes);
        waitUntil("the reminder kept", () -> "10".equals(Store.str(follow("7005"), "setBefore")));
        assertEquals(LocalDate.now().plusDays(1) + " 09:50:00", Store.str(follow("7005"), "alertTime"));

        tapInRow(main, "Closing Panel", ViewIds.agendaReminder);
        // Closing Panel already has a 30-minute reminder, so the dialog opens as Modify with that
        // choice ticked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(ViewIds.tick_thirty).isShown());
        choose("Modify Reminder Alert?", ViewIds.sixty_minutes);
        waitUntil("the reminder changed", () -> "60".equals(Store.str(follow("7006"), "setBefore")));

        tapInRow(main, "Closing Panel", ViewIds.agendaReminder);
        choose("Modify Reminder Alert?", ViewIds.no_alert);
        // Choosing no alert keeps the record but sets its status to "0".
        waitUntil("the reminder removed", () -> "0".equals(Store.str(follow("7006"), "status")));

        // After a refresh the icons come from the server again and must match the changes.
        pullToRefresh((SwipeRefreshLayout) page(main, "All Days").findViewById(ViewIds.refresh_layout));
        waitUntil("the list again", () -> row(main, "Closing Panel") != null && row(main, "Start-up Pitches") != null);
        assertEquals(DrawableIds.alarm_added, reminderIcon(row(main, "Start-up Pitches")));
        assertEquals(DrawableIds.add_alarm, reminderIcon(row(main, "Closing Panel")));
    }

    @Test
    public void offlineTheRowSaysSoAndSendsNothing() {
        MainActivity main = openAgenda("Pune Tech Expo");
        // Clearing the active network makes the device look offline: the tap must only show a
        // toast, open no dialog and, after settle(), have sent nothing.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        tapInRow(main, "Start-up Pitches", ViewIds.agendaReminder);
        assertEquals("Please enable your Internet to set reminder", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        settle();
        assertNull(follow("7005"));
    }

    @Test
    public void sessionCardShowsTheSessionItsSpeakersAndSetsAReminder() {
        MainActivity main = openAgenda("Pune Tech Expo");
        // Tapping the row body opens the session screen, which lists the session's details and
        // both speakers.
        tapInRow(main, "Start-up Pitches", ViewIds.ll_main);
        VBCard card = follow(main, VBCard.class);
        String text = screenText(card);
        for (String shown : new String[] {"Start-up Pitches", "10:00 AM to 11:00 AM", "Main Stage",
                "\"Ten teams, five minutes each, one jury.\"", "Hall A", "Imran Qureshi", "Lena Fischer"}) {
            assertTrue(shown + " in\n" + text, text.contains(shown));
        }

        tapClickable(card, "Lena Fischer");
        VBCard speaker = follow(card, VBCard.class);
        // A speaker's name opens another VBCard, marked by the "activity" extra "speaker_list";
        // following stores a speakerFollows record of user 501 for speaker 703.
        assertEquals("speaker_list", speaker.getIntent().getStringExtra("activity"));
        assertTrue(screenText(speaker), screenText(speaker).contains("Lena Fischer\nHead of Design"));
        tap(speaker, "Follow");
        waitForText(speaker, "Following");
        assertEquals("501", Store.str(server.store().find("speakerFollows", "speakerId", "703"), "userId"));

        // Setting a 30-minute reminder from the card switches its button to MODIFY REMINDER.
        tap(card, "Set Reminder");
        choose("Set Reminder Alert?", ViewIds.thirty_minutes);
        waitUntil("the reminder kept", () -> "30".equals(Store.str(follow("7005"), "setBefore")));
        waitForText(card, "MODIFY REMINDER");

        session("7005").addProperty("title", "Start-up Pitches: the final");
        card.onBackPressed();
        // Robolectric does not pass a finished activity's result back on its own, so the card's
        // result is handed to main, which must reload the list and show the new title with the
        // reminder icon.
        shadowOf(main).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        waitUntil("the list refreshed", () -> row(main, "Start-up Pitches: the final") != null);
        assertEquals(DrawableIds.alarm_added, reminderIcon(row(main, "Start-up Pitches: the final")));
    }

    @Test
    public void sessionThatEndedIsRated() {
        MainActivity main = openAgenda("Pune Tech Expo");
        tapInRow(main, "Opening Keynote", ViewIds.ll_main);
        VBCard card = follow(main, VBCard.class);
        ((RatingBar) card.findViewById(R.id.rate_session_after)).setRating(4);
        // Four stars on the ended session's rate_session_after bar shows the label "Liked it";
        // sending stores the rating as "4.0".
        waitForText(card, "Liked it");
        tap(card, "Rate session");
        waitUntil("the rating's answer", () -> "Your rating is successfully sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4.0", Store.str(follow("7001"), "rating"));
    }

    @Test
    public void ratingBeforeTheSessionEndedSaysItIsNotCompleted() {
        MainActivity main = openAgenda("Pune Tech Expo");
        tapInRow(main, "Start-up Pitches", ViewIds.ll_main);
        VBCard card = follow(main, VBCard.class);
        ((RatingBar) card.findViewById(R.id.rate_session_before)).setRating(5);
        // A session still to come uses rate_session_before; sending only shows a toast and stores
        // nothing.
        tap(card, "Rate session");
        assertEquals("This session is not completed", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(follow("7005"));
    }

    /** Signs Asha in on the event and opens the Agenda tab, once its sessions show. */
    private MainActivity openAgenda(String event) {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", event);
        tapTab(main, "Agenda");
        waitForText(main, "All Days");
        // ll_main is a session row's root, so this waits for at least one row.
        waitUntil("the sessions", () -> findId(root(main), ViewIds.ll_main) != null);
        return main;
    }

    /** Taps the tab (bottom tabs, day tabs) with the title. */
    private void tapTab(MainActivity main, String title) {
        View view = waitForText(main, title);
        // The title's text view sits inside a view whose class name ends in TabView, for both the
        // bottom and the day tabs, and that view takes the click.
        while (!view.getClass().getName().endsWith("TabView")) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs main-looper work due within 500 ms, so the switch the click starts can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Picks a choice in the reminder dialog, after checking its title. */
    private void choose(String title, int choice) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title tells Set from Modify, so each call checks which dialog opened.
        assertEquals(title, ((TextView) dialog.findViewById(ViewIds.text_subject)).getText().toString());
        dialog.findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the session on the agenda page shown first (null when not shown). */
    private View row(MainActivity main, String title) {
        // The first view showing the title, climbed to its ll_main row root; null when no view
        // shows it.
        View view = findText(root(main), title);
        while (view != null && view.getId() != ViewIds.ll_main) {
            view = (View) view.getParent();
        }
        return view;
    }

    private int reminderIcon(View row) {
        // The resource id the reminder icon's drawable was created from, read through its
        // Robolectric shadow.
        return shadowOf(((ImageView) row.findViewById(ViewIds.agendaReminder)).getDrawable()).getCreatedFromResId();
    }

    /** The view of the agenda page of the day ("All Days", "Day 1"...). */
    private View page(MainActivity main, String day) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof AgendaFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    // Each day page carries its label in the "days" argument.
                    if (day.equals(page.getArguments().getString("days"))) {
                        return page.getView();
                    }
                }
            }
        }
        return null;
    }

    private static String viewText(View view) {
        StringBuilder text = new StringBuilder();
        // Only shown text views count, gathered depth-first.
        if (view.isShown() && view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(viewText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private JsonObject session(String id) {
        return server.store().find("sessions", "id", id);
    }

    /** Asha's reminder and rating of the session on the server, or null. */
    private JsonObject follow(String sessionId) {
        for (JsonElement item : server.store().list("agendaFollows")) {
            JsonObject follow = item.getAsJsonObject();
            // 501 is the signed-in user's id on the server.
            if ("501".equals(follow.get("userId").getAsString()) && sessionId.equals(follow.get("sessionId").getAsString())) {
                return follow;
            }
        }
        return null;
    }
}
