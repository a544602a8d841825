// Stand-in for MobTools UIHandler: posts messages to a Handler.Callback on the main Looper.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {
    /** The callback of each message rides in Message.obj of the carrier message. */
    private static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message carrier) {
            Object[] pair = (Object[]) carrier.obj;
            ((Handler.Callback) pair[0]).handleMessage((Message) pair[1]);
            return true;
        }
    });

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return sendEmptyMessageDelayed(what, 0, callback);
    }

    public static boolean sendEmptyMessageDelayed(int what, long delayMillis, Handler.Callback callback) {
        Message msg = new Message();
        msg.what = what;
        return sendMessageDelayed(msg, delayMillis, callback);
    }

    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return sendMessageDelayed(msg, 0, callback);
    }

    static boolean sendMessageDelayed(Message msg, long delayMillis, Handler.Callback callback) {
        Message carrier = handler.obtainMessage(0, new Object[]{callback, msg});
        return handler.sendMessageDelayed(carrier, delayMillis);
    }
}
