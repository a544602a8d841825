/*
 * Reports screen on, screen off and unlock to one ScreenStateListener through a receiver
 * registered on the given context. startObserver registers at most once and only swaps the
 * listener on later calls. stopObserver unregisters the receiver and clears the listener, and
 * startObserver can then register again.
 */
package com.calbenex.diapersapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕亮屏、灭屏和解锁
 */
public class ScreenStateObserver {

    private Context context;
    private ScreenStateListener listener;
    private BroadcastReceiver receiver;

    public ScreenStateObserver(Context context) {
        this.context = context;
    }

    /**
     * Registers for screen on / off and user present (unlock) and reports them to the listener.
     */
    public void startObserver(ScreenStateListener listener) {
        this.listener = listener;
        // Already registered: only the listener changes, and the running receiver picks up the new
        // one because it reads the field on each broadcast.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ScreenStateObserver.this.listener == null || action == null) {
                    return;
                }
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    ScreenStateObserver.this.listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    ScreenStateObserver.this.listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    ScreenStateObserver.this.listener.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off broadcasts reach only receivers registered at run time, hence the
        // registration here.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Unregisters; the listener gets nothing more.
     */
    public void stopObserver() {
        // The null check makes a second stop, or a stop without a start, do nothing; unregistering
        // a receiver that is not registered would throw.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        listener = null;
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
