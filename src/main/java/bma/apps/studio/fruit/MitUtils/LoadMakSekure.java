/*
 * Loads the MakSekure native library on class load; the ad classes use its native method's string
 * as server base URL.
 */
package bma.apps.studio.fruit.MitUtils;

import android.content.Context;

public class LoadMakSekure {

    static {
        System.loadLibrary("MakSekure");
    }
    Context context;

    public LoadMakSekure(Context cntxt) {
        context = cntxt;
    }

    public native String KetchAdsService();
}
