/*
 * Shows and submits the user's profile form. On creation it hides the activity's toolbar and
 * bottom tabs, locks the drawer closed, and fills the inputs from the stored User through
 * populateFields. Submitting runs validateForm, then saveProfile copies the trimmed inputs into
 * that User and starts a chain of Volley requests: uploadImage first if a new picture was chosen,
 * then updateDetails, then attendEvent, each started from the previous one's response listener. A
 * picked or captured photo enters the chain through onActivityResult, which saves it to a file and
 * sets the is_image_changed flag that saveProfile reads. All steps share the user, the preferences
 * and the progress dialog.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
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
import com.baseActivity.BaseActivity;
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
 * Must be hosted by MainActivity: onCreateView casts getActivity() to MainActivity to lock its
 * drawer, so any other host activity throws ClassCastException there.
 */
public class EditProfileFragment extends Fragment {
    /**
     * Profile being edited. It is loaded from AppController, updated in memory by saveProfile, and
     * given the server's new token, id and picture in updateDetails before being saved back.
     */
    private User user;
    /**
     * Private preferences file where updateDetails sets USER_LOGGED_IN. It is a different file
     * from the default preferences that the logout button writes islogout to.
     */
    private SharedPreferences preferences;
    private CoordinatorLayout coordinatorLayout;
    /**
     * User-Agent header value for the designation and profile-update requests, set once in
     * onCreateView.
     */
    private String userAgent;
    private EditText nameInput, emailInput, mobileInput, aboutInput, companyInput, locationField;
    private Button submitButton, logoutButton;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ProgressDialog progressDialog;
    /**
     * locationCode, placeId, city and country hold the location last loaded by populateFields or
     * chosen from the suggestions. saveProfile copies placeId and locationCode into the user, but
     * takes the city and country it stores from the text field instead.
     */
    protected String locationCode;
    protected String placeId;
    protected String country = null;
    protected String city = null;
    private LocationManager locationManager;
    /**
     * JPEG bytes of a gallery pick, set only in the gallery branch of onActivityResult.
     */
    private byte[] imageBytes = null;
    /**
     * The same list object is given to each designation adapter and is emptied and refilled in
     * place by loadDesignations' response listener.
     */
    private ArrayList<Contact> designationList;
    private AutoCompleteTextView autoCompleteTextView, locationView;

