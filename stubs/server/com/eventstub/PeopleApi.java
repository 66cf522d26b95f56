// Part of the event API stand-in (see EventServer): the people of an event. The visitors list (the
// event's attendees with their check-in at the venue and how each stands with the signed-in user),
// searched by name; the event's speakers, whom a user follows ("speaker"; status=2 unfollows); and a
// person's profile card (the post with no action, "user" = "encode_<id>").
// Data: "checkIns" [{eventId, userId, checkIn, atLocation, checkInTime}], "socialProfiles"
// [{userId, facebook, linkedin}], "speakers" [{id, eventId, name, title, organisationName, city,
// country, profilePicture, about, email, phone}], "speakerFollows" [{userId, speakerId}].
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class PeopleApi {

    private PeopleApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.route("/index.php/v1/event/visitors/", request -> {
            JsonObject user = store.user(request);
            if (!store.keyOk(request) || user == null) {
                return EventServer.Response.error(401, "Please sign in again");
            }
            String eventId = request.param("event_id", "");
            String me = Store.str(user, "id");
            String[] words = request.param("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement item : store.list("users")) {
                JsonObject person = item.getAsJsonObject();
                JsonArray attending = person.getAsJsonArray("attending");
                String name = Store.str(person, "name").toLowerCase(Locale.ROOT);
                boolean named = true;
                for (String word : words) {
                    named &= name.contains(word);
                }
                if (attending != null && attending.contains(new JsonPrimitive(eventId)) && named) {
                    found.add(visitor(server, person, eventId, me));
                }
            }
            Comparator<JsonObject> order = Comparator.comparing(v -> Store.str(v, "name"));
            if (request.param("sortBy", "").startsWith("checkInTime_desc")) {
                order = Comparator.comparing((JsonObject v) -> Store.str(v, "checkInTime")).reversed()
                        .thenComparing(v -> Store.str(v, "atLocation")).thenComparing(order);
            }
            found.sort(order);
            JsonArray data = new JsonArray();
            page(found, request).forEach(data::add);
            JsonObject answer = new JsonObject();
            answer.add("status", code("1"));
            answer.add("data", data);
            return EventServer.Response.json(answer);
        });
        server.route("/index.php/v1/event/speakers/", request -> {
            JsonObject user = store.user(request);
            if (!store.keyOk(request) || user == null) {
                return EventServer.Response.error(401, "Please sign in again");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement item : store.list("speakers")) {
                if (Store.str(item.getAsJsonObject(), "eventId").equals(request.param("id"))) {
                    found.add(speaker(server, item.getAsJsonObject(), Store.str(user, "id")));
                }
            }
            JsonObject answer = new JsonObject();
            if (found.isEmpty()) {
                answer.add("status", code("0"));
                return EventServer.Response.json(answer);
            }
            JsonArray speakers = new JsonArray();
            page(found, request).forEach(speakers::add);
            int pageNumber = Math.max(1, request.intParam("page", 1));
            boolean more = pageNumber * Math.max(1, request.intParam("max", 30)) < found.size();
            JsonObject stats = new JsonObject();
            stats.addProperty("total", found.size());
            stats.add("nextPage", more ? new JsonPrimitive(String.valueOf(pageNumber + 1)) : JsonNull.INSTANCE);
            JsonObject data = new JsonObject();
            data.add("stats", stats);
            data.add("speakers", speakers);
            answer.add("status", code("1"));
            answer.add("data", data);
            return EventServer.Response.json(answer);
        });
        server.userAction("speaker", (request, user) -> {
            String speakerId = request.param("speaker_id");
            if (store.find("speakers", "id", speakerId) == null) {
                return AuthApi.refuse("No such speaker");
            }
            JsonObject follow = following(store, Store.str(user, "id"), speakerId);
            if ("2".equals(request.param("status"))) {
                store.list("speakerFollows").remove(follow);
            } else if (follow == null) {
                follow = new JsonObject();
                follow.addProperty("userId", Store.str(user, "id"));
                follow.addProperty("speakerId", speakerId);
                store.list("speakerFollows").add(follow);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            return EventServer.Response.json(answer);
        });
        server.action("", request -> {
            String credential = request.param("user", "");
            String id = credential.replaceFirst("^encode_", "").replaceFirst("_.*", "");
            JsonObject person = credential.startsWith("encode_") ? store.find("users", "id", id) : null;
            if (person == null) {
                return AuthApi.refuse("No such person");
            }
            JsonObject social = store.find("socialProfiles", "userId", id);
            JsonObject data = new JsonObject();
            data.addProperty("id", id);
            data.addProperty("name", Store.str(person, "name"));
            data.addProperty("title", Store.str(person, "designation"));
            data.addProperty("company", Store.str(person, "company"));
            data.addProperty("cityName", Store.str(person, "cityName"));
            data.addProperty("countryName", Store.str(person, "countryName"));
            data.addProperty("phone", Store.str(person, "phone"));
            data.addProperty("email", Store.str(person, "email"));
            data.addProperty("about", Store.str(person, "about"));
            data.addProperty("profilepicture", server.absolute(Store.str(person, "profilePicture")));
            data.addProperty("facebookid", Store.str(social, "facebook"));
            data.addProperty("linkedinid", Store.str(social, "linkedin"));
            return AuthApi.answer(data);
        });
    }

    /** One row of the visitors list: the attendee, their check-in and their connection with me. */
    private static JsonObject visitor(EventServer server, JsonObject person, String eventId, String me) {
        Store store = server.store();
        String id = Store.str(person, "id");
        JsonObject checkIn = null;
        for (JsonElement item : store.list("checkIns")) {
            JsonObject entry = item.getAsJsonObject();
            if (Store.str(entry, "eventId").equals(eventId) && Store.str(entry, "userId").equals(id)) {
                checkIn = entry;
            }
        }
        JsonObject social = store.find("socialProfiles", "userId", id);
        JsonObject connection = ConnectionsApi.between(store, me, id);
        String relation = ConnectionsApi.relation(store, me, id);
        JsonObject location = new JsonObject();
        location.addProperty("cityName", Store.str(person, "cityName"));
        location.addProperty("countryName", Store.str(person, "countryName"));
        JsonObject row = new JsonObject();
        row.addProperty("userId", id);
        row.addProperty("name", Store.str(person, "name"));
        row.addProperty("title", Store.str(person, "designation"));
        row.addProperty("designation", Store.str(person, "designation"));
        row.addProperty("company", Store.str(person, "company"));
        row.addProperty("email", Store.str(person, "email"));
        row.addProperty("about", Store.str(person, "about"));
        row.addProperty("facebookId", Store.str(social, "facebook"));
        row.addProperty("linkedinId", Store.str(social, "linkedin"));
        row.addProperty("profilePicture", server.absolute(Store.str(person, "profilePicture")));
        row.addProperty("checkIn", checkIn == null ? "0" : Store.str(checkIn, "checkIn"));
        row.addProperty("atLocation", checkIn == null ? "0" : Store.str(checkIn, "atLocation"));
        row.addProperty("checkInTime", Store.str(checkIn, "checkInTime"));
        row.addProperty("connectStatus", id.equals(me) ? "Self" : relation == null ? "" : relation);
        row.addProperty("connectionId", Store.str(connection, "id"));
        row.add("location", location);
        return row;
    }

    /** One speaker as the list gives it, with whether the user follows them. */
    private static JsonObject speaker(EventServer server, JsonObject speaker, String userId) {
        String id = Store.str(speaker, "id");
        String title = Store.str(speaker, "title");
        String organisationName = Store.str(speaker, "organisationName");
        JsonObject organisation = new JsonObject();
        organisation.addProperty("organisationName", organisationName);
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("name", Store.str(speaker, "name"));
        row.addProperty("title", title);
        row.addProperty("location", Store.str(speaker, "city") + ", " + Store.str(speaker, "country"));
        row.addProperty("profilePicture", server.absolute(Store.str(speaker, "profilePicture")));
        row.addProperty("about", Store.str(speaker, "about"));
        row.addProperty("email", Store.str(speaker, "email"));
        row.addProperty("phone", Store.str(speaker, "phone"));
        row.addProperty("extra", organisationName.isEmpty() ? title : title + ", " + organisationName);
        row.addProperty("isFollowing", following(server.store(), userId, id) == null ? "0" : "1");
        row.add("organisation", organisation);
        return row;
    }

    private static JsonObject following(Store store, String userId, String speakerId) {
        for (JsonElement item : store.list("speakerFollows")) {
            JsonObject follow = item.getAsJsonObject();
            if (Store.str(follow, "userId").equals(userId) && Store.str(follow, "speakerId").equals(speakerId)) {
                return follow;
            }
        }
        return null;
    }

    /** The request's page ("page", from 1) of "max" rows (30 unless it says). */
    private static List<JsonObject> page(List<JsonObject> rows, EventServer.Request request) {
        int size = Math.max(1, request.intParam("max", 30));
        int from = (Math.max(1, request.intParam("page", 1)) - 1) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    private static JsonObject code(String value) {
        JsonObject status = new JsonObject();
        status.addProperty("code", value);
        return status;
    }
}
