// Stand-in for the LinkedIn mobile SDK: the signed-in member's session (the device account that
// signed in and the scope it granted).
package com.linkedin.platform;

import android.accounts.Account;

import com.linkedin.platform.utils.Scope;

public class LISession {
    final Account account;
    final Scope scope;

    LISession(Account account, Scope scope) {
        this.account = account;
        this.scope = scope;
    }

    /**
     * Valid whenever an account is set; no access token or its expiry is checked, as the LinkedIn
     * SDK does.
     */
    public boolean isValid() {
        return account != null;
    }
}
