/*
 * Forwards each level to android.util.Log behind two static switches. debug gates the debug and
 * info levels, and saveLog makes error also append a timestamped line to the file at
 * BaseApplication.logPath.
 */
package com.calbenex.lib.util;

import android.util.Log;

import com.calbenex.lib.BaseApplication;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The library's one logger. debug and info print only while debug is on; warn and error always
 * print, and with saveLog on, error lines are also appended to BaseApplication.logPath.
 */
public class LogUtils {
    private static final String DEFAULT_TAG = "LogUtils";
    /**
     * Defaults to on, so debug and info lines print until setDebug(false) is called.
     */
    private static boolean debug = true;
    private static boolean saveLog = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setSaveLog(boolean isSaveLog) {
        saveLog = isSaveLog;
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        if (saveLog) {
            save(tag, msg);
        }
    }

    /**
     * Synchronized on the class, so concurrent error calls append whole lines one at a time.
     */
    private static synchronized void save(String tag, String msg) {
        String path = BaseApplication.logPath;
        // When no log path is set, nothing is saved.
        if (path == null) {
            return;
        }
        FileWriter writer = null;
        try {
            // Opened in append mode and closed after every line, so earlier lines stay and each
            // call holds no handle afterwards.
            writer = new FileWriter(path, true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Uses Log.e directly, not error(), which would call save again.
            Log.e(DEFAULT_TAG, "save log failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
