package com.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader (AppController.getImageLoader): keeps the most
 * recently used images, up to an eighth of the heap, sized in kilobytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        this(defaultSizeKb());
    }

    public LruBitmapCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    private static int defaultSizeKb() {
        // A 64 MB heap limit gives 65536 / 8 = 8192 KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Sized in kilobytes, the unit of maxSize. A 100×100 ARGB_8888 bitmap is 400 × 100 = 40000
        // bytes, so 39 KB. A tiny one counts as 1 rather than 0.
        return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
