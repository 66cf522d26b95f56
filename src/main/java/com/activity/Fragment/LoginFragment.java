/*
 * Runs the login screen inside MainActivity by showing and hiding parts of one inflated layout:
 * Google-account, Facebook and LinkedIn buttons, an e-mail sign-up or sign-in form, an OTP panel
 * and an event-code panel. The showLoginPage argument picks the starting panel. It also decides
 * where a social login result goes: with "1" the result is checked against the event's
 * registration through checkUserRegistration, and otherwise it is sent to AuthManager as a
 * sign-up. AuthManager requests are built with loginHandler, whose arg1 codes route replies to
 * handleLoginResponse, showOtpView, a Snackbar or an alert. A successful login saves a User
 * through AppController and replaces the current activity with a new MainActivity.
 */
package com.activity.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.MainActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;
import com.google.android.gms.common.AccountPicker;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.model.User;
import com.network.AuthManager;
import com.network.JsonObjectRequest;
import com.network.NetworkUtils;
import com.onesignal.OneSignal;
import com.utils.AppConfig;
import com.utils.ImageHelper;
import com.utils.Logger;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class LoginFragment extends Fragment {
    private View rootView;
    /**
     * In the sign-up form this field holds the name, but in the sign-in form it holds the e-mail.
     * passwordField likewise holds the e-mail in sign-up and the password in sign-in. Any code
     * that reads these fields has to know which form is showing.
     */
    private EditText nameOrEmailField;
    private EditText passwordField;
    private TextView forgotPasswordText;
    private LinearLayout signUpLayout;
    private Animation pushUpAnimation;
    private Animation slideAnimation;
    private Button actionButton;
    private TextView customEmailText;
    private TextView orText;
    private TextView signInMessage;
    private ImageView titleImage;
    private EditText eventCodeField;
    private TextView optionText;
    private TextView eventCodeHeading;
    private TextView eventCodeMessage;
    /**
     * Holds the showLoginPage argument. "1" selects the restricted-event panel and "2" the
     * event-code panel. onActivityResult and fetchLinkedInProfile read it again to choose between
     * checkUserRegistration and an AuthManager sign-up.
     */
    private String loginType;
    private TextView resendOtpText;
    private ImageView closeImage;
    private LinearLayout cancelLayout;
    private TextView cancelText;
    private TextView versionText;
    private WebView webView ;
    private LinearLayout webviewLayout;
    /**
     * Read only in onResume. When it is null, the OAuth token exchange there is skipped entirely.
     */
    private OAuthService oauthService;
    private Token requestToken;
    /**
     * Keeps the OAuth request pair under requestToken/requestSecret until onResume swaps it for
     * the accessToken/accessSecret pair.
     */
    private SharedPreferences sessionPreferences;
    private Button emailLoginButton ;
    private Button facebookButton;
    private Button linkedInButton;
    /**
     * These two flags decide what actionButton does. The sign-in flag is tested first, so if both
     * are true, signIn runs. Only the cancelLayout listener sets them back to false.
     */
    private Boolean isSignUpMode = false;
    private Boolean isSignInMode = false;

    // arg1 carries the kind of result sent back by the auth request
    Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // The message is logged before any null check. Every branch below reads the
            // "response", "msg" or mail_send values from the same Bundle that was sent with the
            // message.
            System.out.println("message data in login screen"+message.arg1+message.getData().getString("response"));
            // Codes 0, 2 and 9 pass the response to handleLoginResponse; only 0 first checks that
            // a response is present. Code 404 shows the msg text, 212 confirms the reset-link
            // mail, 8 opens the OTP panel, and 1 looks for an OTP request. Any other code falls
            // through and changes nothing.
            switch (message.arg1) {

                case 0:
                    if (message.getData() != null && message.getData().getString("response") != null) {
                        handleLoginResponse(message.getData().getString("response"), getContext());
                    }
                    break;
                case 404:
                    String msg = message.getData().getString("msg");
                    if (msg != null) {
                        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show();
                    }

                    break;
                case 212:
                    showAlert("Password reset link is sent to your email id");

                    break;
                case 8:
                    showOtpView();
                    break;
                case 2:
                    handleLoginResponse(message.getData().getString("response"), getContext());
                    break;
                case 9:
                    handleLoginResponse(message.getData().getString("response"), getContext());
                    break;
                case 1:
                    if (message.getData() != null && message.getData().getString("response") != null) {
                        try {
                            Log.d("wereve", " -1- "+message.getData().getString("response"));

                            // Example for code 1: the response
                            // {"userData":{"userExists":1,"mail_send":"otp"}} posts a new message
                            // with arg1 8 that carries the same Bundle. The OTP panel therefore
                            // opens on a later pass through this handler. If userExists is
                            // missing, or mail_send has any other value, the screen stays as it
                            // is.
                            JSONObject responseObject = new JSONObject(message.getData().getString("response"));

                            if (responseObject.has("userData")) {
                                Log.d("wereve", " -2- "+responseObject.getJSONObject("userData"));

                                JSONObject userDataObject = responseObject.getJSONObject("userData");
                                if (userDataObject.has("userExists")) {
                                    int userExists = userDataObject.getInt("userExists");
                                    if (userDataObject.has("mail_send")) {
                                        Log.d("wereve", " -3- "+userDataObject.getString("mail_send"));
                                        String mailStatus = userDataObject.getString("mail_send");
                                        if (mailStatus.equals("otp")) {
                                            Log.d("wereve", " -4- ");
                                            // Message.obtain with this handler as target means
                                            // sendToTarget queues the copy on loginHandler itself.
                                            Message otpMessage = Message.obtain(loginHandler);
                                            otpMessage.arg1 = 8;
                                            otpMessage.setData(message.getData());
                                            otpMessage.sendToTarget();

                                        }

                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            // Returning false lets Handler also run its own handleMessage after this callback; for
            // a plain Handler that method does nothing.
            return false;
        }
    });
    /**
     * This is the panel shared by the event-code step and the OTP step; the two steps differ only
     * in the texts and in the listener set on its enter button.
     */
    private LinearLayout eventCodeLayout;

    /**
     * This User is loaded once when the view is built. The event-code check and attendEvent read
     * its edition, event, user and token values. checkUserRegistration overwrites it with the
     * returned profile before saving it.
     */
    User user ;

    /**
     * Default shared preferences. handleLoginResponse writes islogout=false here after a
     * successful login.
     */
    SharedPreferences preferences;
    /**
     * Query string of the most recent attend or registration request; each call rebuilds it.
     */
    String attendQuery;
    ProgressBar progressBar;
    LinearLayout progressLayout;
    CoordinatorLayout coordinatorLayout;
    /**
     * Sent to OneSignal as the version_num tag after a registration check succeeds.
     */
    String appVersion;

    public MainActivity mainActivity;
    /**
     * The e-mail captured from passwordField by showSignInView and showOtpView. The OTP enter
     * listener sends this value together with the typed code.
     */
    String userEmail = "";
    private LinearLayout loginButtonLayout;


    /**
     * Binds every view by id, picks the starting panel from the arguments, then wires the click
     * listeners. The listeners read the mode flags and the field texts at click time, so the order
     * in which they are attached does not matter for the flags.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutIds.login_page, container, false);
        progressLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.ll_progress_bar);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(AppResources.ViewIds.coordinatorLayout);
        appVersion = AppController.getInstance().getAppVersion("abc");
        user = AppController.getInstance().loadUser();
        signUpLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.custom_signUp_view);
        nameOrEmailField = (EditText) rootView.findViewById(AppResources.ViewIds.login_email_edit_text);
        passwordField = (EditText) rootView.findViewById(AppResources.ViewIds.login_password_edit_text);
        actionButton = (Button) rootView.findViewById(AppResources.ViewIds.signup_btn);
        eventCodeHeading = (TextView) rootView.findViewById(AppResources.ViewIds.event_code_heading);
        eventCodeMessage = (TextView) rootView.findViewById(AppResources.ViewIds.event_code_msg);
        resendOtpText = (TextView) rootView.findViewById(AppResources.ViewIds.resent_otp);
        forgotPasswordText = (TextView) rootView.findViewById(AppResources.ViewIds.forgot_password);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        versionText = (TextView) rootView.findViewById(AppResources.ViewIds.version_number);
        emailLoginButton = (Button) rootView.findViewById(AppResources.ViewIds.email_login_btn);
        facebookButton = (Button) rootView.findViewById(AppResources.ViewIds.fb_login_button);
        linkedInButton = (Button) rootView.findViewById(AppResources.ViewIds.linkedin_login_btn);
        webviewLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.ll_webview);
        webView = (WebView)rootView.findViewById(AppResources.ViewIds.webview);
        loginButtonLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.ll_login_btn);
        eventCodeLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIds.event_code_base_login);
        closeImage = (ImageView)rootView.findViewById(AppResources.ViewIds.close);
        cancelLayout = (LinearLayout)rootView.findViewById(AppResources.ViewIds.ll_cancel);
        cancelText = (TextView)rootView.findViewById(AppResources.ViewIds.cancel);
        customEmailText = (TextView) rootView.findViewById(AppResources.ViewIds.custom_email);
        orText = (TextView) rootView.findViewById(AppResources.ViewIds.or_view);
        titleImage = (ImageView) rootView.findViewById(AppResources.ViewIds.title);
        eventCodeField = (EditText)rootView.findViewById(AppResources.ViewIds.event_code);
        signInMessage = (TextView)rootView.findViewById(AppResources.ViewIds.sign_in_msg);
        optionText = (TextView) rootView.findViewById(AppResources.ViewIds.option_text);

        // ADJUST_PAN moves the window instead of resizing it, so the form keeps its size when the
        // keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        TextView cancelOtp = (TextView)rootView.findViewById(AppResources.ViewIds.cancel_otp);

        // Leaves the OTP or event-code panel by bringing the login buttons back and hiding
        // eventCodeLayout. Whatever was typed stays in eventCodeField.
        cancelOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(loginButtonLayout.getVisibility()==View.GONE)
                {
                    loginButtonLayout.setVisibility(View.VISIBLE);
                }
                if(eventCodeLayout.getVisibility()==View.VISIBLE)
                {
                    eventCodeLayout.setVisibility(View.GONE);
                }
            }
        });
        // Only "1" and "2" change the starting panel. Without arguments loginType stays null, the
        // layout keeps its XML visibility, and social results later go to the AuthManager sign-up
        // path.
        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            loginType = bundle.getString("showLoginPage");
            System.out.println("it is in login screen"+loginType);

            // Restricted mode shows the login buttons area, and showRestrictedView then hides the
            // three login buttons inside it, leaving only the name and e-mail sign-up form.
            if(loginType.equals("1"))
            {
                if(eventCodeLayout.getVisibility()==View.VISIBLE)
                {
                    eventCodeLayout.setVisibility(View.GONE);
                }
                if(loginButtonLayout.getVisibility()==View.GONE)
                {
                    loginButtonLayout.setVisibility(View.VISIBLE);
                }
                showRestrictedView();
            }
            else  if(loginType.equals("2"))
            {

                // Event-code mode hides the login buttons and shows the code panel. The enter
                // button then checks the code against the user's edition id.
                if(loginButtonLayout.getVisibility()== View.VISIBLE)
                {
                    loginButtonLayout.setVisibility(View.GONE);
                }
                if(eventCodeLayout.getVisibility()==View.GONE)
                {
                    eventCodeLayout.setVisibility(View.VISIBLE);

                }
                showEventCodeView();
            }

        }


        ((MainActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Plays the zoom-in animation on the whole login layout each time the view is created.
        RelativeLayout loginLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIds.loginLayout);
        Animation anim = AnimationUtils.loadAnimation(getContext(), AppResources.AnimIds.zoom_in);
        loginLayout.startAnimation(anim);

        // This button opens the Google account picker. The picked account name comes back in
        // onActivityResult under request code 29740.
        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkUtils.isNetworkAvailable(getContext()))
                // connect to google account to get Email id
                {
                    chooseGoogleAccount();
                }
                else
                {
                Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }



            }
        });

        // Starts the Facebook_Login activity, whose result is handled under request code 1001.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkUtils.isNetworkAvailable(getContext()))
                loginWithFacebook();
                else
                {
                Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }
            }
        });


        // Loads the animations before showSignUpView reads slideAnimation. isSignUpMode is set
        // even when there is no network, so a later tap on actionButton still goes to signUp.
        customEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushUpAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimIds.push_up_in);
                slideAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimIds.slide_left_to_right);
                isSignUpMode = true;


                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    showSignUpView();
                } else {
                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }

            }
        });

        // Unlike the sign-up link, this one sets isSignInMode only after the network check passes
        // and after showSignInView has copied any e-mail typed in the sign-up form into the e-mail
        // field.
        signInMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pushUpAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimIds.push_up_in);
                slideAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimIds.slide_left_to_right);

                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    showSignInView();
                    isSignInMode = true;
                } else {
                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }


            }
        });

        // Goes back to the choice panel and empties both fields. Clearing both flags means
        // actionButton does nothing until a mode is picked again.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimIds.slide_left_to_right);
                showEmailLoginView();
                nameOrEmailField.setText("");
                passwordField.setText("");
                isSignInMode = false;
                isSignUpMode = false;

            }
        });
        // Example: after the sign-in link, isSignInMode is true, so a tap sends the e-mail and
        // password through signIn. After the sign-up link only isSignUpMode is true, so signUp
        // sends the name and e-mail. Without a network only a Snackbar shows.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).hideKeyboard();
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (isSignInMode) {
                        signIn();
                    }
                    else   if (isSignUpMode) {
                        signUp();
                    }
                }
                else {

                    Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }




            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkUtils.isNetworkAvailable(getContext()))
                resetPassword();
                else
                {
                Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }

            }
        });

        linkedInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkUtils.isNetworkAvailable(getContext()))
                loginWithLinkedIN();
                else
                {
                Snackbar.make(coordinatorLayout, "Please check your network setting!! ", Snackbar.LENGTH_LONG).show();
                }

            }
        });

        // The version label is optional. A failure while reading it is only printed, so the rest
        // of the screen still works.
        try {
            versionText.setText(AppController.getInstance().getAppVersion("abc"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageHelper imageHelper = new ImageHelper();
        // Decodes the event logo and rounds its corners with the value 20 passed to ImageHelper
        // before showing it.
        titleImage.setImageBitmap(imageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.event_logo),20));

        // Closes the web view panel, if it is showing, and always makes the login buttons visible
        // again.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(webviewLayout.getVisibility()==View.VISIBLE)
                {
                    webviewLayout.setVisibility(View.GONE);
                }
                loginButtonLayout.setVisibility(View.VISIBLE);
            }
        });
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();

            }
        });

        return rootView;
    }

    /**
     * Opens the Facebook_Login activity with fblogin=true and request code 1001. onActivityResult
     * treats result code 1001 as success with the profile in the callBack extra, 1003 as cancel
     * and 1002 as failure.
     */
    public void loginWithFacebook() {

        progressBar = new ProgressBar(getContext());

        Intent i = new Intent(getActivity(), com.Social_Login.Facebook_Login.class);
        i.putExtra("fblogin", true);
        startActivityForResult(i, 1001);


    }

    /**
     * Starts a LinkedIn SDK session with the scope from buildLinkedInScope. On success the profile
     * is fetched; on error the failure is only printed and the screen does not change.
     */
    public void loginWithLinkedIN() {
        LISessionManager.getInstance(getContext())
                .init(getActivity(), buildLinkedInScope(), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        System.out.println("It is successfully integrate");
                        fetchLinkedInProfile();
                    }

                    @Override
                    public void onAuthError(LIAuthError error) {
                        System.out.println("failed linkedIn " + buildLinkedInScope());

                    }
                }, true);
    }

    /**
     * Every result is first handed to LISessionManager so that a LinkedIn sign-in started here can
     * finish. The branches below then pick out the Facebook, account-picker and LinkedIn request
     * codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("it is in on result" + resultCode + data);
        LISessionManager.getInstance(getContext()).onActivityResult(getActivity(), requestCode, resultCode, data);

        // Example: a Facebook success with loginType "1" calls checkUserRegistration(callBack,
        // "fb"), which posts the profile as metadata with loginMethod fb. With any other
        // loginType, or none, the profile goes to AuthManager as an "fb" sign-up.
        if (requestCode == 1001 && resultCode == 1001) {
            String userData = data.getStringExtra("callBack");

            System.out.println("iside request code 1111---------" + userData);
            if (StringUtils.isNotEmptyText(loginType)) {
                if (loginType.equals("1")) {
                    checkUserRegistration(userData, "fb");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("metadata", userData);
                    AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                    authManager.sendRequest("signup", "fb");
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("metadata", userData);
                AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                authManager.sendRequest("signup", "fb");
            }


        } else if (resultCode == 1003)
        { Log.d("it is in request cancle","");

            hideProgress();
        }
        else if(resultCode == 1002)
        {
            Snackbar.make(coordinatorLayout, "Something went wrong. Please try again", Snackbar.LENGTH_LONG).show();
            hideProgress();
        }
        if (requestCode == 29740 && resultCode == Activity.RESULT_OK)
        {
            Log.d("selectedemail",data.getStringExtra("authAccount"));
            String userData = data.getStringExtra("authAccount");
            if (StringUtils.isNotEmptyText(userData)) {
                if (StringUtils.isNotEmptyText(loginType)) {
                    if (loginType.equals("1")) {
                        checkUserRegistration(userData, "email");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("email_id",  userData);
                        AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                        authManager.sendRequest("signup", "Gmail");
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("email_id", userData);
                    AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                    authManager.sendRequest("signup", "Gmail");
                }
            }


        }


        // A LinkedIn result with RESULT_OK is passed to LISessionManager a second time here,
        // besides the first call at the top of this method.
        if (requestCode == 3672 && resultCode == Activity.RESULT_OK) {
            LISessionManager.getInstance(getContext()).onActivityResult(getActivity(), requestCode, resultCode, data);
            System.out.println("It is in result code" + resultCode + requestCode + data);
        }

    }

    /**
     * Hides the progress layout only if it is showing; it never shows it.
     */
    private void hideProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks LinkedIn for the basic profile and e-mail address permissions. Both the auth call and
     * the error log rebuild this scope.
     */
    private static Scope buildLinkedInScope() {
        System.out.println("It is in build scope");
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * Fetches the profile only when the LinkedIn session is valid; otherwise it returns without
     * any message. The URL lists the profile fields to return, including nested education fields.
     */
    private void fetchLinkedInProfile() {
        boolean hasAccessToken = LISessionManager.getInstance(getContext()).getSession().isValid();
        System.out.println("access tokin" + hasAccessToken);
        // build the linked-in url
        final String liAPI = "https://api.linkedin.com/v1/people/~:(id,first-name,"
                + "email-address,location,phone-numbers,last-name,summary,specialties,"
                + "positions,picture-url,"
                + "public-profile-url,"
                + "date-of-birth,headline,educations:(school-name,field-of-study,"
                + "start-date,end-date,degree,activities))";
        if (hasAccessToken) {
            APIHelper apiHelper = APIHelper.getInstance(getContext());
            apiHelper.getRequest(getContext(), liAPI, new ApiListener() {
                @Override
                public void onApiSuccess(ApiResponse response) {
                    System.out.println("linkedin response for data" + response.getResponseDataAsJson().toString() + liAPI);
                    String profileJson = response.getResponseDataAsJson().toString();
                    Log.d("metadata", profileJson);
                    // This uses the same routing as for Facebook. loginType "1" checks
                    // registration with type "li". Any other value sends an "li" sign-up, and only
                    // the explicit non-"1" branch also adds type=li to the bundle.
                    if (StringUtils.isNotEmptyText(loginType)) {
                        if (loginType.equals("1")) {
                            checkUserRegistration(profileJson, "li");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("metadata", profileJson);
                            bundle.putString("type", "li");

                            AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                            authManager.sendRequest("signup", "li");
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("metadata", profileJson);
                        AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                        authManager.sendRequest("signup", "li");
                    }


                }

                @Override
                public void onApiError(LIApiError error) {
                    System.out.println("It is in error" + error);

                }

            });


        }

    }

    @Override
    public void onResume() {
        // The screen is tracked before super.onResume. The OAuth part runs only when a user is
        // loaded, the activity intent carries a data URI and oauthService has been set.
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc") + ",Login Screen");
        super.onResume();
        if (user != null) {


            Intent intent = getActivity().getIntent();
            if (intent != null) {
                Uri uri = intent.getData();

                // only an OAuth exchange that this screen started (and so set up its service) ends here
                if (uri != null && oauthService != null) {


                    // Rebuilds the request token from the saved pair and exchanges it, with the
                    // verifier from the callback URI, for an access token. The request pair is
                    // removed and the access pair saved in one commit, which writes synchronously.
                    String oauth_verifier = uri.getQueryParameter("oauth_verifier");
                    Verifier verifier = new Verifier(oauth_verifier);
                    requestToken = new Token(sessionPreferences.getString("requestToken", null), sessionPreferences.getString("requestSecret", null));

                    Token accessToken = oauthService.getAccessToken(requestToken, verifier);

                    SharedPreferences.Editor edit = sessionPreferences.edit();
                    edit.remove("requestToken");
                    edit.remove("requestSecret");
                    edit.putString("accessToken", accessToken.getToken());
                    edit.putString("accessSecret", accessToken.getSecret());
                    edit.commit();
                }
            }
        }
    }

    //Account picker to choose email id in the phone

    public void chooseGoogleAccount()
    {

        // Offers only Google account types. The result comes back under request code 29740 with
        // the chosen name in the authAccount extra.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google", "com.google.android.legacyimap"}, false, null, null, null, null);
        startActivityForResult(intent, 29740);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

     /**
      * Turns the form into name-plus-e-mail sign-up with the three login buttons, the separators
      * and the cancel text hidden. With no way back to the choice panel, setting isSignUpMode
      * makes actionButton send the "Send OTP" sign-up.
      */
     private void showRestrictedView()
        {
            TextView restrictedHeading = (TextView) rootView.findViewById(AppResources.ViewIds.restricted_title);
            TextView restrictedMessage = (TextView) rootView.findViewById(AppResources.ViewIds.restricted_msg);
            if(restrictedMessage.getVisibility() == View.GONE)
            {
                restrictedMessage.setVisibility(View.VISIBLE);
            }
            if(restrictedHeading.getVisibility() == View.GONE)
            {
                restrictedHeading.setVisibility(View.VISIBLE);
            }

            if(emailLoginButton.getVisibility()==View.VISIBLE)
            {
                emailLoginButton.setVisibility(View.GONE);
            }
            if(facebookButton.getVisibility()==View.VISIBLE)
            {
                facebookButton.setVisibility(View.GONE);
            }
            if(linkedInButton.getVisibility()==View.VISIBLE)
            {
                linkedInButton.setVisibility(View.GONE);
            }
            isSignUpMode = true;
            TextView orLogicText = (TextView)rootView.findViewById(AppResources.ViewIds.or_logic);

            orLogicText.setVisibility(View.GONE);
            customEmailText.setVisibility(View.GONE);
            this.orText.setVisibility(View.GONE);
            signInMessage.setVisibility(View.GONE);
            nameOrEmailField.setHint("Name");
            passwordField.setHint("Email-id");
            signUpLayout.setVisibility(View.VISIBLE);
            signUpLayout.setAnimation(slideAnimation);
            actionButton.setText("Send OTP");
            cancelText.setVisibility(View.GONE);
            optionText.setVisibility(View.GONE);
        }

        /**
         * Sets up the shared code panel for event codes. The listener set on enter here stays only
         * until showOtpView replaces it on the same button.
         */
        private void showEventCodeView()
        {
            eventCodeHeading.setText(getText(AppResources.StringIds.invite_code));
            eventCodeMessage.setText(getText(AppResources.StringIds.invite_code_msg));
            eventCodeField.setHint("Enter Event Code");
            loginButtonLayout.setVisibility(View.GONE);
            if(resendOtpText.getVisibility()==View.VISIBLE)
            {
                resendOtpText.setVisibility(View.GONE);
            }
            Button enter = (Button)rootView.findViewById(AppResources.ViewIds.enter);

            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The typed code must equal the user's edition id exactly, including case and
                    // spaces. On a match the event is attended; otherwise the field shows an error
                    // and nothing is sent.
                    System.out.println("edition id is "+user.getEditionId()+eventCodeField.getText().toString());
                    String eventCode = eventCodeField.getText().toString();
                    if(user.getEditionId().equals(eventCode))
                    {

                        attendEvent();
                        ((MainActivity) getActivity()).hideKeyboard();
                    }
                    else
                    {
                        eventCodeField.setError("Invalid event code");
                    }
                }
            });
        }

    ///Attend event for the uses who enters event code in restricted events
    String errorWhy;String errorWhat;

    /**
     * Posts an attend request for the loaded user and event behind a progress dialog that cannot
     * be cancelled. Both the success and the error listener dismiss the dialog.
     */
    private void attendEvent() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
     progressDialog.setTitle("Please wait..");
        progressDialog.setMessage("Attending Event...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Example: user id 42, event id 7 and token t1 give
        // ?Screen=LoginEmailRestriction&user_id=42&event_id=7&action=attend&c_token=t1 appended to
        // the v2 auth URL.
        attendQuery = "?Screen=LoginEmailRestriction&user_id=" + user.getUserId() + "&event_id=" + user.getEventId() + "&action=attend&c_token=" + user.getToken();
        String attendUrl = AppConfig.baseUrl + "index.php/v2/auth/" + attendQuery;
        Map<String, String> params = new HashMap<>();
        // The user parameter joins the id and token, so id 42 with token t1 is sent as
        // encode_42_t1.
        params.put("user", "encode_" + user.getUserId()+"_"+user.getToken());
        params.put("key", getString(AppResources.StringIds.api_key));
        params.put("meinfo", "MEINFO_KEY_PLACEHOLDER");
        params.put("event_id", user.getEventId());
        params.put("action", "attend");
        params.put("attendFlag", "1");
        params.put("euser","1");
        params.put("source",getString(AppResources.StringIds.api_user)+getString(AppResources.StringIds.app_id));
        Log.e("It is on post data", attendUrl);
        JsonObjectRequest attendRequest = new JsonObjectRequest(Request.Method.POST, attendUrl, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                progressDialog.dismiss();

                Logger.log("in on responce ==>" + response + user.getEventId());

                if (response != null) {

                    String status = response.optString("status");

                    Log.e("Status", status+response);
                    // Status "1" opens a new MainActivity with tabDataRefresh false and finishes
                    // the current one. Any status other than "1" or "0" is only logged.
                    if (status.equals("1")) {
                        Snackbar.make(coordinatorLayout, "You are Attending this event", Snackbar.LENGTH_SHORT).show();
                        // user attends the event: open the home activity
                         try {
                                        Intent intent = new Intent(getContext(), MainActivity.class);
                                        intent.putExtra("tabDataRefresh", false);
                             getActivity().finish();
                                        startActivityForResult(intent, 1131);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                    } else if (status.equals("0")) {
                        // Status "0" walks every invalidData entry. A missing city or country adds
                        // EditProfileFragment to the add_more_fragment container, and exceed-limit
                        // shows the reason in a dialog. errorWhat and errorWhy keep the last entry
                        // read.
                        try {
                            JSONObject errorObject = response.getJSONObject("error");
                            JSONArray array = errorObject.getJSONArray("invalidData");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                errorWhat = object.getString("what");
                                errorWhy = object.getString("why");
                                if (errorWhat.equals("city") || errorWhat.equals("country")) {
                                   getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.ViewIds.add_more_fragment, new EditProfileFragment()).commitAllowingStateLoss();
                                    Toast.makeText(getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();
                                } else if (errorWhat.equals("exceed-limit")) {
                                    new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AppCompatAlertDialogStyle)
                                            .setTitle(errorWhat)
                                            .setMessage(errorWhy)
                                            .show();
                                }

                            }

                                } catch (JSONException e) {
                            e.printStackTrace();


                        }





                    }
                }
            }

        }, new Response.ErrorListener() {
            // A network or server error dismisses the dialog and passes the error to
            // BaseActivity.getErrorMessage.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                System.out.println("event error" + error);
                Log.e("error---------", error.toString());
                BaseActivity baseActivity = new BaseActivity();
                baseActivity.getErrorMessage(error);
            }
        }) {


            // Every request in this file sends the User-Agent built by AppController as its only
            // extra header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String userAgent = AppController.getInstance().buildUserAgent("abc");
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(attendRequest);
    }


    //Check user is registered user or not based on email ID

    private void checkUserRegistration(String data, String type) {

        // Checks whether an account from Google, Facebook or LinkedIn is registered for the
        // current event. On success it fills and saves the User, sends notification tags and
        // restarts MainActivity.
        System.out.println("get user id from email to attend");
        attendQuery = "?Screen=EventBasedLogin&LoginType=RegisteredEmail&="+data+"&app_id="+getString(AppResources.StringIds.app_id)+"&auth_key="+getString(AppResources.StringIds.api_key);
        String attendUrl = AppConfig.baseUrl + "index.php/v2/auth/" + attendQuery;
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Checking registration...");
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        Map<String, String> params = new HashMap<>();
        params.put("key", getString(AppResources.StringIds.api_key));
        // Facebook and LinkedIn results are sent as metadata with loginMethod set to fb or li. Any
        // other type, here "email", sends the address as user=em_<address>.
        if (type.equals("li") || type.equals("fb")) {
            params.put("metadata", data);
            params.put("loginMethod", type);
        } else {
            params.put("user", "em_" + data);
        }
        params.put("action", "attend");
        params.put("event_id", user.getEventId());
        params.put("meinfo", "MEINFO_KEY_PLACEHOLDER");
        params.put("source",getString(AppResources.StringIds.api_user)+getString(AppResources.StringIds.app_id));
        params.put("euser","1");

        JsonObjectRequest checkRegistrationRequest = new JsonObjectRequest(Request.Method.POST, attendUrl, params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dismiss is guarded because the dialog may no longer be attached by the time
                // the reply arrives.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }

                Logger.log("in on responce ==>" + response);

                if (response != null) {

                    String status = response.optString("status");
                    String userToken = null;
                    // If the encodeuser value is missing, the token stays null and is saved as
                    // null on the user.
                    try {
                        userToken = response.getString("encodeuser");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Status" + status + response);
                    // Each profile field is read in its own try block, so a missing key leaves
                    // only that field null while the others are still filled. If userData itself
                    // is missing, every read fails and all the fields stay null.
                    if (status.equals("1")) {
                        JSONObject userData = null;
                        try {
                            userData = response.getJSONObject("userData");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                        String userID = null;
                        try {
                            userID = userData.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String name = null;
                        try {
                            name = userData.getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String city = null;
                        try {
                            city = userData.getString("city");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String country = null;
                        try {
                            country = userData.getString("country");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String userCompany = null;
                        try {
                            userCompany = userData.getString("userCompany");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String about = null;
                        try {
                            about = userData.getString("about");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String picture = null;
                        try {
                            picture = userData.getString("profilepicture");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String designation = null;
                        try {
                            designation = userData.getString("designation");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String cityName = null;
                        try {
                            cityName = userData.getString("cityName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String countryName = null;
                        try {
                            countryName = userData.getString("countryName");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String phone = null;
                        try {
                            phone = userData.getString("phone");
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        String emailId = null;
                        try{
                            emailId =userData.getString("email");
                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                        System.out.println("Data Prev" + userID + name + city + country + userCompany + about + picture + designation + cityName + countryName);

                        // These values go into the User loaded at view creation, so fields not
                        // listed here keep their earlier values. handleLoginResponse builds a new
                        // User instead.
                        user.setUserId(userID);
                        user.setName(name);
                        user.setCityName(cityName);
                        user.setCountryName(countryName);
                        user.setLocationCode(city);
                        user.setCountryCode(country);
                        user.setCompany(userCompany);
                        user.setDesignation(designation);
                        user.setToken(userToken);

                        if (picture != null && picture.contains("graph.facebook.com")) {
                            picture = picture.replace("http://", "https://");
                            picture.trim();
                        }
                        user.setProfilePicture(picture);
                        user.setAbout(about);
                        user.setEmail(emailId);
                        user.setPhone(phone);

                        // save the user details
                        AppController.getInstance().saveUser(user);


                        // The device id is read from Settings.Secure.ANDROID_ID. A failure leaves
                        // it null, and it is still sent as a tag.
                        String deviceId = null;
                        try {
                            deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Each group of tags is added in its own try block, so a failure in one
                        // leaves the others in the JSON sent to OneSignal.
                        JSONObject tags = new JSONObject();
                        try {
                            tags.put("user_id", userID);
                            tags.put("device_id", deviceId);
                            tags.put("login_value", true);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        try {
                            tags.put("version_num", appVersion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            String packageName = AppController.getInstance().resolvePackageName("abc");
                            System.out.println("packageName" + packageName);
                            tags.put("package_name", packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        OneSignal.sendTags(tags); // send the notification tags of the logged-in user
                        System.out.println("email configure complete");

                        // The current activity is finished and a new MainActivity is started with
                        // tabDataRefresh false, as in attendEvent.
                        try {
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.putExtra("tabDataRefresh", false);
                            getActivity().finish();
                            startActivityForResult(intent, 1131);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else if (status.equals("0")) {
                        try {
                            JSONObject errorObject = response.getJSONObject("error");
                            JSONArray array = errorObject.getJSONArray("invalidData");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                errorWhat = object.getString("what");
                                errorWhy = object.getString("why");
                                if (errorWhat.equals("city") || errorWhat.equals("country")) {


                                    getActivity().getSupportFragmentManager().beginTransaction().add(AppResources.ViewIds.add_more_fragment, new EditProfileFragment()).commitAllowingStateLoss();
                                    Toast.makeText(getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();

                                } else if (errorWhat.equals("exceed-limit")) {
                                    new AlertDialog.Builder(getActivity(), AppResources.StyleIds.AppCompatAlertDialogStyle)
                                            .setTitle(errorWhat)
                                            .setMessage(errorWhy)
                                            .show();
                                }
                                else if(errorWhat.equals("user") && errorWhy.equals("Not Permitted") )
                                {
                                    Snackbar.make(coordinatorLayout, "Please enter your registered Email", Snackbar.LENGTH_LONG).show();
                                }

                            }
                                } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }
            }

        }, new Response.ErrorListener() {
            // On a network error the Snackbar stays on screen until it is dismissed or replaced.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                System.out.println("error---------" + error);
                Snackbar.make(coordinatorLayout, "Error In Connection", Snackbar.LENGTH_INDEFINITE)
                        .show();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String userAgent = AppController.getInstance().buildUserAgent("abc");
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(checkRegistrationRequest);


    }
    /**
     * Switches the form to sign-up. Plain text input keeps the e-mail readable in passwordField,
     * and forgot password is hidden because it reads the other field.
     */
    private void showSignUpView() {

            passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
            forgotPasswordText.setVisibility(View.GONE);
            customEmailText.setVisibility(View.GONE);
            orText.setVisibility(View.GONE);
            signInMessage.setVisibility(View.GONE);
            nameOrEmailField.setHint("Name");
            passwordField.setHint("Email id");
            signUpLayout.setVisibility(View.VISIBLE);
            signUpLayout.setAnimation(slideAnimation);
            actionButton.setText("Send OTP");
            titleImage.setVisibility(View.GONE);
            signInMessage.setVisibility(View.GONE);
            optionText.setText("Enter your Name and E-mail for OTP");


        }

    /**
     * Restores the choice panel. The sign-in prompt text is set only when the prompt was hidden,
     * and the field contents are cleared by the cancel listener, not here.
     */
    private void showEmailLoginView() {
        if (customEmailText.getVisibility() == View.GONE) {
            customEmailText.setVisibility(View.VISIBLE);
        }
        if (orText.getVisibility() == View.GONE) {
            this.orText.setVisibility(View.VISIBLE);
        }
        customEmailText.setText(AppResources.StringIds.add_new_mail);
        if (signUpLayout.getVisibility() == View.VISIBLE) {
            signUpLayout.setVisibility(View.GONE);
        }
        if(titleImage.getVisibility()==View.GONE)
        {
            titleImage.setVisibility(View.VISIBLE);
        }
        if(signInMessage.getVisibility()==View.GONE)
        {
            signInMessage.setText("Already a member? Sign in");
            signInMessage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches the form to sign-in with a masked password field. Setting the variation together
     * with TYPE_CLASS_TEXT is what makes the input masked.
     */
    private void showSignInView() {

        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        customEmailText.setVisibility(View.GONE);
        orText.setVisibility(View.GONE);
        signInMessage.setVisibility(View.GONE);
        if(forgotPasswordText.getVisibility()==View.GONE)
        {
            forgotPasswordText.setVisibility(View.VISIBLE);
        }
        userEmail = passwordField.getText().toString();
        System.out.println("email id in login" + userEmail);
        if (StringUtils.isNotEmptyText(userEmail)) {
            nameOrEmailField.setText(userEmail);
            passwordField.setText("");

        } else {
            nameOrEmailField.setHint("Email Id");
        }
        passwordField.setHint("Password");
        signUpLayout.setVisibility(View.VISIBLE);
        signUpLayout.setAnimation(slideAnimation);
        actionButton.setText("Sign In");
        titleImage.setVisibility(View.GONE);
        optionText.setText("Enter your Email and Password");
    }

    /**
     * Requires a non-empty name in nameOrEmailField and then a valid e-mail in passwordField, and
     * sends both as a "SignUp" request. The first failing check sets an error on that field and
     * focuses it.
     */
    private void signUp() {
        if (StringUtils.isNotEmptyText(nameOrEmailField.getText().toString())) {

            if (passwordField.getText() != null && isValidEmail(passwordField.getText().toString())) {

                Bundle bundle = new Bundle();
                bundle.putString("name", nameOrEmailField.getText().toString());
                bundle.putString("email_id", passwordField.getText().toString());
                AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                authManager.sendRequest("signup", "SignUp");
            } else {
                passwordField.setError("Please enter valid Email id");
                passwordField.requestFocus();
            }

        } else {
            nameOrEmailField.setError("Please enter your name");
            nameOrEmailField.requestFocus();
        }
    }

    /**
     * The password is checked before the e-mail. Empty input flags the password field even when
     * the e-mail is also wrong, and only then is the e-mail validated with isValidEmail.
     */
    private void signIn() {
        if (StringUtils.isNotEmptyText(passwordField.getText().toString())) {

            if (nameOrEmailField.getText().toString() != null && isValidEmail(nameOrEmailField.getText().toString())) {
                Bundle bundle = new Bundle();
                bundle.putString("email_id", nameOrEmailField.getText().toString());
                bundle.putString("password", passwordField.getText().toString());
                AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                authManager.sendRequest("signup", "Login");
            } else {
                nameOrEmailField.setError("Please enter valid Email id");
                nameOrEmailField.requestFocus();
            }

        } else {
            passwordField.setError("Please enter your password");
            passwordField.requestFocus();
        }
    }

    /**
     * Sends a "password" request for the address in nameOrEmailField. On success, code 212 in
     * loginHandler shows the reset-link alert.
     */
    private void resetPassword() {
        ((MainActivity) getActivity()).hideKeyboard();
        if(StringUtils.isNotEmptyText(nameOrEmailField.getText().toString()) && isValidEmail(nameOrEmailField.getText().toString())) {


            Bundle bundle = new Bundle();
            bundle.putString("email_id", nameOrEmailField.getText().toString());
            AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
            authManager.sendRequest("password", "password");
        }
        else
        {
            nameOrEmailField.setError("Please enter valid Email id");
            nameOrEmailField.requestFocus();
        }

    }


    /**
     * Shows a dialog with one ok button that only dismisses it.
     */
    void showAlert(String message) {
        new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Turns a successful auth reply into a new User, saves it, clears the logout flag and opens
     * MainActivity. A status other than "1", or text that is not JSON, leaves the screen unchanged
     * and is only logged.
     */
    private void handleLoginResponse(String result, Context context) {

        try {
            JSONObject responseObject = new JSONObject(result);

            Logger.log("in on responce ==>" + responseObject);

            if (responseObject != null) {

                String status = responseObject.optString("status");
                String userToken;
                try {
                     userToken = responseObject.getString("encodeuser");
                } catch (JSONException e) {
                    userToken = null;
                    e.printStackTrace();
                }
                System.out.println("Status" + status + responseObject);
                if (status.equals("1")) {
                    JSONObject userData;
                    try {
                        userData = responseObject.getJSONObject("userData");
                    } catch (JSONException e) {
                        userData = null;
                        e.printStackTrace();
                    }
                    System.out.println("userdata" + userData);
                    String userID = null;
                    try {
                        userID = userData.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String name = null;
                    try {
                        name = userData.getString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String city = null;
                    try {
                        city = userData.getString("city");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String country = null;
                    try {
                        country = userData.getString("country");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String userCompany = null;
                    try {
                        userCompany = userData.getString("userCompany");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String about = null;
                    try {
                        about = userData.getString("about");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String picture = null;
                    try {
                        picture = userData.getString("profilepicture");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String designation = null;
                    try {
                        designation = userData.getString("designation");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String cityName = null;
                    try {
                        cityName = userData.getString("cityName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String countryName = null;
                    try {
                        countryName = userData.getString("countryName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String phone = null;
                    try {
                        phone = userData.getString("phone");
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    String registeredEmailId = null;
                    try {
                        registeredEmailId = userData.getString("email");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Data Prev" + userID + name + city + country + userCompany + about + picture + designation + cityName + countryName);

                    User emailUser = new User();
                    emailUser.setUserId(userID);
                    emailUser.setName(name);
                    emailUser.setCityName(cityName);
                    emailUser.setCountryName(countryName);
                    emailUser.setLocationCode(city);
                    emailUser.setCountryCode(country);
                    emailUser.setCompany(userCompany);
                    emailUser.setDesignation(designation);


                    if (picture != null && picture.contains("graph.facebook.com")) {
                        if(!picture.contains("https")) {
                            picture = picture.replace("http", "https");
                            picture.trim();
                        }
                    }
                    emailUser.setProfilePicture(picture);
                    emailUser.setAbout(about);
                    emailUser.setEmail(registeredEmailId);
                    emailUser.setPhone(phone);
                    emailUser.setToken(userToken);

                    // The user is saved before islogout is set to false with a synchronous commit.
                    // Both writes have finished before openMainActivity runs.
                    AppController.getInstance().saveUser(emailUser);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putBoolean("islogout", false);
                        edit.commit();
                    System.out.println("Data saved"+emailUser.getCityName()+emailUser.getProfilePicture()+emailUser.getPhone());


                    openMainActivity(userID);


                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the event-code panel for the OTP step. It takes the e-mail from passwordField, which
     * holds the address in the sign-up form, and shows it in the prompt.
     */
    private void showOtpView() {
        System.out.println("it is in OTP view");
        if(loginButtonLayout.getVisibility()==View.VISIBLE)
        {
            loginButtonLayout.setVisibility(View.GONE);
        }
        userEmail = passwordField.getText().toString();
        Button enter = (Button)rootView.findViewById(AppResources.ViewIds.enter);
        eventCodeHeading.setText(getText(AppResources.StringIds.otp_code));
        eventCodeMessage.setText(getText(AppResources.StringIds.otp_msg)+" "+userEmail+" id for OTP code");
        eventCodeField.setHint("Enter OTP Code");

        if(eventCodeLayout.getVisibility()==View.GONE)
        {
            eventCodeLayout.setVisibility(View.VISIBLE);
        }

        // This replaces any event-code listener on the shared enter button. The e-mail and OTP are
        // sent as email_id and password in an "OTP" request, after empty-value checks only.
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otp = eventCodeField.getText().toString();
                ((MainActivity) getActivity()).hideKeyboard();
                if (StringUtils.isNotEmptyText(userEmail)) {
                    if (StringUtils.isNotEmptyText(otp)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("email_id", userEmail);
                        bundle.putString("password", otp);
                        AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                        authManager.sendRequest("signup", "OTP");

                    } else {
                        Toast.makeText(getContext(), "Please enter correct OTP", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getContext(), "Please enter valid email", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Sends a new "SignUp" request with the current name and e-mail fields, the same request
        // signUp makes, without re-checking them.
        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("name", nameOrEmailField.getText().toString());
                bundle.putString("email_id", passwordField.getText().toString());
                AuthManager authManager = new AuthManager(getContext(), loginHandler, bundle);
                authManager.sendRequest("signup", "SignUp");
            }
        });

    }

    /**
     * Starts a new MainActivity and finishes the current one. Any exception from the start is only
     * printed, and the activity is still finished if it is attached.
     */
    private void openMainActivity(String userId) {
        Intent intent;
        try {
            intent = new Intent(getContext(), MainActivity.class);

            startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getActivity() != null)
            getActivity().finish();
    }

}
