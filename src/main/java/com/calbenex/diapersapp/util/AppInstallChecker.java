/*
 * Checks whether Android packages are installed, with shortcuts for the WeChat and Instagram
 * package names. isPackageInstalled scans the full installed list for an exact name match.
 * isPackageAvailable asks the package manager for one package and treats NameNotFoundException as
 * absent.
 */
package com.calbenex.diapersapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 判断应用是否安装
 */
public class AppInstallChecker {

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    /**
     * 检查包是否安装
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        // Flag 0 asks for no extra package details; the match below is exact, case-sensitive
        // string equality.
        List<PackageInfo> infoList = context.getPackageManager().getInstalledPackages(0);
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                String pn = infoList.get(i).packageName;
                if (pn.equals(packagename)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isPackageAvailable(Context context, String target) {
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded.
            context.getPackageManager().getPackageInfo(target, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
