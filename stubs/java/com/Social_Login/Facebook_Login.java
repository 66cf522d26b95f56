// Stand-in for the app's Facebook sign-in activity (com.Social_Login.Facebook_Login, built on the
// Facebook SDK, which is not here). It signs in the Facebook user signed in on the device, i.e. the
// android.accounts account of type "com.facebook.auth.login", and returns the profile the Graph API
// gives for /me?fields=id,name,first_name,last_name,email,picture:
//   resultCode 1001 + String extra "callBack" = that profile JSON;
//   1003 when nobody is signed in (or no "fblogin" request), 1002 when the profile cannot be made.
// The profile comes from the account: email = account name; name from the part before '@', id a
// number derived from the account name, unless the account carries user data "id", "name",
// "first_name", "last_name" or "picture" (a picture URL).
package com.Social_Login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook_Login extends Activity {
    static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    static final int RESULT_SIGNED_IN = 1001;
    static final int RESULT_ERROR = 1002;
    static final int RESULT_CANCELLED = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager accounts = AccountManager.get(this);
        Account[] signedIn = accounts.getAccountsByType(ACCOUNT_TYPE);
        if (!getIntent().getBooleanExtra("fblogin", false) || signedIn.length == 0) {
            setResult(RESULT_CANCELLED);
            finish();
            return;
        }
        try {
            Intent data = new Intent();
            data.putExtra("callBack", profile(accounts, signedIn[0]).toString());
            setResult(RESULT_SIGNED_IN, data);
        } catch (JSONException e) {
            setResult(RESULT_ERROR);
        }
        finish();
    }

    private static JSONObject profile(AccountManager accounts, Account account) throws JSONException {
        String email = account.name;
        int at = email.indexOf('@');
        String[] parts = (at > 0 ? email.substring(0, at) : email).split("[._\\-+ ]+", 2);
        String first = orElse(accounts.getUserData(account, "first_name"), capitalize(parts[0]));
        String last = orElse(accounts.getUserData(account, "last_name"), parts.length > 1 ? capitalize(parts[1]) : "");
        String id = orElse(accounts.getUserData(account, "id"),
                Long.toString(email.toLowerCase().hashCode() & 0xffffffffL));
        String name = orElse(accounts.getUserData(account, "name"), (first + " " + last).trim());
        String picture = orElse(accounts.getUserData(account, "picture"),
                "https://graph.facebook.com/" + id + "/picture?type=large");

        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("first_name", first);
        json.put("last_name", last);
        json.put("email", email);
        json.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
        return json;
    }

    private static String orElse(String value, String fallback) {
        return value != null ? value : fallback;
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
