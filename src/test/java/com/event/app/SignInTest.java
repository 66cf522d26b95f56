/*
 * Drives the app's sign-in and event-choice screens end to end under Robolectric, against a local
 * server whose JSON store each test reads and edits. Most tests launch MainActivity through the
 * AppTestCase helpers, take one sign-in path (email OTP, the password form, Google, Facebook or
 * LinkedIn) and follow the started activities to the event list or main screen. They then check
 * the screen, the server's store and the user that AppController saved. Some tests change the
 * store or replace a server action or route before launching, so the app's first request already
 * sees the altered data. signInForm and lastOtp are the shared steps: one fills and submits the
 * password form, the other reads the code from the newest outbox mail.
 */
package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.Social_Login.Facebook_Login;
import com.activity.AppController;
import com.activity.Fragment.EventListFragment;
import com.activity.MainActivity;
import com.app.resources.AppResources.ViewIds;
import com.eventstub.EventServer;
import com.eventstub.Store;
import com.google.android.gms.common.AccountPickerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.model.TabsInfo;
import com.model.User;
import com.utils.TabsStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Issue 4: signing in and choosing an event, against the stand-in server. */
public class SignInTest extends AppTestCase {

    /**
     * On the sign-up form the name is typed into the view with the login email id and the email
     * into the one with the password id, which is where the test expects the form to read them
     * from.
     */
    @Test
    public void signUpWithNameAndEmailThenTheResentOtpSignsIn() {
        MainActivity app = launch();
        tap(app, "Sign up with Email");
        type(app, ViewIds.login_email_edit_text, "Kiran Das");
        type(app, ViewIds.login_password_edit_text, "kiran@example.com");
        tap(app, "Send OTP");
        waitForText(app, "Enter OTP");
        // The first code is kept before the resend so the test can show that, once a second mail
        // exists, the older code is refused.
        String firstOtp = lastOtp();
        tap(app, ViewIds.resent_otp);
        // Waiting for two outbox mails makes sure the resent code exists before the old one is
        // typed; without it the rejection might be checked against a single code.
        waitUntil("a second OTP mail", () -> server.store().list("outbox").size() == 2);
        type(app, ViewIds.event_code, firstOtp);
        tap(app, ViewIds.enter);
        waitForText(app, "The OTP is not correct");

        // lastOtp now reads the second mail, so this is the resent code that must be accepted.
        type(app, ViewIds.event_code, lastOtp());
        tap(app, ViewIds.enter);
        MainActivity events = follow(app, MainActivity.class);
        waitForText(events, "Pune Tech Expo");
        // The account that sign-up created is found by email; its stored name and id must match
        // what was typed and what AppController saved.
        JsonObject account = server.store().find("users", "email", "kiran@example.com");
        assertEquals("Kiran Das", Store.str(account, "name"));
        assertEquals(Store.str(account, "id"), AppController.getInstance().loadUser().getUserId());
    }

    @Test
    public void signInWithPasswordKeepsTheWholeUserAndListsThisAppsEvents() {
        MainActivity app = launch();
        tap(app, "Sign up with Email");
        // Cancelling the sign-up dialog returns to the start screen, where signInForm expects to
        // find the "Already a member? Sign in" link.
        tapClickable(app, "Cancel");
        signInForm(app, "asha@example.com", "asha123");
        MainActivity events = follow(app, MainActivity.class);
        waitForText(events, "Pune Tech Expo");
        waitForText(events, "Mumbai Health Summit");

        User user = AppController.getInstance().loadUser();
        JsonObject asha = server.store().find("users", "email", "asha@example.com");
        // The saved user must carry every profile field of the seeded record, and the picture must
        // be the server's base URL joined with the record's relative image path.
        assertEquals("501", user.getUserId());
        assertEquals(Store.str(asha, "token"), user.getToken());
        assertEquals("Asha Rao", user.getName());
        assertEquals("Acme Tools", user.getCompany());
        assertEquals("Product Manager", user.getDesignation());
        assertEquals("Pune", user.getCityName());
        assertEquals("India", user.getCountryName());
        assertEquals(server.baseUrl() + "images/user-501.png", user.getProfilePicture());
    }

