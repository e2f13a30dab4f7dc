package bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The limit and each entry's size are both in kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    /**
     * @param maxSize the maximum total size of the cached bitmaps, in kilobytes.
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    // One eighth of the maximum heap size, in kilobytes.
    public static int defaultCacheSize() {
        // Example: a 64 MB heap gives 65536 KB / 8 = 8192 KB of cache.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        // Integer division. A 100x100 ARGB_8888 bitmap is 400 * 100 / 1024 = 39 KB, and anything
        // under 1 KB counts as 0.
        return (value.getRowBytes() * value.getHeight()) / 1024;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
