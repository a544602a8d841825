// Stand-in for MobTools' obfuscated twin of UIHandler (com.mob.tools.utils.h), as the app calls it.
package com.mob.tools.utils;

import android.os.Handler;

public class h {
    /** Sends an empty message with this what to the callback on the main thread. */
    public static boolean a(int what, Handler.Callback callback) {
        return UIHandler.sendEmptyMessage(what, callback);
    }

    /** Same as {@link #a(int, Handler.Callback)} after delayMillis. */
    public static boolean a(int what, long delayMillis, Handler.Callback callback) {
        return UIHandler.sendEmptyMessageDelayed(what, delayMillis, callback);
    }
}
