// Stand-in for the LinkedIn mobile SDK: API calls. Only the member's own profile
// (GET https://api.linkedin.com/v1/people/~...) is answered, built from the signed-in device
// account: id, firstName, lastName (from the part of the account name before '@', unless the
// account carries them as user data "firstName"/"lastName"; id likewise from user data "id"), emailAddress
// (the account name, when the scope has r_emailaddress), plus headline, pictureUrl,
// publicProfileUrl and location {name} when the account carries them as user data under those keys.
package com.linkedin.platform;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.utils.Scope;

import org.json.JSONException;
import org.json.JSONObject;

public class APIHelper {
    private static final String PROFILE_URL = "https://api.linkedin.com/v1/people/~";

    private static APIHelper instance;

    private APIHelper() {
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void getRequest(Context context, String url, final ApiListener listener) {
        final LISession session = LISessionManager.getInstance(context).getSession();
        JSONObject profile = null;
        String error = null;
        if (!session.isValid()) {
            error = "not signed in";
        } else if (url == null || !url.startsWith(PROFILE_URL)) {
            error = "no such resource: " + url;
        } else {
            try {
                profile = profile(AccountManager.get(context), session);
            } catch (JSONException e) {
                error = e.getMessage();
            }
        }
        final JSONObject answer = profile;
        final String failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    listener.onApiSuccess(new ApiResponse(answer));
                } else {
                    listener.onApiError(new LIApiError(failure));
                }
            }
        });
    }

    private static JSONObject profile(AccountManager accounts, LISession session) throws JSONException {
        String email = session.account.name;
        int at = email.indexOf('@');
        // Names come from the account name, not a stored profile: "jane.doe@x" gives Jane and Doe,
        // and the limit of 2 turns "a.b.c" into A and B.c.
        String[] names = (at > 0 ? email.substring(0, at) : email).split("[._\\-+ ]+", 2);
        JSONObject json = new JSONObject();
        String id = accounts.getUserData(session.account, "id");
        // Without user data "id", the id is the hex hash of the lower-cased account name, not an
        // id assigned by LinkedIn.
        json.put("id", id != null ? id : Integer.toHexString(email.toLowerCase().hashCode()));
        String first = accounts.getUserData(session.account, "firstName");
        String last = accounts.getUserData(session.account, "lastName");
        json.put("firstName", first != null ? first : capitalize(names[0]));
        json.put("lastName", last != null ? last : names.length > 1 ? capitalize(names[1]) : "");
        if (session.scope != null && session.scope.contains(Scope.R_EMAILADDRESS)) {
            json.put("emailAddress", email);
        }
        for (String key : new String[]{"headline", "pictureUrl", "publicProfileUrl"}) {
            String value = accounts.getUserData(session.account, key);
            if (value != null) {
                json.put(key, value);
            }
        }
        String location = accounts.getUserData(session.account, "location");
        if (location != null) {
            json.put("location", new JSONObject().put("name", location));
        }
        return json;
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
