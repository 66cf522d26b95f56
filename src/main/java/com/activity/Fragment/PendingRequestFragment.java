/*
 * Shows the user's pending connection requests, loaded from the server 30 at a time into a
 * RecyclerView with swipe-to-refresh and load-more on scroll. onCreateView builds the views and
 * listeners once and keeps rootView for later calls. fetchPendingRequests builds the URL from
 * pageNumber, and performRequest sends it through Volley, turning each page into Connection_Model
 * items that are appended to connectionList. pageNumber, hasMore and the loading bar's visibility
 * are the shared paging state: scrolling moves the page forward, an error moves it back, and
 * refresh or activity result 1042 reset it to 1 and clear the list. onStop cancels the queued
 * requests by tag.
 */
package com.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.AppController;
import com.adapter.ConnectionRequestAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.model.PendingConnectionsResponse;
import com.model.PendingConnectionsResponse.PendingConnectionsData.PendingConnections.PendingConnectionsGroup.PendingSender.PendingConnectionItem;
import com.model.User;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConfig;

import java.io.UnsupportedEncodingException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingRequestFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Kept across onCreateView calls so the list, adapter and paging state survive a new view
	 * cycle.
	 */
	private View rootView;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private ConnectionRequestAdapter pendingAdapter;

	/**
	 * Holds every page loaded so far; only onRefresh and onActivityResult clear it.
	 */
	private ArrayList<Connection_Model> connectionList;

	/**
	 * Written on each scroll event and read only in the same event to decide whether the list end
	 * is visible.
	 */
	private int visibleItemCount, firstVisibleItem, totalItemCount;

	private LinearLayout noRequestLayout, loadingBar;
	/**
	 * Tag for each page request, so onStop can cancel those still queued.
	 */
	private String jsonRequestTag = "request json";
	/**
	 * One-based and sent as the page parameter of the URL.
	 */
	private int pageNumber = 1;
	private Context context;
	SwipeRefreshLayout swipeRefreshLayout;
	String responseJson;
	Connection_Model currentConnection;
	private Gson gson;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * True only when the last non-empty page held 30 or more items, the page size asked for in the
	 * URL.
	 */
	private boolean hasMore;
	private PendingConnectionsResponse responseModel;
    protected View connectionProblemView;
	private final String confirmRequestTag = "confirmed_request";
    /**
     * Set on every successful callback; while it is still null, an error reported as no internet
     * shows the connection-problem view.
     */
    NetworkResponse lastNetworkResponse = null;
	/**
	 * Both are built once in onCreateView: the suffix is appended to every request URL, and the
	 * agent is sent as the User-Agent header.
	 */
	private String urlSuffix,userAgent;

    private User currentUser;
	public PendingRequestFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		// keep rotation state
		if (rootView != null) {
			// On a later call none of the setup below runs again; the kept view is removed from
			// the container and returned as it is.
			container.removeView(rootView);
		} else {
			connectionList = new ArrayList<Connection_Model>();
			rootView = inflater.inflate(AppResources.LayoutIds.swipe_tab, null);
			// referencing ui elements
			recyclerView = (RecyclerView) rootView
					.findViewById(AppResources.ViewIds.list_by_recycler);

			pendingAdapter = new ConnectionRequestAdapter(getActivity(),
					"pending_request", connectionList);
			layoutManager = new LinearLayoutManager(getContext());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(pendingAdapter);
			connectionProblemView = rootView
					.findViewById(AppResources.ViewIds.con_problem_view);

			swipeRefreshLayout = (SwipeRefreshLayout) rootView
					.findViewById(AppResources.ViewIds.refresh_layout);
			swipeRefreshLayout.setColorSchemeResources(
					AppResources.ColorIds.colorPrimary,
					AppResources.ColorIds.grey_dark);
			noRequestLayout = (LinearLayout) rootView
					.findViewById(AppResources.ViewIds.layout_no_request);
			// Hides a message in the shared layout that this screen does not use.
			rootView.findViewById(AppResources.ViewIds.default_connection_msg).setVisibility(View.GONE);

			// attach a listener to check for changes in state
			swipeRefreshLayout.setOnRefreshListener(this);
			urlSuffix =  AppController.getInstance().buildParamString("abc");
			userAgent =  AppController.getInstance().buildUserAgent("abc");
			context = getContext();

			loadingBar = (LinearLayout) rootView
					.findViewById(AppResources.ViewIds.loading_bar);
			coordinatorLayout = (CoordinatorLayout) getActivity()
					.findViewById(AppResources.ViewIds.coordinatorLayout);

			responseModel = new PendingConnectionsResponse();
			gson = new Gson();
			pageNumber = 1;
			currentUser =  AppController.getInstance().loadUser();
			// A request needs the user id in its URL, so without a loaded user the empty state is
			// shown instead.
			if (currentUser != null && currentUser.getUserId() != null) {
					fetchPendingRequests();

			} else {
				if (noRequestLayout.getVisibility() == View.GONE)
					noRequestLayout.setVisibility(View.VISIBLE);
				if (loadingBar.getVisibility() == View.VISIBLE)
					loadingBar.setVisibility(View.GONE);

			}
			connectionProblemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retrying hides the problem view and asks again for the current pageNumber.
					if(connectionProblemView.getVisibility()==View.VISIBLE)
						connectionProblemView.setVisibility(View.GONE);
					fetchPendingRequests();
				}
			});
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView,
						int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					firstVisibleItem = layoutManager
							.findFirstVisibleItemPosition();
					totalItemCount = layoutManager
							.getItemCount();
					// Example: with 30 items, first visible position 22 and 8 children on screen,
					// 22 + 8 = 30 matches the item count, so page 2 is requested if hasMore is set
					// and no page is loading.
					visibleItemCount = layoutManager.getChildCount();

					// The next page is requested only while the last page came back full and no
					// page is on its way (the loading bar shows until it answers); pageNumber is
					// advanced before the fetch because the URL is built from it.
					if (hasMore
							&& totalItemCount == (firstVisibleItem + visibleItemCount)
							&& loadingBar.getVisibility() == View.GONE) {
						pageNumber++;
						fetchPendingRequests();
						if(loadingBar.getVisibility()==View.GONE)
							loadingBar.setVisibility(View.VISIBLE);
					}

				}

			});

		}

			
		return rootView;

	}

	private void fetchPendingRequests() {
		// For page 2 the query ends "&connect=sender&max_result=30&page=2" followed by urlSuffix.
		String url = AppConfig.baseUrl + "index.php/v2/get?type=user&id=" + currentUser.getUserId()
				+ "&key="
				+ getString(AppResources.StringIds.api_key)
		 			+ "&connect=sender&max_result=30&page="
					+ pageNumber + urlSuffix;
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			// When online, any Volley cache entry stored under this URL is dropped before sending;
			// offline, the same request is sent with the cache left as it is.
			if (AppController.getInstance().getRequestQueue().getCache().get(url) != null)
					AppController.getInstance().getRequestQueue().getCache().remove(url);
			// the api key is masked before logging
			Log.e("@@my pending", url.replace(getString(AppResources.StringIds.api_key), "<key>"));
			performRequest(url);

		} else {
			// no internet
			performRequest(url);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("on activity result chat" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code reloads the list, and only when the network is available; the
		// reload starts again from page 1 with an empty list.
		if (resultCode == 1042) {
			System.out.println("on activity result chat ok" + requestCode);
			if (NetworkUtils.isNetworkAvailable(getContext())) {
				pageNumber = 1;
				if (loadingBar.getVisibility() == View.VISIBLE)
					loadingBar.setVisibility(View.GONE);
				connectionList.clear();
				if (recyclerView.getVisibility() == View.VISIBLE)
					recyclerView.setVisibility(View.GONE);

				fetchPendingRequests();
			}
		}
	}

	public void showConnectionError(){

		// Posted to the UI thread, so the view changes are made on the main thread whichever
		// thread calls this.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingBar.getVisibility() == View.VISIBLE)
					loadingBar.setVisibility(View.GONE);
				if (recyclerView.getVisibility() == View.VISIBLE)
					recyclerView.setVisibility(View.GONE);
				if (connectionProblemView.getVisibility() == View.GONE)
					connectionProblemView.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Turns a "yyy-MM-dd hh:mm:ss" string into "hh:mm" when it falls on the current day, otherwise
	 * into the two-digit day plus the full month name. If parsing fails, the current time is used,
	 * so the result is today's time.
	 */
	private String formatRequestDate(String sentDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd hh:mm:ss");
		Date date = new Date();
		try {
			date = sdf.parse(sentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String simpleDateString = new SimpleDateFormat("yyyy-MM-dd")
				.format(date);
		Date today = new Date();
		String todayString = new SimpleDateFormat("yyyy-MM-dd").format(today);
		// The == test only catches identical string objects; equals does the actual comparison.
		if (todayString == simpleDateString
				|| todayString.equals(simpleDateString)) {
			// today
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");
			return simpleDateFormat.format(date);
		} else {
			String monthString = new SimpleDateFormat("MM").format(date);
			// The month is 1 to 12, while getMonths is indexed from 0, so month 3 reads months[2].
			int month = Integer.parseInt(monthString);
			DateFormatSymbols dfs = new DateFormatSymbols();
			String[] months = dfs.getMonths();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd");
			String day = simpleDateFormat.format(date);
			return day + " " + months[month - 1];
		}
	}

	@Override
	public void onStop() {
        // Volley does not deliver a cancelled request's response, so no callback touches these
        // views after the fragment stops.
        AppController.getInstance().cancelPendingRequests(confirmRequestTag);
        AppController.getInstance().cancelPendingRequests(jsonRequestTag);
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After saving state, the fragment is marked as visible to the user.
		setUserVisibleHint(true);

	}

	@Override
	public void onResume() {
		 AppController.getInstance().trackScreen( AppController.getInstance().resolvePackageName("abc")+","+"Pending Request");
		super.onResume();
	}

	private void performRequest(String url) {
		CachingRequest pendingRequest = new CachingRequest(
				Request.Method.GET, url, 60000L,
				new Response.Listener<NetworkResponse>() {
					@Override
					public void onResponse(NetworkResponse rawResponse) {
						try {
							lastNetworkResponse=rawResponse;
							// A null response is still recorded in lastNetworkResponse before the
							// method returns.
							if(rawResponse==null){
								return;
							}
							try {
								// The body is decoded using the charset named in the response
								// headers.
								responseJson = new String(
										rawResponse.data,
										HttpHeaderParser
												.parseCharset(rawResponse.headers));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							responseModel = gson.fromJson(
									responseJson,
									PendingConnectionsResponse.class);
							// Only the string "true" is handled; any other status leaves the list
							// and bars as they are.
							String status = responseModel.data.status;
							System.out.println("list size in pending request"
									+ connectionList.size()+status);
							if (status.equals("true")) {
								List<PendingConnectionItem> pageItems = responseModel.data.connections.pending.sender.detail;
								// An empty page ends the list. It shows the empty-state layout only
								// when nothing was loaded before, so an empty later page keeps the
								// earlier items.
								if (pageItems.size() == 0) {
									hasMore = false;
									if (connectionList.size() == 0) {

										if (noRequestLayout.getVisibility() == View.GONE)
											noRequestLayout
													.setVisibility(View.VISIBLE);
										if (swipeRefreshLayout
												.isRefreshing())
											swipeRefreshLayout
													.setRefreshing(false);
										if (loadingBar
												.getVisibility() == View.VISIBLE)
											loadingBar
													.setVisibility(View.GONE);
									}
									if (loadingBar.getVisibility() == View.VISIBLE)
										loadingBar.setVisibility(View.GONE);
								} else {
									// Example: a page of 30 items leaves hasMore true, so
									// scrolling to the end asks for the next page; a page of 12
									// sets it false and paging stops.
									if (pageItems.size() < 30) {
										hasMore = false;
									} else {
										hasMore = true;
									}

									for (PendingConnectionItem connection : pageItems) {
										currentConnection = new Connection_Model();

										// Each field is set inside its own try, so one failing
										// setter does not stop the others or drop the item.
										try {
											currentConnection
													.setConnectionId(connection.connectId);
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											currentConnection
													.setName(connection.name);
											currentConnection.setMessage(connection.lastMessage);
											currentConnection.setProfilePic(connection.profilePicture);
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											currentConnection
													.setTitle(connection.title);
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											currentConnection
													.setEmail(connection.email);
										} catch (Exception e) {
											e.printStackTrace();
										}
										try {
											currentConnection
													.setCompany(connection.company);
										} catch (Exception e) {
											e.printStackTrace();
										}
										String dateString = null;
										try {
											// If formatting throws, the item keeps a null message
											// date.
											dateString = formatRequestDate(connection.lastMessageDate);
										} catch (Exception e) {
											e.printStackTrace();
										}
										currentConnection
												.setMessageDate(dateString);
										connectionList
												.add(currentConnection);

									}
									System.out.println("list size in pending request"
											+ connectionList.size());

									// The adapter is told once, after the whole page has been
									// appended.
									pendingAdapter.notifyDataSetChanged();
									swipeRefreshLayout.setRefreshing(false);

									if (recyclerView.getVisibility() == View.GONE)
										recyclerView
												.setVisibility(View.VISIBLE);
									if (loadingBar.getVisibility() == View.VISIBLE)
										loadingBar.setVisibility(View.GONE);

								}

							}

						} catch (Exception e) {
							System.out.println("exception in pending request"
									+ e.getMessage());
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError volleyError) {

						// The message comes from BaseActivity's error mapping; only its exact "No
						// Internet connection." text is checked below.
						String message= new BaseActivity().getErrorMessage(volleyError);


                        if(message.equals("No Internet connection.") && lastNetworkResponse==null){
                            showConnectionError();
                        }
						// On a timeout while more pages exist, the same page is fetched again.
						if(volleyError instanceof TimeoutError) {
							if (hasMore) {
								fetchPendingRequests();
								return;
							}
						}
						// Otherwise the bars stop, and the page that failed is asked for again on
						// the next scroll.
						if (pageNumber > 1)
							pageNumber--;
						// Both the swipe spinner and the bottom loading bar are stopped, so
						// scrolling can ask for a page again.
						swipeRefreshLayout.setRefreshing(false);
						if (loadingBar.getVisibility() == View.VISIBLE)
							loadingBar.setVisibility(View.GONE);
					}
				}) {

					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						// User-Agent is the only header sent, and it uses the value built in
						// onCreateView.
						HashMap<String, String> headers = new HashMap<String, String>();
						 AppController.getInstance().buildUserAgent("abc");
						headers.put("User-Agent",
								userAgent);

						return headers;
					};
				};
		// The arguments are Volley's initial timeout in milliseconds, maximum retry count and
		// backoff multiplier.
		pendingRequest.setRetryPolicy(new DefaultRetryPolicy(
				0, 1, 1));
		// The tag lets onStop cancel this request.
		AppController.getInstance().addToRequestQueue(
				pendingRequest, jsonRequestTag);

	}

	// requesting fresh data from server
	@Override
	public void onRefresh() {
		// check network
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			// connection avaialble

			pageNumber = 1;
			// The list is emptied and hidden before page 1 is requested; the response callback
			// shows it again once items arrive.
			if (loadingBar.getVisibility() == View.VISIBLE)
				loadingBar.setVisibility(View.GONE);
			connectionList.clear();

			if (recyclerView.getVisibility() == View.VISIBLE)
				recyclerView.setVisibility(View.GONE);

			fetchPendingRequests();
		} else {
            // Without a network, the pull gesture only stops the spinner; the list keeps its
            // items.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
		}

	}

}
