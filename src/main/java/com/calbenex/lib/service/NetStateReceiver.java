package com.calbenex.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calbenex.lib.event.NetStateHolder;
import com.calbenex.lib.util.NetStateUtils;

import de.greenrobot.event.EventBus;

/**
 * On each connectivity change, posts the current state as a NetStateHolder on the default
 * EventBus.
 */
public class NetStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        EventBus.getDefault().post(new NetStateHolder(NetStateUtils.isNetworkAvailable(context),
                NetStateUtils.getNetWorkState(context)));
    }
}
