package com.calbenex.lib.util;

import org.json.JSONObject;

/**
 * JSON helpers. While debug is on, a missing key is logged.
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * Returns def when json is null or has no value (or JSON null) under key; other values are
     * returned as their string form.
     */
    public static String getString(JSONObject json, String key, String def) {
        if (json == null || json.isNull(key)) {
            if (debug) {
                LogUtils.debug(TAG, "no value for key " + key);
            }
            return def;
        }
        return json.optString(key, def);
    }
}
