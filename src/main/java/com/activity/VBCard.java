/*
 * Shows one profile card for a visitor, speaker, exhibitor, chat contact, agenda session or
 * badge-scanned user; the "activity" intent extra picks the mode. onCreate binds the views and
 * fills them from the SpeakerAndVisitorModel in the intent, plus the Agenda for sessions. It also
 * wires buttons whose meaning depends on the mode. Those buttons lead into sendAction, which posts
 * a form to the auth endpoint and, on status "1", updates the model, the button text and the
 * requestSent flag. fetchUserData adds a bio, or a whole badge profile, from the same endpoint. On
 * leaving, requestSent and position go back to the caller under a result code chosen by mode.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.enums.Connect;
import com.event.app.R;
import com.model.Agenda;
import com.model.Connection_Model;
import com.model.SpeakerAndVisitorModel;
import com.model.User;
import com.network.NetworkUtils;
import com.network.JsonObjectRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.utils.AppConfig;
import com.utils.Logger;
import com.utils.StringUtils;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import lib.image.picasso.transform.ImageTransform;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most state is kept in fields because the anonymous listeners and Volley callbacks created in
 * onCreate, sendAction and fetchUserData read it after those methods have returned.
 */
public class VBCard extends AppCompatActivity {
    private TextView nameText, designationText,bioText, phoneText,emailText,locationText,timeStatusText;
    private ImageView profilePhoto, shareButton, fbLoginButton,linkedinButton,secondRowIcon,userStatusIcon;
    private Button sendMessageButton;

    /**
     * chatView and noteView are the two rows of the floating action menu; toggleFabMenu shows or
     * hides them, and their click handlers pick between chat, a pending notice and a connect
     * request.
     */
    private LinearLayout profileLayout,rateBeforeLayout,rateAfterLayout,locationLayout,phoneLayout,mailLayout,socialLinkLayout,chatView,noteView;
    private ImageView blurryImage;
    /**
     * The person or session on the card. It is read from the "listData" extra and replaced by a
     * fresh model in badge mode by fetchUserData. sendAction changes its connect status on
     * success, so later taps in the same screen branch on the new status.
     */
    private SpeakerAndVisitorModel contactModel;
    private Toolbar toolbar;
    /**
     * The signed-in user. Its id and token form the "user" parameter of each sendAction request,
     * and its id is compared with the card's user id to hide connect controls on one's own card.
     */
    private User currentUser;
    /**
     * Set to true by every request that sendAction completes with status "1". Both back handlers
     * then return position and request_sent=true so the calling list can update that row; while it
     * is false they return position -1.
     */
    private boolean requestSent = false;
    /**
     * Filled only in agenda_list mode; the reminder, rating and speaker-table code all read from
     * it.
     */
    private Agenda agenda;
    private FrameLayout profileViewFrame;
    private FloatingActionButton actionButton,noteButton,chatButton;
    private Animation rotateBackward,rotateForward,fabClose,fabOpen;
    /**
     * Tracks whether the floating menu is open; toggleFabMenu flips it on each tap.
     */
    private boolean expanded = false;
    private LinearLayout speakerLayout;
    private TableLayout speakerTable;
    /**
     * userId and connectId come from the intent only in badge_scanned mode: userId picks whose
     * profile fetchUserData loads, and connectId is handed to ChatActivity. activity holds the
     * mode string that nearly every branch in the class tests.
     */
    private String userId,activity,connectId;
    /**
     * Index of this entry in the caller's list, echoed back in the result; -1 when the extra is
     * missing.
     */
    private int position;
    /**
     * Speakers of the agenda session, in the order their rows are added to speakerTable; a row's
     * view id is its index in this list.
     */
    private List<SpeakerAndVisitorModel> speakers;
    private TextView sessionBeforeButton,sessionAfterButton;
    private RatingBar ratingBeforeBar,ratingAfterBar;
    /**
     * currentAction is overwritten by each sendAction call and read again inside the response
     * listener. A second request sent before the first one answers therefore changes how the first
     * response is handled. confirmMessage keeps its last text when showConfirmDialog gets a status
     * it does not know.
     */
    String authQuery,currentAction,confirmMessage;
    /**
     * Changed to the "Modify" title the first time showReminderDialog sees an existing reminder,
     * and never set back within this activity.
     */
    String reminderTitle="Set Reminder Alert?";
    /**
     * parsedDate, dateText and todayDate are shared between the two parsing steps of relativeDay.
     * newTime holds the 24-hour start time built by formatReminderTime.
     */
    Date parsedDate;
    String dateText,todayDate,about,newTime;
    /**
     * Rating read from the after-session bar when a sessionRating request is built; the response
     * handler stores it on the agenda.
     */
    Float rating;
    /**
     * postDate and formattedTime keep the result of the last successful parse, so a later failed
     * parse returns the earlier value, or null before any success.
     */
    String postDate;
    String formattedTime;

