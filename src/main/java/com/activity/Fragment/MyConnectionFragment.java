/*
 * Shows the signed-in user's connections in a paged, searchable RecyclerView that reloads on a
 * swipe or on a "new_message" broadcast. onCreateView wires the views and listeners and calls
 * fetchConnections, which builds the URL for the current page, removes any cached copy while
 * online, and passes it to requestConnections. Its Volley success listener turns each friend item
 * into a Connection_Model, appends it to the shared connections list or fills the separate support
 * cell, and reapplies the search filter. The fields page and hasMorePages are shared by the scroll
 * listener, both response listeners and onRefresh, and onRefresh resets paging to page 1. The
 * receiver is registered in onResume and unregistered in onPause, and onStop cancels every request
 * queued under requestTag.
 */
package com.activity.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.adapter.ConnectionRequestAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.google.gson.Gson;
import com.model.Connection_Model;
import com.model.FriendsResponse;
import com.model.User;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.utils.AppConfig;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as its own SwipeRefreshLayout listener, so a pull-down runs onRefresh.
 */
public class MyConnectionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Scroll metrics written by onScrolled on each downward scroll and compared to tell when the
     * last loaded item is on screen.
     */
    private int visibleItemCount, firstVisibleItem, totalItemCount;
    private EditText searchField;
    private ImageView clearSearchButton;
    private RelativeLayout searchBox, defaultConnectionLayout;
    /**
     * The model being built for the current friend item; this one field is reassigned on every
     * loop pass, so the support cell's click handler keeps its own final copy.
     */
    Connection_Model currentConnection;
    /**
     * Both set by formatTime: the parsed server timestamp and the current time.
     */
    Date connectionDate, currentDate;
    private LinearLayout loadingBar;
    private User currentUser;
    private View connectionProblemView, rootView;
    private SharedPreferences preferences;
    private Context context;
    /**
     * All non-support connections from every page loaded since the last refresh; the adapter
     * receives either this list or a filtered copy of it.
     */
    private ArrayList<Connection_Model> connections;
    private ConnectionRequestAdapter connectionAdapter;
    private FriendsResponse connectionResponse;
    private Gson gson;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String urlSuffix, userAgent;
    /**
     * Page to request next: it starts at 1, the scroll listener raises it, non-timeout errors
     * lower it, and onRefresh resets it.
     */
    private int page = 1;
    /**
     * Set from each successful response: true when a page held 30 or more items, which allows the
     * scroll listener to ask for another page.
     */
    boolean hasMorePages = false;
    /**
     * Tag put on every request this fragment queues, so onStop can cancel them all in one call.
     */
    private final String requestTag = "connection_req";
    String responseBody = "";
    /**
     * Stays null until the first successful response, and onErrorResponse only shows the offline
     * view while it is still null.
     */
    NetworkResponse networkResponse = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view is not attached here; the fragment manager
        // attaches the returned view.
        rootView = inflater.inflate(AppResources.LayoutIds.swipe_tab, null);
        // Built once per view: urlSuffix is appended to every page URL, and userAgent is sent by
        // getHeaders.
        urlSuffix = AppController.getInstance().buildParamString("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");
        preferences = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        // Stored so that onPause can unregister the receiver through the same context that
        // onResume used to register it.
        context = getContext();

        searchField = rootView.findViewById(AppResources.ViewIds.search_friend);
        clearSearchButton = rootView.findViewById(AppResources.ViewIds.clearable_button);
        searchBox = rootView.findViewById(AppResources.ViewIds.search_box);
        searchBox.setVisibility(View.VISIBLE);
        recyclerView = rootView.findViewById(AppResources.ViewIds.list_by_recycler);
        connectionProblemView = rootView.findViewById(AppResources.ViewIds.con_problem_view);
        defaultConnectionLayout = rootView.findViewById(AppResources.ViewIds.default_connection_msg);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.ViewIds.refresh_layout);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setColorSchemeResources(AppResources.ColorIds.colorPrimary, AppResources.ColorIds.grey_dark);
        swipeRefreshLayout.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Paging restarts at the first page whenever the view is recreated.
        page = 1;

        gson = new Gson();
        connectionResponse = new FriendsResponse();
        loadingBar = rootView.findViewById(AppResources.ViewIds.loading_bar);
        currentUser = AppController.getInstance().loadUser();
        connections = new ArrayList<>();
        // The adapter starts with the live connections list, so items appended to it show up after
        // the adapter is notified or filterConnections runs.
        connectionAdapter = new ConnectionRequestAdapter(getActivity(), "my_connection", connections);
        recyclerView.setAdapter(connectionAdapter);

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when there is text, so tapping the button on an empty field does
                // nothing.
                if (StringUtils.isNotEmptyText(searchField.getText())) {
                    searchField.setText("");
                    // setText("") also fires onTextChanged, so the full list is restored by the
                    // watcher as well as by this call.
                    filterConnections("");
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Lower-cased here because filterConnections compares the text with lower-cased
                // names and does not convert its argument.
                String text = charSequence.toString().toLowerCase(Locale.ENGLISH);
                filterConnections(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Requests page 1 now; the answer arrives later through the Volley listeners in
        // requestConnections.
        fetchConnections();

        connectionProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the retry view and then asks for the same page again; if it fails offline
                // again, showNoConnection brings the view back.
                if (connectionProblemView.getVisibility() == View.VISIBLE) {
                    connectionProblemView.setVisibility(View.GONE);
                }
                fetchConnections();
            }
        });

        // Example: opening at 1,000,000 ms stores 1,006,000 under connection_last_seen.
        long now = System.currentTimeMillis();
        long lastSeen = now + 6000; //keep the last seen time as current time +6 sec
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes synchronously, so the value is saved before onCreateView goes on.
        editor.putLong("connection_last_seen", lastSeen);
        editor.commit();

        defaultConnectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the visitor list over main_view rather than replacing it, and does not add
                // the transaction to the back stack.
                getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.ViewIds.main_view, new VisitorListFragment()).commit();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                System.out.println("It is in on scroll listner");

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // Example: 30 items loaded, first visible position 24 and 6 children gives 30
                    // == 24 + 6, so page 2 is requested.
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleItemCount = layoutManager.getChildCount();
                    if (hasMorePages) {
                        // Loads the next page only when the item count equals first visible
                        // position + visible count, i.e. the last item is laid out, and no page is
                        // on its way (the loading bar shows until it answers). Scrolling up
                        // (dy <= 0) never triggers paging.
                        if (totalItemCount == firstVisibleItem + visibleItemCount && loadingBar.getVisibility() == View.GONE) {
                            // The page moves forward before the request; a timeout in
                            // onErrorResponse asks for the same page again.
                            page = page + 1;
                            // The visible loading bar blocks further page requests until a
                            // response or error hides it again.
                            if (loadingBar.getVisibility() == View.GONE) {
                                loadingBar.setVisibility(View.VISIBLE);
                            }
                            fetchConnections();
                        }
                    }
                }
                System.out.println("It is in on scrolled" + dx + dy);
            }
        });

        return rootView;
    }


    /**
     * Builds the URL for the current value of page and always queues it. Online, any cached entry
     * for that URL is removed first; offline, the URL is queued with its cached entry left in
     * place.
     */
    private void fetchConnections() {

        // The cache key for this request is this full URL, so the page number and urlSuffix are
        // part of the key; the same page always maps to the same cache entry.
        String url = AppConfig.baseUrl + "index.php/v2/get?type=user&id=" + currentUser.getUserId() + "&key=" + getString(AppResources.StringIds.api_key) + "&connect=friends&max_result=500&appId=" + getString(AppResources.StringIds.app_id) + "&page=" + page + urlSuffix;
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            Cache.Entry entry = null;
            try {
                // A failed cache lookup is printed and treated the same as no entry.
                entry = AppController.getInstance().getRequestQueue().getCache().get(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // drop the cached copy so the list is fetched fresh while online
            if (entry != null) {
                AppController.getInstance().getRequestQueue().getCache().remove(url);

            }
            System.out.println("@@my connection page " + page);


            requestConnections(url);
        } else {
            requestConnections(url);
        }


    }

    /**
     * Posts to the UI thread, hides the paging bar and shows the retry view; a tap on that view
     * fetches the current page again.
     */
    public void showNoConnection() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                if (connectionProblemView.getVisibility() == View.GONE) {
                    connectionProblemView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onStop() {
        // Cancels every queued or running request under requestTag, so no listener runs after the
        // fragment has stopped.
        AppController.getInstance().cancelPendingRequests(requestTag);
        super.onStop();
    }

    /**
     * Turns a server timestamp into a label for the list. A timestamp on today's date gives its
     * time as HH:mm. Any other day gives the two-digit day, a space and the month name from the
     * default locale.
     */
    private String formatTime(String serverTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        // Server times are read as Asia/Kolkata time, but the formatters below use the device's
        // default zone, so both the same-day check and the shown time are in local time.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // If parsing fails, connectionDate keeps whatever an earlier call set, and formatting
            // continues with that value.
            connectionDate = format.parse(serverTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String result_date = new SimpleDateFormat("yyyy-MM-dd").format(connectionDate);

        currentDate = Calendar.getInstance().getTime();
        String now = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
        String result_time;
        // Both sides are yyyy-MM-dd strings, so equals decides whether the two dates fall on the
        // same calendar day.
        if (now == result_date || now.equals(result_date)) {
            result_time = new SimpleDateFormat("HH:mm").format(connectionDate);
        } else {
            int monthNumber = Integer.parseInt(new SimpleDateFormat("MM").format(connectionDate));
            // getMonths is zero-based, so the month "03" reads index 2.
            String month = new DateFormatSymbols().getMonths()[monthNumber - 1];
            result_time = new SimpleDateFormat("dd").format(connectionDate) + " " + month;
        }
        System.out.println("time format in my connection" + serverTime + "time zone server" + connectionDate + "now show" + result_time);
        return result_time;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the fragment as visible to the user each time its state is saved.
        this.setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so broadcasts only reload the list
        // while the fragment is in the foreground.
        getContext().registerReceiver(messageReceiver, new IntentFilter("new_message"));
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc") + ",My Connection");

    }

    /**
     * Each "new_message" broadcast reloads the list from page 1 by going through onRefresh.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    public void onRefresh() {
        // Offline, the list and paging stay as they are and only the refresh spinner stops.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }
            // Goes back to page 1 and clears the shared list. The filter call then hands the
            // adapter an empty list, or an empty filtered copy, until page 1 arrives.
            page = 1;
            connections.clear();
            filterConnections(searchField.getText().toString().toLowerCase(Locale.ENGLISH));
            if (recyclerView.getVisibility() == View.VISIBLE) {
                // Hidden while reloading; the success listener shows the list again when a page
                // with status "true" arrives.
                recyclerView.setVisibility(View.GONE);
            }
            fetchConnections();
        } else {
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Queues one GET for url under requestTag. The success listener parses a page and appends it
     * to the list. The error listener either retries a timeout or undoes the page advance and
     * stops the progress indicators.
     */
    private void requestConnections(String url) {
        System.out.println("It is in getData");
        CachingRequest request = new CachingRequest(Request.Method.GET, url, 60000L,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        try {
                            networkResponse = response;
                            try {
                                // The body is decoded with the charset named in the response
                                // headers; if that charset is not supported, responseBody keeps
                                // the text of the previous response.
                                responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            connectionResponse = gson.fromJson(responseBody, FriendsResponse.class);

                            System.out.println("It is in getData call" + connectionResponse);
                            String status = null;
                            try {
                                // A missing data object is printed, and status stays null.
                                status = connectionResponse.data.status;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only a "true" status is processed; any other status leaves the list,
                            // the spinner and the loading bar as they were.
                            if (status.equals("true")) {
                                List<FriendsResponse.FriendsData.FriendsConnections.FriendsGroup.FriendItem> friends = connectionResponse.data.connections.friends.detail;
                                // Fewer than 30 items marks the last page. Example: 12 items sets
                                // hasMorePages to false and hides the bar, while exactly 30 keeps
                                // paging on.
                                if (friends.size() < 30) {
                                    hasMorePages = false;
                                    if (loadingBar.getVisibility() == View.VISIBLE) {
                                        loadingBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    hasMorePages = true;
                                }
                                // An empty page stops the refresh spinner and shows the (empty)
                                // list again.
                                if (friends.size() == 0) {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    for (FriendsResponse.FriendsData.FriendsConnections.FriendsGroup.FriendItem item : friends) {
                                        System.out.println("It is in getData call" + friends);
                                        currentConnection = new Connection_Model();
                                        // Each field is copied in its own try block, so one
                                        // failing field is printed and the others are still set.
                                        try {
                                            if (StringUtils.isNotEmptyText(item.company)) {
                                                currentConnection.setCompany(item.company);
                                            } else {
                                                // An empty or missing company is shown as
                                                // "Individual".
                                                currentConnection.setCompany("Individual");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            currentConnection.setConnectionId(item.connectId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            currentConnection.setName(item.name);
                                            currentConnection.setTitle(item.title);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            currentConnection.setProfilePic(item.profilePicture);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            currentConnection.setBadgeCount(item.unseenMessage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            currentConnection.setUserId(item.id);
                                            currentConnection.setMessage(item.lastMessage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // Stores the short label from formatTime rather than
                                            // the raw server timestamp; if formatting throws, the
                                            // message date is left unset.
                                            currentConnection.setMessageDate(formatTime(item.lastMessageDate));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Defaults to 0, so an item whose flag cannot be read is
                                        // treated as an ordinary connection.
                                        int supportChat = 0;
                                        try {
                                            supportChat = item.isAppContact;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Items with isAppContact equal to 1 never enter the
                                        // connections list. Instead they fill a single support
                                        // cell found in rootView outside the adapter, and a later
                                        // such item overwrites the cell.
                                        if (supportChat == 1) {
                                            currentConnection.setSupport(true);
                                            // Final copy for the click listener, since
                                            // currentConnection is reassigned on the next loop
                                            // pass.
                                            final Connection_Model connection = currentConnection;
                                            final View cellView = rootView.findViewById(AppResources.ViewIds.support_view);
                                            if (cellView.getVisibility() == View.GONE) {
                                                cellView.setVisibility(View.VISIBLE);
                                            }
                                            TextView name = rootView.findViewById(AppResources.ViewIds.name);
                                            TextView message = rootView.findViewById(AppResources.ViewIds.message);
                                            ImageView profilePic = rootView.findViewById(AppResources.ViewIds.profile_pic);
                                            TextView chatTime = rootView.findViewById(AppResources.ViewIds.support_msg_date);

                                            final RelativeLayout badgeLayout = rootView.findViewById(AppResources.ViewIds.support_badgeCount);
                                            TextView badgeCount = rootView.findViewById(AppResources.ViewIds.badgeCountText);
                                            // The support cell never shows a message time.
                                            chatTime.setVisibility(View.GONE);
                                            /***
                                             * Start to show the total count in the view
                                             */
                                            if (connection.getBadgeCount().equals("0") || connection.getBadgeCount() == "0") {
                                                if (badgeLayout.getVisibility() == View.VISIBLE)
                                                    badgeLayout.setVisibility(View.GONE);
                                            } else {
                                                if (badgeLayout.getVisibility() == View.GONE)
                                                    badgeLayout.setVisibility(View.VISIBLE);
                                                badgeCount.setText(connection.getBadgeCount());
                                            }
                                            /***
                                             * end here
                                             */

                                            name.setText("Support & Help");
                                            message.setText("Message & chat with organiser");
                                            Picasso.with(getContext()).load(AppResources.DrawableIds.support).transform(new jp.wasabeef.picasso.transformations.CropCircleTransformation()).into(profilePic);
                                            cellView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Clears the badge before opening the chat. Passing
                                                    // the model as an extra needs Connection_Model to be
                                                    // Parcelable or Serializable.
                                                    connection.setBadgeCount("0");
                                                    Intent chatIntent = new Intent(getContext(), ChatActivity.class);
                                                    chatIntent.putExtra("Connection_Pending_model", connection);
                                                    badgeLayout.setVisibility(View.GONE);
                                                    startActivity(chatIntent);
                                                    // Redraws the list rows, since the support cell
                                                    // itself is outside the adapter.
                                                    connectionAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        } else {
                                            connections.add(currentConnection);
                                        }
                                    }
                                    // Runs after every item of the page has been handled: both
                                    // indicators stop and the list is shown again.
                                    if (loadingBar.getVisibility() == View.VISIBLE) {
                                        loadingBar.setVisibility(View.GONE);
                                    }

                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    recyclerView.setVisibility(View.VISIBLE);
                                    // Reapplies the current search text, so items just appended
                                    // are filtered like the rest.
                                    filterConnections(searchField.getText().toString().toLowerCase(Locale.ENGLISH));
                                }

                            }


                        } catch (Exception e) {
                            // Any exception while handling the page ends up here and is printed,
                            // and the indicators stay in whatever state they had reached.
                            System.out.println("It is in getData catch" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new BaseActivity().getErrorMessage(error);
                // The offline view appears only when the device is offline and no response has
                // succeeded yet in this fragment.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    if (networkResponse == null) {
                        //show no internet connection layout;
                        System.out.println("It is in getData catch on error" + error.getMessage());
                        showNoConnection();

                    }
                }
                // A timeout fetches the same page again. Otherwise the bars stop, and the page
                // that failed is asked for again on the next scroll.
                if (error instanceof TimeoutError) {
                    fetchConnections();
                } else {
                    // Example: page 3 fails with a non-timeout error, page drops back to 2, and
                    // the next trigger from the scroll listener raises it to 3 again.
                    if (page > 1) {
                        page--;
                    }
                    // Stops the swipe spinner even if it was not running, and hides the paging bar
                    // so the scroll listener can try again.
                    swipeRefreshLayout.setRefreshing(false);
                    if (loadingBar.getVisibility() == View.VISIBLE) {
                        loadingBar.setVisibility(View.GONE);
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

        // Queued under requestTag, so onStop can cancel this request together with any others.
        AppController.getInstance().addToRequestQueue(request, requestTag);
    }

    @Override
    public void onPause() {
        System.out.println("It is in on pause");
        super.onPause();
        // Unregisters through the context stored in onCreateView, matching the registration made
        // in onResume.
        context.unregisterReceiver(messageReceiver);
    }

    /**
     * Gives the adapter the live list for empty text. Otherwise it keeps connections whose
     * lower-cased name contains the text. Callers pass already lower-cased text; for example, "ra"
     * keeps every name containing "ra" in any case.
     */
    private void filterConnections(String text) {
        if (text.length() == 0) {
            // The adapter gets the live list; a filtered list is a snapshot, made again when a page
            // arrives.
            connectionAdapter.setConnections(connections);
        } else {
            ArrayList<Connection_Model> filteredList = new ArrayList<>();
            for (Connection_Model connection : connections) {
                if (connection.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                    filteredList.add(connection);
                }
            }
            connectionAdapter.setConnections(filteredList);
        }
    }
}
