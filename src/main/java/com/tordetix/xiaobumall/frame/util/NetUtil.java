/*
 * Turns the active connection into a code of 0, 1 or 2, builds a yes/no network check on that
 * code, and reads whether the GPS location provider is switched on.
 */
package com.tordetix.xiaobumall.frame.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    /**
     * @return 0：无网络，1：WIFI，2：其它网络
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network, or one that is not yet connected, both count as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Only Wi-Fi gives 1; mobile data, Ethernet and every other type give 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean hasNetwork(Context context) {
        return getNetworkType(context) != 0;
    }

    /**
     * GPS开关是否打开
     */
    public static boolean getGpsStatu(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // This reports only the provider setting, not whether a location fix is available.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
