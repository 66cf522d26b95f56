/*
 * Asks for and checks four Android runtime permissions, selected by an integer id: 1 for reading
 * external storage, 2 for reading the calendar, 3 for fine location and 4 for the camera.
 * requestPermission either fires the system permission request or, when Android reports that a
 * rationale should be shown, opens a dialog whose ALLOW button leads to the app's system settings
 * page. hasPermission reports whether the permission for an id is granted. The same id is used as
 * the request code, so the activity's permission result callback can tell which permission it
 * answers.
 */
package com.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.event.app.R;

/**
 * use this class for the permission.
 */

public class PermissionHelper {

    /**
     * Does nothing when the permission is already granted or the id is not 1 to 4. The outcome of
     * a system request arrives later in the activity's onRequestPermissionsResult with the id as
     * its request code, not as a return value here.
     */
    public static void requestPermission(int id, final Activity activity) {
        System.out.println("ask for permission" + id);
        // Runtime permissions exist only from Android 6.0 (API 23) on. Below that they are granted
        // at install time, so this method does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (id) {
                case 1:
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Android returns true here when the user has denied the permission before
                        // without choosing not to be asked again. In that case the code shows its
                        // own dialog instead of requesting again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                            builder.setTitle(R.string.no_storage_permission)
                                    .setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                                        // DENY only dismisses the dialog, so the permission stays
                                        // denied and nothing is requested.
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {

                                        }
                                    })
                                    .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {

                                        // ALLOW does not grant anything by itself. It opens the
                                        // app's page in system settings, and the user must turn
                                        // the permission on there.
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The "package" scheme with the app's package name
                                            // makes the settings screen open on this app's details
                                            // rather than a general list.
                                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                            intent.setData(uri);
                                            activity.startActivity(intent);
                                        }
                                    })
                                    .show();
                        } else {
                            // The request code 1 matches this id, so a result with code 1 belongs
                            // to the storage request.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1);
                        }
                    }

                    break;
                // Calendar reading follows the same flow as storage, with request code 2.
                case 2:
                    System.out.println("it is in read calender");
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
                            != PackageManager.PERMISSION_GRANTED) {
                        System.out.println("it is in else");
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CALENDAR)) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                            builder.setTitle(R.string.no_calender_permission)
                                    .setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {

                                        }
                                    })
                                    .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                            intent.setData(uri);
                                            activity.startActivity(intent);
                                        }
                                    })
                                    .show();

                        } else {
                            System.out.println("it is in else else");
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_CALENDAR},
                                    2);
                        }
                    } else {
                        System.out.println("it is in if");
                    }
                    break;
                case 3:
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Unlike storage and calendar, this location dialog cannot be dismissed by
                        // tapping outside or pressing back, so the user must pick DENY or ALLOW.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
                            builder.setTitle(R.string.no_location_permission)
                                    .setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {

                                        }
                                    })
                                    .setPositiveButton("ALLOW", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                            intent.setData(uri);
                                            activity.startActivity(intent);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();

                        } else {
                            // The request code 3 matches the location id.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    3);
                        }
                    }
                    break;
                // The camera case has no rationale branch. It always calls the system request when
                // the permission is missing, even if the user has denied it before.
                case 4:
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            4);
                }
                    break;
            }
        }

    }

    /**
     * Returns if there is permission for given id
     */
    public static boolean hasPermission(Activity activity, int id){
        // Starts as true so that devices below API 23 always report the permission as held,
        // whatever id is passed.
        boolean hasPermission = true;
        // Only on API 23 and above can a check below set the result to false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (id) {
                case 1:
                    if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                    }
                    break;
                case 2:
                    if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
                            != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                    }
                    break;

                case 3:
                    if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                    }
                    break;

                case 4:
                    if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                    }
                    break;
                // An unknown id counts as not granted on API 23 and above. Below API 23 the same
                // id returns true, because this switch is skipped.
                default:
                    hasPermission = false;
                    break;
            }
        }
        // For example, id 3 on an API 23 device where location was never granted returns false.
        // The same call on an API 22 device returns true.
        return hasPermission;
    }
}
