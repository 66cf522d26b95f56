// Stand-in for the account chooser of Google Play services (opened by AccountPicker's intent):
// lists the device's accounts of the allowed types from AccountManager and returns the chosen one
// with "authAccount" and "accountType" and RESULT_OK. With one account and no prompt asked for it
// returns that one at once; with none, or on back, RESULT_CANCELED. UI built in code.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        List<Account> accounts = allowedAccounts(in);
        // With no matching account this stub cancels at once and never offers to add one, unlike
        // the Play services chooser, which lets the user add an account.
        if (accounts.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (accounts.size() == 1 && !in.getBooleanExtra(AccountPicker.EXTRA_ALWAYS_PROMPT, false)) {
            choose(accounts.get(0));
            return;
        }

        Account selected = in.getParcelableExtra(AccountPicker.EXTRA_SELECTED_ACCOUNT);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView header = new TextView(this);
        String description = in.getStringExtra(AccountPicker.EXTRA_DESCRIPTION);
        header.setText(description != null ? description : "Choose an account");
        list.addView(header);
        for (final Account account : accounts) {
            Button row = new Button(this);
            row.setText(account.equals(selected) ? account.name + " \u2713" : account.name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(account);
                }
            });
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private List<Account> allowedAccounts(Intent in) {
        String[] types = in.getStringArrayExtra(AccountPicker.EXTRA_ALLOWABLE_ACCOUNT_TYPES);
        ArrayList<Account> allowable = in.getParcelableArrayListExtra(AccountPicker.EXTRA_ALLOWABLE_ACCOUNTS);
        List<Account> result = new ArrayList<>();
        for (Account account : AccountManager.get(this).getAccounts()) {
            if (types != null && !Arrays.asList(types).contains(account.type)) {
                continue;
            }
            if (allowable != null && !allowable.contains(account)) {
                continue;
            }
            result.add(account);
        }
        return result;
    }

    private void choose(Account account) {
        Intent data = new Intent();
        data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
        data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        setResult(RESULT_OK, data);
        finish();
    }
}
