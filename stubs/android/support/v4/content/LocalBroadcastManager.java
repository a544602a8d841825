// Stand-in for the old support library's android.support.v4.content.LocalBroadcastManager, which Paho's
// android.service 1.1.1 (MqttAndroidClient, MqttService) calls; the build has only its androidx successor,
// so the called members hand on to androidx.localbroadcastmanager.content.LocalBroadcastManager.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final androidx.localbroadcastmanager.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(Context context) {
        manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null
                || instance.manager != androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)) {
            instance = new LocalBroadcastManager(context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
