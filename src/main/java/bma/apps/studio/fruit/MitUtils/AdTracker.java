/*
 * Sends the user to the store, either to an app's detail page by package name or to a search by
 * this package name minus its last segment. The market scheme is tried first, and the store's web
 * address is used when no app handles it.
 */
package bma.apps.studio.fruit.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store: an ad's package page, or the list of this maker's other apps.
 */
public class AdTracker {

    public static void openApp(Activity activity, String packageName) {
        openStore(activity, "details?id=" + packageName);
    }

    public static void showMoreApps(Activity activity) {
        String packageName = activity.getPackageName();
        // For example "com.example.app" searches for "com.example"; a package name with no dot
        // makes substring throw.
        openStore(activity, "search?q=" + packageName.substring(0, packageName.lastIndexOf('.')));
    }

    private static void openStore(Activity activity, String query) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/" + query)));
        }
    }
}
