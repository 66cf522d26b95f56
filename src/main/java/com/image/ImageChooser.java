package com.image;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

/**
 * Lets the user pick a profile photo: from the camera (request 1016, the result carries the
 * picture as the "data" Bitmap extra) or from the gallery (request 1017, the result's data is the
 * picture's Uri). Both are started from the Activity, which hands the result on to its fragments.
 */
public class ImageChooser {

    private static final int REQUEST_CAMERA = 1016;
    private static final int REQUEST_GALLERY = 1017;

    public static void showChooser(Context context) {
        // The context must be an Activity, otherwise this cast throws; results come back to that
        // activity's onActivityResult.
        final Activity activity = (Activity) context;
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        new AlertDialog.Builder(activity)
                .setTitle("Profile photo")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items: 0 is the camera, 1 the gallery, anything
                        // else Cancel.
                        if (which == 0) {
                            // No output Uri is passed, so the camera app returns the picture in
                            // the result's "data" extra.
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else if (which == 1) {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }
}
