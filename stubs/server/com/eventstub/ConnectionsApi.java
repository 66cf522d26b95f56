// Part of the event API stand-in (see EventServer): connections between users. A connect request
// ("connect", to a "receiver" or to the owner of a scanned "receiverBadge") needs a profile with a
// city and a country and counts against a daily limit; connectStatus=1 connects at once (a badge
// scan), otherwise it waits for the receiver's answer.
// Data: "connections" [{id, from, to, eventId, status: pending|friend|rejected|spam, createdAt}],
// "messages" [{id, connectionId, senderId, message, sentAt, private}].
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class ConnectionsApi {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ConnectionsApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.userAction("connect", (request, user) -> {
            String receiverId = request.param("receiver");
            if (receiverId == null && request.param("receiverBadge") != null) {
                JsonObject badge = store.find("badges", "badgeId", request.param("receiverBadge"));
                receiverId = badge == null ? null : Store.str(badge, "userId");
            }
            JsonObject receiver = store.find("users", "id", receiverId);
            if (receiver == null || receiver == user) {
                return AuthApi.refuse("No such person to connect with");
            }
            JsonArray missing = new JsonArray();
            for (String field : new String[] {"city", "country"}) {
                if (Store.str(user, field + "Name").isEmpty()) {
                    missing.add(AttendApi.invalid(field, "Please complete your profile"));
                }
            }
            if (missing.size() > 0) {
                return AttendApi.refusal(missing);
            }
            String me = Store.str(user, "id");
            JsonObject connection = between(store, me, receiverId);
            if (connection == null) {
                if (store.countToday("connections", "from", me, "createdAt") >= store.appNumber("dailyLimit", 20)) {
                    JsonArray limit = new JsonArray();
                    limit.add(AttendApi.invalid("exceed-limit", "You have exhausted your daily limit"));
                    return AttendApi.refusal(limit);
                }
                connection = new JsonObject();
                connection.addProperty("id", store.nextId("connections"));
                connection.addProperty("from", me);
                connection.addProperty("to", receiverId);
                connection.addProperty("eventId", request.param("event_id", ""));
                connection.addProperty("status", "pending");
                connection.addProperty("createdAt", LocalDateTime.now().format(TIME));
                store.list("connections").add(connection);
                String message = request.param("message", "");
                if (!message.isEmpty()) {
                    addMessage(store, Store.str(connection, "id"), me, message, false);
                }
            }
            boolean incoming = Store.str(connection, "to").equals(me) && "pending".equals(Store.str(connection, "status"));
            if ("1".equals(request.param("connectStatus")) || incoming) {
                connection.addProperty("status", "friend");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            answer.addProperty("connectRelation", "friend".equals(Store.str(connection, "status")) ? "friend" : "request-sent");
            answer.addProperty("receiver_id", receiverId);
            answer.addProperty("connect_id", Store.str(connection, "id"));
            return EventServer.Response.json(answer);
        });
    }

    /** The connection between the two users, whoever asked, or null. */
    static JsonObject between(Store store, String a, String b) {
        for (JsonElement item : store.list("connections")) {
            JsonObject connection = item.getAsJsonObject();
            String from = Store.str(connection, "from");
            String to = Store.str(connection, "to");
            if ((from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a))) {
                return connection;
            }
        }
        return null;
    }

    /** How the user stands with the other person, as the lists name it: friend, pending, approval or null. */
    static String relation(Store store, String me, String other) {
        JsonObject connection = between(store, me, other);
        if (connection == null) {
            return null;
        }
        String status = Store.str(connection, "status");
        if ("friend".equals(status)) {
            return "friend";
        }
        if ("pending".equals(status)) {
            return Store.str(connection, "from").equals(me) ? "pending" : "approval";
        }
        return null;
    }

    static JsonObject addMessage(Store store, String connectionId, String senderId, String text, boolean privateNote) {
        JsonObject message = new JsonObject();
        message.addProperty("id", store.nextId("messages"));
        message.addProperty("connectionId", connectionId);
        message.addProperty("senderId", senderId);
        message.addProperty("message", text);
        message.addProperty("sentAt", LocalDateTime.now().format(TIME));
        message.addProperty("private", privateNote);
        store.list("messages").add(message);
        return message;
    }
}
