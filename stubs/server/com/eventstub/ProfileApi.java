// Part of the event API stand-in (see EventServer): the user's profile. Saving the details (the
// place id chosen from the place suggestions sets the city and country), fetching them again, the
// profile photo upload (kept in store.uploads, served back by ImagesApi), and the two outside
// look-ups the profile form makes: the designation list (a CDN file) and place autocomplete
// (Google Places), both answered from the seed's "designations" and "cities".
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class ProfileApi {

    private ProfileApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.userAction("Update_Details", (request, user) -> {
            String placeId = request.param("place_id", "");
            JsonObject city = placeId.isEmpty() ? null : store.find("cities", "placeId", placeId);
            if (!placeId.isEmpty() && city == null) {
                return AuthApi.refuse("Please choose your city from the suggestions");
            }
            for (String field : new String[] {"name", "phone", "company", "designation", "about"}) {
                String value = request.param(field);
                if (value != null) {
                    user.addProperty(field, value.trim());
                }
            }
            if (city != null) {
                user.addProperty("placeId", placeId);
                for (String field : new String[] {"city", "cityName", "country", "countryName"}) {
                    user.addProperty(field, Store.str(city, field));
                }
            }
            return EventServer.Response.json(AuthApi.userAnswer(server, user));
        });
        // The profile form fetches the signed-in user again with the sign-up form's action.
        server.userAction("signup", (request, user) -> {
            return EventServer.Response.json(AuthApi.userAnswer(server, user));
        });
        server.userAction("photo_upload", (request, user) -> {
            byte[] photo = request.files.get("image");
            if (photo == null || photo.length == 0) {
                return AuthApi.refuse("Please choose a photo");
            }
            String name = "photo-" + Store.str(user, "id") + "-" + (store.uploads.size() + 1) + ".jpg";
            store.uploads.put(name, photo);
            user.addProperty("profilePicture", "uploads/" + name);
            JsonObject data = new JsonObject();
            data.addProperty("profilepicture", server.absolute("uploads/" + name));
            return AuthApi.answer(data);
        });
        server.route("/json/designation.json", request -> {
            JsonArray designations = new JsonArray();
            for (JsonElement item : store.list("designations")) {
                designations.add(item.deepCopy());
            }
            return EventServer.Response.json(designations);
        });
        // Each prediction here carries only description and place_id, while Google Places also
        // returns fields such as terms, matched_substrings and structured_formatting.
        server.route("/maps/api/place/autocomplete/json", request -> {
            String input = request.param("input", "").trim().toLowerCase(Locale.ROOT);
            JsonArray predictions = new JsonArray();
            for (JsonElement item : store.list("cities")) {
                JsonObject city = item.getAsJsonObject();
                if (!input.isEmpty() && Store.str(city, "description").toLowerCase(Locale.ROOT).contains(input)) {
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("description", Store.str(city, "description"));
                    prediction.addProperty("place_id", Store.str(city, "placeId"));
                    predictions.add(prediction);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
            answer.add("predictions", predictions);
            return EventServer.Response.json(answer);
        });
    }
}
