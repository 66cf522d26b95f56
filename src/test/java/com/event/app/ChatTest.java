/*
 * Robolectric tests for the Chat tab and the chat screen. They sign in through the app and run
 * against the in-process event server, whose JSON store the tests both seed and inspect. Most
 * tests begin with openChatTab: sign in, choose the event, tap Chat, and wait until the tab's two
 * child fragments exist. One page lists connections and the other lists pending requests. Rows are
 * read by binding every adapter position into a fresh view holder, so off-screen rows count too.
 * The 1600dp-tall screen qualifier lets whole pages lay out at once. Records added to the store
 * show up only after a refresh of the matching fragment.
 */
package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ChatActivity;
import com.activity.Fragment.ConnectionsFragment;
import com.activity.Fragment.MyConnectionFragment;
import com.activity.Fragment.PendingRequestFragment;
import com.activity.Fragment.VisitorListFragment;
import com.activity.MainActivity;
import com.activity.VBCard;
import com.adapter.ChatAdapter;
import com.event.app.R;
import com.eventstub.EventServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.model.SpeakerAndVisitorModel;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** Issue 9: the Chat top tab (my connections, requests) and the chat screen, signed in as Asha. */
@Config(qualifiers = "w400dp-h1600dp")
public class ChatTest extends AppTestCase {

    // Seed: Ravi (502) and John (504) are Asha's connections (1 and 2), Meera (503) asked to
    // connect (3), and connection 4 is Asha's "Support & Help" conversation.

