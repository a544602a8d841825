package com.calbenex.diapersapp.meiqia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbenex.diapersapp.event.StatusEvent;
import com.calbenex.lib.util.PrefsUtils;

import de.greenrobot.event.EventBus;

/**
 * 美洽新消息: each new chat message adds one to pref "meiqia_unread_msg" and posts the count.
 */
public class MeiqiaMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int count = PrefsUtils.getInt(context, "meiqia_unread_msg", 0) + 1;
        PrefsUtils.putInt(context, "meiqia_unread_msg", count);
        EventBus.getDefault().post(new StatusEvent(true, count));
    }
}
