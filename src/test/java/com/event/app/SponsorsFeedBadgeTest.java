/*
 * Drives the event's More-tab screens under Robolectric after signing in as the seeded user:
 * sponsors, the news feed, floor plans, the event map, the badge and the lead scan. Tests edit the
 * server's JSON store or replace one of its named actions, switch the shadowed active network off
 * and on, and then check screen text, adapter counts, spinner state, loaded image sizes and server
 * records. openMoreRow signs in and taps a shown TableRow with the title, and rowOf and listOf
 * climb from a text view to its RecyclerView row. The lead-scan helpers must run in the order
 * openSecurityCheck, enterCode, grantCamera, scan, since each reads the dialog or activity start
 * the previous step left. badgeText decodes the server's own QR image, so scans use exactly the
 * text the server encodes.
 */
package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.activity.VBCard;
import com.activity.Fragment.EventMapFragment;
import com.activity.Fragment.SponsorsFragment;
import com.app.resources.AppResources.ViewIds;
import com.event.app.R;
import com.eventstub.EventServer;
import com.eventstub.Store;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.utils.ZoomImageView;
import com.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Issue 10: sponsors, the news feed, floor plans, the event map, the badge and the lead scan. */
public class SponsorsFeedBadgeTest extends AppTestCase {

    @Test
    public void sponsorsTabListsTheSponsorsAndRefreshes() throws Exception {
        // The screen title must sit in a Toolbar, and the sections must list each title followed
        // by its company in this order.
        MainActivity main = openMoreRow("Pune Tech Expo", "Sponsors");
        waitForText(main, "Acme Cloud");
        assertTrue(findText(root(main), "Sponsors").getParent() instanceof Toolbar);
        assertTrue(screenText(main).contains("Platinum Sponsor\nAcme Cloud\nGold Sponsor\nZen Networks\nMedia Partner\nTech Daily"));
        ImageView logo = (ImageView) findId(rowOf(main, "Acme Cloud"), ViewIds.sponser_image);
        // A width of 96 is what the test expects once the served logo is decoded; pictureWidth
        // reports 0 until a bitmap is set.
        waitUntilClocked("the logo", () -> pictureWidth(logo) == 96);

        // A fourth sponsor for event 101 is added to the store; only a pull-to-refresh fetches it,
        // and position 3 is scrolled into view so its name can be found.
        JsonObject sponsor = new JsonObject();
        sponsor.addProperty("eventId", "101");
        sponsor.addProperty("title", "Silver Sponsor");
        sponsor.addProperty("company", "Orbit Labs");
        sponsor.addProperty("logo", "images/sponsor-orbit.png");
        server.store().list("sponsors").add(sponsor);
        RecyclerView list = listOf(main, "Acme Cloud");
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitUntil("four sponsors", () -> list.getAdapter().getItemCount() == 4);
        list.scrollToPosition(3);
        waitForText(main, "Orbit Labs");

        // offline, a refresh offers a retry, which reloads the list once the network is back
        NetworkInfo network = setNetwork(null);
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitForText(main, "No Internet connection.");
        setNetwork(network);
        tap(main, "Retry");
        // isShown makes sure the list itself is back on screen and not just filled behind the
        // retry view.
        waitUntil("the sponsors again", () -> list.getAdapter().getItemCount() == 4 && list.isShown());
    }

