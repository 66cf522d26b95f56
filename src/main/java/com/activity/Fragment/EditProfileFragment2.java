/*
 * Android screen where a signed-in user views and edits their profile. It fills the form from the
 * user stored by AppController and, on the first creation of its view, asks the server for fresh
 * details. It checks the fields and posts changes back. The stored User is the shared state:
 * refreshProfile, the update response and the image upload response each write it with
 * AppController.saveUser, and populateForm reads it back into the inputs. Choosing a location
 * suggestion sets the place id that the update sends. A new profile picture passes permission
 * checks, then onActivityResult saves a small JPEG that uploadImage posts on its own, apart from
 * the form save.
 */
package com.activity.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.activity.AppController;
import com.activity.MainActivity;
import com.adapter.AutoCompleteAdapter;
import com.adapter.AutoCompleteAdapter2;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.event.app.R;
import com.image.ImageChooser;
import com.image.ImageUtils;
import com.model.Contact;
import com.model.Place;
import com.model.User;
import com.network.JsonObjectRequest;
import com.network.MultipartRequest;
import com.network.NetworkUtils;
import com.onesignal.OneSignal;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.utils.AppConfig;
import com.utils.CircleTransform;
import com.utils.Logger;
import com.utils.PermissionHelper;
import com.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support Fragment. The activity result and permission callbacks it overrides must be routed to
 * it by the host activity for the picture flow to continue after the chooser or a permission
 * prompt.
 */
public class EditProfileFragment2 extends Fragment {

    /**
     * Static, so one value is shared by every instance of this fragment. It is reset to 0 whenever
     * onCreateView runs and set to 1 once a camera or gallery result arrives with RESULT_OK.
     */
    private static int imagePicked = 0;
    String versionName;
    String requestQuery;
    /**
     * Location code of the stored user, copied in by populateForm. A non-null value decides
     * whether populateForm writes the country part into the location field.
     */
    protected String locationCode;
    /**
     * Place id sent with the profile update. populateForm loads it from the stored user, and
     * choosing a location suggestion overwrites it.
     */
    protected String placeId;
    private Toolbar toolbar;
    private ImageView profileImage;
    private Button submitButton;
    private Button logoutButton;
    private User user;
    private LocationManager locationManager;


    private View rootView;
    private EditText nameInput;
    private EditText emailInput;
    private EditText companyInput;
    private AutoCompleteTextView locationInput;
    private AutoCompleteTextView designationInput;
    private EditText locationText;
    private EditText aboutInput;
    private EditText mobileInput;
    protected String countryName = null;
    protected String cityName = null;

    /**
     * JPEG written by saveBitmap from the last picked picture. uploadImage sends this file, not
     * the in-memory stream.
     */
    private File imageFile;

    /**
     * Filled only by the gallery branch of onActivityResult. It is cleared on every onCreateView,
     * and updateDetails checks it before touching imageStream.
     */
    private byte[] imageBytes = null;


    /**
     * Query suffix from AppController, built once in onCreateView and appended to the update and
     * refresh URLs.
     */
    private String apiQuery;
    /**
     * Query string from AppController that starts the designation and photo upload URLs. The
     * upload URL appends "&action=photo_upload" directly after it.
     */
    private String authQuery;
    /**
     * Sent as the User-Agent header by each request whose getHeaders is overridden here:
     * designations, update and refresh.
     */
    private String userAgent;
    /**
     * Compiled again on every isValidEmail call. These two fields only hold the last pattern and
     * matcher between calls.
     */
    private Pattern emailPattern;
    private Matcher emailMatcher;
    private CoordinatorLayout coordinatorLayout;
    // suggestion list for the designation field
    private ArrayList<Contact> designations;
    /**
     * Private preferences file named "defualt preferece". Successful updates and uploads set
     * USER_LOGGED_IN to true in it. signOut writes to the default preferences instead.
     */
    private SharedPreferences prefs;
    String fetchedCity;

    /**
     * Boxed role copied from the stored user by populateForm. saveProfile unboxes it, so
     * populateForm must have run with a loaded user before a save.
     */
    private Integer userRole;

    public String selectedPlace = "";
    /**
     * JPEG bytes of the last picked picture, replaced on each camera or gallery result.
     */
    private ByteArrayOutputStream imageStream;
    /**
     * City and country read from the stored user in onCreateView to build the initial text of the
     * location field.
     */
    private String savedCity = null;
    private String savedCountry = null;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // On a second call the view inflated earlier is returned as it is, keeping its listeners
        // and field contents. Only the picture state is reset, and the view is removed from the
        // passed container before being handed back. This early return also skips refreshProfile.
        if (rootView != null) {
            imagePicked = 0;
            imageBytes = null;
            container.removeView(rootView);
            return rootView;
        }

