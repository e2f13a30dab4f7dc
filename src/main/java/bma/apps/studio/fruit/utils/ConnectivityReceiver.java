/*
 * Answers whether the device is online, using the connectivity service reached through the
 * AppController singleton.
 */
package bma.apps.studio.fruit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AppController;

public class ConnectivityReceiver {

    /**
     * Whether the device has a connected network, asked of the running AppController.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and that counts as
        // offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
