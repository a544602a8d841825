/*
 * Tells whether an explicit Intent for a package and activity class can be resolved. It tries
 * three PackageManager queries in turn and returns true on the first one that finds a match.
 */
package com.calbenex.diapersapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 组件能否被调起
 */
public class ComponentChecker {
    /**
     * Check whether the Activity can be resolved
     */
    public static boolean canResolveActivity(Context context, String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, activityName);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null) {
            return true;
        }
        // Second attempt through Intent.resolveActivity, which returns only the component name.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            return true;
        }
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // Final fallback: true if the activity query lists any match.
        return resolveInfoList.size() > 0;
    }
}
