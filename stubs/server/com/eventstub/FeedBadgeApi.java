// Part of the event API stand-in (see EventServer): the event's news feed, paged ("listing:feed"),
// and the signed-in user's registration badges for the event ("get:badge"), whose QR code and bar
// code pictures are made here from the badge id (/badges/qr/<id>.png, /badges/bar/<id>.png).
// The QR code holds the text a badge scanner reads: "Registration Badge: <id>,<holder's name>",
// the badge id starting at position 20 of the part before the first comma.
// Data: "feed" [{eventId, title, content, date, userImage, image, action: {activity, label, id}}],
// listed newest first; "badges" [{eventId, userId, badgeId}].
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

final class FeedBadgeApi {

    /** What a registration badge's text starts with: 20 characters, then the badge id. */
    static final String BADGE_PREFIX = "Registration Badge: ";

    private FeedBadgeApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.userAction("listing:feed", (request, user) -> {
            String eventId = request.param("event_id", "");
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement item : store.list("feed")) {
                if (Store.str(item.getAsJsonObject(), "eventId").equals(eventId)) {
                    items.add(item.getAsJsonObject());
                }
            }
            items.sort((a, b) -> Store.str(b, "date").compareTo(Store.str(a, "date")));
            int size = Math.max(1, request.intParam("max_result", 30));
            int page = Math.max(1, request.intParam("page", 1));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
                JsonObject item = items.get(i);
                JsonObject listed = new JsonObject();
                listed.addProperty("title", Store.str(item, "title"));
                listed.addProperty("content", Store.str(item, "content"));
                listed.addProperty("date", Store.str(item, "date"));
                listed.addProperty("user_image", server.absolute(Store.str(item, "userImage")));
                listed.addProperty("image", server.absolute(Store.str(item, "image")));
                if (item.has("action")) {
                    listed.add("action", item.get("action").deepCopy());
                }
                data.add(listed);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("next_page", page * size < items.size() ? String.valueOf(page + 1) : "");
            answer.add("data", data);
            return EventServer.Response.json(answer);
        });
        server.action("get:badge", request -> {
            JsonObject user = store.user(request);
            if (user == null || !Store.str(user, "id").equals(request.param("id"))) {
                return AuthApi.refuse("Please sign in again");
            }
            String eventId = request.param("event_id", "");
            JsonArray badges = new JsonArray();
            for (JsonElement item : store.list("badges")) {
                JsonObject badge = item.getAsJsonObject();
                if (Store.str(badge, "eventId").equals(eventId) && Store.str(badge, "userId").equals(Store.str(user, "id"))) {
                    String id = Store.str(badge, "badgeId");
                    JsonObject listed = new JsonObject();
                    listed.addProperty("badge_id", id);
                    listed.addProperty("qr_code", "badges/qr/" + id + ".png");
                    listed.addProperty("bar_code", "badges/bar/" + id + ".png");
                    badges.add(listed);
                }
            }
            JsonObject data = new JsonObject();
            data.add("badge_detail", badges);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return EventServer.Response.json(answer);
        });
        server.route("/badges/", request -> {
            String kind = request.pathPart("/badges/");
            String id = request.pathPart("/badges/" + kind + "/").replaceAll("\\.png$", "");
            JsonObject badge = store.find("badges", "badgeId", id);
            if (badge == null || !(kind.equals("qr") || kind.equals("bar"))) {
                return EventServer.Response.error(404, "No such badge");
            }
            BitMatrix matrix;
            if (kind.equals("qr")) {
                String holder = Store.str(store.find("users", "id", Store.str(badge, "userId")), "name");
                matrix = new QRCodeWriter().encode(BADGE_PREFIX + id + "," + holder, BarcodeFormat.QR_CODE, 240, 240);
            } else {
                matrix = new Code128Writer().encode(id, BarcodeFormat.CODE_128, 400, 100);
            }
            return EventServer.Response.bytes("image/png", ImagesApi.png(picture(matrix)));
        });
    }

    /** The code's modules in black on white. */
    private static BufferedImage picture(BitMatrix matrix) {
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }
}
