/*
 * Robolectric tests that drive the app's profile screens against a stub server (EventServer),
 * whose stored users the tests read and change directly to set up state and to check what the app
 * sent. Each test signs in through base-class helpers and then opens one of two forms: the edit
 * form (EditProfileFragment2, reached from the More tab) or the complete-profile form
 * (EditProfileFragment, shown when attending an event that needs a city). It fills views by id,
 * taps Save and waits on a toast, a shown text or the stored user. Private helpers find whichever
 * form has a view, drive the autocomplete popups, and replace the server's "signup" action to
 * control what a profile refresh returns. Some tests call launch() again after a flow to check
 * that the saved state holds on the next start.
 */
package com.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.AppController;
import com.activity.Fragment.EditProfileFragment;
import com.activity.Fragment.EditProfileFragment2;
import com.activity.MainActivity;
import com.app.resources.AppResources.ViewIds;
import com.eventstub.EventServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Issue 11: completing and editing the profile, choosing its photo, and signing out. */
public class ProfileTest extends AppTestCase {

    @Test
    public void editProfileSavesTheDetailsAndTheMoreTabShowsThem() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        // The stored company is changed after sign-in but before the form opens, so the next check
        // proves the form is filled from the server's current record and not from what sign-in
        // returned.
        server.store().find("users", "id", "501").addProperty("company", "Acme Tools Pvt");
        openEditProfile(main);
        assertEquals("Acme Tools Pvt", field(main, R.id.user_company).getText().toString());
        // The location field shows the stored city and country joined by a comma and a space.
        assertEquals("Pune, India", field(main, R.id.actv_loaction).getText().toString());

        field(main, R.id.user_name).setText("Asha R. Rao");
        field(main, R.id.user_company).setText("Rao Robotics");
        field(main, R.id.actv_designation).setText("Head of Product");
        field(main, R.id.user_mobile_number).setText("9811122233");
        field(main, R.id.user_about_edit).setText("Robots for small farms.");
        save(main);

