/*
 * Shows a searchable list of the event's products with their exhibitor counts, fetched from the
 * product listing endpoint through the app's Volley request queue. onCreateView builds the view
 * once, wires the search box, clear button, retry view and row clicks, and then calls
 * loadProducts. loadProducts builds the URL from the stored user and hands it to requestProducts.
 * The response listener there parses a JSON array into ShuffledStringTriple rows in products and
 * installs a new ProductAdapter over them. Swipe refresh clears products and reloads, and a tapped
 * row opens ExhibitorProductList with that product's id and name.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.AppController;
import com.adapter.ProductAdapter;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.model.ShuffledStringTriple;
import com.model.User;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConfig;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Rows behind the adapter: first holds exhibitor_count, second the product id and third the
     * name. Each response appends to this list, and only onRefresh clears it.
     */
    private List<ShuffledStringTriple> products;
    private ProductAdapter adapter;
    private RelativeLayout mainView;
    private View connectionProblemView;
    private TextView defaultMessage;
    private SwipeRefreshLayout refreshLayout;
    private CoordinatorLayout coordinatorLayout;
    private ListView listView;
    private int page = 1;
    /**
     * Set by every successful response and never reset in this class; once it is non-null, the
     * error listener keeps the shown list instead of switching to the connection-problem view.
     */
    NetworkResponse lastResponse = null;
    private String authQuery, eventId, authParams, userAgent, url;
    /**
     * rootView lives on the fragment instance, so it outlasts a destroyed view and is returned
     * again by later onCreateView calls.
     */
    private View footerNoData, rootView, footerLoading;
    private TextView noDataFooterText;
    private boolean loaded;
    private RelativeLayout loadingBar;
    private EditText searchBox;
    private ImageView clearButton;

    public ExhibitorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // On a later call the view built the first time is detached from container and returned as
        // is, so rows and adapter are kept and no new request is made.
        if (rootView != null) {
            container.removeView(rootView);
        } else {
            rootView = inflater.inflate(AppResources.LayoutIds.exhibitors, container, false);
            System.out.println("Itis in exhibitor product");
            products = new ArrayList<ShuffledStringTriple>();
            clearButton = (ImageView) rootView.findViewById(AppResources.ViewIds.clearable_button_clear);
            mainView = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.main_view);
            connectionProblemView = rootView.findViewById(AppResources.ViewIds.con_problem_view);
            defaultMessage = (TextView) rootView.findViewById(AppResources.ViewIds.defualt_message);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.ViewIds.refresh_layout);
            refreshLayout.setColorSchemeResources(AppResources.ColorIds.colorPrimary, AppResources.ColorIds.grey_dark);
            clearButton.setBackground(getResources().getDrawable(AppResources.DrawableIds.cross));
            authQuery = AppController.getInstance().buildQueryString("abc");
            authParams = AppController.getInstance().buildParamString("abc");
            userAgent = AppController.getInstance().buildUserAgent("abc");
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(AppResources.ViewIds.coordinatorLayout);
            refreshLayout.setOnRefreshListener(this);
            listView = (ListView) rootView.findViewById(AppResources.ViewIds.speaker_and_visitor_list);
            loadingBar = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.loading_bar_inspeaker);
            footerLoading = View.inflate(getActivity(), AppResources.LayoutIds.view_footerloading, null);
            footerNoData = View.inflate(getActivity(), AppResources.LayoutIds.view_footernodata, null);
            noDataFooterText = (TextView) footerNoData.findViewById(AppResources.ViewIds.no_data_footer_txt);
            searchBox = (EditText) rootView.findViewById(AppResources.ViewIds.search_exhibitors);
            // The loading footer stays under the list until the first non-empty response removes
            // it.
            listView.addFooterView(footerLoading);
            listView.setOnItemClickListener(this);
            loadProducts();
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // adapter stays null until the first non-empty response. The exception
                        // from typing before then is caught here, so early input filters nothing.
                        adapter.filter(String.valueOf(s));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
            connectionProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // retry checks the network itself and does nothing visible while offline,
                    // apart from stopping a running refresh.
                    retry();
                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Emptying the box and filtering with an empty string brings back the full
                    // list.
                    searchBox.setText("");
                    try {
                        adapter.filter("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home item finishes the whole host activity rather than only leaving this
            // fragment.
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadProducts() {

        // Each call rebuilds the URL from the stored user. The event id is also kept in eventId.
        User user = AppController.getInstance().loadUser();
        eventId = user.getEventId();
        String authKey = AppController.getInstance().buildParamString("abc");
        // The value from buildParamString is appended right after "count" with no separator, so it has
        // to carry its own leading "&" to form a separate parameter.
        url = AppConfig.baseUrl + "index.php/listing/products?event=" + user.getEventId() +
                "&authkey=" + getString(AppResources.StringIds.api_key) + "&orderby=count" + authKey;
        // Only the path is logged; the query carries the keys.
        System.out.println("@@@product list"+ " is"+ url.substring(0, url.indexOf('?')));
        // Online, any cache entry for this exact URL is removed first. Offline, the entry is left
        // in place and the same request is queued.
        if(NetworkUtils.isNetworkAvailable(getContext())){
            // Drop the cached copy so a fresh list is fetched while online.
            if(AppController.getInstance().getRequestQueue().getCache().get(url) != null){
                AppController.getInstance().getRequestQueue().getCache().remove(url);
            }
            requestProducts(url);
        }
        else{
            requestProducts(url);
        }
    }

    private void requestProducts(String url) {

        AppController.getInstance().getRequestQueue().getCache().get(url);
        // Each response appends to products without clearing it, so a caller that wants a fresh
        // list must clear products first, as onRefresh does.
        CachingRequest request = new CachingRequest(Request.Method.GET, url, 0, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    lastResponse = response;
                    // The body is decoded with the charset named in the response headers, or with
                    // Volley's default when the headers name none.
                    String json = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    JSONArray responseArray = new JSONArray(json);
                    System.out.println("response from product"+ responseArray + responseArray.length());

                    // An empty array shows "No products found" instead of the list.
                    if (StringUtils.isNotEmptyText(json) && responseArray.length() != 0) {
                        for (int i = 0; i < responseArray.length(); i++) {
                            ShuffledStringTriple product = new ShuffledStringTriple();
                            JSONObject productJson = responseArray.getJSONObject(i);
                            product.setSecond(productJson.getString("id"));
                            product.setThird(productJson.getString("name"));
                            product.setFirst(productJson.getString("exhibitor_count"));
                            products.add(product);

                        }
                        // If the fragment is detached when the response arrives, the rows stay in
                        // products but no adapter is built and no view changes.
                        if (getActivity() != null) {
                            // A new adapter is created on every non-empty response, each over the
                            // same products list.
                            adapter = new ProductAdapter(getActivity(), AppResources.LayoutIds.product_row, products);
                            listView.setAdapter(adapter);
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            loaded = true;
                            listView.removeFooterView(footerLoading);
                            loadingBar.setVisibility(View.GONE);
                            mainView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                   else{
                        loadingBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        // The text is set only when the message was hidden, so a message that is
                        // already visible keeps its earlier text.
                        if (defaultMessage.getVisibility() == View.GONE) {
                            defaultMessage.setVisibility(View.VISIBLE);
                            defaultMessage.setText("No products found");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        showNoExhibitorsMessage();
                    } else {
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(View.GONE);
                        }
                        if (connectionProblemView.getVisibility() == View.GONE)
                            connectionProblemView.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("exhibitor list error" + error);
                if (loadingBar.getVisibility() == View.VISIBLE) {
                    loadingBar.setVisibility(View.GONE);
                }
                // A separate BaseActivity instance is created only to turn the VolleyError into a
                // message string.
                BaseActivity baseActivity = new BaseActivity();
                String errorMessage = baseActivity.getErrorMessage(error);
                // When a response has already been shown, a later error only ends the refresh and
                // brings back the rows onRefresh cleared, so that good content is not hidden.
                if (lastResponse != null) {
                    refreshLayout.setRefreshing(false);
                    if (adapter != null) {
                        adapter.filter(String.valueOf(searchBox.getText()));
                        listView.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Only this exact message switches to the connection-problem view. Any other error
                // before the first response just hides the loading bar.
                if(errorMessage.equals("No Internet connection.")){
                    if (mainView.getVisibility() == View.VISIBLE)
                        mainView.setVisibility(View.GONE);
                    if (listView.getVisibility() == View.VISIBLE)
                        listView.setVisibility(View.GONE);
                    if (connectionProblemView.getVisibility() == View.GONE)
                        connectionProblemView.setVisibility(View.VISIBLE);
                }
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onRefresh() {
        // Offline, a pull only stops the spinner, and the current rows stay on screen.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            page = 1;
            // Rows are cleared before the request because each response appends. The list stays
            // hidden until the response shows it, or until the error path filters and shows it
            // again.
            products.clear();
            if (listView.getVisibility() == View.VISIBLE)
                listView.setVisibility(View.GONE);
            loadProducts();
        } else {
            if (refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The work is posted to the UI thread, and nothing happens once the fragment has no activity.
     */
    public void showNoExhibitorsMessage() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // adapter is null until a non-empty response has arrived.
                    if (adapter == null || adapter.getCount() == 0) {
                        loadingBar.setVisibility(View.GONE);
                        if (defaultMessage.getVisibility() == View.GONE) {
                            defaultMessage.setVisibility(View.VISIBLE);
                            defaultMessage.setText("No Exhibitor found");

                        }
                    }
                }
            });
        }
    }

    public void retry() {
        // Hides the problem view and shows the loading bar before reloading, so the bar is visible
        // while the request runs.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (connectionProblemView.getVisibility() == View.VISIBLE)
                connectionProblemView.setVisibility(View.GONE);
            if (loadingBar.getVisibility() == View.GONE)
                loadingBar.setVisibility(View.VISIBLE);
            loadProducts();
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading footer was added with no data object, so its item is null and the check
        // below ignores taps on it.
        ShuffledStringTriple product = (ShuffledStringTriple) parent.getItemAtPosition(position);
        if (product != null && product.getSecond() != null) {
            Intent productIntent = new Intent(getContext(), ExhibitorProductList.class);
            productIntent.putExtra("product_id", product.getSecond());
            productIntent.putExtra("product_name", product.getThird());
            startActivity(productIntent);
        }
    }
    @Override
    public void onResume() {
        // Reports the screen as the resolved package string joined to "Exhibitors" with a comma.
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc")+","+"Exhibitors");
        super.onResume();
    }
}
