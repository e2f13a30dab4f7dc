/*
 * Turns a uri's path into a file path. It tries the path as a file first, then queries the media
 * store using the path's last segment as an image id.
 */
package bma.apps.studio.fruit.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

public class PathUtils {

    /**
     * The file path behind a uri's path: a file path is returned as it is; a media store path
     * (/external/images/media/ID) is looked up in the media store. Anything else comes back
     * unchanged.
     */
    public static String resolvePath(Context context, String uriPath) {
        if (new File(uriPath).exists()) {
            return uriPath;
        }
        // With no slash, lastIndexOf gives -1, so the whole string becomes the id; for example,
        // /external/images/media/42 gives 42.
        String id = uriPath.substring(uriPath.lastIndexOf('/') + 1);
        String[] column = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
                MediaStore.Images.Media._ID + "=?", new String[]{id}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return uriPath;
    }
}
