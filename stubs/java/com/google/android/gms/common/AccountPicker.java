// Stand-in for Google Play services' AccountPicker (com.google.android.gms.common): the intent it
// makes opens AccountPickerActivity (also a stand-in), which picks among the device's accounts.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    /** Answered by AccountPickerActivity (registered for it in the app's manifest). */
    static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    static final String EXTRA_SELECTED_ACCOUNT = "selectedAccount";
    static final String EXTRA_ALLOWABLE_ACCOUNTS = "allowableAccounts";
    static final String EXTRA_ALLOWABLE_ACCOUNT_TYPES = "allowableAccountTypes";
    static final String EXTRA_ALWAYS_PROMPT = "alwaysPromptForAccount";
    static final String EXTRA_DESCRIPTION = "descriptionTextOverride";

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
                                                String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                                                String descriptionOverrideText, String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        // Adding a new account from the picker is not offered, so the add-account arguments are unused.
        Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
        // No package is set, so the app's own activity answers, while the real intent targets
        // Google Play services.
        intent.putExtra(EXTRA_SELECTED_ACCOUNT, selectedAccount);
        intent.putExtra(EXTRA_ALLOWABLE_ACCOUNTS, allowableAccounts);
        intent.putExtra(EXTRA_ALLOWABLE_ACCOUNT_TYPES, allowableAccountTypes);
        intent.putExtra(EXTRA_ALWAYS_PROMPT, alwaysPromptForAccount);
        intent.putExtra(EXTRA_DESCRIPTION, descriptionOverrideText);
        return intent;
    }
}
