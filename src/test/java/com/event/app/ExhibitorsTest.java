/*
 * Robolectric UI tests drive the event app's exhibitor screens against the stub server inherited
 * as `server`: the all-exhibitors and products tabs, the exhibitor card and My Bookmarks. Each
 * test signs in, and may first reroute a server path or action to fail, answer empty or refuse. It
 * then taps, drags or pulls to refresh, and checks list rows, icons, dialogs and the stub store's
 * bookmark list. Replies arrive off the main thread, so checks that depend on them poll with
 * waitUntil rather than assert at once. The helpers find rows by their text, search outward from
 * an anchor for a view by id, and count list rows without the header and footer views.
 */
package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.VBCard;
import com.activity.Fragment.ExhibitorProductList;
import com.app.resources.AppResources.DrawableIds;
import com.app.resources.AppResources.ViewIds;
import com.eventstub.EventServer;
import com.eventstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.model.ExhibitorModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: the Exhibitors tab (all exhibitors, products), the exhibitor card and My Bookmarks. */
@Config(qualifiers = "w360dp-h1000dp")
public class ExhibitorsTest extends AppTestCase {

    /**
     * The first page holds 30 rows in the server's order, and loading until 39 rows means a second
     * page of 9. Searching "a" gives a full page of 30, and scrolling reaches 32 matches, so its
     * second page holds 2. A lowercase query with a trailing space still finds the one exhibitor.
     * Pull to refresh brings back the full first page and empties the search box.
     */
    @Test
    public void allExhibitorsAreSortedPagedSearchedAndRefreshed() throws Exception {
        MainActivity main = openExhibitors("asha@example.com", "asha123");
        ListView list = listNear(main, "Acme Robotics");
        assertEquals(30, rows(list));
        assertEquals("Acme Robotics", name(list, 0));
        assertEquals("Vega Labs", name(list, 1));
        assertEquals("Bharat Sensors", name(list, 2));
        // scrollToEnd asserts the exact count, so a third page or a short second page fails here.
        scrollToEnd(list, 39);
        assertEquals("Sahyadri Batteries", name(list, 38));

        TextView search = (TextView) near(list, ViewIds.search_exhibitors);
        search.setText("a");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search answer comes back asynchronously, so the count is polled rather than
        // asserted.
        waitUntil("30 found", () -> rows(list) == 30);
        scrollToEnd(list, 32);

        search.setText("rainbow robotics ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("1 found", () -> rows(list) == 1 && "Rainbow Robotics".equals(name(list, 0)));

        search.setText("robo");
        // The clear button is tapped while "robo" is typed, and the list is then expected to hold
        // just the two robotics exhibitors.
        near(list, ViewIds.clearable_button_clear).performClick();
        waitUntil("2 found", () -> rows(list) == 2);
        assertEquals("Acme Robotics", name(list, 0));
        assertEquals("Rainbow Robotics", name(list, 1));

        pullToRefresh((SwipeRefreshLayout) list.getParent());
        waitUntil("refreshed", () -> rows(list) == 30);
        assertEquals("", search.getText().toString());
    }

    /**
     * With no network and the server down, opening the tab shows "Tap to retry". Restoring both
     * and tapping it loads the list and hides the retry view.
     */
    @Test
    public void allExhibitorsRetryAfterAConnectionProblem() throws Exception {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be put back before the retry.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        server.stop();
        tapClickable(main, "Exhibitors");
        View retry = waitForText(main, "Tap to retry");
        server.restart();
        shadowOf(manager).setActiveNetworkInfo(online);
        tapClickable(main, "Tap to retry");
        waitForText(main, "Acme Robotics");
        assertTrue(!retry.isShown());
    }

    @Test
    public void allExhibitorsRefreshEndsWhenTheServerFails() throws Exception {
        MainActivity main = openExhibitors("asha@example.com", "asha123");
        ListView list = listNear(main, "Acme Robotics");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        // A one-element array lets the route's lambda count requests, since a lambda can only
        // capture effectively final locals.
        int[] asked = {0};
        server.route(EXHIBITORS, request -> {
            asked[0]++;
            return EventServer.Response.error(500, "Server busy");
        });
        // At most 20 drags, each stopping as soon as the next-page request has been seen, so the
        // loop always ends.
        for (int i = 0; i < 20 && asked[0] == 0; i++) {
            drag(list, 100, list.getHeight() - 10, 100, 10);
        }
        // A count of exactly one shows the failed page is not asked again, and no footer shows its
        // loading footer was removed.
        waitUntil("the next page failed, its loading footer gone", () -> asked[0] == 1 && list.getFooterViewsCount() == 0);
        // SwipeRefreshLayout only starts a refresh when its child cannot scroll further up, so the
        // list goes back to its top first.
        list.setSelection(0);
        settle();
        pullToRefresh(layout);
        waitUntil("the spinner stops", () -> !layout.isRefreshing());
        assertEquals(0, list.getFooterViewsCount());
    }

    /**
     * An empty next page keeps the 30 loaded rows and shows no empty message. A later refresh to
     * "{}" does show it.
     */
    @Test
    public void allExhibitorsShowAPageWithoutLocationsOrWithoutExhibitors() throws Exception {
        MainActivity main = openExhibitors("asha@example.com", "asha123");
        ListView list = listNear(main, "Acme Robotics");
        dragToAnEmptyNextPage(list);
        assertTrue("the loaded rows stay shown", list.isShown());
        assertEquals(30, rows(list));
        assertNull(findText(root(main), "No Exhibitors Found"));
        list.setSelection(0);
        settle();
        refreshToTwoThenNone(main, list, "{}", "No Exhibitors Found");
    }

    /**
     * Bookmarking needs no confirmation, while unbookmarking asks first. Each "show" tap toggles
     * only its own row's products line between one line and unlimited lines.
     */
    @Test
    public void bookmarkFromTheRowAndFoldTheProductsLine() {
        MainActivity main = openExhibitors("asha@example.com", "asha123");
        tapInRow(main, "Acme Robotics", ViewIds.connect_btn);
        // User 501 and exhibitor 301 are the store ids for the signed-in user and Acme Robotics.
        waitUntil("bookmarked", () -> bookmarked("501", "301"));
        waitUntil("the checked icon", () -> icon(rowOf(main, "Acme Robotics")) == DrawableIds.exhibitor_chk);

        tapInRow(main, "Acme Robotics", ViewIds.connect_btn);
        answer(latestDialog("Do you want to unfollow Acme Robotics?"), DialogInterface.BUTTON_POSITIVE);
        waitUntil("unbookmarked", () -> !bookmarked("501", "301"));
        waitUntil("the unchecked icon", () -> icon(rowOf(main, "Acme Robotics")) == DrawableIds.exhibitor_unchk);

        TextView products = (TextView) findId(rowOf(main, "Acme Robotics"), ViewIds.products);
        assertEquals("Industrial Robots, 3D Printers, Smart Home", products.getText().toString());
        assertEquals(1, products.getMaxLines());
        tapInRow(main, "Vega Labs", ViewIds.show);
        settle();
        assertEquals(1, ((TextView) findId(rowOf(main, "Acme Robotics"), ViewIds.products)).getMaxLines());
        // getMaxLines reports Integer.MAX_VALUE when the line count is unlimited, which is the
        // expanded state.
        assertEquals(Integer.MAX_VALUE, ((TextView) findId(rowOf(main, "Vega Labs"), ViewIds.products)).getMaxLines());
        tapInRow(main, "Vega Labs", ViewIds.show);
        settle();
        assertEquals(1, ((TextView) findId(rowOf(main, "Vega Labs"), ViewIds.products)).getMaxLines());
    }

    /**
     * The second account (user 505) is refused with the profile dialog, and no bookmark is stored.
     */
    @Test
    public void bookmarkRefusedWhenTheProfileLacksACity() {
        MainActivity main = openExhibitors("neha@example.com", "neha123");
        tapInRow(main, "Acme Robotics", ViewIds.connect_btn);
        latestDialog("Please complete your profile!!");
        assertTrue(!bookmarked("505", "301"));
    }

    /**
     * A status "0" refusal with an empty invalidData list only closes the wait dialog. A refusal
     * naming the city field shows the profile dialog, which proves the same taps can raise a
     * dialog.
     */
    @Test
    public void bookmarkRefusalsWithoutAReasonShowNoDialog() {
        MainActivity main = openExhibitors("asha@example.com", "asha123");
        String noReason = "{\"status\":\"0\",\"error\":{\"invalidData\":[]}}";
        server.action("exhibitorconnect", request -> EventServer.Response.json(JsonParser.parseString(noReason)));
        tapInRow(main, "Acme Robotics", ViewIds.connect_btn);
        // Right after the tap the latest dialog is the wait dialog shown while the request runs.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitUntil("the answer", () -> !wait.isShowing());
        server.action("exhibitorconnect", request -> EventServer.Response.json(JsonParser.parseString(
                "{\"status\":\"0\",\"error\":{\"invalidData\":[{\"what\":\"city\",\"why\":\"No city\"}]}}")));
        tapInRow(main, "Acme Robotics", ViewIds.connect_btn);
        latestDialog("Please complete your profile!!").dismiss();
        server.action("exhibitorconnect", request -> EventServer.Response.json(JsonParser.parseString(noReason)));
        tapInRow(main, "Acme Robotics", ViewIds.connect_btn);
        Dialog again = ShadowDialog.getLatestDialog();
        waitUntil("the answer", () -> !again.isShowing());
        settle();
        // The same dialog being latest after the answer proves no refusal dialog was opened.
        assertEquals(again, ShadowDialog.getLatestDialog());
        assertEquals(DrawableIds.exhibitor_unchk, icon(rowOf(main, "Acme Robotics")));

        // The action still answers with no reason, so unbookmarking from My Bookmarks must also
        // end without a new dialog.
        tapClickable(main, "More");
        tapClickable(main, "My Bookmarks");
        tapInRow(main, "Everest Analytics", ViewIds.connect_btn);
        answer(latestDialog("Do you want to unbookmark Everest Analytics?"), DialogInterface.BUTTON_POSITIVE);
        Dialog unbookmarkWait = ShadowDialog.getLatestDialog();
        waitUntil("the answer", () -> !unbookmarkWait.isShowing());
        settle();
        assertEquals(unbookmarkWait, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bookmarkRefusedOverTheDailyLimit() {
        // Set in the store's app settings before sign-in, so a limit of one bookmark is in force
        // from the first tap.
        server.store().app().addProperty("bookmarkLimit", "1");
        MainActivity main = openExhibitors("asha@example.com", "asha123");
        tapInRow(main, "Acme Robotics", ViewIds.connect_btn);
        waitUntil("bookmarked", () -> bookmarked("501", "301"));
        tapInRow(main, "Vega Labs", ViewIds.connect_btn);
        latestDialog("Limit exceed!!");
        // Exhibitor 322 is Vega Labs, whose icon must stay unchecked after the refusal.
        assertTrue(!bookmarked("501", "322"));
        assertEquals(DrawableIds.exhibitor_unchk, icon(rowOf(main, "Vega Labs")));
    }

    /**
     * Dragging the pager from its right edge to the left moves to the products tab at index 1, and
     * the tab strip follows. Typing "sol" filters at once with no wait, so filtering here is
     * local. Tapping a product opens its exhibitor list, titled with the product.
     */
    @Test
    public void productsAreCountedFilteredAndOpenTheirExhibitors() {
        MainActivity main = openExhibitors("asha@example.com", "asha123");
        ViewPager pager = (ViewPager) near(findText(root(main), "All Exhibitors"), ViewIds.viewpager);
        drag(pager, pager.getWidth() - 10, 100, 10, 100);
        assertEquals(1, pager.getCurrentItem());
        TabLayout tabs = (TabLayout) near(pager, ViewIds.tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        ListView products = listNear(main, "3D Printers");
        assertEquals(10, rows(products));
        // The count shown on a product row: 13 exhibitors offer 3D Printers.
        assertEquals("13", ((TextView) findId(rowOf(main, "3D Printers"), ViewIds.exhibitorCountText)).getText().toString());
        TextView search = (TextView) near(products, ViewIds.search_exhibitors);
        search.setText("sol");
        assertEquals(1, rows(products));
        near(products, ViewIds.clearable_button_clear).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(10, rows(products));

        tapRow(main, "Drones");
        ExhibitorProductList drones = follow(main, ExhibitorProductList.class);
        waitForText(drones, "Deccan Drones");
        ListView exhibitors = listNear(drones, "Deccan Drones");
        waitUntil("8 exhibitors", () -> exhibitors.getAdapter().getCount() == 8);
        assertEquals("Drones", drones.getSupportActionBar().getTitle());
    }

    /**
     * A 500 answer stops the spinner and keeps the 10 products shown. An empty JSON array stops it
     * and shows the empty message.
     */
    @Test
    public void productsRefreshEndsWhenItFailsOrFindsNone() throws Exception {
        MainActivity main = openExhibitors("asha@example.com", "asha123");
        ViewPager pager = (ViewPager) near(findText(root(main), "All Exhibitors"), ViewIds.viewpager);
        drag(pager, pager.getWidth() - 10, 100, 10, 100);
        ListView products = listNear(main, "3D Printers");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) products.getParent();
        server.route("/index.php/listing/products", request -> EventServer.Response.error(500, "Server busy"));
        pullToRefresh(layout);
        waitUntil("the spinner stops", () -> !layout.isRefreshing());
        waitForText(main, "3D Printers");
        assertEquals(10, rows(products));
        server.route("/index.php/listing/products", request -> EventServer.Response.json(new JsonArray()));
        pullToRefresh(layout);
        waitForText(main, "No products found");
        assertTrue(!layout.isRefreshing());
    }

    /**
     * The card shows the name, booth, location and description, and its bookmark is stored at
     * once. On return, the list row is expected to show the checked icon.
     */
    @Test
    public void exhibitorCardShowsTheExhibitorAndItsBookmarkRefreshesTheList() {
        MainActivity main = openExhibitors("asha@example.com", "asha123");
        tapRow(main, "Acme Robotics");
        // peek leaves the started intent in place, and it is kept so the card's result can be sent
        // back against it.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        VBCard card = follow(main, VBCard.class);
        String text = screenText(card);
        assertTrue(text, text.contains("Acme Robotics") && text.contains("Booth# A01") && text.contains("Pune, India"));
        assertTrue(text, text.contains("Acme Robotics shows Industrial Robots, 3D Printers and Smart Home at booth A01."));
        assertTrue(card.findViewById(R.id.flProfileView).isShown());
        tap(card, "Add Bookmark");
        waitForText(card, "Bookmarked");
        assertTrue(bookmarked("501", "301"));

        card.onBackPressed();
        // Robolectric does not deliver an activity result by itself, so the card's result code and
        // intent are handed to the main activity here. That is what makes the list refresh.
        shadowOf(main).receiveResult(request, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        waitUntil("list refreshed", () -> rowOf(main, "Acme Robotics") != null
                && icon(rowOf(main, "Acme Robotics")) == DrawableIds.exhibitor_chk);
    }

    @Test
    public void myBookmarksListsPagesRefreshesAndUnbookmarks() throws Exception {
        // Every event 101 exhibitor not already bookmarked by user 501 gets a bookmark, so the
        // list has 39 rows with no duplicates.
        for (JsonElement item : server.store().list("exhibitors")) {
            String id = Store.str(item.getAsJsonObject(), "id");
            if (Store.str(item.getAsJsonObject(), "eventId").equals("101") && !bookmarked("501", id)) {
                JsonObject bookmark = new JsonObject();
                bookmark.addProperty("userId", "501");
                bookmark.addProperty("exhibitorId", id);
                bookmark.addProperty("bookmarkedAt", "2020-01-01 10:00:00");
                server.store().list("bookmarks").add(bookmark);
            }
        }
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        tapClickable(main, "More");
        tapClickable(main, "My Bookmarks");
        ListView list = listNear(main, "Acme Robotics");
        waitUntil("30 bookmarks", () -> rows(list) == 30);
        TextView products = (TextView) findId(rowOf(main, "Acme Robotics"), ViewIds.products);
        assertNotNull("Acme Robotics shows its products", products);
        assertEquals("Industrial Robots, 3D Printers, Smart Home", products.getText().toString());
        tapInRow(main, "Acme Robotics", ViewIds.show);
        settle();
        assertEquals(Integer.MAX_VALUE, ((TextView) findId(rowOf(main, "Acme Robotics"), ViewIds.products)).getMaxLines());
        tapInRow(main, "Acme Robotics", ViewIds.show);
        settle();
        assertEquals(1, ((TextView) findId(rowOf(main, "Acme Robotics"), ViewIds.products)).getMaxLines());
        // 39 bookmarks load as pages of 30 and 9.
        scrollToEnd(list, 39);
        assertLogosShown(list);

        list.setSelection(0);
        settle();
        assertLogosShown(list);
        tapInRow(main, "Acme Robotics", ViewIds.connect_btn);
        answer(latestDialog("Do you want to unbookmark Acme Robotics?"), DialogInterface.BUTTON_POSITIVE);
        waitUntil("unbookmarked", () -> !bookmarked("501", "301"));
        pullToRefresh((SwipeRefreshLayout) list.getParent());
        // With Acme Robotics gone, Ashoka Analytics is first and 30 rows still fill the first
        // page.
        waitUntil("refreshed without it", () -> rows(list) == 30 && "Ashoka Analytics".equals(name(list, 0)));
        assertNull(findText(root(main), "Acme Robotics"));

        tapClickable(main, "Ashoka Analytics");
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        VBCard card = follow(main, VBCard.class);
        tap(card, "Bookmarked");
        answer(latestDialog("Do you want to unbookmark Ashoka Analytics?"), DialogInterface.BUTTON_POSITIVE);
        // Exhibitor 327 is Ashoka Analytics, unbookmarked from its card.
        waitUntil("unbookmarked on the card", () -> !bookmarked("501", "327"));
        waitForText(card, "Bookmark");
        card.onBackPressed();
        shadowOf(main).receiveResult(request, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        waitUntil("refreshed without it", () -> rows(list) == 30 && "Banyan Security".equals(name(list, 0)));

        // An empty next page must leave the refreshed rows in place and show no empty message.
        dragToAnEmptyNextPage(list);
        assertTrue("the loaded rows stay shown", list.isShown());
        assertEquals(30, rows(list));
        assertNull(findText(root(main), "No exhibitors found"));
    }

    /**
     * A 500 answer only stops the spinner. Both "{\"data\":[]}" and "{}" must then show the empty
     * message.
     */
    @Test
    public void myBookmarksRefreshEndsWhenItFailsOrFindsNone() throws Exception {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        tapClickable(main, "More");
        tapClickable(main, "My Bookmarks");
        ListView list = listNear(main, "Everest Analytics");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        server.route(EXHIBITORS, request -> EventServer.Response.error(500, "Server busy"));
        pullToRefresh(layout);
        waitUntil("the spinner stops", () -> !layout.isRefreshing());
        refreshToTwoThenNone(main, list, "{\"data\":[]}", "No exhibitors found");
        answerExhibitors("{}");
        pullToRefresh(layout);
        waitUntil("the spinner stops", () -> !layout.isRefreshing());
        waitForText(main, "No exhibitors found");
    }

    // --- helpers ---

    private static final String EXHIBITORS = "/index.php/v1/event/exhibitors/";

    /** A page of two exhibitors, the second without a location. */
    private static final String TWO_EXHIBITORS = "{\"data\":[{\"id\":\"301\",\"name\":\"Acme Robotics\",\"connectStatus\":\"0\","
            + "\"location\":{\"cityName\":\"Pune\",\"countryName\":\"India\"}},{\"id\":\"322\",\"name\":\"Vega Labs\",\"connectStatus\":\"0\"}]}";

    /**
     * Refreshes the list to TWO_EXHIBITORS, then to the empty answer, which shows the message; the
     * spinner stops each time.
     */
    private void refreshToTwoThenNone(MainActivity main, ListView list, String emptyJson, String emptyMessage) throws Exception {
        // Both refreshes run on the list's own SwipeRefreshLayout, its direct parent.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        answerExhibitors(TWO_EXHIBITORS);
        pullToRefresh(layout);
        // Vega Labs has no location, so waiting for its text checks that such a row still renders.
        waitUntil("both shown", () -> rows(list) == 2 && findText(root(main), "Vega Labs") != null);
        assertTrue(!layout.isRefreshing());
        answerExhibitors(emptyJson);
        pullToRefresh(layout);
        waitForText(main, emptyMessage);
        assertTrue(!layout.isRefreshing());
    }

    /** Has the server answer the exhibitor lists with the JSON text. */
    private void answerExhibitors(String json) {
        // The text is parsed again for each request, so every answer is a fresh JSON tree.
        server.route(EXHIBITORS, request -> EventServer.Response.json(JsonParser.parseString(json)));
    }

    /** Has the server answer the next page empty, then drags the list up until it asks for it. */
    private void dragToAnEmptyNextPage(ListView list) {
        // The array lets the server-side lambda count how often the page is asked for.
        int[] asked = {0};
        server.route(EXHIBITORS, request -> {
            asked[0]++;
            return EventServer.Response.json(JsonParser.parseString("{\"data\":[]}"));
        });
        for (int i = 0; i < 20 && asked[0] == 0; i++) {
            drag(list, 100, list.getHeight() - 10, 100, 10);
        }
        // Exactly one request means the list did not ask for the empty page again.
        waitUntil("the next page asked", () -> asked[0] == 1);
        // Lets the main thread apply the empty answer before the caller checks the list.
        settle();
    }

    /**
     * Signs in on the event, opens the Exhibitors tab and returns once the first row has loaded.
     */
    private MainActivity openExhibitors(String email, String password) {
        MainActivity main = signInOnEvent(email, password, "Pune Tech Expo");
        tapClickable(main, "Exhibitors");
        waitForText(main, "Acme Robotics");
        return main;
    }

    /** Read under the store's lock, as the server's threads change the list under it. */
    private boolean bookmarked(String userId, String exhibitorId) {
        synchronized (server.store()) {
            for (JsonElement item : server.store().list("bookmarks")) {
                JsonObject bookmark = item.getAsJsonObject();
                // A linear scan. Store.str reads each field as a string for the comparison.
                if (Store.str(bookmark, "userId").equals(userId) && Store.str(bookmark, "exhibitorId").equals(exhibitorId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Taps the list row that shows the text, as a finger on the row would. */
    private void tapRow(Activity activity, String text) {
        View row = rowOf(activity, text);
        ListView list = (ListView) row.getParent();
        // The position comes from the row view itself, so a header before it is counted correctly.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Runs the main looper's posted tasks so the click's effects are in place before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row (a direct child of a list) that shows the text, or null. */
    private static View rowOf(Activity activity, String text) {
        View view = findText(root(activity), text);
        // Climbs until the view's parent is a ListView. It stops with null when the text is absent
        // or its parents run out before any list.
        while (view != null && !(view.getParent() instanceof ListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private ListView listNear(Activity activity, String text) {
        waitForText(activity, text);
        // Fails with a NullPointerException if the text is not inside a list row.
        return (ListView) rowOf(activity, text).getParent();
    }

    /** The view with the id in the nearest group around the anchor that has one. */
    private static View near(View anchor, int id) {
        // Searches the anchor's own subtree first and then each wider ancestor, so the closest
        // match wins. A search box next to a list is found before the other tab's.
        for (View group = anchor; group != null; group = group.getParent() instanceof View ? (View) group.getParent() : null) {
            View found = findId(group, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        // The adapter count includes the header and footer views the list wraps around its own
        // adapter. For example, 31 items with one loading footer is 30 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String name(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        // Positions count from the start of the wrapped adapter, so callers must pass a position
        // that holds an exhibitor.
        return ((ExhibitorModel) item).getName();
    }

    private static int icon(View row) {
        // Robolectric records the resource a drawable was made from, which is compared against the
        // checked and unchecked ids.
        return shadowOf(((ImageView) findId(row, ViewIds.connect_btn)).getDrawable()).getCreatedFromResId();
    }

    /** Drags the list up until it has loaded the number of rows (the last page has fewer than 30). */
    private void scrollToEnd(ListView list, int expected) {
        // Each drag is followed by settle so a requested page can load. At most 20 drags are made,
        // then the exact count is asserted.
        for (int i = 0; i < 20 && rows(list) < expected; i++) {
            drag(list, 100, list.getHeight() - 10, 100, 10);
            settle();
        }
        assertEquals(expected, rows(list));
    }

    /** Each shown row shows its exhibitor's logo, but for the two exhibitors without one. */
    private static void assertLogosShown(ListView list) {
        // Only attached children are checked, so just the rows on screen. Children without a
        // title, such as a footer, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) findId(list.getChildAt(i), ViewIds.title);
            if (title != null && !title.getText().toString().equals("Helix Wearables") && !title.getText().toString().equals("Tara Solar")) {
                assertNotNull(title.getText() + " shows its logo", findId(list.getChildAt(i), ViewIds.exhibitor_logo));
            }
        }
    }

    /** Waits for the latest dialog to show the text, then returns it. */
    private Dialog latestDialog(String text) {
        // Polls until the newest dialog is showing and its window contains the text, so an older
        // or closed dialog never matches.
        waitUntil("dialog \"" + text + "\"", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void answer(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Runs the looper so the button's handler, and any request it starts, takes effect before
        // the caller polls.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
