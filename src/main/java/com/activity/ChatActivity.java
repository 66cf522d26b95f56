/*
 * Runs a one-to-one chat screen for a single connection. It fills the header from a
 * Connection_Model extra or, when opened with only an id, from a user-info request. It then loads
 * the conversation from the server page by page with Volley, and lets the user send messages or
 * accept, reject or report a pending connection. Parsed items go into the shared messages list
 * that backs ChatAdapter. The page, loadReady, atTop and endReached fields coordinate the scroll
 * callbacks with loadConversation and loadMoreMessages. A receiver registered in onResume and
 * unregistered in onPause adds messages pushed through "new_message" broadcasts while the screen
 * is in front.
 */
package com.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.adapter.ChatAdapter;
import com.baseActivity.BaseActivity;
import com.event.app.R;
import com.enums.Connect;
import com.google.gson.Gson;
import com.model.ChatMessage;
import com.model.Connection_Model;
import com.model.ConversationItem;
import com.model.SpeakerAndVisitorModel;
import com.model.User;
import com.utils.AppConfig;
import com.network.NetworkUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.utils.CircleTransform;
import com.utils.Logger;
import com.utils.StringUtils;

import lib.image.picasso.transform.ImageTransform;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {


    /**
     * Query string for the send request's auth URL, rebuilt in sendMessage on every send from the
     * sender id, connection id and authSuffix.
     */
    String authParams;
    private User currentUser;
    private String connectionId;
    
    private ImageView senderImage;
    
    private TextView senderName, typeHint;
    private TextView senderTitle;

    private Button sendButton;
	LinearLayout formLayout;
    private ListView messageList;
    private EditText messageInput;
    
    /**
     * Static, so one value is shared by every instance in the process. onCreate sets it when a
     * screen really opens, and onDestroy clears it.
     */
    private static boolean chatOpen = false;
    
    /**
     * Set from the "Connection_Pending_model" extra when the list screen opens the chat. It stays
     * null on the path that passes only the "id" and "isPrivate" string extras.
     */
    Connection_Model connection = null;

    private TextView reportView;
    private Button acceptButton, rejectButton;
    private Toolbar toolbar;

    private RelativeLayout pendingLayout;

    private View problemView;
    /**
     * Gate for loading older pages. It is false until a page has been applied, and is set false
     * again while loadMoreMessages is in flight, so repeated idle scroll events cannot start
     * overlapping requests.
     */
    private boolean loadReady;
    
    private CoordinatorLayout coordinatorLayout;

    /**
     * Query string for the accept, reject or report auth URL, rebuilt in respondToConnection on
     * every call.
     */
    String responseParams;
    
    /**
     * Profile fields of the other user, filled from the "user" object of conversation responses.
     * openProfileCard needs them before it can open the card.
     */
    private String userId;
    private String userTitle;
    private String userName;
    private String company;
    private String city;
    private String country;
    private String profilePicture;
    private String phone;
    private String about;
    private String facebookId;
    private String linkedinId;
    private String email;

    private String appKey;
    /**
     * Built once in onCreate. authSuffix is appended to every request URL, and userAgent is sent
     * as the User-Agent header of each request.
     */
    private String authSuffix;
    private String userAgent;

    /**
     * Collects the connect status set in loadConversation and the profile fields copied in
     * openProfileCard, then travels to VBCard as the "listData" extra.
     */
    private SpeakerAndVisitorModel speakerModel;

    /**
     * Backing list of the adapter. Each parsed item is inserted at index 0, which reverses a
     * page's order and puts a later page above what is shown. For example, detail [A,B,C] gives
     * [C,B,A], and a following page [D,E] gives [E,D,C,B,A].
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private ChatAdapter messageAdapter;
    /**
     * One-based page number sent to the server. It rises before each loadMoreMessages call and is
     * stepped back on some timeout retries.
     */
    private int page = 1;
    /**
     * Loading indicator, attached as a list header so that it sits above the oldest message while
     * older pages load.
     */
    private ViewGroup footerView;
    /**
     * True while the first visible list position is 0, as updated in onScroll.
     */
    private boolean atTop;
    /**
     * Set when a response is an empty object or fails to parse. While true, reaching the top no
     * longer requests another page.
     */
    private boolean endReached;
    private int scrollState;
    private boolean isPrivate,isSupport;

    /**
     * Used by onItemClick: a tapped row scrolls to the top edge (offset 0 px) over 500 ms.
     */
    int scrollDuration = 500;
    int scrollOffset = 0;
    private Context baseContext;

    /**
     * Status code sent for a connection response: "1" accept, "-1" reject, "-2" report, "0" for a
     * null action. The response listener reads it back to pick the toast and the next step.
     */
    String responseStatus = null;

    private String pendingMessage;
    /**
     * Last Date parsed by formatTime, which formats it into the returned time text.
     */
    Date parsedDate;



    /**
     * Either finishes at once (the reorder-to-front case) or builds the whole screen: views,
     * header, adapter and listeners. It then starts the first page load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("notification on chat activity");
        Intent intent=getIntent();
        // finish when a chat screen is already open and this one was only brought to front
        if(chatOpen && getIntent()!=null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0)
        {
            finish();
        }
        else
        {
            chatOpen=true;

			// Resizing the window for the soft keyboard keeps the input form and the end of the
			// list visible while typing.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Set only in this branch. The receiver is registered and unregistered on it, and
        // onDestroy checks it before clearing chatOpen.
        baseContext=getBaseContext();
        //setting activity layout
        setContentView(R.layout.chat);

        // The logged-in user. Its id marks own messages and signs each request, together with its
        // token and event id.
        currentUser = AppController.getInstance().loadUser();
        
        
        sendButton = (Button) findViewById(R.id.buttonSend);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        pendingLayout = (RelativeLayout) findViewById(R.id.pending_layout);

        formLayout = (LinearLayout) findViewById(R.id.form);

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);

        acceptButton = (Button) findViewById(R.id.accept);
        rejectButton = (Button) findViewById(R.id.cancel);
        reportView = (TextView) findViewById(R.id.report);

        senderImage = (ImageView) findViewById(R.id.sender_img);

        appKey = AppController.getInstance().buildQueryString("abc");
        authSuffix = AppController.getInstance().buildParamString("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");





        messageList = (ListView) findViewById(R.id.listView1);

        senderName = (TextView) findViewById(R.id.sender_name);
        typeHint=(TextView)findViewById(R.id.typeText);

        senderTitle = (TextView) findViewById(R.id.sender_title);

        speakerModel = new SpeakerAndVisitorModel();
        messageInput = (EditText) findViewById(R.id.chatText);

        LayoutInflater inflater = getLayoutInflater();
        problemView = findViewById(R.id.con_problem_view);
        // Inflated against the list for layout parameters but not attached (false). It is attached
        // further down with addHeaderView.
        footerView = (ViewGroup) inflater.inflate(R.layout.view_footerloading,
                messageList, false);

        // Cleared because the partner's name and title are shown in the sender views instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        connection=(Connection_Model)intent.getSerializableExtra("Connection_Pending_model");
        
        if(connection != null )
        {
            // A support connection shows fixed labels and a bundled image. isSupport also stops
            // openProfileCard from opening a card.
            if(connection.isSupport()){
                isSupport = true;
                senderName.setText("Support & Help");
                senderTitle.setText("Message & chat with organiser");
                Picasso.with(context).load(R.drawable.support).into(senderImage);
            }
            else {
                senderName.setText(connection.getName());
                senderTitle.setText(connection.getTitle());
                // Tries the "?type=large" variant of the picture first. If that load fails,
                // onError loads the plain URL with ImageTransform instead.
                Picasso.with(context).load(connection.getProfilePic() + "?type=large").transform(new CircleTransform()).into(senderImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(baseContext).load(connection.getProfilePic()).transform(new ImageTransform()).into(senderImage);
                    }
                });
            }
            senderTitle.setSelected(true);
            connectionId = connection.getConnectionId();
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            isPrivate=connection.isPrivate();

            // Private mode changes the hint and shows typeHint. The same flag goes to ChatAdapter
            // and adds "isPrivate"=1 to each send.
            if(isPrivate)
            {
                messageInput.setHint("Make a private note");
                typeHint.setVisibility(View.VISIBLE);
            }
            else
            {
                messageInput.setHint("Type a message");
            }

            System.out.println("isPrivate key in chat is"+isPrivate);

            // The adapter wraps the same messages list that the load methods fill, so
            // notifyDataSetChanged after adding to it refreshes the rows.
            messageAdapter =new ChatAdapter(getApplicationContext(), R.layout.chat_message_right, messages,isPrivate);

        }

        else{

            // Notification path: only the connection id and a "1"/other "isPrivate" string arrive
            // as extras.
            connectionId=intent.getStringExtra("id");

            // When the "isPrivate" extra is absent, getStringExtra returns null and equals throws.
            // The catch then leaves isPrivate false, so the chat opens as a normal one.
            try {
				if (intent.getStringExtra("isPrivate").equals("1")) {
					isPrivate = true;
				}
            }
            catch (Exception e) {
				e.printStackTrace();
			}

            if(isPrivate)
            {
                messageInput.setHint("Make a private note");
                typeHint.setVisibility(View.VISIBLE);
            }
            else
            {
                messageInput.setHint("Type a message");
            }

            System.out.println("Notification open chat"+connectionId+isPrivate);

            messageAdapter =new ChatAdapter(getApplicationContext(), R.layout.chat_message_right, messages,isPrivate);
            // With no Connection_Model to read, the header name, title and picture come from this
            // request.
            loadUserInfo();
        }



        // The header is added before setAdapter, which older Android versions require for header
        // views.
        messageList.addHeaderView(footerView);
        messageList.setAdapter(messageAdapter);
        // The scroll callbacks drive loading of older pages.
        messageList.setOnScrollListener(this);

        // Loads page 1. Its response shows either the input form or the pending buttons, depending
        // on connect_status.
        loadConversation();

        // The accept, reject and report controls all call respondToConnection, differing only in
        // the action word that becomes responseStatus.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               respondToConnection(connectionId,"accept");
                    }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                respondToConnection(connectionId,"reject");
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               respondToConnection(connectionId,"report");
            }
        });

        //on click send button, the message will  be posted
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toString never yields null, and trim makes whitespace-only input count as empty,
                // so such input sends nothing.
                String message = messageInput.getText().toString().trim();
                if(message==null || message.length()==0)
                {

                }
                else {
                    // The field is cleared before the request is queued, so the text survives only
                    // in pendingMessage and in the local entry.
                    messageInput.setText("");
                    sendMessage(message);
                }
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileCard();
            }
        });

        // The problem view works as a retry button: it hides itself, restores the indicator and
        // the list, and reloads the current page.
        problemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(problemView.getVisibility() == View.VISIBLE)
            	{
                	problemView.setVisibility(View.GONE);
            	}
            	if(footerView.getVisibility() == View.GONE)
            	{
                	footerView.setVisibility(View.VISIBLE);
            	}
                messageList.setVisibility(View.VISIBLE);
                loadConversation();
            }
        });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Acts only when scrolling stops. It loads the next page when the list rests at the top,
        // the end has not been reached and the last page was applied. For example, once page 1 is
        // shown and the user settles at the top, page becomes 2 and loadReady stays false until
        // that page arrives.
        if(this.scrollState==SCROLL_STATE_IDLE) {
            if (!endReached && atTop && loadReady) {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    page++;
                    if(messageList.getHeaderViewsCount()==0){
                        messageList.addHeaderView(footerView);
                    }
                    loadReady = false;
                    loadMoreMessages();
                } else {
                    messageList.removeHeaderView(footerView);
                }
            } else {
            	// Otherwise the indicator is removed, but only if it is still attached.
            	if(messageList.getHeaderViewsCount()!=0){
            		messageList.removeHeaderView(footerView);
            	}

            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Position 0 counts the header view itself, so reaching the indicator row is what marks
        // the list as at its top.
        if (firstVisibleItem == 0) {
            Logger.log("load more"+atTop);
            footerView.setVisibility(View.VISIBLE);
            atTop = true;
        } else {
            atTop = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Scrolls the tapped row to the top edge using scrollOffset and scrollDuration.
        messageList.smoothScrollToPositionFromTop(position, scrollOffset, scrollDuration);
    }

    public void loadConversation() {
        // Requests up to 100 items of the current page for this connection, signed with the API
        // key and authSuffix.
        String url = AppConfig.baseUrl + "index.php/v2/conversation?type=message&connect_id="+connectionId+"&key="+getString(R.string.api_key)+"&action=&max_result=100&page="+page+authSuffix;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
                (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // An empty JSON object is treated as no more data: endReached is set and the
                // indicator is removed.
                if(response.length()!=0) {
                    endReached = false;
                    if(problemView.getVisibility() == View.VISIBLE)
                    {
                        problemView.setVisibility(View.GONE);
                    }
                    if(messageList.getHeaderViewsCount() != 0){
                        messageList.removeHeaderView(footerView);
                    }
                    try {
                        JSONObject userJson;
                        // getJSONObject and getString throw JSONException on any missing key. One
                        // absent user field therefore sends the whole page to the catch block,
                        // which marks the end.
                        JSONObject data = response.getJSONObject("data");
                        userJson = data.getJSONObject("user");

                        userId = userJson.getString("id");
                        userTitle = userJson.getString("title");
                        userName = userJson.getString("name");
                        company = userJson.getString("company");
                        city = userJson.getString("city");
                        country = userJson.getString("country");
                        profilePicture = userJson.getString("profile_picture");
                        phone = userJson.getString("phone");
                        about = userJson.getString("about");
                        facebookId = userJson.getString("facebookId");
                        linkedinId = userJson.getString("linkedinId");
                        email=userJson.getString("email");
                        // connect_status "1" means connected and shows the input form. Any other
                        // value records PENDING and shows the accept, reject and report layout.
                        if(data.getString("connect_status").equals("1")){
                            speakerModel.setConnectStatus(Connect.FRIEND.getValue());
                            formLayout.setVisibility(View.VISIBLE);
                        }else
                        {
                            speakerModel.setConnectStatus(Connect.PENDING.getValue());
                            pendingLayout.setVisibility(View.VISIBLE);
                        }
                        JSONObject convo = data.getJSONObject("conversation");
                        JSONArray detail = convo.getJSONArray("detail");
                        Gson converter = new Gson();
                        // Gson maps the "detail" array straight onto ConversationItem objects, one
                        // ChatMessage per item.
                        List<ConversationItem> conversationItems = Arrays.asList(converter.fromJson(detail.toString(), ConversationItem[].class));
                        for (ConversationItem temp : conversationItems) {
                            ChatMessage message = new ChatMessage();
                            String from = temp.senderId;
                            String date = formatDate(temp.sentAt);
                            String time= formatTime(temp.sentAt);
                            // Messages whose sender id equals the logged-in user's id are marked
                            // as mine. Both branches otherwise fill the same fields.
                            if (from.equals(currentUser.getUserId())) {
                                message.setMine(true);
                                message.setMessage(temp.message);
                                // Items without an id get "0", the same id given to messages that
                                // arrive by broadcast.
                                if (StringUtils.isNotEmptyText(temp.id)) {
                                    message.setId(temp.id);
                                } else {
                                    message.setId("0");
                                }
                                message.setDate(date);
                                message.setTime(time);
                            } else {
                                message.setMine(false);
                                message.setMessage(temp.message);
                                if (StringUtils.isNotEmptyText(temp.id)) {
                                    message.setId(temp.id);
                                } else {
                                    message.setId("0");
                                }
                                message.setDate(date);
                                message.setTime(time);
                            }
                            message.setProfilePicture(profilePicture);
                            message.setType(temp.isPrivate);
                            messages.add(0, message);
                        }
                        // Marks the first page as applied so scroll paging may begin. It also
                        // stacks the list from the bottom and selects the last row so that the
                        // newest message is in view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadReady = true;
                                messageList.setStackFromBottom(true);
                                messageList.setSelection(messageAdapter.getCount() - 1);
                                if(footerView.getVisibility() == View.VISIBLE)
                                {
                                    footerView.setVisibility(View.GONE);
                                }
                                messageAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (JSONException e) {
                        endReached = true;
                        if(messageList.getHeaderViewsCount() != 0){
                            messageList.removeHeaderView(footerView);
                        }
                        e.printStackTrace();
                    }
                }else{
                    endReached = true;
                    if(messageList.getHeaderViewsCount() != 0){
                        messageList.removeHeaderView(footerView);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are handled only while nothing is shown. A network failure shows the
                // problem view. A timeout steps page back (when at the top past page 1) and
                // retries. Any other error shows the problem view.
                if(messages.size() == 0)
                {
                    if(error instanceof NetworkError)
                    {
                        showConnectionProblem();
                    }
                    else if(error instanceof TimeoutError)
                    {
                        if(atTop && page > 1)
                        {
                            page--;
                        }
                        loadConversation();
                    }
                    else
                    {
                        showConnectionProblem();
                    }
                }
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the user agent built in onCreate.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest,
                "json_array_req");
    }

    /**
     * Replaces the list with the retry view, but only when no messages are loaded and the view is
     * not already shown. The loading indicator is hidden in every case.
     */
    public void showConnectionProblem()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(footerView.getVisibility() == View.VISIBLE)
                {
                    footerView.setVisibility(View.GONE);
                }
                if(messages != null && messages.size() == 0&& problemView.getVisibility() == View.GONE) {
                    messageList.setVisibility(View.GONE);
                    problemView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Turns a server timestamp into "Today" when its calendar day matches the current one, or into
     * "day month-name year" otherwise.
     */
    private String formatDate(String timeStamp) {
        String formattedDate;
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        Date now = new Date();
        Date messaged;
        //converting string to date format

        try {
            // An unparsable timestamp falls back to the current time, so such a message is
            // labelled "Today".
            messaged = targetFormat.parse(timeStamp);
        } catch (ParseException e) {
            messaged = new Date();
            e.printStackTrace();
        }
        //fetching messaged date
        String messageDate = new SimpleDateFormat("yyyy-MM-dd").format(messaged);

        //checking whether message is sent today or not
        String nowDate = new SimpleDateFormat("yyyy-MM-dd").format(now);
        if(nowDate == messageDate || nowDate.equals(messageDate)) {
            formattedDate = "Today";
        }
        else {
			DateFormatSymbols dfs = new DateFormatSymbols();
			// "MM" gives a 1-based month, while getMonths is 0-based, so month 3 reads months[2],
			// the third full month name in the default locale.
			int monthNumber =Integer.parseInt(new SimpleDateFormat("MM").format(messaged));
			String[] months = dfs.getMonths();
			String month = months[monthNumber-1];
			String year = new SimpleDateFormat("yyy").format(messaged);
			String day = new SimpleDateFormat("dd").format(messaged);
			formattedDate = day +" "+month + " "+year;
        }
        return formattedDate;
    }



    /**
     * Parses the timestamp as Asia/Kolkata time and prints it as "HH:mm" in the device's default
     * zone. For example, a device on UTC shows a "10:30:00" timestamp as 05:00.
     */
    private String formatTime(String timestamp) {
    	SimpleDateFormat targetFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        targetFormat.setTimeZone((TimeZone.getTimeZone("Asia/Kolkata")));
        try {
            parsedDate = targetFormat.parse(timestamp);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat newDateFormat = new SimpleDateFormat("HH:mm");
        System.out.println("time format before"+timestamp+"timeZone utc"+parsedDate+"now time"+(String) null);
        return newDateFormat.format(parsedDate);
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    //send message in a message content
    private void sendMessage(String message) {
       // Posts one message as form fields to the auth endpoint. A server status other than "1", or
       // a Volley error, is reported in a Snackbar.
       pendingMessage = message;
        // Query part of the URL: screen name, sender id, connection id and the "chat" action,
        // followed by authSuffix.
        authParams = "?Screen=Chat&SenderId=" + currentUser.getUserId() +
                "&ConnectionID=" + connectionId + "&action=chat"+authSuffix;
        String auth_url = AppConfig.baseUrl + "index.php/v2/auth/" + authParams;

        Map<String, String> params = new HashMap<>();
        // Identifies the sender by joining "encode_", the user id and the token with underscores.
        params.put("user",  "encode_" + currentUser.getUserId() + "_" + currentUser.getToken());
        params.put("key", getString(R.string.api_key));
        params.put("meinfo", "MEINFO_KEY_PLACEHOLDER");
        params.put("source", getString(R.string.api_user)+getString(R.string.app_id));
        // "isPrivate" is sent only for private chats. Otherwise the key is left out of the form.
        if(isPrivate)
        {
            params.put("isPrivate","1");
        }
        params.put("action", "conversation");
        params.put("event_id", currentUser.getEventId());
        params.put("euser", "1");
        params.put("connection_id", connectionId);
        params.put("message", pendingMessage);
        System.out.println("params in auth"+params.keySet());


        // The message is shown at once only when a network is available, and the list then jumps
        // to its last row.
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            messageAdapter.addLocalMessage(pendingMessage);
            messageList.setSelection(messageAdapter.getCount() - 1);
        }

        // The project's own JsonObjectRequest, which takes the params map, unlike the Volley
        // request used for the GET calls.
        com.network.JsonObjectRequest req = new com.network.JsonObjectRequest(Request.Method.POST, auth_url,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response)
            {
                Logger.log("in on responce chat ==>" + response);
                if (response != null) {
                    String status = response.optString("status");
                    // optString returns "" for a missing status, so any response without status
                    // "1" shows the failure Snackbar.
                    if(status.equals("1")) {
                    } else {
                        Snackbar.make(coordinatorLayout, "Failed to send message,Please try again.", Snackbar.LENGTH_LONG).show();
                    }
                } else {

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // getErrorMessage turns the Volley error into the text shown to the user.
                String message = getErrorMessage(error);
                Snackbar.make(coordinatorLayout,message,Snackbar.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);

    }
    
    private void openProfileCard()
    {
        // The fields are filled only by the conversation responses, so the card waits for one of
        // them. Until then a "Please wait" toast is shown.
        if(userName == null || userId == null || userTitle == null || city == null || company == null || profilePicture == null)
        {
            Toast.makeText(ChatActivity.this,"Please wait",Toast.LENGTH_SHORT).show();
        }
        else
        {
            speakerModel.setName(userName);
            speakerModel.setUserId(userId);
            speakerModel.setDesignation(userTitle);
            speakerModel.setCity(city);
            speakerModel.setCountry(country);
            speakerModel.setCompany(company);
            speakerModel.setProfileImage(profilePicture);
            speakerModel.setBio(about);
            speakerModel.setLinkedinId(linkedinId);
            speakerModel.setPhone(phone);
            speakerModel.setFacebookUrl(facebookId);
            speakerModel.setEmail(email);
            speakerModel.setConnectionId(connectionId);
            // For support chats the model is filled but no card opens.
            if(!isSupport){
            Intent visitor = new Intent(ChatActivity.this, VBCard.class);
            visitor.putExtra("listData", speakerModel);
            visitor.putExtra("activity", "chat_list");
            startActivity(visitor);}
        }
    }

    /**
     * Fetches page 1 with the user's token and id only to fill the header name, title and picture.
     * Errors are ignored.
     */
    private void loadUserInfo() {
        String url = AppConfig.baseUrl + "index.php/v2/conversation?type=message&connect_id="+connectionId+"&key="+getString(R.string.api_key)+"&page=1&ctoken="+currentUser.getToken()+"&sender="+currentUser.getUserId()+"&action=&max_result=100"+authSuffix;


        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
                (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if(response.length()!=0) {

                    try {
                        JSONObject userJson = response.getJSONObject("data");
                        userJson = userJson.getJSONObject("user");
                        userTitle = userJson.getString("title");
                        userName = userJson.getString("name");
                        profilePicture = userJson.getString("profile_picture");
                        senderName.setText(userName);
                        senderTitle.setText(userTitle);
                        senderTitle.setSelected(true);
                        Picasso.with(context).load(profilePicture+"?type=large").transform(new CircleTransform()).into(senderImage);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest,"json_array_req");
    }

    /**
     * Sends an accept, reject or report response for the connection and reacts in the UI once the
     * server confirms it.
     */
    private void respondToConnection(String connectionId,String action)
    {
        this.connectionId=connectionId;
        // The action word becomes the status code sent to the server. An action outside the switch
        // leaves responseStatus unchanged.
        if(action==null)
        {
            responseStatus="0";
        }else
            switch(action) {
                case "accept":
                    responseStatus = "1";
                    break;
                case "reject":
                    responseStatus = "-1";
                    break;
                case "report":
                    responseStatus = "-2";
                    break;
                default:
                    break;
            }
        //setting params

        responseParams = "?Screen=Chat_screen&SenderId=" + currentUser.getUserId() +
                "&Connection_ID=" + connectionId + "&action="+responseStatus+authSuffix;
        String auth_url = AppConfig.baseUrl + "index.php/v2/auth/" + responseParams;

        // A modal dialog that cannot be cancelled blocks further taps until the request ends.
        // Every listener branch dismisses it.
        final ProgressDialog progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        Map<String, String> params = new HashMap<>();
        params.put("user",  "encode_" + currentUser.getUserId() + "_" + currentUser.getToken());
        params.put("key", getString(R.string.api_key));
        params.put("meinfo", "MEINFO_KEY_PLACEHOLDER");
        params.put("action", "connect_response");
        params.put("source", getString(R.string.api_user)+getString(R.string.app_id));
        params.put("euser", "1");
        params.put("status", responseStatus);
        params.put("event_id", currentUser.getEventId());
        params.put("connection_id", connectionId);



        com.network.JsonObjectRequest req = new com.network.JsonObjectRequest(Request.Method.POST, auth_url,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response)
            {
                Logger.log("in on responce ==>" + response);
                if (response != null) {
                    String status = response.optString("status");
                    // A confirmed accept swaps the pending layout for the input form. A confirmed
                    // reject or report sets result code 1042 and closes the screen. Anything else
                    // shows "Connection problem".
                    if(status.equals("1")&&responseStatus.equals("1")){
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"You are now connected with "+userName,Toast.LENGTH_SHORT).show();
                        pendingLayout.setVisibility(View.GONE);
                        formLayout.setVisibility(View.VISIBLE);
                    }
                    
                 
                    else if(status.equals("1")&&responseStatus.equals("-1")) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"You rejected connection with "+userName,Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(1042, intent);
                        finish();
                    }
                    else if(status.equals("1")&&responseStatus.equals("-2")) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"You reported "+userName+" as a spam user",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        setResult(1042, intent);
                        finish();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Connection problem",Toast.LENGTH_SHORT).show();

                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),"Connection problem",Toast.LENGTH_SHORT).show();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String message = getErrorMessage(error);
                Snackbar.make(coordinatorLayout,message,Snackbar.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req,"request");

    }

    /**
     * Loads the next older page into the top of the list. It works like loadConversation but adds
     * the keyuser parameter and keeps the scroll place instead of jumping to the end.
     */
    public void loadMoreMessages() {


        String url = AppConfig.baseUrl + "index.php/v2/conversation?type=message&connect_id="+connectionId+"&key="+getString(R.string.api_key)+"&keyuser="+getString(R.string.api_user)+"&action=&max_result=100&page="+page+authSuffix;

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url,
                (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if(response.length()!=0) {
                    endReached = false;
                    if(problemView.getVisibility() == View.VISIBLE)
                    {
                        problemView.setVisibility(View.GONE);
                    }
                    if(messageList.getHeaderViewsCount() != 0){
                        messageList.removeHeaderView(footerView);
                    }
                    try{
                        JSONObject userJson;
                        JSONObject data = response.getJSONObject("data");
                        userJson = data.getJSONObject("user");
                        // Only part of the profile is refreshed here. The phone, about, social
                        // ids, email, country and connect status keep the values from
                        // loadConversation.
                        userId = userJson.getString("id");
                        userTitle = userJson.getString("title");
                        userName = userJson.getString("name");
                        company = userJson.getString("company");
                        city = userJson.getString("city");
                        profilePicture = userJson.getString("profile_picture");

                        JSONObject convo = data.getJSONObject("conversation");
                        JSONArray detail = convo.getJSONArray("detail");
                        Gson converter = new Gson();
                        List<ConversationItem> conversationItems = Arrays.asList(converter.fromJson(detail.toString(), ConversationItem[].class));
                        for(ConversationItem temp:conversationItems) {
                            ChatMessage message = new ChatMessage();
                            String from = temp.senderId;
                            String date = formatDate(temp.sentAt);
                            String time=formatTime(temp.sentAt);
                            if(from.equals(currentUser.getUserId())) {
                                message.setMine(true);
                                message.setMessage(temp.message);
                                if(StringUtils.isNotEmptyText(temp.id))
                                {
                                    message.setId(temp.id);
                                }
                                else
                                {
                                    message.setId("0");
                                }
                                message.setDate(date);
                                message.setTime(time);
                            }
                            else {
                                message.setMine(false);
                                message.setMessage(temp.message);
                                message.setDate(date);
                                if(StringUtils.isNotEmptyText(temp.id))
                                {
                                    message.setId(temp.id);
                                }
                                else
                                {
                                    message.setId("0");
                                }
                                message.setTime(time);
                            }
                            message.setProfilePicture(profilePicture);
                            message.setType(temp.isPrivate);
                            messages.add(0,message);
                        }
                        // Reads the first visible position and the top of the first row after the
                        // header before the refresh, then restores them. Without this,
                        // notifyDataSetChanged on a bottom-stacked list would leave the scroll
                        // place to the list.
                        int position = messageList.getFirstVisiblePosition();
                        View v = messageList.getChildAt(messageList.getHeaderViewsCount());
                        int offset = (v == null) ? 0 : v.getTop();
                        messageAdapter.notifyDataSetChanged();
                        loadReady = true;
                        messageList.setSelectionFromTop(position, offset);
                    } catch (JSONException e) {
                        endReached = true;
                        if(messageList.getHeaderViewsCount() != 0){
                            messageList.removeHeaderView(footerView);
                        }
                        e.printStackTrace();
                    }
                }else{
                    endReached = true;
                    if(messageList.getHeaderViewsCount() != 0){
                        messageList.removeHeaderView(footerView);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only acts while nothing is shown. A timeout at the top steps page back, and both
                // a timeout and other non-network errors fall back to loadConversation. A network
                // error shows the problem view.
                if(messages.size() == 0)
                {
                    if(error instanceof NetworkError)
                    {
                        showConnectionProblem();
                    }
                    else if(error instanceof TimeoutError)
                    {
                        if(atTop)
                        {
                            page--;
                        }
                        loadConversation();
                    }
                    else
                    {
                        loadConversation();
                    }
                }
            }
        }){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest,"json_array_req");

    }

    /**
     * Receives "new_message" broadcasts. The message is added only when the message, time and
     * connection id are all non-empty and the id matches this screen's connection.
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String message = intent.getStringExtra("message");
                String time = intent.getStringExtra("time");
                String connectionId=intent.getStringExtra("conection_id");
                if (StringUtils.isNotEmptyText(message) && StringUtils.isNotEmptyText(time)&&StringUtils.isNotEmptyText(connectionId)&&(connectionId.equals(ChatActivity.this.connectionId)||connectionId==ChatActivity.this.connectionId)) {
                    String date = formatDate(time);
                    String convertedTime=formatTime(time);
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setProfilePicture(profilePicture);
                    chatMessage.setDate(date);
                    chatMessage.setMessage(message);
                    // Pushed messages carry no server id, so they get "0" like items without one.
                    chatMessage.setId("0");
                    System.out.println("time is real time"+convertedTime+chatMessage.getId()+date);

                    chatMessage.setTime(convertedTime);
                    // Added through the adapter, then the list jumps to the last row to show the
                    // new message.
                    messageAdapter.addMessage(chatMessage);
                    messageList.setSelection(messageAdapter.getCount()-1);
                }

            } catch (Exception e) {
                // Any failure while handling a broadcast is printed and dropped, so one bad
                // broadcast does not end the screen.
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes the chat.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause. Broadcasts that arrive while the screen is
        // paused are not added live, and appear only if a later load returns them from the server.
        baseContext.registerReceiver(newMessageReceiver, new IntentFilter("new_message"));
        AppController.getInstance().trackScreen(getPackageName() + "," + "Chat Screen");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume on the same context.
        baseContext.unregisterReceiver(newMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the chat that set the flag clears it; one finished at once in onCreate leaves it set.
        if (baseContext != null)
            chatOpen = false;
    }

}
