/*
 * Loads the app's events and tab configuration from the server in one GET request and decides
 * where the user goes next. When the network is available at view creation, on retry or on
 * pull-to-refresh, loadEvents builds the URL and fetchEvents queues a Volley request. Its response
 * listener parses and stores the tabs, then either selects the only event automatically or fills a
 * RecyclerView with every event for the user to pick. The callbacks toggle the progress bar,
 * message text, connection-problem view and list, and eventList is shared between the parser and
 * the adapter. A single event saves the user and opens either MainActivity or a sign-in fragment,
 * depending on the event's privacy.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.adapter.EventListAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.resources.AppResources.StringIds;
import com.app.resources.AppResources.ColorIds;
import com.app.resources.AppResources.LayoutIds;
import com.app.resources.AppResources.ViewIds;
import com.baseActivity.BaseActivity;
import com.model.EventInfo;
import com.model.TabsInfo;
import com.model.User;
import com.network.NetworkUtils;
import com.utils.AppConfig;
import com.utils.DateRange;
import com.utils.StringUtils;
import com.utils.TabsStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the SwipeRefreshLayout listener in onCreateView, so a pull-down gesture calls
 * onRefresh on this fragment.
 */
public class EventListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;

    private EventListAdapter adapter;

    /**
     * Filled by the response parser and read by the adapter built over it; onRefresh clears it so
     * that a reload does not append to the previous entries.
     */
    private List<EventInfo> eventList = new ArrayList<>();

    private Toolbar toolbar;

    private CoordinatorLayout coordinatorLayout;


    private String eventsUrl;

    private String eventAddedFlag;

    private TextView headline;

    private TextView defaultMessage;

    private ProgressBar progressBar;

    private SwipeRefreshLayout swipeRefreshLayout;

    private String authQuery;

    private String authParams;

    private String userAgent;

    /**
     * Loaded once in onCreateView; the single-event path updates it and saves it back through
     * AppController.
     */
    private User user;

    /**
     * Shown in place of the list when no connection is found; a tap on it calls retry.
     */
    private View connectionProblemView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.sponsors, container, false);

        recyclerView = (RecyclerView) view.findViewById(ViewIds.recycler_view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);

        headline = (TextView) view.findViewById(ViewIds.headline);

        defaultMessage = (TextView) view.findViewById(ViewIds.defualt_message);

        connectionProblemView = view.findViewById(ViewIds.con_problem_view);

        authQuery = AppController.getInstance().buildQueryString("abc");

        authParams = AppController.getInstance().buildParamString("abc");

        userAgent = AppController.getInstance().buildUserAgent("abc");

        user = AppController.getInstance().loadUser();

        // Looked up in the host activity rather than in this fragment's view, because it anchors
        // the Snackbar shown on connection errors.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(ViewIds.coordinatorLayout);

        Bundle bundle = getArguments();

        // Without arguments the flag defaults to "false"; with arguments it takes whatever
        // "eventAdded" holds, which is null when that key is absent.
        if (bundle != null) {
            try {
                eventAddedFlag = bundle.getString("eventAdded");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            eventAddedFlag = "false";
        }
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.refresh_layout);

        swipeRefreshLayout.setColorSchemeResources(ColorIds.colorPrimary, ColorIds.grey_dark);

        // A pull-down on the list calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);

        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);

        // Built over eventList itself, so the items the response listener adds appear once the
        // adapter is attached to the RecyclerView after parsing.
        adapter = new EventListAdapter(getContext(), eventList);

        // When offline at creation no request is made: the list is hidden and the
        // connection-problem view stays up until the user taps it.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loadEvents();
        } else {
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (connectionProblemView.getVisibility() == View.GONE) {
                connectionProblemView.setVisibility(View.VISIBLE);
            }
        }

        connectionProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

        return view;
    }

    private void loadEvents() {

        // Rebuilt on every call from AppConfig.baseUrl and the app id and key string resources, so
        // a retry or refresh hits the same endpoint.
        eventsUrl = AppConfig.baseUrl + "index.php/v2/app_events?appid="+getString(StringIds.app_id)+"&appkey="+getString(StringIds.api_key);

        // the api key is left out of the log
        System.out.println("@@@Event list api "+eventsUrl.substring(0, eventsUrl.indexOf("&appkey=")));

        fetchEvents(eventsUrl);
    }

    /**
     * Queues one GET on the shared AppController queue, and the listeners run later, after this
     * method has returned. The tabs list is local to each call, so every fetch starts with an
     * empty set of tabs.
     */
    private void fetchEvents(String url) {

       final List<TabsInfo> tabs=new ArrayList<TabsInfo>();

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,  new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                System.out.println("Event data"+response);

                try {

                    if (response != null) {
                        // Both arrays are required: if "events" or "tabs" is missing, getJSONArray
                        // throws to the outer catch, which hides the spinner and shows nothing
                        // else.
                        JSONArray eventArray = response.getJSONArray("events");

                        System.out.println("@@@event all data"+eventArray);

                        JSONArray tabsData=response.getJSONArray("tabs");
                        System.out.println("tabs data"+tabsData.length());
                        try {

                            // reading past the last entry throws and ends the loop
                            for(int i=0; i<=tabsData.length(); i++)
                            {
                                TabsInfo tabValueObj = new TabsInfo();
                                // Each tab is an array holding three strings (title, url, icon)
                                // and an optional object at index 3; an entry with fewer than
                                // three elements also throws, which ends the loop and keeps only
                                // the tabs read before it.
                                JSONArray array=tabsData.getJSONArray(i);

                                String title=array.getString(0);
                                String url=array.getString(1);
                                String icons=array.getString(2);

                                // A value that fails isNotEmptyText leaves its TabsInfo field
                                // unset instead of being stored.
                                if (StringUtils.isNotEmptyText(title)) {
                                    tabValueObj.setTitle(title);
                                }
                                if (StringUtils.isNotEmptyText(url)) {
                                    tabValueObj.setUrl(url);
                                }
                                if (StringUtils.isNotEmptyText(icons)) {
                                    tabValueObj.setIcon(icons);
                                }
                                try {
                                    // The detail block is optional: when index 3 or one of its
                                    // keys is missing, the fields read before the failure are kept
                                    // and the tab is still added below.
                                    JSONObject detail=array.getJSONObject(3).getJSONObject("detail");
                                    String type=detail.getString("type");
                                    if (StringUtils.isNotEmptyText(type)) {
                                        tabValueObj.setType(type);
                                    }
                                    String value=detail.getString("value");
                                    if (StringUtils.isNotEmptyText(value)) {
                                        tabValueObj.setId(value);
                                    }
                                    String published=detail.getString("published");
                                    if (StringUtils.isNotEmptyText(published)) {
                                        tabValueObj.setPublished(published);
                                    }
                                    System.out.println("tabs data all"+title+url+icons+type+value+published);
                                }
                                catch (JSONException e)
                                {
                                    System.out.println("tabs data all ex"+e.getMessage());
                                    e.printStackTrace();
                                }

                                System.out.println("tabs data all"+title+url+icons);
                                tabs.add(tabValueObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        TabsStorage tabsStorage=new TabsStorage();

                        // When no tab could be read nothing is stored, the message replaces the
                        // spinner, and the events are not looked at.
                        if (tabs.size() == 0) {

                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (defaultMessage.getVisibility() == View.GONE) {
                                defaultMessage.setVisibility(View.VISIBLE);
                            }
                            defaultMessage.setText("No more Tabs found");

                        } else {
                            // Tabs are stored before the events are handled, so they are saved
                            // whether one event or several come back.
                            tabsStorage.saveTabs(tabs, getContext());

                            System.out.println("It is in if");

                            // A single event is chosen automatically; the event count, and its
                            // privacy and edition id (each optional on its own), go onto the stored user.
                            if (eventArray.length() == 1) {

                                JSONObject object = eventArray.getJSONObject(0);
                                user.setEventCount(eventArray.length());

                                // event_id is required here; a missing one throws to the outer
                                // catch and no screen change happens.
                                String eventId = object.getString("event_id");

                                try {
                                    String eventPrivacy = object.getString("event_privacy");
                                    user.setEventType(eventPrivacy);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String editionId=object.getString("edition_id");
                                    user.setEditionId(editionId);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                showMainScreen(eventId,tabs);
                            }
                            else {

                                // With zero or several events the user picks from the list; when
                                // eventArray is empty the loop adds nothing, and the message below
                                // appears if eventList holds no earlier entries.
                                toolbar.setTitle("Select Event");

                            for (int i = 0; i < eventArray.length(); i++) {

                                JSONObject object = eventArray.optJSONObject(i);
                                EventInfo eventInfo = new EventInfo();

                                // Name and id are required: a missing one throws to the outer
                                // catch, which abandons the rest of the list and leaves the
                                // adapter unattached.
                                eventInfo.setName(object.getString("event_name"));
                                eventInfo.setEventId(object.getString("event_id"));

                                // Each optional field sits in its own try, so a missing key leaves
                                // only that field unset; privacy and edition id are stored as ""
                                // when present but empty.
                                try {
                                    String eventPrivacy = object.getString("event_privacy");
                                    if (StringUtils.isNotEmptyText(eventPrivacy)) {
                                        eventInfo.setEventType(eventPrivacy);
                                    } else {
                                        eventInfo.setEventType("");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    eventInfo.setCountry(object.getString("event_country"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    eventInfo.setCity(object.getString("event_city"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    String editionId = object.getString("edition_id");
                                    if (StringUtils.isNotEmptyText(editionId)) {
                                        eventInfo.setEditionId(editionId);
                                    } else {
                                        eventInfo.setEditionId("");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Prefers "wrapper_two_by_one" and falls back to
                                // "event_wrapper_image" when it is empty or absent; with neither
                                // the event is listed without a picture.
                                try {
                                    String wrapperImage = object.getString("wrapper_two_by_one");
                                    if (StringUtils.isNotEmptyText(wrapperImage)) {
                                        eventInfo.setLogoUrl(wrapperImage);
                                    } else {
                                        eventInfo.setLogoUrl(object.getString("event_wrapper_image"));
                                    }
                                } catch (JSONException e) {
                                    eventInfo.setLogoUrl(object.optString("event_wrapper_image", null));
                                    e.printStackTrace();
                                }

                                // Start and end dates are required strings; DateRange exposes the
                                // day, month and formatted parts combined below.
                                DateRange dateRange = new DateRange(object.getString("event_start_date"), object.getString("event_end_date"));
                                eventInfo.setDate(dateRange.startDate + "-" + dateRange.endDate + " " + dateRange.formatDate() + " " + dateRange.startMonth);

                                eventInfo.setDate(dateRange.startDate + "-" + dateRange.endDate);

                                // When getStartMonth() matches the startMonth field only
                                // formatDate() is shown; otherwise the months are appended after
                                // it as endMonth, a dash, then startMonth.
                                if (dateRange.getStartMonth().equals(dateRange.startMonth)) {
                                    eventInfo.setMonths(dateRange.formatDate());
                                } else {
                                    eventInfo.setMonths(dateRange.formatDate() + " " + dateRange.endMonth + "-" + dateRange.startMonth);
                                }

                                eventList.add(eventInfo);
                            }
                            // Checks the accumulated eventList rather than this response, so
                            // entries kept from an earlier load also count.
                            if (eventList.size() == 0) {

                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                if (defaultMessage.getVisibility() == View.GONE) {
                                    defaultMessage.setVisibility(View.VISIBLE);
                                }
                                defaultMessage.setText("No more events found");

                            } else {

                                // This is the only branch that stops the pull-to-refresh
                                // indicator; it also attaches the adapter and shows the
                                // RecyclerView that onRefresh hid.
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }

                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                recyclerView.setAdapter(adapter);
                                if (recyclerView.getVisibility() == View.GONE) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing required field ends parsing here: the spinner is hidden, but
                    // neither the list nor a message is shown.
                    progressBar.setVisibility(View.GONE);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error in network"+error.getMessage());

                // BaseActivity is constructed here to call its getErrorMessage, which turns the
                // VolleyError into the text compared below.
                BaseActivity baseActivity = new BaseActivity();
                String errorMessage = baseActivity.getErrorMessage(error);
                // Only the no-connection message changes the screen: with nothing listed yet the
                // connection-problem view replaces the list, otherwise an indefinite Snackbar
                // appears over the list already shown. Any other error leaves the screen as it
                // was, spinner included.
                if (errorMessage.equals("No Internet connection.")) {

                    if (eventList.size() == 0) {
                        if (recyclerView.getVisibility() == View.VISIBLE) {
                            recyclerView.setVisibility(View.GONE);
                        }
                        if (connectionProblemView.getVisibility() == View.GONE) {
                            connectionProblemView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(objectRequest);

    }

    /**
     * Runs when the connection-problem view is tapped; online, it swaps that view for the list and
     * the spinner and reloads, and offline it keeps the problem view up.
     */
    public void retry() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (connectionProblemView.getVisibility() == View.VISIBLE) {
                connectionProblemView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loadEvents();
        } else {
            if (connectionProblemView.getVisibility() == View.GONE) {
                connectionProblemView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        // Reports the screen as the resolved package name joined with ",Events List", before the
        // superclass resume runs.
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc")+",Events List");
        super.onResume();
    }

    @Override
    public void onRefresh() {


        eventList.clear();



        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }

        loadEvents();
    }


    private void showMainScreen(String eventId,List<TabsInfo> tabList) {
        // Reached only from the branch where tabs is non-empty, so tabList.get(0) has an element
        // to log.
        System.out.println("It is in main screen call"+tabList.get(0).getTitle()+tabList);

        user.setEventId(eventId);
        user.setStatus(1);
        // The user is saved with the chosen event and status 1 before the privacy check, so the
        // record is updated whichever screen opens next.
        AppController.getInstance().saveUser(user);

        if (showEventLogin(getActivity(), user.getEventType())) {
            return;
        }
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("tabDataRefresh",false);
        startActivity(intent);
    }

    /**
     * A chosen event whose privacy asks for its code ("2") or for a registered account ("1") opens
     * the sign-in screen in that mode (its "showLoginPage" argument) instead of the main screen.
     */
    public static boolean showEventLogin(FragmentActivity activity, String privacy) {
        if (!"1".equals(privacy) && !"2".equals(privacy)) {
            return false;
        }
        Bundle arguments = new Bundle();
        arguments.putString("showLoginPage", privacy);
        LoginFragment login = new LoginFragment();
        login.setArguments(arguments);
        // The login fragment is added into the add_more_fragment container over its current
        // content rather than replacing it; commit schedules the transaction instead of running it
        // at once.
        activity.getSupportFragmentManager().beginTransaction().add(ViewIds.add_more_fragment, login).commit();
        return true;
    }
}
