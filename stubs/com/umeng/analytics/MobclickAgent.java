// Stand-in for Umeng analytics MobclickAgent: keeps page time and events in memory, sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static UMAnalyticsConfig config;
    private static boolean debug;
    private static boolean encrypt;
    private static boolean activityDurationTrack = true;
    /** Start time of each open page, by page name. */
    private static final Map<String, Long> openPages = new HashMap<String, Long>();
    /** Summed time of each page in ms, by page name. */
    private static final Map<String, Long> pageDurations = new HashMap<String, Long>();
    /** Recorded events as {name, attributes}. */
    private static final List<Object[]> events = new ArrayList<Object[]>();
    private static long sessionStart;
    private static long sessionTime;

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channel;
        final EScenarioType scenario;

        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType scenario) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
            this.scenario = scenario;
        }
    }

    public static synchronized void startWithConfigure(UMAnalyticsConfig c) {
        config = c;
        log("start key=" + c.appKey + " channel=" + c.channel + " scenario=" + c.scenario);
    }

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void enableEncrypt(boolean on) {
        encrypt = on;
    }

    public static void openActivityDurationTrack(boolean on) {
        activityDurationTrack = on;
    }

    /** Starts the session time of the resumed screen. */
    public static synchronized void onResume(Context context) {
        sessionStart = SystemClock.elapsedRealtime();
        if (activityDurationTrack) {
            onPageStart(context.getClass().getName());
        }
    }

    /** Adds the time since onResume to the session time. */
    public static synchronized void onPause(Context context) {
        if (sessionStart > 0) {
            sessionTime += SystemClock.elapsedRealtime() - sessionStart;
            sessionStart = 0;
        }
        if (activityDurationTrack) {
            onPageEnd(context.getClass().getName());
        }
    }

    public static synchronized void onPageStart(String page) {
        openPages.put(page, SystemClock.elapsedRealtime());
    }

    /** Adds the time since the matching onPageStart to the page; an end without a start is dropped. */
    public static synchronized void onPageEnd(String page) {
        Long start = openPages.remove(page);
        if (start == null) {
            return;
        }
        Long sum = pageDurations.get(page);
        long time = SystemClock.elapsedRealtime() - start;
        pageDurations.put(page, (sum == null ? 0 : sum) + time);
        log("page " + page + " " + time + "ms");
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> attributes) {
        events.add(new Object[]{eventId, new HashMap<String, String>(attributes)});
        log("event " + eventId + " " + attributes);
    }

    /** Closes the open pages and the session before the process goes away. */
    public static synchronized void onKillProcess(Context context) {
        for (String page : new ArrayList<String>(openPages.keySet())) {
            onPageEnd(page);
        }
        onPause(context);
        log("kill: session " + sessionTime + "ms, " + events.size() + " events, encrypt=" + encrypt);
    }

    private static void log(String text) {
        if (debug) {
            Log.d(TAG, text);
        }
    }
}
