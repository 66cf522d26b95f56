// Part of the event API stand-in (see EventServer): the signed-in user's connections and requests,
// and the conversation of each connection. Lists are paged 30 at most (max_result can only lower
// it). Every user has a "Support & Help" conversation with the organiser ("support" in the seed),
// made the first time the connections are listed. A message is unread for a user when it came from
// the other side after the last time that user fetched the conversation (kept on the connection as
// "read": {userId: last message id}). Private notes (isPrivate=1) are shown to their writer only.
// Times are sent as "yyyy-MM-dd HH:mm:ss" in India time; the data keeps them in local time.
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ChatApi {

    private static final int PAGE = 30;
    private static final ZoneId INDIA = ZoneId.of("Asia/Kolkata");

    private ChatApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.action("get:friends", request -> {
            JsonObject user = store.user(request);
            if (user == null) {
                return EventServer.Response.error(401, "Please sign in again");
            }
            String me = Store.str(user, "id");
            supportConnection(store, me);
            List<JsonObject> friends = new ArrayList<>();
            for (JsonElement item : store.list("connections")) {
                JsonObject connection = item.getAsJsonObject();
                if ("friend".equals(Store.str(connection, "status")) && isParty(connection, me)) {
                    friends.add(connection);
                }
            }
            String supportId = Store.str(support(store), "id");
            friends.sort(Comparator.comparing((JsonObject c) -> !other(c, me).equals(supportId))
                    .thenComparing(c -> lastTime(store, c), Comparator.reverseOrder()));
            JsonArray detail = new JsonArray();
            for (JsonObject connection : page(friends, request)) {
                String otherId = other(connection, me);
                JsonObject person = person(store, otherId);
                JsonObject last = lastMessage(store, connection);
                JsonObject listed = new JsonObject();
                listed.addProperty("id", otherId);
                listed.addProperty("connect_id", Store.str(connection, "id"));
                listed.addProperty("name", Store.str(person, "name"));
                listed.addProperty("company", Store.str(person, "company"));
                listed.addProperty("title", Store.str(person, "designation"));
                listed.addProperty("profile_picture", picture(server, person));
                listed.addProperty("unseen_message", String.valueOf(unseen(store, connection, me)));
                listed.addProperty("last_message", Store.str(last, "message"));
                listed.addProperty("last_message_date", india(lastTime(store, connection)));
                listed.addProperty("isAppContact", otherId.equals(supportId) ? 1 : 0);
                detail.add(listed);
            }
            JsonObject friendsGroup = new JsonObject();
            friendsGroup.add("detail", detail);
            JsonObject connections = new JsonObject();
            connections.add("friends", friendsGroup);
            return listAnswer(connections);
        });
        server.action("get:sender", request -> {
            JsonObject user = store.user(request);
            if (user == null) {
                return EventServer.Response.error(401, "Please sign in again");
            }
            String me = Store.str(user, "id");
            List<JsonObject> waiting = new ArrayList<>();
            for (JsonElement item : store.list("connections")) {
                JsonObject connection = item.getAsJsonObject();
                if ("pending".equals(Store.str(connection, "status")) && Store.str(connection, "to").equals(me)) {
                    waiting.add(connection);
                }
            }
            waiting.sort(Comparator.comparing((JsonObject c) -> lastTime(store, c), Comparator.reverseOrder()));
            JsonArray detail = new JsonArray();
            for (JsonObject connection : page(waiting, request)) {
                JsonObject person = person(store, Store.str(connection, "from"));
                JsonObject listed = new JsonObject();
                listed.addProperty("connect_id", Store.str(connection, "id"));
                listed.addProperty("name", Store.str(person, "name"));
                listed.addProperty("title", Store.str(person, "designation"));
                listed.addProperty("email", Store.str(person, "email"));
                listed.addProperty("company", Store.str(person, "company"));
                listed.addProperty("profile_picture", picture(server, person));
                listed.addProperty("last_message", Store.str(lastMessage(store, connection), "message"));
                listed.addProperty("last_message_date", india(lastTime(store, connection)));
                detail.add(listed);
            }
            JsonObject senderGroup = new JsonObject();
            senderGroup.add("detail", detail);
            JsonObject pending = new JsonObject();
            pending.add("sender", senderGroup);
            JsonObject connections = new JsonObject();
            connections.add("pending", pending);
            return listAnswer(connections);
        });
        server.route("/index.php/v2/conversation", request -> {
            if (!store.keyOk(request)) {
                return EventServer.Response.error(403, "Invalid API key");
            }
            JsonObject user = store.user(request);
            JsonObject connection = store.find("connections", "id", request.param("connect_id"));
            String me = Store.str(user, "id");
            if (user == null || connection == null || !isParty(connection, me)) {
                return EventServer.Response.error(401, "No such conversation");
            }
            List<JsonObject> history = visible(store, connection, me);
            history.sort(Comparator.comparing((JsonObject m) -> Store.str(m, "sentAt"))
                    .thenComparing(m -> Long.parseLong(Store.str(m, "id"))).reversed());
            int page = Math.max(1, request.intParam("page", 1));
            int size = Math.max(1, request.intParam("max_result", 100));
            int from = Math.min(history.size(), (page - 1) * size);
            List<JsonObject> shown = history.subList(from, Math.min(history.size(), from + size));
            if (page > 1 && shown.isEmpty()) {
                return EventServer.Response.json(new JsonObject());
            }
            if (page == 1) {
                markRead(store, connection, me);
            }
            JsonArray detail = new JsonArray();
            for (JsonObject message : shown) {
                JsonObject item = new JsonObject();
                item.addProperty("id", Store.str(message, "id"));
                item.addProperty("sender_id", Store.str(message, "senderId"));
                item.addProperty("sent_at", india(Store.str(message, "sentAt")));
                item.addProperty("message", Store.str(message, "message"));
                item.addProperty("is_private", "true".equals(Store.str(message, "private")) ? "1" : "0");
                detail.add(item);
            }
            JsonObject conversation = new JsonObject();
            conversation.add("detail", detail);
            JsonObject data = new JsonObject();
            data.add("user", userBlock(server, person(store, other(connection, me))));
            data.addProperty("connect_status", connectStatus(connection));
            data.add("conversation", conversation);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return EventServer.Response.json(answer);
        });
        server.userAction("conversation", (request, user) -> {
            String me = Store.str(user, "id");
            JsonObject connection = store.find("connections", "id", request.param("connection_id"));
            if (connection == null || !isParty(connection, me)) {
                return AuthApi.refuse("No such conversation");
            }
            boolean privateNote = "1".equals(request.param("isPrivate"));
            if (!privateNote && !"friend".equals(Store.str(connection, "status"))) {
                return AuthApi.refuse("You are not connected yet");
            }
            String text = request.param("message", "").trim();
            if (text.isEmpty()) {
                return AuthApi.refuse("Please type a message");
            }
            JsonObject message = ConnectionsApi.addMessage(store, Store.str(connection, "id"), me, text, privateNote);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            answer.addProperty("id", Store.str(message, "id"));
            return EventServer.Response.json(answer);
        });
        server.userAction("connect_response", (request, user) -> {
            JsonObject connection = store.find("connections", "id", request.param("connection_id"));
            if (connection == null || !"pending".equals(Store.str(connection, "status"))
                    || !Store.str(connection, "to").equals(Store.str(user, "id"))) {
                return AuthApi.refuse("There is no request to answer");
            }
            String status;
            switch (request.param("status", "")) {
                case "1":
                    status = "friend";
                    break;
                case "-1":
                    status = "rejected";
                    break;
                case "-2":
                    status = "spam";
                    break;
                default:
                    return AuthApi.refuse("Unknown answer");
            }
            connection.addProperty("status", status);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            return EventServer.Response.json(answer);
        });
    }

    /** The organiser's support account (the one item of "support" in the seed), or null. */
    private static JsonObject support(Store store) {
        JsonArray support = store.list("support");
        return support.size() == 0 ? null : support.get(0).getAsJsonObject();
    }

    /** Makes the user's "Support & Help" conversation if it does not exist yet. */
    private static void supportConnection(Store store, String me) {
        String supportId = Store.str(support(store), "id");
        if (supportId.isEmpty() || ConnectionsApi.between(store, supportId, me) != null) {
            return;
        }
        JsonObject connection = new JsonObject();
        connection.addProperty("id", store.nextId("connections"));
        connection.addProperty("from", supportId);
        connection.addProperty("to", me);
        connection.addProperty("eventId", "");
        connection.addProperty("status", "friend");
        connection.addProperty("createdAt", LocalDateTime.now().format(ConnectionsApi.TIME));
        store.list("connections").add(connection);
    }

    /** A user, or the support account. */
    private static JsonObject person(Store store, String id) {
        JsonObject support = support(store);
        return id.equals(Store.str(support, "id")) ? support : store.find("users", "id", id);
    }

    private static boolean isParty(JsonObject connection, String userId) {
        return Store.str(connection, "from").equals(userId) || Store.str(connection, "to").equals(userId);
    }

    private static String other(JsonObject connection, String me) {
        String from = Store.str(connection, "from");
        return from.equals(me) ? Store.str(connection, "to") : from;
    }

    /** The connection's messages the user may see: all but the other side's private notes. */
    private static List<JsonObject> visible(Store store, JsonObject connection, String me) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement item : store.list("messages")) {
            JsonObject message = item.getAsJsonObject();
            if (Store.str(message, "connectionId").equals(Store.str(connection, "id"))
                    && (!"true".equals(Store.str(message, "private")) || Store.str(message, "senderId").equals(me))) {
                messages.add(message);
            }
        }
        return messages;
    }

    /** The connection's newest message that is not a private note, or null. */
    private static JsonObject lastMessage(Store store, JsonObject connection) {
        JsonObject last = null;
        for (JsonElement item : store.list("messages")) {
            JsonObject message = item.getAsJsonObject();
            if (Store.str(message, "connectionId").equals(Store.str(connection, "id"))
                    && !"true".equals(Store.str(message, "private"))
                    && (last == null || Store.str(message, "sentAt").compareTo(Store.str(last, "sentAt")) >= 0)) {
                last = message;
            }
        }
        return last;
    }

    private static String lastTime(Store store, JsonObject connection) {
        JsonObject last = lastMessage(store, connection);
        return last == null ? Store.str(connection, "createdAt") : Store.str(last, "sentAt");
    }

    private static int unseen(Store store, JsonObject connection, String me) {
        long read = readUpTo(connection, me);
        int count = 0;
        for (JsonObject message : visible(store, connection, me)) {
            if (!Store.str(message, "senderId").equals(me) && !"true".equals(Store.str(message, "private"))
                    && Long.parseLong(Store.str(message, "id")) > read) {
                count++;
            }
        }
        return count;
    }

    private static long readUpTo(JsonObject connection, String me) {
        JsonObject read = connection.getAsJsonObject("read");
        String upTo = read == null ? "" : Store.str(read, me);
        return upTo.isEmpty() ? 0 : Long.parseLong(upTo);
    }

    private static void markRead(Store store, JsonObject connection, String me) {
        long newest = 0;
        for (JsonObject message : visible(store, connection, me)) {
            newest = Math.max(newest, Long.parseLong(Store.str(message, "id")));
        }
        if (!connection.has("read")) {
            connection.add("read", new JsonObject());
        }
        connection.getAsJsonObject("read").addProperty(me, String.valueOf(Math.max(newest, readUpTo(connection, me))));
    }

    private static String connectStatus(JsonObject connection) {
        switch (Store.str(connection, "status")) {
            case "friend":
                return "1";
            case "rejected":
                return "-1";
            case "spam":
                return "-2";
            default:
                return "0";
        }
    }

    /** The other person as the chat screen reads them; every field is there, maybe empty. */
    private static JsonObject userBlock(EventServer server, JsonObject person) {
        JsonObject block = new JsonObject();
        block.addProperty("id", Store.str(person, "id"));
        block.addProperty("title", Store.str(person, "designation"));
        block.addProperty("name", Store.str(person, "name"));
        block.addProperty("company", Store.str(person, "company"));
        block.addProperty("city", Store.str(person, "cityName"));
        block.addProperty("country", Store.str(person, "countryName"));
        block.addProperty("profile_picture", picture(server, person));
        block.addProperty("phone", Store.str(person, "phone"));
        block.addProperty("about", Store.str(person, "about"));
        block.addProperty("facebookId", Store.str(person, "facebookId"));
        block.addProperty("linkedinId", Store.str(person, "linkedinId"));
        block.addProperty("email", Store.str(person, "email"));
        return block;
    }

    /** The person's photo; a plain default one for people who have none (the app needs an address). */
    private static String picture(EventServer server, JsonObject person) {
        String picture = Store.str(person, "profilePicture");
        return server.absolute(picture.isEmpty() ? "images/profile-default.png" : picture);
    }

    /** The request's page of the list: "page" from 1, PAGE items at most ("max_result" may ask fewer). */
    private static List<JsonObject> page(List<JsonObject> all, EventServer.Request request) {
        int size = Math.max(1, Math.min(PAGE, request.intParam("max_result", PAGE)));
        int from = Math.min(all.size(), (Math.max(1, request.intParam("page", 1)) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static EventServer.Response listAnswer(JsonObject connections) {
        JsonObject data = new JsonObject();
        data.addProperty("status", "true");
        data.add("connections", connections);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return EventServer.Response.json(answer);
    }

    /** A local "yyyy-MM-dd HH:mm:ss" time as India time. */
    private static String india(String local) {
        if (local.isEmpty()) {
            return local;
        }
        return LocalDateTime.parse(local, ConnectionsApi.TIME).atZone(ZoneId.systemDefault())
                .withZoneSameInstant(INDIA).format(ConnectionsApi.TIME);
    }
}
