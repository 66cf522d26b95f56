/*
 * Picasso transformation that crops a bitmap to its centred square, e.g. 300×500 becomes 300×300
 * taken from y = 100.
 */
package lib.image.picasso.transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Crops a picture to the largest square centred in it. */
public class ImageTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        if (result != source) {
            // Picasso needs the input recycled when a new bitmap is returned; an input returned
            // unchanged is not recycled.
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "square";
    }
}
