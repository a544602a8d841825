package com.calbenex.diapersapp.util;

import android.app.Activity;
import android.content.Context;

import com.calbenex.diapersapp.activity.MainActivity;
import com.calbenex.lib.BaseApplication;

/**
 * 应用任务与平台信息
 */
public class TaskUtils {

    /**
     * The platform name the server gets with logins and registrations.
     */
    public static String getPlatform(Context context) {
        return "android";
    }

    /**
     * True when no MainActivity is open (BaseActivity keeps every open activity in
     * BaseApplication.activityStack).
     */
    public static boolean isMainActivityClosed(Context context) {
        for (Activity activity : BaseApplication.activityStack) {
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }
}
