// Part of the event API stand-in (see EventServer): its data, in memory, loaded from the seed file.
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.HashMap;
import java.util.Map;

public class Store {

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    /** The photos users uploaded, by file name. */
    final Map<String, byte[]> uploads = new HashMap<>();

    private Store(JsonObject data) {
        this.data = data;
    }

    static Store load(String path) throws IOException {
        JsonElement seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        return new Store(resolveDays(seed, LocalDate.now()).getAsJsonObject());
    }

    /**
     * The seed writes dates as days from today, "@day+3" or "@day-2" (optionally followed by a
     * time, "@day+0 10:30"), so that events run, start or end at the same time relative to the day the
     * stand-in starts; they become "yyyy-MM-dd" dates here.
     */
    private static JsonElement resolveDays(JsonElement element, LocalDate today) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(resolveDays(entry.getValue(), today));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveDays(array.get(i), today));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher day = DAY.matcher(element.getAsString());
            if (day.matches()) {
                return new JsonPrimitive(today.plusDays(Long.parseLong(day.group(1))) + day.group(2));
            }
        }
        return element;
    }

    private static final Pattern DAY = Pattern.compile("@day([+-]\\d+)(.*)");

    /** The app's credentials: "key", "user" (api_user) and "id" (app_id). */
    public JsonObject app() {
        return data.getAsJsonObject("app");
    }

    /** The named list, made empty the first time it is asked for. */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first object of the list whose field has the value, or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement item : list(list)) {
            JsonObject object = item.getAsJsonObject();
            if (value != null && value.equals(str(object, field))) {
                return object;
            }
        }
        return null;
    }

    /** One more than the largest numeric "id" of the list. */
    public String nextId(String list) {
        long max = 0;
        for (JsonElement item : list(list)) {
            try {
                max = Math.max(max, Long.parseLong(str(item.getAsJsonObject(), "id")));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** A six-digit one-time code. */
    public String newOtp() {
        return String.format("%06d", random.nextInt(1000000));
    }

    public String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** Whether the request carries the app's API key (as "key", "authkey" or "appkey", or in the path). */
    public boolean keyOk(EventServer.Request request) {
        String key = str(app(), "key");
        return key.equals(request.param("key")) || key.equals(request.param("authkey"))
                || key.equals(request.param("appkey")) || request.path.contains("/" + key);
    }

    /**
     * The signed-in user the request speaks for: "user" = "encode_<id>_<token>", or "user_id" with
     * "ctoken". Null when the credential does not match a user's current token.
     */
    public JsonObject user(EventServer.Request request) {
        String id = null;
        String token = null;
        String credential = request.param("user");
        if (credential != null && credential.startsWith("encode_")) {
            String rest = credential.substring("encode_".length());
            int cut = rest.indexOf('_');
            if (cut > 0) {
                id = rest.substring(0, cut);
                token = rest.substring(cut + 1);
            }
        }
        if (id == null) {
            id = request.query.get("user_id");
            token = request.query.get("ctoken");
        }
        JsonObject user = find("users", "id", id);
        if (user == null || token == null || !token.equals(str(user, "token"))) {
            return null;
        }
        return user;
    }

    /** How many items of the list the user made today: those whose time field starts with today's date. */
    public int countToday(String list, String userField, String userId, String timeField) {
        String today = LocalDate.now().toString();
        int count = 0;
        for (JsonElement item : list(list)) {
            JsonObject object = item.getAsJsonObject();
            if (str(object, userField).equals(userId) && str(object, timeField).startsWith(today)) {
                count++;
            }
        }
        return count;
    }

    /** The app's numeric setting, or the fallback when the seed gives none. */
    public int appNumber(String name, int fallback) {
        String value = str(app(), name);
        return value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    public static String str(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
