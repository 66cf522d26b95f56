// Stand-in for the LinkedIn mobile SDK: sign-in. No LinkedIn service is rebuilt; init signs in the
// LinkedIn member signed in on the device, i.e. the android.accounts account of type
// "com.linkedin.android" (none: onAuthError). The listener is called on the main thread afterwards,
// as the real SDK does when the LinkedIn app answers.
package com.linkedin.platform;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {
    static final String ACCOUNT_TYPE = "com.linkedin.android";

    private static LISessionManager instance;

    private LISession session = new LISession(null, null);

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /**
     * showGoToAppStoreDialog is ignored here; the LinkedIn SDK uses it to offer the store when its
     * app is missing.
     */
    public void init(Activity activity, final Scope scope, final AuthListener listener, boolean showGoToAppStoreDialog) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE);
        final Account account = accounts.length > 0 ? accounts[0] : null;
        session = new LISession(account, scope);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (account != null) {
                    listener.onAuthSuccess();
                } else {
                    listener.onAuthError(new LIAuthError("no LinkedIn member is signed in on this device"));
                }
            }
        });
    }

    /** The sign-in answers at once (see init), so there is no activity result to take here. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public LISession getSession() {
        return session;
    }
}