    @Test
    public void sponsorsTabSaysWhenTheAnswerCannotBeRead() throws Exception {
        MainActivity main = openMoreRow("Pune Tech Expo", "Sponsors");
        RecyclerView list = listOf(main, "Acme Cloud");
        // An HTML page with status 200 stands for an answer that cannot be parsed; the list must
        // then be empty and the spinner stopped.
        server.action("listing:sponsor", request -> new EventServer.Response(200, "text/html", "<html>Busy</html>".getBytes()));
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitForText(main, "The server's answer could not be read.");
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        assertEquals(0, list.getAdapter().getItemCount());

        // opened again, its first answer is unreadable too
        main.onBackPressed();
        settle();
        openMoreRow(main, "Sponsors");
        View screen = null;
        // The loop keeps the last SponsorsFragment in the manager's list and takes its view as the
        // reopened screen; if there is none, screen stays null.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            screen = fragment instanceof SponsorsFragment ? fragment.getView() : screen;
        }
        assertFalse(screen.findViewById(ViewIds.progress_bar).isShown());
    }

    @Test
    public void sponsorsRefreshThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        MainActivity main = openMoreRow("Pune Tech Expo", "Sponsors");
        RecyclerView list = listOf(main, "Acme Cloud");
        // A 500 error must produce a message quoting the status code and stop the spinner.
        server.action("listing:sponsor", request -> EventServer.Response.error(500, "Busy"));
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitForText(main, "The server could not answer (500). Please try again.");
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void sponsorsRefreshThatFindsNoneStopsTheSpinner() throws Exception {
        MainActivity main = openMoreRow("Pune Tech Expo", "Sponsors");
        RecyclerView list = listOf(main, "Acme Cloud");
        // Moving every sponsor to event 102 leaves event 101 with none, so the refresh must show
        // "coming soon" instead of a spinner.
        for (JsonElement sponsor : server.store().list("sponsors")) {
            sponsor.getAsJsonObject().addProperty("eventId", "102");
        }
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitForText(main, "coming soon");
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void sponsorsWithoutALogoShowTheirNamesAndOthersTheirLogos() {
        // Eight more sponsors give enough rows for views to be reused; Company 1 has an empty logo
        // and the others an image path.
        for (int i = 1; i <= 8; i++) {
            JsonObject sponsor = new JsonObject();
            sponsor.addProperty("eventId", "101");
            sponsor.addProperty("title", "Supporter");
            sponsor.addProperty("company", "Company " + i);
            sponsor.addProperty("logo", i == 1 ? "" : "images/sponsor-orbit.png");
            server.store().list("sponsors").add(sponsor);
        }
        MainActivity main = openMoreRow("Pune Tech Expo", "Sponsors");
        RecyclerView list = listOf(main, "Acme Cloud");
        list.scrollToPosition(3);
        waitForText(main, "Company 1");
        // rows reused from the one without a logo show the logo again
        for (int step = 0; step < 20; step++) {
            // Each step scrolls 150 pixels and settles, then every row on screen must show its
            // logo unless it is Company 1; the company name is the failure message.
            list.scrollBy(0, 150);
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                String company = ((TextView) row.findViewById(ViewIds.content)).getText().toString();
                assertEquals(company, !company.equals("Company 1"), row.findViewById(ViewIds.sponser_image).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void feedShowsItemsPageByPageRefreshesAndShares() throws Exception {
        // With 31 older items, the first page holds 30 and the second brings the total to 34; the
        // counter wraps the server's own handler so the test can prove no third page is asked for.
        addOlderNews(31);
        EventServer.Handler feed = serverAction("listing:feed");
        AtomicInteger asked = new AtomicInteger();
        server.action("listing:feed", request -> {
            asked.incrementAndGet();
            return feed.handle(request);
        });
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        tapClickable(main, "Feed");
        waitForText(main, "Hall B opens at noon");
        // A row reads title, stored date, content, the action label and Share, in that order.
        assertTrue(screenText(main).contains("Hall B opens at noon\n" + server.store().find("feed", "title", "Hall B opens at noon").get("date").getAsString()
                + "\nThe start-up pavilion in Hall B opens at 12:00 today with 40 new teams.\nconnect\nShare"));
        assertTrue(screenText(main).contains("Shuttles leave Pune Station every 20 minutes from 08:00 to 19:00.\nchat\nShare"));
        ImageView picture = (ImageView) findId(rowOf(main, "Hall B opens at noon"), ViewIds.full_image);
        waitUntilClocked("the item's picture", () -> pictureWidth(picture) == 96);

        RecyclerView list = listOf(main, "Hall B opens at noon");
        assertEquals(30, list.getAdapter().getItemCount());
        // Scrolling far past the end reaches the last row, which must trigger loading the next
        // page.
        list.scrollBy(0, 100000);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 34);
        for (int i = 0; i < 3; i++) {
            // Three drags from near the bottom to near the top, then another scroll to the end,
            // must not ask the server again, since all 34 items are loaded.
            drag(list, 100, list.getHeight() - 10, 100, 10);
        }
        list.scrollBy(0, 100000);
        settle();
        assertEquals(34, list.getAdapter().getItemCount());
        assertEquals("feed pages asked for", 2, asked.get());

        // back at the top, rows reused from items without a picture or an action show them again
        list.scrollToPosition(0);
        settle();
        // Rows reused from older items without a picture or action must show the first item's
        // action label and picture view again.
        assertTrue(screenText(main).contains("40 new teams.\nconnect\nShare"));
        assertNotNull(findId(rowOf(main, "Hall B opens at noon"), ViewIds.profilePic));
        // Refreshing drops the second page and reloads only the first 30 items.
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitUntil("page 1 again", () -> list.getAdapter().getItemCount() == 30);
        // Share opens a chooser wrapping an intent whose text is the content plus a newline and
        // whose subject is the title.
        tapInRow(main, "Hall B opens at noon", ViewIds.shareLayout);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("The start-up pavilion in Hall B opens at 12:00 today with 40 new teams.\n", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Hall B opens at noon", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedTabRefreshOfflineOffersARetry() throws Exception {
        MainActivity main = openMoreRow("Pune Tech Expo", "Feed");
        RecyclerView list = listOf(main, "Hall B opens at noon");
        // The new item is added before going offline, so it must not appear after the failed
        // refresh and only shows once Retry reloads, giving four items.
        JsonObject item = new JsonObject();
        item.addProperty("eventId", "101");
        item.addProperty("title", "Doors close at 19:00");
        item.addProperty("content", "All halls close at 19:00 today.");
        item.addProperty("date", "2030-01-01 10:00");
        server.store().list("feed").add(item);
        NetworkInfo network = setNetwork(null);
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitForText(main, "No Internet connection.");
        assertNull(findText(root(main), "Doors close at 19:00"));
        setNetwork(network);
        tap(main, "Retry");
        waitForText(main, "Doors close at 19:00");
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void feedRowsShowNothingOfAnItemWithoutTitleTextDateOrAction() {
        // Eleven items copy the shuttle item's action and the twelfth has empty title, content and
        // date and no action; with the three items before them it sits at adapter position 14.
        for (int i = 1; i <= 12; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("eventId", "101");
            item.addProperty("title", i == 12 ? "" : "Older news " + i);
            item.addProperty("content", i == 12 ? "" : "Older text " + i);
            item.addProperty("date", i == 12 ? "" : "2020-01-01 10:00");
            if (i < 12) {
                item.add("action", server.store().find("feed", "title", "Free shuttle from Pune Station").get("action").deepCopy());
            }
            server.store().list("feed").add(item);
        }
        MainActivity main = openMoreRow("Pune Tech Expo", "Feed");
        RecyclerView list = listOf(main, "Hall B opens at noon");
        list.scrollBy(0, 100000);
        settle();
        // The list is first scrolled to its end, since findViewHolderForAdapterPosition only finds
        // rows that are laid out.
        View row = list.findViewHolderForAdapterPosition(14).itemView;
        for (int id : new int[] {ViewIds.title, ViewIds.content, ViewIds.timestamp}) {
            assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
        }
        assertFalse(row.findViewById(ViewIds.action_layout).isShown());
    }

    @Test
    public void feedRefreshedOfflineLoadsTheNextPageOnceOnline() throws Exception {
        // 60 older items make pages of 30, 60 and 63; after a refresh fails offline, scrolling to
        // the end online must still load the third page, and the exact 63 after settling shows no
        // page was added twice.
        addOlderNews(60);
        MainActivity main = openMoreRow("Pune Tech Expo", "Feed");
        RecyclerView list = listOf(main, "Hall B opens at noon");
        list.scrollBy(0, 100000);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 60);
        list.scrollToPosition(0);
        settle();
        NetworkInfo network = setNetwork(null);
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitForText(main, "No Internet connection.");
        setNetwork(network);
        list.scrollBy(0, 100000);
        waitUntil("the third page", () -> list.getAdapter().getItemCount() >= 63);
        settle();
        assertEquals(63, list.getAdapter().getItemCount());
    }

    @Test
    public void feedRefreshThatFailsStopsTheSpinner() throws Exception {
        MainActivity main = openMoreRow("Pune Tech Expo", "Feed");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) listOf(main, "Hall B opens at noon").getParent();
        // Both a 500 error and an unreadable HTML answer must stop the spinner; the unreadable one
        // must end on "No feeds".
        server.action("listing:feed", request -> EventServer.Response.error(500, "Busy"));
        pullToRefresh(layout);
        waitForText(main, "The server could not answer (500). Please try again.");
        assertFalse(layout.isRefreshing());
        server.action("listing:feed", request -> new EventServer.Response(200, "text/html", "<html>Busy</html>".getBytes()));
        pullToRefresh(layout);
        waitForText(main, "No feeds");
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void floorPlanTabHasAZoomablePagePerPlan() {
        MainActivity main = openMoreRow("Pune Tech Expo", "Floor Plan");
        waitForText(main, "Hall A");
        waitForText(main, "Hall B");
        // The pager must hold one page per plan of the event, and its last child is taken as the
        // plan image to zoom.
        ViewPager pager = main.findViewById(R.id.viewPageAndroid);
        assertEquals(2, pager.getAdapter().getCount());
        ZoomImageView plan = (ZoomImageView) pager.getChildAt(pager.getChildCount() - 1);
        waitUntilClocked("the plan", () -> pictureWidth(plan) == 96);
        // Two down-up pairs at the same point, 100 ms apart, form a double tap that must double
        // the fitted scale, read from the X scale of the image matrix.
        float fitted = scale(plan);
        long start = SystemClock.uptimeMillis();
        for (long at : new long[] {start, start + 100}) {
            plan.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
            plan.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(2 * fitted, scale(plan), 0.01f);
        // Tapping the second plan's title must move the pager to page 1.
        tapClickable(main, "Hall B");
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void floorPlanSaysComingSoonWhenTheEventHasNone() {
        MainActivity main = openMoreRow("Mumbai Health Summit", "Floor Plan");
        waitForText(main, "coming soon");
    }

    @Test
    public void eventMapShowsTheVenueAndAMarkerAtIt() {
        MainActivity main = openMoreRow("Pune Tech Expo", "Event Map");
        waitForText(main, "Pune Expo Center");
        waitForText(main, "Nagar Road, Pune 411014");
        GoogleMap map = map(main);
        waitUntil("the marker", () -> map.getMarkers().size() == 1);
        // The single marker must be titled with the event and sit at the venue's coordinates
        // within 1e-4, with the camera centred on it at zoom 16.
        Marker marker = map.getMarkers().get(0);
        assertEquals("Pune Tech Expo", marker.getTitle());
        assertEquals(18.5679, marker.getPosition().latitude, 1e-4);
        assertEquals(73.9143, marker.getPosition().longitude, 1e-4);
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void eventMapSaysNoVenueWhenTheEventHasNone() {
        // This event has no venue in the store, so the message shows and, after settling, the map
        // has no markers.
        MainActivity main = openMoreRow("Chennai Design Meet", "Event Map");
        waitForText(main, "No venue available for this event");
        settle();
        assertTrue(map(main).getMarkers().isEmpty());
    }

    @Test
    public void eventMapWithoutALatitudeShowsTheVenueWithoutAMarker() {
        // A latitude of a single space must be treated like a missing one.
        assertVenueWithoutMarker("lat", " ");
    }

    @Test
    public void eventMapWithoutALongitudeShowsTheVenueWithoutAMarker() {
        // An empty longitude must likewise leave the map without a marker.
        assertVenueWithoutMarker("lng", "");
    }

    @Test
    public void badgeShowsTheEventTheUserAndTheCodes() {
        MainActivity main = openMoreRow("Pune Tech Expo", "My Badge");
        // Going back must hide the badge, and the badge icon must open it again with the same
        // content.
        assertBadge(main, "PTE", "Pune Expo Center, Pune");
        main.onBackPressed();
        settle();
        assertNull(findText(root(main), "PTE"));
        tap(main, ViewIds.badge_icon);
        assertBadge(main, "PTE", "Pune Expo Center, Pune");
    }

    @Test
    public void withNoBadgeTappingTheMessageGetsOne() {
        MainActivity main = openMoreRow("Mumbai Health Summit", "My Badge");
        // Before the tap there is no badge record for user 501 on event 102; the tap must create
        // REG-102-501 and show it.
        assertEquals("", badgeOf("501", "102"));
        tap(main, "No badge yet. Tap here to get your badge.");
        assertBadge(main, "MHS", "Bombay Convention Hall, Mumbai");
        assertNull(findText(root(main), "No badge yet. Tap here to get your badge."));
        assertEquals("REG-102-501", badgeOf("501", "102"));
    }

    @Test
    public void badgeReplyWithoutBadgeDetailsOffersToGetOne() {
        // An empty answer to get:badge has no badge details, so the app must offer to get one and
        // hide its loading image.
        server.action("get:badge", request -> EventServer.Response.json(new JsonObject()));
        MainActivity main = openMoreRow("Pune Tech Expo", "My Badge");
        waitForText(main, "No badge yet. Tap here to get your badge.");
        assertFalse(main.findViewById(R.id.loading_bar_img).isShown());
    }

    @Test
    public void badgeOfflineShowsOnlyTheConnectionProblemAndRetries() throws Exception {
        // With both the network and the server down, opening My Badge must show only the
        // connection message; after both are back, tapping it must load the badge.
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        NetworkInfo network = setNetwork(null);
        server.stop();
        openMoreRow(main, "My Badge");
        waitForText(main, "No Internet connection. Tap to retry.");
        assertNull(findText(root(main), "No badge yet. Tap here to get your badge."));
        server.restart();
        setNetwork(network);
        tapClickable(main, "No Internet connection. Tap to retry.");
        assertBadge(main, "PTE", "Pune Expo Center, Pune");
    }

    @Test
    public void leadScanConnectsWithTheScannedPersonAndOpensTheirCard() throws Exception {
        // Code 4321 is expected to be accepted: the dialog closes, the camera is granted, and
        // scanning badge REG-101-503 must turn connection 3 into a friend and open that person's
        // card.
        MainActivity main = openMoreRow("Pune Tech Expo", "My Badge");
        Dialog dialog = openSecurityCheck(main);
        enterCode(dialog, "4321");
        assertFalse(dialog.isShowing());
        grantCamera(main);
        scan(main, badgeText("REG-101-503"));
        JsonObject connection = server.store().find("connections", "id", "3");
        waitUntil("the app says so", () -> "Successfully connected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("friend", Store.str(connection, "status"));
        VBCard card = follow(main, VBCard.class);
        assertEquals("503", card.getIntent().getStringExtra("user_id"));
        assertEquals("3", card.getIntent().getStringExtra("connect_id"));
        waitForText(card, "Meera Iyer");

        // the code is asked once: the next scan opens the scanner at once
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The count of shown dialogs must not grow, since the code is not asked a second time.
        tap(main, R.id.lead_scan);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        scan(main, badgeText("REG-101-502"));
    }

    @Test
    public void aScannedPersonsCardWhoseProfileIsRefusedDoesNotStayBehindTheWaitDialog() throws Exception {
        // One server action is replaced to answer status 0; the card must still open and the
        // latest dialog must not be left showing behind it.
        JsonObject refusal = new JsonObject();
        refusal.addProperty("status", "0");
        server.action("", request -> EventServer.Response.json(refusal));
        MainActivity main = openMoreRow("Pune Tech Expo", "My Badge");
        enterCode(openSecurityCheck(main), "4321");
        grantCamera(main);
        scan(main, badgeText("REG-101-503"));
        follow(main, VBCard.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWrongSecurityCodeIsRefused() {
        MainActivity main = openMoreRow("Pune Tech Expo", "My Badge");
        Dialog dialog = openSecurityCheck(main);
        // A wrong code shows a toast, keeps the dialog open, starts no permission request and
        // leaves the user not scanner-verified.
        enterCode(dialog, "1234");
        assertEquals("Incorrect code", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertFalse(AppController.getInstance().loadUser().isScannerVerified());
    }

    @Test
    public void aTextThatIsNotARegistrationBadgeIsRefused() {
        MainActivity main = openMoreRow("Pune Tech Expo", "My Badge");
        enterCode(openSecurityCheck(main), "4321");
        grantCamera(main);
        // Text made of a URL, a comma and a badge id is not a badge: no connection is added,
        // connection 3 stays pending and nothing is started.
        int connections = server.store().list("connections").size();
        scan(main, "https://pune-expo.example/wifi,REG-101-503");
        assertEquals("Incorrect Badge", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(connections, server.store().list("connections").size());
        assertEquals("pending", Store.str(server.store().find("connections", "id", "3"), "status"));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    // --- helpers ---

    /** That many older feed items of the event ("Older news 1", ...). */
    private void addOlderNews(int count) {
        // The items have no action or picture field, which the feed test relies on when it checks
        // reused rows.
        for (int i = 1; i <= count; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("eventId", "101");
            item.addProperty("title", "Older news " + i);
            item.addProperty("content", "Older text " + i);
            item.addProperty("date", "2020-01-01 10:00");
            server.store().list("feed").add(item);
        }
    }

    /** With the venue's coordinate set to the value, the Event Map shows the venue and no marker. */
    private void assertVenueWithoutMarker(String coordinate, String value) {
        // The venue is edited in the store before sign-in, so the Event Map's first load already
        // sees the changed coordinate.
        server.store().find("events", "id", "101").getAsJsonObject("venue").addProperty(coordinate, value);
        MainActivity main = openMoreRow("Pune Tech Expo", "Event Map");
        waitForText(main, "Pune Expo Center");
        settle();
        assertTrue(map(main).getMarkers().isEmpty());
    }

    /** The user's badge id for the event on the server ("" when none). */
    private String badgeOf(String userId, String eventId) {
        // Returns the badge id of the first record matching both user and event.
        for (JsonElement item : server.store().list("badges")) {
            JsonObject badge = item.getAsJsonObject();
            if (Store.str(badge, "userId").equals(userId) && Store.str(badge, "eventId").equals(eventId)) {
                return Store.str(badge, "badgeId");
            }
        }
        return "";
    }

    /**
     * Signs in as the seeded user on the named event, then opens the More row.
     */
    private MainActivity openMoreRow(String event, String row) {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", event);
        openMoreRow(main, row);
        return main;
    }

    /** Opens the More tab and taps its row with the title. */
    private void openMoreRow(MainActivity main, String title) {
        tapClickable(main, "More");
        // The row is searched for until it appears, then found again to be clicked, since the
        // lambda cannot hand its result back.
        waitUntil("the row " + title, () -> moreRow(root(main), title) != null);
        moreRow(root(main), title).performClick();
        settle();
    }

    /**
     * Depth first, returns the first TableRow holding the text; it only descends into shown
     * groups, so rows of screens that are hidden are skipped.
     */
    private static View moreRow(View view, String title) {
        if (view instanceof TableRow && findText(view, title) != null) {
            return view;
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = moreRow(((ViewGroup) view).getChildAt(i), title);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    private void assertBadge(MainActivity main, String shortName, String venue) {
        // The badge must list the short name, the event's date text with the venue, then the
        // user's name, designation and company, and its QR code and barcode must load at 240 and
        // 400 pixels wide.
        waitForText(main, shortName);
        String dates = main.getEvent().getDateText();
        assertTrue(screenText(main), screenText(main).contains(shortName + "\n" + dates + " " + venue + "\nAsha Rao\nProduct Manager\nAcme Tools"));
        ImageView qr = main.findViewById(R.id.qr_code);
        ImageView bar = main.findViewById(R.id.barcode);
        waitUntilClocked("the codes", () -> pictureWidth(qr) == 240 && pictureWidth(bar) == 400);
    }

    /** Taps the lead-scan button and returns the security-code dialog it shows. */
    private Dialog openSecurityCheck(MainActivity main) {
        // Waiting for the user's name makes sure the badge is loaded, and forgetting earlier
        // starts means later checks see only what the lead-scan tap started.
        waitForText(main, "Asha Rao");
        forgetStartedActivities(main);
        tap(main, R.id.lead_scan);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitForText(dialog, "Enter the event's security code to scan badges");
        return dialog;
    }

    private void enterCode(Dialog dialog, String code) {
        ((TextView) dialog.findViewById(ViewIds.security_check)).setText(code);
        // Idling the main looper runs the click's queued work, such as the toast and the dialog's
        // dismissal, before the caller checks them.
        dialog.findViewById(ViewIds.enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the camera permission request as a user who allows it. */
    private void grantCamera(MainActivity main) {
        // The app's permission request shows up as a started-for-result intent; after granting the
        // permission on the shadow application, the test calls the activity's result callback
        // directly as the user's answer.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(4, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        settle();
    }

    /** Holds the text in front of the scanner the app opened, taps Scan and hands the result back. */
    private void scan(MainActivity main, String text) {
        // The request is peeked, not taken, so it stays available; it must target CaptureActivity,
        // and the queue is cleared before the scanner is built from that intent.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        forgetStartedActivities(main);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        ((TextView) findClass(root(scanner), EditText.class)).setText(text);
        // Tapping Scan must finish the scanner, and its result code and intent are then delivered
        // to the main activity for the same request intent.
        tap(scanner, "Scan");
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
    }

    /**
     * Drains both queues of started activities, the plain ones and then those started for a
     * result.
     */
    private static void forgetStartedActivities(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // forgotten
        }
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // forgotten
        }
    }

    /** What a camera reads from the badge's QR code, as the server draws it. */
    private String badgeText(String badgeId) throws Exception {
        // Reads the server's QR image, takes its ARGB pixels and decodes them with the
        // PURE_BARCODE hint, which tells the reader the image is only the code.
        BufferedImage image = ImageIO.read(new URL(server.baseUrl() + "badges/qr/" + badgeId + ".png"));
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * Depth first, returns the first view of the type, including views that are not shown.
     */
    private static View findClass(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private GoogleMap map(MainActivity main) {
        // The last EventMapFragment in the manager's list is taken as the screen; its map arrives
        // through a callback, stored in a one-element array because the lambda cannot assign a
        // local.
        EventMapFragment screen = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EventMapFragment) {
                screen = (EventMapFragment) fragment;
            }
        }
        SupportMapFragment mapFragment = (SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(ready -> map[0] = ready);
        waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    /** The stand-in server's own handler of the action, for a test's handler to pass requests on to. */
    @SuppressWarnings("unchecked")
    private EventServer.Handler serverAction(String name) throws Exception {
        // Reads the server's private actions map by reflection, so the handler in place before the
        // test replaces it can still be called; the result is null if no action has the name.
        Field actions = EventServer.class.getDeclaredField("actions");
        actions.setAccessible(true);
        return ((Map<String, EventServer.Handler>) actions.get(server)).get(name);
    }

    /** The list (sponsors, feed) that shows the text. */
    private static RecyclerView listOf(MainActivity main, String text) {
        return (RecyclerView) rowOf(main, text).getParent();
    }

    private static View rowOf(MainActivity main, String text) {
        // Climbs from the view holding the text until its parent is a RecyclerView; if the text is
        // missing, view is null and the loop throws.
        View view = findText(root(main), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static int pictureWidth(ImageView view) {
        // Anything other than a BitmapDrawable, such as a placeholder or no drawable, counts as
        // width 0, so callers can wait for the loaded bitmap.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static NetworkInfo setNetwork(NetworkInfo network) {
        // Swaps the shadowed active network info and returns the previous one; null stands for no
        // connection.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(network);
        return before;
    }
}
