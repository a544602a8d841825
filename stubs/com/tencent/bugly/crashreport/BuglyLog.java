// Stand-in for Tencent Bugly's BuglyLog: writes to the Android log, which Bugly would attach to its reports.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
