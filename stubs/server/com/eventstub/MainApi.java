// Part of the event API stand-in (see EventServer): what the main screen reaches outside the API.
// The store's version check ("api/market?app=<package>": the version the store offers, the app's
// "latestVersion") and the page of the app's web-link tab ("site/app": the app's events).
package com.eventstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class MainApi {

    /** The one app the store lists. */
    static final String PACKAGE = "com.event.app";

    private MainApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.route("/api/market", request -> {
            if (!PACKAGE.equals(request.param("app"))) {
                return EventServer.Response.error(404, "No such app");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("version", Store.str(store.app(), "latestVersion"));
            return EventServer.Response.json(answer);
        });
        server.route("/site/app", request -> {
            StringBuilder page = new StringBuilder("<html><head><title>Our events</title></head><body><h1>Our events</h1><ul>");
            for (JsonElement item : store.list("events")) {
                JsonObject event = item.getAsJsonObject();
                if (Store.str(event, "appId").equals(Store.str(store.app(), "id"))) {
                    page.append("<li>").append(escape(Store.str(event, "name"))).append(", ")
                            .append(escape(Store.str(event, "city"))).append("</li>");
                }
            }
            page.append("</ul></body></html>");
            return EventServer.Response.bytes("text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
