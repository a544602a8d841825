package com.calbenex.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity queries over ConnectivityManager's active network.
 */
public class NetStateUtils {

    public enum NetWorkState {
        NONE, WIFI, MOBILE
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return getNetWorkState(context) == NetWorkState.WIFI;
    }

    /**
     * NONE without a connected active network; any connected type other than Wi-Fi counts as
     * MOBILE.
     */
    public static NetWorkState getNetWorkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetWorkState.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkState.WIFI;
        }
        return NetWorkState.MOBILE;
    }
}
