// Part of the event API stand-in (see EventServer): the app's events and their tabs, and an event's
// details (basic data, venue, organiser, floor plans).
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class EventsApi {

    private EventsApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.route("/index.php/v2/app_events", request -> {
            if (!store.keyOk(request)) {
                return EventServer.Response.error(403, "Invalid API key");
            }
            JsonArray events = new JsonArray();
            for (JsonElement item : store.list("events")) {
                JsonObject event = item.getAsJsonObject();
                if (Store.str(event, "appId").equals(request.param("appid"))) {
                    events.add(listed(server, event));
                }
            }
            JsonArray tabs = new JsonArray();
            for (JsonElement item : store.app().getAsJsonArray("tabs")) {
                JsonArray tab = item.getAsJsonArray().deepCopy();
                tab.set(1, new com.google.gson.JsonPrimitive(server.absolute(tab.get(1).getAsString())));
                tabs.add(tab);
            }
            JsonObject answer = new JsonObject();
            answer.add("events", events);
            answer.add("tabs", tabs);
            return EventServer.Response.json(answer);
        });
        server.route("/index.php/v1/event/detail/", request -> {
            if (!store.keyOk(request)) {
                return EventServer.Response.error(403, "Invalid API key");
            }
            JsonObject event = store.find("events", "id", request.param("id"));
            if (event == null) {
                return EventServer.Response.error(404, "No such event");
            }
            String include = "," + request.param("include", "") + ",";
            JsonObject data = new JsonObject();
            if (include.contains(",basic,")) {
                data.add("basic", basic(server, event));
            }
            if (include.contains(",location,")) {
                data.add("location", venue(event));
            }
            if (include.contains(",organizer,")) {
                data.add("organizer", organiser(event));
            }
            if (include.contains(",floorPlan,")) {
                JsonArray plans = new JsonArray();
                for (JsonElement item : event.getAsJsonArray("floorPlans")) {
                    JsonObject plan = new JsonObject();
                    plan.addProperty("title", Store.str(item.getAsJsonObject(), "name"));
                    plan.addProperty("url", server.absolute(Store.str(item.getAsJsonObject(), "image")));
                    plans.add(plan);
                }
                data.add("floorPlan", plans);
            }
            for (java.util.Map.Entry<String, DetailSection> section : SECTIONS.entrySet()) {
                if (include.contains("," + section.getKey() + ",")) {
                    data.add(section.getKey(), section.getValue().build(server, event, request));
                }
            }
            JsonObject status = new JsonObject();
            status.addProperty("code", 200);
            JsonObject answer = new JsonObject();
            answer.add("status", status);
            answer.add("data", data);
            return EventServer.Response.json(answer);
        });
    }

    /** A further part of an event's details that another area of the API answers (e.g. "schedule"). */
    interface DetailSection {
        JsonElement build(EventServer server, JsonObject event, EventServer.Request request) throws Exception;
    }

    private static final java.util.Map<String, DetailSection> SECTIONS = new java.util.LinkedHashMap<>();

    static void section(String name, DetailSection section) {
        SECTIONS.put(name, section);
    }

    private static JsonObject listed(EventServer server, JsonObject event) {
        JsonObject listed = new JsonObject();
        listed.addProperty("event_id", Store.str(event, "id"));
        listed.addProperty("event_name", Store.str(event, "name"));
        listed.addProperty("event_privacy", Store.str(event, "privacy"));
        listed.addProperty("event_country", Store.str(event, "country"));
        listed.addProperty("event_city", Store.str(event, "city"));
        listed.addProperty("edition_id", Store.str(event, "editionId"));
        listed.addProperty("wrapper_two_by_one", server.absolute(Store.str(event, "wrapper")));
        listed.addProperty("event_wrapper_image", server.absolute(Store.str(event, "logo")));
        listed.addProperty("event_start_date", Store.str(event, "startDate"));
        listed.addProperty("event_end_date", Store.str(event, "endDate"));
        return listed;
    }

    private static JsonObject basic(EventServer server, JsonObject event) {
        JsonObject basic = new JsonObject();
        basic.addProperty("id", Store.str(event, "id"));
        basic.addProperty("name", Store.str(event, "name"));
        basic.addProperty("shortName", Store.str(event, "shortName"));
        basic.addProperty("startDate", Store.str(event, "startDate"));
        basic.addProperty("endDate", Store.str(event, "endDate"));
        basic.addProperty("eventEdition", Store.str(event, "editionId"));
        basic.addProperty("wrapper", server.absolute(Store.str(event, "logo")));
        basic.addProperty("wrapper_two_by_one", server.absolute(Store.str(event, "wrapper")));
        basic.addProperty("description", Store.str(event, "description"));
        basic.addProperty("securityCode", Store.str(event, "securityCode"));
        return basic;
    }

    private static JsonObject venue(JsonObject event) {
        JsonObject venue = event.getAsJsonObject("venue");
        JsonObject location = new JsonObject();
        location.addProperty("venueName", Store.str(venue, "name"));
        location.addProperty("venueAddress", Store.str(venue, "address"));
        location.addProperty("cityName", Store.str(event, "city"));
        location.addProperty("countryName", Store.str(event, "country"));
        String lat = Store.str(venue, "lat");
        location.addProperty("geoCoordinate", lat.isEmpty() ? "" : lat + "," + Store.str(venue, "lng"));
        return location;
    }

    private static JsonObject organiser(JsonObject event) {
        JsonObject source = event.getAsJsonObject("organiser");
        JsonObject organiser = new JsonObject();
        organiser.addProperty("id", Store.str(event, "id"));
        organiser.addProperty("name", Store.str(source, "name"));
        organiser.addProperty("address", Store.str(source, "address"));
        organiser.addProperty("cityName", Store.str(event, "city"));
        organiser.addProperty("countryName", Store.str(event, "country"));
        organiser.addProperty("email", Store.str(source, "email"));
        organiser.addProperty("phone", Store.str(source, "phone"));
        return organiser;
    }
}
