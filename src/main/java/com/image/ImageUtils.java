package com.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the picture that ImageChooser's camera or gallery result carries, shows it in the given
 * ImageView and returns it (null when it cannot be read).
 */
public class ImageUtils {

    /** Gallery pictures are decoded at most this many pixels wide or high. */
    private static final int MAX_SIZE = 1024;

    public static Bitmap getCameraBitmap(Intent data, ImageView imageView, Context context) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    public static Bitmap getGalleryBitmap(Intent data, ImageView imageView, Context context) {
        Uri uri = data.getData();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, no pixels; the stream is used up by it, so it is
            // opened again below.
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Halve until the longer side fits: 3000x2000 gives 3000, 1500, then 750, so
            // inSampleSize is 4. If no size could be read (-1), it stays 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
