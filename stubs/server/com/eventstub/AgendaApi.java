// Part of the event API stand-in (see EventServer): an event's agenda, the "schedule" part of the
// event details, with each session's reminder and rating as the signed-in user set them; and the
// "agenda_follow" action that sets, changes or removes a reminder (alert_time, or status=2) or rates
// a session that is over (rating).
// Data: "sessions" [{id, eventId, title, description, sessionName, day ("Day 1"), date, start and
// end ("hh:mm AM/PM"; "@now-60" = minutes from the server's start, kept within that day), location,
// room, roomId, floorId, color, hashTag, enoNo, speakers: [ids of the event's "speakers"]}],
// "agendaFollows" [{userId, sessionId, status "1"|"0", alertTime, setBefore, rating}].
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class AgendaApi {

    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    private AgendaApi() {
    }

    static void register(EventServer server) {
        resolveNow(server.store());
        EventsApi.section("schedule", (srv, event, request) -> {
            Store store = srv.store();
            JsonObject user = store.user(request);
            List<JsonObject> sessions = new ArrayList<>();
            for (JsonElement item : store.list("sessions")) {
                if (Store.str(item.getAsJsonObject(), "eventId").equals(Store.str(event, "id"))) {
                    sessions.add(item.getAsJsonObject());
                }
            }
            sessions.sort(Comparator.comparing(AgendaApi::start));
            JsonArray schedule = new JsonArray();
            for (JsonObject session : sessions) {
                schedule.add(listed(srv, store, session, user));
            }
            return schedule;
        });
        Store store = server.store();
        server.userAction("agenda_follow", (request, user) -> {
            String entity = request.param("entity", "");
            JsonObject session = entity.startsWith("agenda_")
                    ? store.find("sessions", "id", entity.substring("agenda_".length())) : null;
            if (session == null) {
                return AuthApi.refuse("No such session");
            }
            JsonObject follow = follow(store, Store.str(user, "id"), Store.str(session, "id"), true);
            if (request.param("rating") != null) {
                if (LocalDateTime.now().isBefore(end(session))) {
                    return AuthApi.refuse("This session is not completed");
                }
                float rating;
                try {
                    rating = Float.parseFloat(request.param("rating"));
                } catch (NumberFormatException e) {
                    rating = 0;
                }
                if (rating < 1 || rating > 5) {
                    return AuthApi.refuse("Please rate the session from 1 to 5");
                }
                follow.addProperty("rating", request.param("rating"));
            } else if ("2".equals(request.param("status"))) {
                follow.addProperty("status", "0");
                follow.addProperty("alertTime", "");
                follow.addProperty("setBefore", "");
            } else if (request.param("alert_time") != null) {
                LocalDateTime alert;
                try {
                    alert = LocalDateTime.parse(request.param("alert_time"), ConnectionsApi.TIME);
                } catch (DateTimeParseException e) {
                    return AuthApi.refuse("Invalid alert time");
                }
                if (!alert.isBefore(start(session))) {
                    return AuthApi.refuse("Set alert before session start");
                }
                follow.addProperty("status", "1");
                follow.addProperty("alertTime", request.param("alert_time"));
                follow.addProperty("setBefore", String.valueOf(Duration.between(alert, start(session)).toMinutes()));
            } else {
                return AuthApi.refuse("Nothing to change");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            return EventServer.Response.json(answer);
        });
    }

    private static JsonObject listed(EventServer server, Store store, JsonObject session, JsonObject user) {
        JsonObject listed = new JsonObject();
        for (String field : new String[] {"id", "eventId", "title", "description", "sessionName", "date", "color",
                "enoNo", "hashTag"}) {
            listed.addProperty(field, Store.str(session, field));
        }
        listed.addProperty("Start_time", Store.str(session, "start"));
        listed.addProperty("end_time", Store.str(session, "end"));
        listed.addProperty("days", Store.str(session, "day"));
        listed.addProperty("type", "session");
        JsonObject venue = new JsonObject();
        for (String field : new String[] {"location", "room", "roomId", "floorId"}) {
            venue.addProperty(field, Store.str(session, field));
        }
        listed.add("venue", venue);
        JsonArray delegates = new JsonArray();
        if (session.has("speakers")) {
            for (JsonElement speaker : session.getAsJsonArray("speakers")) {
                delegates.add(delegate(server, store, speaker.getAsString()));
            }
        }
        listed.add("delegate", delegates);
        JsonObject follow = user == null ? null : follow(store, Store.str(user, "id"), Store.str(session, "id"), false);
        JsonObject shown = new JsonObject();
        shown.addProperty("status", follow == null ? "0" : Store.str(follow, "status"));
        shown.addProperty("setBefore", Store.str(follow, "setBefore"));
        shown.addProperty("alertTime", Store.str(follow, "alertTime"));
        shown.addProperty("rating", Store.str(follow, "rating"));
        listed.add("follow", shown);
        return listed;
    }

    /** A speaker of the event's "speakers" list, named by its id. */
    private static JsonObject delegate(EventServer server, Store store, String speakerId) {
        JsonObject delegate = new JsonObject();
        JsonObject listed = store.find("speakers", "id", speakerId);
        delegate.addProperty("id", speakerId);
        delegate.addProperty("name", Store.str(listed, "name"));
        delegate.addProperty("title", first(listed, "title", "designation"));
        delegate.addProperty("company", first(listed, "company", "organisationName"));
        delegate.addProperty("image", server.absolute(first(listed, "image", "profilePicture")));
        return delegate;
    }

    private static String first(JsonObject object, String... fields) {
        for (String field : fields) {
            if (!Store.str(object, field).isEmpty()) {
                return Store.str(object, field);
            }
        }
        return "";
    }

    /** The user's reminder and rating of the session; made (as none) when asked to. */
    private static JsonObject follow(Store store, String userId, String sessionId, boolean make) {
        for (JsonElement item : store.list("agendaFollows")) {
            JsonObject follow = item.getAsJsonObject();
            if (Store.str(follow, "userId").equals(userId) && Store.str(follow, "sessionId").equals(sessionId)) {
                return follow;
            }
        }
        if (!make) {
            return null;
        }
        JsonObject follow = new JsonObject();
        follow.addProperty("userId", userId);
        follow.addProperty("sessionId", sessionId);
        follow.addProperty("status", "0");
        store.list("agendaFollows").add(follow);
        return follow;
    }

    static LocalDateTime start(JsonObject session) {
        return at(session, "start");
    }

    static LocalDateTime end(JsonObject session) {
        return at(session, "end");
    }

    private static LocalDateTime at(JsonObject session, String field) {
        return LocalDate.parse(Store.str(session, "date")).atTime(LocalTime.parse(Store.str(session, field), CLOCK));
    }

    /** Times written "@now-60" / "@now+60" become that many minutes from now, kept within the session's day. */
    private static void resolveNow(Store store) {
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement item : store.list("sessions")) {
            JsonObject session = item.getAsJsonObject();
            for (String field : new String[] {"start", "end"}) {
                String value = Store.str(session, field);
                if (value.startsWith("@now")) {
                    LocalDateTime time = now.plusMinutes(Long.parseLong(value.substring(4).replace("+", "")));
                    LocalDate day = LocalDate.parse(Store.str(session, "date"));
                    LocalTime clock = time.toLocalDate().isBefore(day) ? LocalTime.MIN
                            : time.toLocalDate().isAfter(day) ? LocalTime.of(23, 59) : time.toLocalTime();
                    session.addProperty(field, clock.format(CLOCK));
                }
            }
        }
    }
}
