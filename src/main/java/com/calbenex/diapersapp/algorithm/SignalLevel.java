/*
 * Maps an RSSI value to a 0–5 bar count and to the mipmap icon for that count.
 */
package com.calbenex.diapersapp.algorithm;

import android.content.Context;

public class SignalLevel {

    public static int getSignalLevel(int rssi) {
        int signal;
        // E.g. -50 lies in (-54, -45] and gives 4; -90 or lower gives 0.
        if (rssi >= -45) {
            signal = 5;
        } else if (rssi > -54 && rssi <= -45) {
            signal = 4;
        } else if (rssi > -65 && rssi <= -54) {
            signal = 3;
        } else if (rssi > -80 && rssi <= -65) {
            signal = 2;
        } else if (rssi > -90 && rssi <= -80) {
            signal = 1;
        } else {
            signal = 0;
        }
        return signal;
    }

    public static int getSignalIconId(Context context, int rssi) {
        int signal = getSignalLevel(rssi);
        // getIdentifier returns 0 when no icon has that name.
        return context.getResources().getIdentifier("ic_signal_cellular_" + signal + "_bar", "mipmap", context.getPackageName());
    }
}
