// Stand-in for Tencent Bugly's entry point: the crash-report service is not contacted; init only records the app id.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    static String appId;

    public static void init(Context context, String appId, boolean debug) {
        Bugly.appId = appId;
    }
}
