/*
 * Shows an event's speakers as a paged, scrollable list and opens a card screen for the speaker
 * that is tapped. onCreateView builds the views once and calls fetchSpeakers, which builds the
 * paged URL and hands it to fetchFromUrl. The Volley success listener decodes the body and parses
 * it into a SpeakersResponse, and handleResponse appends the rows to the adapter. When scrolling
 * stops at the bottom, loadMoreIfNeeded raises pageNumber, and the error listener lowers it again
 * if that page fails. The lastItemVisible and initialLoadDone flags are shared between the scroll
 * callbacks and the request callbacks, and they decide whether another page may be requested.
 */
package com.activity.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.VBCard;
import com.adapter.SpeakerListAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.google.gson.Gson;
import com.model.SpeakerAndVisitorModel;
import com.model.SpeakersResponse;
import com.model.User;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConfig;
import com.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeakersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    List<SpeakersResponse.SpeakersData.Speaker> speakers;
    /**
     * One-based page sent as the page parameter. It is set to 1 on create and on refresh, raised
     * by loadMoreIfNeeded and lowered by the error listener when a later page fails.
     */
    int pageNumber = 1;
    SpeakersResponse response;
    String responseBody;
    private String url;
    private SpeakerListAdapter adapter;
    private TextView defaultMessage;
    private ListView listView;
    private LinearLayout loadingBar;
    private View loadingFooter;
    private View noDataFooter;
    private TextView noDataText;
    /**
     * True when the last position, footers included, was on screen at the latest onScroll.
     * handleResponse also forces it true when the server reports a next page, and a failed request
     * forces it false.
     */
    private boolean lastItemVisible;
    /**
     * Starts false and becomes true once a response has been handled or has failed.
     * loadMoreIfNeeded fetches only while it is true.
     */
    private boolean initialLoadDone;
    private View rootView;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout buttonLayout;
    private SwipeRefreshLayout swipeRefresh;
    private Gson gson;
    private ProgressDialog progressDialog;
    private String userKey;
    /**
     * Cleared after each parsed response. loadMoreIfNeeded requests a page only while it is false.
     */
    private boolean isLoading = false;
    private String userAgent;
    private View problemView;
    /**
     * Last state reported to onScrollStateChanged. loadMoreIfNeeded acts only when it equals
     * SCROLL_STATE_IDLE.
     */
    private int scrollState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first inflated view is kept, so when the view is created again the same hierarchy,
        // adapter rows and page number come back without a reload. removeView is called on
        // container first because a view can have only one parent.
        if (rootView != null) {
            container.removeView(rootView);
            return rootView;
        }

        rootView = inflater.inflate(AppResources.LayoutIds.speakers, container, false);
        gson = new Gson();
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(AppResources.ViewIds.coordinatorLayout);
        defaultMessage = (TextView) rootView.findViewById(AppResources.ViewIds.defualt_message);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(AppResources.ViewIds.refresh_layout);
        swipeRefresh.setColorSchemeResources(AppResources.ColorIds.colorPrimary, AppResources.ColorIds.grey_dark);
        userKey = AppController.getInstance().buildParamString("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");

        swipeRefresh.setOnRefreshListener(this);

        problemView = rootView.findViewById(AppResources.ViewIds.con_problem_view);
        problemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (problemView.getVisibility() == View.VISIBLE) {
                    problemView.setVisibility(View.GONE);

                }
                retryLoad();
            }
        });
        buttonLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.button_);
        listView = (ListView) rootView.findViewById(AppResources.ViewIds.speaker_and_visitor_list);
        loadingBar = (LinearLayout) rootView.findViewById(AppResources.ViewIds.loading_bar_inspeaker);

        loadingFooter = View.inflate(getActivity(), AppResources.LayoutIds.view_footerloading, null);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        noDataFooter = View.inflate(getActivity(), AppResources.LayoutIds.view_footernodata, null);
        noDataText = (TextView) noDataFooter.findViewById(AppResources.ViewIds.no_data_footer_txt);
        // The loading footer is attached before the adapter, so it shows under the empty list
        // while the first page loads. listView counts it as an item, which is why a count of 1
        // elsewhere means no speakers are listed.
        listView.addFooterView(loadingFooter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        adapter = new SpeakerListAdapter(getActivity(), AppResources.LayoutIds.speakers_row, false);
        listView.setAdapter(adapter);
        this.pageNumber = 1;
        fetchSpeakers();

        return rootView;
    }

    private void fetchSpeakers() {

        User user = AppController.getInstance().loadUser();
        // The page size sent as max is AppConfig.pageSize. loadMoreIfNeeded uses the same value as
        // the threshold for asking for another page. userKey is appended directly, so it must
        // begin with its own '&'.
        url = AppConfig.baseUrl + "index.php/v1/event/speakers/" + this.getString(AppResources.StringIds.api_key) + "?id=" + user.getEventId() + "&max=" + AppConfig.pageSize + "&page=" + pageNumber + userKey + "&published=1" + "&user=" + user.getUserId();
        Logger.debug("URL==>" + url);
        // Online, any cached entry for this exact URL is removed before the request. Offline, the
        // cache is left as it is and the same request is still queued.
        if (NetworkUtils.isNetworkAvailable(getContext())) {

            // Drop any cached copy so the request goes to the network
            try {

                if (AppController.getInstance().getRequestQueue().getCache().get(url) != null)
                    AppController.getInstance().getRequestQueue().getCache().remove(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            fetchFromUrl(url);

        } else {

            fetchFromUrl(url);

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // lastInScreen is the position just past the last visible row, footers included. For
        // example, first 12, visible 8 and total 20 give 20, so the bottom counts as reached.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        Logger.debug("last item==>" + lastInScreen);
        lastItemVisible = lastInScreen == totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Every state change is recorded, but loadMoreIfNeeded does nothing unless the new state
        // is idle.
        this.scrollState = scrollState;
        loadMoreIfNeeded();
    }

    private void loadMoreIfNeeded() {

        // Because of the item count test, a first page shorter than AppConfig.pageSize never leads
        // to another request. With a page size of 20 and 15 speakers, nothing happens here.
        if (adapter.getCount() >= AppConfig.pageSize && !isLoading && scrollState == SCROLL_STATE_IDLE) {

            // initialLoadDone is cleared before fetching and set again only when a page has been
            // handled or has failed, which keeps one idle scroll from requesting the same next
            // page twice.
            if (lastItemVisible && initialLoadDone) {
                // The no-data footer is removed, and the loading footer is added only when no
                // footer is left. This keeps at most one footer below the list.
                listView.removeFooterView(noDataFooter);
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(loadingFooter);
                }

                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    pageNumber++;
                    initialLoadDone = false;
                    fetchSpeakers();
                } else {
                    // Offline, pageNumber and initialLoadDone are not changed, so the same next
                    // page is asked for on a later idle scroll at the bottom.
                    listView.removeFooterView(loadingFooter);
                    Toast.makeText(getActivity(), "Please check your network setting!! ", Toast.LENGTH_SHORT).show();

                }

            } else {

                // Reached when the bottom is not in view or a page is still pending. The loading
                // footer is swapped for the no-data footer with the text No More Result, again
                // only when no footer remains.
                listView.removeFooterView(loadingFooter);
                if (listView.getFooterViewsCount() == 0) {
                    noDataText.setText("No More Result");
                    listView.addFooterView(noDataFooter);
                }
            }
        }
    }

    /**
     * Stores the parsed response and appends its speakers to the adapter without clearing it;
     * onRefresh is what empties the adapter before page 1 is fetched again. The rows are built
     * inside runOnUiThread because they change the adapter and views. When speakers is null or no
     * activity is attached, nothing below runs, so initialLoadDone and the footers keep their
     * state.
     */
    public void handleResponse(SpeakersResponse response) {


        this.response = response;

        speakers = this.response.data.speakers;

        if (this.response.data.stats.nextPage != null) {
            // lastItemVisible stays true until onScroll computes it again, so a reported next page
            // counts as the bottom being reached.
            this.lastItemVisible = true;
        }

        if (speakers != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SpeakersResponse.SpeakersData.Speaker speaker : speakers) {

                        SpeakerAndVisitorModel model = new SpeakerAndVisitorModel();

                        model.setUserId(speaker.id);
                        // Each optional field is read in its own try block. A speaker without an
                        // organisation, for example, still gets a row with the company left unset
                        // instead of stopping the loop.
                        try {
                            String name = speaker.name;
                            model.setName(name);
                        } catch (Exception e) {

                        }
                        try {
                            String companyName = speaker.organisation.organisationName;
                            if (companyName != null) {
                                model.setCompany(companyName);
                            }

                        } catch (Exception e) {

                        }
                        try {
                            String location = speaker.location;
                            if (location != null)
                                model.setLocation(location);

                        } catch (Exception e) {

                        }

                        // An empty email string is treated like a missing one and is not stored.
                        try {
                            String email = speaker.email;
                            if (email != null)
                                if (!email.isEmpty())
                                    model.setEmail(email);
                        } catch (Exception e) {

                        }

                        try {

                            String bio = speaker.about;
                            if (bio != null) {
                                model.setBio(bio);
                            }

                        } catch (Exception e) {

                        }
                        // These fields are copied as they are, including null values.
                        model.setDesignation(speaker.title);
                        model.setProfileImage(speaker.profilePicture);
                        model.setPhone(speaker.phone);
                        model.setContent(speaker.extra);
                        model.setConnectStatus(speaker.isFollowing);


                        adapter.add(model);

                    }

                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    // Setting initialLoadDone here lets loadMoreIfNeeded fetch again. The loading
                    // footer and loading bar are removed after the first page and after later
                    // pages alike.
                    initialLoadDone = true;
                    listView.removeFooterView(loadingFooter);
                    loadingBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();

                    // An empty adapter after a page, such as a first page with no speakers, shows
                    // the No Speakers Found message.
                    if (adapter.getCount() == 0) {
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }
                        defaultMessage.setVisibility(View.VISIBLE);
                        defaultMessage.setText("No Speakers Found");

                    }
                }
            });

        }
    }

    /**
     * Swaps the loading bar for the problem view. The click listener set in onCreateView hides the
     * problem view again and calls retryLoad.
     */
    public void showConnectionProblem() {

        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
        if (problemView.getVisibility() == View.GONE) {
            problemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Online, the current pageNumber is requested again behind the loading bar. Offline, a list
     * count of 1 means listView holds only its footer, so with no speakers shown the problem view
     * appears; otherwise the rows stay and only the refresh spinner stops.
     */
    public void retryLoad() {

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (problemView.getVisibility() == View.VISIBLE) {
                problemView.setVisibility(View.GONE);
            }
            if (loadingBar.getVisibility() == View.GONE) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            fetchSpeakers();

        } else {

            if (listView.getCount() == 1) {
                showConnectionProblem();
            } else {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // The tracked screen name is the resolved package name followed by ",Speakers".
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc") + "," + "Speakers");
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's model is passed whole as the listData extra, together with its position
        // and the source label speaker_list. The activity, not the fragment, starts the card
        // screen, with request code 5557.
        SpeakerAndVisitorModel model = (SpeakerAndVisitorModel) parent.getItemAtPosition(position);
        Intent intent = new Intent(getContext(), VBCard.class);
        intent.putExtra("listData", model);
        System.out.println("info of model is " + model + "position" + position);
        intent.putExtra("activity", "speaker_list");
        intent.putExtra("position", position);
        getActivity().startActivityForResult(intent, 5557);
    }

    private void fetchFromUrl(String url) {
        // Queues a GET for url with a User-Agent header; Volley delivers both listeners on the
        // main thread, so they change views directly. On success, the body is decoded with the
        // charset named in the response headers. A status code of 0 or a body that is not JSON
        // ends loading without calling handleResponse; any other body is parsed with Gson into a
        // SpeakersResponse.
        CachingRequest request = new CachingRequest(Request.Method.GET, url, 0L, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                System.out.println("speaker data"+response);

                try {
                    responseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseBody);
                        // Status code "0" means there is nothing to show
                        if(jsonObject.getJSONObject("status").getString("code").equals("0")) {
                            loadingBar.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            listView.removeFooterView(loadingFooter);
                            listView.setVisibility(View.VISIBLE);
                            if (adapter.getCount() == 0) {
                                defaultMessage.setVisibility(View.VISIBLE);
                                defaultMessage.setText("No Speakers Found");
                            }
                            // Returning here leaves pageNumber, isLoading and initialLoadDone as
                            // they are. So when a later page ends this way, the next idle scroll
                            // at the bottom shows the no-data footer instead of fetching.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON (e.g. an error page) has no speakers either
                        if (jsonObject == null) {
                            loadingBar.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            listView.removeFooterView(loadingFooter);
                            listView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // Runs also for JSON whose status could not be read.
                    SpeakersResponse speakersResponse = gson.fromJson(responseBody,SpeakersResponse.class);

                    Logger.info("speaker=>" + gson.toJson(speakersResponse));

                    handleResponse(speakersResponse);
                    // isLoading is cleared only after handleResponse has queued its work on the UI
                    // thread.
                    isLoading = false;

                } catch (UnsupportedEncodingException e) {
                    // If the charset from the headers is not supported, the response is dropped
                    // and no view changes.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing lastItemVisible keeps loadMoreIfNeeded from asking for the page again
                // until onScroll sees the bottom once more.
                lastItemVisible = false;
                System.out.println("speaker data error"+error);
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                // A failed next page is asked for again on the next scroll to the bottom.
                if (pageNumber > 1 && !initialLoadDone) {
                    // For example, a failed load of page 3 sets pageNumber back to 2 and then sets
                    // initialLoadDone, so the next idle scroll at the bottom raises it to 3 again.
                    pageNumber--;
                }
                initialLoadDone = true;
                swipeRefresh.setRefreshing(false);
                listView.setVisibility(View.VISIBLE);

                BaseActivity activity = new BaseActivity();
                activity.getErrorMessage(error);

                // The problem view replaces the list only when the device is offline and listView
                // holds just its footer.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    if (listView.getCount() == 1) {
                        showConnectionProblem();
                    }

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", userAgent);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            this.pageNumber = 1;
            adapter.clear();
            adapter.notifyDataSetChanged();
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
            }
            fetchSpeakers();

        } else {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 5557 whose extras hold request_sent set to true reloads the list
        // from page 1, through onRefresh.
        if (resultCode == 5557) {

            if (data.getExtras().getBoolean("request_sent")) {
                onRefresh();
            }
        }
    }
}
