/*
 * Loads the current event's details once the view is created, and again each time the connection
 * problem view is tapped. A good response fills the name, date, venue and description views. It
 * also builds an EventModel, an OrganiserModel and a list of FloorPlan objects and hands them to
 * MainActivity. From the event dates it records through AppController whether the event is to
 * come, running or over. A parse failure or a response without basic data shows a message. A
 * network error shows the retry view when offline and an error text otherwise.
 */
package com.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.google.gson.Gson;
import com.model.EventDetailResponse;
import com.model.EventModel;
import com.model.FloorPlan;
import com.model.OrganiserModel;
import com.model.User;
import com.network.NetworkUtils;
import com.utils.AppConfig;
import com.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The top "Home" tab: loads the chosen event's details (basic, location, organizer, floor plans),
 * shows its name, dates, venue and description, and hands the event, its organiser and its floor
 * plans to MainActivity for the other tabs. Offline, a failed load shows the connection problem
 * view, which loads again when tapped.
 */
public class HomeFragment extends Fragment {

    /**
     * Found once in onCreateView. The request callbacks use them later, so they are kept as
     * fields.
     */
    private View rootView, connectionProblemView;
    private TextView nameText, dateText, venueText, descriptionText, messageText;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutIds.home, container, false);
        nameText = (TextView) rootView.findViewById(AppResources.ViewIds.event_name);
        dateText = (TextView) rootView.findViewById(AppResources.ViewIds.event_date);
        venueText = (TextView) rootView.findViewById(AppResources.ViewIds.event_venue);
        descriptionText = (TextView) rootView.findViewById(AppResources.ViewIds.event_description);
        messageText = (TextView) rootView.findViewById(AppResources.ViewIds.defualt_message);
        progressBar = (ProgressBar) rootView.findViewById(AppResources.ViewIds.progress_bar);
        connectionProblemView = rootView.findViewById(AppResources.ViewIds.con_problem_view);
        // Retrying hides the retry view and shows the progress bar before the new request, so that
        // view only comes back if this request fails too.
        connectionProblemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionProblemView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadEvent();
            }
        });
        // Runs each time the view is created, so returning to the tab sends a new request.
        loadEvent();
        return rootView;
    }

    private void loadEvent() {
        // Needs a saved user: the URL is built from its event id and user id without a null check.
        User user = AppController.getInstance().loadUser();
        // Asks for the basic, location, organizer and floor plan sections of the event in one
        // call.
        String url = AppConfig.baseUrl + "index.php/v1/event/detail/" + getString(AppResources.StringIds.api_key)
                + "?id=" + user.getEventId() + "&include=basic,location,organizer,floorPlan&user=" + user.getUserId()
                + AppController.getInstance().buildParamString("abc");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden before parsing, so it does not stay on screen when
                // parsing fails.
                progressBar.setVisibility(View.GONE);
                EventDetailResponse detail = null;
                // Any exception while parsing leaves detail null, and the screen then shows the
                // "No details" message.
                try {
                    detail = new Gson().fromJson(response, EventDetailResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the basic section is required; location, organizer and floor plans are each
                // checked before use in showEvent.
                if (detail == null || detail.data == null || detail.data.basic == null) {
                    showMessage("No details available for this event");
                } else if (getActivity() != null) {
                    showEvent(detail.data);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // No network shows the tap-to-retry view. With a network but a failed request, the
                // error text is shown instead and there is no retry view.
                if (!NetworkUtils.isNetworkAvailable(AppController.getInstance()))
                    connectionProblemView.setVisibility(View.VISIBLE);
                else
                    showMessage(new BaseActivity().getErrorMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    private void showEvent(EventDetailResponse.EventDetailData data) {
        EventDetailResponse.EventDetailData.EventBasic basic = data.basic;
        EventModel event = new EventModel();
        event.setId(basic.id);
        event.setName(basic.name);
        event.setShortName(basic.shortName);
        event.setSecurityCode(basic.securityCode);
        // A range is shown only when an end date exists and differs from the start, giving "start
        // - end". A missing end date, or one equal to the start, shows the start date alone.
        String dates = StringUtils.isNotEmptyText(basic.endDate) && !basic.endDate.equals(basic.startDate)
                ? basic.startDate + " - " + basic.endDate : basic.startDate;
        event.setDateText(dates);
        // Whether the event is to come, running or over, from today and its "yyyy-MM-dd" dates.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // Plain string comparison works here because yyyy-MM-dd strings sort in the same order as
        // the dates. Today before the start gives "priorToEvent". Today after the end date gives
        // "eventOver", and when there is no end date the start date is used instead. Any other day
        // gives "eventStarted", including the start and end days themselves. This needs startDate
        // to be non-null and in the same format.
        AppController.getInstance().setPriorEvent(today.compareTo(basic.startDate) < 0 ? "priorToEvent"
                : today.compareTo(StringUtils.isNotEmptyText(basic.endDate) ? basic.endDate : basic.startDate) > 0 ? "eventOver" : "eventStarted");
        String venue = "";
        if (data.location != null) {
            event.setVenueName(data.location.venueName);
            event.setVenueAddress(data.location.venueAddress);
            event.setCityName(data.location.cityName);
            event.setCountryName(data.location.countryName);
            // Venue, city and country are joined with ", " and empty parts are skipped, so a
            // location with only a city gives just the city.
            venue = joinText(", ", data.location.venueName, data.location.cityName, data.location.countryName);
            // "latitude,longitude"; an empty longitude ("18.52,") stays an empty part
            if (StringUtils.isNotEmptyText(data.location.geoCoordinate) && data.location.geoCoordinate.contains(",")) {
                // The text is known to contain a comma, so index 1 always exists. Parts after the
                // second one are ignored.
                String[] coordinates = data.location.geoCoordinate.split(",", -1);
                event.setLatitude(coordinates[0].trim());
                event.setLongitude(coordinates[1].trim());
            }
        }
        // The share text is the name, the date text and the venue on separate lines, with any
        // empty part left out.
        event.setShareDetails(joinText("\n", basic.name, dates, venue));
        nameText.setText(basic.name);
        dateText.setText(dates);
        venueText.setText(venue);
        // A null or empty description clears the view instead of showing stale text.
        descriptionText.setText(StringUtils.isNotEmptyText(basic.description) ? basic.description : "");

        // The event is always handed over. The organiser is handed over only when the response has
        // one, so MainActivity keeps any organiser it already had when the section is missing.
        MainActivity activity = (MainActivity) getActivity();
        activity.setEvent(event);
        if (data.organizer != null) {
            OrganiserModel organiser = new OrganiserModel();
            organiser.setName(data.organizer.name);
            organiser.setAddress(joinText(", ", data.organizer.address, data.organizer.cityName, data.organizer.countryName));
            organiser.setEmail(data.organizer.email);
            organiser.setPhone(data.organizer.phone);
            activity.setOrganiser(organiser);
        }
        List<FloorPlan> floorPlans = new ArrayList<FloorPlan>();
        if (data.floorPlan != null) {
            for (EventDetailResponse.EventDetailData.FloorPlanEntry entry : data.floorPlan) {
                FloorPlan floorPlan = new FloorPlan();
                floorPlan.setName(entry.title);
                floorPlan.setImageUrl(entry.url);
                floorPlans.add(floorPlan);
            }
        }
        // Set even when the response has no floor plans, so MainActivity then gets an empty list
        // rather than keeping an older one.
        activity.setFloorPlans(floorPlans);
    }

    /** The non-empty parts, joined with the separator. */
    private String joinText(String separator, String... parts) {
        // Example: with ", " and the parts "Hall", null, "India" it returns "Hall, India"; the
        // separator is added only between non-empty parts. All parts empty gives "".
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (StringUtils.isNotEmptyText(part)) {
                if (text.length() > 0)
                    text.append(separator);
                text.append(part);
            }
        }
        return text.toString();
    }

    /**
     * Does not touch the progress bar; each caller hides it first.
     */
    private void showMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }
}
