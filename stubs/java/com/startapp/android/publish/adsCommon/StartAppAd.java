package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for StartApp's interstitial ads (ad services are not rebuilt here): it shows nothing.
 */
public class StartAppAd {

    /**
     * Does nothing in this stub, unlike StartApp's SDK, which shows an interstitial ad.
     */
    public static void showAd(Context context) {
    }

    public static void onBackPressed(Context context) {
    }
}
