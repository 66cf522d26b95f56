/*
 * Tests the Visitors and Speakers tabs and the VBCard profile card against the test server's
 * stored users, speakers, connections and follows. Each test signs in on the event, usually
 * through openTab, which also stores the MainActivity in the field main that the helpers read.
 * Lists load in pages of 30, so counts subtract the list's footer views, and paging is driven by
 * dragging the ListView. Network failures are made by clearing the shadowed active network and
 * stopping the server, then restoring both before retrying. Results of card activities are handed
 * back to main by hand through receiveResult, so the lists refresh as they would on device.
 */
package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ChatActivity;
import com.activity.Fragment.SpeakersFragment;
import com.activity.Fragment.VisitorListFragment;
import com.activity.MainActivity;
import com.activity.VBCard;
import com.activity.WebViewOpen;
import com.eventstub.EventServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.model.Connection_Model;
import com.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

/** Issue 7: the Visitors and Speakers tabs and the profile card (VBCard) of a person. */
@Config(qualifiers = "w360dp-h900dp")
public class PeopleTest extends AppTestCase {

    /**
     * Event picked at sign-in; the stored event id 101 is what attendees, connections and speakers
     * refer to.
     */
    private static final String EVENT = "Pune Tech Expo";

    @Test
    public void visitorsShowTheEventsAttendeesPageByPageAndRefresh() throws Exception {
        // Adds 32 attendees with ids 910 to 941, so the visitors run past one page of 30.
        for (int i = 10; i < 42; i++) {
            attendee("9" + i, "Guest " + i);
        }
        View visitors = openTab(VisitorListFragment.class, "Visitors");
        View ravi = row(visitors, "Ravi Kumar");
        assertTrue(rowText(ravi), rowText(ravi).contains("Founder") && rowText(ravi).contains("Kumar Electronics"));
        // The check-in mark shows only for visitors checked in at the event; the added guests have
        // no check-in and hide it.
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.checkinStatus).getVisibility());
        assertEquals(View.GONE, row(visitors, "Guest 10").findViewById(R.id.checkinStatus).getVisibility());
        // A visitor already connected shows the message icon; the signed-in user's own row hides
        // the connect button.
        assertEquals(R.drawable.message, icon(ravi));
        assertEquals(View.GONE, row(visitors, "Asha Rao").findViewById(R.id.connect_btn).getVisibility());
        ListView list = visitors.findViewById(R.id.speaker_and_visitor_list);
        // The adapter count includes footer views such as the loading row, so they are subtracted
        // to count people.
        assertEquals(30, list.getAdapter().getCount() - list.getFooterViewsCount());

        failNextPageThenScrollOn(list);
        // After the failed page and the restart, page 2 adds six rows, giving 36.
        waitUntil("page 2", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 36);
        scrollToEnd(list);
        // After the last page, the footer reads "No More Result".
        assertNotNull(findText(list, "No More Result"));

        // The designation is changed on the server only, so the text shows up only after a
        // refresh.
        server.store().find("users", "id", "502").addProperty("designation", "Chairman");
        scrollToTop(list);
        refreshFailsThenRefreshes(visitors.findViewById(R.id.refresh_layout), list, "Chairman");
    }

    @Test
    public void visitorsAreSearchedByNameFromTheKeyboardAndTheSearchCleared() throws Exception {
        attendee("910", "Ravi Shankar");
        View visitors = openTab(VisitorListFragment.class, "Visitors");
        ListView list = visitors.findViewById(R.id.speaker_and_visitor_list);
        EditText search = visitors.findViewById(R.id.search_visitor);
        // Lowercase input with a trailing space still matches exactly one visitor.
        search.setText("ravi kumar ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("one match", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertNotNull(findText(list, "Ravi Kumar"));

        search.setText("ravi");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("two matches", () -> findText(list, "Ravi Shankar") != null && findText(list, "Ravi Kumar") != null);
        assertNull(findText(list, "Meera Iyer"));

        // Clear empties the field and reloads the unfiltered list, which holds 5 visitors before
        // any guests are added.
        tapText(visitors, "Clear");
        waitUntil("every visitor", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 5);
        assertEquals("", search.getText().toString());

        // Search results page like the full list: 32 matching guests give 30 rows, then 32 after
        // the next page.
        for (int i = 10; i < 42; i++) {
            attendee("9" + i, "Guest " + i);
        }
        search.setText("guest");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("a page of guests", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 30);
        failNextPageThenScrollOn(list);
        waitUntil("the next page of guests", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 32);
    }

    @Test
    public void visitorsRetryAfterAConnectionProblem() throws Exception {
        View visitors = openTab(VisitorListFragment.class, "Visitors");
        row(visitors, "Ravi Kumar");
        // The saved network is put back later; with it cleared and the server stopped, the
        // pull-to-refresh fails.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        server.stop();
        pullToRefresh((SwipeRefreshLayout) visitors.findViewById(R.id.refresh_layout));
        // The attendee is added while the server is down, so it can only appear through the retry.
        attendee("910", "Kiran Patel");

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        server.restart();
        // Retry is tapped on the main screen's root view, which holds it after the failed refresh.
        tapText(root(main), "Retry");
        row(visitors, "Kiran Patel");
    }

    @Test
    public void connectingFromTheRowIsPendingAndAFriendsRowOpensTheChat() {
        attendee("910", "Kiran Patel");
        View visitors = openTab(VisitorListFragment.class, "Visitors");
        // Connecting turns the row's icon to pending and stores a pending connection for the
        // event, with an opening message naming both people and the event.
        row(visitors, "Kiran Patel").findViewById(R.id.connect_btn).performClick();
        waitUntil("the pending icon", () -> icon(row(visitors, "Kiran Patel")) == R.drawable.pending);
        JsonObject sent = connection("501", "910");
        assertEquals("pending", sent.get("status").getAsString());
        assertEquals("101", sent.get("eventId").getAsString());
        assertTrue(message(sent).startsWith("Hi Kiran Patel, As both of us are attending Pune Tech Expo"));

        // A second tap on a pending row only toasts "Request Pending"; the stored connection count
        // stays the same.
        int connections = server.store().list("connections").size();
        row(visitors, "Kiran Patel").findViewById(R.id.connect_btn).performClick();
        assertEquals("Request Pending", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(connections, server.store().list("connections").size());

        // For a connected visitor, the button opens ChatActivity with the connection model (id 2),
        // while a row click opens it with the id extra instead.
        row(visitors, "John Mathew").findViewById(R.id.connect_btn).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", ((Connection_Model) chat.getSerializableExtra("Connection_Pending_model")).getConnectionId());

        ListView list = visitors.findViewById(R.id.speaker_and_visitor_list);
        View john = row(visitors, "John Mathew");
        list.performItemClick(john, list.getPositionForView(john), 0);
        chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("id"));
    }

    @Test
    public void refusalsWithoutAReasonShowNoDialog() {
        attendee("910", "Kiran Patel");
        View visitors = openTab(VisitorListFragment.class, "Visitors");
        // The connect action now answers with a refusal whose invalidData list is empty.
        server.action("connect", request -> json("{\"status\":\"0\",\"error\":{\"invalidData\":[]}}"));
        row(visitors, "Kiran Patel").findViewById(R.id.connect_btn).performClick();
        // A refusal with no reason closes the wait dialog and shows nothing else; with a reason, a
        // dialog shows that reason followed by "!!".
        assertOnlyTheWaitDialog();

        server.action("connect", request -> json("{\"status\":\"0\",\"error\":{\"invalidData\":"
                + "[{\"what\":\"city\",\"why\":\"Please complete your profile\"}]}}"));
        row(visitors, "Kiran Patel").findViewById(R.id.connect_btn).performClick();
        waitForDialog("Please complete your profile!!").dismiss();
        server.action("connect", request -> json("{\"status\":\"0\",\"error\":{\"invalidData\":[]}}"));
        row(visitors, "Kiran Patel").findViewById(R.id.connect_btn).performClick();
        assertOnlyTheWaitDialog();
        // After the refusals the row still shows the connect icon.
        assertEquals(R.drawable.connect, icon(row(visitors, "Kiran Patel")));
    }

    @Test
    public void visitorsWithoutLocationTitleOrCheckInFlagAreListed() {
        // The visitors route answers with three rows, each missing one of title, location or
        // checkIn; all three must still be listed.
        server.route("/index.php/v1/event/visitors/", request -> json("{\"status\":{\"code\":\"1\"},\"data\":["
                + "{\"userId\":\"910\",\"name\":\"Kiran Patel\",\"title\":\"Engineer\",\"checkIn\":\"0\",\"atLocation\":\"0\"},"
                + "{\"userId\":\"911\",\"name\":\"Lata Bose\",\"checkIn\":\"0\",\"atLocation\":\"0\","
                + "\"location\":{\"cityName\":\"Pune\",\"countryName\":\"India\"}},"
                + "{\"userId\":\"912\",\"name\":\"Dev Nair\",\"title\":\"Host\",\"atLocation\":\"1\","
                + "\"location\":{\"cityName\":\"Pune\",\"countryName\":\"India\"}}]}"));
        View visitors = openTab(VisitorListFragment.class, "Visitors");
        assertTrue(rowText(row(visitors, "Kiran Patel")).contains("Engineer"));
        row(visitors, "Lata Bose");
        // Without a checkIn field the check-in mark stays hidden, even though atLocation is 1.
        assertEquals(View.GONE, row(visitors, "Dev Nair").findViewById(R.id.checkinStatus).getVisibility());
    }

    @Test
    public void refusedConnectionsShowTheirDialog() {
        attendee("910", "Kiran Patel");
        View visitors = openTab(VisitorListFragment.class, "Visitors");
        // An empty city on the signed-in user (501) makes the server refuse with the
        // incomplete-profile dialog.
        server.store().find("users", "id", "501").addProperty("cityName", "");
        row(visitors, "Kiran Patel").findViewById(R.id.connect_btn).performClick();
        waitForDialog("Please complete your profile!!");

        server.store().find("users", "id", "501").addProperty("cityName", "Pune");
        // A daily limit of 0 gives the limit dialog, and no connection is stored.
        server.store().app().addProperty("dailyLimit", "0");
        row(visitors, "Kiran Patel").findViewById(R.id.connect_btn).performClick();
        waitForDialog("Limit exceed!!");
        assertNull(connection("501", "910"));
        assertEquals(R.drawable.connect, icon(row(visitors, "Kiran Patel")));
    }

    @Test
    public void speakersShowPageByPageRefreshAndRetry() throws Exception {
        // Adds 30 speakers with ids 810 to 839; with the speakers already stored, the full list
        // has 34.
        for (int i = 10; i < 40; i++) {
            JsonObject speaker = new JsonObject();
            speaker.addProperty("id", "8" + i);
            speaker.addProperty("eventId", "101");
            speaker.addProperty("name", "Panelist " + i);
            speaker.addProperty("title", "Analyst");
            server.store().list("speakers").add(speaker);
        }
        // The network is saved before sign-in; going offline before the tab opens makes its first
        // load fail.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        main = signInOnEvent("asha@example.com", "asha123", EVENT);
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        server.stop();
        tapTab("Speakers");
        View speakers = page(SpeakersFragment.class);
        waitUntil("the connection problem", () -> findText(speakers, "No Internet connection. Tap to retry.") != null);

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        server.restart();
        tapText(speakers, "No Internet connection. Tap to retry.");
        View kavya = row(speakers, "Kavya Menon");
        assertTrue(rowText(kavya), rowText(kavya).contains("Chief Scientist, Deccan Robotics") && rowText(kavya).contains("Pune, India"));
        ListView list = speakers.findViewById(R.id.speaker_and_visitor_list);
        assertEquals(30, list.getAdapter().getCount() - list.getFooterViewsCount());
        // A page fetched while the server is down fails; after the restart, scrolling to the end
        // again loads page 2.
        server.stop();
        scrollToEnd(list);
        settle();
        server.restart();
        scrollToEnd(list);
        waitUntil("page 2", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 34);

        // The title is changed on the server only, so the refresh must bring the new text.
        server.store().find("speakers", "id", "701").addProperty("title", "Chief Roboticist");
        scrollToTop(list);
        refreshFailsThenRefreshes(speakers.findViewById(R.id.refresh_layout), list, "Chief Roboticist, Deccan Robotics");
    }

    @Test
    public void speakersAreFollowedAndUnfollowedFromTheRow() {
        View speakers = openTab(SpeakersFragment.class, "Speakers");
        // exhibitor_unchk marks a speaker not followed and exhibitor_chk one followed; following
        // takes a single tap.
        assertEquals(R.drawable.exhibitor_unchk, icon(row(speakers, "Kavya Menon")));
        row(speakers, "Kavya Menon").findViewById(R.id.connect_btn).performClick();
        waitUntil("the followed icon", () -> icon(row(speakers, "Kavya Menon")) == R.drawable.exhibitor_chk);
        assertNotNull(follow("701"));
        assertEquals("You are following Kavya Menon", ShadowToast.getTextOfLatestToast());

        row(speakers, "Arjun Shah").findViewById(R.id.connect_btn).performClick();
        // Unfollowing first asks for confirmation through the dialog's positive button.
        Dialog confirm = waitForDialog("Do you want to unfollow Arjun Shah?");
        confirm.findViewById(android.R.id.button1).performClick();
        waitUntil("the unfollowed icon", () -> icon(row(speakers, "Arjun Shah")) == R.drawable.exhibitor_unchk);
        assertNull(follow("702"));

        // The speaker action now refuses with no reasons, so only the wait dialog shows and the
        // icon stays unfollowed.
        server.action("speaker", request -> json("{\"status\":\"0\",\"error\":{\"invalidData\":[]}}"));
        row(speakers, "Arjun Shah").findViewById(R.id.connect_btn).performClick();
        assertOnlyTheWaitDialog();
        assertEquals(R.drawable.exhibitor_unchk, icon(row(speakers, "Arjun Shah")));
    }

    @Test
    public void speakersStopLoadingWhenThereAreNoneOrTheAnswerIsNotJson() throws Exception {
        // With no speakers stored, the tab reads "No Speakers Found" and drops the Loading footer.
        server.store().list("speakers").asList().clear();
        View speakers = openTab(SpeakersFragment.class, "Speakers");
        ListView list = speakers.findViewById(R.id.speaker_and_visitor_list);
        waitForText(main, "No Speakers Found");
        assertNull(findText(list, "Loading..."));

        // A refresh answered with HTML must still stop the spinner and keep the list visible.
        server.route("/index.php/v1/event/speakers/", request ->
                new EventServer.Response(200, "text/html", "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8)));
        SwipeRefreshLayout refresh = speakers.findViewById(R.id.refresh_layout);
        pullToRefresh(refresh);
        waitUntil("the spinner stops", () -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNull(findText(list, "Loading..."));
    }

    @Test
    public void aVisitorsCardShowsTheProfileAndOpensChatAndProfileLinks() {
        // Built from today's date, 23:59 yesterday is always the day before today, so user 503's
        // card, opened at the end, reads "Last check-In yesterday".
        String lateYesterday = LocalDate.now().minusDays(1) + " 23:59:00";
        server.store().find("checkIns", "userId", "503").addProperty("checkInTime", lateYesterday);
        View visitors = openTab(VisitorListFragment.class, "Visitors");
        tapText(row(visitors, "Ravi Kumar"), "Ravi Kumar");
        VBCard card = follow(main, VBCard.class);
        waitForText(card, "\"Sensors and boards.\"");
        String text = screenText(card);
        for (String shown : new String[] {"Ravi Kumar", "Founder", "Kumar Electronics", "Mumbai, India", "ravi@example.com", "At the event", "Message"}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }

        // Message opens ChatActivity with the connection model of id 1; the action button's "Take
        // a note" opens it with a private model.
        tap(card, "Message");
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", ((Connection_Model) chat.getSerializableExtra("Connection_Pending_model")).getConnectionId());
        tap(card, R.id.action_button);
        tapText(root(card), "Take a note");
        Connection_Model note = (Connection_Model) shadowOf(card).getNextStartedActivity().getSerializableExtra("Connection_Pending_model");
        assertTrue(note.isPrivate());

        // Facebook hands its URL to WebViewOpen as an extra; LinkedIn loads its URL into the
        // page's WebView.
        tap(card, R.id.fb_login_button);
        assertEquals("https://www.facebook.com/ravikumar.example", follow(card, WebViewOpen.class).getIntent().getStringExtra("url"));
        tap(card, R.id.linkedin_login_btn);
        WebViewOpen linkedin = follow(card, WebViewOpen.class);
        WebView page = linkedin.findViewById(R.id.webView);
        assertEquals("https://www.linkedin.com/in/ravi-kumar-example", shadowOf(page).getLastLoadedUrl());
        // A tapped link inside the page is taken over (true) and loaded in the same WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, tappedLink("https://www.linkedin.com/company/kumar-electronics")));
        assertEquals("https://www.linkedin.com/company/kumar-electronics", shadowOf(page).getLastLoadedUrl());

        tapText(row(visitors, "Meera Iyer"), "Meera Iyer");
        waitForText(follow(main, VBCard.class), "Last check-In yesterday");
    }

    @Test
    public void connectingFromTheCardRefreshesTheVisitors() {
        attendee("910", "Kiran Patel");
        View visitors = openTab(VisitorListFragment.class, "Visitors");
        tapText(row(visitors, "Kiran Patel"), "Kiran Patel");
        VBCard card = follow(main, VBCard.class);
        // On the card, the refusal's reason shows as a toast, not as a dialog.
        server.store().find("users", "id", "501").addProperty("cityName", "");
        tap(card, "Connect");
        waitUntil("the refusal's reason", () -> "Please complete your profile".equals(ShadowToast.getTextOfLatestToast()));
        server.store().find("users", "id", "501").addProperty("cityName", "Pune");
        tap(card, "Connect");
        waitForText(card, "Pending");
        assertEquals("pending", connection("501", "910").get("status").getAsString());

        // Going back hands the card's result to main, which refreshes the visitors so the row
        // shows pending.
        back(card);
        waitUntil("the pending icon", () -> icon(row(visitors, "Kiran Patel")) == R.drawable.pending);
    }

    @Test
    public void followingFromASpeakersCardRefreshesTheSpeakers() {
        View speakers = openTab(SpeakersFragment.class, "Speakers");
        ListView list = speakers.findViewById(R.id.speaker_and_visitor_list);
        View kavya = row(speakers, "Kavya Menon");
        list.performItemClick(kavya, list.getPositionForView(kavya), 0);
        VBCard card = follow(main, VBCard.class);
        String text = screenText(card);
        for (String shown : new String[] {"Kavya Menon", "Chief Scientist", "Pune, India", "kavya@deccanrobotics.example",
                "+91 20 5555 0101", "\"Builds robots that work beside people on the shop floor.\""}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }
        // Following from the card changes its button to Following and stores the follow on the
        // server.
        tap(card, "Follow");
        waitForText(card, "Following");
        assertNotNull(follow("701"));

        back(card);
        waitUntil("the followed icon", () -> icon(row(speakers, "Kavya Menon")) == R.drawable.exhibitor_chk);
    }

    @Test
    public void aScannedBadgesCardLoadsThatPerson() {
        main = signInOnEvent("asha@example.com", "asha123", EVENT);
        // Camera permission is granted up front so the badge scanner can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapTab("More");
        tapText(root(main), "My Badge");
        tap(main, R.id.lead_scan);
        Dialog check = ShadowDialog.getLatestDialog();
        ((EditText) check.findViewById(R.id.security_check)).setText("4321");
        check.findViewById(R.id.enter).performClick();
        waitUntil("the scanner", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The scanner is built from the intent main started; its input field is the first child of
        // the content view's first child.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ((EditText) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0))
                .setText("Registration Badge: REG-101-503,Meera Iyer");
        tap(scanner, "Scan");
        // The scanner's result is handed to main by hand, as the system would do after a scan.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        VBCard card = follow(main, VBCard.class);
        // A card opened from a scan carries "activity" set to "badge_scanned" and loads the badge
        // holder's profile.
        assertEquals("badge_scanned", card.getIntent().getStringExtra("activity"));
        waitForText(card, "\"Interfaces people like.\"");
        String text = screenText(card);
        for (String shown : new String[] {"Meera Iyer", "Designer", "Chennai, India", "meera@example.com", "9820033333"}) {
            assertTrue(shown + " in " + text, text.contains(shown));
        }
        tap(card, R.id.linkedin_login_btn);
        assertEquals("https://www.linkedin.com/in/meera-iyer-example", follow(card, WebViewOpen.class).getIntent().getStringExtra("url"));
    }

    // ---- helpers ----

    /**
     * A refresh with the server down stops its spinner and keeps the list shown; with the server
     * back, a refresh shows the changed text on a first page of 30.
     */
    private void refreshFailsThenRefreshes(SwipeRefreshLayout refresh, ListView list, String changedText) throws Exception {
        // The server is stopped before the first refresh so that refresh fails, and restarted
        // before the second.
        server.stop();
        pullToRefresh(refresh);
        waitUntil("the spinner stops", () -> !refresh.isRefreshing());
        assertEquals(View.VISIBLE, list.getVisibility());
        server.restart();
        pullToRefresh(refresh);
        waitUntil("the refreshed list", () -> findText(list, changedText) != null);
        assertEquals(30, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    /**
     * Wraps a JSON body in a 200 response with a UTF-8 JSON content type.
     */
    private static EventServer.Response json(String body) {
        return new EventServer.Response(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the answer to the request behind the "Please wait" dialog; no other dialog follows. */
    private void assertOnlyTheWaitDialog() {
        // The latest dialog is the wait dialog; if it is still the latest after it hides and the
        // looper settles, no other dialog followed.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitUntil("the answer", () -> !wait.isShowing());
        settle();
        assertSame(wait, ShadowDialog.getLatestDialog());
    }

    /**
     * Set by openTab, or directly by tests that sign in themselves; the helpers below read it, so
     * it must be set before they run.
     */
    private MainActivity main;

    /** Signs Asha in on the event and opens the bottom tab; returns the view of its fragment. */
    private View openTab(Class<? extends Fragment> type, String tab) {
        main = signInOnEvent("asha@example.com", "asha123", EVENT);
        tapTab(tab);
        return page(type);
    }

    private void tapTab(String tab) {
        tapText(root(main), tab);
        settle();
    }

    private View page(Class<? extends Fragment> type) {
        // Returns the view of the first added fragment of the type, or fails the test when there
        // is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the nearest clickable view of the text (a tab, a row's profile), as a finger would. */
    private void tapText(View within, String text) {
        waitUntil("\"" + text + "\" on screen", () -> findText(within, text) != null);
        View view = findText(within, text);
        // Climbs while the parent is a View; the root's parent is not one, so the climb always
        // stops.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // The main looper is idled so the click's posted work runs before the caller checks
        // anything.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the page's list that shows the text, once it is there. */
    private View row(View page, String text) {
        ListView list = page.findViewById(R.id.speaker_and_visitor_list);
        waitUntil("\"" + text + "\" in the list", () -> findText(list, text) != null);
        View view = findText(list, text);
        // Climbs from the text's view to the list's direct child, which is the whole row.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Collects only the TextViews that are shown, each followed by a newline, so hidden fields are
     * left out of row checks.
     */
    private static String rowText(View row) {
        StringBuilder text = new StringBuilder();
        if (row instanceof TextView && row.isShown()) {
            text.append(((TextView) row).getText()).append('\n');
        }
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                text.append(rowText(((ViewGroup) row).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The drawable the row's connect (or follow) button shows. */
    private static int icon(View row) {
        ImageView button = row.findViewById(R.id.connect_btn);
        // The shadow drawable records the resource id it was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private Dialog waitForDialog(String text) {
        // Waits until the latest dialog contains the text, then returns that dialog.
        waitUntil("the dialog \"" + text + "\"", () -> ShadowDialog.getLatestDialog() != null
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Goes back from the card with the back key, handing its result to the main screen. */
    private void back(VBCard card) {
        // The card must finish on back; its result code and data are then handed to main under the
        // card's own intent.
        card.onBackPressed();
        assertTrue(card.isFinishing());
        shadowOf(main).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        settle();
    }

    /** Drags the list up while the server is down until the page fails, then scrolls on with it back. */
    private void failNextPageThenScrollOn(ListView list) throws Exception {
        server.stop();
        // Drags at most 40 times from near the bottom to near the top, stopping once the
        // connection message shows.
        for (int i = 0; i < 40 && findText(root(main), "No Internet connection.") == null; i++) {
            drag(list, 100, list.getHeight() - 10, 100, 10);
        }
        server.restart();
        scrollToEnd(list);
    }

    /** Drags the list up until its last row shows and it stops there. */
    private void scrollToEnd(ListView list) {
        // Up to 40 drags until the last item is visible, then one more drag so the list reaches
        // its end while resting there.
        for (int i = 0; i < 40 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, 100, list.getHeight() - 10, 100, 10);
        }
        drag(list, 100, list.getHeight() - 10, 100, 10);
    }

    private void scrollToTop(ListView list) {
        // Drags downward until the first row sits fully at the top, at most 40 times.
        for (int i = 0; i < 40 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            drag(list, 100, 10, 100, list.getHeight() - 10);
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Adds a person with a complete profile who attends the event. */
    private void attendee(String id, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        user.addProperty("designation", "Engineer");
        user.addProperty("company", "Patel Works");
        user.addProperty("cityName", "Pune");
        user.addProperty("countryName", "India");
        JsonArray attending = new JsonArray();
        attending.add("101");
        user.add("attending", attending);
        server.store().list("users").add(user);
    }

    private JsonObject connection(String from, String to) {
        // Returns the first stored connection from one user to the other, or null.
        for (JsonElement item : server.store().list("connections")) {
            JsonObject connection = item.getAsJsonObject();
            if (from.equals(connection.get("from").getAsString()) && to.equals(connection.get("to").getAsString())) {
                return connection;
            }
        }
        return null;
    }

    private String message(JsonObject connection) {
        // Returns the text of the first message stored for the connection, or "" when there is
        // none.
        JsonObject message = server.store().find("messages", "connectionId", connection.get("id").getAsString());
        return message == null ? "" : message.get("message").getAsString();
    }

    /** Asha's follow of the speaker on the server, or null. */
    private JsonObject follow(String speakerId) {
        for (JsonElement item : server.store().list("speakerFollows")) {
            JsonObject follow = item.getAsJsonObject();
            // User 501 is the signed-in user, the one whose city the refusal tests change.
            if ("501".equals(follow.get("userId").getAsString()) && speakerId.equals(follow.get("speakerId").getAsString())) {
                return follow;
            }
        }
        return null;
    }

    /** A link the user tapped inside a page. */
    private static WebResourceRequest tappedLink(String url) {
        // A GET on the main frame with a user gesture and no redirect, as a tapped link would be.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
