/*
 * Wraps the default SharedPreferences of the given context in typed getters and setters, plus a
 * generic get/put pair that picks the stored type from the runtime class of the default or the
 * value. Each method looks the preferences up again through getPrefs, so the class keeps no state.
 * Writes change the in-memory values at once, so a read right after a put sees the new value,
 * while the disk write happens later.
 */
package com.calbenex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences. Every write is applied asynchronously.
 */
public class PrefsUtils {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The type of def picks the stored type read: Integer, Long, Boolean, Float, else String.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T def) {
        SharedPreferences sp = getPrefs(context);
        Object value;
        // Only these four boxed types are matched exactly. Any other default is read as a string
        // through its toString. If the key holds a value of a different type than the one def
        // picks, SharedPreferences throws ClassCastException.
        if (def instanceof Integer) {
            value = sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = sp.getLong(key, (Long) def);
        } else if (def instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            value = sp.getFloat(key, (Float) def);
        } else {
            // A null def reads as a string with a null default, so an unset key returns null.
            value = sp.getString(key, def == null ? null : def.toString());
        }
        return (T) value;
    }

    /**
     * The type of value picks the stored type, as in get; null removes the key.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other non-null value is stored as its string and must be read back with a String
            // default. For example, a Double 2.5 is stored as "2.5".
            editor.putString(key, value == null ? null : value.toString());
        }
        // Each put commits its own editor, so two puts are two separate writes.
        editor.apply();
    }

    /**
     * An unset key reads as 0.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int def) {
        return getPrefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return getPrefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * An unset key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns "" when the key is unset.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
