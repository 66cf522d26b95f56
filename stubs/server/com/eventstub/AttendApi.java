// Part of the event API stand-in (see EventServer): attending an event. A user attends once their
// profile has a city and a country; attending gives them a registration badge for the event.
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class AttendApi {

    private AttendApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.userAction("attend", (request, user) -> {
            String eventId = request.param("event_id", "");
            if (store.find("events", "id", eventId) == null) {
                return AuthApi.refuse("No such event");
            }
            JsonArray missing = new JsonArray();
            for (String field : new String[] {"city", "country"}) {
                if (Store.str(user, field + "Name").isEmpty()) {
                    missing.add(invalid(field, "Please add your " + field + " to your profile"));
                }
            }
            if (missing.size() > 0) {
                return refusal(missing);
            }
            JsonArray attending = user.getAsJsonArray("attending");
            if (!attending.contains(new JsonPrimitive(eventId))) {
                attending.add(eventId);
            }
            String badge = badgeOf(store, Store.str(user, "id"), eventId);
            if (badge.isEmpty()) {
                badge = "REG-" + eventId + "-" + Store.str(user, "id");
                JsonObject issued = new JsonObject();
                issued.addProperty("eventId", eventId);
                issued.addProperty("userId", Store.str(user, "id"));
                issued.addProperty("badgeId", badge);
                store.list("badges").add(issued);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            answer.addProperty("badge", badge);
            return EventServer.Response.json(answer);
        });
    }

    /** The user's registration badge id for the event, or "". */
    static String badgeOf(Store store, String userId, String eventId) {
        for (JsonElement item : store.list("badges")) {
            JsonObject badge = item.getAsJsonObject();
            if (Store.str(badge, "eventId").equals(eventId) && Store.str(badge, "userId").equals(userId)) {
                return Store.str(badge, "badgeId");
            }
        }
        return "";
    }

    static JsonObject invalid(String what, String why) {
        JsonObject item = new JsonObject();
        item.addProperty("what", what);
        item.addProperty("why", why);
        return item;
    }

    /**
     * {"status":"0","message":why,"error":{"invalidData":[{"what","why"}...]}}: a refusal the app
     * explains; the message is the last entry's reason.
     */
    static EventServer.Response refusal(JsonArray invalidData) {
        JsonObject error = new JsonObject();
        error.add("invalidData", invalidData);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("message", Store.str(invalidData.get(invalidData.size() - 1).getAsJsonObject(), "why"));
        answer.add("error", error);
        return EventServer.Response.json(answer);
    }
}
