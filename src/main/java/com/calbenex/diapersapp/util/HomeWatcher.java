/*
 * Reports Home and Recent Apps key presses by listening for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts
 * and reading their "reason" extra. setListener must come before register, because it creates the
 * receiver; register and unregister do nothing while no receiver exists.
 */
package com.calbenex.diapersapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 监听Home键和最近任务键
 */
public class HomeWatcher {

    private HomeListener listener;
    private HomeReceiver receiver;

    private Context context;
    private IntentFilter filter;

    public HomeWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void setListener(HomeListener listener) {
        this.listener = listener;
        // Each call creates a new receiver instance, and register and unregister then use that
        // instance.
        receiver = new HomeReceiver();
    }

    public void unregister() {
        if (receiver != null) {
            // Android throws IllegalArgumentException if this receiver is not currently
            // registered.
            context.unregisterReceiver(receiver);
        }
    }

    public interface HomeListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    class HomeReceiver extends BroadcastReceiver {

        final String reasonExtra = "reason";
        final String globalActionsKey = "globalactions";
        final String recentAppsKey = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);
                if (reason != null) {
                    Log.i("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        // Other reasons, such as "globalactions", are only logged.
                        if (reason.equals(homeKeyValue)) {
                            listener.onHomePressed();
                        } else if (reason.equals(recentAppsKey)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }
}
