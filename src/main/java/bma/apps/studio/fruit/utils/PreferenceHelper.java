/*
 * Reads and writes ints in the app's default shared preferences; apply writes to disk in the
 * background, but getInt sees the new value at once.
 */
package bma.apps.studio.fruit.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
