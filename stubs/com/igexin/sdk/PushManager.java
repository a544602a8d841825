// Stand-in for the Getui push SDK PushManager: registers locally, no push server behind it.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private Context context;
    private Class<? extends Service> pushService;

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Binds the push client to the application; a second call only replaces the service class.
     * With no push server here, no message ever arrives.
     */
    public synchronized void initialize(Context context, Class<? extends Service> userPushService) {
        this.context = context.getApplicationContext();
        this.pushService = userPushService;
    }
}