    /**
     * Views are bound and the rating listeners attached before the intent is read, because
     * updateReminderButton and populateSpeakers, run early in agenda_list mode, already write to
     * sendMessageButton, the rating layouts and profileLayout. After that come the toolbar, the
     * click handlers, the profile images and a per-mode switch that fills the rows.
     */
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.vb_card);

		nameText = (TextView) findViewById(R.id.user_profile_name);
		profilePhoto = (ImageView) findViewById(R.id.user_profile_photo);
		sendMessageButton= (Button)findViewById(R.id.send_message);
		emailText=(TextView)findViewById(R.id.email);
		phoneText=(TextView)findViewById(R.id.phone);
		designationText=(TextView)findViewById(R.id.designation);
		blurryImage=(ImageView)findViewById(R.id.blurry_image);
		locationLayout=(LinearLayout)findViewById(R.id.location_layout);
		phoneLayout=(LinearLayout)findViewById(R.id.phone_layout);
		mailLayout=(LinearLayout)findViewById(R.id.mail_layout);
        socialLinkLayout=(LinearLayout)findViewById(R.id.social_link_layout);
        shareButton=(ImageView)findViewById(R.id.share);
        fbLoginButton=(ImageView)findViewById(R.id.fb_login_button);
        linkedinButton=(ImageView)findViewById(R.id.linkedin_login_btn);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        secondRowIcon=(ImageView)findViewById(R.id.second_row_icon);
        profileViewFrame=(FrameLayout)findViewById(R.id.flProfileView);
        profileLayout=(LinearLayout)findViewById(R.id.profile_layout);
        rateBeforeLayout=(LinearLayout)findViewById(R.id.rate_session_before_ll);
        rateAfterLayout=(LinearLayout)findViewById(R.id.rate_session_after_ll);
        sessionBeforeButton =(TextView)findViewById(R.id.session_before_button);
        sessionAfterButton =(TextView)findViewById(R.id.session_after_button);
        ratingBeforeBar =(RatingBar)findViewById(R.id.rate_session_before);
        ratingAfterBar =(RatingBar)findViewById(R.id.rate_session_after);
        final TextView statusText=(TextView)findViewById(R.id.status);
        final TextView statusAfterText=(TextView)findViewById(R.id.status_after);
        userStatusIcon=(ImageView)findViewById(R.id.user_status);
        timeStatusText=(TextView)findViewById(R.id.time_status);



        actionButton=(FloatingActionButton)findViewById(R.id.action_button);
		noteButton= (FloatingActionButton) findViewById(R.id.note_button);
		chatButton= (FloatingActionButton) findViewById(R.id.chat_button);

        // Loaded once and reused by toggleFabMenu on every open and close.
        rotateBackward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
        rotateForward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        fabClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fabOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

        chatView = (LinearLayout) findViewById(R.id.ll_chat_view);
        noteView= (LinearLayout) findViewById(R.id.ll_note_view);
        // noteTitle and chatTitle are declared near the end of the class and used from here on by
        // the per-mode switch and toggleFabMenu.
        noteTitle= (TextView) findViewById(R.id.title_for_note);
        chatTitle= (TextView) findViewById(R.id.title_for_chat);


        // Maps whole-star values to a label, e.g. 4 gives "Liked it". Any other value, such as 0
        // or a half star, matches no branch and leaves the previous label in place.
        ratingBeforeBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if(rating==1)
                {
                    statusText.setText("Hated it");
                }else
                if(rating==2)
                {
                    statusText.setText("Disliked it");
                }
                else if(rating==3)
                {
                    statusText.setText("It's ok");
                }
                else if(rating==4)
                {
                    statusText.setText("Liked it");
                }
                else if(rating==5)
                {
                    statusText.setText("Loved it");
                }

                System.out.println("rating bar" + ratingBar + "v" + rating + "b" + fromUser);

            }
        });

        // Same mapping for the after-session bar; only the 1-star label differs, ending with "!".
        // This bar's value is what the sessionRating request sends.
        ratingAfterBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if(rating==1)
                {
                    statusAfterText.setText("Hated it!");
                }else
                if(rating==2)
                {
                    statusAfterText.setText("Disliked it");
                }
                else if(rating==3)
                {
                    statusAfterText.setText("It's ok");
                }
                else if(rating==4)
                {
                    statusAfterText.setText("Liked it");
                }
                else if(rating==5)
                {
                    statusAfterText.setText("Loved it");
                }

                System.out.println("rating bar" + ratingBar + "v" + rating + "b" + fromUser);

            }
        });


		currentUser = AppController.getInstance().loadUser();

		// Before the session has ended this button only shows a notice; no rating is sent.
		sessionBeforeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(getApplicationContext(),"This session is not completed",Toast.LENGTH_LONG).show();
			}
		});
		sessionAfterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A zero rating means the bar was not touched, so nothing is sent.
				if(ratingAfterBar.getRating() > 0)
                {
                    sendAction(contactModel, "sessionRating");
                }
			}
		});
		if(getIntent() != null){

			// In badge_scanned mode "listData" may be absent; fetchUserData builds the model later
			// from the server reply.
			contactModel = (SpeakerAndVisitorModel) getIntent().getSerializableExtra("listData");
			activity = getIntent().getStringExtra("activity");

			// Agenda mode reads a second extra and sets up the reminder button, rating layouts and
			// speaker table straight away, before the shared setup below.
			if(activity.equals("agenda_list")){
				agenda = (Agenda) getIntent().getSerializableExtra("agendaModel");
                updateReminderButton();
                populateSpeakers();
            }
			try {
				position = getIntent().getIntExtra("position", -1);
			} catch(Exception e) {
				e.printStackTrace();
			}
            // The toolbar becomes the action bar so the up arrow shows. Its click handler repeats
            // the result logic of onBackPressed, so both ways out return the same data.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("info in back"+position+requestSent);
                    // After a successful request the result code depends on the mode: 5553 agenda,
                    // 5554 exhibitor, 5557 speaker, 5552 visitor. In chat_list or badge_scanned
                    // mode no result code is set before finishing.
                    if (requestSent) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("position",position);
                        returnIntent.putExtra("request_sent",true);

                        if(activity.equals("agenda_list")) {
                            setResult(5553, returnIntent);

                        }else if(activity.equals("exhibitor_list"))
                        {
                            setResult(5554, returnIntent);

                        }else if(activity.equals("speaker_list"))
                        {
                            setResult(5557, returnIntent);

                        }else if(activity.equals("visitor_list"))
                        {

                            setResult(5552, returnIntent);

                        }

                        finish();
                    } else {

                        // With no request sent, every mode returns 5552 with position -1 and
                        // request_sent=false.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("position",-1);
                        returnIntent.putExtra("request_sent",false);

                        setResult(5552, returnIntent);

                        finish();
                    }
                }
            });



            currentUser = AppController.getInstance().loadUser();

            // The floating button opens or closes the chat/note menu.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFabMenu();
                }
            });

            // Bound here, after the agenda setup, which does not use them, and before the switch
            // and fetchUserData, which write to them.
            locationText =(TextView)findViewById(R.id.location);
            bioText =(TextView)findViewById(R.id.user_profile_short_bio);

            // The note row opens a private chat in badge mode. Elsewhere it depends on the card's
            // connect status: connected opens chat, pending shows a notice, and anything else
            // sends a connect request.
            noteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                        if(activity.equals("badge_scanned")){
                            Intent intent = new Intent(VBCard.this, ChatActivity.class);
                            intent.putExtra("id", connectId);
                            intent.putExtra("isPrivate", "1");
                            startActivity(intent);
                        }else {

                            // For a friend or confirmed contact, a Connection_Model is built from
                            // the card's fields and flagged private, unlike the one the chat row
                            // builds, then handed to ChatActivity.
                            if (contactModel.getConnectStatus().equals(Connect.FRIEND.getValue())|| contactModel.getConnectStatus().equals("confirmed")) {
                                Connection_Model connection = new Connection_Model();
                                connection.setTitle(contactModel.getDesignation());
                                connection.setConnectionId(contactModel.getConnectionId());
                                connection.setProfilePic(contactModel.getProfileImage());
                                connection.setName(contactModel.getName());
                                connection.setPrivate(true);
                                Intent chatIntent = new Intent(getBaseContext(), ChatActivity.class);
                                chatIntent.putExtra("Connection_Pending_model", connection);
                                startActivity(chatIntent);

                            } else if (contactModel.getConnectStatus().equals(Connect.PENDING.getValue())) {
                                Toast.makeText(getBaseContext(), "Request Pending", Toast.LENGTH_SHORT).show();

                            } else {
                                // Any other status is treated as not yet connected and sends a
                                // connect request with the meeting message built in sendAction.
                                sendAction(contactModel, "visitorConnect");
                            }


                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            // The chat row follows the same status decision as the note row. The Connection_Model
            // it builds is not flagged private, and in badge mode it passes only the connect id.
            chatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                        System.out.println("It is here in on chat click"+activity);
                        if(activity.equals("badge_scanned")){
                            Intent intent = new Intent(VBCard.this, ChatActivity.class);
                            intent.putExtra("id", connectId);
                            startActivity(intent);
                        }else {

                            if (contactModel.getConnectStatus().equals(Connect.FRIEND.getValue())|| contactModel.getConnectStatus().equals("confirmed")) {
                                Connection_Model connection = new Connection_Model();
                                connection.setTitle(contactModel.getDesignation());
                                connection.setConnectionId(contactModel.getConnectionId());
                                connection.setProfilePic(contactModel.getProfileImage());
                                connection.setName(contactModel.getName());
                                Intent chatIntent = new Intent(getBaseContext(), ChatActivity.class);
                                chatIntent.putExtra("Connection_Pending_model", connection);
                                startActivity(chatIntent);

                            } else if (contactModel.getConnectStatus().equals(Connect.PENDING.getValue())) {
                                Toast.makeText(getBaseContext(), "Request Pending", Toast.LENGTH_SHORT).show();

                            } else {
                                sendAction(contactModel, "visitorConnect");
                            }


                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();

                    }
                }
            });

            // Opens the stored Facebook URL in the in-app WebViewOpen screen; an empty value makes
            // the tap do nothing.
            fbLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (StringUtils.isNotEmptyText(contactModel.getFacebookUrl())) {
                        System.out.println("web url" + contactModel.getFacebookUrl());
                        Intent intent = new Intent(getApplicationContext(), WebViewOpen.class);
                        intent.putExtra("url", contactModel.getFacebookUrl());
                        startActivity(intent);
                    }
                }
            });
            linkedinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(StringUtils.isNotEmptyText(contactModel.getLinkedinId())) {
                        // A value that already contains the LinkedIn domain is used as given; a
                        // bare id such as "jane-doe" is appended to the LinkedIn profile path.
                        if (contactModel.getLinkedinId().contains("https://www.linkedin.com")) {
                            Intent intent = new Intent(getApplicationContext(), WebViewOpen.class);
                            intent.putExtra("url", contactModel.getLinkedinId());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), WebViewOpen.class);
                            intent.putExtra("url", "https://www.linkedin.com/in/" + contactModel.getLinkedinId());
                            startActivity(intent);
                        }
                    }

                }
            });
            // The main button's meaning changes with the mode: connect or message in the visitor
            // and chat lists, bookmark in exhibitors, follow in speakers, reminder in the agenda.
            // Every branch first checks the network and shows a toast when offline.
            sendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (activity.equals("visitor_list") || activity.equals("chat_list")) {
                        System.out.println("status in connection" + contactModel.getConnectStatus());
                        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {


                            if (contactModel.getConnectStatus().equals(Connect.FRIEND.getValue()) || contactModel.getConnectStatus().equals("confirmed")) {
                                Connection_Model connection = new Connection_Model();
                                connection.setTitle(contactModel.getDesignation());
                                connection.setConnectionId(contactModel.getConnectionId());
                                connection.setProfilePic(contactModel.getProfileImage());
                                connection.setName(contactModel.getName());
                                Intent chatIntent = new Intent(getBaseContext(), ChatActivity.class);
                                chatIntent.putExtra("Connection_Pending_model", connection);
                                startActivity(chatIntent);

                            } else if (contactModel.getConnectStatus().equals(Connect.PENDING.getValue())) {

                                Toast.makeText(getBaseContext(), "Request Pending", Toast.LENGTH_SHORT).show();

                            } else {
                                sendAction(contactModel, "visitorConnect");
                            }


                        } else {
                            Toast.makeText(getBaseContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();

                        }
                    } else if (activity.equals("exhibitor_list")) {

                        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {

                            // Status "1" means already bookmarked, so a tap asks to remove the
                            // bookmark; any other status bookmarks straight away.
                            if (contactModel.getConnectStatus().equals("1")) {
                                showConfirmDialog("unbookmarkExhibitor", contactModel);
                            } else {
                                sendAction(contactModel, "exhibitorConnect");
                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();
                        }


                    } else if (activity.equals("speaker_list")) {

                        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {

                            // Status "1" means already following, so a tap asks to unfollow; any
                            // other status follows.
                            if (contactModel.getConnectStatus().equals("1")) {
                                showConfirmDialog("unfollowSpeaker", contactModel);
                            } else {
                                sendAction(contactModel, "speakerConnect");
                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();
                        }


                    } else if (activity.equals("agenda_list")) {
                        System.out.println("agenda get in agenda reminder" + contactModel.getUserId());

                        if (NetworkUtils.isNetworkAvailable(getBaseContext())) {

                           // While the event is running, a reminder can be set only for a session
                           // whose status is "priorToSession". For any other event state the
                           // dialog always opens.
                           if(AppController.getInstance().getPriorEvent().equals("eventStarted"))
                            {
                                if(agenda.getSessionStatus().equals("priorToSession"))
                                {
                                    showReminderDialog();
                                }else
                                {
                                    Toast.makeText(getBaseContext(), "Set alert before session start", Toast.LENGTH_LONG).show();
                                }
                            }else
                            {
                                showReminderDialog();

                            }


                        } else {

                            Toast.makeText(getBaseContext(), "Please enable your Internet to set reminder", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });

            // Badge mode takes its ids from the intent and loads everything else through
            // fetchUserData; each extra is read in its own try so one failure does not skip the
            // other.
            if(activity.equals("badge_scanned")){
                Intent intent = getIntent();
                if(intent != null){
                    try {
                        userId = intent.getStringExtra("user_id");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        connectId = intent.getStringExtra("connect_id");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    fetchUserData();
                    // The main button is hidden here; in this mode the chat and note rows of the
                    // floating menu take its place.
                    sendMessageButton.setVisibility(View.GONE);
                }
            }else {

                // For any mode but agenda_list that has a picture, the image is loaded twice: once
                // cropped into the round photo and once blurred as the backdrop.
                if (!activity.equals("agenda_list") && StringUtils.isNotEmptyText(contactModel.getProfileImage())) {

                    if(StringUtils.isNotEmptyText(contactModel.getProfileImage())) System.out.println("image here is"+contactModel.getProfileImage());
                    // The "?type=large" suffix is tried first; if that load fails, the plain URL
                    // is loaded again with the same transform. The blurred image below uses the
                    // same fallback.
                    Picasso.with(getBaseContext()).load(contactModel.getProfileImage()+"?type=large").transform(new ImageTransform()).into(profilePhoto, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d("imageloaded", "true");
                        }

                        @Override
                        public void onError() {
                            Picasso.with(getBaseContext()).load(contactModel.getProfileImage()).transform(new ImageTransform()).into(profilePhoto);
                        }
                    });
                    Picasso.with(getBaseContext()).load(contactModel.getProfileImage()+"?type=large").transform(new BlurTransformation(getBaseContext(), 5, 20)).into(blurryImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(getBaseContext()).load(contactModel.getProfileImage()).transform(new BlurTransformation(getBaseContext(), 5, 20)).into(blurryImage);
                        }
                    });

                } else {
                    // With no picture, or for an agenda session, the photo frame is removed and
                    // both the backdrop and the profile block are stretched to full width with
                    // wrap-content height.
                    profileViewFrame.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = blurryImage.getLayoutParams();
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    blurryImage.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams profileParams = profileLayout.getLayoutParams();
                    profileParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    profileParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    profileLayout.setLayoutParams(profileParams);
                    // Exhibitors get a fixed background colour from resources; agenda sessions
                    // already had theirs set from the agenda colour in populateSpeakers.
                    if(activity.equals("exhibitor_list")) {
                        profileLayout.setBackgroundColor(Color.parseColor(getString(R.color.background_image)));
                    }

                }

			// An empty name leaves whatever text the layout holds.
			if (StringUtils.isNotEmptyText(contactModel.getName())) nameText.setText(contactModel.getName());

            System.out.println("activity here "+activity);
			// Each case fills a row when its field has text and hides the row otherwise. The
			// visibility checks before each set call only skip calls that would change nothing.
			switch(activity) {
				case "visitor_list":
                    actionButton.setVisibility(View.VISIBLE);


                    // In this mode the bio comes only from the server; when offline the bio keeps
                    // its layout state.
                    if (NetworkUtils.isNetworkAvailable(getBaseContext())) {
                        fetchUserData();
                    }

                        // The second row is reused for the company, with the company icon, in this
                        // mode.
                        if (StringUtils.isNotEmptyText(contactModel.getCompany())) {
                            secondRowIcon.setImageResource(R.drawable.user_company);
                            phoneText.setText(contactModel.getCompany());
                            phoneLayout.setVisibility(View.VISIBLE);

                        }else phoneLayout.setVisibility(View.GONE);


                    if (StringUtils.isNotEmptyText(contactModel.getDesignation())) {
                        if(designationText.getVisibility()==View.GONE) designationText.setVisibility(View.VISIBLE);
                        designationText.setText(contactModel.getDesignation());
                    }else if(designationText.getVisibility()==View.VISIBLE) designationText.setVisibility(View.GONE);


                    // Here the location row needs both city and country; a city without a country
                    // hides the row.
                    if(StringUtils.isNotEmptyText(contactModel.getCity())&& StringUtils.isNotEmptyText(contactModel.getCountry()))
                    {
                        locationText.setText(contactModel.getCity() + ", " + contactModel.getCountry());
                    }else if(locationLayout.getVisibility()==View.VISIBLE) locationLayout.setVisibility(View.GONE);

                    if(StringUtils.isNotEmptyText(contactModel.getEmail())) emailText.setText(contactModel.getEmail());else if(mailLayout.getVisibility()==View.VISIBLE) mailLayout.setVisibility(View.GONE);


                    // The social block is hidden when both links are empty; otherwise each icon is
                    // shown or hidden by its own field.
                    if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())||StringUtils.isNotEmptyText(contactModel.getLinkedinId())){

                        if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())){
                            if(fbLoginButton.getVisibility()==View.GONE) {
                                fbLoginButton.setVisibility(View.VISIBLE);

                            }
                        }else {

                            fbLoginButton.setVisibility(View.GONE);

                        }

                        if(StringUtils.isNotEmptyText(contactModel.getLinkedinId())){
                            if(linkedinButton.getVisibility()==View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);

                            }
                        }else {
                            if(linkedinButton.getVisibility()==View.VISIBLE)
                                linkedinButton.setVisibility(View.GONE);
                        }



                    }else if(socialLinkLayout.getVisibility()==View.VISIBLE) socialLinkLayout.setVisibility(View.GONE);

                    // On one's own card both the floating button and the main button are hidden,
                    // so no request to oneself can be made.
                    if(currentUser.getUserId().equals(contactModel.getUserId())) {
                        actionButton.setVisibility(View.GONE);
                        sendMessageButton.setVisibility(View.GONE);
                    }
                    else if(StringUtils.isNotEmptyText(contactModel.getConnectStatus())){
                        // A pending request hides the note row and labels the button "Pending";
                        // friend or confirmed switches labels to messaging; other statuses invite
                        // a connection.
                        if(contactModel.getConnectStatus().equals("pending")) {
                            sendMessageButton.setText("Pending");
                            chatTitle.setText("Request Pending");
                            noteTitle.setText("Take a note");
                            noteView.setVisibility(View.GONE);
                        }
                        else if(contactModel.getConnectStatus().equals("friend")||contactModel.getConnectStatus().equals("confirmed")){
                            chatTitle.setText("Send Message");
                            noteTitle.setText("Take a note");
                            sendMessageButton.setText("Message");
                        }else {

                            if((currentUser.getUserId().equals(contactModel.getUserId())))
                            {
                                sendMessageButton.setVisibility(View.GONE);
                            }else
                            {
                                chatTitle.setText("Connect");
                                noteTitle.setText("Take a note");
                                sendMessageButton.setText("Connect");
                            }

                        }
                    }else{
                        chatTitle.setText("Connect");
                        noteTitle.setText("Take a note");
                        sendMessageButton.setText("Connect");

                    }
                    // Presence needs both flags set. Both "1" gives a green dot and "At the
                    // event". Check-in "0" with at-event "1" and a stored check-in time gives a
                    // dot in the other colour and the last check-in. Any other pair leaves the
                    // icon and text as laid out.
                    if(StringUtils.isNotEmptyText(contactModel.getAtEventFlag())&&StringUtils.isNotEmptyText(contactModel.getCheckedInFlag())) {

                        if (contactModel.getAtEventFlag().equals("1") && contactModel.getCheckedInFlag().equals("1")) {
                            userStatusIcon.setVisibility(View.VISIBLE);
                            userStatusIcon.setColorFilter(getResources().getColor(R.color.green));
                            timeStatusText.setVisibility(View.VISIBLE);
                            timeStatusText.setText("At the event");

                        } else if (contactModel.getCheckedInFlag().equals("0") && contactModel.getAtEventFlag().equals("1")) {
                            if (StringUtils.isNotEmptyText(contactModel.getCheckInTime())) {

                                userStatusIcon.setVisibility(View.VISIBLE);
                                userStatusIcon.setColorFilter(getResources().getColor(R.color.tentimes));
// Time and day are computed separately so a failure in one still lets the other through; a failed
// call leaves its value null.
String time=null,date=null;

                                try {
                                    time=formatTime(contactModel.getCheckInTime());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    date=relativeDay(contactModel.getCheckInTime());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                timeStatusText.setVisibility(View.VISIBLE);
                                // A check-in from today shows its clock time, e.g. "Last check-In
                                // 02:05 PM"; otherwise the day word from relativeDay is shown,
                                // e.g. "Last check-In yesterday" or "Last check-In 07 March". The
                                // constant comes first so a null date does not throw.
                                if("today".equals(date))
                                timeStatusText.setText("Last check-In "+time);
                                else
                                    timeStatusText.setText("Last check-In "+date);

                            }
                        }
                    }
                    break;

                // Speakers show phone, bio, location and email from the model. The follow state is
                // "0" for Follow and "1" for Following; any other value leaves the layout's button
                // text.
                case "speaker_list":
                    if (StringUtils.isNotEmptyText(contactModel.getDesignation())) {
                        if(designationText.getVisibility()==View.GONE) designationText.setVisibility(View.VISIBLE);
                        designationText.setText(contactModel.getDesignation());
                    }else if (designationText.getVisibility()==View.VISIBLE)designationText.setVisibility(View.GONE);

                    // The phone goes in the second row, with whatever icon the layout gives it in
                    // this mode.
                    if (StringUtils.isNotEmptyText(contactModel.getPhone())) {
                        phoneText.setText(contactModel.getPhone());

                    }else phoneLayout.setVisibility(View.GONE);

                    // The bio is wrapped in quote marks; the chat, exhibitor and agenda cases do
                    // the same.
                    if(StringUtils.isNotEmptyText(contactModel.getBio())) {
                        bioText.setText("\"" + contactModel.getBio() + "\"");

                    }else if(bioText.getVisibility()==View.VISIBLE) bioText.setVisibility(View.GONE);
                    System.out.println("location in speaker"+contactModel.getLocation());
                    if (StringUtils.isNotEmptyText(contactModel.getLocation())) {

                        locationText.setText(contactModel.getLocation());

                    }else if(locationLayout.getVisibility()==View.VISIBLE) locationLayout.setVisibility(View.GONE);

                    if (StringUtils.isNotEmptyText(contactModel.getEmail())) {
                        emailText.setText(contactModel.getEmail());

                    } else if(mailLayout.getVisibility()==View.VISIBLE) mailLayout.setVisibility(View.GONE);
                    if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())||StringUtils.isNotEmptyText(contactModel.getLinkedinId())){



                            if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())){
                                if(fbLoginButton.getVisibility()==View.GONE) {
                                    fbLoginButton.setVisibility(View.VISIBLE);

                                }
                            }else {

                                fbLoginButton.setVisibility(View.GONE);

                            }

                        if(StringUtils.isNotEmptyText(contactModel.getLinkedinId())){
                            if(linkedinButton.getVisibility()==View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);

                            }
                        }else {
                            if(linkedinButton.getVisibility()==View.VISIBLE)
                                linkedinButton.setVisibility(View.GONE);
                        }



                    }else if(socialLinkLayout.getVisibility()==View.VISIBLE) socialLinkLayout.setVisibility(View.GONE);

                    if(StringUtils.isNotEmptyText(contactModel.getConnectStatus())){
                        if(contactModel.getConnectStatus().equals("0")) {
                            sendMessageButton.setText("Follow");
                        }
                        else if(contactModel.getConnectStatus().equals("1")){
                            sendMessageButton.setText("Following");

                        }

                    }

                    break;

                // Chat contacts use the phone icon in the second row and show the floating menu.
                // Location is shown whenever the city has text, with the country appended after a
                // comma.
                case "chat_list":
                    secondRowIcon.setImageResource(R.drawable.phone_icon);
                    actionButton.setVisibility(View.VISIBLE);

                    if (StringUtils.isNotEmptyText(contactModel.getPhone()))
                    {
                        phoneText.setText(contactModel.getPhone());

                    }else if (phoneLayout.getVisibility()==View.VISIBLE) phoneLayout.setVisibility(View.GONE);
                    if (StringUtils.isNotEmptyText(contactModel.getDesignation())) {
                        if(designationText.getVisibility()==View.GONE) designationText.setVisibility(View.VISIBLE);
                        designationText.setText(contactModel.getDesignation());
                    }else if(designationText.getVisibility()==View.VISIBLE)designationText.setVisibility(View.GONE );

                    if(StringUtils.isNotEmptyText(contactModel.getBio())) {
                        bioText.setText("\"" + contactModel.getBio() + "\"");

                    }else if(bioText.getVisibility()==View.VISIBLE)bioText.setVisibility(View.GONE);

                    if (StringUtils.isNotEmptyText(contactModel.getCity())) {
                        locationText.setText(contactModel.getCity() + ", " + contactModel.getCountry());

                    }else if(locationLayout.getVisibility()==View.VISIBLE) locationLayout.setVisibility(View.GONE);

                    if (StringUtils.isNotEmptyText(contactModel.getEmail())) {
                        emailText.setText(contactModel.getEmail());

                    } else if(mailLayout.getVisibility()==View.VISIBLE) mailLayout.setVisibility(View.GONE);
                    if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())||StringUtils.isNotEmptyText(contactModel.getLinkedinId())){


                            if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())){
                                if(fbLoginButton.getVisibility()==View.GONE) {
                                    fbLoginButton.setVisibility(View.VISIBLE);

                                }
                            }else {

                                fbLoginButton.setVisibility(View.GONE);

                            }

                        if(StringUtils.isNotEmptyText(contactModel.getLinkedinId())){
                            if(linkedinButton.getVisibility()==View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);

                            }
                        }else {
                            if(linkedinButton.getVisibility()==View.VISIBLE)
                                linkedinButton.setVisibility(View.GONE);
                        }



                    }else if(socialLinkLayout.getVisibility()==View.VISIBLE) socialLinkLayout.setVisibility(View.GONE);
                    // Button label by connect status: "pending" gives Pending, friend or confirmed
                    // gives Send Message, and any other non-empty value gives Connect.
                    if(StringUtils.isNotEmptyText(contactModel.getConnectStatus())){
                        if(contactModel.getConnectStatus().equals("pending")) {
                            sendMessageButton.setText("Pending");
                        }
                        else if(contactModel.getConnectStatus().equals("friend")||contactModel.getConnectStatus().equals("confirmed")){
                            sendMessageButton.setText("Send Message");

                        }else {
                            sendMessageButton.setText("Connect");

                        }
                    }
                    break;



                // Exhibitors keep their booth in the designation field, so a value of "A12" shows
                // as "Booth# A12".
                case "exhibitor_list":
                    secondRowIcon.setImageResource(R.drawable.user_company);

                    if (StringUtils.isNotEmptyText(contactModel.getPhone())) {
                        phoneText.setText(contactModel.getPhone());

                    }else if(phoneLayout.getVisibility()==View.VISIBLE)phoneLayout.setVisibility(View.GONE);

                    if (StringUtils.isNotEmptyText(contactModel.getDesignation())) {
                        if(designationText.getVisibility()==View.GONE) designationText.setVisibility(View.VISIBLE);
                        designationText.setText("Booth# " +contactModel.getDesignation());
                    }else if(designationText.getVisibility()==View.VISIBLE)designationText.setVisibility(View.GONE);

                    if(StringUtils.isNotEmptyText(contactModel.getBio())) {
                        bioText.setText("\""+contactModel.getBio()+"\"");

                    }else if(bioText.getVisibility()==View.VISIBLE)bioText.setVisibility(View.GONE);

                    if (StringUtils.isNotEmptyText(contactModel.getCity())) {
                        locationText.setText(contactModel.getCity() + ", " + contactModel.getCountry());

                    }else if(locationLayout.getVisibility()==View.VISIBLE)locationLayout.setVisibility(View.GONE);

                    if (StringUtils.isNotEmptyText(contactModel.getEmail())) {
                        emailText.setText(contactModel.getEmail());

                    } else if(mailLayout.getVisibility()==View.VISIBLE)mailLayout.setVisibility(View.GONE);

                    if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())||StringUtils.isNotEmptyText(contactModel.getLinkedinId())){

                        if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())){
                            if(fbLoginButton.getVisibility()==View.GONE) {
                                fbLoginButton.setVisibility(View.VISIBLE);

                            }
                        }else {

                            fbLoginButton.setVisibility(View.GONE);

                        }

                        if(StringUtils.isNotEmptyText(contactModel.getLinkedinId())){
                            if(linkedinButton.getVisibility()==View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);

                            }
                        }else {
                            if(linkedinButton.getVisibility()==View.VISIBLE)
                                linkedinButton.setVisibility(View.GONE);
                        }



                    }else if(socialLinkLayout.getVisibility()==View.VISIBLE) socialLinkLayout.setVisibility(View.GONE);
                    System.out.println("Connect status here"+contactModel.getConnectStatus());
                // Every state except "1", including an empty status, offers "Add Bookmark".
                if(StringUtils.isNotEmptyText(contactModel.getConnectStatus())){
                    if(contactModel.getConnectStatus().equals("0")) {
                        sendMessageButton.setText("Add Bookmark");
                    }
                    else if(contactModel.getConnectStatus().equals("1")){
                        sendMessageButton.setText("Bookmarked");

                    }else
                    {
                        sendMessageButton.setText("Add Bookmark");
                    }

                }else
                {
                    sendMessageButton.setText("Add Bookmark");

                }

                    break;



                // Sessions read most rows from the agenda instead of the model: the room goes in
                // the designation line, contact info in the second row with the description icon,
                // the description in the bio, and the venue in the location row.
                case "agenda_list":
                    // The session's time, as the list row passes it ("09:30 AM to 10:30 AM").
                    if (StringUtils.isNotEmptyText(contactModel.getTiming())) {
                        timeStatusText.setText(contactModel.getTiming());
                        timeStatusText.setVisibility(View.VISIBLE);
                    }
                    if (StringUtils.isNotEmptyText(agenda.getContactInfo())) {
                        secondRowIcon.setImageResource(R.drawable.description);
                        phoneText.setText(agenda.getContactInfo());
                        phoneLayout.setVisibility(View.VISIBLE);

                    }else phoneLayout.setVisibility(View.GONE);
                    if (StringUtils.isNotEmptyText(agenda.getRoom())) {
                        if(designationText.getVisibility()==View.GONE) designationText.setVisibility(View.VISIBLE);
                        designationText.setText(agenda.getRoom());
                    }else if(designationText.getVisibility()==View.VISIBLE)designationText.setVisibility(View.GONE );

                    if(StringUtils.isNotEmptyText(agenda.getDescription())) {
                        bioText.setText("\""+agenda.getDescription()+"\"");

                    }else if(bioText.getVisibility()==View.VISIBLE)bioText.setVisibility(View.GONE);

                    if (StringUtils.isNotEmptyText(agenda.getVenue())) {
                        locationText.setText(agenda.getVenue());

                    }else if(locationLayout.getVisibility()==View.VISIBLE) locationLayout.setVisibility(View.GONE);

                    if (StringUtils.isNotEmptyText(contactModel.getEmail())) {
                        emailText.setText(contactModel.getEmail());

                    } else if(mailLayout.getVisibility()==View.VISIBLE)mailLayout.setVisibility(View.GONE);

                    if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())||StringUtils.isNotEmptyText(contactModel.getLinkedinId())){



                            if(StringUtils.isNotEmptyText(contactModel.getFacebookUrl())){
                                if(fbLoginButton.getVisibility()==View.GONE) {
                                    fbLoginButton.setVisibility(View.VISIBLE);

                                }
                            }else {

                                fbLoginButton.setVisibility(View.GONE);

                            }

                        if(StringUtils.isNotEmptyText(contactModel.getLinkedinId())){
                            if(linkedinButton.getVisibility()==View.GONE) {
                                linkedinButton.setVisibility(View.VISIBLE);

                            }
                        }else {
                            if(linkedinButton.getVisibility()==View.VISIBLE)
                                linkedinButton.setVisibility(View.GONE);
                        }

                    }else if(socialLinkLayout.getVisibility()==View.VISIBLE) socialLinkLayout.setVisibility(View.GONE);
                    // A rating already stored on the session is put back on the after-session bar;
                    // the text must parse as a float.
                    if(StringUtils.isNotEmptyText(agenda.getRating()))
                    {
                        ratingAfterBar.setRating(Float.parseFloat(agenda.getRating()));
                    }
                    break;


			}
			}
		}
	}

    /**
     * Builds a form POST for one of the named actions and, on status "1", applies that action's
     * result to the model, the agenda and the main button. contactModel here is the argument, but
     * the sessionRating and agendaReminder branches read the field; every caller in this class
     * passes the field, so both name the same object.
     */
    private void sendAction(final SpeakerAndVisitorModel contactModel, String action){
        currentAction=action;
        // A fixed Screen and action pair plus extra parameters from AppController make the query
        // string; it is stored in a field and appended to the endpoint path.
        authQuery = "?Screen=Profile&&action=connection"+AppController.getInstance().buildParamString("abc");

        String mainUrl = AppConfig.baseUrl + "index.php/v2/auth/" +authQuery;




        // The greeting, built from the card's name and event name, is sent only with
        // visitorConnect requests.
        String message="Hi "+contactModel.getName()+", As both of us are attending "+contactModel.getEventName()+", I would like to meet you during this event.";
        final ProgressDialog progressDialog;
        // The progress dialog is opened before the request. It is closed by the success branch,
        // the status "0" branch, the error listener, or the early return for an agenda without an
        // id.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        // source joins two string resources; fetchUserData builds the same value.
        String source = getString(R.string.api_user) + getString(R.string.app_id);
        Map<String, String> params = new HashMap<String, String>();

        // The user parameter has the form "encode_<id>_<token>" for the signed-in user.
        params.put("user", "encode_" + currentUser.getUserId() + "_" + currentUser.getToken());
        params.put("key", getString(R.string.api_key));
        params.put("euser", "1");
        params.put("meinfo", "MEINFO_KEY_PLACEHOLDER");
        params.put("source", source);

        // Each action adds its own fields: visitorConnect sends a connect with receiver, event and
        // message. The speaker and exhibitor actions send the target id, where status "2"
        // unfollows and "1"/"0" bookmark and unbookmark. sessionRating and agendaReminder both use
        // agenda_follow on entity "agenda_<id>".
        if(currentAction.equals("visitorConnect")){
            params.put("action", "connect");
            params.put("receiver", contactModel.getUserId());
            params.put("attendFlag", "1");
            params.put("event_id", contactModel.getEventId());
            params.put("connectStatus", "0");
            params.put("message", message);

        }else if(currentAction.equals("speakerConnect")){
            params.put("action", "speaker");
            params.put("speaker_id", contactModel.getUserId());

        }else if(currentAction.equals("unfollowSpeaker")){
            params.put("action", "speaker");
            params.put("speaker_id", contactModel.getUserId());
            params.put("status", "2");

        }else if(currentAction.equals("exhibitorConnect")){
            params.put("action", "exhibitorconnect");
            params.put("exhibitor", contactModel.getUserId());
            params.put("status", "1");
        }else if(currentAction.equals("unbookmarkExhibitor")){
            params.put("action", "exhibitorconnect");
            params.put("exhibitor", contactModel.getUserId());
            params.put("status", "0");
        }else if(currentAction.equals("sessionRating")){
            params.put("action", "agenda_follow");
            params.put("entity", "agenda_"+this.contactModel.getUserId());
            // The bar is read at send time and the value kept in the rating field, so the success
            // handler stores exactly what was sent.
            rating=ratingAfterBar.getRating();
            params.put("rating", rating.toString());
        }else if(currentAction.contains("agendaReminder")){
            params.put("action", "agenda_follow");
            params.put("entity", "agenda_"+this.contactModel.getUserId());
            // A session with an empty id sends nothing; the dialog is closed and the method
            // returns with no other feedback.
            if(StringUtils.isEmptyText(this.contactModel.getUserId())){
                progressDialog.dismiss();
                return;
            }

            // Removing sends status "2". Setting sends the alert_time that the dialog's click
            // handler stored on the agenda just before this call.
            if(currentAction.contains("noAlert")) {
                params.put("status", "2");
            }else
                params.put("alert_time",agenda.getAlertTime());
        }

        System.out.println("timing in auth key"+this.contactModel.getIdentifier() + this.contactModel.getUserId() + "params"+params.keySet());
        System.out.println("It is on post data"+mainUrl+authQuery+"params"+params.keySet());
        // The app's JsonObjectRequest takes the params map as the form body; both listeners run
        // through Volley's queue added below.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, mainUrl, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.log("in on responce ==>" + response);
                // Only status "1" and "0" are handled. For a null response or any other status,
                // nothing in this listener runs.
                if (response != null) {
                    String status = response.optString("status");
                    System.out.println("Status" + status+response);
                    if (status.equals("1")) {
                        if(currentAction.contains("agendaReminder")) AppController.getInstance().trackEvent("SessionReminder","Successfully added","");

                        // Set before the per-action branch, so every successful action, including
                        // ratings and reminders, makes the back handlers report a change.
                        requestSent = true;
                        progressDialog.dismiss();
                        // On connect, the model becomes "pending" so the chat row, the note row
                        // and this button treat the contact as pending on the next tap.
                        if(currentAction.equals("visitorConnect")){
                            contactModel.setConnectStatus("pending");
                            sendMessageButton.setText("Pending");
                            Toast.makeText(getApplicationContext(), "Your request has been sent successfully to "+contactModel.getName(), Toast.LENGTH_SHORT).show();

                        }else if(currentAction.equals("speakerConnect")){
                            // Follow and bookmark set status "1", which makes the next tap on the
                            // main button open the undo confirmation; the undo branches below set
                            // it back to "0".
                            VBCard.this.contactModel.setConnectStatus("1");
                            sendMessageButton.setText("Following");
                            Toast.makeText(getBaseContext(), "Now you are following "+contactModel.getName(), Toast.LENGTH_SHORT).show();
                        }else if(currentAction.equals("exhibitorConnect")){
                            VBCard.this.contactModel.setConnectStatus("1");
                            sendMessageButton.setText("Bookmarked");
                            Toast.makeText(getBaseContext(), "Successfully bookmarked with "+contactModel.getName(), Toast.LENGTH_SHORT).show();
                        }else if(currentAction.equals("unbookmarkExhibitor")){
                            sendMessageButton.setText("Bookmark");
                            VBCard.this.contactModel.setConnectStatus("0");
                        }else if(currentAction.equals("unfollowSpeaker")){
                            sendMessageButton.setText("follow");
                            VBCard.this.contactModel.setConnectStatus("0");
                        }else if(currentAction.equals("sessionRating")){
                            Toast.makeText(getBaseContext(), "Your rating is successfully sent", Toast.LENGTH_SHORT).show();
                            // The sent rating is kept on this activity's agenda object. The result
                            // intent returns only position and request_sent.
                            agenda.setRating(rating.toString());
                        }else if(currentAction.contains("agendaReminder")) {
                            // Checked in the order 10, 30, 60, noAlert by substring. The labels
                            // written here are what showReminderDialog later searches to place its
                            // tick mark, and the flag "1" is what switches its title and lets
                            // noAlert send a removal.
                            if(currentAction.contains("10"))
                            {
                                agenda.setReminderLabel("10 minutes");
                                agenda.setReminderFlag("1");
                                sendMessageButton.setText("MODIFY REMINDER");
                                Toast.makeText(getBaseContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();

                            }else if(currentAction.contains("30"))
                            {
                                agenda.setReminderLabel("30 minutes");
                                agenda.setReminderFlag("1");
                                sendMessageButton.setText("MODIFY REMINDER");
                                Toast.makeText(getBaseContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();

                            }else if(currentAction.contains("60"))
                            {
                                agenda.setReminderLabel("60 minutes");
                                agenda.setReminderFlag("1");
                                sendMessageButton.setText("MODIFY REMINDER");
                                Toast.makeText(getBaseContext(), "Your reminder is successfully added ", Toast.LENGTH_SHORT).show();


                            }else if(currentAction.contains("noAlert"))
                            {
                                Toast.makeText(getBaseContext(), "Your reminder is successfully removed ", Toast.LENGTH_SHORT).show();
                                agenda.setReminderFlag("0");
                                agenda.setReminderLabel("");
                                sendMessageButton.setText("SET REMINDER");

                            }
                            // Each reminder success is tracked under this name as well as under
                            // the SessionReminder event above.
                            AppController.getInstance().trackEvent("Agenda Profile","Reminder Session",currentUser.getUserId());

                        }

                    }else if (status.equals("0")){
                        // Status "0" closes the dialog and shows the server's own message text.
                        progressDialog.dismiss();
                        try {
                            String error = response.optString("message");
                            System.out.println("in on response error" + error);
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error closes the dialog and only logs; the card and model
                // stay as they were.
                progressDialog.dismiss();
                System.out.println("error---------" + error);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
                return headers;
            }
        };
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        AppController.getInstance().addToRequestQueue(req);

    }

    /**
     * Picks which rating block and which reminder label a session shows, from the event state in
     * AppController and the session's own fields.
     */
    private void updateReminderButton(){
        String reminderFlag=agenda.getReminderFlag();

        String priorEvent=AppController.getInstance().getPriorEvent();
        // "eventOver" always shows the after-session rating. "eventStarted" shows it only for a
        // session whose status is "sessionEnd". Any other state shows the before-session block.
        if(priorEvent.equals("eventStarted")||priorEvent.equals("eventOver")) {

            if (priorEvent.equals("eventOver")) {
                rateBeforeLayout.setVisibility(View.GONE);
                rateAfterLayout.setVisibility(View.VISIBLE);

            } else {
                //agenda status
                if (agenda.getSessionStatus().equals("sessionEnd")) {

                    rateBeforeLayout.setVisibility(View.GONE);
                    rateAfterLayout.setVisibility(View.VISIBLE);

                } else {
                    // Only the block being shown is changed in these branches; the after-session
                    // block keeps its layout visibility there.
                    rateBeforeLayout.setVisibility(View.VISIBLE);

                }
            }
        }else {

            rateBeforeLayout.setVisibility(View.VISIBLE);
        }


        // "MODIFY REMINDER" needs both flag "1" and a non-empty alert time; a flag without a time
        // still offers "Set Reminder".
        if(StringUtils.isNotEmptyText(reminderFlag))
        {
            if(reminderFlag.equals("1")&&StringUtils.isNotEmptyText(agenda.getAlertTime()))
            {
                sendMessageButton.setText("MODIFY REMINDER");

            }else
            {
                sendMessageButton.setText("Set Reminder");

            }
        }else {
            sendMessageButton.setText("Set Reminder");

        }

    }
    /**
     * Tints the header with the session colour and adds one table row per speaker, each opening
     * that speaker's own card when tapped.
     */
    private void populateSpeakers(){
        speakerLayout =(LinearLayout)findViewById(R.id.speaker);
        speakerTable =(TableLayout)findViewById(R.id.speaker_table);

        try {
            // A colour string that Color.parseColor rejects is caught, so the header keeps its
            // previous background.
            profileLayout.setBackgroundColor(Color.parseColor(agenda.getColor()));
        } catch (Exception e) {

            System.out.println("exception is ");

            System.out.println("exception is ");

            e.printStackTrace();
        }



        speakers = agenda.getSpeakers();
        // With no speakers, the speaker section is left as the layout has it and no rows are
        // added.
        if(speakers.size()>0){

            speakerLayout.setVisibility(View.VISIBLE);

            for(int i = 0; i < speakers.size(); i++) {
                final TableRow row = new TableRow(this);
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                row.setLayoutParams(layoutParams);
                // The row view is inflated without a parent, so the layout params are given when
                // it is added to the row.
                final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.speakers_row, null);
                final SpeakerRowHolder holder = new SpeakerRowHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.content = (TextView) view.findViewById(R.id.content);
                holder.location = (TextView) view.findViewById(R.id.location);
                holder.profilePic = (ImageView) view.findViewById(R.id.profile_pic);
                holder.connectButton= (ImageView) view.findViewById(R.id.connect_btn);
                // Speaker rows on a session card have no connect button.
                holder.connectButton.setVisibility(View.GONE);

                // Kept in a final local so the error callback can retry the plain URL for this row
                // and not for a later one.
                final String imageUrl=speakers.get(i).getProfileImage();

                // Name and location are set only when present; content is hidden when empty.
                if (StringUtils.isNotEmptyText(speakers.get(i).getName())) {
                    holder.title.setText(speakers.get(i).getName());
                }

                if (StringUtils.isNotEmptyText(speakers.get(i).getContent())) {
                    holder.content.setText(speakers.get(i).getContent());
                }else holder.content.setVisibility(View.GONE);

                if (StringUtils.isNotEmptyText(speakers.get(i).getLocation())) {
                    holder.location.setText(speakers.get(i).getLocation());
                }

                if(StringUtils.isNotEmptyText(speakers.get(i).getProfileImage())) {
                    Picasso.with(getBaseContext()).load(imageUrl+"?type=large").transform(new ImageTransform()).into(holder.profilePic, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d("imageloaded", "true");
                        }

                        @Override
                        public void onError() {
                            Picasso.with(getBaseContext()).load(imageUrl).transform(new ImageTransform()).into(holder.profilePic);
                        }
                    });

                }
                view.setTag(holder);
                row.addView(view, layoutParams);
                // The click listener receives the row, whose id is its index, and opens that
                // speaker.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("speaker list item click" + view.getId());
                        openSpeakerProfile(view.getId());
                    }
                });
                // The row id is the loop index, so the third row gets id 2 and maps to
                // speakers.get(2).
                row.setId(i);
                speakerTable.addView(row);
            }
        }

    }
    /**
     * Offers 10, 30 and 60 minute alerts or no alert. A chosen time is computed from the session
     * date and start time, stored on the agenda, then sent through sendAction.
     */
    private void showReminderDialog(){

        // An existing reminder switches the title; since the field is not reset, later openings in
        // this activity keep the Modify title.
        if("1".equals(agenda.getReminderFlag()))
        {
            reminderTitle="Modify Reminder Alert?";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this, R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater= (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout= inflater.inflate(R.layout.set_reminder_dialog, null);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        ImageView tenMinutes, thirtyMinutes, sixtyMinutes,noAlert;
        TextView subject;
        ImageView tickTen,tickThirty,tickSixty;

        tenMinutes = (ImageView)dialogLayout.findViewById(R.id.ten_minutes);
        thirtyMinutes = (ImageView)dialogLayout.findViewById(R.id.thirty_minutes);
        sixtyMinutes= (ImageView)dialogLayout.findViewById(R.id.sixty_minutes);
        noAlert= (ImageView)dialogLayout.findViewById(R.id.no_alert);
        subject = (TextView)dialogLayout.findViewById(R.id.text_subject);

        tickTen= (ImageView)dialogLayout.findViewById(R.id.tick_ten);
        tickThirty= (ImageView)dialogLayout.findViewById(R.id.tick_thirty);
        tickSixty= (ImageView)dialogLayout.findViewById(R.id.tick_sixty);

        // A tick marks the current choice by searching the stored label for "10", then "30", then
        // "60", the labels sendAction writes.
        if(StringUtils.isNotEmptyText(agenda.getReminderLabel()))
        {

            if(agenda.getReminderLabel().contains("10"))
            {
                tickTen.setVisibility(View.VISIBLE);
            }else if(agenda.getReminderLabel().contains("30"))
            {
                tickThirty.setVisibility(View.VISIBLE);
            }else if(agenda.getReminderLabel().contains("60"))
            {
                tickSixty.setVisibility(View.VISIBLE);
            }
        }


        subject.setText(reminderTitle);
        // "No alert" sends a removal only when a reminder exists; otherwise it just closes the
        // dialog.
        noAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if("1".equals(agenda.getReminderFlag()))
                {
                    sendAction(contactModel,"agendaReminder noAlert");

                }
                dialog.dismiss();
            }
        });
        tenMinutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 600000 ms is 10 × 60 × 1000, i.e. ten minutes before the start; the other
                // options use 1800000 for thirty and 3600000 for sixty.
                String time=formatReminderTime(agenda.getDate(),agenda.getStartTime(),600000);

                System.out.println("timing in reminder"+time);
                // Stored on the agenda first because sendAction reads alert_time from
                // agenda.getAlertTime().
                agenda.setAlertTime(time);

                sendAction(contactModel,"agendaReminder 10");
                dialog.dismiss();

            }
        });
        thirtyMinutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time=formatReminderTime(agenda.getDate(),agenda.getStartTime(),1800000);

                System.out.println("timing in reminder"+time);
                agenda.setAlertTime(time);
                sendAction(contactModel,"agendaReminder 30");
                dialog.dismiss();

            }
        });
        sixtyMinutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String time=formatReminderTime(agenda.getDate(),agenda.getStartTime(),3600000);

                System.out.println("timing in reminder"+time);

                agenda.setAlertTime(time);
                sendAction(contactModel,"agendaReminder 60");
                dialog.dismiss();

            }
        });

        dialog.show();
    }
    /**
     * Turns a session date and 12-hour start time into the alert moment, milliSeconds earlier, as
     * "yyyy-MM-dd HH:mm:ss". For example, start "09:30 AM" becomes "09:30:00", is joined to the
     * date with "T", parsed, and with 600000 subtracted gives that date at 09:20:00. A start of
     * "12:05 AM" minus ten minutes rolls back to 23:55:00 on the previous day.
     */
    private String formatReminderTime(String date, String oldTime,long milliSeconds){

        // The combined date and time is parsed and later formatted in the default time zone, so
        // the zone cancels out and only the offset moves the time.
        SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date formattedDate = null;

        try {

            // The start time must be English 12-hour text such as "09:30 AM"; parsing it alone
            // gives a time on the epoch day, so only its clock fields are used.
            SimpleDateFormat inSdf1 = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
            Date date1= null;
            date1 = inSdf1.parse(oldTime);
            System.out.println("time format in oldTime"+date1);

            SimpleDateFormat outSdf1 = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);
            newTime=outSdf1.format(date1);
            System.out.println("time format in newTime"+newTime);

            // The date must already be "yyyy-MM-dd" for the joined text to match inSdf.
            String newDateTime=date+"T"+newTime;
            formattedDate = inSdf.parse(newDateTime);
            long startMillis = formattedDate.getTime();

            long fewMinBeforeTime = startMillis - milliSeconds;
            // The number goes through a string and a Timestamp and comes back to the same
            // millisecond value before being formatted.
            postDate=String.valueOf(fewMinBeforeTime);
            Timestamp tsTemp = new Timestamp(Long.parseLong(postDate));
            Date date2=new Date(tsTemp.getTime());
            SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            postDate= format.format(date2);

            System.out.println("time format in mis"+startMillis +"substracted time:"+fewMinBeforeTime+"postDate:"+postDate);
        } catch (ParseException e) {
            System.out.println("time format exception"+e.getMessage());
            e.printStackTrace();
        }

        // On a ParseException nothing is reassigned, so the value from the last successful call,
        // or null, is returned.
        return postDate;
    }
    /**
     * Loads a user's profile from the auth endpoint. In visitor_list mode only the bio is read
     * from the reply; in badge_scanned mode the reply fills the whole card and a new contactModel.
     */
    private void fetchUserData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        String source = getString(R.string.api_user) + getString(R.string.app_id);
        Map<String, String> params = new HashMap<String, String>();
            // Visitors are looked up by the card's user id. Any other mode uses the userId from
            // the intent and shows a blocking, non-cancelable dialog. In visitor mode the dialog
            // is created but never shown, so the later dismiss has no visible effect.
            if (activity.equals("visitor_list")) {

                params.put("user", "encode_" + contactModel.getUserId());

            } else {

                params.put("user", "encode_" + userId);
                progressDialog.show();
                progressDialog.setCancelable(false);

            }

        params.put("key", getString(R.string.api_key));
        params.put("meinfo", "MEINFO_KEY_PLACEHOLDER");
        params.put("source", source);
        params.put("euser", "1");
        System.out.println("auth params is"+params.keySet());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, AppConfig.baseUrl + "index.php/v2/auth/", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The dialog is closed whatever the status, so a refusal does not leave it blocking.
                progressDialog.dismiss();
                // Only status "1" changes the card; any other status leaves it as it was once the
                // dialog is closed.
                if(response.optString("status").equals("1")){

                    JSONObject userData = response.optJSONObject("userData");

                    if(activity.equals("visitor_list")){

                        // The about text replaces the bio when non-empty and hides the bio
                        // otherwise.
                        about = userData.optString("about");
                        if(StringUtils.isNotEmptyText(about)) {
                            bioText.setText("\"" + about + "\"");
                            if (bioText.getVisibility() == View.GONE) bioText.setVisibility(View.VISIBLE);
                        }else if(bioText.getVisibility()==View.VISIBLE) bioText.setVisibility(View.GONE);


                    }else if(activity.equals("badge_scanned")){

                         about = userData.optString("");
                        // Every profile field is read with optString, which gives an empty string
                        // for a missing key, so the empty checks below hide those rows.
                        final String name = userData.optString("name");
                        String id = userData.optString("id");

                        final String picture = userData.optString("profilepicture");
                        String title = userData.optString("title");
                        String city = userData.optString("cityName");
                        String country = userData.optString("countryName");
                        String phone = userData.optString("phone");
                        String email = userData.optString("email");
                        String bio = userData.optString("about");
                        String facebookId = userData.optString("facebookid");
                        String linkedinId = userData.optString("linkedinid");
                        // The Facebook and LinkedIn icons read the person's links from contactModel.
                        contactModel = new SpeakerAndVisitorModel();
                        contactModel.setFacebookUrl(facebookId);
                        contactModel.setLinkedinId(linkedinId);
                        // The floating button is shown so the chat and note rows, which in this
                        // mode use connectId, can be opened.
                        actionButton.setVisibility(View.VISIBLE);

                        // Unlike onCreate, an empty name hides the name view.
                        if (StringUtils.isNotEmptyText(name)) {
                            nameText.setText(name);
                        }else nameText.setVisibility(View.GONE);

                        System.out.println("It is here in badge"+picture);
                        if (StringUtils.isNotEmptyText(picture)) {

                            Picasso.with(getBaseContext()).load(picture+"?type=large").transform(new ImageTransform()).into(profilePhoto, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d("imageloaded", "true");
                                }

                                @Override
                                public void onError() {
                                    Picasso.with(getBaseContext()).load(picture).transform(new ImageTransform()).into(profilePhoto);
                                }
                            });
                            // The blurred backdrop has no fallback to the plain URL here, unlike
                            // the round photo above.
                            Picasso.with(getBaseContext()).load(picture+"?type=large").transform(new BlurTransformation(getBaseContext(), 5, 20)).into(blurryImage);
                        }

                        secondRowIcon.setImageResource(R.drawable.phone_icon);

                        if(StringUtils.isNotEmptyText(phone)) {
                            phoneText.setText(phone);

                        }else if(phoneLayout.getVisibility()==View.VISIBLE)phoneLayout.setVisibility(View.GONE);

                        if(StringUtils.isNotEmptyText(title)) {
                            if(designationText.getVisibility()==View.GONE) designationText.setVisibility(View.VISIBLE);
                            designationText.setText(title);

                        }else if(designationText.getVisibility()==View.VISIBLE) designationText.setVisibility(View.GONE);


                        if(StringUtils.isNotEmptyText(bio)) {
                            bioText.setText("\""+bio+"\"");

                        }else if(bioText.getVisibility()==View.VISIBLE)bioText.setVisibility(View.GONE);

                        // The location row is shown whenever the city has text, with the country
                        // appended after a comma.
                        if(StringUtils.isNotEmptyText(city)) {
                            locationText.setText(city + ", " + country);

                        }else if(locationLayout.getVisibility()==View.VISIBLE)locationLayout.setVisibility(View.GONE);

                        if(StringUtils.isNotEmptyText(email)) {
                            emailText.setText(email);

                        }else if(mailLayout.getVisibility()==View.VISIBLE)mailLayout.setVisibility(View.GONE);

                        if(StringUtils.isNotEmptyText(facebookId)||StringUtils.isNotEmptyText(linkedinId)){


                            if(StringUtils.isNotEmptyText(facebookId)){
                                if(fbLoginButton.getVisibility()==View.GONE) {
                                    fbLoginButton.setVisibility(View.VISIBLE);

                                }
                            }else {

                                fbLoginButton.setVisibility(View.GONE);

                            }

                            if(StringUtils.isNotEmptyText(linkedinId)){
                                if(linkedinButton.getVisibility()==View.GONE) {
                                    linkedinButton.setVisibility(View.VISIBLE);

                                }
                            }else {
                                if(linkedinButton.getVisibility()==View.VISIBLE)
                                    linkedinButton.setVisibility(View.GONE);
                            }

                        }else if(socialLinkLayout.getVisibility()==View.VISIBLE) socialLinkLayout.setVisibility(View.GONE);

                        sendMessageButton.setText("Message");
                        progressDialog.cancel();
                    }

                }
                System.out.println("auth api response" + response);
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is closed and the card keeps its layout defaults.
                progressDialog.dismiss();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));//this is for user agent in headers
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

