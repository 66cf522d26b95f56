/*
 * Shows the visitors of the current event in a paged list that supports search and
 * pull-to-refresh, thirty rows per page. loadVisitors builds the plain list URL for the current
 * pageNumber and fetchVisitors sends it. A typed query goes through performSearch or loadNextPage
 * to searchVisitors. Both requests parse the body into a CheckInsResponse and pass it to
 * handleResponse, which appends rows to the adapter and sets hasMorePages. onScroll records
 * whether the list bottom is visible, and each scroll-state change calls loadNextPage to request
 * the next page, while the error listeners take back a failed page increment. Tapping a connected
 * visitor opens ChatActivity.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.ChatActivity;
import com.activity.MainActivity;
import com.adapter.VisitorListAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.enums.Connect;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.model.CheckInsResponse;
import com.model.Connection_Model;
import com.model.EventModel;
import com.model.SpeakerAndVisitorModel;
import com.model.User;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConfig;
import com.utils.Logger;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VisitorListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Holds the last response passed to handleResponse, whether it came from a list or a search
     * request.
     */
    CheckInsResponse visitorResponse;
    private User currentUser;
    private VisitorListAdapter visitorAdapter;
    private ListView visitorList;
    private LinearLayout loadingBar;
    private SwipeRefreshLayout refreshLayout;
    private TextView clearSearchView;
    private TextView defaultMessage;
    private View footerLoading;
    /**
     * True only when the last handled page had 30 or more rows. loadNextPage clears it before
     * requesting the next page, so further idle events cannot ask for the same page twice, and the
     * error listeners set it back to true.
     */
    private boolean hasMorePages = false;
    /**
     * One-based page index sent as "page" in every list and search URL; incremented only in
     * loadNextPage (and taken back when that page fails) and reset to 1 by onCreateView, onRefresh
     * and performSearch.
     */
    private int pageNumber = 1;
    /**
     * Last state reported to onScrollStateChanged; loadNextPage acts only when this is
     * SCROLL_STATE_IDLE.
     */
    private int scrollState;
    /**
     * Set by onScroll when the last visible position equals the total item count, which includes
     * footer views.
     */
    private boolean reachedEnd;
    /**
     * Part of the loadNextPage guard; each successfully parsed response sets it to false.
     */
    private boolean isLoading = false;
    /**
     * Search text from the field; performSearch rewrites its spaces as "+". When it is non-empty,
     * loadNextPage builds a search URL instead of calling loadVisitors.
     */
    private String searchQuery;
    private String requestUrl;
    private Gson gson;
    private View connectionProblemView;
    private SpeakerAndVisitorModel selectedVisitor;
    private RelativeLayout mainView;
    private CoordinatorLayout coordinatorLayout;
    private TextView noDataText;
    private EditText searchField;
    private Button clearButton;
    private EventModel eventModel;
    private int eventStatus;
    /**
     * Built once in onCreateView and appended to every list and search URL.
     */
    private String urlSuffix;
    /**
     * Sent as the only request header by both request types.
     */
    private String userAgent;
    private View footerNoData;
    private View rootView;
    /**
     * Last non-null response of a list request. While it is null, an offline error shows the full
     * connection-problem view instead of a snackbar.
     */
    private NetworkResponse lastResponse = null;
    long startTime;
    long endTime;
    Toolbar toolbar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        System.out.println("View in agenda" + rootView);
        VolleyLog.DEBUG = false;
        // The view is inflated only once per fragment instance. On a later call the same tree,
        // with its list, adapter and listeners, is detached from the container it was in and
        // returned, so no reload happens.
        if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        }
        startTime = System.currentTimeMillis();
        rootView = inflater.inflate(AppResources.LayoutIds.visitors, container, false);
        // Looked up on the activity, not on this view; it anchors every snackbar shown here.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(AppResources.ViewIds.coordinatorLayout);
        toolbar = (Toolbar) rootView.findViewById(AppResources.ViewIds.toolbar);
        gson = new Gson();
        searchField = (EditText) rootView.findViewById(AppResources.ViewIds.search_visitor);
        clearButton = (Button) rootView.findViewById(AppResources.ViewIds.clearable_button_clear);
        mainView = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.main_view);
        defaultMessage = (TextView) rootView.findViewById(AppResources.ViewIds.defualt_message);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.ViewIds.refresh_layout);
        refreshLayout.setColorSchemeResources(AppResources.ColorIds.colorPrimary, AppResources.ColorIds.grey_dark);
        // The URL suffix and user agent are built once, so every later request reuses the same
        // values.
        urlSuffix = AppController.getInstance().buildParamString("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");
        clearSearchView = (TextView) rootView.findViewById(AppResources.ViewIds.cancel);
        refreshLayout.setOnRefreshListener(this);
        connectionProblemView = (rootView.findViewById(AppResources.ViewIds.con_problem_view));
        // The hosting activity must be a MainActivity, or this cast throws; performSearch relies
        // on the same cast to hide the keyboard.
        eventModel = ((MainActivity) getActivity()).getEvent();
        // Read from the activity's intent extra "status", defaulting to 0 when the extra is
        // missing.
        eventStatus = getActivity().getIntent().getIntExtra("status", 0);
        Logger.log("event status =>" + eventStatus);
        visitorList = (ListView) rootView.findViewById(AppResources.ViewIds.speaker_and_visitor_list);
        loadingBar = (LinearLayout) rootView.findViewById(AppResources.ViewIds.loading_bar_inspeaker);
        footerLoading = View.inflate(getActivity(), AppResources.LayoutIds.view_footerloading, null);
        footerNoData = View.inflate(getActivity(), AppResources.LayoutIds.view_footernodata, null);
        noDataText = (TextView) footerNoData.findViewById(AppResources.ViewIds.no_data_footer_txt);
        // The loading footer is added before setAdapter, which older ListView versions require for
        // footers to show.
        visitorList.addFooterView(footerLoading);
        visitorList.setOnScrollListener(this);
        visitorList.setOnItemClickListener(this);
        visitorAdapter = new VisitorListAdapter(getActivity(), AppResources.LayoutIds.visitors_row);
        visitorList.setAdapter(visitorAdapter);
        currentUser = AppController.getInstance().loadUser();
        pageNumber = 1;
        // Tapping the connection-problem view retries through reloadVisitors, which checks the
        // network first.
        connectionProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadVisitors();
            }
        });
        // Row taps go on to the fragment's own onItemClick
        visitorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VisitorListFragment.this.onItemClick(parent, view, position, id);
            }
        });

        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }


        // Returning false lets the EditText still handle the touch (focus, cursor) after the
        // cancel view is shown.
        searchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                clearSearchView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // Only the search, next and done actions start a search; offline, any action shows the
        // toast instead. Returning false leaves the default IME handling in place.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v1, int actionId, KeyEvent keyEvent) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT ||
                            actionId == EditorInfo.IME_ACTION_DONE) {
                        searchQuery = searchField.getText().toString();
                        performSearch();

                    }
                } else {
                    Toast.makeText(getContext(), "Please check your network setting!! ", Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                System.out.println("on text change in " + count + before + start);
                // Examples: typing the first character gives start 0, count 1, so the cancel view
                // shows. Deleting everything from position 0 gives start 0, count 0, so it hides;
                // setText("") in onRefresh takes this path.
                if (start > 0 || count > 0) {
                    clearSearchView.setVisibility(View.VISIBLE);
                } else {
                    clearSearchView.setVisibility(View.GONE);
                }
            }
        });

        // If the field held text, clearing it runs performSearch with an empty query, which
        // reloads page 1 through the search URL with an empty "q". An already empty field is only
        // reset.
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery = searchField.getText().toString();
                if (StringUtils.isNotEmptyText(searchQuery)) {
                    clearSearchView.setVisibility(View.GONE);
                    searchQuery = "";
                    searchField.setText("");
                    performSearch();
                } else {
                    clearSearchView.setVisibility(View.GONE);
                    searchQuery = "";
                    searchField.setText("");
                }
            }
        });

        // Runs a search with whatever text the field currently holds, with no network check before
        // performSearch's own check.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery = searchField.getText().toString();
                performSearch();
            }
        });

        // First load for a newly inflated view; it starts at page 1 because pageNumber was reset
        // above.
        loadVisitors();

        if (loadingBar.getVisibility() == View.GONE) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    private void loadVisitors() {

        String priorEvent = AppController.getInstance().getPriorEvent();
        // When the prior event value is "eventStarted" or "eventOver", the URL adds a sort by
        // newest check-in and then by location. Both forms ask for max=30, so page 2 ends in
        // "&page=2&max=30" plus the suffix. getPriorEvent must not return null here.
        if (priorEvent.equals("eventStarted") || priorEvent.equals("eventOver"))
            requestUrl = AppConfig.baseUrl + "index.php/v1/event/visitors/" +
                    getString(AppResources.StringIds.api_key) + "?id=" +
                    currentUser.getUserId() + "&profile=public&published=1&user=" +
                    currentUser.getEmail() + "&sortBy=checkInTime_desc,atLocation_asc&page=" + pageNumber + "&max=30" + urlSuffix;
        else
            requestUrl = AppConfig.baseUrl + "index.php/v1/event/visitors/" +
                    getString(AppResources.StringIds.api_key) + "?id=" +
                    currentUser.getUserId() + "&profile=public&published=1&user=" +
                    currentUser.getEmail() + "&page=" + pageNumber + "&max=30" + urlSuffix;


        // Both branches fetch the same URL. The only difference is that online the cached entry
        // for this exact URL is evicted first, while offline it is kept.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // Drop the cached copy so that a fresh list is fetched while online
            try {
                // Any exception from cache access is printed and the fetch below still runs.
                if (AppController.getInstance().getRequestQueue().getCache().get(requestUrl) != null) {
                    AppController.getInstance().getRequestQueue().getCache().remove(requestUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fetchVisitors(requestUrl);
        } else {
            fetchVisitors(requestUrl);
        }
        Log.e("@@@ visitor list", requestUrl);
    }

    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Each state change calls loadNextPage, which does nothing unless the new state is idle.
        this.scrollState = scrollState;
        loadNextPage();
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: first visible 20, visible count 11, total 31 (30 rows plus one footer) gives
        // lastItem 31, so reachedEnd becomes true.
        final int lastItem = firstVisibleItem + visibleItemCount;

        Logger.log("last item==>" + lastItem);
        reachedEnd = (lastItem == totalItemCount);

    }

    private void loadNextPage() {
        // A next page is only considered when the adapter holds at least AppConfig.pageSize rows,
        // no load is marked in progress, and the list is idle.
        if (visitorAdapter.getCount() >= AppConfig.pageSize && !isLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            System.out.println("It is in scroll state" + reachedEnd + hasMorePages + isLoading);
            // Both the bottom must be visible and the last page must have been full. The footer is
            // swapped to loading, the page number is incremented, and hasMorePages is cleared
            // until the response arrives.
            if (reachedEnd && hasMorePages) {
                if (loadingBar.getVisibility() == View.GONE) {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                visitorList.removeFooterView(footerNoData);
                visitorList.addFooterView(footerLoading);
                pageNumber++;
                hasMorePages = false;

                // The search URL built here has no "max" or "published" parameter, unlike the list
                // URL built by loadVisitors.
                if (StringUtils.isNotEmptyText(searchQuery)) {
                    requestUrl = AppConfig.baseUrl + "index.php/v1/event/visitors/" + getString(AppResources.StringIds.api_key) + "?id=" +
                            currentUser.getUserId() + "&user=" + currentUser.getEmail() + "&profile=public&page=" + pageNumber +
                            "&q=" + searchQuery + urlSuffix;
                    searchVisitors(requestUrl);

                } else {
                    loadVisitors();
                }
            } else {
                // After the loading footer is removed, the "No More Result" footer is added only
                // when no footer is left, so it is never added twice.
                visitorList.removeFooterView(footerLoading);
                if (visitorList.getFooterViewsCount() == 0) {
                    noDataText.setText("No More Result");
                    visitorList.addFooterView(footerNoData);
                }
            }
        }
    }

    public void handleResponse(CheckInsResponse responseVisitor) {

        // Rows are appended, never replaced, so pages build up. performSearch and onRefresh clear
        // the adapter before asking for page 1. status and its code must be non-null, or this
        // method throws.
        this.visitorResponse = responseVisitor;
        Log.i("name", "" + responseVisitor);

        if (responseVisitor.status.code.equals("1")) {
            List<CheckInsResponse.CheckInUser> checkInUsers = visitorResponse.data;
            System.out.println("It is in handle" + checkInUsers.size());
            if (checkInUsers.size() != 0) {


                // The threshold of 30 matches the max=30 in the list URL. A page of 30 rows sets
                // hasMorePages to true, and a page of 12 sets it to false.
                if (checkInUsers.size() < 30) {
                    hasMorePages = false;
                } else {
                    hasMorePages = true;
                }
                System.out.println("It is vilist" + checkInUsers.size());

                for (CheckInsResponse.CheckInUser checkInUser : checkInUsers) {

                    Log.e("It is in for loop", String.valueOf(checkInUsers));
                    SpeakerAndVisitorModel model = new SpeakerAndVisitorModel();
                    model.setName(checkInUser.name);
                    model.setDesignation(checkInUser.title);
                    model.setUserId(checkInUser.userId);
                    // A user without a location is listed without city and country.
                    model.setCity(checkInUser.location == null ? null : checkInUser.location.cityName);
                    model.setEmail(checkInUser.email);
                    model.setBio(checkInUser.about);
                    model.setFacebookUrl(checkInUser.facebookId);
                    // If eventModel is null, the exception is swallowed and the row keeps no event
                    // id or name.
                    try {
                        model.setEventId(eventModel.getId());
                        model.setEventName(eventModel.getName());
                    } catch (Exception e) {

                    }
                    model.setCountry(checkInUser.location == null ? null : checkInUser.location.countryName);
                    String title = checkInUser.title;
                    // With a non-empty company, designation overwrites the title set earlier as
                    // designation. Without one, company becomes an empty string.
                    if(StringUtils.isNotEmptyText(checkInUser.company)){
                        model.setCompany(checkInUser.company);
                        model.setDesignation(checkInUser.designation);
                    }
                    else
                        model.setCompany("");
                    // title is trimmed before use, and a missing title or one with only spaces
                    // becomes an empty content.
                    title = title == null ? "" : title.trim();
                    Logger.log("Company Name of Visitor==>" + checkInUser.company);

                    if (title.equals("")) {
                        model.setContent("");
                    } else {
                        model.setContent(title);
                    }
                    model.setLinkedinId(checkInUser.linkedinId);
                    model.setProfileImage(checkInUser.profilePicture);
                    model.setConnectStatus(checkInUser.connectStatus);
                    model.setConnectionId(checkInUser.connectionId);
                    model.setAtEventFlag(checkInUser.atLocation);
                    model.setCheckedInFlag(checkInUser.checkIn);
                    model.setCheckInTime(checkInUser.checkInTime);
                    visitorAdapter.add(model);

                }
                // A non-empty page ends the swipe indicator, drops the loading footer and spinner,
                // hides the default message and shows the list.
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                endTime = System.currentTimeMillis();

                visitorList.removeFooterView(footerLoading);

                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }

                if (defaultMessage.getVisibility() == View.VISIBLE) {
                    defaultMessage.setVisibility(View.GONE);
                }

                if (mainView.getVisibility() == View.GONE) {
                    mainView.setVisibility(View.VISIBLE);
                }

                if (visitorList.getVisibility() == View.GONE) {
                    visitorList.setVisibility(View.VISIBLE);
                }

                visitorAdapter.notifyDataSetChanged();

                // Rechecked after rows were added, so the no-attendee message appears only if the
                // adapter is still empty.
                if (visitorAdapter.getCount() == 0) {

                    if (loadingBar.getVisibility() == View.VISIBLE) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    defaultMessage.setVisibility(View.VISIBLE);
                    defaultMessage.setText("No Attendee Found");
                }
            } else if (visitorAdapter.getCount() == 0) {
                // An empty page on an empty adapter shows "No Attendee Found". An empty later
                // page, with rows already listed, leaves the screen unchanged.
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }

                if (mainView.getVisibility() == View.GONE) {
                    mainView.setVisibility(View.VISIBLE);
                }

                if (defaultMessage.getVisibility() == View.GONE) {
                    defaultMessage.setVisibility(View.VISIBLE);
                }

                defaultMessage.setText("No Attendee Found");
            } else {
                System.out.println("It is in scroll last count");
            }
        } else {

            // Any status code other than "1" shows the no-attendee message and leaves the
            // adapter's rows as they are.
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }

            if (mainView.getVisibility() == View.GONE) {
                mainView.setVisibility(View.VISIBLE);
            }

            if (defaultMessage.getVisibility() == View.GONE) {
                defaultMessage.setVisibility(View.VISIBLE);
            }

            defaultMessage.setText("No Attendee Found");
        }
    }

    public void reloadVisitors() {

        // Online, this hides the connection-problem view, shows the spinner and loads the current
        // pageNumber. Offline, an indefinite snackbar's Retry calls this method again, so it
        // repeats until the network is back.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (connectionProblemView.getVisibility() == View.VISIBLE) {
                connectionProblemView.setVisibility(View.GONE);
            }

            if (loadingBar.getVisibility() == View.GONE) {
                loadingBar.setVisibility(View.VISIBLE);
            }

            loadVisitors();
        } else {
            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reloadVisitors();
                        }
                    }).show();
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For result code 5552, data and its extras must be non-null. A true "request_sent" flag
        // triggers a full refresh from page 1.
        if (resultCode == 5552) {
            data.getExtras().getInt("position");

            if (data.getExtras().getBoolean("request_sent")) {
                onRefresh();
            }
        }


    }


    public void onResume() {
        System.out.println("It is on resume visitor list");
        // Records a screen view each time the fragment resumes, before the superclass call.
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc") + ",Visitors");
        super.onResume();
    }

    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        // The user is reloaded on every tap, so the self check uses the current stored user.
        currentUser = AppController.getInstance().loadUser();


        try {

            selectedVisitor = (SpeakerAndVisitorModel)

                    parent.getItemAtPosition(position);
            Logger.debug("connect status =>" + selectedVisitor.getConnectStatus());
            // A pending row only shows the self toast, which appears when the tapped row is the
            // current user. Any exception, such as a row with a null connect status, ends the tap
            // with no action.
            if (selectedVisitor.getConnectStatus().equals(Connect.PENDING.getValue())) {

                showSelfConnectToast();

            } else if (currentUser != null && (!currentUser.getEmail().equals(selectedVisitor.getEmail()) && selectedVisitor.getConnectStatus().equals(Connect.FRIEND.getValue()))
                    || selectedVisitor.getConnectStatus().equals("confirmed")) {
                // Reached when the status is "confirmed", or when the status is FRIEND and the row
                // belongs to another user. Since && binds before ||, the "confirmed" case skips
                // the user check. Only the connection id, as extra "id", is passed to
                // ChatActivity.
                Connection_Model connection_model = new Connection_Model();
                connection_model.setName(selectedVisitor.getName());
                connection_model.setUserId(selectedVisitor.getUserId());
                connection_model.setLinkedinId(selectedVisitor.getLinkedinId());
                connection_model.setCompany(selectedVisitor.getCompany());
                connection_model.setConnected(false);
                Intent intent = new Intent(getActivity(), ChatActivity.class);

                intent.putExtra("id", selectedVisitor.getConnectionId());

                startActivity(intent);

            } else {
                showSelfConnectToast();
            }
        } catch (Exception e) {

        }
    }

    private void showSelfConnectToast() {

        // The toast appears only when the tapped visitor's email equals the current user's;
        // otherwise nothing is shown.
        if (currentUser != null && selectedVisitor.getEmail().equals(currentUser.getEmail()))
            Toast.makeText(getActivity(), "This is you.Connect to people from the visitor list.", Toast.LENGTH_SHORT).show();

    }


    private void fetchVisitors(String visitorListURL) {

        // The response is decoded with the charset named in its headers, parsed by Gson into a
        // CheckInsResponse and handed to handleResponse, and isLoading is cleared.
        CachingRequest visitorRequest = new CachingRequest(Request.Method.GET, visitorListURL, 300000L, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                System.out.println("Network response is" + lastResponse);
                if (response != null) {
                    lastResponse = response;

                    System.out.println("Network response is" + lastResponse);

                    String json;
                    CheckInsResponse responseVisitor;
                    try {
                        json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // An unsupported charset leaves json null, which leads to the no-attendee
                        // message below.
                        json = null;
                    }


                    if (json != null) {
                        try {
                            responseVisitor = gson.fromJson(json, CheckInsResponse.class);
                            Logger.debug("visitor=>" + gson.toJson(responseVisitor));

                            handleResponse(responseVisitor);
                            isLoading = false;
                        } catch (JsonSyntaxException e) {

                            e.printStackTrace();

                            // Malformed JSON hides the spinner and shows the no-attendee message
                            // without touching the adapter.
                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar.setVisibility(View.GONE);
                            }

                            defaultMessage.setVisibility(View.VISIBLE);
                            defaultMessage.setText("No Attendee Found");
                        }

                    } else {
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }

                        defaultMessage.setVisibility(View.VISIBLE);
                        defaultMessage.setText("No Attendee Found");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (loadingBar.getVisibility() == View.VISIBLE)
                    loadingBar.setVisibility(View.GONE);
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                // A failed next page is asked for again on the next scroll to the bottom.
                if (pageNumber > 1 && !hasMorePages) {
                    pageNumber--;
                    hasMorePages = true;
                    visitorList.removeFooterView(footerLoading);
                }

                // The full connection-problem view replaces the list only when no list response
                // has ever arrived and the mapped message is exactly "No Internet connection.";
                // otherwise the list is made visible and the message shown in a snackbar.
                String message = new BaseActivity().getErrorMessage(error);
                System.out.println("Network response error" + lastResponse + error + message);
                if (lastResponse == null && message.equals("No Internet connection.")) {
                    if (visitorList.getVisibility() == View.VISIBLE) {
                        visitorList.setVisibility(View.GONE);
                    }

                    if (connectionProblemView.getVisibility() == View.GONE) {
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    visitorList.setVisibility(View.VISIBLE);
                    Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Returns a new map holding only the User-Agent built in onCreateView.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }

        };

        // Queued under the tag "visitor_list"; searches use "visitor_search".
        AppController.getInstance().addToRequestQueue(visitorRequest, "visitor_list");
    }

    @Override
    public void onRefresh() {
        // Online, this resets to page 1, empties the adapter and the search text, and hides the
        // list until handleResponse shows it again. The spinner is hidden because the swipe
        // indicator already shows progress. Offline, the swipe indicator is stopped and an
        // indefinite snackbar offers Retry.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadingBar.setVisibility(View.GONE);
            pageNumber = 1;
            visitorAdapter.clear();
            visitorAdapter.notifyDataSetChanged();
            searchQuery = "";
            // Clearing the field fires onTextChanged with start 0 and count 0, which hides the
            // cancel view.
            searchField.setText("");

            if (visitorList.getVisibility() == View.VISIBLE) {
                visitorList.setVisibility(View.GONE);
            }

            loadVisitors();
        } else {
            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRefresh();
                        }
                    }).show();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void searchVisitors(final String url) {
        System.out.println("visitor search" + url);

        // The JSON object is turned back into a string and parsed with Gson into the same
        // CheckInsResponse, so search pages go through handleResponse exactly like list pages.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("Network response is" + response +url);
                if (response != null) {

                    System.out.println("Network response is" + response);

                    CheckInsResponse searchResponse;
                    if (response != null) {
                        try {
                            searchResponse = gson.fromJson(String.valueOf(response), CheckInsResponse.class);
                            Logger.debug("visitor=>" + gson.toJson(searchResponse));
                            handleResponse(searchResponse);
                            isLoading = false;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();

                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                loadingBar.setVisibility(View.GONE);
                            }

                            defaultMessage.setVisibility(View.VISIBLE);
                            defaultMessage.setText("No Attendee Found");
                        }

                    } else {

                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }

                        defaultMessage.setVisibility(View.VISIBLE);
                        defaultMessage.setText("No Attendee Found");

                    }
                } else if (NetworkUtils.isNetworkAvailable(getContext())) {

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingBar.getVisibility() == View.VISIBLE)
                    loadingBar.setVisibility(View.GONE);
                // A failed next page is asked for again on the next scroll to the bottom.
                if (pageNumber > 1 && !hasMorePages) {
                    pageNumber--;
                    hasMorePages = true;
                    visitorList.removeFooterView(footerLoading);
                }

                // Unlike the list error listener, this one tests live network availability instead
                // of the message text, leaves the refresh indicator alone and does not make the
                // list visible.
                String message = new BaseActivity().getErrorMessage(error);
                System.out.println("Network response error" + lastResponse + error + message);
                if (lastResponse == null && !NetworkUtils.isNetworkAvailable(getContext())) {
                    if (visitorList.getVisibility() == View.VISIBLE) {
                        visitorList.setVisibility(View.GONE);
                    }

                    if (connectionProblemView.getVisibility() == View.GONE) {
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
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
        // Searches are queued under their own tag, separate from list requests.
        AppController.getInstance().addToRequestQueue(request, "visitor_search");

    }

    private void performSearch() {

        // Online, the spinner is shown and the list area hidden. Page 1 is built from the
        // rewritten query, and the adapter is cleared before sending so results replace the old
        // rows. handleResponse shows the views again when rows arrive. searchQuery must not be
        // null here.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (loadingBar.getVisibility() == View.GONE) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            if (mainView.getVisibility() == View.VISIBLE) {
                mainView.setVisibility(View.GONE);
            }
            if (visitorList.getVisibility() == View.VISIBLE) {
                visitorList.setVisibility(View.GONE);
            }
            pageNumber = 1;
            // A query ending in a space is trimmed first, e.g. "john doe " becomes "john+doe".
            // Otherwise spaces become "+", e.g. "john doe" becomes "john+doe", before
            // the query is put into the URL.
            if (searchQuery.endsWith(" ")) {
                searchQuery = searchQuery.trim().replace(" ", "+");
            } else {
                searchQuery = searchQuery.replace(" ", "+");
            }
            requestUrl = AppConfig.baseUrl + "index.php/v1/event/visitors/" + getString(AppResources.StringIds.api_key) + "?id=" +
                    currentUser.getUserId() + "&user=" + currentUser.getEmail() + "&profile=public&page=" + pageNumber +
                    "&q=" + searchQuery + urlSuffix;

            visitorAdapter.clear();

            System.out.println("search url" + requestUrl);

            searchVisitors(requestUrl);
            ((MainActivity) getActivity()).hideKeyboard();
        } else {
            Toast.makeText(getContext(), "Please check your network setting!! ", Toast.LENGTH_SHORT).show();
        }

    }

}