    @Test
    public void aWrongPasswordOrAnUnknownEmailShowsTheServersMessage() {
        MainActivity app = launch();
        signInForm(app, "asha@example.com", "not-her-password");
        waitForText(app, "The password is not correct");
        type(app, ViewIds.login_email_edit_text, "nobody@example.com");
        type(app, ViewIds.login_password_edit_text, "asha123");
        tap(app, "Sign In");
        waitForText(app, "No account is registered with this email id");
        // No started activity means neither failed attempt left the sign-in screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theFormRefusesAnEmptyOrMalformedEmail() {
        MainActivity app = launch();
        // The empty email is refused on the field itself; the error is then cleared so the second
        // check proves the malformed address sets it again rather than leaving the old one.
        signInForm(app, "", "asha123");
        TextView email = app.findViewById(ViewIds.login_email_edit_text);
        assertEquals("Please enter valid Email id", String.valueOf(email.getError()));
        email.setError(null);
        type(app, ViewIds.login_email_edit_text, "asha@example");
        tap(app, "Sign In");
        settle();
        assertEquals("Please enter valid Email id", String.valueOf(email.getError()));
        // No user was saved and no activity started, so the form never reached the server.
        assertNull(AppController.getInstance().loadUser());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordMailsTheResetLinkAndSaysSo() {
        MainActivity app = launch();
        tap(app, "Already a member? Sign in");
        type(app, ViewIds.login_email_edit_text, "ravi@example.com");
        tap(app, "Forgot password?");
        // The alert is shown only after the server answers, so the test polls until a dialog
        // exists before reading its text.
        waitUntil("the reset alert", () -> ShadowDialog.getLatestDialog() != null);
        waitForText(ShadowDialog.getLatestDialog(), "Password reset link is sent to your email id");
        JsonArray outbox = server.store().list("outbox");
        // The reset mail is expected to be the first one in the outbox, sent to the typed address
        // with this subject.
        assertEquals("ravi@example.com", Store.str(outbox.get(0).getAsJsonObject(), "to"));
        assertEquals("Reset your password", Store.str(outbox.get(0).getAsJsonObject(), "subject"));
    }

    @Test
    public void aGoogleAccountOnTheDeviceSignsIn() {
        // A device account of the Google type is registered before launch so the account picker
        // has one to return; returnResult then hands the picker's result back to the app.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("dev.sharma@gmail.example", "com.google"));
        MainActivity app = launch();
        tap(app, "Login with Google");
        returnResult(app, AccountPickerActivity.class);
        follow(app, MainActivity.class);
        assertEquals(Store.str(server.store().find("users", "email", "dev.sharma@gmail.example"), "id"),
                AppController.getInstance().loadUser().getUserId());
    }

    @Test
    public void facebookSignsInWithTheProfileItGives() {
        // The same setup with the Facebook account type lets the Facebook login activity return
        // this profile.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("anil.menon@fb.example", "com.facebook.auth.login"));
        MainActivity app = launch();
        tap(app, "Login with Facebook");
        returnResult(app, Facebook_Login.class);
        follow(app, MainActivity.class);
        JsonObject account = server.store().find("users", "email", "anil.menon@fb.example");
        // The name is compared in lower case, so only the words matter and not their capitals.
        assertEquals("anil menon", Store.str(account, "name").toLowerCase());
        assertTrue(Store.str(account, "profilePicture").startsWith("https://graph.facebook.com/"));
    }

    @Test
    public void linkedInSignsInWithTheProfileItGives() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("sara.khan@li.example", "com.linkedin.android"));
        MainActivity app = launch();
        tap(app, "Login with LinkedIn");
        follow(app, MainActivity.class);
        JsonObject account = server.store().find("users", "email", "sara.khan@li.example");
        assertEquals("sara khan", Store.str(account, "name").toLowerCase());
    }

    @Test
    public void withOneEventTheAppGoesStraightIn() {
        // Trimming the events list to its first entry makes the app skip the list and open the
        // main screen, which is why follow is called twice: first for the list, then for the main
        // screen it starts.
        JsonArray events = server.store().list("events");
        while (events.size() > 1) {
            events.remove(1);
        }
        MainActivity app = launch();
        signInForm(app, "asha@example.com", "asha123");
        MainActivity list = follow(app, MainActivity.class);
        MainActivity main = follow(list, MainActivity.class);
        waitForText(main, "Agenda");
        // "101" is the id of the only event left, and it must now be stored on the user.
        assertEquals("101", AppController.getInstance().loadUser().getEventId());
        tapClickable(main, "More");
        // The screen text is also the failure message, so a missing or reordered More row shows
        // what was on screen.
        assertTrue(screenText(main), screenText(main).contains("Settings\nGet the app"));
    }

    @Test
    public void theEventListRefreshesAndRetriesAfterAConnectionProblem() throws Exception {
        MainActivity app = launch();
        signInForm(app, "asha@example.com", "asha123");
        // Waiting for the next activity proves sign-in itself succeeded before the server stops,
        // so only the event list load meets the connection problem.
        waitUntil("signed in", () -> shadowOf(app).peekNextStartedActivity() != null);
        server.stop();
        MainActivity events = follow(app, MainActivity.class);
        waitUntil("the connection problem view", () -> events.findViewById(ViewIds.con_problem_view).isShown());

        // After the restart, tapping the connection-problem view must retry and load the list.
        server.restart();
        tap(events, ViewIds.con_problem_view);
        waitForText(events, "Pune Tech Expo");

        // A copy of event 102 with a new id and name replaces the first entry; calling onRefresh
        // directly must show it and leave the swipe spinner stopped.
        JsonObject added = server.store().find("events", "id", "102").deepCopy();
        added.addProperty("id", "104");
        added.addProperty("name", "Goa Music Week");
        server.store().list("events").set(0, added);
        EventListFragment list = (EventListFragment) events.getSupportFragmentManager()
                .findFragmentById(ViewIds.add_more_fragment);
        list.onRefresh();
        waitForText(events, "Goa Music Week");
        assertTrue(!((SwipeRefreshLayout) events.findViewById(ViewIds.refresh_layout)).isRefreshing());
    }

    @Test
    public void choosingAnEventStoresItAndBuildsTheMainScreenFromItsTabs() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        User user = AppController.getInstance().loadUser();
        assertEquals("101", user.getEventId());
        assertEquals("9101", user.getEditionId());

        // The tabs the app stored must match the served ones in number, and for the first four
        // each title (element 0 of a served tab array) must match and be on screen.
        List<TabsInfo> stored = new TabsStorage().loadTabs(main);
        JsonArray served = server.store().app().getAsJsonArray("tabs");
        assertEquals(served.size(), stored.size());
        for (int i = 0; i < 4; i++) {
            String title = served.get(i).getAsJsonArray().get(0).getAsString();
            assertEquals(title, stored.get(i).getTitle());
            waitForText(main, title);
        }
        waitForText(main, "More");
        waitForText(main, "Feed");
        waitForText(main, "Chat");
        waitForText(main, "Pune Tech Expo");
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void anEventThatAsksForItsCodeOpensOnlyWithTheRightCode() {
        MainActivity app = launch();
        signInForm(app, "asha@example.com", "asha123");
        MainActivity events = follow(app, MainActivity.class);
        tapInRow(events, "Bengaluru Investor Day", ViewIds.select_event);
        waitForText(events, "Enter Event Code");
        // A wrong code puts an error on the code field and starts nothing; the next code must open
        // the event and add "104" to the user's attending list on the server.
        type(events, ViewIds.event_code, "1234");
        tap(events, ViewIds.enter);
        TextView code = events.findViewById(ViewIds.event_code);
        assertEquals("Invalid event code", String.valueOf(code.getError()));
        assertNull(shadowOf(events).getNextStartedActivity());

        type(events, ViewIds.event_code, "9104");
        tap(events, ViewIds.enter);
        MainActivity main = follow(events, MainActivity.class);
        waitForText(main, "Bengaluru Investor Day");
        assertTrue(server.store().find("users", "id", "501").getAsJsonArray("attending").contains(new JsonPrimitive("104")));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theEventCodeScreenOpensWhenTheAppWasStartedWithALink() {
        signIn("asha@example.com", "asha123");
        // The intent looks like a launcher start but carries a callback URI with an oauth_verifier
        // query; the event-code dialog must still open on the activity built from it.
        Intent link = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName())
                .setData(Uri.parse("eventapp://callback?oauth_verifier=v1"));
        MainActivity events = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        tapInRow(events, "Bengaluru Investor Day", ViewIds.select_event);
        waitForText(events, "Enter Event Code");
    }

    @Test
    public void aSignInAnswerWithoutAPictureSignsIn() {
        // The Login action is replaced with one whose userData has only five fields and no
        // picture; it stores a new token on the record so the answer's encodeuser matches it.
        JsonObject asha = server.store().find("users", "email", "asha@example.com");
        server.action("Login", request -> {
            asha.addProperty("token", server.store().newToken());
            JsonObject data = new JsonObject();
            for (String name : new String[] {"id", "name", "email", "cityName", "countryName"}) {
                data.addProperty(name, Store.str(asha, name));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            answer.addProperty("encodeuser", Store.str(asha, "token"));
            answer.add("userData", data);
            return EventServer.Response.json(answer);
        });
        MainActivity app = launch();
        signInForm(app, "asha@example.com", "asha123");
        MainActivity events = follow(app, MainActivity.class);
        waitForText(events, "Pune Tech Expo");
        assertEquals("501", AppController.getInstance().loadUser().getUserId());
    }

    @Test
    public void anEventWithoutWrapperImagesIsListedWithTheOthers() throws Exception {
        JsonObject answer;
        // The real app_events answer is fetched first with the app's key, then the first event
        // loses both wrapper image fields and that edited answer is served for the route, so only
        // the missing images differ.
        try (InputStream in = new URL(server.baseUrl() + "index.php/v2/app_events?appid=27&key="
                + Store.str(server.store().app(), "key")).openStream()) {
            answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject expo = answer.getAsJsonArray("events").get(0).getAsJsonObject();
        expo.remove("wrapper_two_by_one");
        expo.remove("event_wrapper_image");
        server.route("/index.php/v2/app_events", request -> EventServer.Response.json(answer));
        MainActivity app = launch();
        signInForm(app, "asha@example.com", "asha123");
        MainActivity events = follow(app, MainActivity.class);
        waitForText(events, "Pune Tech Expo");
        waitForText(events, "Mumbai Health Summit");
    }

    /**
     * Opens the sign-in form from the start screen, fills it and taps Sign In; settle at the end
     * lets the request and its screen work run before the caller checks anything.
     */
    private void signInForm(MainActivity app, String email, String password) {
        tap(app, "Already a member? Sign in");
        type(app, ViewIds.login_email_edit_text, email);
        type(app, ViewIds.login_password_edit_text, password);
        tap(app, "Sign In");
        settle();
    }

    /**
     * Takes the newest outbox mail and returns the last six characters of its body, so it relies
     * on the code ending the body; an empty outbox makes the get throw.
     */
    private String lastOtp() {
        JsonArray outbox = server.store().list("outbox");
        JsonElement mail = outbox.get(outbox.size() - 1);
        String body = Store.str(mail.getAsJsonObject(), "body");
        assertNotNull(body);
        return body.substring(body.length() - 6);
    }
}