        /**
         * Inflate the layout for this fragment
         */

        rootView = inflater.inflate(R.layout.edit_profile, container, false);
        imagePicked = 0;
        imageBytes = null;
        // Pan mode shifts the window so the focused input stays visible above the soft keyboard
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The stored user drives the whole form. It is read before the null check further down,
        // and getLoginType is called on it before that check as well.
        user = AppController.getInstance().loadUser();
        locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Read again in refreshProfile. The update and upload callbacks write the USER_LOGGED_IN
        // flag through this field.
        prefs = getActivity().getSharedPreferences("defualt preferece",
                Context.MODE_PRIVATE);

        authQuery = AppController.getInstance().buildQueryString("abc");
        apiQuery = AppController.getInstance().buildParamString("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        profileImage = (ImageView) rootView.findViewById(R.id.profileEditImage);
        // Looked up in the host activity, not in this fragment's layout. Every snackbar here is
        // anchored to it.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(
                R.id.coordinatorLayout);


        designations = new ArrayList<Contact>();
        designationInput = (AutoCompleteTextView) rootView
                .findViewById(R.id.actv_designation);
        locationInput = (AutoCompleteTextView) rootView.findViewById(R.id.actv_loaction);


        versionName = AppController.getInstance().getAppVersion("abc");