        JsonObject asha = server.store().find("users", "id", "501");
        // Joining the five stored values with '|' checks them in one assertion, so a failure shows
        // every field at once.
        assertEquals("Asha R. Rao|Rao Robotics|Head of Product|9811122233|Robots for small farms.",
                String.join("|", str(asha, "name"), str(asha, "company"), str(asha, "designation"), str(asha, "phone"), str(asha, "about")));
        // The next start: the event list, the event, then the More tab's header.
        MainActivity events = launch();
        tapInRow(events, "Pune Tech Expo", ViewIds.select_event);
        MainActivity again = follow(events, MainActivity.class);
        tapClickable(again, "More");
        waitForText(again, "Asha R. Rao");
        waitForText(again, "Head of Product");
    }

    @Test
    public void theFormRefusesAMissingFieldAndAPlaceNotCityCountry() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        openEditProfile(main);
        // Spaces alone count as an empty answer, since the about field reports the missing-field
        // error for them.
        field(main, R.id.user_about_edit).setText("   ");
        tap(main, "Save");
        assertEquals("Please enter about yourself", String.valueOf(field(main, R.id.user_about_edit).getError()));

        field(main, R.id.user_about_edit).setText("Robots for small farms.");
        // With the about field valid again, Save now reaches the location check, which refuses a
        // city given on its own.
        field(main, R.id.actv_loaction).setText("Pune");
        tap(main, "Save");
        assertEquals("Please Enter Your City,Country", String.valueOf(field(main, R.id.actv_loaction).getError()));
        // After pending work has run, the stored about text is still the seeded one, so neither
        // refused Save changed the server's copy.
        settle();
        assertEquals("Builds tools for makers.", str(server.store().find("users", "id", "501"), "about"));
    }

    @Test
    public void theServersRefusalShowsItsMessageAndRetrySendsAgain() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        openEditProfile(main);
        JsonObject asha = server.store().find("users", "id", "501");
        String token = str(asha, "token");
        // Replacing the stored token makes the server refuse the app's save, so the error text
        // appears and the stored name stays "Asha Rao".
        asha.addProperty("token", "signed-in-elsewhere");
        field(main, R.id.user_name).setText("Asha R. Rao");
        tap(main, "Save");
        waitForText(main, "Please sign in again");
        assertEquals("Asha Rao", str(asha, "name"));

        // Putting the original token back lets RETRY resend the same edit, which then succeeds and
        // changes the name.
        asha.addProperty("token", token);
        tap(main, "RETRY");
        waitUntil("saved", () -> "Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Asha R. Rao", str(asha, "name"));
    }

    @Test
    public void designationSuggestionsComeFromTheDesignationList() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        openEditProfile(main);
        // Typing "pro" shows both list entries that match it, in list order; position 1 is the
        // second, "Project Manager".
        assertEquals(List.of("Product Manager", "Project Manager"), suggest(main, R.id.actv_designation, "pro"));
        pick(main, R.id.actv_designation, 1);
        assertEquals("Project Manager", field(main, R.id.actv_designation).getText().toString());
    }

    @Test
    public void aPickedPlaceSuggestionIsSavedWithItsPlaceId() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        openEditProfile(main);
        // "mum" yields one place; after saving, the store holds its id with the city and country
        // split out, and the locally saved user shows the same pair.
        assertEquals(List.of("Mumbai, Maharashtra, India"), suggest(main, R.id.actv_loaction, "mum"));
        pick(main, R.id.actv_loaction, 0);
        save(main);

        JsonObject asha = server.store().find("users", "id", "501");
        assertEquals("place-mumbai Mumbai India", str(asha, "placeId") + " " + str(asha, "cityName") + " " + str(asha, "countryName"));
        assertEquals("Mumbai, India", AppController.getInstance().loadUser().getCityName() + ", " + AppController.getInstance().loadUser().getCountryName());
    }

    @Test
    public void aRefreshedProfileWithoutAPictureFillsTheForm() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        // The refresh answer is installed before the form opens, so the form shows its userCompany
        // "Rao Robotics" instead of the stored company.
        answerProfileRefreshWith(null);
        openEditProfile(main);
        assertEquals("Rao Robotics", field(main, R.id.user_company).getText().toString());
    }

    @Test
    public void aRefreshedPictureAlreadyOnHttpsIsKeptAsItIs() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        // An https picture address from the refresh comes back from loadUser unchanged.
        answerProfileRefreshWith("https://graph.facebook.com/501/picture");
        openEditProfile(main);
        assertEquals("https://graph.facebook.com/501/picture", AppController.getInstance().loadUser().getProfilePicture());
    }

    /** The profile the server gives back when the edit form asks for it afresh; no picture when null. */
    private void answerProfileRefreshWith(String picture) {
        JsonObject asha = server.store().find("users", "id", "501");
        // The handler copies the listed fields from the stored user on each request, so it answers
        // with what the store holds at that moment; absent fields go out as empty strings through
        // str.
        server.action("signup", request -> {
            JsonObject data = new JsonObject();
            for (String name : new String[] {"id", "name", "email", "phone", "about", "designation", "cityName", "countryName"}) {
                data.addProperty(name, str(asha, name));
            }
            // The company is sent under "userCompany" with a fixed value, unlike the store's
            // "company" key, so a test can tell the refreshed value from the stored one.
            data.addProperty("userCompany", "Rao Robotics");
            if (picture != null) {
                data.addProperty("profilepicture", picture);
            }
            JsonObject answer = new JsonObject();
            // The user goes under "userData", beside a "status" of "1" and the user's token under
            // "encodeuser".
            answer.addProperty("status", "1");
            answer.addProperty("encodeuser", str(asha, "token"));
            answer.add("userData", data);
            return EventServer.Response.json(answer);
        });
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndShown() throws Exception {
        // Storage and camera permissions are granted before any screen asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        openEditProfile(main);
        form(main, EditProfileFragment2.class).getView().findViewById(R.id.profileEditImage).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser is the camera, as the check on the started intent's action
        // confirms.
        chooser.getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // What the camera gives back: the picture as the "data" Bitmap.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        // The result is delivered to the activity as if the camera had returned, with the Bitmap
        // under "data".
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The upload has finished once the locally saved picture address contains "/uploads/".
        waitUntil("the photo uploaded", () -> AppController.getInstance().loadUser().getProfilePicture().contains("/uploads/"));

        String address = AppController.getInstance().loadUser().getProfilePicture();
        // The file name is the text after the last '/'; for an address ending "/uploads/abc.jpg"
        // that gives "abc.jpg", and the store must hold the relative "uploads/abc.jpg".
        String name = address.substring(address.lastIndexOf('/') + 1);
        assertEquals("uploads/" + name, str(server.store().find("users", "id", "501"), "profilePicture"));
        try (InputStream served = new URL(address).openStream()) {
            byte[] jpeg = served.readAllBytes();
            // The served file must be a JPEG: more than 100 bytes, starting with the 0xFF 0xD8
            // start-of-image marker; masking with 0xFF turns the signed bytes into 0 to 255 before
            // comparing.
            assertTrue(jpeg.length > 100 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);
        }
        ImageView photo = main.findViewById(R.id.profileEditImage);
        // The form's image view shows the Bitmap the camera returned.
        assertEquals(picture, ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void attendingWithoutCityOpensTheCompleteProfileFormWhichSavesAndAttends() {
        // Neha signs in without choosing an event; attending one then opens the complete-profile
        // form, prefilled with her name.
        MainActivity events = signIn("neha@example.com", "neha123");
        askToAttend(events);
        assertEquals("Neha Singh", field(events, R.id.user_name).getText().toString());
        completeAndSave(events);

        MainActivity main = follow(events, MainActivity.class);
        waitForText(main, "More");
        JsonObject neha = server.store().find("users", "id", "505");
        assertEquals("Singh Foods Pune India", str(neha, "company") + " " + str(neha, "cityName") + " " + str(neha, "countryName"));
        assertEquals("Pune, India", AppController.getInstance().loadUser().getCityName() + ", " + AppController.getInstance().loadUser().getCountryName());
        // The attendance is checked as JSON text, so the event id must be stored as the quoted
        // string "104".
        assertTrue(neha.getAsJsonArray("attending").toString().contains("\"104\""));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void aPhotoPickedInAFormLeftUnsavedIsNotSentFromTheNextForm() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity first = signIn("neha@example.com", "neha123");
        askToAttend(first);
        // A camera photo is picked in the first form, which is then left without saving.
        form(first, EditProfileFragment.class).getView().findViewById(R.id.profileEditImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(first).getNextStartedActivityForResult().intent;
        shadowOf(first).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));

        // The next start: the form again, saved without a photo.
        MainActivity events = launch();
        askToAttend(events);
        completeAndSave(events);
        waitForText(follow(events, MainActivity.class), "More");
        // Reaching More and finding the stored company shows that the second form's save went
        // through.
        assertEquals("Singh Foods", str(server.store().find("users", "id", "505"), "company"));
    }

    @Test
    public void signingOutReturnsToTheSignInScreenAlsoOnTheNextStart() {
        MainActivity main = signInOnEvent("asha@example.com", "asha123", "Pune Tech Expo");
        openEditProfile(main);
        // Logout finishes this activity and opens a new one at the sign-in screen.
        tap(main, "Logout");
        MainActivity signIn = follow(main, MainActivity.class);
        waitForText(signIn, "Already a member? Sign in");
        assertTrue(main.isFinishing());
        // A fresh launch also shows sign-in, so the signed-in state is cleared, not only the
        // screen.
        waitForText(launch(), "Already a member? Sign in");
    }

    /** Asks to attend the event that needs a code and a city; waits for the complete-profile form. */
    private void askToAttend(MainActivity events) {
        tapInRow(events, "Bengaluru Investor Day", ViewIds.select_event);
        waitForText(events, "Enter Event Code");
        // Bengaluru Investor Day asks for this event code before its form appears.
        type(events, ViewIds.event_code, "9104");
        tap(events, ViewIds.enter);
        // The form counts as shown only once its fragment has a view.
        waitUntil("the complete-profile form", () -> form(events, EditProfileFragment.class) != null);
    }

    /** Fills the complete-profile form's company, designation, mobile and a picked city, and saves. */
    private void completeAndSave(MainActivity events) {
        field(events, R.id.user_company).setText("Singh Foods");
        field(events, R.id.actv_designation).setText("Founder");
        field(events, R.id.user_mobile_number).setText("9822255555");
        // suggest must run before pick: it gives the field focus and waits for the popup that pick
        // chooses from.
        suggest(events, R.id.actv_loaction, "pune");
        pick(events, R.id.actv_loaction, 0);
        tap(events, "Save");
    }

    /** The More tab, then its edit icon; waits until the form is filled from the server. */
    private void openEditProfile(MainActivity main) {
        tapClickable(main, "More");
        tap(main, ViewIds.edit_profile);
        // The "Profile Refreshed" toast marks the fields as filled from the server, so tests read
        // or overwrite them only after it.
        waitUntil("profile refreshed", () -> "Profile Refreshed".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void save(MainActivity main) {
        tap(main, "Save");
        // A save is done only when the success toast appears; a refused save leaves the caller
        // waiting here.
        waitUntil("saved", () -> "Saved Successfully!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into a suggestion field that has the focus; returns the suggestions shown. */
    private List<String> suggest(MainActivity activity, int id, String text) {
        AutoCompleteTextView field = (AutoCompleteTextView) field(activity, id);
        // The screen is shown and its window has the input focus, as on a device.
        root(activity).getViewRootImpl().dispatchAppVisibility(true);
        ((ShadowViewRootImpl) Shadow.extract(root(activity).getViewRootImpl())).callWindowFocusChanged(true);
        // The field must hold the focus, and the posted focus work must run, before typing,
        // because an AutoCompleteTextView opens its popup only for a focused field in a focused
        // window.
        field.requestFocus();
        settle();
        field.setText(text);
        waitUntil("suggestions for " + text, () -> field.isPopupShowing());
        List<String> shown = new ArrayList<>();
        // The adapter holds the filtered list, so its count and items are exactly the suggestions
        // in the popup.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            shown.add(String.valueOf(field.getAdapter().getItem(i)));
        }
        return shown;
    }

    /** Taps the suggestion at the position. */
    private void pick(MainActivity activity, int id, int position) {
        AutoCompleteTextView field = (AutoCompleteTextView) field(activity, id);
        // The row is marked, then performCompletion replaces the text with it and calls the
        // item-click listener; idling the main looper runs the work that listener posts.
        field.setListSelection(position);
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the open profile form. */
    private TextView field(MainActivity activity, int id) {
        // The edit form is tried first, then the complete-profile form; one of them must be open
        // with a view, since getView is called on the result.
        Fragment form = form(activity, EditProfileFragment2.class);
        return (form != null ? form : form(activity, EditProfileFragment.class)).getView().findViewById(id);
    }

    private static Fragment form(MainActivity activity, Class<? extends Fragment> type) {
        // Only fragments that have a view count; the first match in the manager's list is
        // returned, or null when none matches.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private static String str(JsonObject object, String name) {
        // A missing property reads as "", so joins and comparisons work even for fields the store
        // never held.
        return object.has(name) ? object.get(name).getAsString() : "";
    }
}
