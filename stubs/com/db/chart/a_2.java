// Stand-in for williamchart's Tools (obfuscated name com.db.chart.a_2, as the app calls it): dp to pixels.
package com.db.chart;

import android.content.res.Resources;

public class a_2 {
    /** Pixels for the given dp on this device. */
    public static float a(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
