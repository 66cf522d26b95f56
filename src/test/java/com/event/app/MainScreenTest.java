/*
 * Drives the signed-in main screen through Robolectric and checks each path against the test
 * server's stored app data. Each test signs in on the event, taps on-screen texts, and checks
 * which fragment a pager or the fragment container shows. Dialogs are read through ShadowDialog,
 * and started intents through the activity's shadow. Some tests rewrite stored app data (tabs,
 * latestVersion) or register server actions before signing in, so the app reads the changed data
 * on its first load. The offline test swaps the static AppConfig.baseUrl and the shadowed active
 * network, then restores both before it taps retry.
 */
package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.Fragment.AgendaFragment;
import com.activity.Fragment.BadgeFragment;
import com.activity.Fragment.EventListFragment;
import com.activity.Fragment.EventMapFragment;
import com.activity.Fragment.ExhibitorListFragment2;
import com.activity.Fragment.ExhibitorsFragment;
import com.activity.Fragment.FeedFragment;
import com.activity.Fragment.FloorPlanFragment;
import com.activity.Fragment.MoreTabFragment;
import com.activity.Fragment.OrganiserFragment;
import com.activity.Fragment.SpeakersFragment;
import com.activity.Fragment.SponsorsFragment;
import com.activity.Fragment.VisitorListFragment;
import com.activity.Fragment.WebViewFragment;
import com.activity.MainActivity;
import com.eventstub.EventServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.model.EventModel;
import com.onesignal.OneSignal;
import com.utils.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Issue 5: the main screen's tabs, the Home and More tabs, the small tabs, the store check. */
public class MainScreenTest extends AppTestCase {

    /**
     * Event picked at sign-in in every test here; its name is also the text the Home tab is waited
     * on for.
     */
    private static final String EVENT = "Pune Tech Expo";

    @Test
    public void topAndBottomTabsOpenTheirScreensAndBackReturnsThenAsksToExit() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", EVENT);
        // Three top tabs, with "Feed" and "Chat" as neighbouring texts; Chat is the main pager's
        // page 2.
        assertEquals(3, main.topTabs.getTabCount());
        assertTrue(screenText(main).contains("Feed\nChat"));
        tapClickable(main, "Chat");
        assertEquals(2, main.mainViewPager.getCurrentItem());

        // The two lists are read in parallel: entry i is the bottom tab title, its fragment class
        // and its position in the bottom pager.
        List<String> titles = Arrays.asList("Agenda", "Visitors", "Exhibitors", "Speakers", "More");
        List<Class<?>> screens = Arrays.asList(AgendaFragment.class, VisitorListFragment.class,
                ExhibitorsFragment.class, SpeakersFragment.class, MoreTabFragment.class);
        assertEquals(5, main.bottomTabs.getTabCount());
        for (int i = 0; i < titles.size(); i++) {
            tapClickable(main, titles.get(i));
            // Opening any bottom tab swaps the pagers: the main pager is hidden and the bottom
            // pager shown.
            assertEquals(View.GONE, main.mainViewPager.getVisibility());
            assertEquals(View.VISIBLE, main.bottomViewPager.getVisibility());
            assertEquals(i, main.bottomViewPager.getCurrentItem());
            assertTrue(titles.get(i), screens.get(i).isInstance(pagerPage(main, main.bottomViewPager, i)));
        }

