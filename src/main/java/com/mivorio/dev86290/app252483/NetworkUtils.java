/*
 * Asks the connectivity service for the Wi-Fi network's info and reports whether that network is
 * connected.
 */
package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state queries.
 */
final class NetworkUtils
{
    /**
     * True when a Wi-Fi network is connected.
     */
    static boolean isWifiConnected(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without Wi-Fi gets null info, which counts as not connected.
        return wifi != null && wifi.isConnected();
    }
}
