/*
 * Shows a paged list of the user's bookmarked exhibitors for the current event, fetched with
 * Volley and parsed with Gson. onCreateView builds the views once and starts the first load;
 * loadExhibitors builds the URL from page, requestExhibitors sends it, and showExhibitors turns
 * each parsed page into ExhibitorModel rows appended to the exhibitors list that backs the
 * adapter. Paging moves forward only when scrolling stops at the end of the list while hasMore is
 * set and loadError is clear. Pull-to-refresh and a returned card result restart from page 1 when
 * online, retry reloads the current page, and a tap opens the card screen with the row converted
 * to a SpeakerAndVisitorModel.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.VBCard;
import com.adapter.ExhibitorListAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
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
import com.utils.AppConfig;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitorListFragment2 extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	/**
	 * Raw body of the last response, decoded with the charset named in its headers.
	 */
	String responseText;
	private String url;
	private ListView listView;
	private TextView defaultMessage;
	private RelativeLayout searchBox;
	private TextView noDataFooterText;
	private View rootView;
	private RelativeLayout loadingBar;
	/**
	 * loadError blocks scroll paging until a non-empty page clears it, hasMore comes from the size
	 * of the last page, and lastItemVisible is kept current by onScroll.
	 */
	private boolean loadError, hasMore, lastItemVisible;
	/**
	 * One-based page number sent in the request; scroll paging increments it and onRefresh resets
	 * it to 1.
	 */
	private int page = 1, scrollState;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View footerLoadingView, connectionProblemView;
	private RelativeLayout mainView;
	/**
	 * Last parsed page; showExhibitors stores it here so its UI runnable can read it later.
	 */
	ExhibitorListResponse response;
	private ExhibitorListAdapter adapter;
	private List<ExhibitorModel> exhibitors;
	private String authQuery, extraQuery, userAgent;
	private User user;
	private String eventId;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		// The view built on the first call is kept and reused, so the list and its loaded rows
		// survive; it is detached from container before being returned again.
		if (rootView != null) {
			container.removeView(rootView);
		} else {
			rootView = inflater.inflate(
					AppResources.LayoutIds.exhibitors, container, false);
			listView = (ListView) rootView
					.findViewById(AppResources.ViewIds.speaker_and_visitor_list);
			exhibitors = new ArrayList<ExhibitorModel>();
			mainView = (RelativeLayout) rootView
					.findViewById(AppResources.ViewIds.main_view);
			connectionProblemView = rootView
					.findViewById(AppResources.ViewIds.con_problem_view);
			defaultMessage = (TextView) rootView
					.findViewById(AppResources.ViewIds.defualt_message);
			swipeRefreshLayout = (SwipeRefreshLayout) rootView
					.findViewById(AppResources.ViewIds.refresh_layout);
			swipeRefreshLayout.setColorSchemeResources(
					AppResources.ColorIds.colorPrimary,
					AppResources.ColorIds.grey_dark);
			// Footer shown under the first page while it loads; showExhibitors removes it, and
			// later pages show loadingBar instead.
			footerLoadingView =  View.inflate(getActivity(),
					AppResources.LayoutIds.view_footerloading, null);
			noDataFooterText = (TextView) View.inflate(getActivity(),
					AppResources.LayoutIds.view_footernodata, null)
					.findViewById(AppResources.ViewIds.no_data_footer_txt);
			authQuery = AppController.getInstance().buildQueryString("abc");
			extraQuery = AppController.getInstance().buildParamString("abc");
			userAgent = AppController.getInstance().buildUserAgent("abc");
			user = AppController.getInstance().loadUser();
			eventId = user.getEventId();
			searchBox = (RelativeLayout) rootView
					.findViewById(AppResources.ViewIds.search_box);
			searchBox.setVisibility(View.GONE);
			loadingBar = (RelativeLayout) rootView
					.findViewById(AppResources.ViewIds.loading_bar_inspeaker);
			adapter = new ExhibitorListAdapter(getActivity(),
					AppResources.LayoutIds.exhibitors_row,
					exhibitors);
			listView.setAdapter(adapter);
			listView.addFooterView(footerLoadingView);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(this);
			// The first load starts before the refresh listener is attached, so pull-to-refresh is
			// handled only after this request is queued.
			loadExhibitors();
			swipeRefreshLayout.setOnRefreshListener(this);
			connectionProblemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					retryLoad();
				}
			});
		}
		return rootView;
	}

	private void loadExhibitors() {
		// The URL carries page and the configured page size and asks only for bookmarked items; it
		// also serves as the cache key checked below.
		url = AppConfig.baseUrl + "index.php/v1/event/exhibitors/"
			+ getString(AppResources.StringIds.api_key) + "?id=" + eventId + "&user=" + user.getUserId()
			+ "&page=" + page + "&max=" + AppConfig.pageSize+"&bookmarkedOnly=true" + extraQuery;
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			// Drop any cached copy so the bookmarks are fetched fresh
			if (AppController.getInstance().getRequestQueue().getCache()
					.get(url) != null) {
				AppController.getInstance().getRequestQueue().getCache()
						.remove(url);
			}
			requestExhibitors(url);
		} else {
			// Offline, any cached entry for this URL is left in place for the request.
			requestExhibitors(url);
		}
	}

	/**
	 * Set by any non-null response; the error path shows the connection-problem view only while
	 * this is still null.
	 */
	NetworkResponse lastResponse = null;

	private void requestExhibitors(final String url) {
		CachingRequest request = new CachingRequest(Request.Method.GET, url,
				60000L, new Response.Listener<NetworkResponse>() {
			@Override
			public void onResponse(NetworkResponse response) {
				if (response != null) {
					try {
						// Recorded before parsing, so even a body that fails to parse stops the
						// full-screen error view on later failures.
						lastResponse = response;
						try {
							responseText = new String(
									response.data,
									HttpHeaderParser
											.parseCharset(response.headers));
							Gson gson = new Gson();
							ExhibitorListResponse parsed = gson.fromJson(
									responseText,
									ExhibitorListResponse.class);
							showExhibitors(parsed);
						} catch (final UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} catch (final JsonSyntaxException e) {
						e.printStackTrace();
						// A malformed body blocks scroll paging until a later page parses with
						// items.
						loadError = true;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				loadError = true;
				System.out.println("error in response"+error+lastResponse);
				if (loadingBar.getVisibility() == View.VISIBLE) {
					loadingBar.setVisibility(View.GONE);
				}
				swipeRefreshLayout.setRefreshing(false);
				new BaseActivity().getErrorMessage(error);
				// When a response has arrived before, or the device is online, only the spinners
				// stop and the current list stays on screen.
				if (lastResponse == null && !NetworkUtils.isNetworkAvailable(getContext())) {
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
				// The User-Agent built once in onCreateView goes with every page request.
				headers.put("User-Agent", userAgent);
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(request);
	}

	private void showExhibitors(ExhibitorListResponse value) {
		response = value;
		if (response != null && response.exhibitors != null) {
			// A page of fewer than 30 items ends paging; for example 12 items set hasMore false,
			// while exactly 30 let the next idle scroll at the end fetch another page.
			if (response.exhibitors.size() < 30) {
				hasMore = false;
			} else {
				hasMore = true;
			}
		}
		// Without an attached activity the parsed page is dropped, although hasMore has already
		// been updated.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// A null response ends in the NullPointerException caught below, leaving the
						// list unchanged; a missing exhibitors array is taken as an empty page.
						List<ExhibitorListResponse.Exhibitor> exhibitorsList = response.exhibitors != null ? response.exhibitors : new ArrayList<ExhibitorListResponse.Exhibitor>();
						System.out.println("exhibitors list size"+exhibitorsList.size());
						if (exhibitorsList.size() != 0) {
							for (ExhibitorListResponse.Exhibitor obj : exhibitorsList) {
								// Any non-empty page clears an earlier error so scroll paging can
								// resume.
								loadError = false;
								ExhibitorModel exhibitor = new ExhibitorModel();
								exhibitor.setId(obj.id);
								exhibitor.setWebsite(obj.website);
								exhibitor.setName(obj.name);
								exhibitor.setCity(obj.location != null ? obj.location.cityName : null);
								exhibitor.setBoothNo(obj.boothNo);
								exhibitor.setCountry(obj.location != null ? obj.location.countryName : null);
								exhibitor.setProducts(obj.products);
								exhibitor.setDescription(obj.description);
								// A missing or empty logo is stored as an empty string.
								if (StringUtils.isNotEmptyText(obj.logo)) {
									exhibitor.setLogo(obj.logo);
								} else {
									exhibitor.setLogo("");
								}

								try{
									if (obj.connectStatus != null){
										exhibitor.setConnectStatus(obj.connectStatus);
									}else{
										exhibitor.setConnectStatus("");
									}
								}catch (Exception e){
									e.printStackTrace();
								}

								// Rows are appended, so pages accumulate until onRefresh clears
								// the list.
								exhibitors.add(exhibitor);
							}
							if (swipeRefreshLayout.isRefreshing()) {
								swipeRefreshLayout.setRefreshing(false);
							}
							try {
								listView.removeFooterView(footerLoadingView);
							} catch (Exception e) {
								e.printStackTrace();
							}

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
							if (connectionProblemView.getVisibility() == View.VISIBLE) {
								connectionProblemView.setVisibility(View.GONE);
							}

							adapter.notifyDataSetChanged();
						} else if (exhibitors.isEmpty()) {
							if (listView.getVisibility() == View.VISIBLE) {
								listView.setVisibility(View.GONE);
							}
							if (loadingBar.getVisibility() == View.VISIBLE) {
								loadingBar.setVisibility(View.GONE);
							}
							swipeRefreshLayout.setRefreshing(false);
							if (defaultMessage.getVisibility() == View.GONE) {
								defaultMessage.setVisibility(View.VISIBLE);
							}
							defaultMessage.setText("No exhibitors found");
						} else {
							if (listView.getFooterViewsCount() != 0) {
								try {
									listView.removeFooterView(footerLoadingView);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (loadingBar.getVisibility() == View.VISIBLE) {
								loadingBar.setVisibility(View.GONE);
							}
							loadError = true;
						}
					} catch (final NullPointerException e) {
					}
				}
			});

		}
	}

	@Override
	public void onRefresh() {
		// Offline, the list and page stay unchanged and only the refresh indicator stops.
		if (NetworkUtils.isNetworkAvailable(getContext())) {

			page = 1;
			// Clearing before the reload keeps page 1 from being appended after the old rows.
			exhibitors.clear();
			adapter.notifyDataSetChanged();
			if (loadingBar.getVisibility() == View.VISIBLE) {
				loadingBar.setVisibility(View.GONE);
			}
			loadExhibitors();
		} else {
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Work happens only when scrolling comes to rest, not on every scroll event.
		if (this.scrollState == SCROLL_STATE_IDLE) {
			if (!loadError && lastItemVisible && hasMore) {
				if (loadingBar.getVisibility() == View.GONE) {
					loadingBar.setVisibility(View.VISIBLE);
				}
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					// The page number advances only when the request is sent, so an offline
					// attempt leaves it unchanged for the next try.
					page++;
					loadExhibitors();
				} else {
					try {
						if (loadingBar.getVisibility() == View.VISIBLE) {
							loadingBar.setVisibility(View.GONE);
						}
						listView.removeFooterView(footerLoadingView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// When paging is blocked, a leftover loading footer is removed so it does not spin
				// forever.
				if (listView.getFooterViewsCount() != 0) {
					try {
						listView.removeFooterView(footerLoadingView);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts include the footer; for example first 20, visible 10 and total 30 give true,
		// while first 19 gives false.
		lastItemVisible = (visibleItemCount + firstVisibleItem) == totalItemCount;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The loading footer carries no data item, so a tap on it yields null and is ignored.
		final ExhibitorModel item = (ExhibitorModel) parent.getItemAtPosition(position);
		if (item != null) {
			final SpeakerAndVisitorModel speakerModelObj = new SpeakerAndVisitorModel();
			speakerModelObj.setCountry(item.getCountry());
			speakerModelObj.setCity(item.getCity());
			speakerModelObj.setWebsite(item.getWebsite());
			// The card screen's person fields are reused: description becomes the bio, logo the
			// profile image, booth number the designation and exhibitor id the user id.
			speakerModelObj.setBio(item.getDescription());
			speakerModelObj.setEmail(item.getEmail());
			speakerModelObj.setProfileImage(item.getLogo());
			speakerModelObj.setConnectStatus(item.getConnectStatus());
			speakerModelObj.setName(item.getName());
			speakerModelObj.setDesignation(item.getBoothNo());
			speakerModelObj.setUserId(item.getId());
			final Intent intent = new Intent(getContext(), VBCard.class);
			intent.putExtra("listData", speakerModelObj);
			// The tapped position goes with the card so the result can be tied back to a row.
			intent.putExtra("position", position);
			intent.putExtra("activity", "exhibitor_list");
			getActivity().startActivityForResult(intent, 5552);
		}

	}

	private void retryLoad() {
		// Offline, a tap on the connection-problem view does nothing and the view stays up.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			listView.setAdapter(adapter);
			if (connectionProblemView.getVisibility() == View.VISIBLE) {
				connectionProblemView.setVisibility(View.GONE);
			}
			if (loadingBar.getVisibility() == View.GONE) {
				loadingBar.setVisibility(View.VISIBLE);
			}
			// mainView and listView, hidden by the error path, become visible again only once
			// showExhibitors receives a non-empty page.
			loadExhibitors();
		}
	}

	/** The exhibitor card answers 5554; a bookmark changed there is reloaded here. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result flagged with request_sent triggers a reload; other results leave the list
		// as it is.
		if (resultCode == 5554 && data != null && data.getBooleanExtra("request_sent", false)) {
			onRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports a screen view on each resume, under a name built from the resolved package name
		// and "My Bookmarks".
		AppController.getInstance()
				.trackScreen(AppController.getInstance().resolvePackageName("abc")+",My Bookmarks");
	}
}
