// Stand-in for Android-PickerView's screen info helper (obfuscated name lib.f, as the app calls it).
package com.bigkoo.pickerview.lib;

import android.app.Activity;

public class f {
    private final Activity activity;

    public f(Activity activity) {
        this.activity = activity;
    }

    /** The screen width in pixels; the wheels size their text by it. */
    public int a() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
