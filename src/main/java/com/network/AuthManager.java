package com.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.utils.AppConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the login screen's account requests: sign-up (sends an OTP), login with email and
 * password, OTP check, password reset, and sign-in with a Google account, Facebook or LinkedIn.
 * Each is a form POST to the auth endpoint with the app's key and source, the screen, an action
 * named after the type and the Bundle's values. The answer goes to the Handler as a Message:
 * arg1 1 for a sign-up step, 212 for a reset link sent, 0 (email login or OTP), 2 (Facebook or
 * LinkedIn) or 9 (Google account) for a login, each with the answer's JSON as data "response";
 * 404 with data "msg" when the server refuses (its "message") or the request fails.
 */
public class AuthManager {

    private final Context context;
    private final Handler handler;
    private final Bundle bundle;

    public AuthManager(Context context, Handler handler, Bundle bundle) {
        this.context = context;
        this.handler = handler;
        this.bundle = bundle;
    }

    public void sendRequest(String screen, final String type) {
        String url = AppConfig.baseUrl + "index.php/v2/auth/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", context.getString(AppResources.StringIds.api_key));
        params.put("source", context.getString(AppResources.StringIds.api_user) + context.getString(AppResources.StringIds.app_id));
        params.put("euser", "1");
        params.put("Screen", screen);
        params.put("action", type);
        // Bundle values are added last. A Bundle key named key, source, euser, Screen or action
        // replaces the fixed value.
        for (String key : bundle.keySet()) {
            // getString gives null for a key holding a non-string, so such values, like null ones,
            // are skipped and never sent.
            String value = bundle.getString(key);
            if (value != null) {
                params.put(key, value);
            }
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only status "1" counts as success. Any other status, or none at all,
                        // goes to the handler as 404 with the server's message or the default
                        // text.
                        if ("1".equals(response.optString("status"))) {
                            reply(resultCode(type), "response", response.toString());
                        } else {
                            reply(404, "msg", response.optString("message", "Something went wrong. Please try again"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request also replies 404, so arg1 alone cannot tell a refusal from a
                // network error.
                reply(404, "msg", new BaseActivity().getErrorMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Matching is exact and case-sensitive, and any other type gives 0. The type must not be null,
     * because a switch on a null String throws.
     */
    private static int resultCode(String type) {
        switch (type) {
            case "SignUp":
                return 1;
            case "password":
                return 212;
            case "fb":
            case "li":
                return 2;
            case "Gmail":
                return 9;
            default:
                return 0;
        }
    }

    private void reply(int arg1, String key, String value) {
        // obtain(handler) sets the target, so sendToTarget delivers the message on the Handler's
        // thread.
        Message message = Message.obtain(handler);
        message.arg1 = arg1;
        // Each reply carries a single key, "response" or "msg", and the handler reads it by arg1.
        Bundle data = new Bundle();
        data.putString(key, value);
        message.setData(data);
        message.sendToTarget();
    }
}
