/*
 * Tells the phone's ROM family from Build.MANUFACTURER alone, case-insensitively, so "Xiaomi" and
 * "XIAOMI" both count as MIUI.
 */
package com.calbenex.diapersapp.util;

import android.os.Build;

/**
 * 判断手机系统（MIUI、Flyme、ColorOS），按厂商判断
 */
public class SystemRomUtils {

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isColorOS() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
