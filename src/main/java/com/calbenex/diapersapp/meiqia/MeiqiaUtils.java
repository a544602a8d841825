package com.calbenex.diapersapp.meiqia;

import android.app.Activity;
import android.content.Context;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.event.StatusEvent;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 美洽客服. The Meiqia chat service is outside this build: the chat stays off (isEnabled() is
 * false, so MainApplication never starts it), it has no unread messages, and opening a
 * conversation only tells the user the chat is not available.
 */
public class MeiqiaUtils {

    public static boolean isEnabled() {
        return false;
    }

    public static void initSdk(Context context) {
    }

    public static void setClientOnline(Context context) {
    }

    /**
     * Nothing sends chat messages while the chat is off, so the receiver is not registered.
     */
    public static void registerReceiver2(Context context, MeiqiaMessageReceiver receiver) {
    }

    /**
     * receiver is null when the chat was never started.
     */
    public static void unregisterReceiver2(Context context, MeiqiaMessageReceiver receiver) {
    }

    /**
     * Stores the chat's unread count (none) in pref "meiqia_unread_msg" and posts it.
     */
    public static void fetchUnreadMessages(Context context) {
        PrefsUtils.putInt(context, "meiqia_unread_msg", 0);
        EventBus.getDefault().post(new StatusEvent(false, 0));
    }

    public static void updateClientInfo(Context context) {
    }

    public static void startConversation(Activity activity) {
        ToastUtils.show(activity, R.string.meiqia_unavailable);
    }
}
