/*
 * Shows the signed-in user's event badge. Event and user details come from the host activity's
 * event and the stored user, then a GET fetches the user's badge record and loads its QR-code and
 * barcode images into the layout. When online, any cached reply for the badge URL is dropped
 * before the request is sent; when offline, the request is sent anyway. Each reply or error
 * switches the screen between a loading bar, the badge layout with its headers, a default message
 * and a connection-problem view. Tapping the default message posts an attend action and reloads
 * the badge once a badge number comes back; tapping the connection-problem view retries.
 */
package com.activity.Fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baseActivity.BaseActivity;
import com.event.app.R;
import com.model.BadgeModel;
import com.model.EventModel;
import com.model.User;
import com.network.CachingRequest;
import com.network.JsonObjectRequest;
import com.network.NetworkUtils;
import com.squareup.picasso.Picasso;
import com.utils.AppConfig;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeFragment  extends Fragment {
    private View rootView;
    /**
     * apiUrl is rebuilt on every loadBadge call. tokenSuffix is appended to that URL, and
     * userAgent is sent as the User-Agent header of each badge request.
     */
    private String apiUrl, authQuery, tokenSuffix, userAgent;
    private TextView eventShortName, userDesignation, userCompany, userName, dateVenue, defaultMessage;
    private ImageView qrCode, barcode;
    private ProgressBar loadingBar;
    private RelativeLayout badgeLayout;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout topHeader, centralHeader;
    private User user;
    /**
     * A single model shared by every entry of a reply. Each parsed badge entry overwrites its id,
     * QR code and bar code.
     */
    private BadgeModel badge;
    /**
     * Set on every non-null badge reply. The error listener treats null as "no reply has ever
     * arrived" before it shows the connection-problem view.
     */
    NetworkResponse lastResponse;
    private EventModel event;
    private FloatingActionButton leadScanButton;
    private View connectionProblemView;
    /**
     * Stays null until a reply's badge entry yields a bar_code. The error listener reads null here
     * as "no badge shown yet" and falls back to the default message.
     */
    String barCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists it is detached from the container and returned as is. The
        // fields, listeners and any loaded badge are kept, and no new request is made.
        if (rootView != null){
            container.removeView(rootView);
        }else {
            rootView = inflater.inflate(R.layout.badge, container, false);
            dateVenue = (TextView) rootView.findViewById(R.id.date_venue);
            connectionProblemView = rootView.findViewById(R.id.con_problem_view);
            qrCode = (ImageView) rootView.findViewById(R.id.qr_code);
            barcode = (ImageView) rootView.findViewById(R.id.barcode);
            loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar_img);
            // The query, parameter and user-agent strings are built once per inflated view and
            // reused by every later request from this fragment.
            authQuery = AppController.getInstance().buildQueryString("abc");
            tokenSuffix = AppController.getInstance().buildParamString("abc");
            userAgent = AppController.getInstance().buildUserAgent("abc");
            badgeLayout = (RelativeLayout) rootView.findViewById(R.id.badgeLayout);
            topHeader = (LinearLayout) rootView.findViewById(R.id.topHeader);
            centralHeader = (LinearLayout) rootView.findViewById(R.id.centralHeader);
            user = AppController.getInstance().loadUser();
            defaultMessage = (TextView) rootView.findViewById(R.id.defualt_message);
            // Looked up in the activity rather than in this view. It only serves as the anchor for
            // the error Snackbar.
            coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayout);
            eventShortName = (TextView) rootView.findViewById(R.id.event_short_name);
            userName = (TextView) rootView.findViewById(R.id.user_name);
            userCompany = (TextView) rootView.findViewById(R.id.user_company);
            leadScanButton = (FloatingActionButton) rootView.findViewById(R.id.lead_scan);
            userDesignation = (TextView) rootView.findViewById(R.id.user_designation);
            // The request starts here, before badge is assigned below. Its response listener
            // writes into badge later, when the reply is delivered.
            loadBadge();

            connectionProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
            badge = new BadgeModel();

            leadScanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).startCheckIn();
                }
            });
            defaultMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createBadge();
                }
            });
        }
        return rootView;
    }

    /**
     * Fills the header texts from the event and user, builds the badge URL from the user's id and
     * token plus the API key and tokenSuffix, then hands that URL to requestBadge. It is called on
     * creation, on retry and after a successful attend post.
     */
    private void loadBadge() {
        loadingBar.setVisibility(View.VISIBLE);
        event = ((MainActivity)getActivity()).getEvent();
        if (event != null){
            if (StringUtils.isNotEmptyText(event.getShortName())){
                eventShortName.setText(event.getShortName());
            }else {
                eventShortName.setVisibility(View.GONE);
            }
            // The date line needs a non-empty date text. With city and country present it adds the
            // city, and the venue when there is one. For example, date "X", venue "Hall A" and
            // city "Pune" give "X Hall A, Pune". The country is only checked, never shown. Without
            // a date the text is left unchanged.
            if (StringUtils.isNotEmptyText(event.getDateText())) {
                if (StringUtils.isNotEmptyText(event.getCityName()) && StringUtils.isNotEmptyText(event.getCountryName())) {
                    if (StringUtils.isNotEmptyText(event.getVenueName())) {
                        dateVenue.setText(event.getDateText() + " " + event.getVenueName() + ", " + event.getCityName());
                    }else {
                        dateVenue.setText(event.getDateText() + ", " + event.getCityName());
                    }
                } else {
                    dateVenue.setText(event.getDateText());
                }
            }
        }
        // Each empty user field has its view hidden instead of being set to an empty string, so no
        // blank row takes up space.
        if (user != null){

            if (StringUtils.isNotEmptyText(user.getName())){
                userName.setText(user.getName());
            }else {
                userName.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmptyText(user.getDesignation())){
                userDesignation.setText(user.getDesignation());
            }else {
                userDesignation.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmptyText(user.getCompany())){
                userCompany.setText(user.getCompany());
            }else {
                userCompany.setVisibility(View.GONE);
            }
        }
        // The badge=true flag and the user's ctoken are sent as query parameters, so each user and
        // token pair has its own cache key.
        apiUrl = AppConfig.baseUrl + "index.php/v2/get?type=user&id=" + user.getUserId() + "&key=" + getString(R.string.api_key) + "&badge=true&ctoken=" + user.getToken() + tokenSuffix;
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                // drop any cached copy so the badge is fetched fresh while online
                if (AppController.getInstance().getRequestQueue().getCache().get(apiUrl) != null) {
                    AppController.getInstance().getRequestQueue().getCache().remove(apiUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestBadge(apiUrl);
        } else {
            // Offline, the cached entry for apiUrl is left in place, unlike the online branch, so
            // any copy the queue still holds stays available to this request.
            requestBadge(apiUrl);
        }
    }

    /**
     * Sends the badge GET with a custom User-Agent. The success listener parses data.badge_detail
     * into badge and shows the badge or the default message. The error listener picks between the
     * connection-problem view, a Snackbar and the default message.
     */
    private void requestBadge(String url) {
        AppController.getInstance().getRequestQueue().getCache().get(url);
        CachingRequest badgeRequest = new CachingRequest(Request.Method.GET, url, 60 * 1000,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                        if (response != null) {
                            lastResponse = response;
                                // A reply without data or badge_detail leaves these empty, so it
                                // reads as no badge yet.
                                JSONObject responseObj = new JSONObject();
                                JSONArray badgeDetails = new JSONArray();

                                // The charset comes from the Content-Type header through Volley's
                                // parser. A charset the platform does not support throws
                                // UnsupportedEncodingException, which ends in the outer catch
                                // below.
                                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                                Log.e("response in badge", response.toString());
                                try {
                                    responseObj = new JSONObject(jsonString).getJSONObject("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    badgeDetails = responseObj.getJSONArray("badge_detail");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // An empty array covers three cases: a reply with no data, a reply
                                // with no badge_detail, and a reply whose list is empty. All three
                                // show the default message, which the user can tap to create a
                                // badge.
                                if(badgeDetails.length() == 0){
                                    if(badgeLayout.getVisibility() == View.VISIBLE) {
                                        badgeLayout.setVisibility(View.GONE);
                                    }
                                    // The two checks together leave the default message visible
                                    // whatever its state was before.
                                    if(defaultMessage.getVisibility() == View.VISIBLE){
                                        defaultMessage.setVisibility(View.GONE);
                                    }
                                    if(defaultMessage.getVisibility() == View.GONE){
                                        defaultMessage.setVisibility(View.VISIBLE);
                                    }
                                    if(loadingBar.getVisibility() == View.VISIBLE){
                                        loadingBar.setVisibility(View.GONE);
                                    }
                                }else {
                                    // Every entry writes into the same badge model and barCode
                                    // field, so the last entry wins. With two entries, the second
                                    // one's badge_id, qr_code and bar_code are the values shown.
                                    for (int i = 0; i < badgeDetails.length(); i++) {
                                        JSONObject singleBadge = null;
                                        try {
                                            singleBadge = badgeDetails.getJSONObject(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        String badge_id = null;
                                        try {
                                            badge_id = singleBadge.getString("badge_id");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        badge.setBadgeId(badge_id);
                                        String qrCodePath = null;
                                        try {
                                            qrCodePath = singleBadge.getString("qr_code");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        badge.setQrCode(qrCodePath);
                                        try {
                                            barCode = singleBadge.getString("bar_code");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        badge.setBarCode(barCode);
                                    }
                                    // A badge was found, so both headers and the badge layout are
                                    // made visible and the loading bar and default message are
                                    // hidden before the images load.
                                    if (centralHeader.getVisibility() == View.GONE) {
                                        centralHeader.setVisibility(View.VISIBLE);
                                    }
                                    if (topHeader.getVisibility() == View.GONE) {
                                        topHeader.setVisibility(View.VISIBLE);
                                    }
                                    if (loadingBar.getVisibility() == View.VISIBLE) {
                                        loadingBar.setVisibility(View.GONE);
                                    }
                                    if (badgeLayout.getVisibility() == View.GONE) {
                                        badgeLayout.setVisibility(View.VISIBLE);
                                    }
                                    defaultMessage.setVisibility(View.GONE);
                                    // The QR image is decoded as RGB_565, which uses two bytes per
                                    // pixel and drops alpha. The barcode image uses Picasso's
                                    // default config.
                                    Picasso.with(getContext())
                                            .load(badge.getQrCodeUrl())
                                            .config(Bitmap.Config.RGB_565)
                                            .into(qrCode);
                                    Picasso.with(getContext())
                                            .load(badge.getBarCodeUrl())
                                            .into(barcode);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            // A reply in an unsupported charset is handled like a reply with no
                            // badge: the default message is shown and the loading bar is hidden.
                            e.printStackTrace();
                            if (badgeLayout.getVisibility() == View.VISIBLE) {
                                badgeLayout.setVisibility(View.GONE);
                            }
                            if(defaultMessage.getVisibility() == View.GONE){
                                defaultMessage.setVisibility(View.VISIBLE);
                            }
                            if(loadingBar.getVisibility() == View.VISIBLE){
                                loadingBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Badge error", String.valueOf(error));
                BaseActivity baseActivity = new BaseActivity();
                String serverMessage = baseActivity.getErrorMessage(error);
                // The connection-problem view is shown only when the device is offline and no
                // reply has ever arrived. In every other case the message derived from the error
                // is shown in a Snackbar.
                if (!NetworkUtils.isNetworkAvailable(getContext()) && lastResponse == null) {
                    if (loadingBar.getVisibility() == View.VISIBLE) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    if (badgeLayout.getVisibility() == View.VISIBLE) {
                        badgeLayout.setVisibility(View.GONE);
                    }
                    defaultMessage.setVisibility(View.GONE);
                    if (connectionProblemView.getVisibility() == View.GONE) {
                        connectionProblemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Snackbar.make(coordinatorLayout, serverMessage, Snackbar.LENGTH_LONG).show();
                }
                // This check runs after either branch above. Until a badge has been parsed, the
                // default message is shown and the badge layout is hidden, unless the
                // connection-problem view is up.
                if(barCode == null && connectionProblemView.getVisibility() == View.GONE){

                    if(badgeLayout.getVisibility() == View.VISIBLE) {
                        badgeLayout.setVisibility(View.GONE);
                    }
                    if(defaultMessage.getVisibility() == View.GONE){
                        defaultMessage.setVisibility(View.VISIBLE);
                    }
                    if(loadingBar.getVisibility() == View.VISIBLE){
                        loadingBar.setVisibility(View.GONE);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Only the User-Agent header is set on the badge request.
                params.put("User-Agent", userAgent);
                return params;
            }
        };
        // The request runs asynchronously. All view updates happen later in the listeners above.
        AppController.getInstance().addToRequestQueue(badgeRequest);
    }

    /**
     * Called when the connection-problem view is tapped. Online, it hides that view, shows the
     * badge layout and reloads. Offline, it shows the connection-problem view again without
     * sending a request.
     */
    public void retry() {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            if (connectionProblemView.getVisibility() == View.VISIBLE) {
                connectionProblemView.setVisibility(View.GONE);
            }
            // The badge layout is shown before the reply arrives. The reply or error then hides it
            // again if no badge is found.
            if(badgeLayout.getVisibility() == View.GONE) {
                badgeLayout.setVisibility(View.VISIBLE);
            }
            loadBadge();
        } else {
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }
            if(badgeLayout.getVisibility() == View.VISIBLE) {
                badgeLayout.setVisibility(View.GONE);
            }
            defaultMessage.setVisibility(View.GONE);
            if (connectionProblemView.getVisibility() == View.GONE) {
                connectionProblemView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onResume() {
        // Reports a screen view labelled with the resolved package value followed by ",Badge" each
        // time the fragment resumes.
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc")+",Badge");
        super.onResume();
    }

    /**
     * Posts an attend action for the user's event to the auth endpoint. When the reply has status
     * "1" and a non-empty badge, loadBadge runs again to fetch and show the new badge.
     */
    private void createBadge() {
        final ProgressBar loadpr = new ProgressBar(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            loadpr.setMin(0);
        }
        loadpr.setMax(100);
        loadpr.setVisibility(View.VISIBLE);
        Map authParams = new HashMap<>();
        // The user value joins id and token with underscores after an "encode_" prefix. Id 42 and
        // token t9 give "encode_42_t9".
        authParams.put("user","encode_" + user.getUserId() + "_" + user.getToken());
        authParams.put("key", getString(R.string.api_key));
        authParams.put("meinfo","MEINFO_SECRET_PLACEHOLDER");
        authParams.put("event_id", user.getEventId());
        authParams.put("action","attend");
        authParams.put("attendFlag", "1");
        authParams.put("euser", "1");
        authParams.put("source", getString(R.string.api_user) + getString(R.string.app_id));

        JsonObjectRequest attendRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.baseUrl + "index.php/v2/auth/", authParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString returns "" for a missing status, so a reply without status "1"
                        // changes nothing on screen.
                        if(response.optString("status").equals("1")) {
                            String badgeNumber = response.optString("badge");
                            System.out.println("in on response badge create" + response + badgeNumber);
                            if(StringUtils.isNotEmptyText(badgeNumber)) {
                                loadBadge();
                            } else {
                                // Status "1" with an empty badge number means the attend post
                                // succeeded but no badge exists for the event, so only a Toast is
                                // shown.
                                Toast.makeText(getContext(), "No badge available for this event", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(attendRequest);
    }
}
