package com.baseActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.resources.AppResources;

/**
 * The base of the app's own activities: keeps the activity as {@link #context}, takes the layout's
 * toolbar as the action bar, and goes back on the home button. {@link #getErrorMessage} needs no
 * attached activity, so screens call it on a plain {@code new BaseActivity()}.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set to the activity itself in onCreate; stays null on an instance that was never created,
     * such as a plain new BaseActivity().
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View toolbar = findViewById(AppResources.ViewIds.toolbar);
        // Also false when the layout has no view with this id, since findViewById then gives null;
        // such layouts get no support action bar.
        if (toolbar instanceof Toolbar) {
            setSupportActionBar((Toolbar) toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts as back; returning true marks the tap as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The text to show for a failed request. */
    public String getErrorMessage(VolleyError error) {
        if (error instanceof NoConnectionError) {
            return "No Internet connection.";
        }
        if (error instanceof TimeoutError) {
            return "The server took too long to answer. Please try again.";
        }
        if (error instanceof AuthFailureError) {
            return "You are not allowed to do this. Please sign in again.";
        }
        if (error instanceof ServerError) {
            NetworkResponse response = error.networkResponse;
            // The response can be null; the text then reads "(error)" instead of a code such as
            // "(500)".
            return "The server could not answer (" + (response == null ? "error" : response.statusCode) + "). Please try again.";
        }
        if (error instanceof ParseError) {
            return "The server's answer could not be read.";
        }
        // Any other error type, and a null error, gets this text.
        return "Something went wrong. Please try again.";
    }
}
