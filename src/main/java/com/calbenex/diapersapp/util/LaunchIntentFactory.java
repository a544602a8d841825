/*
 * Builds an Intent that opens the app with an int "flag" extra that selects the page. If TaskUtils
 * reports MainActivity closed, it uses the package's launcher intent; otherwise it targets
 * MainActivity directly.
 */
package com.calbenex.diapersapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calbenex.diapersapp.activity.MainActivity;

public class LaunchIntentFactory {
    /**
     * 创建启动Activity的Intent
     */
    public static Intent createLaunchIntent(Context context,int pagerFlag){
        Intent intent = null;
        String packageName = context.getApplicationInfo().packageName;
        if (TaskUtils.isMainActivityClosed(context)) {
            // Null when the package has no launcher activity, in which case null is returned.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.putExtra("flag",pagerFlag);
            }
        } else {
            ComponentName cn = new ComponentName(context, MainActivity.class);
            intent = new Intent();
            intent.putExtra("flag",pagerFlag);
            // NEW_TASK allows starting from a non-activity context. CLEAR_TOP with SINGLE_TOP
            // reuses a running MainActivity, which receives the intent in onNewIntent, instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(context, MainActivity.class);
        }
        return intent;
    }
}
