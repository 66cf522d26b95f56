/*
 * Shows a paged list of event exhibitors loaded from a JSON API, with text search,
 * pull-to-refresh, load-on-scroll paging and a per-row bookmark toggle. The default listing goes
 * through loadExhibitors and fetchExhibitors, and searches go through searchExhibitors; both parse
 * the body with Gson into ExhibitorListResponse and hand it to showResults. showResults appends
 * rows to the exhibitors list, which the adapter reads as its own data. The fields pageNumber,
 * searchText, hasMorePages, reachedEnd and loadFailed tie the scroll listener to the loaders:
 * onScroll records whether the last row is visible, and onScrollStateChanged, once scrolling
 * stops, asks for the next page from whichever loader matches searchText. Tapping a row opens
 * VBCard for a result, and a result flagged request_sent reloads the list from page one.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.DataHelper;
import com.activity.MainActivity;
import com.activity.VBCard;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.network.JsonObjectRequest;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.model.ExhibitorListResponse;
import com.model.ExhibitorModel;
import com.model.SpeakerAndVisitorModel;
import com.model.User;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.utils.AppConfig;
import com.utils.Logger;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pull-to-refresh, list scrolling and row taps; onCreateView
 * registers it for all three, so each callback can reach the views and paging fields held here.
 */