        // The first back only swaps the pagers back, to the main pager's first page, and shows no
        // dialog; the second back asks to exit.
        main.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, main.mainViewPager.getVisibility());
        assertEquals(View.GONE, main.bottomViewPager.getVisibility());
        assertEquals(0, main.mainViewPager.getCurrentItem());
        // dialogText gives "" when no dialog is showing, so this checks that the first back opened
        // none.
        assertEquals("", dialogText());

        main.onBackPressed();
        assertTrue(dialogText().contains("Are you sure you want to exit ?"));
        // button1 is the positive button; idling the main looper runs the click's posted work
        // before the started home intent is read.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void homeShowsTheEventAndHandsItToTheOtherTabs() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", EVENT);
        // The event loads asynchronously, so wait for its name before reading the screen text.
        waitForText(main, EVENT);
        String screen = screenText(main);
        assertTrue(screen, screen.contains("Pune Expo Center, Pune, India"));
        assertTrue(screen, screen.contains("Five days of software, hardware and start-ups at the Pune Expo Center."));

        // After loading, MainActivity keeps the event, its organiser and its floor plans for the
        // other tabs to read.
        EventModel event = main.getEvent();
        assertEquals("101", event.getId());
        assertEquals("4321", event.getSecurityCode());
        assertEquals("18.5679", event.getLatitude());
        assertEquals("Deccan Fairs Pvt Ltd", main.getOrganiser().getName());
        assertEquals("kavita@deccanfairs.example", main.getOrganiser().getEmail());
        assertEquals(2, main.getFloorPlans().size());
        assertEquals("Hall A", main.getFloorPlans().get(0).getName());
    }

    @Test
    public void moreTabShowsTheProfileAndItsRowsOpenTheirScreens() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", EVENT);
        tapClickable(main, "More");
        String screen = screenText(main);
        assertTrue(screen, screen.contains("Asha Rao\nProduct Manager"));
        // Texts are collected in screen order, so this checks the row order as well; the list ends
        // with the shown version text.
        assertTrue(screen, screen.contains("My Badge\nEvent Map\nSponsors\nFloor Plan\nOrganiser\nShare\nFeed\nWebsite"
                + "\nMy Bookmarks\nNotifications\nSettings\nSelect Event\nGet the app\n1.2.0"));
        ImageView picture = (ImageView) findId(root(main), R.id.profileImage);
        ImageView background = (ImageView) findId(root(main), R.id.background_image);
        // Waits for both images: the profile picture counts as loaded only as a 100-pixel-wide
        // bitmap, and the background only once it has any drawable.
        waitUntilClocked("the profile picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 100 && background.getDrawable() != null);

        List<String> rows = Arrays.asList("My Badge", "Event Map", "Sponsors", "Floor Plan", "Organiser", "Feed", "Website");
        List<Class<?>> screens = Arrays.asList(BadgeFragment.class, EventMapFragment.class, SponsorsFragment.class,
                FloorPlanFragment.class, OrganiserFragment.class, FeedFragment.class, WebViewFragment.class);
        // A row's label may sit inside a non-clickable child, so climb to the nearest clickable
        // parent as a finger tap would; back leaves the More tab, so it is reopened for the next
        // row.
        for (int i = 0; i < rows.size(); i++) {
            View row = findText(findId(root(main), R.id.moreTab), rows.get(i));
            while (!row.isClickable()) {
                row = (View) row.getParent();
            }
            row.performClick();
            settle();
            assertTrue(rows.get(i), screens.get(i).isInstance(shownFragment(main)));
            main.onBackPressed();
            tapClickable(main, "More");
        }
        // The intent's "Event Model" extra carries the selected event, whose name the share text
        // must contain.
        assertEquals("Pune Tech Expo", ((EventModel) main.getIntent().getSerializableExtra("Event Model")).getName());
        // Clearing the started list makes the next started activity the share chooser, which wraps
        // the real send intent in EXTRA_INTENT.
        shadowOf(main).clearNextStartedActivities();
        tapClickable(main, "Share");
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Pune Tech Expo"));

        tapClickable(main, "My Bookmarks");
        assertTrue(shownFragment(main) instanceof ExhibitorListFragment2);
        main.onBackPressed();

        tapClickable(main, "More");
        tapClickable(main, "Notifications");
        waitForText(main, "No notifications yet");
        main.onBackPressed();

        tapClickable(main, "More");
        tapClickable(main, "Select Event");
        Fragment events = shownFragment(main);
        assertTrue(events instanceof EventListFragment);
        // The event list opened from More gets the argument "eventAdded" as the string "true".
        assertEquals("true", events.getArguments().getString("eventAdded"));
        main.onBackPressed();

        tapClickable(main, "More");
        shadowOf(main).clearNextStartedActivities();
        tapClickable(main, "Get the app");
        Uri store = shadowOf(main).getNextStartedActivity().getData();
        // Only the scheme and host are fixed here; the id query parameter must be present and
        // non-empty.
        assertEquals("market://details", store.getScheme() + "://" + store.getHost());
        assertFalse(store.getQueryParameter("id").isEmpty());
    }

    /** Also an event with fewer than four tabs: they fill the bottom bar, which then has no More tab. */
    @Test
    public void organiserShareAndWebTabsOfAnEventWithThreeTabs() {
        // Each tab is a JSON array whose fourth element holds detail.value; only tabs whose value
        // is 18, 19 or 101 are kept, leaving three.
        JsonArray tabs = new JsonArray();
        for (JsonElement tab : server.store().app().getAsJsonArray("tabs")) {
            String type = tab.getAsJsonArray().get(3).getAsJsonObject().getAsJsonObject("detail").get("value").getAsString();
            if (type.equals("18") || type.equals("19") || type.equals("101")) {
                tabs.add(tab);
            }
        }
        // The tabs are replaced before sign-in because the app reads them when the event loads.
        server.store().app().add("tabs", tabs);
        MainActivity main = signInOnEvent("asha@example.com", "asha123", EVENT);
        waitForText(main, EVENT);
        assertEquals(3, main.bottomTabs.getTabCount());

        tapClickable(main, "Organiser");
        waitForText(main, "kavita@deccanfairs.example");
        String screen = screenText(main);
        assertTrue(screen, screen.contains("Nagar Road, Pune 411014, Pune, India\nDeccan Fairs Pvt Ltd"
                + "\nkavita@deccanfairs.example\n+91 20 4000 1111"));

        tapClickable(main, "Share");
        shadowOf(main).clearNextStartedActivities();
        // The Share tab shows a "Share & Invite" button; its chooser is the next started activity
        // because the list was just cleared.
        tap(main, "Share & Invite");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Asha Rao is attending and has invited you to join.\n\nPune Tech Expo\n"));
        assertTrue(text, text.contains("Pune Expo Center, Pune, India"));

        tapClickable(main, "Website");
        waitUntil("the web page", () -> findId(root(main), R.id.webView) != null);
        WebView web = (WebView) findId(root(main), R.id.webView);
        // The Website tab loads its page from the server's base URL with the path site/app.
        assertEquals(server.baseUrl() + "site/app", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void drawerSlideshowShowsTheEventsSponsors() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", EVENT);
        main.drawerLayout.openDrawer(Gravity.START);
        ViewPager slideshow = main.findViewById(R.id.slideshow);
        // The slideshow fills only once the sponsor listing answers; settle then lets the pager
        // lay out its pages.
        waitUntil("the sponsors", () -> slideshow.getAdapter().getCount() == 3);
        settle();
        assertEquals(View.VISIBLE, slideshow.getVisibility());
        assertTrue(slideshow.getChildCount() > 0);
        assertEquals(server.baseUrl() + "images/sponsor-acme.png", main.sponsorList.get(0).getLogo());
    }

    @Test
    public void aSponsorListThatIsNotJsonLeavesTheSlideshowEmpty() {
        // The sponsor listing answers with HTML, so parsing fails; the slideshow must stay empty.
        server.action("listing:sponsor", request -> EventServer.Response.bytes("text/html",
                "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8)));
        MainActivity main = signInOnEvent("asha@example.com", "asha123", EVENT);
        waitForText(main, EVENT);
        main.drawerLayout.openDrawer(Gravity.START);
        settle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.slideshow)).getAdapter().getCount());
    }

    @Test
    public void anOlderInstalledVersionThanTheStoresAsksToUpdate() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", EVENT);
        waitForText(main, EVENT);
        settle();
        // Right after sign-in the stored latest version is not newer, so no update dialog shows.
        assertEquals("", dialogText());

        // Against the installed 1.2.0 shown on the More tab, 1.10.0 counts as newer only when the
        // version parts are compared as numbers (10 > 2), not as text.
        server.store().app().addProperty("latestVersion", "1.10.0");
        tapClickable(main, "More");
        tapClickable(main, "Select Event");
        // Reselecting the event starts a new MainActivity, which checks the version again.
        tapInRow(main, EVENT, R.id.select_event);
        MainActivity again = follow(main, MainActivity.class);
        waitUntil("the update dialog", () -> dialogText().contains("New Update is available on store"));
        shadowOf(again).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for the package com.event.app.
        assertEquals("market://details?id=com.event.app", shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineTheHomeTabShowsTheConnectionProblemAndRetries() {
        signInOnEvent("asha@example.com", "asha123", EVENT);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The base URL and the network are saved so both can be restored; port 1 on the loopback
        // address has nothing listening, so every request fails.
        String online = AppConfig.baseUrl;
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppConfig.baseUrl = "http://127.0.0.1:1/";

        // A freshly launched MainActivity loads while offline and shows the retry text instead of
        // the event.
        MainActivity offline = launch();
        waitForText(offline, "No Internet connection. Tap to retry.");
        assertNull(findText(root(offline), EVENT));

        // Network and base URL are restored before the retry tap, so the reload succeeds.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppConfig.baseUrl = online;
        tapClickable(offline, "No Internet connection. Tap to retry.");
        waitForText(offline, EVENT);
    }

    @Test
    public void settingsLogsOut() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", EVENT);
        tapClickable(main, "More");
        tapClickable(main, "Settings");
        tap(main, "Log out");
        assertNull(AppController.getInstance().loadUser());
        // optBoolean defaults to true, so a missing login_value tag also fails this check; only a
        // stored false passes.
        assertFalse(OneSignal.currentTags().optBoolean("login_value", true));
        MainActivity start = follow(main, MainActivity.class);
        waitForText(start, "Already a member? Sign in");
    }

    /** The page a pager shows at the position. */
    private static Fragment pagerPage(MainActivity main, ViewPager pager, int position) {
        // Finds a page by the tag a FragmentPagerAdapter gives it: "android:switcher:" plus the
        // pager id and the position.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    /** The screen on top of the main screen's container. */
    private static Fragment shownFragment(MainActivity main) {
        // findFragmentById gives the fragment most recently added to the add_more_fragment
        // container.
        return main.getSupportFragmentManager().findFragmentById(R.id.add_more_fragment);
    }

    /** The texts of the dialog on screen, or "" when none is. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ShadowDialog keeps the latest dialog after it is dismissed, so isShowing separates an
        // open dialog from a closed one.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Walks the views depth-first in child order and appends each TextView's text followed by a
     * newline.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
