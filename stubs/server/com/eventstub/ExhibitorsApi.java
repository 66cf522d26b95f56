// Part of the event API stand-in (see EventServer): an event's exhibitors and products, and the
// bookmarks users keep on exhibitors. The list is paged (page from 1, max a page), sorted by sortBy
// ("boothNo_asc,name_asc"; name otherwise), searched by name with q, and narrowed to the user's
// bookmarks (bookmarkedOnly=true) or to the exhibitors showing one product (product=<id>).
// Bookmarking ("exhibitorconnect", status=1) needs a profile with a city and a country and counts
// against a daily limit (app "bookmarkLimit", 10 unless set); status=0 removes the bookmark.
// Data: "exhibitors" [{id, eventId, name, boothNo, logo, website, cityName, countryName, about,
// products: [productId]}], "products" [{id, eventId, name}],
// "bookmarks" [{userId, exhibitorId, eventId, bookmarkedAt}].
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class ExhibitorsApi {

    private ExhibitorsApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.route("/index.php/v1/event/exhibitors/", request -> {
            if (!store.keyOk(request)) {
                return EventServer.Response.error(403, "Invalid API key");
            }
            JsonObject user = store.user(request);
            if (user == null) {
                return EventServer.Response.error(401, "Please sign in again");
            }
            String me = Store.str(user, "id");
            String query = request.param("q", "").trim().toLowerCase(Locale.ROOT);
            String product = request.param("product", "");
            boolean bookmarkedOnly = "true".equals(request.param("bookmarkedOnly"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement item : store.list("exhibitors")) {
                JsonObject exhibitor = item.getAsJsonObject();
                if (Store.str(exhibitor, "eventId").equals(request.param("id", ""))
                        && Store.str(exhibitor, "name").toLowerCase(Locale.ROOT).contains(query)
                        && (product.isEmpty() || exhibitor.getAsJsonArray("products").contains(new JsonPrimitive(product)))
                        && (!bookmarkedOnly || bookmark(store, me, Store.str(exhibitor, "id")) != null)) {
                    found.add(exhibitor);
                }
            }
            found.sort(order(request.param("sortBy", "name_asc")));
            int max = Math.max(1, request.intParam("max", 30));
            int from = (Math.max(1, request.intParam("page", 1)) - 1) * max;
            JsonArray data = new JsonArray();
            for (int i = from; i < Math.min(found.size(), from + max); i++) {
                data.add(listed(server, found.get(i), me));
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return EventServer.Response.json(answer);
        });
        server.route("/index.php/listing/products", request -> {
            if (!store.keyOk(request)) {
                return EventServer.Response.error(403, "Invalid API key");
            }
            if (store.user(request) == null) {
                return EventServer.Response.error(401, "Please sign in again");
            }
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement item : store.list("products")) {
                JsonObject product = item.getAsJsonObject();
                if (Store.str(product, "eventId").equals(request.param("event", ""))) {
                    JsonObject listed = new JsonObject();
                    listed.addProperty("id", Store.str(product, "id"));
                    listed.addProperty("name", Store.str(product, "name"));
                    listed.addProperty("exhibitor_count", String.valueOf(showing(store, Store.str(product, "id"))));
                    products.add(listed);
                }
            }
            Comparator<JsonObject> byName = Comparator.comparing(p -> Store.str(p, "name"));
            if ("count".equals(request.param("orderby"))) {
                byName = Comparator.<JsonObject>comparingInt(p -> -Integer.parseInt(Store.str(p, "exhibitor_count"))).thenComparing(byName);
            }
            products.sort(byName);
            JsonArray answer = new JsonArray();
            products.forEach(answer::add);
            return EventServer.Response.json(answer);
        });
        server.userAction("exhibitorconnect", (request, user) -> {
            JsonObject exhibitor = store.find("exhibitors", "id", request.param("exhibitor"));
            if (exhibitor == null) {
                return AuthApi.refuse("No such exhibitor");
            }
            String me = Store.str(user, "id");
            JsonObject bookmark = bookmark(store, me, Store.str(exhibitor, "id"));
            if (!"1".equals(request.param("status"))) {
                store.list("bookmarks").remove(bookmark);
            } else if (bookmark == null) {
                JsonArray missing = new JsonArray();
                for (String field : new String[] {"city", "country"}) {
                    if (Store.str(user, field + "Name").isEmpty()) {
                        missing.add(AttendApi.invalid(field, "Please complete your profile"));
                    }
                }
                if (missing.size() > 0) {
                    return AttendApi.refusal(missing);
                }
                if (store.countToday("bookmarks", "userId", me, "bookmarkedAt") >= store.appNumber("bookmarkLimit", 10)) {
                    JsonArray limit = new JsonArray();
                    limit.add(AttendApi.invalid("exceed-limit", "You have exhausted your daily limit"));
                    return AttendApi.refusal(limit);
                }
                bookmark = new JsonObject();
                bookmark.addProperty("userId", me);
                bookmark.addProperty("exhibitorId", Store.str(exhibitor, "id"));
                bookmark.addProperty("eventId", Store.str(exhibitor, "eventId"));
                bookmark.addProperty("bookmarkedAt", LocalDateTime.now().format(ConnectionsApi.TIME));
                store.list("bookmarks").add(bookmark);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            return EventServer.Response.json(answer);
        });
    }

    /** One exhibitor as the lists read it; connectStatus "1" when the user has bookmarked it. */
    private static JsonObject listed(EventServer server, JsonObject exhibitor, String userId) {
        Store store = server.store();
        JsonObject listed = new JsonObject();
        listed.addProperty("id", Store.str(exhibitor, "id"));
        listed.addProperty("name", Store.str(exhibitor, "name"));
        listed.addProperty("logo", server.absolute(Store.str(exhibitor, "logo")));
        listed.addProperty("boothNo", Store.str(exhibitor, "boothNo"));
        listed.addProperty("website", Store.str(exhibitor, "website"));
        listed.addProperty("description", Store.str(exhibitor, "about"));
        JsonObject location = new JsonObject();
        location.addProperty("cityName", Store.str(exhibitor, "cityName"));
        location.addProperty("countryName", Store.str(exhibitor, "countryName"));
        listed.add("location", location);
        List<String> names = new ArrayList<>();
        for (JsonElement id : exhibitor.getAsJsonArray("products")) {
            names.add(Store.str(store.find("products", "id", id.getAsString()), "name"));
        }
        listed.addProperty("products", String.join(", ", names));
        listed.addProperty("connectStatus", bookmark(store, userId, Store.str(exhibitor, "id")) != null ? "1" : "0");
        return listed;
    }

    /** "boothNo_asc,name_asc": fields of the exhibitor, each ascending or descending. */
    private static Comparator<JsonObject> order(String sortBy) {
        Comparator<JsonObject> order = (a, b) -> 0;
        for (String key : sortBy.split(",")) {
            String[] parts = key.trim().split("_");
            Comparator<JsonObject> by = Comparator.comparing(e -> Store.str(e, parts[0]).toLowerCase(Locale.ROOT));
            order = order.thenComparing(parts.length > 1 && parts[1].equals("desc") ? by.reversed() : by);
        }
        return order;
    }

    static JsonObject bookmark(Store store, String userId, String exhibitorId) {
        for (JsonElement item : store.list("bookmarks")) {
            JsonObject bookmark = item.getAsJsonObject();
            if (Store.str(bookmark, "userId").equals(userId) && Store.str(bookmark, "exhibitorId").equals(exhibitorId)) {
                return bookmark;
            }
        }
        return null;
    }

    /** How many exhibitors show the product. */
    private static int showing(Store store, String productId) {
        int count = 0;
        for (JsonElement item : store.list("exhibitors")) {
            if (item.getAsJsonObject().getAsJsonArray("products").contains(new JsonPrimitive(productId))) {
                count++;
            }
        }
        return count;
    }
}
