// Part of the event API stand-in (see EventServer): the sponsors of the signed-in user's event.
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SponsorsApi {

    private SponsorsApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.action("listing:sponsor", request -> {
            String eventId = request.param("event_id", "");
            JsonArray sponsors = new JsonArray();
            for (JsonElement item : store.list("sponsors")) {
                JsonObject sponsor = item.getAsJsonObject();
                if (Store.str(sponsor, "eventId").equals(eventId)) {
                    JsonObject listed = new JsonObject();
                    listed.addProperty("title", Store.str(sponsor, "title"));
                    listed.addProperty("company", Store.str(sponsor, "company"));
                    listed.addProperty("logo", server.absolute(Store.str(sponsor, "logo")));
                    sponsors.add(listed);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", sponsors);
            return EventServer.Response.json(answer);
        });
    }
}
