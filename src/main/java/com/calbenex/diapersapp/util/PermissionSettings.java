/*
 * Opens a screen where the user can grant this app's permissions. When one of the ROM checks in
 * SystemRomUtils matches, it opens a vendor security-center page; otherwise it opens the standard
 * app-details settings page. openPermissionSettings returns true once a vendor screen starts. If
 * no branch matches, or any of them throws, it falls through to openAppDetailSettings.
 */
package com.calbenex.diapersapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionSettings{
    /**
     * Candidate activity class names, tried in order; the first one that canResolveActivity
     * accepts becomes the explicit target.
     */
    private static final String[] miuiPermissionActivities = new String[]{"com.miui.permcenter.permissions.PermissionsEditorActivity", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"};
    private static final String[] huaweiPermissionActivities = new String[]{"com.huawei.permissionmanager.ui.MainActivity"};
    private static final String[] colorOsPermissionPrefix = new String[]{"com.coloros.safecenter.permission."};

    public static boolean openPermissionSettings(Context context){
         try{
             Intent intent = new Intent();
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             if (SystemRomUtils.isMiui()){
                 for (String activity: miuiPermissionActivities){
                     if (ComponentChecker.canResolveActivity(context, "com.miui.securitycenter", activity)){
                         intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                         intent.setComponent(new ComponentName("com.miui.securitycenter", activity));
                         intent.putExtra("extra_pkgname", context.getPackageName());
                         break;
                     }
                 }

                 // Started in this branch whatever the loop found; a failing start lands in the
                 // catch and falls back to app details.
                 context.startActivity(intent);
                 return true;
             }
             else if (SystemRomUtils.isFlyme()){
                 intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
                 intent.addCategory("android.intent.category.DEFAULT");
                 intent.putExtra("packageName", context.getPackageName());
                 context.startActivity(intent);
                 return true;
             }
             else if (SystemRomUtils.isColorOS() && AppInstallChecker.isPackageInstalled(context, "com.coloros.safecenter")){
                intent = context.getPackageManager().getLaunchIntentForPackage("com.coloros.safecenter");
                context.startActivity(intent);

                return true;
             }
         }
         catch (Exception e){
             e.printStackTrace();
         }

         return openAppDetailSettings(context);
    }

    public static boolean openAppDetailSettings(Context context){
        try {
            Intent intent = new Intent();
            // NEW_TASK lets this start an activity from a Context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI names the app whose details page opens; the method returns false
            // only if startActivity throws.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);

            return true;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