/**
 * Holds one speaker row's views; it is attached to the row view as its tag.
 */
private class SpeakerRowHolder{
        TextView title, content,location;
        ImageView profilePic,connectButton;
}
    /**
     * Opens a new card in speaker_list mode for the speaker at this index. It uses startActivity,
     * so that card's result never reaches this one.
     */
    private void openSpeakerProfile(int position){
        SpeakerAndVisitorModel contactModel=speakers.get(position);
        // The status is forced to "0" on the list entry itself, so the new card always starts with
        // "Follow".
        contactModel.setConnectStatus("0");
        Intent intent = new Intent(this, VBCard.class);
        intent.putExtra("listData",contactModel);
        System.out.println("speaker list data is"+contactModel.getUserId()+contactModel.getConnectStatus());
        intent.putExtra("activity","speaker_list");
        startActivity(intent);
    }

    /**
     * Gives the clock time of a check-in in 12-hour form, e.g. a time part of 14:05:00 becomes
     * "02:05 PM" with the default locale's markers.
     */
    private String formatTime(String dateTime){

        // Input is expected as "yyyy-MM-dd HH:mm:ss". On a parse failure the value from the
        // previous call, kept in formattedTime, is returned.
        SimpleDateFormat dateParseFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        Date date1= null;
        try {
            date1 = dateParseFormat.parse(dateTime);
            SimpleDateFormat outSdf1 = new SimpleDateFormat("hh:mm a");
           formattedTime=outSdf1.format(date1);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedTime;

    }

    /**
     * Gives "today", "yesterday" or "<day> <month name>" for a "yyyy-MM-dd HH:mm:ss" check-in
     * time, by counting whole calendar days between its date and today's.
     */
    private String relativeDay(String dateTime){

        SimpleDateFormat dateParseFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
         Date date1= null;
        try {
            date1 = dateParseFormat.parse(dateTime);
          // Kept in a field that the code after the try also reads. If parsing fails, the field
          // still holds the previous call's date, or null.
          parsedDate =date1;
            SimpleDateFormat outSdf1 = new SimpleDateFormat("yyy-MM-dd");
            dateText=outSdf1.format(date1);
            SimpleDateFormat outSdf = new SimpleDateFormat("yyy-MM-dd");
            // Today's date is formatted with the same pattern, so both strings can be read by
            // java.sql.Date.valueOf and subtracted.
            todayDate=outSdf.format(System.currentTimeMillis());


        } catch (ParseException e) {
            e.printStackTrace();
        }

        long startDate = parsedDate.getTime();
        final long now = System.currentTimeMillis();
        // Calendar days from the check-in's date to today's: 0 reads as "today", 1 as "yesterday",
        // even when less than 24 hours have passed.
        final long days = Math.round((java.sql.Date.valueOf(todayDate).getTime() - java.sql.Date.valueOf(dateText).getTime()) / (double) DateUtils.DAY_IN_MILLIS);
        String dateInString;

        System.out.println("system time is" + startDate + now + "days" + days);
        // e.g. a check-in late last night gives days = 1 and "yesterday", even if only a few hours
        // have passed.
        if (days == 0) {
            dateInString = "today";
        } else if (days == 1) {
            dateInString = "yesterday";
        } else {
            // The month number picks from the default locale's month names, so "03" gives index 2,
            // "March" in English.
            String monthNumberStr = new SimpleDateFormat("MM").format(parsedDate);
            int number = Integer.parseInt(monthNumberStr);
            String monthName = new DateFormatSymbols().getMonths()[number - 1];
            DateFormat yearFormat=new SimpleDateFormat("yyy");
            String yearNumber= yearFormat.format(parsedDate);
            DateFormat dateFormat=new SimpleDateFormat("dd");
            String dateNumber=dateFormat.format(parsedDate);

            // The day is two digits and no year is shown, e.g. "07 March" for a check-in three
            // days ago.
            dateInString = dateNumber+" "+monthName;
        }
        return  dateInString;
    }

    /**
     * Opens or closes the floating menu. Closing hides both rows. Opening shows rows by mode and
     * connect status, then rotates the button and sets expanded.
     */
    private void toggleFabMenu(){
        if(expanded){

            actionButton.startAnimation(rotateBackward);
            noteView.setVisibility(View.GONE);
            chatView.setVisibility(View.GONE);
            expanded = false;
        }else{
            // Visitors and chat contacts see both rows when connected; when pending or not
            // connected they see only the chat row, whose click handler shows the pending notice
            // or sends a connect request.
            if(activity.equals("visitor_list")||activity.equals("chat_list"))
            {
                System.out.println("status in connection" + contactModel.getConnectStatus());
                if (NetworkUtils.isNetworkAvailable(getBaseContext())) {


                    if (contactModel.getConnectStatus().equals(Connect.FRIEND.getValue()) || contactModel.getConnectStatus().equals("confirmed")) {

                        noteTitle.setText("Take a note");
                        chatTitle.setText("Send message");

                        noteView.setVisibility(View.VISIBLE);
                        chatView.setVisibility(View.VISIBLE);

                    } else if (contactModel.getConnectStatus().equals(Connect.PENDING.getValue())) {

                        chatView.setVisibility(View.VISIBLE);
                    } else {

                        chatView.setVisibility(View.VISIBLE);
                    }


                } else {

                    // When offline, no rows are shown, but the rotation and the expanded flag
                    // below still happen, so the next tap runs the closing branch.
                    Toast.makeText(getBaseContext(), "Please enable your Internet connection to connect", Toast.LENGTH_SHORT).show();

                }
            }else if(activity.equals("badge_scanned")) {
                // Badge-scanned users always get both rows; their handlers need only connectId.
                noteTitle.setText("Take a note");
                chatTitle.setText("Send message");

                noteView.setVisibility(View.VISIBLE);
                chatView.setVisibility(View.VISIBLE);
            }

            // In the other modes, opening only rotates the button.
            actionButton.startAnimation(rotateForward);

            expanded = true;
        }
    }

    /**
     * Titles of the two menu rows, bound in onCreate and changed by the per-mode switch and
     * toggleFabMenu.
     */
    TextView noteTitle,chatTitle;


    /**
     * Asks before undoing a bookmark or a follow. Confirm passes the same status string to
     * sendAction as its action name; cancel only closes the dialog.
     */
    private void showConfirmDialog(final String status,final SpeakerAndVisitorModel contactModel) {

        if(status.equals("unbookmarkExhibitor"))
        {
            confirmMessage="Do you want to unbookmark "+contactModel.getName()+"?";

        }else if(status.equals("unfollowSpeaker"))
        {
            confirmMessage="Do you want to unfollow "+contactModel.getName()+"?";

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(VBCard.this,R.style.AppCompatAlertDialogStyle);
        builder.setTitle(confirmMessage)
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                }).setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // "unbookmarkExhibitor" and "unfollowSpeaker" match branches in sendAction, which
                // send status "0" and "2".
                sendAction(contactModel, status);

            }
        }).show();
    }

	/**
	 * Same result logic as the toolbar's up arrow, but the values go into the intent through a
	 * Bundle.
	 */
	@Override
	public void onBackPressed() {
        System.out.println("info in back"+position+requestSent+activity);
		// After a successful request the result code is chosen by mode: 5553 agenda, 5554
		// exhibitor, 5557 speaker, 5552 visitor. chat_list and badge_scanned set none.
		if (requestSent) {
			Bundle conData = new Bundle();
			conData.putInt("position", position);
			conData.putBoolean("request_sent", true);

			Intent intent = new Intent();
			intent.putExtras(conData);

            if(activity.equals("agenda_list")) {
                setResult(5553, intent);

            }else if(activity.equals("exhibitor_list"))
            {
                setResult(5554, intent);

            }else if(activity.equals("speaker_list"))
            {
                setResult(5557, intent);

            }else if(activity.equals("visitor_list"))
            {
                setResult(5552, intent);

            }

			finish();
		} else {

            // With no request sent, every mode returns 5552 with position -1.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("position",-1);
            returnIntent.putExtra("request_sent",false);

            setResult(5552, returnIntent);

            finish();
		}
		// The superclass handler runs after finish() has already been called on both paths.
		super.onBackPressed();
	}
}