    private String logMessage = "";
    private String userCity = null, userCountry = null;
    /**
     * Rebuilt on every isValidEmail call and kept only in these fields.
     */
    private Pattern pattern;
    private Matcher matcher;
    private String authSuffix, authQuery;
    private ImageView profileImage;
    /**
     * Role read from the stored user in populateFields and written back unchanged in saveProfile.
     */
    private Integer userType;
    /**
     * Query strings of the latest update and attend requests, kept only in these fields.
     */
    String editProfileQuery;
    String appVersion;
    private File imageFile;
    /**
     * Static, so its value is shared by every instance of this fragment. saveProfile reads it to
     * choose between uploading the picture first or sending the details directly.
     */
    private static int is_image_changed = 0;
    /**
     * Field name and reason from the latest invalidData entry handled in attendEvent.
     */
    String invalidReason, invalidField;
    /**
     * Holds the compressed JPEG of the latest picked or captured picture.
     */
    private ByteArrayOutputStream stream1;
    String attendQuery;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile, container, false);
        // Resizing the window for the soft keyboard keeps the lower inputs and the submit button
        // reachable while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ((MainActivity) getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The activity's own toolbar and bottom tabs are hidden while the form is shown. The
        // toolbar field is later reassigned to the toolbar found in this fragment's layout.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabBottom);
        if (toolbar.getVisibility() == View.VISIBLE)
            toolbar.setVisibility(View.GONE);
        if (tabLayout.getVisibility() == View.VISIBLE)
            tabLayout.setVisibility(View.GONE);
        user = AppController.getInstance().loadUser();
        // Reset on each creation so that a picture picked in an earlier visit does not trigger an
        // upload.
        is_image_changed = 0;

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please Wait...");
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        preferences = getActivity().getSharedPreferences("defualt preferece", Context.MODE_PRIVATE);
        // authQuery is appended to the designation and photo-upload URLs, and authSuffix to the
        // details-update URL. All three values come from AppController.
        authQuery = AppController.getInstance().buildQueryString("abc");
        authSuffix = AppController.getInstance().buildParamString("abc");
        userAgent = AppController.getInstance().buildUserAgent("abc");

        submitButton = (Button) view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        profileImage = (ImageView) view.findViewById(R.id.profileEditImage);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        designationList = new ArrayList<>();

        // Shown on every creation of the view, whether or not the stored profile is already
        // complete.
        Snackbar.make(coordinatorLayout, "Please complete your profile", Snackbar.LENGTH_LONG).show();
        autoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.actv_designation);
        locationView = (AutoCompleteTextView) view.findViewById(R.id.actv_loaction);
        appVersion = AppController.getInstance().getAppVersion("abc");
        // Each time the location box gains focus while online, a new AutoCompleteAdapter2 replaces
        // the old one. Offline, a snackbar offers to turn mobile data on instead.
        locationView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View editTextView, boolean hasFocus) {
                if (hasFocus) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        locationView.setAdapter(new AutoCompleteAdapter2(getContext()));
                    } else {

                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("TURN ON", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // The "TURN ON" action asks for mobile data to be
                                            // enabled.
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
        // Repeats the focus logic on each finger lift, because a box that already has focus gets
        // no new focus event when tapped again.
        locationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        locationView.setAdapter(new AutoCompleteAdapter2(getContext()));
                    } else {

                        Snackbar snackbar = Snackbar
                                .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("TURN ON", new View.OnClickListener() {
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
                // Returning false leaves the touch unconsumed, so the box still places the cursor
                // and opens the keyboard as usual.
                return false;
            }
        });
        // Starts a designation fetch and then binds an adapter to designationList at once. The
        // list is refilled only when the response arrives, so the entries shown right after focus
        // are those left by the previous fetch, or none.
        autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View editTextView, boolean hasFocus) {
                if (hasFocus) {
                    loadDesignations();
                    autoCompleteTextView.setAdapter(new AutoCompleteAdapter(getContext(), designationList));
                }


            }
        });

        // Picking a suggestion stores its description as city and its place id, while locationCode
        // keeps its earlier value. The box shows the full description, which saveProfile later
        // splits on commas.
        locationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Place place = ((Place) parent.getItemAtPosition(position));
                city = place.getDescription();
                locationView.setText(city);
                placeId = place.getPlaceId();
                Log.d("qwertyu", "====  onitem  " + logMessage);
            }
        });


        nameInput = (EditText) view.findViewById(R.id.user_name);
        emailInput = (EditText) view.findViewById(R.id.user_email);
        companyInput = (EditText) view.findViewById(R.id.user_company);
        locationField = (EditText) view.findViewById(R.id.actv_loaction);
        // Logs out through AppController, sends OneSignal a login_value tag of false, and records
        // islogout in the default preferences before restarting MainActivity.
        logoutButton = (Button) view.findViewById(R.id.hjd);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().logout();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("login_value", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OneSignal.sendTags(jsonObject);
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                prefs.putBoolean("islogout", true);
                // commit writes synchronously, so the flag is stored before the activity restarts.
                prefs.commit();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finishAffinity closes every activity of the task's affinity, not just the host,
                // so Back cannot return to this form.
                getActivity().finishAffinity();
            }
        });
        mobileInput = (EditText) view.findViewById(R.id.user_mobile_number);
        aboutInput = (EditText) view.findViewById(R.id.user_about_edit);
        // Fills the name and location from the stored user after populateFields has run. The
        // populateFields call at the end of this method runs again and decides the final location
        // text.
        if (user != null) {
            user = AppController.getInstance().loadUser();
            populateFields();
            userCity = user.getCityName();
            userCountry = user.getCountryName();

            if (com.utils.StringUtils.isNotEmptyText(user.getName())) {
                nameInput.setText(user.getName());
            } else {
                nameInput.setText("");
            }

            // City and country give 'City, Country'. Only one of them gives just that one, and
            // neither gives an empty box.
            if (userCity != null && !userCity.isEmpty()) {
                if ((userCountry) != null) {
                    Log.d("It is in if looc", userCity);
                    locationView.setText(userCity + ", " + userCountry);
                } else {
                    locationView.setText(userCity);
                }

            } else if ((userCountry) != null) {
                locationView.setText(userCountry);

            } else
                locationView.setText("");

            Log.i("Mydata", "Mydata ===== " + user.getProfilePicture());

        }

        // Below API 23 only permission 4 is checked. From API 23 on, pickImage checks 1 and then 4
        // before showing the chooser, and onRequestPermissionsResult resumes that chain after a
        // grant.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    if (PermissionHelper.hasPermission(getActivity(), 4)) {
                        ImageChooser.showChooser(getActivity());
                    } else {

                        PermissionHelper.requestPermission(4, getActivity());
                    }
                } else {
                    pickImage();
                }

            }
        });
        user.getUserId();
        // Second pass over the inputs. Its place-id logic can overwrite the location set above,
        // for example with 'City,Country' with no space when a place id and location code are
        // stored.
        populateFields();


        return view;

    }

    /**
     * Fetches designation.json and replaces the list's contents with one Contact per entry, built
     * from 'text' and 'code'. An entry missing either key is skipped by the catch while the other
     * entries still load.
     */
    private List<Contact> loadDesignations() {
        Log.d("indesigautocomplete", "true");
        String url = AppConfig.designationUrl + "json/designation.json" + authQuery;
        JsonArrayRequest designationRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // removeAll with the list itself as argument empties it, so each response
                        // replaces the old entries instead of adding to them.
                        designationList.removeAll(designationList);

                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject object = (JSONObject) response.get(i);
                                String name = object.getString("text");
                                String code = object.getString("code");
                                designationList.add(new Contact(name, code));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("designationsuggestions", response.toString());

                    }
                }, new Response.ErrorListener() {
            // Errors are ignored, and the list keeps its previous contents.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", userAgent);

                return params;
            }

        };
        Log.d("suggestionlist", designationList.toString());
        AppController.getInstance().addToRequestQueue(designationRequest);
        // Returns before the request has finished. The one caller ignores this value and reads the
        // field through the adapter instead.
        return designationList;
    }


    /**
     * When offline, nothing is validated or sent. The snackbar's TURN ON action tries to enable
     * mobile data, and the user must then tap submit again.
     */
    public void submitForm() {
        boolean isNetworkAvailable = isNetworkAvailable();

        if (isNetworkAvailable) {

            if (validateForm()) {
                saveProfile();

            }
        } else {
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                    .setAction("TURN ON", new View.OnClickListener() {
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
     * Reads the ConnectivityManager's private 'mService' field by reflection and calls
     * setMobileDataEnabled(boolean) on the object it holds. Any lookup or invocation failure
     * surfaces as a checked exception, which every caller here catches and prints.
     */
    private void toggleMobileData(Context context, boolean enabled) throws ClassNotFoundException, NoSuchFieldException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final Class conmanClass = Class.forName(conman.getClass().getName());
        final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
        iConnectivityManagerField.setAccessible(true);
        final Object iConnectivityManager = iConnectivityManagerField.get(conman);
        final Class iConnectivityManagerClass =
                Class.forName(iConnectivityManager.getClass().getName());
        final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
        setMobileDataEnabledMethod.setAccessible(true);
        setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
    }

    /**
     * Unlike the logout button handler, this leaves OneSignal tags and the islogout preference
     * untouched and finishes only the host activity.
     */
    private void logout(View view) {
        AppController.getInstance().logout();

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Checks the fields in a fixed order: location, name, email, company, designation, then
     * mobile. It stops at the first failing field and focuses it, and most branches also show an
     * error on that field and clear the marks on some other fields.
     */
    private boolean validateForm() {
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String company = companyInput.getText().toString();
        String designation = autoCompleteTextView.getText().toString();
        // Location must be at least 5 characters long and contain a comma: 'Pune' fails and 'Pune,
        // India' passes. The untrimmed text is tested, so leading or trailing spaces count toward
        // the length.
        if (locationView.getText().toString().length() < 5 || !locationView.getText().toString().contains(",")) {

            nameInput.setError(null);
            autoCompleteTextView.setError(null);
            companyInput.setError(null);
            locationView.requestFocus();
            locationView.setError("Please Enter Your City,Country");
            return false;
        }
        String about = aboutInput.getText().toString();
        name = name.trim();
        email = email.trim();
        company = company.trim();

        designation = designation.trim();
        about = about.trim();


        // The untrimmed text must be non-empty, and the trimmed name is also passed to
        // StringUtils.isEmptyText.
        if (nameInput.getText().toString().length() == 0 || StringUtils.isEmptyText(name)) {

            nameInput.requestFocus();
            autoCompleteTextView.setError(null);
            companyInput.setError(null);
            nameInput.setError("Please enter your Name");
            return false;

        }
        // For a bad email only the focus moves; no error text is set on the field.
        if (!isValidEmail(email)) {

            emailInput.requestFocus();
            return false;
        }

        // Company and designation are checked after trimming, so a value of only spaces fails.
        if (company.length() == 0 || company.equals("")) {

            companyInput.requestFocus();
            nameInput.setError(null);
            autoCompleteTextView.setError(null);
            companyInput.setError("Please enter your Company");

            return false;

        }
        if (designation.length() == 0 || designation.equals("")) {

            autoCompleteTextView.requestFocus();
            nameInput.setError(null);
            companyInput.setError(null);
            autoCompleteTextView.setError("Please enter your Designation");

            return false;
        } else if (!mobileInput.getText().toString().matches("[0-9]+") || mobileInput.getText().toString().length() <= 5 || mobileInput.getText().toString().length() >= 17) {

            // Mobile must be digits only and 6 to 16 characters long. '98765' fails on length,
            // '+919876543210' fails on the plus sign, and '9876543210' passes.
            mobileInput.requestFocus();
            nameInput.setError(null);
            autoCompleteTextView.setError(null);
            companyInput.setError(null);
            mobileInput.setError("Please enter valid mobile number");

            return false;
        } else {
            return true;
        }

    }

    /**
     * Copies the trimmed form values into the shared user object without storing it. The stored
     * copy is replaced only in updateDetails, once the server replies.
     */
    private void saveProfile() {
        String email = emailInput.getText().toString();
        String name = nameInput.getText().toString();
        String company = companyInput.getText().toString();
        String designation = autoCompleteTextView.getText().toString();
        String locationParts[] = locationView.getText().toString().split(",");
        // The first comma-separated part is the city and the last the country, as the field and
        // a chosen suggestion ("Pune, Maharashtra, India") show them. No country part gives "".
        String location_city = locationParts[0];
        String location_country = locationParts.length > 1 ? locationParts[locationParts.length - 1] : "";
        String mobile = mobileInput.getText().toString();
        String about = aboutInput.getText().toString();

        name = name.trim();
        email = email.trim();
        company = company.trim();
        designation = designation.trim();
        location_city = location_city.trim();
        String phone = mobile.trim();
        location_country = location_country.trim();
        about = about.trim();
        // The form has no extension input, so phone_ext is always set to an empty string.
        String phone_ext = "";
        Log.d("details", email + name + company + designation + about + locationCode + placeId + user.getUserId());
        user.setName(name);
        user.setAbout(about);
        user.setCompany(company);
        user.setDesignation(designation);
        user.setCityName(location_city);
        user.setCountryName(location_country);
        user.setPhoneExt(phone_ext);
        user.setPlaceId(placeId);
        user.setLocationCode(locationCode);
        user.setPhone(phone);
        user.setUserRole(userType);
        // is_image_changed is set when a photo is picked and reset when the view is created.
        if (is_image_changed == 1) {
            // uploadImage calls updateDetails itself once the server reports status '1', so in
            // this path the details are sent after the picture.
            uploadImage();
        } else {
            updateDetails();
        }


    }

    /**
     * Posts the user's details and, on a reply, copies the returned token, id and picture into
     * user, saves it, sets USER_LOGGED_IN and goes on to attendEvent. The progress dialog shown
     * here stays up until attendEvent's reply arrives or this request fails.
     */
    private void updateDetails() {
        editProfileQuery = "?Screen=Edit_Profile&User_id=" + user.getUserId() + "&action=Update_Details" + authSuffix;
        String URL = AppConfig.baseUrl + "index.php/v2/auth/" + editProfileQuery;
        progressDialog.show();
        // Not cancelable, so the dialog cannot be dismissed while the chain is running.
        progressDialog.setCancelable(false);
        Map<String, String> params = new HashMap<String, String>();

        params.put("key", getString(R.string.api_key));
        params.put("source", getString(R.string.api_user) + getString(R.string.app_id));
        params.put("meinfo", "MEINFO_SECRET");
        // Joins 'encode_', the user id and the token with underscores. attendEvent and uploadImage
        // build the same value.
        params.put("user", "encode_" + user.getUserId() + "_" + user.getToken());
        params.put("phone", user.getPhone());
        params.put("name", user.getName());
        params.put("euser", "1");
        params.put("place_id", user.getPlaceId());
        params.put("company", user.getCompany());
        params.put("designation", user.getDesignation());
        params.put("about", user.getAbout());


        Log.i("Mydata", "Mydata ==== " + params.get("country") + params.get("city") + params.get("company") + URL);


        if (this.imageBytes != null && is_image_changed == 1) {
            DataOutputStream dos = new DataOutputStream(stream1);
            Log.d("dos", dos.toString());
        }


        JsonObjectRequest newRequest = new JsonObjectRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Logger.debug("in on responce ==>" + response);
                JSONObject userData = null;
                try {
                    // Fields are read in order, so a missing key skips the rest. Whatever was set
                    // before that point is kept.
                    userData = response.getJSONObject("userData");
                    user.setToken(response.getString("encodeuser"));
                    String useride = userData.getString("id");
                    user.setUserId(useride);
                    user.setProfilePicture(userData.getString("profilepicture"));

                    if (user.getUserRole() != 0 && user.getUserRole() != 1 && user.getUserRole() != 3) {
                        user.setProfilePicture(userData.getString("profilepicture"));
                    }

                    Logger.debug("in on response user Id  ==>" + useride + response.getString("encodeuser"));
                } catch (JSONException e) {
                    Logger.debug("in on response exception  ==>" + e.getMessage());
                }
                // Runs even when the parsing above threw, since the catch only logs. The user is
                // saved with whichever fields were updated.
                AppController.getInstance().saveUser(user);
                SharedPreferences.Editor prefsEditor = preferences.edit();
                prefsEditor.putBoolean("USER_LOGGED_IN", true);
                prefsEditor.commit();

                // Called from every response this request receives, so the attend request always
                // follows a details update.
                attendEvent();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // RETRY reruns the whole submit path, validation included, with the current field
                // values.
                progressDialog.dismiss();
                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, "Could not update details", Snackbar.LENGTH_LONG)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (isNetworkAvailable()) {
                                        if (validateForm()) saveProfile();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", userAgent);

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(newRequest);
    }


    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    /**
     * Validate Email with regular expression
     *
     * @param email
     * @return true for Valid Email and false for Invalid Email
     */
    private boolean isValidEmail(String email) {
        if (email.length() < 0) {
            return false;
        }
        pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$",
                Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    // 1016: photo taken with the camera, 1017: picture picked from the gallery
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("activity", "onactivityresult");
        Bitmap bm = null;
        // Camera result: the bitmap in the 'data' extra is written to a timestamped file that
        // uploadImage sends, and a bitmap from ImageUtils is compressed into stream1.
        if (requestCode == 1016 && resultCode == Activity.RESULT_OK) {
            is_image_changed = 1;
            try {
                // The name is 'IMG_' plus the local time formatted as yyyyMMdd_HHmmss, with no
                // extension. saveBitmap replaces any file that already has this name.
                String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

                this.imageFile = saveBitmap((Bitmap) intent.getExtras().getParcelable("data"), imageFileName);

                bm = ImageUtils.getCameraBitmap(intent, profileImage, getContext());
                this.stream1 = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream1);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        // Gallery result: the picture's file path is read from the MediaStore DATA column, then
        // decoded small and saved as the upload file.
        if (requestCode == 1017 && resultCode == Activity.RESULT_OK) {
            is_image_changed = 1;
            try {
                String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                Uri selectedImageUri = intent.getData();
                String[] projection = {MediaStore.MediaColumns.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null, null,
                        null);
                // Expects the query to return a row with a path. Otherwise a later step throws
                // into the catch below, and imageFile keeps its previous value.
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(projection[0]);
                String filePath = cursor.getString(column_index);
                cursor.close();
                File imgFile = new File(filePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 8 decodes at one eighth of each dimension, and the result is then
                // stretched to 200 by 200 without keeping the aspect ratio. For example, a 4000 by
                // 3000 photo decodes to 500 by 375 and then becomes 200 by 200.
                options.inSampleSize = 8;
                Bitmap scaled = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options), 200, 200, true);

                this.imageFile = saveBitmap(scaled, "IMG_" + imageFileName);

                bm = ImageUtils.getGalleryBitmap(intent, profileImage, getContext());
                this.stream1 = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                this.imageBytes = this.stream1.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the eventapp folder in external storage,
     * creating the folder if needed and deleting any file with the same name first. The File is
     * returned even if writing failed, because errors are only printed.
     */
    private File saveBitmap(Bitmap bitmap, String bitmapname) {

        if (!(new File(Environment.getExternalStorageDirectory() + "/eventapp")).exists()) {

            File appDirectory = new File(Environment.getExternalStorageDirectory() + "/eventapp");
            appDirectory.mkdirs();

        }
        File destination = new File(
                new File(Environment.getExternalStorageDirectory() + "/eventapp"), bitmapname);
        if (destination.exists())
            destination.delete();
        try {
            FileOutputStream out = new FileOutputStream(destination);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return destination;
    }


    /**
     * Reloads the user from AppController and fills every input. A stored string 'null' for about,
     * company or designation is treated like a missing value and leaves that box unchanged; for
     * phone it clears the box.
     */
    private void populateFields() {


        if (user != null) {
            user = AppController.getInstance().loadUser();
            if (com.utils.StringUtils.isNotEmptyText(user.getName())) {
                nameInput.setText(user.getName());
            } else {
                nameInput.setText("");
            }
            String savedCity = user.getCityName();
            String savedCountry = user.getCountryName();
            if (savedCity != null && !savedCity.isEmpty()) {
                if ((savedCountry) != null) {
                    Log.d("It is in if looc", savedCity);
                    locationView.setText(savedCity + ", " + savedCountry);
                } else {
                    locationView.setText(savedCity);
                }

            } else if ((savedCountry) != null) {
                locationView.setText(savedCountry);

            } else
                locationView.setText("");


            if (user.getEmail() != null)
                emailInput.setText(user.getEmail());
            else
                emailInput.setFocusable(true);

            userType = user.getUserRole();
            if (user.getAbout() != null && !user.getAbout().equals("null")) {

                aboutInput.setText(user.getAbout());
            }
            if (user.getCompany() != null && !user.getCompany().equals("null")) {
                companyInput.setText(user.getCompany());
            }
            if (user.getDesignation() != null && !user.getDesignation().equals("null")) {
                autoCompleteTextView.setText(user.getDesignation());

            }
            // Only the text after the first dash is shown, so '91-9876543210' appears as
            // '9876543210'.
            if (user.getPhone() != null && !user.getPhone().equals("null")) {
                if (user.getPhone().contains("-")) {
                    int delimAt = user.getPhone().indexOf("-");
                    mobileInput.setText(user.getPhone().substring(delimAt + 1));
                } else
                    mobileInput.setText(user.getPhone());
            } else
                mobileInput.setText("");
            placeId = user.getPlaceId();
            city = user.getCityName();
            locationCode = user.getLocationCode();

            Log.d("locationid", placeId + locationCode + user.getPhone());
            country = user.getCountryName();

            // A stored place id overrides the location text set above: with a location code the
            // box shows city + ',' + country with no space, and without one just the city. With
            // only a location code, the box shows the country.
            if (placeId != null && (!placeId.equals("null"))) {
                if (locationCode != null) {

                    locationView.setText(city + "," + country);
                } else {

                    locationView.setText(city);
                }

            } else if (locationCode != null) {
                locationView.setText(country);
            }
            // The picture is made round and resized to 100 by 100. Both callbacks only log.
            if (StringUtils.isNotEmptyText(user.getProfilePicture()))
            Picasso.with(getContext()).load(user.getProfilePicture()).transform(new CircleTransform())
                    .resize(100, 100)
                    .into(profileImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d("imageloaded", "true");
                        }

                        @Override
                        public void onError() {
                            Log.d("imageloaded", "true");
                        }
                    });


        }

    }

    /**
     * Requests permission 1 first and then 4, one at a time, and opens the chooser only when both
     * are held. Each answer arrives in onRequestPermissionsResult, which continues the same chain.
     */
    private void pickImage() {
        if (PermissionHelper.hasPermission(getActivity(), 1)) {
            if (PermissionHelper.hasPermission(getActivity(), 4)) {
                ImageChooser.showChooser(getActivity());
            } else {
                PermissionHelper.requestPermission(4, getActivity());

            }
        } else {
            PermissionHelper.requestPermission(1, getActivity());
        }
    }


    @Override
    public void onResume() {
        // Records the screen as the resolved package name followed by ',Complete Profile'.
        AppController.getInstance().trackScreen(AppController.getInstance().resolvePackageName("abc") + ",Complete Profile");

        super.onResume();
    }

    /**
     * Marks the user as attending their stored event, using the token just saved by updateDetails.
     * Its reply ends the profile chain and closes the progress dialog.
     */
    private void attendEvent() {
        // The user id, event id and token go in the query string as well as in the body.
        attendQuery = "?Screen=Event_Detail&user_id=" + user.getUserId() + "&event_id=" + user.getEventId() + "&action=attend&c_token=" + user.getToken();
        final String URL = AppConfig.baseUrl + "index.php/v2/auth/" + attendQuery;
        Map<String, String> params = new HashMap<String, String>();

        params.put("user", "encode_" + user.getUserId() + "_" + user.getToken());
        params.put("key", getString(R.string.api_key));
        params.put("meinfo", "MEINFO_SECRET");
        params.put("event_id", user.getEventId());
        params.put("euser", "1");
        params.put("action", "attend");
        params.put("attendFlag", "1");
        params.put("source", getString(R.string.api_user) + getString(R.string.app_id));
        Log.e("It is on post data", URL);

        JsonObjectRequest newRequest = new JsonObjectRequest(Request.Method.POST, URL, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                Logger.debug("in on responce ==>" + response + user.getEventId());

                // Status '1' opens a new MainActivity with tabDataRefresh set to false and
                // finishes this one. Status '0' reports each invalidData entry, and any other
                // status only closes the dialog.
                if (response != null) {
                    String status = response.optString("status");
                    Log.e("Status", status + response);
                    if (status.equals("1")) {
                        Snackbar.make(coordinatorLayout, "You are Attending this event", Snackbar.LENGTH_SHORT).show();
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("tabDataRefresh", false);
                        startActivityForResult(intent, 1121);
                        getActivity().finish();

                    } else if (status.equals("0")) {
                        try {
                            JSONObject error = response.getJSONObject("error");
                            JSONArray invalidData = error.getJSONArray("invalidData");
                            for (int i = 0; i < invalidData.length(); i++) {
                                JSONObject invalidEntry = invalidData.getJSONObject(i);
                                invalidField = invalidEntry.getString("what");
                                invalidReason = invalidEntry.getString("why");
                                // Only city, country and exceed-limit entries produce a message;
                                // other entries are read and passed over. When several entries
                                // match, each one shows its own toast or dialog.
                                if (invalidField.equals("city") || invalidField.equals("country")) {
                                    Toast.makeText(getContext(), "Please complete your profile!! \nTo attend this event you need to complete your profile", Toast.LENGTH_SHORT).show();

                                } else if (invalidField.equals("exceed-limit")) {
                                    new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                                            .setTitle(invalidField)
                                            .setMessage(invalidReason)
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

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                System.out.println("event error" + error);
                Log.e("error---------", error.toString());
                // The error text comes from a newly constructed BaseActivity's getErrorMessage,
                // not from the host activity.
                BaseActivity activity = new BaseActivity();
                activity.getErrorMessage(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Builds the User-Agent anew instead of using the userAgent field, with the same
                // buildUserAgent call.
                params.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(newRequest);

    }

    /**
     * Sends the saved picture file as a multipart POST along with the key, euser and encoded user
     * parts. Status '1' in the JSON reply continues to updateDetails; any other status shows a
     * failure snackbar and ends the chain.
     */
    private void uploadImage() {

        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setTitle("Please wait");
        dialog.show();
        // The URL carries authQuery and the photo_upload action but no user id; the user is
        // identified by the multipart 'user' part.
        final String serviceUrl = AppConfig.baseUrl + "index.php/v2/auth/" + authQuery + "&action=photo_upload";
        MultipartEntity reqEntity = new MultipartEntity();


        // If a part cannot be built, the error is printed and the request is still sent with the
        // parts added so far.
        try {
            reqEntity.addPart("image", new FileBody(this.imageFile));
            reqEntity.addPart("key", new StringBody(getString(R.string.api_key)));
            reqEntity.addPart("euser", new StringBody("1"));
            reqEntity.addPart("user", new StringBody("encode_" + user.getUserId() + "_" + user.getToken()));

        } catch (Exception e) {
            e.printStackTrace();
        }


        Volley.newRequestQueue(getContext());
        MultipartRequest multipartRequest = new MultipartRequest(serviceUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the chain stops: this dialog closes and the details are not
                // sent.
                dialog.cancel();
                Log.d("post image error", error.toString());
            }
        }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                dialog.cancel();
                String json = response.toString();
                try {
                    JSONObject obj = new JSONObject(json);
                    String status = obj.getString("status");
                    if (status.equals("1")) {
                        updateDetails();

                    } else {
                        Snackbar.make(coordinatorLayout, "Failed to upload Image", Snackbar.
                                LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println("post image success" + response);
            }
        }, reqEntity);

        AppController.getInstance().addToRequestQueue(multipartRequest);

    }

    /**
     * Continues the permission chain started by pickImage or the picture's click handler. Granting
     * 1 moves on to checking 4, and granting 4 opens the chooser. A denial stops the chain without
     * any message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println("Result permission" + requestCode + (grantResults.length > 0 ? grantResults[0] : ""));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (PermissionHelper.hasPermission(getActivity(), 4)) {
                        ImageChooser.showChooser(getActivity());
                    } else {
                        PermissionHelper.requestPermission(4, getActivity());

                    }
                }
                return;
            }
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageChooser.showChooser(getActivity());
                }
            }

        }
    }
}