    @Test
    public void chatTabShowsMyConnectionsAndRequestsByTapAndBySwipe() {
        MainActivity main = openChatTab();
        // The pager and the tab strip belong to the ConnectionsFragment's view, not the activity.
        // Page 0 holds connections and page 1 holds requests.
        ViewPager pages = connectionsTab(main).getView().findViewById(R.id.viewpager);
        TabLayout tabs = connectionsTab(main).getView().findViewById(R.id.tabs);
        assertEquals(0, pages.getCurrentItem());
        // names joins the first text line of each adapter row with commas, so this checks both
        // membership and server order.
        assertEquals("Ravi Kumar,John Mathew", names(list(main, MyConnectionFragment.class)));
        assertEquals("Meera Iyer", names(list(main, PendingRequestFragment.class)));

        // Tapping the tab title must move the pager. Setting the pager back at 431 must then move
        // the tab selection, so both directions of the link are covered.
        tapClickable(main, "REQUESTS");
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        settle();
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void myConnectionsShowLastMessagesUnreadCountsSupportAndFilterByName() {
        MainActivity main = openChatTab();
        // The support row sits outside the RecyclerView, in the fragment's own layout.
        View support = fragment(main, MyConnectionFragment.class).getView().findViewById(R.id.support_view);
        // text ends every non-blank TextView with a newline, so the trailing "\n" follows the
        // unread count "1".
        assertEquals("Support & Help\nMessage & chat with organiser\n1\n", text(support));
        List<String> rows = rows(list(main, MyConnectionFragment.class));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Ravi Kumar\nI will bring the boards tomorrow.\n"));
        assertTrue(rows.get(1), rows.get(1).startsWith("John Mathew\nSee you at hall B.\n"));
        // badge returns "" when the badge view is not VISIBLE, so the second connection has no
        // unread messages.
        assertEquals("1", badge(main, "Ravi Kumar"));
        assertEquals("", badge(main, "John Mathew"));

        // Typing upper-case "JOH" still keeps the matching row, so the filter ignores case.
        type(main, R.id.search_friend, "JOH");
        assertEquals("John Mathew", names(list(main, MyConnectionFragment.class)));
        tap(main, R.id.clearable_button);
        assertEquals("Ravi Kumar,John Mathew", names(list(main, MyConnectionFragment.class)));

        // Reading Ravi's messages clears his unread count once the list is refreshed.
        tapInRow(main, "Ravi Kumar", R.id.total_row);
        // The chat is opened and closed straight away. Only the visit matters: the badge check
        // comes after the next refresh.
        follow(main, ChatActivity.class).finish();
        refresh(main, MyConnectionFragment.class);
        assertEquals("", badge(main, "Ravi Kumar"));

        // A new connection with no messages takes the row Ravi's was shown in, without his message.
        addUser("700", "Zara Khan");
        // The new connection has no messages. After refresh it lands at adapter position 0, the
        // slot the first connection's row had.
        addConnection("700", "501", "friend");
        refresh(main, MyConnectionFragment.class);
        RecyclerView list = list(main, MyConnectionFragment.class);
        // findViewHolderForAdapterPosition returns null until layout has placed that position, so
        // the null check must come before reading text.
        waitUntil("Zara's row shown", () -> list.findViewHolderForAdapterPosition(0) != null
                && text(list.findViewHolderForAdapterPosition(0).itemView).startsWith("Zara Khan\n"));
        String zara = text(list.findViewHolderForAdapterPosition(0).itemView);
        // A reused row must not keep the previous row's last message when the new item has none.
        assertFalse(zara, zara.contains("I will bring the boards tomorrow."));

        // A connection whose profile has no name takes a row shown before, without its name.
        addUser("701", "");
        addConnection("701", "501", "friend");
        refresh(main, MyConnectionFragment.class);
        // The four laid-out children are the nameless connection, the new one and the two seeded
        // ones.
        waitUntil("four rows shown", () -> list.getChildCount() == 4);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The name view is read directly, because collectText skips blank text and an empty
            // name would leave no line.
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("", "Zara Khan", "Ravi Kumar", "John Mathew")), shown);
    }

    @Test
    public void bothListsPageOnScrollAndMyConnectionsPickUpNewOnesOnRefresh() {
        // 31 friends and 31 pending requests are added. With the seed that makes 33 connections (2
        // + 31) and 32 requests (1 + 31).
        for (int i = 0; i < 31; i++) {
            addUser(String.valueOf(601 + i), String.format("Guest %02d", i));
            addConnection(String.valueOf(601 + i), "501", "friend");
            addUser(String.valueOf(801 + i), String.format("Caller %02d", i));
            addConnection(String.valueOf(801 + i), "501", "pending");
        }
        MainActivity main = openChatTab();
        RecyclerView list = list(main, MyConnectionFragment.class);
        // The first page is 29 rows, and scrolling loads the remaining 4, giving 33.
        assertEquals(29, list.getAdapter().getItemCount()); // 30 a page, one of them the support row
        list.scrollBy(0, 100000);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 33);
        RecyclerView requests = list(main, PendingRequestFragment.class);
        // Requests have no support row, so a full page is 30. The second page adds the last 2,
        // giving 32.
        assertEquals(30, requests.getAdapter().getItemCount());
        requests.scrollBy(0, 100000);
        waitUntil("the second page of requests", () -> requests.getAdapter().getItemCount() == 32);
        // The seeded request comes after all 31 added ones.
        assertTrue(names(requests).endsWith(",Meera Iyer"));

        addUser("700", "Zara Khan");
        addConnection("700", "501", "friend");
        refresh(main, MyConnectionFragment.class);
        // After a refresh, a connection added later is listed first.
        waitUntil("Zara in the list", () -> names(list).startsWith("Zara Khan,"));
    }

    @Test
    public void myConnectionsLoadOnePageAtATimeAndTheFailedPageAgainAfterALostConnection() throws Exception {
        // With the 2 seeded ones there are 61 connections. They load as 29, then 30 (59), then 2
        // (61).
        for (int i = 0; i < 59; i++) {
            addUser(String.valueOf(601 + i), String.format("Guest %02d", i));
            addConnection(String.valueOf(601 + i), "501", "friend");
        }
        MainActivity main = openChatTab();
        RecyclerView list = list(main, MyConnectionFragment.class);
        View loading = fragment(main, MyConnectionFragment.class).getView().findViewById(R.id.loading_bar);
        assertEquals(29, list.getAdapter().getItemCount());

        // The page that failed while the server was down is asked for again, and only once, so the
        // count is exactly 59, with no gap and no duplicate.
        failNextPageThenScrollOn(list, loading);
        assertEquals(59, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitUntil("the last page", () -> list.getAdapter().getItemCount() == 61);
        // 61 distinct names show that no page was added twice.
        assertEquals(61, new HashSet<>(Arrays.asList(names(list).split(","))).size());
    }

    @Test
    public void myConnectionsRefreshedToAnEmptyListStopTheSpinner() throws Exception {
        MainActivity main = openChatTab();
        // Replaces the server's "get:friends" handler with one that returns an empty detail array,
        // so the refresh yields no rows.
        server.action("get:friends", request -> EventServer.Response.json(JsonParser.parseString(
                "{\"data\": {\"status\": \"true\", \"connections\": {\"friends\": {\"detail\": []}}}}")));
        SwipeRefreshLayout layout = fragment(main, MyConnectionFragment.class).getView().findViewById(R.id.refresh_layout);
        pullToRefresh(layout);
        // The spinner has to stop and the list stay shown even when the answer holds nothing.
        waitUntil("the spinner stops", () -> !layout.isRefreshing());
        assertTrue(list(main, MyConnectionFragment.class).isShown());
        assertEquals("", names(list(main, MyConnectionFragment.class)));
    }

    @Test
    public void requestsLoadOnePageAtATimeAndTheFailedPageAgainAfterALostConnection() throws Exception {
        // 60 added requests plus the seeded one make 61. Pages come as 30, 60, then 61.
        addCallers(60);
        MainActivity main = openChatTab();
        tapClickable(main, "REQUESTS");
        RecyclerView requests = list(main, PendingRequestFragment.class);
        View loading = fragment(main, PendingRequestFragment.class).getView().findViewById(R.id.loading_bar);
        assertEquals(30, requests.getAdapter().getItemCount());

        failNextPageThenScrollOn(requests, loading);
        assertEquals(60, requests.getAdapter().getItemCount());
        requests.scrollBy(0, 100000);
        waitUntil("the last page", () -> requests.getAdapter().getItemCount() == 61);
        // The seeded request comes last, after every added one.
        assertTrue(names(requests).endsWith(",Meera Iyer"));
        assertEquals(61, new HashSet<>(Arrays.asList(names(requests).split(","))).size());
    }

    @Test
    public void requestsStopLoadingWhenTheNextPageIsEmpty() {
        // 29 added plus the seeded one fill exactly one page of 30, so the next page comes back
        // empty.
        addCallers(29);
        MainActivity main = openChatTab();
        tapClickable(main, "REQUESTS");
        RecyclerView requests = list(main, PendingRequestFragment.class);
        View loading = fragment(main, PendingRequestFragment.class).getView().findViewById(R.id.loading_bar);
        assertEquals(30, requests.getAdapter().getItemCount());
        requests.scrollBy(0, 100000);
        waitUntil("the loading bar gone", () -> !loading.isShown());
        assertEquals(30, requests.getAdapter().getItemCount());
        // Moving the list again after the empty page must not start another load.
        requests.scrollBy(0, -10);
        assertFalse("no more pages asked for", loading.isShown());
    }

    @Test
    public void requestsConfirmAndCancelReachTheServerAndLeaveTheList() {
        // The seed takes connection ids 1 to 4, so this request gets id 5.
        addUser("701", "Vikram Shah");
        addConnection("701", "501", "pending");
        MainActivity main = openChatTab();
        tapClickable(main, "REQUESTS");
        assertEquals("Vikram Shah,Meera Iyer", names(list(main, PendingRequestFragment.class)));

        tapInRow(main, "Meera Iyer", R.id.confirm);
        // Confirming stores status "friend" on connection 3 on the server. Cancelling at 580
        // stores "rejected" on connection 5.
        waitUntil("Meera confirmed", () -> "friend".equals(connection("3").get("status").getAsString()));
        waitUntil("Meera's row gone", () -> names(list(main, PendingRequestFragment.class)).equals("Vikram Shah"));
        tapInRow(main, "Vikram Shah", R.id.cancel);
        waitUntil("Vikram cancelled", () -> "rejected".equals(connection("5").get("status").getAsString()));
        waitUntil("Vikram's row gone", () -> names(list(main, PendingRequestFragment.class)).isEmpty());

        addUser("702", "Lata Rao");
        addConnection("702", "501", "pending");
        refresh(main, PendingRequestFragment.class);
        waitUntil("Lata's request", () -> names(list(main, PendingRequestFragment.class)).equals("Lata Rao"));
        // The confirmed request now belongs in the connections list, which shows it only after its
        // own refresh.
        refresh(main, MyConnectionFragment.class);
        assertTrue(names(list(main, MyConnectionFragment.class)).contains("Meera Iyer"));
    }

    @Test
    public void twoRequestsAnsweredBeforeTheFirstReplyEachLeaveTheList() {
        addUser("701", "Vikram Shah");
        addConnection("701", "501", "pending");
        // Delays the reply to connection 3 by 500 ms, so the second answer is sent before the
        // first reply arrives.
        server.action("connect_response", request -> {
            if ("3".equals(request.param("connection_id"))) {
                Thread.sleep(500);
            }
            return EventServer.Response.json(JsonParser.parseString("{\"status\": \"1\"}"));
        });
        MainActivity main = openChatTab();
        tapClickable(main, "REQUESTS");
        tapInRow(main, "Meera Iyer", R.id.confirm);
        tapInRow(main, "Vikram Shah", R.id.cancel);
        // Both rows must leave the list, whatever order the replies come back in.
        waitUntil("both rows gone", () -> names(list(main, PendingRequestFragment.class)).isEmpty());
    }

    @Test
    public void chatShowsHeaderAndHistorySendsAndLoadsOlderMessages() {
        for (int i = 0; i < 100; i++) {
            // 100 messages on connection 2, from user 504. Minutes wrap with i % 60, so i = 75
            // gets 10:15:00, the same time as i = 15.
            addMessage("2", "504", "Update " + i, String.format("2020-01-01 10:%02d:00", i % 60), false);
        }
        MainActivity main = openChatTab();
        tapInRow(main, "Ravi Kumar", R.id.total_row);
        ChatActivity chat = follow(main, ChatActivity.class);
        String screen = screenText(chat);
        // The header shows the other person's name, then their designation, before any message.
        assertTrue(screen, screen.startsWith("Ravi Kumar\nFounder\n"));
        assertTrue(screen, screen.contains("Hi Asha, good to meet you at the expo."));
        assertTrue(screen, screen.contains("I will bring the boards tomorrow."));
        assertFalse(screen, screen.contains("Ravi's note")); // his private note stays his

        type(chat, R.id.chatText, "Tomorrow at ten then.");
        tap(chat, "Send");
        waitForMessage(chat, "Tomorrow at ten then.");
        // The server stores the sent text with connection 1, sender 501 (the signed-in user) and
        // private false.
        waitUntil("the message kept", () -> lastMessage().get("message").getAsString().equals("Tomorrow at ten then."));
        JsonObject sent = lastMessage();
        assertEquals("1", sent.get("connectionId").getAsString());
        assertEquals("501", sent.get("senderId").getAsString());
        assertFalse(sent.get("private").getAsBoolean());
        chat.finish();

        tapInRow(main, "John Mathew", R.id.total_row);
        ChatActivity john = follow(main, ChatActivity.class);
        ListView history = john.findViewById(R.id.listView1);
        // Connection 2 now holds 101 messages, so the first page of 100 leaves exactly one older
        // message.
        waitUntil("the newest page", () -> messages(john).getCount() == 100);
        // The scroll callbacks are called by hand: first visible item 0, then scroll state 0,
        // which is SCROLL_STATE_IDLE. Robolectric does not fling a ListView.
        john.onScroll(history, 0, 1, history.getCount()); // scrolled up to the top
        john.onScrollStateChanged(history, 0);
        waitUntil("the older message", () -> messages(john).getCount() == 101);
        // The older message is added at the top, index 0.
        assertEquals("Update 0", messages(john).getMessage(0).getMessage());
    }

    @Test
    public void privateNotesFromTheCardAndTheSupportChat() {
        MainActivity main = openChatTab();
        tapInRow(main, "Ravi Kumar", R.id.total_row);
        ChatActivity chat = follow(main, ChatActivity.class);
        // The toolbar opens the other person's card. From the card, the action button and the
        // "Take a note" row open a second ChatActivity for private notes.
        chat.findViewById(R.id.toolbar).performClick();
        VBCard card = follow(chat, VBCard.class);
        tap(card, R.id.action_button);
        tapInRow(card, "Take a note", R.id.ll_note_view);
        ChatActivity notes = follow(card, ChatActivity.class);
        waitForText(notes, "Private notes: only you can see them.");
        // The notes screen must not show the conversation's messages.
        assertFalse(screenText(notes).contains("I will bring the boards tomorrow."));
        type(notes, R.id.chatText, "Send him the price list");
        tap(notes, "Send");
        waitUntil("the note kept", () -> lastMessage().get("message").getAsString().equals("Send him the price list"));
        // A note is stored with private true. Reopening the notes at 659 must show it again.
        assertTrue(lastMessage().get("private").getAsBoolean());
        notes.finish();
        card.findViewById(R.id.ll_note_view).performClick();
        waitForMessage(follow(card, ChatActivity.class), "Send him the price list");

        // The support row opens connection 4, so messages sent there carry that connection id.
        tapInRow(main, "Support & Help", R.id.support_view);
        ChatActivity support = follow(main, ChatActivity.class);
        assertTrue(screenText(support).startsWith("Support & Help\nMessage & chat with organiser\n"));
        waitForMessage(support, "Welcome to Pune Tech Expo! Write to us any time.");
        type(support, R.id.chatText, "Where is hall B?");
        tap(support, "Send");
        waitUntil("sent to support", () -> lastMessage().get("message").getAsString().equals("Where is hall B?"));
        assertEquals("4", lastMessage().get("connectionId").getAsString());
    }

    @Test
    public void aRequestOpenedAsChatIsAcceptedRejectedOrReported() {
        // These two requests get connection ids 5 and 6, after the four seeded ones.
        addUser("701", "Vikram Shah");
        addConnection("701", "501", "pending");
        addUser("702", "Lata Rao");
        addConnection("702", "501", "pending");
        MainActivity main = openChatTab();
        tapClickable(main, "REQUESTS");

        ChatActivity meera = openRequest(main, "Meera Iyer");
        assertTrue(screenText(meera).startsWith("Meera Iyer\nDesigner\n"));
        waitForMessage(meera, "Hi Asha, let us connect about design tools.");
        // A request opened as a chat shows Reject, Report spam and Accept. They store "rejected",
        // "spam" and "friend".
        tap(meera, "Reject");
        waitUntil("Meera rejected", () -> "rejected".equals(connection("3").get("status").getAsString()));
        // Reject and Report spam close the chat. Its result has to reach the main screen before
        // the requests list drops the row.
        returnFrom(main, meera);
        // Two of the three requests remain after the first is rejected.
        waitUntil("Meera's row gone", () -> names(list(main, PendingRequestFragment.class)).split(",").length == 2);
        assertFalse(names(list(main, PendingRequestFragment.class)).contains("Meera Iyer"));

        ChatActivity vikram = openRequest(main, "Vikram Shah");
        tap(vikram, "Report spam");
        waitUntil("Vikram reported", () -> "spam".equals(connection("5").get("status").getAsString()));
        returnFrom(main, vikram);
        waitUntil("Vikram's row gone", () -> names(list(main, PendingRequestFragment.class)).equals("Lata Rao"));

        ChatActivity lata = openRequest(main, "Lata Rao");
        tap(lata, "Accept");
        waitUntil("Lata accepted", () -> "friend".equals(connection("6").get("status").getAsString()));
        // Accept keeps the chat open, swapping the answer buttons for the message form.
        waitUntil("the message form", () -> lata.findViewById(R.id.form).isShown());
        assertFalse(lata.findViewById(R.id.pending_layout).isShown());
        refresh(main, PendingRequestFragment.class);
        refresh(main, MyConnectionFragment.class);
        assertTrue(names(list(main, MyConnectionFragment.class)).startsWith("Lata Rao,"));
        assertEquals("", names(list(main, PendingRequestFragment.class)));
    }

    @Test
    public void aMessagePushedWhileTheChatIsOpenIsAddedAndTheListReloads() throws Exception {
        MainActivity main = openChatTab();
        tapInRow(main, "Ravi Kumar", R.id.total_row);
        ChatActivity chat = follow(main, ChatActivity.class);

        // Ravi sends a message: the server keeps it and pushes it to Asha's phone.
        JsonObject message = addMessage("1", "502", "Boards are at stall 12.", now(), false);
        // A push payload of type "chat" for connection 1. Its time is copied from the stored
        // message's sentAt so the two match.
        JSONObject data = new JSONObject().put("activity", "chat").put("id", "1")
                .put("message", "Boards are at stall 12.").put("time", message.get("sentAt").getAsString());
        // The push is handed to OneSignal.receive while the chat is in front.
        OneSignal.receive("Ravi Kumar", "Boards are at stall 12.", data, true);
        waitForMessage(chat, "Boards are at stall 12.");
        // The push must also reload the connections list, whose first row then shows the new last
        // message.
        waitUntil("the list reloaded", () -> rows(list(main, MyConnectionFragment.class)).get(0)
                .startsWith("Ravi Kumar\nBoards are at stall 12.\n"));
    }

    @Test
    public void tappingTheChatToolbarOpensTheOtherPersonsCard() {
        MainActivity main = openChatTab();
        tapInRow(main, "John Mathew", R.id.total_row);
        ChatActivity chat = follow(main, ChatActivity.class);
        chat.findViewById(R.id.toolbar).performClick();
        // peekNextStartedActivity leaves the intent queued, so follow at 734 can still start the
        // card from it.
        Intent started = shadowOf(chat).peekNextStartedActivity();
        assertNotNull(started);
        // The card gets the person as the serializable "listData" extra, with the user id and
        // connection id of the opened chat.
        SpeakerAndVisitorModel person = (SpeakerAndVisitorModel) started.getSerializableExtra("listData");
        assertEquals("504", person.getUserId());
        assertEquals("2", person.getConnectionId());
        VBCard card = follow(chat, VBCard.class);
        waitForText(card, "John Mathew");
        waitForText(card, "Operations Head");
    }

    @Test
    public void withNoNetworkTheListsAndTheChatOfferARetry() throws Exception {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after each outage.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network and a stopped server make every request fail. Both pages then show
        // their connection-problem view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        tapClickable(main, "Chat");
        View problem = fragment(main, MyConnectionFragment.class).getView().findViewById(R.id.con_problem_view);
        waitUntil("the connection problem", problem::isShown);
        assertTrue(fragment(main, PendingRequestFragment.class).getView().findViewById(R.id.con_problem_view).isShown());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.restart();
        // Tapping the problem view is the retry. It has to reload the list once the network and
        // server are back.
        problem.performClick();
        waitUntil("the list after the retry", () -> names(list(main, MyConnectionFragment.class)).equals("Ravi Kumar,John Mathew"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        tapInRow(main, "John Mathew", R.id.total_row);
        ChatActivity chat = follow(main, ChatActivity.class);
        // The chat offers its own retry text. Tapping it after the restart loads the history.
        waitForText(chat, "Connection problem. Tap to try again.");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.restart();
        tap(chat, "Connection problem. Tap to try again.");
        waitForMessage(chat, "See you at hall B.");
    }

    @Test
    public void aServerErrorOnTheFirstMessagesOffersARetryAndAsksOnce() {
        MainActivity main = openChatTab();
        AtomicInteger asked = new AtomicInteger();
        // Every request to the conversation route now gets a 500 and is counted.
        server.route("/index.php/v2/conversation", request -> {
            asked.incrementAndGet();
            return EventServer.Response.error(500, "Server error");
        });
        tapInRow(main, "John Mathew", R.id.total_row);
        ChatActivity chat = follow(main, ChatActivity.class);
        waitForText(chat, "Connection problem. Tap to try again.");
        settle();
        // The extra settle gives any automatic repeat time to run. Exactly one request means the
        // app only retries when tapped.
        assertEquals(1, asked.get());
    }

    @Test
    public void aChatBroughtToFrontOpensAfterAnEarlierChatWasClosed() {
        MainActivity main = openChatTab();
        tapInRow(main, "John Mathew", R.id.total_row);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // A first chat for the same intent runs its whole life cycle and is destroyed.
        Robolectric.buildActivity(ChatActivity.class, opened).setup().pause().stop().destroy();
        // The second start adds REORDER_TO_FRONT and only runs create. It must not finish itself.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class,
                new Intent(opened).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)).create().get();
        assertFalse(again.isFinishing());
    }

    @Test
    public void emptyListsShowTheirMessagesAndTheLinkToTheVisitors() {
        // Removes seeded connections 1 to 3, leaving only the support conversation (4).
        server.store().list("connections").remove(connection("1"));
        server.store().list("connections").remove(connection("2"));
        server.store().list("connections").remove(connection("3"));
        MainActivity main = openChatTab();
        assertEquals("", names(list(main, MyConnectionFragment.class)));
        assertTrue(fragment(main, PendingRequestFragment.class).getView().findViewById(R.id.layout_no_request).isShown());
        waitForText(main, "Support & Help");

        // The empty list's link has to open the visitor list. The loop at 807 accepts it only if
        // that fragment's view is shown.
        tapInRow(main, "Find people to connect with", R.id.default_connection_msg);
        settle();
        boolean visitors = false;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            visitors |= shown instanceof VisitorListFragment && shown.getView().isShown();
        }
        assertTrue("the visitor list opened", visitors);
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        MainActivity main = openChatTab();
        tapInRow(main, "Ravi Kumar", R.id.total_row);
        ChatActivity chat = follow(main, ChatActivity.class);
        int shown = messages(chat).getCount();
        int kept = server.store().list("messages").size();
        // Whitespace only. The count of shown messages and the count of stored messages must both
        // stay as they were.
        type(chat, R.id.chatText, "   ");
        tap(chat, "Send");
        settle();
        assertEquals(shown, messages(chat).getCount());
        assertEquals(kept, server.store().list("messages").size());
    }

    // ---- helpers ----

    /**
     * Scrolls to the end while the server is down, then, with it back, goes on moving the finger
     * at the end of the list: the failed page is asked for once.
     */
    private void failNextPageThenScrollOn(RecyclerView list, View loading) throws Exception {
        // With the server down, the scroll to the end asks for the next page and fails. The
        // loading bar hides once the failure arrives.
        server.stop();
        list.scrollBy(0, 100000);
        waitUntil("the loading bar gone", () -> !loading.isShown());
        server.restart();
        // Several scroll steps back and forth at the end give the list's listener repeated chances
        // to ask again. Only one request must go out for the failed page.
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        settle();
    }

    private MainActivity openChatTab() {
        // Signs in with the seeded account and chooses the seeded event. The seeded connections
        // belong to that account.
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        tapClickable(main, "Chat");
        // Both child fragments are created only after the Chat tab opens, so fragment returns null
        // until then.
        waitUntil("the connections", () -> fragment(main, MyConnectionFragment.class) != null
                && fragment(main, PendingRequestFragment.class) != null);
        settle();
        return main;
    }

    private static ChatAdapter messages(ChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.listView1)).getAdapter();
        // A ListView with headers or footers wraps its adapter in HeaderViewListAdapter, so it is
        // unwrapped to reach the ChatAdapter.
        return (ChatAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** Waits until a chat bubble shows the text (bubbles end in non-breaking spaces). */
    private void waitForMessage(ChatActivity chat, String text) {
        waitUntil("\"" + text + "\" in the chat", () -> screenText(chat).contains(text));
    }

    /** Taps the text's nearest clickable view (a tab, a row). */
    private void tapClickable(MainActivity main, String text) {
        // This overload takes a MainActivity, so calls with a MainActivity use it instead of the
        // base class's version. Instead of a separate idle of the looper, it only runs settle.
        View view = waitForText(main, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private ConnectionsFragment connectionsTab(MainActivity main) {
        // Searches the activity's fragments for the Chat tab. Returns null when that tab has not
        // been opened.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConnectionsFragment) {
                return (ConnectionsFragment) fragment;
            }
        }
        return null;
    }

    private <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        ConnectionsFragment tab = connectionsTab(main);
        if (tab == null) {
            return null;
        }
        // The two pages are children of the tab fragment, so its child fragment manager is
        // searched.
        for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private RecyclerView list(MainActivity main, Class<? extends Fragment> type) {
        // Both pages use the same list id, so the search starts from the fragment's view rather
        // than the activity's.
        return fragment(main, type).getView().findViewById(R.id.list_by_recycler);
    }

    /** What a pull on the list does: its refresh listener, then the answer. */
    private void refresh(MainActivity main, Class<? extends Fragment> type) {
        ((SwipeRefreshLayout.OnRefreshListener) fragment(main, type)).onRefresh();
        View view = fragment(main, type).getView();
        // Passes once either the list or the empty-requests layout is visible. When the list is
        // already visible, the wait ends after the first idle of the looper.
        waitUntil("the list again", () -> view.findViewById(R.id.list_by_recycler).getVisibility() == View.VISIBLE
                || view.findViewById(R.id.layout_no_request).getVisibility() == View.VISIBLE);
    }

    private ChatActivity openRequest(MainActivity main, String name) {
        tapInRow(main, name, R.id.total_row);
        ChatActivity chat = follow(main, ChatActivity.class);
        // A chat opened from a request shows the pending layout with the answer buttons. The test
        // waits for it before tapping.
        waitUntil("the answer buttons", () -> chat.findViewById(R.id.pending_layout).isShown());
        return chat;
    }

    /** Android hands the finished chat's result to the screen that started it. */
    private void returnFrom(MainActivity main, ChatActivity chat) {
        waitUntil("the chat closes", chat::isFinishing);
        // The chat's own intent stands for the request, paired with the result code and data that
        // the chat set before finishing.
        shadowOf(main).receiveResult(chat.getIntent(), shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        settle();
    }

    /** The texts of each row the list holds, in order, as the adapter draws them. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder from the adapter. This includes rows scrolled off
            // screen and does not depend on the RecyclerView's laid-out children.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(text(holder.itemView));
        }
        return rows;
    }

    /** The names of the rows the list holds, in order. */
    private static String names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (String row : rows(list)) {
            names.add(row.split("\n")[0]);
        }
        return String.join(",", names);
    }

    /** The unread count a row of my connections shows, "" when none. */
    private String badge(MainActivity main, String name) {
        // Binds rows the same way as rows. Returns null when no row has exactly that name.
        RecyclerView list = list(main, MyConnectionFragment.class);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (((TextView) holder.itemView.findViewById(R.id.name)).getText().toString().equals(name)) {
                View badge = holder.itemView.findViewById(R.id.badgeCount);
                return badge.getVisibility() == View.VISIBLE
                        ? ((TextView) holder.itemView.findViewById(R.id.badgeCountText)).getText().toString() : "";
            }
        }
        return null;
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // Uses getVisibility instead of isShown, because a freshly bound holder is not attached to
        // any parent and isShown would be false.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Skips blank texts and trims the others, so a row reads as its non-empty texts, one line
        // each.
        if (view instanceof TextView && !((TextView) view).getText().toString().trim().isEmpty()) {
            text.append(((TextView) view).getText().toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private JsonObject connection(String id) {
        return server.store().find("connections", "id", id);
    }

    private JsonObject lastMessage() {
        List<JsonElement> messages = new ArrayList<>();
        // Copies the store's messages into a list so the most recently added one can be taken by
        // index.
        server.store().list("messages").forEach(messages::add);
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    /** That many people ("Caller 00", ...) who asked Asha to connect. */
    private void addCallers(int count) {
        for (int i = 0; i < count; i++) {
            addUser(String.valueOf(801 + i), String.format("Caller %02d", i));
            addConnection(String.valueOf(801 + i), "501", "pending");
        }
    }

    private void addUser(String id, String name) {
        // Every added user has the same designation and company. Only the id and name differ
        // between calls.
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        user.addProperty("designation", "Engineer");
        user.addProperty("company", "Guest Co");
        server.store().list("users").add(user);
    }

    private void addConnection(String from, String to, String status) {
        JsonObject connection = new JsonObject();
        // nextId gives the store's next connection id. Tests rely on the ones added after the seed
        // being 5, then 6.
        connection.addProperty("id", server.store().nextId("connections"));
        connection.addProperty("from", from);
        connection.addProperty("to", to);
        // Each added connection is in event 101 and is stamped with the current time.
        connection.addProperty("eventId", "101");
        connection.addProperty("status", status);
        connection.addProperty("createdAt", now());
        server.store().list("connections").add(connection);
    }

    private JsonObject addMessage(String connectionId, String senderId, String text, String sentAt, boolean privateNote) {
        JsonObject message = new JsonObject();
        // Stores the message on the server only. Nothing is pushed to the app, so the app sees it
        // on its next load or through a separate push.
        message.addProperty("id", server.store().nextId("messages"));
        message.addProperty("connectionId", connectionId);
        message.addProperty("senderId", senderId);
        message.addProperty("message", text);
        message.addProperty("sentAt", sentAt);
        message.addProperty("private", privateNote);
        server.store().list("messages").add(message);
        return message;
    }

    private static String now() {
        // Same pattern as the seeded sentAt values, in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
