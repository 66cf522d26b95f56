/*
 * Shows the event feed as a paged RecyclerView, asking for 30 items per request and loading the
 * next page when the user scrolls to the end. onCreateView builds the view once and calls
 * loadFeeds, which builds the URL for the current page and passes it to requestFeeds. Its listener
 * appends parsed FeedItem objects to feeds and sets hasMore from next_page. page and hasMore are
 * shared by the scroll listener, the response listener and onRefresh. Scrolling raises page and
 * clears hasMore until a response sets it again, while refresh resets page to 1 and empties feeds.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.adapter.FeedAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.model.FeedItem;
import com.model.User;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConfig;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView feedList;
    private ProgressBar progressBar;
    private TextView defaultMessage;
    private SwipeRefreshLayout refreshLayout;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayoutManager layoutManager;
    private List<FeedItem> feeds;
    private FeedAdapter feedAdapter;
    private String eventAuth, userAgent, url;
    /**
     * page is the page number the next request asks for, starting at 1. The other three are
     * refreshed on every downward scroll.
     */
    private int page = 1, visibleCount, totalCount, firstVisible;
    private View rootView, connectionProblemView;
    NetworkResponse lastResponse;
    /**
     * hasMore gates the scroll trigger. It is cleared when a page is requested and set again only
     * by a response whose next_page is non-empty.
     */
    private boolean hasMore = true, loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the existing view is detached from container and returned with its feed
        // items, and no request is made.
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            System.out.println("It is in Feeds fragment");
            rootView = inflater.inflate(AppResources.LayoutIds.feeds, container, false);
            feedList = (RecyclerView) rootView.findViewById(AppResources.ViewIds.recycler_view);
            feedList.setLayoutManager(new LinearLayoutManager(getActivity()));
            connectionProblemView = rootView.findViewById(AppResources.ViewIds.con_problem_view);
            progressBar = (ProgressBar) rootView.findViewById(AppResources.ViewIds.progress_bar);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.ViewIds.refresh_layout);
            refreshLayout.setColorSchemeResources(AppResources.ColorIds.colorPrimary, AppResources.ColorIds.grey_dark);
            eventAuth = AppController.getInstance().buildParamString("abc");
            userAgent = AppController.getInstance().buildUserAgent("abc");
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(AppResources.ViewIds.coordinatorLayout);
            feeds = new ArrayList<FeedItem>();
            // The adapter is given feeds. The response listener adds to that same list and then
            // calls notifyDataSetChanged.
            feedAdapter = new FeedAdapter(getContext(), feeds, FeedFragment.this);
            feedList.setAdapter(feedAdapter);
            defaultMessage = (TextView) rootView.findViewById(AppResources.ViewIds.defualt_message);
            // This manager replaces the one set above and is the one stored in layoutManager, so
            // the scroll listener reads counts from the manager actually attached.
            layoutManager = new LinearLayoutManager(getContext());
            feedList.setLayoutManager(layoutManager);
            refreshLayout.setOnRefreshListener(this);
            feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        System.out.println("It is in on scroll");
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls can trigger a page load.
                    if (dy > 0) {
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        firstVisible = layoutManager.findFirstVisibleItemPosition();
                        // Fetch the next page once the end of the list is reached.
                        if (hasMore) {
                            // The end is reached when the visible rows run through the last item.
                            // For example, with 30 items, 7 rows on screen and the first visible
                            // at position 23, 7 + 23 = 30 and the next page is requested.
                            if ((visibleCount + firstVisible) == totalCount) {
                                if (progressBar.getVisibility() == View.GONE) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                page++;
                                // hasMore is cleared at once, so further scroll events cannot
                                // raise page again while this page is in flight.
                                hasMore = false;
                                System.out.println("on scroll" + visibleCount + totalCount + url.substring(0, url.indexOf('?')));
                                loadFeeds();
                            }
                        }
                    }
                }
            });
            connectionProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
            loadFeeds();
        }
        return rootView;
    }

    private void loadFeeds() {
        User user = AppController.getInstance().loadUser();
        // The URL differs per page, so each page has its own cache entry. eventAuth is appended
        // directly after the user token.
        url = AppConfig.baseUrl + "index.php/v2/listing?type=feed&key=" + getString(AppResources.StringIds.api_key) + "&keyuser=" + getString(AppResources.StringIds.api_user)
                + "&max_result=30&page=" + page+"&user_token=" + user.getToken() + eventAuth;
        // Only the path is logged; the query carries the keys and the user token.
        Log.e("Feed api", url.substring(0, url.indexOf('?')));
        System.out.println("@@@@ feed api"+ url.substring(0, url.indexOf('?')));
        // Online, a cached copy of this page's URL is dropped first. Offline, it is left in place
        // and the same request is queued.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                // Drop the cached copy so a fresh page is fetched while online.
                if (AppController.getInstance().getRequestQueue().getCache().get(url) != null) {
                    AppController.getInstance().getRequestQueue().getCache().remove(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestFeeds(url);
        } else {
            requestFeeds(url);
        }
    }

    private void requestFeeds(String url) {
        CachingRequest request = new CachingRequest(Request.Method.GET, url, 60000, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    if (response != null) {
                        lastResponse = response;
                        String json = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray dataArray = jsonObject.optJSONArray("data");
                        // A missing next_page key throws into the outer catch, so none of this
                        // response's items are added.
                        if (StringUtils.isEmptyText(jsonObject.getString("next_page"))) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        // If "data" is absent, optJSONArray gives null and the loop's length call
                        // throws into the outer catch. That catch shows "No feeds" only when the
                        // list is still empty.
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject feedObj = dataArray.optJSONObject(j);
                            FeedItem item = new FeedItem();
                            // Each group of fields has its own try, so a missing image or action
                            // still leaves the rest of the item filled.
                            try {
                                item.setTitle(feedObj.getString("title"));
                                item.setContent(feedObj.getString("content"));
                                item.setTimestamp(feedObj.getString("date"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                item.setProfileImageUrl(feedObj.getString("user_image"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                item.setImageUrl(feedObj.getString("image"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject action = feedObj.getJSONObject("action");
                                item.setAction(action.getString("activity"));
                                item.setActionName(action.getString("label"));
                                item.setId(action.getString("id"));
                            } catch (JSONException jse) {
                                // Any failure inside the action block sets action to an empty
                                // string, even when activity was read before a later key was found
                                // missing.
                                item.setAction("");
                                jse.printStackTrace();
                            }
                            if (defaultMessage.getVisibility() == View.VISIBLE)
                                defaultMessage.setVisibility(View.GONE);
                            feeds.add(item);
                        }
                        refreshLayout.setRefreshing(false);
                        if (feedList.getVisibility() == View.GONE)
                            feedList.setVisibility(View.VISIBLE);
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                        feedAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    refreshLayout.setRefreshing(false);
                    if (progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);
                    if(feeds.size() == 0) {
                        if (defaultMessage.getVisibility() == View.GONE)
                            defaultMessage.setVisibility(View.VISIBLE);
                        defaultMessage.setText("No feeds");
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A separate BaseActivity instance is created only to turn the VolleyError into a
                // message string.
                BaseActivity baseActivity = new BaseActivity();
                String errorMessage = baseActivity.getErrorMessage(error);
                // The network is checked when the error arrives. Offline, the problem view
                // replaces the list and the Snackbar offers a retry; online, the error text is
                // shown with no action.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    if (connectionProblemView.getVisibility() == View.GONE)
                        connectionProblemView.setVisibility(View.VISIBLE);
                    if (feedList.getVisibility() == View.VISIBLE)
                        feedList.setVisibility(View.GONE);
                    Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    retry();
                                }
                            }).show();
                } else{
                    Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
                }
                // Both progress indicators are stopped whichever branch ran.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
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

    /**
     * Retry reloads with the current value of page, which a scroll may already have raised.
     */
    public void retry() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (connectionProblemView.getVisibility() == View.VISIBLE)
                connectionProblemView.setVisibility(View.GONE);
            if (feedList.getVisibility() == View.GONE)
                feedList.setVisibility(View.VISIBLE);
            loadFeeds();
        } else {
            // Offline, the Snackbar's action calls retry again, so the user can keep trying until
            // the network returns.
            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            retry();
                        }
                    }).show();
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // Refresh starts over from page 1 and empties feeds. The list stays hidden until the
            // first page arrives.
            page = 1;
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            feeds.clear();
            if (feedList.getVisibility() == View.VISIBLE) {
                feedList.setVisibility(View.GONE);
            }
            loadFeeds();
        } else {
            // Offline, the Snackbar's action runs onRefresh again, and the spinner is stopped now.
            Snackbar.make(coordinatorLayout, "No Internet connection.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onRefresh();
                        }
                    }).show();
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        System.out.println("It is in on resume");
        // Reports the screen as the resolved package string joined to "Feed's" with a comma.
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc") + "," + "Feed's");
        super.onResume();
    }
}
