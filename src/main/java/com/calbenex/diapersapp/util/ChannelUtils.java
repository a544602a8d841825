/*
 * Finds the distribution channel of the installed APK. The lookup tries, in order, the static
 * in-memory cache, the value saved in default SharedPreferences for the same versionCode, and then
 * a META-INF entry in the APK whose name starts with the prefix. A channel read from the APK is
 * saved with the current version code, so later processes skip the zip scan. An upgrade changes
 * versionCode and forces a fresh scan.
 */
package com.calbenex.diapersapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取Channel渠道
 */
public class ChannelUtils {

    /**
     * Process-wide cache. An empty value counts as not cached, so a failed lookup is retried on
     * every call.
     */
    private static String channelCache = null;

    public static String getChannel(Context context) {
        return getChannelOrDefault(context, "");
    }

    public static String getChannelOrDefault(Context context, String defaultChannel) {
        if (!TextUtils.isEmpty(channelCache)) {
            return channelCache;
        }
        channelCache = readChannelFromPrefs(context);

        if (!TextUtils.isEmpty(channelCache)) {
            return channelCache;
        }

        // Overwrites the cache with "" when nothing is found, which still counts as uncached.
        channelCache = readChannelFromApk(context, "cztchannel");
        if (!TextUtils.isEmpty(channelCache)) {
            saveChannel(context, channelCache);
            return channelCache;
        }
        // The default is returned but neither cached nor saved.
        return defaultChannel;
    }

    /**
     * 从配置获取
     * 只有在未升级时返回值，否则返回默认值
     */
    private static String readChannelFromPrefs(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = getVersionCode(context);
        if (versionCode == -1) {
            return "";
        }
        int saveVersionCode = preferences.getInt("cztchannel_version", -1);
        if (saveVersionCode == -1) {
            return "";
        }
        if (versionCode == saveVersionCode) {
            return preferences.getString("cztchannel", "");
        }
        return "";
    }

    /**
     * 从apk中获取
     */
    private static String readChannelFromApk(Context context, String channelPrefix) {
        String apkpath = context.getApplicationInfo().sourceDir;
        // With prefix "cztchannel", this matches entries such as "META-INF/cztchannel_xyz".
        String channel_prefix = "META-INF/" + channelPrefix;
        ZipFile apkFile = null;
        String channel = "";
        try {
            apkFile = new ZipFile(apkpath);
            Enumeration<? extends ZipEntry> entries = apkFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // The first matching entry in zip order wins.
                if (entryName.startsWith(channel_prefix)) {
                    channel = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (apkFile != null) {
                try {
                    apkFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!TextUtils.isEmpty(channel)) {
            // Keeps everything after the first underscore, so "META-INF/cztchannel_abc_1" becomes
            // "abc_1"; a name without an underscore yields "".
            String[] chs = channel.split("_");
            if (chs != null && chs.length >= 2) {
                channel = channel.substring(chs[0].length() + 1);
                return channel;
            }
        }
        return "";
    }

    /**
     * 获取当前的版本号
     */
    private static int getVersionCode(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 makes readChannelFromPrefs ignore any stored value.
        return -1;
    }

    /**
     * 保存到数据
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cztchannel", channel);
        editor.putInt("cztchannel_version", getVersionCode(context));
        // commit writes synchronously, so the value is stored before getChannelOrDefault returns.
        editor.commit();
    }
}
