/*
 * Loads the event's sponsors from a listing endpoint and shows them in a RecyclerView with
 * pull-to-refresh. onCreateView builds the views once and calls fetchSponsors, which builds the
 * URL, shows the progress bar and passes the URL to fetchFromUrl. The Volley success listener
 * turns each item of the data array into a Sponsor and appends it to the sponsors list that the
 * adapter was built on. onRefresh clears that shared list before fetching, and retryLoad fetches
 * again from the problem view or a Snackbar action. Failures stop loading and show either the
 * default message or an indefinite Snackbar with text from BaseActivity.getErrorMessage.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.model.Sponsor;
import com.model.SponsorsAdapter;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private   String url;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SponsorsAdapter sponsorAdapter;
    private View problemView;
    private SwipeRefreshLayout swipeRefresh;
    private CoordinatorLayout coordinatorLayout;
    /**
     * The same list instance is given to SponsorsAdapter, so adding to it or clearing it changes
     * what the adapter shows once it is notified or set again.
     */
    private List<Sponsor> sponsors = new ArrayList<>();
    private TextView defaultMessage;
    /**
     * responseText and jsonResponse hold the latest decoded body and parsed object between the
     * steps of onResponse; each response overwrites both.
     */
    String responseText;
    JSONObject jsonResponse;
    private Toolbar toolbar;
    private String userKey;
    private String userAgent;

    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first inflated view is kept and returned again, so a recreated view shows the
        // sponsors already loaded without another request.
        if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        }
        rootView = inflater.inflate(AppResources.LayoutIds.sponsors, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(AppResources.ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        toolbar = (Toolbar) rootView.findViewById(AppResources.ViewIds.toolbar);
        // The cast requires the hosting activity to be MainActivity, whose sponsorsTitle field
        // supplies the toolbar title.
        toolbar.setTitle(((MainActivity)getActivity()).sponsorsTitle);
        defaultMessage = (TextView)rootView.findViewById(AppResources.ViewIds.defualt_message);
        problemView = rootView.findViewById(AppResources.ViewIds.con_problem_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(AppResources.ViewIds.refresh_layout);
        swipeRefresh.setColorSchemeResources(AppResources.ColorIds.colorPrimary, AppResources.ColorIds.grey_dark);
        userKey = AppController.getInstance().buildParamString("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(AppResources.ViewIds.coordinatorLayout);
        swipeRefresh.setOnRefreshListener(this);
        progressBar = (ProgressBar) rootView.findViewById(AppResources.ViewIds.progress_bar);
        // The adapter is created here but attached to recyclerView only after a response that has
        // at least one sponsor.
        sponsorAdapter = new SponsorsAdapter(getContext(),sponsors);
        // The response arrives later on the main thread, so the problem view listener below is in
        // place before any response is handled.
        fetchSponsors();
        problemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });

        return rootView;
    }

    private void fetchSponsors() {
        url = AppConfig.baseUrl + "index.php/v2/listing?type=sponsor&key="+this.getString(AppResources.StringIds.api_key)+"&keyuser="+this.getString(AppResources.StringIds.api_user)+userKey;
        Log.e("Sponsor api ",url);

        // The progress bar is not shown during a swipe refresh, so only one loading indicator
        // appears at a time.
        if (progressBar.getVisibility() == View.GONE && !swipeRefresh.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Online, any cached entry for this URL is removed first. Offline, the same request is
        // queued with the cache left as it is.
        if (NetworkUtils.isNetworkAvailable(getContext())) {

            // Drop any cached copy so the request goes to the network
            try {

                if (AppController.getInstance().getRequestQueue().getCache().get(url) != null)
                    AppController.getInstance().getRequestQueue().getCache().remove(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            fetchFromUrl(url);

        }else {
            fetchFromUrl(url);
        }
    }

    private void fetchFromUrl(String url){

        // Queues a GET carrying only a User-Agent header. The success listener decodes the body,
        // parses it and appends each data entry to sponsors. The error listener stops both loading
        // indicators and reports the error.
        CachingRequest request = new CachingRequest(Request.Method.GET,url, 0L, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                // A null response leaves the screen unchanged.
                if(response != null) {
                    try {
                        // If decoding fails, responseText is emptied, so no older text is parsed
                        // below.
                        responseText = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        responseText = "";
                    }

                    try {
                        // If parsing fails, jsonResponse is an empty object, so reading data
                        // below throws JSONException rather than reusing an older response.
                        jsonResponse = new JSONObject(responseText);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonResponse = new JSONObject();
                    }

                    try {

                        // Each entry must be an object with company, title and logo strings. A
                        // missing key throws JSONException, which ends the loop; entries added
                        // before it stay in sponsors.
                        JSONArray array = jsonResponse.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            Sponsor sponsor = new Sponsor();
                            sponsor.setCompany(jsonObject.getString("company"));
                            sponsor.setTitle(jsonObject.getString("title"));
                            sponsor.setLogo(jsonObject.getString("logo"));
                            sponsors.add(sponsor);
                        }

                        // With no entries, loading stops and the default message reads coming soon
                        // in place of a list.
                        if(sponsors.size() == 0){

                            if(progressBar.getVisibility() == View.VISIBLE){
                                progressBar.setVisibility(View.GONE);
                            }
                            swipeRefresh.setRefreshing(false);

                            if(defaultMessage.getVisibility() == View.GONE){
                                defaultMessage.setVisibility(View.VISIBLE);
                            }

                            defaultMessage.setText("coming soon");
                        }
                        else {
                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }
                            // The adapter is set again on every non-empty response, which also
                            // shows rows appended to the shared list.
                            recyclerView.setAdapter(sponsorAdapter);
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }

                            if (recyclerView.getVisibility() == View.GONE) {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A data array that cannot be read stops both indicators and shows the
                        // parse error in a Snackbar that stays until dismissed.
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        Snackbar.make(coordinatorLayout, new BaseActivity().getErrorMessage(new ParseError(e)), Snackbar.LENGTH_INDEFINITE).show();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                swipeRefresh.setRefreshing(false);
                BaseActivity activity = new BaseActivity();
                // The message is built before the branch below, because both Snackbar paths use
                // it.
                String message = activity.getErrorMessage(error);

                // Offline with nothing listed the default message is shown; otherwise the
                // existing list stays and the error message appears in a Snackbar.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    if (sponsors.size() == 0) {

                        if (recyclerView.getVisibility() == View.VISIBLE) {
                            recyclerView.setVisibility(View.GONE);
                        }
                        if (defaultMessage.getVisibility() == View.GONE) {
                            defaultMessage.setVisibility(View.VISIBLE);
                        }
                    }else {

                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE).show();
                    }
                } else {
                    Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE).show();
                }

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", userAgent);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }
    /**
     * Unlike onRefresh, this does not clear sponsors, so a successful load adds its entries after
     * any already listed. Offline, an indefinite Snackbar offers a Retry action that calls
     * retryLoad again, and the refresh spinner is stopped.
     */
    public void retryLoad(){

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if(problemView.getVisibility() == View.VISIBLE){
                problemView.setVisibility(View.GONE);
            }
            if(recyclerView.getVisibility() == View.GONE){
                recyclerView.setVisibility(View.VISIBLE);
            }
            fetchSponsors();

        } else {

            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad();
                }
            }).show();

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

        }

    }



    @Override
    public void onRefresh() {
        // Online, the shared list is emptied and the RecyclerView hidden until a non-empty
        // response shows it again. Offline, the Snackbar's Retry action calls onRefresh again.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // The list the adapter shares is cleared and the adapter told, so the refreshed response does
            // not append onto the old sponsors.
            sponsors.clear();
            sponsorAdapter.notifyDataSetChanged();
            if(recyclerView.getVisibility() == View.VISIBLE){
                recyclerView.setVisibility(View.GONE);
            }

            fetchSponsors();

        } else {
            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            }).show();

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

        }
    }

    @Override
    public void onResume() {
        // The tracked screen name is the resolved package name followed by ",Sponsors".
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc")+","+"Sponsors");
        super.onResume();
    }

}