        // Each time the location field gains focus it gets a new suggestion adapter if the network
        // is up. With no network it shows a snackbar whose Retry calls toggleMobileData, and any
        // reflection exception from that call is only printed.
        locationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        locationInput.setAdapter(new AutoCompleteAdapter2(getContext()));
                    } else {// No internet access
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            toggleMobileData(getContext(), true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                        snackbar.setActionTextColor(Color.RED);
                        snackbar.show();

                    }


                }
            }
        });
        // Repeats the focus behaviour on every finger lift, so a tap on a field that already has
        // focus still attaches a fresh adapter. Returning false leaves the event unconsumed, so
        // the text view still handles the touch itself.
        locationInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (NetworkUtils.isNetworkAvailable(getContext())) {

                            locationInput.setAdapter(new AutoCompleteAdapter2(getContext()));
                        } else {// No internet access
                            Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                toggleMobileData(getContext(), true);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                            snackbar.setActionTextColor(Color.RED);
                            snackbar.show();
                        }

                }
                return false;

            }
        });


        // Each focus gain starts a new designation download and attaches an adapter to the same
        // designations list. The list is empty or stale at that moment, and the download's
        // response fills it later.
        designationInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loadDesignations();
                    designationInput.setAdapter(new AutoCompleteAdapter(getContext(), designations));
                }
            }
        });



        locationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion stores the place id, and saveProfile sends it as the
                // place id. Typing freely afterwards does not clear it.
                Place place = (Place) parent.getItemAtPosition(position);
                // The suggestion's description becomes both the shown text and cityName.
                // saveProfile later splits that text on commas to get city and country.
                cityName = place.getDescription();
                locationInput.setText(cityName);
                placeId = place.getPlaceId();
                Log.d("qwertyu", "====  onitem  " + selectedPlace);

            }
        });
        // input fields
        nameInput = (EditText) rootView.findViewById(R.id.user_name);
        emailInput = (EditText) rootView.findViewById(R.id.user_email);
        companyInput = (EditText) rootView.findViewById(R.id.user_company);
        // Same view id as locationInput, so this field and locationInput refer to one widget.
        locationText = (EditText) rootView.findViewById(R.id.actv_loaction);
        logoutButton = (Button) rootView.findViewById(R.id.hjd);
        // Users whose login type is "1" get no logout button. Everyone else signs out through the
        // static signOut.
        if(user.getLoginType().equals("1")){
            logoutButton.setVisibility(View.GONE);
        }
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut(getActivity());
            }
        });
        mobileInput = (EditText) rootView.findViewById(R.id.user_mobile_number);
        aboutInput = (EditText) rootView.findViewById(R.id.user_about_edit);
        // load the stored user and show its details
        if (user != null) {

            // Reloads the user from AppController right after the earlier load, so the form shows
            // the currently stored copy.
            user = AppController.getInstance().loadUser();

            //populate form
            populateForm();



            // This runs after populateForm and overwrites the location text it set. For example,
            // city "Pune" and country "India" give "Pune, India" with a space. An empty city with
            // country "India" gives "India", and both missing gives an empty field.
            savedCity = user.getCityName();
            savedCountry = user.getCountryName();
            nameInput.setText(user.getName());
            if (savedCity != null && !savedCity.isEmpty()) {
                if (savedCountry != null) {
                    Log.d("It is in if looc", savedCity);
                    locationInput.setText(savedCity + ", " + savedCountry);
                } else
                    locationInput.setText(savedCity);
            } else if (savedCountry != null) {
                locationInput.setText(savedCountry);
            } else
                locationInput.setText("");


            Log.i("Mydata", "Mydata ===== " + user.getProfilePicture());

        }



        /**
         * image chooser
         */



        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * image permissions
                 */
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Below API 23 permissions are granted at install, so only the check for
                    // permission code 4 is made before opening the chooser. Newer versions go
                    // through requestImagePicker, which checks code 1 first and then code 4.
                    if (PermissionHelper.hasPermission(getActivity(), 4)) {
                        ImageChooser.showChooser(getContext());


                    } else {

                        //If not ask for permission

                        PermissionHelper.requestPermission(4, getActivity());


                    }

                }
                else
                {
                    requestImagePicker();
                }




            }
        });

            // Starts an asynchronous refresh. Until it answers, the form shows the stored values,
            // and the response rewrites the stored user and fills the form again.
            refreshProfile(user.getUserId());

        return rootView;

    }


    /**
     * This method populates list of designations
     */
    private List<Contact> loadDesignations() {
        //to load suggestion list
        JsonArrayRequest designationRequest;
        Log.d("indesigautocomplete", "true");
        // The URL is the designation base, then "json/designation.json", then authQuery. The
        // request is a GET because no body is given.
        String requestUrl = AppConfig.designationUrl + "json/designation.json"
                + authQuery;
        designationRequest = new JsonArrayRequest(
                requestUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Empties the shared list in place, keeping the same object that the
                        // designation adapter was given. Each response fully replaces the old
                        // suggestions.
                        designations.removeAll(designations);
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                // An entry missing "text" or "code" throws JSONException. Only
                                // that entry is skipped, and the rest of the array is still added.
                                JSONObject contact = (JSONObject) response
                                        .get(i);
                                String name = contact.getString("text");
                                String code = contact.getString("code");

                                //full list
                                designations.add(new Contact(name, code));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                        Log.d("designationsuggestions", response.toString());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error of volley is" + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);

                return headers;
            }
        };
        // The request has only been built at this point, so this log and the returned list show
        // the contents before the new response arrives.
        Log.d("suggestionlist", designations.toString());
        AppController.getInstance().addToRequestQueue(designationRequest);
        return designations;
    }

    /**
     * Validates and saves the form when a connection is available
     */
    public void submitForm() {


        // Only the connectivity check guards the save. validateForm then stops at the first
        // invalid field, so saveProfile runs only when every check passes.
        if (isNetworkAvailable()) {


            if (validateForm()) {
                saveProfile();
            }


        } else {// No internet access
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                toggleMobileData(getContext(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
        }
    }

    /**
     * Uses reflection to read the ConnectivityManager's private field "mService" and call its
     * setMobileDataEnabled(boolean) method. Any missing class, field or method surfaces as one of
     * the declared exceptions, and every caller here catches and prints them.
     */
    private void toggleMobileData(Context context, boolean enabled) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Class<?> connectivityManagerClass =
                Class.forName(connectivityManager.getClass().getName());

        Field connectivityManagerField =
                connectivityManagerClass.getDeclaredField("mService");

        connectivityManagerField.setAccessible(true);

        Object connectivityManager2 = connectivityManagerField.get(connectivityManager);

        Class<?> connectivityManagerClass2 =
                Class.forName(connectivityManager2.getClass().getName());

        Method setMobileData = connectivityManagerClass2.getDeclaredMethod("setMobileDataEnabled",
                boolean.class);

        setMobileData.setAccessible(true);

        setMobileData.invoke(connectivityManager2, enabled);

    }

    /**
     * Clears the login through AppController and opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
     * then finishes the host activity. Unlike signOut, it sends no push tags and sets no islogout
     * flag.
     */
    private void logout(View view) {
        AppController.getInstance().logout();

        Intent next = new Intent(getActivity(), MainActivity.class);
        next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(next);
        // Closing all the Activities
        getActivity().finish();
    }

    /**
     * This method validates the submit form
     */
    private boolean validateForm() {

        boolean proceed = false;
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String company = companyInput.getText().toString();
        String designation = designationInput.getText().toString();


        // The location is checked before any other field. It must be at least 5 characters and
        // contain a comma: "Pune" fails, while "Pune, India" passes and lets the other checks run.
        int num_char = locationInput.getText().toString().length();

        if (num_char >= 5 && locationInput.getText().toString().contains(",")) {

            String aboutYourself = aboutInput.getText().toString();
            name = name.trim();
            email = email.trim();
            company = company.trim();
            designation = designation.trim();
            aboutYourself = aboutYourself.trim();

            // Fields are checked in order: name, email, company, designation, about, mobile. Only
            // the first failing field gets focus or an error, and the errors on some earlier
            // fields are cleared so just one message shows.
            if (nameInput.getText().toString().length() == 0 || StringUtils.isEmptyText(name)) {
                nameInput.requestFocus();
                designationInput.setError(null);
                companyInput.setError(null);
                nameInput.setError("Please enter your Name");

            }
            else if (!isValidEmail(email)) {
                // An invalid email only moves focus to the field. No error text is set on it.
                emailInput.requestFocus();
            } else if (company.length() == 0 || company.equals("")) {
                companyInput.requestFocus();
                nameInput.setError(null);
                designationInput.setError(null);
                companyInput.setError("Please enter your Company");

            } else if (designation.length() == 0 || designation.equals("")) {
                designationInput.requestFocus();
                nameInput.setError(null);
                companyInput.setError(null);
                designationInput.setError("Please enter your Designation");

            } else if (aboutYourself.length() == 0 || aboutInput.getText().toString().equals("")) {
                nameInput.setError(null);
                companyInput.setError(null);
                designationInput.setError(null);
                aboutInput.setError("Please enter about yourself");

            } else if (!mobileInput.getText().toString().matches("[0-9]+") || mobileInput.getText().toString().length() <= 5 || mobileInput.getText().toString().length() >= 17) {
                mobileInput.requestFocus();
                nameInput.setError(null);
                designationInput.setError(null);
                companyInput.setError(null);
                mobileInput.setError("Please enter valid mobile number");
            } else {
                proceed = true;
            }

        } else {
            nameInput.setError(null);
            designationInput.setError(null);
            companyInput.setError(null);
            locationInput.requestFocus();
            locationInput.setError("Please Enter Your City,Country");


        }

        // True only when the location passed and every field check in the chain passed.
        return proceed;
    }

    /**
     * Copies the form values into the user and sends them to the server
     */
    private void saveProfile() {

        // All values are read again from the inputs and trimmed here, so this method does not
        // depend on the trimmed copies from validateForm.
        String email = emailInput.getText().toString();
        email = email.trim();
        String name = nameInput.getText().toString();

        String company = companyInput.getText().toString();
        String designation = designationInput.getText().toString();
        String location = locationInput.getText().toString();
        // The text is split on every comma. "Pune, India" gives city "Pune" and country "India"
        // after trimming. "A, B, C" keeps "A" and "C". Text with no comma gives an empty
        // country.
        String[] text = location.split(",");//get city,country from one string
        String country = text.length > 1 ? text[text.length - 1] : "";
        String city = text[0];
        String mobileNumber = mobileInput.getText().toString();
        String aboutYourself = aboutInput.getText().toString();
        aboutYourself = aboutYourself.trim();
        name = name.trim();
        email = email.trim();
        company = company.trim();
        designation = designation.trim();
        country = country.trim();
        city = city.trim();



        String mobile = mobileNumber.trim();
        // The place address is always sent to the user as an empty string.
        String place_address = "".trim();

        Log.d("details", email + name + company + designation + aboutYourself + locationCode + placeId + user.getUserId());
        user.setName(name);
        user.setAbout(aboutYourself);
        user.setCompany(company);
        user.setDesignation(designation);
        user.setCountryName(country);
        user.setCityName(city);
        user.setPlaceAddress(place_address);
        // The place id is that of the last suggestion the user chose, or from the stored user.
        user.setPlaceId(placeId);
        user.setPhone(mobile);
        // Throws if userRole is still null, so populateForm must have set it from a loaded user
        // before the first save.
        user.setUserRole(userRole.intValue());


        updateDetails();

    }


    private void updateDetails() {

        // The action, the user id from the in-memory user and apiQuery go into the query string.
        // The field form values go into the POST params built below.
        requestQuery = "?Screen=Edit_Profile&User_id=" + user.getUserId() + "&action=Update_Details" + apiQuery;

        String requestUrl = AppConfig.baseUrl + "index.php/v2/auth/" + requestQuery;

        // Not cancellable, so the dialog stays up until one of the two callbacks dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Please Wait...");
        pDialog.show();
        pDialog.setCancelable(false);


        final Map<String, String> params = new HashMap<String, String>();
        params.put("key", getString(R.string.api_key));
        params.put("source", getString(R.string.api_user) + getString(R.string.app_id));
        params.put("meinfo", "MEINFO_PLACEHOLDER");
        // Identifies the user as "encode_" + id + "_" + token. For example, id 42 with token T
        // gives "encode_42_T". refreshProfile and uploadImage build the same form.
        params.put("user", "encode_" + user.getUserId() + "_" + user.getToken());

        params.put("phone", user.getPhone());
        params.put("name", user.getName());

        params.put("euser", "1");
        // The place id of the last chosen suggestion, or the one populateForm loaded. It can be a
        // value not matching the typed city if the user typed freely after choosing.
        params.put("place_id", user.getPlaceId());
        params.put("company", user.getCompany());
        params.put("designation", user.getDesignation());
        params.put("about", user.getAbout());

        Log.i("Mydata", "Mydata ==== " + params.get("user") + params.get("country") + params.get("city") + params.get("company") + requestUrl);
        if (imageBytes != null) {
            if (imagePicked == 1) {

                DataOutputStream dos = new DataOutputStream(imageStream);
                Log.d("dos", dos.toString());
            }


        }


        JsonObjectRequest jsonObjreq = new JsonObjectRequest(Request.Method.POST, requestUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Logger.log("in on responce ==>" + response);
                        // optString gives "" when "status" is absent, so a missing status counts
                        // as a refusal. The server's message is shown, or "Could not update
                        // details" if it sends none.
                        if (!response.optString("status").equals("1")) {
                            pDialog.dismiss();
                            showRefusal(response.optString("message", "Could not update details"));
                            return;
                        }
                        try {
                            // Token, user id and picture come from the response. If a key is
                            // missing, the JSONException is only logged. The setters already run
                            // are kept, and the user is still saved and the success toast still
                            // shown.
                            JSONObject obj = response.getJSONObject("userData");
                            user.setToken(response.getString("encodeuser"));
                            String id = obj.getString("id");
                            user.setUserId(id);
                            user.setProfilePicture(obj.getString("profilepicture"));

                            if (user.getUserRole() != 0 && user.getUserRole() != 1 && user.getUserRole() != 3) {

                                user.setProfilePicture(obj.getString("profilepicture"));
                            }


                            Logger.log("in on response user Id  ==>" + id + response.getString("encodeuser"));

                        } catch (JSONException e) {
                            Logger.log("in on response exception  ==>" + e.getMessage());
                        }

                        // Saves the edited user, including the form values set in saveProfile,
                        // even when parsing the response above failed part way.
                        AppController.getInstance().saveUser(user);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("USER_LOGGED_IN", true);
                        editor.commit();

                        pDialog.dismiss();

                        Toast.makeText(getContext().getApplicationContext(), "Saved Successfully!", Toast.LENGTH_SHORT).show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // A network or HTTP error shows a snackbar whose RETRY checks the connection and
                // validates again before resending. It never sends the old params unchecked.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Could not update details", Snackbar.LENGTH_LONG)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (isNetworkAvailable()) {


                                        if (validateForm()) {
                                            saveProfile();
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                snackbar.setActionTextColor(Color.RED);
                snackbar.show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjreq);


    }

    /** The server refused the details: its message, with RETRY sending them again. */
    private void showRefusal(String message) {
        // Same retry rule as the error snackbar: the form must validate again before anything is
        // sent.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isNetworkAvailable() && validateForm()) {
                            saveProfile();
                        }
                    }
                });
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    /*
     * @return whether there is an active, connected network
     */
    private boolean isNetworkAvailable() {
        // Reads the active network from the activity's ConnectivityManager. No active network or
        // one that is not connected counts as offline.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Validates Email
     */
    private boolean isValidEmail(String email) {

        if (email.length() < 0) {
            return false;
        }

        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        emailPattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        emailMatcher = emailPattern.matcher(email);
        return emailMatcher.matches();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Checks permission code 1 first, then code 4. A missing permission triggers a request for it,
     * and onRequestPermissionsResult picks up the chain for code 1 after the user answers.
     */
    private void requestImagePicker() {

        if (PermissionHelper.hasPermission(getActivity(), 1)) {


            if (PermissionHelper.hasPermission(getActivity(), 4)) {

                ImageChooser.showChooser(getActivity());
            }

            else

            {

                //If not ask for permission
                PermissionHelper.requestPermission(4, getActivity());

            }
        }

        else

        {


            PermissionHelper.requestPermission(1, getActivity());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("activity", "onactivityresult");
        // picture taken with the camera
        if (requestCode == 1016 && resultCode == Activity.RESULT_OK) {


            // The flag is set before the try, so it stays 1 even if reading or saving the picture
            // fails below.
            imagePicked = 1;

            try {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date());
                String filename = "IMG_" + timeStamp;
                // The small thumbnail in the result's "data" extra is what gets saved to disk and
                // uploaded. The bitmap from ImageUtils only fills imageStream.
                Bitmap thumbnail = data.getExtras().getParcelable("data");
                imageFile = saveBitmap(thumbnail, filename);
                Bitmap bitmap = ImageUtils.getCameraBitmap(data, profileImage, getContext());



                imageStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);

                // Uploads at once, with no separate save step. An exception anywhere above skips
                // the upload and is only printed.
                uploadImage();


            } catch (Exception exception) {
                exception.printStackTrace();
            }


        }

        // picture picked from the gallery
        if (requestCode == 1017 && resultCode == Activity.RESULT_OK) {


            imagePicked = 1;
            try {

                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                        Locale.getDefault()).format(new Date());
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                // Resolves the picked content Uri to a file path through the DATA column. The
                // first row is read, and the cursor is closed before the file is decoded.
                Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null, null,
                        null);
                cursor.moveToFirst();

                String selectedImagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();
                File f = new File(selectedImagePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 8 decodes one pixel in eight on each side. For example, a
                // 4000x3000 picture loads as about 500x375 before the resize below.
                options.inSampleSize = 8;
                Bitmap bitmapOrg = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                // Forces the picture to exactly 200x200, so a non-square source is stretched
                // rather than cropped. This scaled copy is the file that gets uploaded.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmapOrg, 200, 200, true);
                String imageName = "IMG_" + timeStamp;

                imageFile = saveBitmap(scaled, imageName);


                Bitmap bitmap = ImageUtils.getGalleryBitmap(data, profileImage, getContext());


                imageStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageStream);
                // Only this gallery branch fills imageBytes. The camera branch leaves it as it
                // was.
                imageBytes = imageStream.toByteArray();

                uploadImage();


            } catch (Exception exception) {
                exception.printStackTrace();
            }


        }
    }
    private File saveBitmap(Bitmap bmp, String filename) {

        File file = null;
        // Files go into an "eApp" folder at the external storage root, created when missing. The
        // name has no extension: "IMG_" followed by the yyyyMMdd_HHmmss time stamp.
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root + "/eApp");

        if (folder.exists()) {

        } else {
            folder.mkdirs();
        }

        file = new File(folder, filename);
        // A file already at that name is deleted first, so a repeat pick within the same second
        // replaces it.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream iostream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, iostream);
            iostream.flush();
            iostream.close();

        } catch (Exception e) {
            // A write failure is only printed. The File is returned anyway and may point at a
            // missing or partial file.
            e.printStackTrace();
        }
        return file;
    }

    public void refreshProfile(String user_id) {

        // The URL uses the in-memory user's id, while the "user" param below uses the user_id
        // argument. Both come from the same user when called from onCreateView.
        requestQuery = "?Screen=Edit_Profile&User_id=" + user.getUserId() + "&action=Refresh_Details" + apiQuery;

        String requestUrl = AppConfig.baseUrl + "index.php/v2/auth/" + requestQuery;
        prefs = getActivity().getSharedPreferences("defualt preferece",
                Context.MODE_PRIVATE);
        final ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Please Wait...");
        pDialog.show();
        pDialog.setCancelable(false);
        final Map<String, String> params = new HashMap<>();
        params.put("user", "encode_" + user_id + "_" + user.getToken());
        params.put("key", getString(R.string.api_key));
        params.put("meinfo", "MEINFO_PLACEHOLDER");
        params.put("action", "signup");
        params.put("source", getString(R.string.api_user) + getString(R.string.app_id));
        JsonObjectRequest jsonObjreq = new JsonObjectRequest(Request.Method.POST, requestUrl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        pDialog.dismiss();
                        Logger.log("in on responce ==>" + response);
                        if (response != null) {
                            // Any status other than "1" only closes the dialog, with no message
                            // and no change to the stored user.
                            String status = response.optString("status");
                            String encodeduser = null;
                            try {
                                // A missing encodeuser leaves encodeduser null, and that null
                                // becomes the saved token in setToken further down.
                                encodeduser = response.getString("encodeuser");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (status.equals("1")) {
                                JSONObject obj = null;
                                try {
                                    // Each key is read in its own try, so a missing key only
                                    // leaves that one value null while the rest are still read.
                                    obj = response.getJSONObject("userData");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String id = null;
                                try {
                                    id = obj.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String name = null;
                                try {
                                    name = obj.getString("name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The "city" key is read here into fetchedCity and again
                                    // further down as cityCode, which is stored as the location
                                    // code.
                                    fetchedCity = obj.getString("city");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    obj.getString("country");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String company = null;
                                try {
                                    company = obj.getString("userCompany");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String aboutYourSelf = null;
                                try {
                                    aboutYourSelf = obj.getString("about");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String profilePicture = null;
                                try {
                                    profilePicture = obj.getString("profilepicture");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String designation = null;
                                try {
                                    designation = obj.getString("designation");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String city = null;
                                try {
                                    city = obj.getString("cityName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String country = null;
                                try {
                                    country = obj.getString("countryName");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String phone = null;
                                try {
                                    phone = obj.getString("phone");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String cityCode = null;
                                try {
                                    cityCode = obj.getString("city");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String countryCode = null;
                                try {
                                    countryCode = obj.getString("country");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String email = null;
                                try {
                                    email = obj.getString("email");
                                } catch (JSONException e) {

                                }

                                // The stored user is updated from the response, so the fields not
                                // set here (event, token, role, place id) are carried over.
                                User user_det = AppController.getInstance().loadUser();


                                user_det.setUserId(id);
                                user_det.setEmail(email);
                                user_det.setName(name);
                                user_det.setCityName(city);
                                user_det.setCountryName(country);
                                user_det.setLocationCode(cityCode);
                                user_det.setCountryCode(countryCode);
                                user_det.setCompany(company);
                                user_det.setDesignation(designation);
                                // This token is replaced a few lines later by encodeduser from the
                                // response, which is the value that ends up saved.
                                user_det.setToken(user.getToken());
                                user_det.setLoginType(user.getLoginType());
                                user_det.setLoginSource(user.getLoginSource());
                                user_det.setPhone(phone);
                                if (profilePicture != null && profilePicture.contains("graph.facebook.com")) {
                                    profilePicture = profilePicture.replace("http://", "https://");
                                }
                                user_det.setProfilePicture(profilePicture);
                                user_det.setToken(encodeduser);
                                user_det.setAbout(aboutYourSelf);

                                AppController.getInstance().saveUser(user_det);
                                // Push tags record the user id, a logged-in flag set to true, the
                                // app version read in onCreateView, and the package name. Each put
                                // has its own try, so one failure does not block the others.
                                JSONObject onesignalTags = new JSONObject();
                                try{
                                    onesignalTags.put("user_id", id);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try{
                                    onesignalTags.put("login_value", true);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try{
                                    onesignalTags.put("version_num", versionName);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try{
                                    onesignalTags.put("package_name",AppController.getInstance().resolvePackageName("abc"));
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                                OneSignal.sendTags(onesignalTags);


                                // populateForm reloads the just-saved user, so the form shows the
                                // refreshed values and userRole and placeId are set again.
                                populateForm();
                                Toast.makeText(getActivity(), "Profile Refreshed", Toast.LENGTH_LONG).show();
                            }


                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed refresh the dialog is closed silently, and the form keeps the stored
                // values.
                pDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", userAgent);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjreq);
    }

    private void populateForm() {
        if (user != null) {

            // The user is always reloaded from AppController, so edits not yet saved are dropped
            // from the form.
            user = AppController.getInstance().loadUser();
            if (StringUtils.isNotEmptyText(user.getName())) {
                nameInput.setText(user.getName());
            }
            String city = user.getCityName();
            String country = user.getCountryName();
            if (city != null && !city.isEmpty()) {
                if (country != null) {
                    Log.d("It is in if looc", city);
                    locationInput.setText(city + ", " + country);
                } else
                    locationInput.setText(city);
            } else if (country != null) {
                locationInput.setText(country);
            } else
                locationInput.setText("");

            if (user.getEmail() != null) {
                emailInput.setText(user.getEmail());
            } else {
                emailInput.setFocusable(true);

            }
            userRole = user.getUserRole();

            // A literal text "null" is treated like a missing value, so the field keeps its
            // current text instead of showing the word.
            if (user.getAbout() != null && !user.getAbout().equals("null")) {
                aboutInput.setText(user.getAbout());
            }

            if (user.getCompany() != null && !user.getCompany().equals("null")) {
                companyInput.setText(user.getCompany());
            }
            if (user.getDesignation() != null && !user.getDesignation().equals("null")) {
                designationInput.setText(user.getDesignation());
            }
            // strip the country code prefix from the stored phone number
            if (user.getPhone() != null && !user.getPhone().equals("null")) {


                // Everything up to and including the first hyphen is dropped. For example,
                // "91-9876543210" shows as "9876543210", and a number without a hyphen shows
                // unchanged.
                if (user.getPhone().contains("-")) {
                    mobileInput.setText(user.getPhone().substring(user.getPhone().indexOf("-") + 1));
                } else {
                    mobileInput.setText(user.getPhone());
                }
            } else {
                mobileInput.setText("");
            }



            placeId = user.getPlaceId();
            cityName = user.getCityName();
            locationCode = user.getLocationCode();
            Log.d("locationid",placeId+locationCode+user.getPhone());

            countryName= user.getCountryName();
            // With a usable place id this rewrites the location text set above. It uses
            // "city,country" with no space when locationCode is present, and the city alone
            // otherwise. Without a place id, a present locationCode and an empty city show just
            // the country.
            if (placeId != null && !placeId.equals("null")) {
                if (locationCode != null) {
                    locationInput.setText(cityName + "," + countryName);
                } else {
                    locationInput.setText(cityName);
                }

            } else if (locationCode != null && StringUtils.isEmptyText(cityName)) {
                locationInput.setText(countryName);
            }
            // The picture is loaded only when its URL is non-empty. It is resized to 100x100 and
            // cropped to a circle, and a failed load only logs.
            if (StringUtils.isNotEmptyText(user.getProfilePicture()))
            Picasso.with(getContext()).load(user.getProfilePicture()).transform(new CircleTransform()).resize(100,100).into(profileImage, new Callback() {
                @Override
                public void onSuccess() {
                    Log.d("imageloaded","true");
                }

                @Override
                public void onError() {
                    Log.d("imageloaded","true");

                }
            });


        }


    }

    @Override
    public void onResume() {

        // Reports the screen as the resolved package name followed by ",Edit Profile" before the
        // superclass resumes the fragment.
        AppController.getInstance().trackScreen(
                AppController.getInstance().resolvePackageName("abc")
                        + "," + "Edit Profile");

        super.onResume();
    }


    private void uploadImage() {
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setTitle("Please wait");
        progress.setMessage("Uploading Image...");
        progress.show();
        progress.setCancelable(false);

        // The action is appended straight after authQuery. The parts sent are the image file, the
        // key, the euser flag set to "1" and the encoded user.
        String updatePictureUrl = AppConfig.baseUrl + "index.php/v2/auth/" + authQuery + "&action=photo_upload";
        MultipartEntity multipartEntity = new MultipartEntity();
        try {
            // An exception while adding parts is only printed, and the request is still built and
            // sent with the parts that were added.
            multipartEntity.addPart("image", new FileBody(imageFile));
            multipartEntity.addPart("key", new StringBody(getString(R.string.api_key)));
            multipartEntity.addPart("euser", new StringBody("1"));
            multipartEntity.addPart("user", new StringBody("encode_" + user.getUserId() + "_" + user.getToken()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        Volley.newRequestQueue(getContext());

        MultipartRequest request = new MultipartRequest(updatePictureUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.cancel();
                Log.d("post image error", error.toString());

            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                progress.cancel();
                String responseString = response.toString();

                try {
                    JSONObject json = new JSONObject(responseString);
                    // On status "1" only the returned picture URL is written to the user before
                    // saving it. Any other status shows a short failure snackbar, and a body that
                    // is not JSON is only printed.
                    if (json.getString("status").equals("1")) {
                        try {
                            JSONObject obj = json.getJSONObject("userData");
                            String imageDataPic = obj.getString("profilepicture");
                            System.out.println("response after updating picture" + responseString + imageDataPic);
                            user.setProfilePicture(imageDataPic);
                            AppController.getInstance().saveUser(user);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("USER_LOGGED_IN", true);
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar.make(coordinatorLayout, "Failed to upload Image", Snackbar.LENGTH_SHORT).show();


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                System.out.println("post image success" + response);

            }
        }, multipartEntity);

        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Prints the request code and the first grant result, or an empty string when the user
        // dismissed the prompt and no results came back.
        System.out.println("Result permission"+requestCode+(grantResults.length > 0 ? grantResults[0] : ""));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)

        {
            case 1:

                // When permission code 1 is granted, the chain continues: code 4 is checked next,
                // and the chooser opens only once both are held.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {


                    if (PermissionHelper.hasPermission(getActivity(), 4)) {
                        ImageChooser.showChooser(getActivity());
                    } else {
                        //If not ask for permission


                        PermissionHelper.requestPermission(4, getActivity());
                    }
                }

                break;
            case 4:

                // Granting code 4 does nothing further, so the chooser opens only on the next tap
                // of the profile image.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                }

                break;
            default:
                break;

        }
    }

    /** Signs the user out: clears the stored login and opens the sign-in screen as the only screen. */
    public static void signOut(FragmentActivity activity) {
        // Static, so it works from any FragmentActivity without a fragment instance. It clears the
        // stored login first, then sends a login_value of false to the push service.
        AppController.getInstance().logout();
        JSONObject onesignalTags = new JSONObject();
        try{
            onesignalTags.put("login_value", false);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        OneSignal.sendTags(onesignalTags);

        // The islogout flag goes to the default shared preferences, not to the "defualt preferece"
        // file used for USER_LOGGED_IN.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor ed = mPrefs.edit();
        ed.putBoolean("islogout", true);
        ed.commit();
        // Starting  Main Activity
        Intent next = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings MainActivity forward, and finishAffinity then closes this
        // activity and the ones below it in the same task.
        next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(next);
        // Closing all the Activities
        activity.finishAffinity();
    }
}
