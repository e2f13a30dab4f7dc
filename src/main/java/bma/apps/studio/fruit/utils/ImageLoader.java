/*
 * Decodes a picture file at a reduced size. A bounds-only pass reads the picture's dimensions, and
 * a second pass decodes it with a power-of-two sample size.
 */
package bma.apps.studio.fruit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class ImageLoader {

    private static final int MAX_SIDE = 1024;

    /**
     * Decodes the picture file at the uri's path, halved until its longer side is at most 1024
     * pixels. Returns null when the file can't be decoded.
     */
    public static Bitmap loadBitmap(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        options.inSampleSize = 1;
        // Integer division. For example, a 3000x2000 picture tries 1 (3000), then 2 (1500), and
        // stops at 4 (750).
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }
}
