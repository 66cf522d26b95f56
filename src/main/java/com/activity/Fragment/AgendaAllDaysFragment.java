/*
 * Shows one event's agenda as a list. It builds an event-detail URL from the stored user and the
 * AppController helpers, fetches it with a Volley CachingRequest, and parses the body with Gson
 * into EventDetailResponse. Each schedule session becomes an Agenda row carrying speakers and
 * reminder data, plus a live session status while the event is running. onCreateView inflates the
 * views once and keeps rootView, and onActivityCreated attaches an adapter and reports to a parent
 * AgendaFragment. Fetches start from reloadAgenda, from pull-to-refresh, or from a matching
 * activity result. The rows live in the list instance taken from MainActivity, so the activity
 * sees every change.
 */
package com.activity.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.MainActivity;
import com.adapter.AgendaAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.google.gson.Gson;
import com.model.Agenda;
import com.model.EventDetailResponse;
import com.model.SpeakerAndVisitorModel;
import com.network.CachingRequest;
import com.network.NetworkUtils;
import com.utils.AppConfig;
import com.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements OnRefreshListener so the swipe gesture on refreshLayout calls onRefresh. The view
 * fields are looked up once in onCreateView and then reused, because later onCreateView calls
 * return the same rootView.
 */
public class AgendaAllDaysFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced by a new AgendaAdapter after each successful parse with sessions. It always wraps
     * agendaList and days.
     */
    AgendaAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Overwritten for every session that has a non-empty eventId, so after a parse it holds the
     * last such session's value.
     */
    String eventId;
    /**
     * Built once in onCreateView and reused by every fetch. onRefresh also uses it as the key of
     * the cache entry it removes.
     */
    private String agendaUrl;
    /**
     * The initial empty list is replaced in onCreateView by MainActivity's own list, so clearing
     * or adding here changes the activity's data too.
     */
    private List<Agenda> agendaList = new ArrayList<Agenda>();
    private TextView emptyMessage;
    private View connectionProblemView;
    private View rootView;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Read from the "days" argument, and null when there is no such argument. It is handed
     * unchanged to each AgendaAdapter created here.
     */
    private String days;
    /**
     * Set only in onActivityResult from the "request_sent" extra.
     */
    private boolean requestSent;
    /**
     * Compared with "eventStarted" for every parsed session, and only that value makes session
     * statuses get computed.
     */
    private String eventStatus;

    /**
     * The last body decoded by fetchAgenda. It is never reset, so once any body has arrived, later
     * network errors no longer show the connection-problem view.
     */
    String response=null;

    /**
     * Scratch value written by getSessionStatus, holding the 24-hour form of the time last
     * converted.
     */
    String timeOfDay;

    /**
     * Scratch field written by getSessionStatus with the current time, which its result is
     * compared against.
     */
    long nowMillis;

    /**
     * Scratch field written by getSessionStatus, holding the session start in epoch milliseconds.
     */
    long startMillis;

    /**
     * Scratch field written by getSessionStatus, holding the session end in epoch milliseconds.
     */
    long endMillis;
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (rootView != null) {
            // A kept rootView is detached from the container first, because returning a view that
            // still has a parent would make the fragment manager fail when it adds it again.
            container.removeView(rootView);
        }
        // Views are inflated and set up only on the first call. Later calls return the same tree
        // and keep its state, including the loaded list.
        if (rootView == null) {
            Bundle bundle=getArguments();
            if (bundle!=null) {
                days=bundle.getString("days");

                System.out.println("days in all day"+days);
            }
            System.out.println("View in filter agenda"+rootView);
            // Read once, when the view is first created. A change in AppController's value is not
            // seen until the fragment builds a new view.
            eventStatus = AppController.getInstance().getPriorEvent();
            rootView = inflater.inflate(AppResources.LayoutIds.agenda_all_days,
                    container, false);
            progressBar = (ProgressBar) rootView.findViewById(AppResources.ViewIds.progress_bar);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.ViewIds.refresh_layout);
            // Sets the colours of the swipe spinner.
            refreshLayout.setColorSchemeResources(AppResources.ColorIds.colorPrimary,
                    AppResources.ColorIds.grey_dark);
            refreshLayout.setOnRefreshListener(this);
            progressBar.setVisibility(View.VISIBLE);
            listView = (ListView) rootView.findViewById(AppResources.ViewIds.lv_agenda);
            // The list stays hidden until a fetch or updateVisibility shows it.
            listView.setVisibility(View.GONE);
            // The cast ties this fragment to a MainActivity host, and any other host throws
            // ClassCastException here. From now on agendaList is the activity's list object.
            agendaList = ((MainActivity) getActivity()).getAgendaList();
            emptyMessage = (TextView) rootView.findViewById(AppResources.ViewIds.defualt_message);
            connectionProblemView = rootView.findViewById(AppResources.ViewIds.con_problem_view);
            // The event id and user id come from the user that AppController loads, so both must
            // already be saved when this view is first created.
            String evId=AppController.getInstance().loadUser().getEventId();
            String authParams=AppController.getInstance().buildParamString("abc");
            String userId=AppController.getInstance().loadUser().getUserId();
            // The URL takes the form baseUrl +
            // "index.php/v1/event/detail/<api_key>?id=<evId>&include=schedule,timing,pastEditions,floorPlan&user=<userId>",
            // and authParams is appended after it with no separator added here.
            agendaUrl = AppConfig.baseUrl + "index.php/v1/event/detail/"
                    + getString(AppResources.StringIds.api_key)+"?id="+
                    evId+"&include=schedule,timing,pastEditions,floorPlan&user="+userId+authParams;
            // Tapping the connection-problem view retries the load.
            connectionProblemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // reloadAgenda shows the view again if the device is still offline, so hiding
                    // it first only matters when the retry goes ahead.
                    if (connectionProblemView.getVisibility() == View.VISIBLE) {
                        connectionProblemView.setVisibility(View.GONE);
                    }

                    reloadAgenda();
                }
            });
        }
        return rootView;
    }
    /**
     * Picks between the list and the empty message by the size of agendaList, and hides the
     * progress bar in both cases. The connection-problem view is left untouched.
     */
    private void updateVisibility() {
        if (agendaList.size() < 1) {
            listView.setVisibility(View.GONE);
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            listView.setVisibility(View.VISIBLE);
            if (emptyMessage.getVisibility() == View.VISIBLE) {
                emptyMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Online, it clears the problem and empty-message views, shows the list and fetches. Offline,
     * it only shows the connection-problem view and sends no request. Unlike onRefresh, it leaves
     * the cached entry in place.
     */
    public void reloadAgenda() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (connectionProblemView.getVisibility() == View.VISIBLE) {
                connectionProblemView.setVisibility(View.GONE);
            }
            if (emptyMessage.getVisibility() == View.VISIBLE) {
                emptyMessage.setVisibility(View.GONE);
            }
            if (listView.getVisibility() == View.GONE) {
                listView.setVisibility(View.VISIBLE);
            }
            fetchAgenda();
        } else {
            if (connectionProblemView.getVisibility() == View.GONE) {
                connectionProblemView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        System.out.println("It is in on refresh");
        // Online, the cached entry is dropped before fetching. Offline, the spinner is stopped
        // here, because no request will run to stop it.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            try {
                // Each cache step has its own try, so a failure in the cache lookup or removal
                // still lets fetchAgenda run.
                Cache.Entry entry = AppController.getInstance().getRequestQueue().getCache().get(agendaUrl);
                if (entry != null) {
                    try {
                        AppController.getInstance().getRequestQueue().getCache().remove(agendaUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fetchAgenda();
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }





    @Override
    public void onResume() {
        System.out.println("It is in on filter agenda");
        // The package name comes from AppController and makes up the first part of the tracked
        // screen name.
        String packageName= AppController.getInstance().resolvePackageName("abc");
        // Sends the screen view "<package>,Agenda" on each resume.
        AppController.getInstance().trackScreen(packageName+",Agenda");
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // agendaList is normally empty or stale here, so updateVisibility hides the progress bar
        // right after it is shown. The parent AgendaFragment starts the first fetch from here.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        System.out.println("New tab count");
        // This adapter wraps the same agendaList, so the notifyDataSetChanged calls in fetchAgenda
        // reach it until a successful parse replaces it.
        AgendaAdapter agendaAdapter = new AgendaAdapter(getActivity(), AppResources.LayoutIds.agenda_row, agendaList,days);
        listView.setAdapter(agendaAdapter);
        updateVisibility();
        // The instanceof test is false when there is no parent or the parent is another type, and
        // then nothing is reported.
        if (getParentFragment() instanceof AgendaFragment) ((AgendaFragment) getParentFragment()).onPageReady(this);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds and queues one GET request for agendaUrl. The result comes back later through the
     * listeners, which Volley runs on the main thread, so they may update views directly.
     */
    private void fetchAgenda() {

        CachingRequest request = new CachingRequest(Request.Method.GET, agendaUrl, 0, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse networkResponse) {


                System.out.println("response of agenda is"+networkResponse);
                try {
                    // The body is decoded with the charset from the response headers. An unknown
                    // charset raises UnsupportedEncodingException, which ends the load with the
                    // list as it was.
                    response = new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers));
                    // An empty body is skipped, and every view, spinner included, stays as it was.
                    if (StringUtils.isNotEmptyText(response)) {
                        System.out.println("response of agenda is"+response);
                        EventDetailResponse model;
                        Gson gson= new Gson();
                        // Malformed JSON throws JsonSyntaxException from here, which the outer
                        // catch handles.
                        model=gson.fromJson(response,EventDetailResponse.class);

                        // any failure outside the guarded fields stops building the list
                        try {
                            // Also used as the index of the session loop below.
                            int i = 0;


                            List<EventDetailResponse.EventDetailData.Session> sessionItems=null;
                            sessionItems=model.data.schedule;
                            // A null data or schedule throws here and ends in the outer catch,
                            // which shows the list as it was, or the empty message.
                            int sessionSize=sessionItems.size();
                            // The list is cleared only once a schedule has arrived. This list is
                            // the same instance obtained from MainActivity, so a failed request
                            // leaves the activity's copy and the pages as they were.
                            if (agendaList.size() > 0) {
                                // The adapter is told right away, so the list never shows rows
                                // that were removed.
                                agendaList.clear();
                                ((AgendaAdapter) listView.getAdapter()).notifyDataSetChanged();
                            }
                            // With an empty schedule the list is hidden and the empty message is
                            // shown.
                            if(sessionSize==0)
                            {
                                // This early return skips replacing the adapter and calling
                                // onAgendaLoaded on the parent.
                                progressBar.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);

                                emptyMessage.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                return;


                            }else {
                                // Each session becomes one Agenda, in schedule order. Every field
                                // is read in its own try, so a missing field only leaves that
                                // value unset or blank and the row is still added.
                                for (i=0;i< sessionItems.size(); i++) {
                                    Agenda agenda=new Agenda();
                                    try {
                                        // An empty title leaves the Agenda's title unset rather
                                        // than blank.
                                        if (StringUtils.isNotEmptyText(sessionItems.get(i).title)) {
                                            agenda.setTitle(sessionItems.get(i).title);
                                        }
                                    }catch (Exception e1){
                                        e1.printStackTrace();

                                    }


                                    try {
                                        String sessionDescription = sessionItems.get(i).description;
                                        if (StringUtils.isNotEmptyText(sessionDescription)) {
                                            agenda.setDescription(sessionDescription);
                                            int strlength=sessionItems.get(i).description.length();
                                            // More than 75 characters marks the row expandable.
                                            // For example, an 80-character description gives true
                                            // and a 75-character one gives false.
                                            if(strlength>75)
                                            {
                                                agenda.setExpandable(true);
                                            }else {
                                                agenda.setExpandable(false);

                                            }
                                        } else {
                                            agenda.setDescription("");
                                            agenda.setExpandable(false);

                                        }
                                    }catch (Exception e9){
                                        e9.printStackTrace();
                                    }

                                    try {
                                        String eventId = sessionItems.get(i).eventId;
                                        if (StringUtils.isNotEmptyText(eventId)) {
                                            // The field is assigned before the row gets the value,
                                            // so it ends up holding the eventId of the last
                                            // session that had one.
                                            AgendaAllDaysFragment.this.eventId= eventId;
                                            agenda.setEventId(AgendaAllDaysFragment.this.eventId);
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }


                                    try {
                                        String sessionId = sessionItems.get(i).id;
                                        if (StringUtils.isNotEmptyText(sessionId)) {
                                            agenda.setId(sessionId);
                                        } else {
                                            agenda.setId("");
                                        }
                                    } catch (Exception e8) {

                                        e8.printStackTrace();
                                    }

                                    try {
                                        String sessionName = sessionItems.get(i).sessionName;
                                        if (StringUtils.isNotEmptyText(sessionName)) {
                                            agenda.setSessionName(sessionName);
                                        } else {
                                            agenda.setSessionName("");
                                        }
                                    } catch (Exception e4) {
                                        agenda.setSessionName("");
                                    }



                                    try {
                                        // A null venue throws NullPointerException here, and the
                                        // catch stores "" for the venue.
                                        String sessionLocation = sessionItems.get(i).venue.location;
                                        if (StringUtils.isNotEmptyText(sessionLocation)) {
                                            agenda.setVenue(sessionLocation);
                                        } else {
                                            agenda.setVenue("");
                                        }
                                    } catch (Exception e4) {
                                        agenda.setVenue("");

                                        e4.printStackTrace();
                                    }

                                    try {
                                        // With a null venue, the catch stores "" for the room as
                                        // well.
                                        String sessionRoom = sessionItems.get(i).venue.room;
                                        if (StringUtils.isNotEmptyText(sessionRoom)) {
                                            agenda.setRoom(sessionRoom);
                                        } else {
                                            agenda.setRoom("");
                                        }
                                    } catch (Exception e4) {
                                        agenda.setRoom("");
                                        e4.printStackTrace();
                                    }






                                    try {
                                        // Unlike venue and room, a null venue leaves the room id
                                        // unset, because the catch here writes nothing.
                                        String room_id = sessionItems.get(i).venue.roomId;
                                        if (StringUtils.isNotEmptyText(room_id)) {
                                            agenda.setRoomId(room_id);
                                        } else {
                                            agenda.setRoomId("");
                                        }
                                    } catch (Exception e10) {

                                        e10.printStackTrace();
                                    }

                                    try {
                                        // A null venue leaves the floor id unset too.
                                        String floor_id = sessionItems.get(i).venue.floorId;
                                        if (StringUtils.isNotEmptyText(floor_id)) {
                                            agenda.setFloorId(floor_id);
                                        } else {
                                            agenda.setFloorId("");
                                        }
                                    } catch (Exception e11) {
                                        e11.printStackTrace();
                                    }

                                    String sessionDate = null;
                                    try {
                                        // The raw date is kept so the parse and the session-status
                                        // check below can use it.
                                        sessionDate = sessionItems.get(i).date;
                                    }catch (Exception e6){
                                        e6.printStackTrace();
                                    }
                                    // The date is stored raw and also as a display form such as
                                    // "Thursday, 28 June". The raw value must be yyyy-MM-dd. If
                                    // parsing fails, the display date is left empty.
                                    // Both SimpleDateFormats use the default locale, so day and
                                    // month names follow the device language.
                                    if (StringUtils.isNotEmptyText(sessionDate)) {
                                        SimpleDateFormat simple = new SimpleDateFormat("EEEE");
                                        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        SimpleDateFormat newFormat1 = new SimpleDateFormat("dd MMMM");
                                        agenda.setDate(sessionItems.get(i).date);
                                        // Result should be in the form : Thursday, 28 June //
                                        Date myDate = null;
                                        try {
                                            myDate = newFormat.parse(sessionDate);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // When the parse fails, myDate stays null and the display
                                        // date becomes "", while the raw date set above is kept.
                                        String finalDate = myDate == null ? "" : simple.format(myDate) + ", " + newFormat1.format(myDate);
                                        agenda.setDisplayDate(finalDate);
                                    }
                                    try {
                                        // Both times are needed. For example, "09:00 AM" and
                                        // "10:30 AM" give the timing "09:00 AM to 10:30 AM". If
                                        // either is empty, timing is "" and the start and end
                                        // times stay unset.
                                        if (StringUtils.isNotEmptyText(sessionItems.get(i).startTime)&&StringUtils.isNotEmptyText(sessionItems.get(i).endTime)) {
                                            String sessionTime = sessionItems.get(i).startTime;
                                            String sessionTime1 = sessionItems.get(i).endTime;
                                            agenda.setTiming(sessionTime + " to " +sessionTime1);
                                            agenda.setStartTime(sessionTime);
                                            agenda.setEndTime(sessionTime1);
                                        } else {
                                            agenda.setTiming("");
                                        }
                                    } catch (Exception e4) {


                                        e4.printStackTrace();
                                    }


                                    try {
                                        // An empty or missing value gives "".
                                        if (StringUtils.isNotEmptyText(sessionItems.get(i).enoNo)) {
                                            String enoNo = sessionItems.get(i).enoNo;
                                            agenda.setEnoNo(enoNo);

                                        } else {
                                            agenda.setEnoNo("");
                                        }
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }


                                    try {
                                        // Same pattern: an empty hashTag is stored as "".
                                        if (StringUtils.isNotEmptyText(sessionItems.get(i).hashTag)) {
                                            String hashTag = sessionItems.get(i).hashTag;
                                            agenda.setHashTag(hashTag);

                                        } else {
                                            agenda.setHashTag("");
                                        }
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }

                                    // Day tab, colour, the user's reminder ("follow": status "1"/"0", setBefore minutes) and rating
                                    agenda.setDay(sessionItems.get(i).days);
                                    // Copied as-is, with no check for empty values.
                                    agenda.setColor(sessionItems.get(i).color);
                                    EventDetailResponse.EventDetailData.Session.Follow follow = sessionItems.get(i).follow;
                                    // Only a status of exactly "1" counts as following. A missing
                                    // follow object or any other status gives "0".
                                    agenda.setReminderFlag(follow != null && "1".equals(follow.status) ? "1" : "0");
                                    agenda.setReminderValue(follow != null && StringUtils.isNotEmptyText(follow.setBefore) ? follow.setBefore : "");
                                    // The label is built from the value stored just above. For
                                    // example, setBefore "15" gives "15 minutes", and an empty
                                    // value gives an empty label.
                                    agenda.setReminderLabel(StringUtils.isNotEmptyText(agenda.getReminderValue()) ? agenda.getReminderValue() + " minutes" : "");
                                    // Without a follow object these become "". With one, they are
                                    // copied as-is and may be null.
                                    agenda.setAlertTime(follow != null ? follow.alertTime : "");
                                    agenda.setRating(follow != null ? follow.rating : "");


                                    // Outside a running event, no session status is set on the
                                    // row.
                                    if(eventStatus.equals("eventStarted")) {
                                        if (StringUtils.isNotEmptyText(sessionItems.get(i).date)) {
                                            String date = sessionItems.get(i).date;


                                            // A session with no date, start time or end time also
                                            // gets no status.
                                            if (StringUtils.isNotEmptyText(sessionItems.get(i).startTime) && StringUtils.isNotEmptyText(sessionItems.get(i).endTime)) {
                                                String sTime = sessionItems.get(i).startTime;
                                                String eTime = sessionItems.get(i).endTime;

                                                // getSessionStatus returns "error" when a time or
                                                // date cannot be parsed, and that falls through to
                                                // "sessionEnd" below.
                                                String sessionStatus = getSessionStatus(date, sTime, eTime);
                                                System.out.println("It is in active event" + sessionStatus);
                                                if (sessionStatus.equals("sessionStarted")) {
                                                    agenda.setSessionStatus("sessionStarted");
                                                } else if (sessionStatus.equals("priorToSession")) {
                                                    agenda.setSessionStatus("priorToSession");
                                                } else {
                                                    agenda.setSessionStatus("sessionEnd");
                                                }

                                            }


                                        }
                                    }


                                    // A new list for each session, so rows never share speakers.
                                    // It stays empty when there are no delegates.
                                    ArrayList<SpeakerAndVisitorModel> speakers = new ArrayList<SpeakerAndVisitorModel>();

                                    List<EventDetailResponse.EventDetailData.Session.SpeakerItem> delegates = null;
                                    try {
                                        delegates = sessionItems.get(i).delegate;
                                        // A null delegate list makes this size call throw.
                                        // delegates then stays null, and the session gets an empty
                                        // speaker list.
                                        System.out.println("deligate size here"+delegates.size());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    if(delegates != null && delegates.size()>0) {
                                        int j;
                                        // Each delegate becomes one SpeakerAndVisitorModel, with
                                        // "" for every missing or empty field.
                                        for (j = 0; j < delegates.size(); j++) {
                                            SpeakerAndVisitorModel speaker = new SpeakerAndVisitorModel();

                                            String speakerName = "";
                                            try {
                                                speakerName = delegates.get(j).name;
                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }

                                            String designation = null;
                                            try {
                                                designation = delegates.get(j).title;
                                            } catch (Exception e3) {

                                                e3.printStackTrace();
                                            }

                                            String company = null;
                                            try {
                                                company = delegates.get(j).company;
                                            } catch (Exception e4) {

                                                e4.printStackTrace();
                                            }
                                            String picUrl = null;
                                            try {
                                         picUrl = delegates.get(j).image;
                                            } catch (Exception e4) {

                                                e4.printStackTrace();
                                            }


                                            String id = null;
                                            try {
                                                 id = delegates.get(j).id;
                                            } catch (Exception e4) {

                                                e4.printStackTrace();
                                            }

                                            System.out.println("delegate fields is"+speakerName+designation+company+picUrl);
                                            try {

                                                if (StringUtils.isNotEmptyText(id)) {
                                                    speaker.setUserId(id);
                                                } else {
                                                    speaker.setUserId("");
                                                }


                                            } catch (Exception e4) {

                                                e4.printStackTrace();
                                            }
                                            try {

                                                if (StringUtils.isNotEmptyText(speakerName)) {
                                                    speaker.setName(speakerName);
                                                } else {
                                                    speaker.setName("");
                                                }


                                            } catch (Exception e4) {

                                                e4.printStackTrace();
                                            }
                                            try {
                                                if (StringUtils.isNotEmptyText(designation)) {
                                                    speaker.setDesignation(designation);
                                                } else {
                                                    speaker.setDesignation("");
                                                }


                                            } catch (Exception e4) {

                                                e4.printStackTrace();
                                            }

                                            try {

                                                if (StringUtils.isNotEmptyText(company)) {
                                                    speaker.setCompany(company);
                                                } else {
                                                    speaker.setCompany("");
                                                }
                                            } catch (Exception e4) {

                                                e4.printStackTrace();
                                            }

                                            try {
                                                if (StringUtils.isNotEmptyText(picUrl)) {

                                                    speaker.setProfileImage(picUrl);
                                                } else {
                                                    speaker.setProfileImage("");

                                                }


                                            } catch (Exception e4) {

                                                e4.printStackTrace();
                                            }

                                            // Speakers are added in the order the delegates
                                            // arrived.
                                            speakers.add(speaker);
                                        }}
                                    agenda.setSpeakers(speakers);

                                    // The row goes into the activity's shared list, so
                                    // MainActivity sees it at once.
                                    agendaList.add(agenda);
                                }
                            }   if(refreshLayout.isRefreshing()) {
                                // The swipe spinner is stopped only when it is running.
                                refreshLayout.setRefreshing(false);
                            }

                            // The new adapter replaces the one set in onActivityCreated and wraps
                            // the same list.
                            adapter = new AgendaAdapter(getActivity(), AppResources.LayoutIds.agenda_row, agendaList,days);
                            emptyMessage.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            // The parent is told only on this path, when at least one session was
                            // read. It is not told on an empty schedule or after a failure.
                            if (getParentFragment() instanceof AgendaFragment) ((AgendaFragment) getParentFragment()).onAgendaLoaded(AgendaAllDaysFragment.this);









                        } catch (Exception e) {
                            // The load ends with what was read: the list, or the empty message.
                            refreshLayout.setRefreshing(false);
                            ((AgendaAdapter) listView.getAdapter()).notifyDataSetChanged();
                            // Rows added before the exception stay in the list, so the list can
                            // show part of the schedule.
                            updateVisibility();
                        }


                    }

                } catch (UnsupportedEncodingException | com.google.gson.JsonSyntaxException e) {
                    // Covers only decoding the body and the Gson parse. Failures while building
                    // rows are handled by the inner catch.
                    e.printStackTrace();
                    // a body that cannot be read ends the load with the list as it was
                    refreshLayout.setRefreshing(false);
                    updateVisibility();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getErrorMessage is called on a new BaseActivity instance to turn the VolleyError
                // into display text.
                BaseActivity baseactivity = new BaseActivity();
                String errorMessage = baseactivity.getErrorMessage(error);
                // The spinner is stopped for every error.
                refreshLayout.setRefreshing(false);
                // True only while this fragment has not yet decoded any body, because the response
                // field is kept across fetches.
                if(StringUtils.isEmptyText(response))
                {
                    // Only this exact message text from BaseActivity triggers the
                    // connection-problem view. Any other error leaves the progress bar as it was.
                    if (errorMessage.equals("No Internet connection.")) {
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);

                        connectionProblemView.setVisibility(View.VISIBLE);
                    }
                }



            }
        }) {



            // Returns the superclass headers unchanged.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return super.getHeaders();
            }

        };



        // The request is queued on the shared RequestQueue, and this method returns before any
        // response arrives.
        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.out.println("It is in on activity result filter agenda"+requestCode+resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Only this result code is handled here, and it needs non-null data with extras, or the
        // next line throws.
        if (resultCode == 5553) {



            requestSent = data.getExtras().getBoolean("request_sent");

            if(requestSent)
            {
                // setRefreshing(true) only shows the spinner and does not call the listener, so
                // onRefresh is called directly. A refresh that is already running is left alone.
                if(!refreshLayout.isRefreshing())
                {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
                System.out.println("It is in on refresh");

            }

        }
    }
    /**
     * Converts the 12-hour start and end times to 24-hour form, adds each to the session date, and
     * compares the results with the current time. For example, a date, "09:00 AM" and "10:30 AM"
     * give the date plus "T09:00:00" and the date plus "T10:30:00". The result is "priorToSession"
     * before the start, "sessionStarted" between the two inclusive, and "sessionEnd" after. A
     * parse failure returns "error".
     */
    private String getSessionStatus(String sessionDate, String sTime, String eTime) {
        // Locale.ENGLISH lets "AM"/"PM" parse whatever the device language is. The time zone is
        // still the device default, so both instants are taken as local times.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.ENGLISH);


        Date oldTime;

        try {
            SimpleDateFormat twelveHourFormat = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
            SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);

                System.out.println("time format in oldTime"+twelveHourFormat.parse(sTime));
                // The time must match "hh:mm a". A value such as "14:00" without AM or PM throws
                // ParseException, which returns "error".
                oldTime = twelveHourFormat.parse(sTime);
                timeOfDay = newFormat.format(oldTime);
                System.out.println("time format in newTime"+timeOfDay);

                // The date must be yyyy-MM-dd so the joined text matches the format above.
                startMillis = ft.parse(sessionDate+"T" + timeOfDay).getTime();

            // Read once, and compared with both the start and the end.
            nowMillis = System.currentTimeMillis();
                System.out.println("time format with is active" + startMillis + "substracted time:"+nowMillis);

                System.out.println("time format in oldTime"+twelveHourFormat.parse(eTime));
                 oldTime = twelveHourFormat.parse(eTime);
                 timeOfDay = newFormat.format(oldTime);
                System.out.println("time format in newTime"+timeOfDay);

                 // The end is placed on the same date as the start. For a pair like "11:00 PM" to
                 // "01:00 AM", the end comes before the start, so the in-progress branch below is
                 // never true.
                 endMillis = ft.parse(sessionDate+"T" + timeOfDay).getTime();

                System.out.println("time format with is active" + endMillis);
        }catch (ParseException e) {
            System.out.println("time format exception"+e.getMessage());
                e.printStackTrace();
                return "error";
            }



            // A current time equal to the start or to the end falls in the "sessionStarted"
            // branch, because both bounds are inclusive.
            if (nowMillis < startMillis) {
                return "priorToSession";

            } else if (nowMillis >= startMillis & nowMillis <= endMillis) {
                return "sessionStarted";
            } else {
                return "sessionEnd";
            }



    }

}
