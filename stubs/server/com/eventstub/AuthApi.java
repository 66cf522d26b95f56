// Part of the event API stand-in (see EventServer): accounts. Sign-up by name and email (an OTP is
// mailed: the stand-in keeps its mails in the "outbox" list), sign-in with the OTP or a password,
// password reset, and sign-in with a Google, Facebook or LinkedIn account. A sign-in issues a new
// token; later requests prove the user with "encode_<id>_<token>".
package com.eventstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Pattern;

final class AuthApi {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private AuthApi() {
    }

    static void register(EventServer server) {
        Store store = server.store();
        server.action("SignUp", request -> {
            String email = request.param("email_id", "").trim().toLowerCase();
            String name = request.param("name", "").trim();
            if (!EMAIL.matcher(email).matches()) {
                return refuse("Please enter a valid email id");
            }
            JsonObject user = store.find("users", "email", email);
            boolean exists = user != null;
            if (!exists) {
                if (name.isEmpty()) {
                    return refuse("Please enter your name");
                }
                user = newUser(store, email, name);
            }
            String otp = store.newOtp();
            user.addProperty("otp", otp);
            mail(store, email, "Your sign-in code", "Your OTP is " + otp);
            JsonObject data = new JsonObject();
            data.addProperty("userExists", exists ? 1 : 0);
            data.addProperty("mail_send", "otp");
            return answer(data);
        });
        server.action("OTP", request -> {
            JsonObject user = store.find("users", "email", request.param("email_id", "").trim().toLowerCase());
            String otp = Store.str(user, "otp");
            if (user == null || otp.isEmpty() || !otp.equals(request.param("password", "").trim())) {
                return refuse("The OTP is not correct");
            }
            user.remove("otp");
            return signIn(server, user);
        });
        server.action("Login", request -> {
            JsonObject user = store.find("users", "email", request.param("email_id", "").trim().toLowerCase());
            if (user == null) {
                return refuse("No account is registered with this email id");
            }
            String password = Store.str(user, "password");
            if (password.isEmpty() || !password.equals(request.param("password"))) {
                return refuse("The password is not correct");
            }
            return signIn(server, user);
        });
        server.action("password", request -> {
            String email = request.param("email_id", "").trim().toLowerCase();
            if (store.find("users", "email", email) == null) {
                return refuse("No account is registered with this email id");
            }
            mail(store, email, "Reset your password", "Open " + server.baseUrl() + "reset?email=" + email + " to choose a new password");
            JsonObject ok = new JsonObject();
            ok.addProperty("status", "1");
            return EventServer.Response.json(ok);
        });
        server.action("Gmail", request -> account(server, request.param("email_id", ""), "", ""));
        server.action("fb", request -> {
            JsonObject profile = metadata(request);
            String picture = "";
            if (profile.has("picture")) {
                picture = Store.str(profile.getAsJsonObject("picture").getAsJsonObject("data"), "url");
            }
            return account(server, Store.str(profile, "email"), Store.str(profile, "name"), picture);
        });
        server.action("li", request -> {
            JsonObject profile = metadata(request);
            String name = (Store.str(profile, "firstName") + " " + Store.str(profile, "lastName")).trim();
            return account(server, Store.str(profile, "emailAddress"), name, Store.str(profile, "pictureUrl"));
        });
    }

    /** Signs in the account a device or social sign-in vouched for, making it on its first visit. */
    private static EventServer.Response account(EventServer server, String email, String name, String picture) {
        email = email.trim().toLowerCase();
        if (!EMAIL.matcher(email).matches()) {
            return refuse("The account gave no email id");
        }
        JsonObject user = server.store().find("users", "email", email);
        if (user == null) {
            user = newUser(server.store(), email, name.isEmpty() ? email.substring(0, email.indexOf('@')) : name);
        }
        if (Store.str(user, "profilePicture").isEmpty() && !picture.isEmpty()) {
            user.addProperty("profilePicture", picture);
        }
        return signIn(server, user);
    }

    private static JsonObject metadata(EventServer.Request request) {
        try {
            return JsonParser.parseString(request.param("metadata", "{}")).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject newUser(Store store, String email, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("id", store.nextId("users"));
        user.addProperty("email", email);
        user.addProperty("name", name);
        for (String field : new String[] {"password", "company", "designation", "phone", "about", "city", "cityName",
                "country", "countryName", "placeId", "profilePicture"}) {
            user.addProperty(field, "");
        }
        user.add("attending", new JsonArray());
        store.list("users").add(user);
        return user;
    }

    private static void mail(Store store, String to, String subject, String body) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("body", body);
        store.list("outbox").add(mail);
    }

    /** Issues a new token and answers with the user as every sign-in does. */
    static EventServer.Response signIn(EventServer server, JsonObject user) {
        user.addProperty("token", server.store().newToken());
        return EventServer.Response.json(userAnswer(server, user));
    }

    /** {"status":"1","encodeuser":token,"userData":{...}}: the user as the app stores it. */
    static JsonObject userAnswer(EventServer server, JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", Store.str(user, "id"));
        data.addProperty("name", Store.str(user, "name"));
        data.addProperty("email", Store.str(user, "email"));
        data.addProperty("phone", Store.str(user, "phone"));
        data.addProperty("about", Store.str(user, "about"));
        data.addProperty("userCompany", Store.str(user, "company"));
        data.addProperty("company", Store.str(user, "company"));
        data.addProperty("designation", Store.str(user, "designation"));
        data.addProperty("title", Store.str(user, "designation"));
        data.addProperty("city", Store.str(user, "city"));
        data.addProperty("cityName", Store.str(user, "cityName"));
        data.addProperty("country", Store.str(user, "country"));
        data.addProperty("countryName", Store.str(user, "countryName"));
        data.addProperty("placeId", Store.str(user, "placeId"));
        data.addProperty("profilepicture", server.absolute(Store.str(user, "profilePicture")));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("encodeuser", Store.str(user, "token"));
        answer.add("userData", data);
        return answer;
    }

    static EventServer.Response answer(JsonObject userData) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.add("userData", userData);
        return EventServer.Response.json(answer);
    }

    /** A refusal the app shows: {"status":"0","message":...} with HTTP 200. */
    static EventServer.Response refuse(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("message", message);
        return EventServer.Response.json(answer);
    }
}