public class ExhibitorListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
   /**
    * The Runnable posted by showResults reads this field, not its own parameter, when it builds
    * rows.
    */
   ExhibitorListResponse response;
    // Initialize the assets....
    private RelativeLayout mainView, loadingBar;
    private TextView defaultMessage, noDataText;
    private SwipeRefreshLayout refreshLayout;
    private List<ExhibitorModel> exhibitors;
    private String requestUrl;
    private View rootView;
    private View loadingFooter,noDataFooter;
    private ListView listView;
    private ExhibitorAdapter adapter;
    /**
     * pageNumber starts at 1. A search, the clear button and onRefresh each set it back to 1, and
     * each paging step triggered by scrolling raises it by one. scrollState keeps the last state
     * passed to onScrollStateChanged.
     */
    private int pageNumber = 1, scrollState;
    /**
     * hasMorePages is set true only when a page returns at least 30 rows, and is cleared just
     * before each next-page request so one idle scroll cannot queue a second request. reachedEnd
     * comes from onScroll. loadFailed is set by request errors, parse errors and an empty later
     * page, is cleared when a page brings rows, and blocks paging while it is true.
     */
    private boolean hasMorePages, reachedEnd, loadFailed;
    private View connectionProblemView;
    private EditText searchField;
    private ImageView clearButton;

    /**
     * An empty searchText means paging uses the default listing URL; a non-empty one means paging
     * builds search URLs. authParam is appended to every listing and search URL.
     */
    private String searchText = "", authQuery, authParam, userAgent,eventId;
    private User currentUser;

    // Response body received from the API....
    String responseBody = null;

    // Response object received from the API....
    NetworkResponse lastNetworkResponse = null;

    /**
     * Builds the view hierarchy, listeners and adapter only on the first call and caches the
     * result in rootView. Later calls remove the cached view from the container and return it
     * again, so the loaded rows, paging state and listeners carry over.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            rootView = inflater.inflate(AppResources.LayoutIds.exhibitors, container, false);
            // The list is created before the adapter because the adapter keeps this same list
            // object. Rows that showResults appends become visible after notifyDataSetChanged,
            // with no copying.
            exhibitors = new ArrayList<>();

            // Initialize the views...
            mainView = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.main_view);
            connectionProblemView = rootView.findViewById(AppResources.ViewIds.con_problem_view);
            clearButton = (ImageView) rootView.findViewById(AppResources.ViewIds.clearable_button_clear);

            defaultMessage = (TextView) rootView.findViewById(AppResources.ViewIds.defualt_message);

            // Hook the swipe refresh layout...
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.ViewIds.refresh_layout);
            refreshLayout.setColorSchemeResources(AppResources.ColorIds.colorPrimary, AppResources.ColorIds.grey_dark);

            // Initialize the controller...
            authQuery = AppController.getInstance().buildQueryString("abc");
            // Both values are built once per view creation and reused in every request; userAgent
            // becomes the User-Agent header in getHeaders.
            authParam = AppController.getInstance().buildParamString("abc");
            userAgent = AppController.getInstance().buildUserAgent("abc");

            // Hook the views...
            listView = (ListView) rootView.findViewById(AppResources.ViewIds.speaker_and_visitor_list);
            loadingBar = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.loading_bar_inspeaker);
            // Inflated with no parent so it can be added to and removed from the list as a footer
            // any number of times.
            loadingFooter = View.inflate(getActivity(), AppResources.LayoutIds.view_footerloading, null);

            noDataFooter = View.inflate(getActivity(), AppResources.LayoutIds.view_footernodata, null);
            noDataText = (TextView) noDataFooter.findViewById(AppResources.ViewIds.no_data_footer_txt);
            searchField = (EditText) rootView.findViewById(AppResources.ViewIds.search_exhibitors);
            // The adapter gets the fragment's exhibitors list by reference, so clearing or
            // appending here changes what the adapter reports.
            adapter = new ExhibitorAdapter(getContext(), AppResources.LayoutIds.exhibitors_row, exhibitors, this);
            // currentUser is dereferenced right away and again in every URL builder, so a stored
            // user must exist before this view is created.
            currentUser = AppController.getInstance().loadUser();

            eventId=currentUser.getEventId();
            System.out.println("It is in exhibitors");
            listView.setTextFilterEnabled(true);

            // Attach the adapter to the list view...
            listView.setAdapter(adapter);
            // The loading footer is added after setAdapter. showResults removes it when rows
            // arrive, the error listener when a request fails, and onScrollStateChanged adds it
            // again while the next page loads.
            listView.addFooterView(loadingFooter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);

            //Search Exhibitors
          searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                // Runs a search only for the search, next and done editor actions, and only when a
                // network is available. Returning false in every case leaves the action to the
                // editor's default handling as well.
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {

                        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                actionId == EditorInfo.IME_ACTION_NEXT ||
                                actionId == EditorInfo.IME_ACTION_DONE) {
                            // The loading bar is shown and the list hidden until showResults or an
                            // error listener changes them again.
                            if (loadingBar.getVisibility() == View.GONE) {
                                loadingBar.setVisibility(View.VISIBLE);
                            }

                            if (mainView.getVisibility() == View.GONE) {
                                mainView.setVisibility(View.VISIBLE);
                            }
                            listView.setVisibility(View.GONE);
                            System.out.println("search in");
                            // Page 1 and an empty list make the search results replace the current
                            // rows rather than being appended after them. The adapter is not
                            // notified here; the list stays hidden until showResults calls
                            // notifyDataSetChanged.
                            pageNumber = 1;
                            exhibitors.clear();
                            searchText = searchField.getText().toString();


                            // Trailing spaces are dropped and each other space becomes '+' for
                            // the query string. For example, "acme tools " gives "acme+tools".
                            if (searchText.endsWith(" ")) {
                                searchText = searchText.trim().replace(" ", "+");
                            } else {
                                searchText = searchText.replace(" ", "+");
                            }
                            System.out.println("search text" + searchText);

                            // In search URLs the max parameter takes AppConfig.pageSize, not the 30
                            // used by the default listing. showResults still decides whether more
                            // pages exist by comparing against 30.
                            requestUrl = AppConfig.baseUrl + "index.php/v1/event/exhibitors/" + getString(AppResources.StringIds.api_key) +
                                    "?id=" + eventId + "&user=" + currentUser.getUserId() + "&q=" + Uri.encode(searchText, "+") + "&page=" + pageNumber + "&max=" + AppConfig.pageSize + authParam;

                            System.out.println("search api" + requestUrl);
                            // An empty field still sends a search with an empty q. Because
                            // searchText is then empty, the next scroll-triggered page goes to
                            // loadExhibitors and the default listing with pageNumber 2.
                            searchExhibitors(requestUrl);
                        }
                    } else {
                        Toast.makeText(getContext(), "Please check your network setting!! ", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            });
            // Requests page 1 of the default listing as soon as the views and the list listeners
            // are set up.
            loadExhibitors();
            // Reruns the search with whatever text the field now holds, using the same page reset
            // and URL form as the editor action, then hides the keyboard. The getActivity cast
            // means the host activity must be a MainActivity.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        if (loadingBar.getVisibility() == View.GONE) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }

                        if (mainView.getVisibility() == View.GONE) {
                            mainView.setVisibility(View.VISIBLE);
                        }

                        listView.setVisibility(View.GONE);
                        System.out.println("search in");
                        pageNumber = 1;
                        exhibitors.clear();
                        searchText = searchField.getText().toString();

                        // Unlike the editor action, this path replaces spaces without trimming, so
                        // "acme tools " becomes "acme+tools+".
                        searchText = searchText.replace(" ", "+");
                        System.out.println("search text" + searchText);

                        requestUrl = AppConfig.baseUrl + "index.php/v1/event/exhibitors/" + getString(AppResources.StringIds.api_key) +
                                "?id=" + eventId + "&user=" + currentUser.getUserId() + "&q=" + Uri.encode(searchText, "+") + "&page=" + pageNumber + "&max=" + AppConfig.pageSize + authParam;

                        System.out.println("search api" + requestUrl);

                        searchExhibitors(requestUrl);
                        ((MainActivity) getActivity()).hideKeyboard();
                    }
                    else {
                        Toast.makeText(getContext(), "Please check your network setting!! ", Toast.LENGTH_SHORT).show();
                    }
                }

            });


            // Pull-to-refresh calls onRefresh on this fragment.
            refreshLayout.setOnRefreshListener(this);

            // Hook on click listeners for connection problem view...
            connectionProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shown only after a listing error with no earlier successful listing response
                    // and no network; see the error listener in fetchExhibitors.
                    retryLoad();
                }
            });

        }

        return rootView;

    }

    /**
     * The home button finishes the whole host activity rather than popping this fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // load Exhibitor data from api
    private void loadExhibitors() {

        // The default listing is sorted by booth number and then name, both ascending, limited to
        // public profiles, and asks for 30 rows per page. That 30 matches the threshold
        // showResults uses to set hasMorePages; for example, page 3 with 30 rows allows page 4.
        requestUrl = AppConfig.baseUrl + "index.php/v1/event/exhibitors/" + getString(AppResources.StringIds.api_key) + "?&sortBy=boothNo_asc,name_asc&id=" + currentUser.getEventId() + "&profile=public&user=" + currentUser.getUserId() + authParam + "&page=" + pageNumber + "&max=" + 30;

        // Online, the cached copy of this exact URL is dropped before the request is queued.
        // Offline, the same request is queued without touching the cache.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                // Before a fresh online load, any entry held for this exact URL on the request
                // queue's cache is removed, so the page comes from the network rather
                // than being reused.
                if (AppController.getInstance().getRequestQueue().getCache().get(requestUrl) != null) {
                    AppController.getInstance().getRequestQueue().getCache().remove(requestUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("@@@@url in exhibitor", requestUrl);
            fetchExhibitors(requestUrl);

        } else {

            // The offline branch leaves any cache entry for requestUrl in place.
            fetchExhibitors(requestUrl);
        }

    }

    /**
     * Queues a GET for one listing page as a CachingRequest. The third argument is 1000 * 60, that
     * is 60,000. A parsed body goes to showResults; a failure updates the progress views and
     * paging flags.
     */
    private void fetchExhibitors(String url) {

        CachingRequest request = new CachingRequest(Request.Method.GET, url, 1000 * 60, new Response.Listener<NetworkResponse>() {
            @Override

            public void onResponse(final NetworkResponse response) {

                // A null response changes nothing, so the loading bar and footer stay as they
                // were.
                if (response != null) {
                    try {
                        // Once set here, the field is never cleared. From then on, both error
                        // listeners keep the list on screen instead of swapping in the
                        // connection-problem view.
                        lastNetworkResponse = response;
                        try {
                            // HttpHeaderParser.parseCharset takes the charset from the
                            // Content-Type header and falls back to Volley's default when the
                            // header names none.
                            responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            Gson gson = new Gson();
                            // An UnsupportedEncodingException is only printed; it leaves
                            // loadFailed and the progress views unchanged.
                            showResults(gson.fromJson(responseBody, ExhibitorListResponse.class));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        // Setting loadFailed stops scroll paging until a later load returns rows.
                        loadFailed = true;
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure stops the loading bar, the refresh spinner and the footer.
                // loadFailed then blocks further paging until a successful load with rows clears
                // it.
                loadFailed = true;
                System.out.println("error in response" + error + lastNetworkResponse);
                // Hide loading bar, refresh spinner and loading footer...
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
                listView.removeFooterView(loadingFooter);
                new BaseActivity().getErrorMessage(error);
                // The connection-problem view replaces the list only when no listing response has
                // ever arrived and the device is offline. Otherwise the rows already shown stay
                // visible.
                if (lastNetworkResponse == null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    if (loadingBar.getVisibility() == View.VISIBLE) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    if (mainView.getVisibility() == View.VISIBLE) {
                        mainView.setVisibility(View.GONE);
                    }
                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                    }

                    if (connectionProblemView.getVisibility() == View.GONE) {
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }) {
            // The returned map holds only the User-Agent header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };
        // The same request path serves the first page, later pages, refresh and retry; only
        // requestUrl differs.
        AppController.getInstance().addToRequestQueue(request);
    }


    //on scroll
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // totalItemCount includes footer views. With first 25, visible 5 and total 30, lastItem is
        // 30 and reachedEnd becomes true, so the footer's own visibility counts toward reaching
        // the end.
        final int lastItem = firstVisibleItem + visibleItemCount;
        Logger.debug("last item==>" + lastItem);
        reachedEnd = (lastItem == totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Paging is decided only when scrolling stops; fling and touch-scroll states return early.
        this.scrollState = scrollState;
        System.out.println("inside on scroll changed--------------" + loadFailed + reachedEnd + hasMorePages);
        if (this.scrollState != SCROLL_STATE_IDLE) return;
        // A next page is requested only when no load has failed, the last item is visible and the
        // previous page was full.
        if (!loadFailed && (reachedEnd && hasMorePages)) {
            // Show the loading bar...
            if (loadingBar.getVisibility() == View.GONE) {
                loadingBar.setVisibility(View.VISIBLE);
            }

            // Check for valid network connection...
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                // Offline, the page number is not raised and hasMorePages stays true, so a later
                // idle scroll at the end tries again.
                try {
                    // Hide the loading bar and remove the footer view....
                    if (loadingBar.getVisibility() == View.VISIBLE) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    listView.removeFooterView(loadingFooter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Leaves without a request.
                return;
            }

            // Increment the page count...
            pageNumber++;

            // Add the footer...
            if (listView.getFooterViewsCount() == 0) {
                // The footer is re-added only when the list has no footers, so it is never
                // attached twice.
                listView.addFooterView(loadingFooter);
            }

            // Prevent multiple request after reaching the end of list
            hasMorePages = false;
            // Start a new request...

            if (StringUtils.isNotEmptyText(searchText)) {

                // Both search paths have already replaced every space, so searchText normally
                // reaches here with no spaces and passes through unchanged.
                if (searchText.endsWith(" ")) {
                    searchText = searchText.trim().replace(" ", "+");
                } else {
                    searchText = searchText.replace(" ", "+");
                }

                // Same search URL as the first search, now with the raised pageNumber.
                requestUrl = AppConfig.baseUrl + "index.php/v1/event/exhibitors/" + getString(AppResources.StringIds.api_key) +
                        "?id=" + eventId + "&user=" + currentUser.getUserId() + "&q=" + Uri.encode(searchText, "+") + "&page=" + pageNumber + "&max=" + AppConfig.pageSize + authParam;
                searchExhibitors(requestUrl);


            } else {
                // Builds the default listing URL from the raised pageNumber.
                loadExhibitors();
            }
        } else {
            // Outside the paging case, the loading footer is taken off whenever any footer is
            // attached.
            if (listView.getFooterViewsCount() != 0) {
                try {
                    listView.removeFooterView(loadingFooter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Offline, this only stops the spinner and keeps the current rows. Online, it drops the search
     * and all rows and reloads page 1 of the default listing.
     */
    @Override
    public void onRefresh() {
        // Check for network connection...
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

            return;
        }

        // Reset the list...
        pageNumber = 1;
        // Both the list and the search are reset, so the reload and every later page use the
        // default listing.
        exhibitors.clear();
        // The list stays visible during a refresh, so the adapter is told at once that its rows
        // are gone.
        adapter.notifyDataSetChanged();
        searchText = "";
        searchField.setText("");

        // Show the swipe refresh layout progress bar...
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        // Hide the loading bar...
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }

        // Start a new request...
        loadExhibitors();
    }

    //shows loaded Exhibitor data in list
    public void showResults(final ExhibitorListResponse listResponse) {
        // The response is stored even when the fragment is detached. In that case nothing is
        // posted, and the paging flags and views stay as they were.
        this.response = listResponse;
        if (getActivity() != null) {
           // Volley delivers responses on the main thread, and runOnUiThread runs the Runnable at
           // once when it is already called from that thread.
           getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                            // A response with no exhibitors field is taken as an empty page.
                            List<ExhibitorListResponse.Exhibitor> data_exhibitors = response.exhibitors != null ? response.exhibitors : new ArrayList<ExhibitorListResponse.Exhibitor>();
                        System.out.println("exhibitors list size" + data_exhibitors.size());
                        // Exactly 30 rows set hasMorePages and allow another page; 12 rows clear
                        // it.
                        if (data_exhibitors.size() != 0) {
                            if (data_exhibitors.size() < 30) {
                                hasMorePages = false;
                            } else {
                                hasMorePages = true;

                            }
                            for (ExhibitorListResponse.Exhibitor exhibitor : data_exhibitors) {

                                // Any page with at least one row clears an earlier failure so
                                // scroll paging can resume.
                                loadFailed = false;
                                ExhibitorModel data_exhibitor = new ExhibitorModel();
                                data_exhibitor.setId(exhibitor.id);
                                data_exhibitor.setWebsite(exhibitor.website);
                                data_exhibitor.setName(exhibitor.name);
                                // A missing location leaves city and country empty.
                                data_exhibitor.setCity(exhibitor.location != null ? exhibitor.location.cityName : null);
                                data_exhibitor.setBoothNo(exhibitor.boothNo);
                                data_exhibitor.setCountry(exhibitor.location != null ? exhibitor.location.countryName : null);
                                data_exhibitor.setProducts(exhibitor.products);
                                data_exhibitor.setDescription(exhibitor.description);
                                // A missing or empty logo is stored as "", which makes the adapter
                                // hide the image.
                                if (StringUtils.isNotEmptyText(exhibitor.logo)) {


                                    data_exhibitor.setLogo(exhibitor.logo);
                                } else {
                                    data_exhibitor.setLogo("");
                                }
                                try {
                                    // A null connect status is stored as "", so the adapter's
                                    // equals checks never run on null for rows built here.
                                    if (exhibitor.connectStatus != null) {

                                        data_exhibitor.setConnectStatus(exhibitor.connectStatus);
                                    } else {
                                        data_exhibitor.setConnectStatus("");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Rows are appended, so later pages extend the list; a search or
                                // refresh clears it first.
                                exhibitors.add(data_exhibitor);
                            }
                            // Reset refresh progress bar
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            try {
                                // The footer comes off once the page's rows are in;
                                // onScrollStateChanged adds it back for the next page.
                                listView.removeFooterView(loadingFooter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Show the main view and hide the loading view....
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar.setVisibility(View.GONE);
                            }

                            if (mainView.getVisibility() == View.GONE) {
                                mainView.setVisibility(View.VISIBLE);
                            }
                            if (defaultMessage.getVisibility() == View.VISIBLE) {
                                defaultMessage.setVisibility(View.GONE);
                            }

                            if (listView.getVisibility() == View.GONE) {
                                listView.setVisibility(View.VISIBLE);
                            }

                            // Hide connection problem view...
                            if (connectionProblemView.getVisibility() == View.VISIBLE) {
                                connectionProblemView.setVisibility(View.GONE);
                            }

                            // Redraws the list from the shared exhibitors list after the rows are
                            // appended.
                            adapter.notifyDataSetChanged();
                        } else if (exhibitors.isEmpty()) {
                            // Hide the list view and loading bar...

                            if (listView.getVisibility() == View.VISIBLE) {
                                listView.setVisibility(View.GONE);
                            }
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            refreshLayout.setRefreshing(false);
                            if (defaultMessage.getVisibility() == View.GONE) {
                                defaultMessage.setVisibility(View.VISIBLE);
                            }
                            // An empty first page shows the message in place of the list. An empty
                            // later page keeps the rows already loaded (last branch).
                            defaultMessage.setText("No Exhibitors Found");

                        } else {

                            // Remove the footer view....
                            if (listView.getFooterViewsCount() != 0) {
                                try {
                                    listView.removeFooterView(loadingFooter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar.setVisibility(View.GONE);
                            }
                            // An empty page after earlier rows sets loadFailed. hasMorePages was
                            // already cleared before this request, so paging stays stopped until a
                            // search, refresh or retry loads rows.
                            loadFailed = true;

                        }

                    }catch (NullPointerException e){
                        // An empty body (no response at all) is ignored
                    }
                }
            });
        }

    }

    // On retry load
    public void retryLoad() {
        // Check for valid network...
        if (!NetworkUtils.isNetworkAvailable(getActivity())) return;

        // Setting the same adapter again rebinds the list and returns it to its first row. The
        // loadExhibitors call below then uses the default listing URL and the current pageNumber,
        // even if a search was active.
        listView.setAdapter(adapter);
        if (connectionProblemView.getVisibility() == View.VISIBLE) {
            connectionProblemView.setVisibility(View.GONE);
        }

        // Show the loading bar...
        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        // Start a new request...
        loadExhibitors();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * VBCard is started from the host activity in onItemClick, so a result reaches this method
     * only if that activity passes it on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("exhibitor fragment" + requestCode + resultCode + data);
        // The check is on resultCode, not requestCode. Any result with this code must carry
        // extras, because data and its extras are read without a null check.
        if (resultCode == 5554) {
            boolean requestSent = data.getExtras().getBoolean("request_sent");
            if (requestSent) {
                // A sent request reloads page 1 so the changed connect status is fetched again.
                onRefresh();

            }

        }
    }

    /**
     * Positions include the loading footer; for a footer added with addFooterView,
     * getItemAtPosition returns null, so the null check skips footer taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Open the business card screen for the selected exhibitor....
        ExhibitorModel item = (ExhibitorModel) parent.getItemAtPosition(position);
        if (item != null) {
            // The exhibitor is copied into the visitor model the card screen reads: the booth
            // number goes into the designation, the logo into the profile image, the exhibitor id
            // into the user id, and the description into the bio.
            SpeakerAndVisitorModel visitor = new SpeakerAndVisitorModel() ;
            visitor.setName( item.getName()); visitor.setDesignation(item.getBoothNo());
            visitor.setCity(item.getCity()); visitor.setCountry(item.getCountry());
            visitor.setWebsite( item.getWebsite()); visitor.setProfileImage( item.getLogo());
            visitor.setProducts(item.getProducts());visitor.setConnectStatus(item.getConnectStatus());
            visitor.setUserId(item.getId());visitor.setConnectStatus(item.getConnectStatus());
            visitor.setBio(item.getDescription());

            Intent intent = new Intent(getContext(), VBCard.class);
             intent.putExtra("listData", visitor);
            intent.putExtra("position", position);
            intent.putExtra("activity", "exhibitor_list");
            // Started from the host activity with the same number that onActivityResult compares
            // against resultCode.
            getActivity().startActivityForResult(intent, 5554);
        }

    }


    @Override
    public void onResume() {
        // Reported on every resume, not only the first.
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc")+",Exhibitors");
        super.onResume();
    }
    /**
     * Queues a plain Volley JsonObjectRequest for one search page, with no cache removal. The JSON
     * is turned back into a string and parsed with Gson into the same response type, so results go
     * through showResults like listing pages. This path never sets lastNetworkResponse.
     */
    private void searchExhibitors(String url){
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.GET, url,(JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    try {
                        System.out.println("search response"+response.toString());
                        Gson gson = new Gson();
                        // Parse errors set loadFailed, as in fetchExhibitors.
                        showResults(gson.fromJson(response.toString(), ExhibitorListResponse.class));

                        } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        loadFailed = true;
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path here hides only the loading bar; the refresh spinner and footer
                // are left as they are.
                loadFailed = true;
                System.out.println("error in response" + error + lastNetworkResponse);
                // Hide loading bar...
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                BaseActivity baseActivity = new BaseActivity();
                String errorMessage = baseActivity.getErrorMessage(error);
                // This relies on getErrorMessage returning exactly this text for a missing
                // connection. Any other message keeps the current views and only hides the loading
                // bar.
                if (lastNetworkResponse == null && errorMessage.equals("No Internet connection.")) {
                    if (loadingBar.getVisibility() == View.VISIBLE) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    if (mainView.getVisibility() == View.VISIBLE) {
                        mainView.setVisibility(View.GONE);
                    }
                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                    }

                    if (connectionProblemView.getVisibility() == View.GONE) {
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };
        // Search and listing requests share the one request queue.
        AppController.getInstance().addToRequestQueue(request);

    }
    // Class representing the exhibitor adapter.........
    class ExhibitorAdapter extends ArrayAdapter implements Filterable{
        /**
         * Reassigned to the holder of the row being bound on every getView call.
         */
        private ViewHolder holder;
        private LayoutInflater inflater;
        private Context context;
        private Fragment fragment;
        private int rowLayoutId;
        /**
         * The same list object as the fragment's exhibitors; getCount and getItem read it, so rows
         * added or cleared by the fragment appear after notifyDataSetChanged.
         */
        private List<ExhibitorModel> filteredExhibitors;
        private DataHelper  dataHelper;
        private List<ExhibitorModel> allExhibitors;
        /**
         * Filled from a failed bookmark response; when several invalidData entries arrive, the
         * last one wins.
         */
        String errorType,errorReason;

        /**
         * ArrayAdapter is given only the context and row layout; the row data always comes from
         * the list passed here, through the overridden getCount and getItem.
         */
        public ExhibitorAdapter(Context context, int rowLayoutId, List<ExhibitorModel> exhibitors, ExhibitorListFragment fragment) {
            super(context, rowLayoutId);
            allExhibitors=new ArrayList<>();
            dataHelper = new DataHelper();
            holder = null;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fragment = fragment;
            this.filteredExhibitors = exhibitors;
            allExhibitors.addAll(exhibitors);
            this.rowLayoutId = rowLayoutId;
            this.context = context;
        }

        /**
         * ListView asks only for positions below getCount, so the index is in range for rows;
         * footer positions are handled outside this adapter.
         */
        @Override
        public Object getItem(int i) {
            return getExhibitor(i);
        }

        @Override
        public int getCount() {
            return filteredExhibitors.size();
        }

        public ExhibitorModel getExhibitor(int index) {
            return filteredExhibitors.get(index);
        }


        /**
         * Binds one exhibitor row. Recycled row views keep their ViewHolder in the tag, so each
         * visibility and text is set again on every call rather than trusted from the previous
         * row.
         */
        public View getView(final int index, View view, ViewGroup parent) {

                final ExhibitorModel exhibitor;
            // A new row view is inflated only when the list has none to recycle; it is then given
            // a fresh holder.
            if (view == null) {
                view = inflater.inflate(rowLayoutId, parent, false);

                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(AppResources.ViewIds.title);
                holder.contentView = (TextView) view.findViewById(AppResources.ViewIds.content);
                holder.logoView = (ImageView) view.findViewById(AppResources.ViewIds.exhibitor_logo);
                holder.boothView = (TextView) view.findViewById(AppResources.ViewIds.boothnmbr);


                holder.connectButton = (ImageView) view.findViewById(AppResources.ViewIds.connect_btn);
                holder.productsView = (TextView) view.findViewById(AppResources.ViewIds.products);
                holder.productsLayout = (LinearLayout) view.findViewById(AppResources.ViewIds.products_ll);
                holder.showView = (TextView) view.findViewById(AppResources.ViewIds.show);

                holder.fullRowLayout = (LinearLayout) view.findViewById(AppResources.ViewIds.full_row);
                holder.progressBar = (ProgressBar) view.findViewById(AppResources.ViewIds.progressBar);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The full row is made visible, the progress bar hidden, the location text shown and
            // the products layout hidden again, because a recycled view may carry another row's
            // state.
            if (holder.fullRowLayout.getVisibility() == View.GONE) {
                holder.fullRowLayout.setVisibility(View.VISIBLE);
            }
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                holder.progressBar.setVisibility(View.GONE);
            }
                // Read after the holder is set so the click listeners below capture this row's
                // model.
                exhibitor = getExhibitor(index);

            if(holder.contentView.getVisibility()==View.GONE)
                holder.contentView.setVisibility(View.VISIBLE);

            if(holder.productsLayout.getVisibility()==View.VISIBLE)
                holder.productsLayout.setVisibility(View.GONE);

            // Set the image asset...
            if (StringUtils.isNotEmptyText(exhibitor.getLogo())) {
                // Picasso loads the logo URL into the image view asynchronously.
                holder.logoView.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(exhibitor.getLogo()).into(holder.logoView);
            } else {
                if (holder.logoView.getVisibility() == View.VISIBLE) {
                    holder.logoView.setVisibility(View.GONE);
                }
            }
            holder.titleView.setText(exhibitor.getName());
            // Products text, with its show toggle, appears only when the exhibitor has products;
            // otherwise both are hidden and the text cleared for recycled views.
            if (StringUtils.isNotEmptyText(exhibitor.getProducts())) {

                holder.productsView.setVisibility(View.VISIBLE);
                holder.showView.setVisibility(View.VISIBLE);
                holder.productsView.setText(exhibitor.getProducts());
                // A collapsed row shows one line of products; the model's expanded flag lifts the
                // limit.
                holder.productsView.setMaxLines(exhibitor.isExpanded() ? Integer.MAX_VALUE : 1);
            } else {
                holder.productsView.setText("");
                holder.productsView.setVisibility(View.GONE);
                holder.showView.setVisibility(View.GONE);
            }

            // City "Paris" with country "France" shows "Paris, France". Only one of them shows
            // that one alone, and neither hides the location line.
            if (StringUtils.isNotEmptyText(exhibitor.getCity()) && StringUtils.isNotEmptyText(exhibitor.getCountry())) {
                holder.contentView.setText(exhibitor.getCity() + ", " + exhibitor.getCountry());
            } else if (StringUtils.isNotEmptyText(exhibitor.getCountry())) {
                holder.contentView.setText(exhibitor.getCountry());
            } else if (StringUtils.isNotEmptyText(exhibitor.getCity())) {
                holder.contentView.setText(exhibitor.getCity());
            } else {

                holder.contentView.setVisibility(View.GONE);
            }
            // Booth "12" shows "Booth# 12", and a null booth shows "Booth#"; an empty string shows
            // "Booth# " with a trailing space.
            if (exhibitor.getBoothNo()!=null) {

                holder.boothView.setText("Booth# " + exhibitor.getBoothNo());
            }else {
                holder.boothView.setText("Booth#");
            }

            // A status of "1" shows the checked icon. Any other or empty status shows the
            // unchecked one, so a recycled row never keeps the icon it already had.
            if (StringUtils.isNotEmptyText(exhibitor.getConnectStatus())) {
                // Only the exact string "1" counts as bookmarked.
                if (exhibitor.getConnectStatus().equals("1")) {
                    holder.connectButton.setImageResource(AppResources.DrawableIds.exhibitor_chk);
                } else {

                    holder.connectButton.setImageResource(AppResources.DrawableIds.exhibitor_unchk);
                }
            } else { holder.connectButton.setImageResource(AppResources.DrawableIds.exhibitor_unchk); }
            // The listener is set again on each bind, so it always acts on the exhibitor currently
            // shown in this row. Offline it only shows a toast.
            holder.connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        // A bookmarked exhibitor ("1") goes through a confirmation dialog first;
                        // any other status sends the bookmark request at once.
                        if (exhibitor.getConnectStatus().equals("1")) {
                            confirmUnfollow(exhibitor, "unBookmark");
                        } else {
                            bookmarkExhibitor(exhibitor, "bookmark");
                        }
                    } else {
                        Toast.makeText(getContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.showView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The expanded state is stored on the model rather than the view, so it
                    // survives view recycling. getView applies it to each row when the
                    // list is redrawn below.
                    if (!exhibitor.isExpanded()) {
                        holder.productsView.setMaxLines(Integer.MAX_VALUE);
                        exhibitor.setExpanded(true);
                    } else {
                        holder.productsView.setMaxLines(1);
                        exhibitor.setExpanded(false);
                    }
                    notifyDataSetChanged();
                }
            });

            return view;

        }

        /**
         * Posts a connect or disconnect for one exhibitor and shows a progress dialog while it
         * runs. On a status of "1" it updates the model's connect status and redraws the rows; on
         * "0" it reads the server's invalid-data list to choose a dialog.
         */
        public void bookmarkExhibitor(final ExhibitorModel exhibitor, final String action) {
            User currentUser = AppController.getInstance().loadUser();
            final String authParam = AppController.getInstance().buildParamString("abc");
            // The user, receiver, event and action go in the query string, and the same values are
            // sent again in the POST parameters.
            String actionData = "?Screen=Exhibitor_list&User=" + currentUser.getUserId() + "&ReceiverID=" + exhibitor.getId() + "&EventId=" + currentUser.getEventId() + "&action=exhibitorconnect" + authParam;

            String baseUrl = AppConfig.baseUrl + "index.php/v2/auth/";
            String requestUrl = baseUrl + actionData;

            // The dialog is dismissed on a "1" or "0" status and on any Volley error.
            final ProgressDialog pd = new ProgressDialog(getContext());
            pd.setMessage("Please wait");
            pd.show();
            // Build the request parameters...
            String apiUser = getContext().getString(AppResources.StringIds.api_user) + getContext().getString(AppResources.StringIds.app_id);
            String apiKey = getContext().getString(AppResources.StringIds.api_key);
            Map<String, String> params = new HashMap<String, String>();

            // For a user id of 42 and token t, this gives "encode_42_t".
            params.put("user", "encode_" + currentUser.getUserId() + "_" + currentUser.getToken());
            params.put("key", apiKey);
            params.put("meinfo", "<MEINFO_SECRET>");
            params.put("action", "exhibitorconnect");
            params.put("source", apiUser);

            params.put("euser", "1");
            params.put("exhibitor", exhibitor.getId());
            // "bookmark" sends status "1" and "unbookmark" sends "0". Any other action string,
            // such as a different letter case, sends no status parameter.
            if (action.equals("bookmark")) {
                params.put("status", "1");
            } else if (action.equals("unbookmark")) {
                params.put("status", "0");
            }

            System.out.println("params in follow" + params.keySet());
            // The project's JsonObjectRequest is built with the params map as the POST data.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, requestUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.info("in on responce ==>" + response);
                    if (response != null) {
                        // optString gives "" when the field is missing, which matches neither
                        // branch below.
                        String result = response.optString("status");
                        if (result.equals("1")) {
                            pd.dismiss();
                            // Set to "1" first for every action; the unbookmark branch then
                            // overwrites it with "0", so the final value matches the action.
                            exhibitor.setConnectStatus("1");
                            if (action.equals("bookmark")) {
                                Toast.makeText(getContext(), "Successfully bookmarked", Toast.LENGTH_SHORT).show();
                            } else if (action.equals("unbookmark")) {
                                exhibitor.setConnectStatus("0");
                                Toast.makeText(getContext(), "Successfully unbookmarked", Toast.LENGTH_SHORT).show();

                            }
                            // Redraws the rows so the connect icon follows the updated status.
                            notifyDataSetChanged();

                        } else if (result.equals("0")) {
                            // A rejected request leaves the model's status unchanged.
                            pd.dismiss();
                            try {
                                JSONObject error_response = response.getJSONObject("error");
                                JSONArray invalidData = error_response.getJSONArray("invalidData");
                                errorType = "";

                                // Each entry overwrites the previous type and reason, so only the
                                // last entry decides the dialog.
                                for (int k = 0; k < invalidData.length(); k++) {
                                    JSONObject invalidEntry = invalidData.getJSONObject(k);
                                    errorType = invalidEntry.getString("what");
                                    errorReason = invalidEntry.getString("why");

                                }
                                // A city or country entry asks the user to complete the profile;
                                // the dialog's buttons only close it.
                                if (errorType.equals("city") || errorType.equals("country")) {
                                    new AlertDialog.Builder(getContext(), AppResources.StyleIds.AppCompatAlertDialogStyle).setTitle("Please complete your profile!!")
                                            .setMessage("To make connection's you need to complete your profile")
                                            .setPositiveButton("Complete", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else if (errorType.equals("exceed-limit")) {
                                    // A limit entry shows a message-only dialog with no buttons.
                                    // Any other type shows nothing.
                                    new AlertDialog.Builder(getContext(), AppResources.StyleIds.AppCompatAlertDialogStyle)
                                            .setTitle("Limit exceed!!")
                                            .setMessage("You have exhausted your daily limit").show();
                                }
                            } catch (JSONException e) {
                                // A missing error object or invalidData array ends here, with only
                                // a stack trace.
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network error the model keeps its old status, so the icon does not
                    // change.
                    pd.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The User-Agent is built again for each request rather than read from the
                    // fragment's field.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                    return headers;
                }

            };
            // Bookmark requests share the application request queue with the list loads.
            AppController.getInstance().addToRequestQueue(request);
        }

        /**
         * Caches the view lookups of one row view; it is stored as that view's tag and read back
         * when the view is recycled.
         */
        class ViewHolder {

            TextView titleView;
            TextView contentView;
            TextView boothView;
            ImageView logoView;
            ImageView connectButton;
            TextView productsView;
            TextView showView;
            LinearLayout productsLayout;
            LinearLayout fullRowLayout;
            ProgressBar progressBar;
        }

    }

    /**
     * Asks before removing a bookmark. The dialog is not cancelable, so only cancel or confirm
     * closes it, and confirm sends the lowercase "unbookmark" action that bookmarkExhibitor checks
     * for.
     */
    private void confirmUnfollow(final ExhibitorModel exhibitor, final String status) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AppResources.StyleIds.AppCompatAlertDialogStyle);

        // The exhibitor's name is built into the title so the user sees which entry is affected.
        builder.setTitle("Do you want to unfollow " + exhibitor.getName() + "?").setCancelable(false)

                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }

                }).setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goes through the fragment's adapter field, the same adapter that shows
                        // the rows, so its notifyDataSetChanged redraws this list.
                        adapter.bookmarkExhibitor(exhibitor,"unbookmark");

                    }
                }).show();
    }
}
