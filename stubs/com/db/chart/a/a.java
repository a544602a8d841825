// Stand-in for williamchart's entry click listener (obfuscated com.db.chart.a.a, as the app calls it).
package com.db.chart.a;

import android.graphics.Rect;

public interface a {
    /** A tap on the bar of this set and entry, whose area on screen is rect. */
    void a(int setIndex, int entryIndex, Rect rect);
}
