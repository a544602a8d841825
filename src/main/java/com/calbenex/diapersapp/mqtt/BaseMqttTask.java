/*
 * Drives one periodic MQTT publish loop and one receive watchdog on top of the shared MqttManager,
 * while subclasses supply topics, payload, timing and gating rules. The constructor registers a
 * callback under getTopic() and connects. On connect that callback subscribes, and each message it
 * receives goes to the listener, if one is set, and restarts a sixty-second timeout. sendMessage
 * stamps lastSendTime and calls waitAndSend, which polls in steps of at most one second until
 * getNextSendTime passes and then calls sendMessage again. The loop therefore keeps itself going
 * until the push switch is off or destroy removes the runnables.
 */
package com.calbenex.diapersapp.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.StringUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public abstract class BaseMqttTask {

    protected Context context;
    protected MqttManager mqttManager;
    protected MqttTaskListener listener;
    protected long lastSendTime = 0;
    protected boolean logEnabled = true;
    private long lastReceiveTime = 0;
    protected Handler handler;
    /**
     * tag is static, so every task instance logs under the simple class name of whichever task was
     * constructed last.
     */
    public static String tag = "BaseMqttTask";
    private MqttCallbackExtended callback = new MqttCallbackExtended() {

        @Override
        public void connectComplete(boolean reconnect, String serverUri) {
            LogUtils.info(tag, "Mqtt connectComplete");
            // Auto-subscribe tasks subscribe on every connect; other tasks subscribe only when
            // reconnect is true, that is, after the client came back from a lost connection.
            if (canSubscribe() && (isAutoSubscribe() || reconnect)) {
                subscribe();
            } else {
                LogUtils.debug(tag, "Can not auto subscribe " + getTopic() + " params1:" + canSubscribe() + " auto:"
                        + isAutoSubscribe());
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            LogUtils.error(tag, "Mqtt connectionLost");
            if (listener != null) {
                listener.onConnectionLost(cause);
            }
            // Without network no reconnect is attempted here, but the client's own automatic
            // reconnect set in MqttManager still applies.
            if (NetStateUtils.isNetworkAvailable(context)) {
                LogUtils.error(tag, "Mqtt connectionLost and reconnect");
                reconnect();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            if (logEnabled) {
                LogUtils.info(tag, "Receive message: " + new String(message.getPayload()));
            }
            if (listener != null) {
                listener.onMessage(topic, message);
            }
            // Restart the receive timeout watchdog
            lastReceiveTime = SystemClock.elapsedRealtime();
            // Removing the pending runnable first keeps a single watchdog queued, so onTimeout
            // fires only after sixty seconds with no message at all.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 60 * 1000);
        }
    };

    public BaseMqttTask(Context context) {
        this.context = context;
        tag = getClass().getSimpleName();
        handler = new Handler(Looper.getMainLooper());
        mqttManager = MqttManager.getInstance(context);
        // getTopic() runs here before the subclass's own field initialisers, so an override may
        // rely only on context and preferences.
        mqttManager.addCallback(getTopic(), callback);
        mqttManager.connect();
    }

    private Runnable sendRunnable = new Runnable() {

        @Override
        public void run() {
            waitAndSend();
        }

    };
    private Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.error(tag, "Receive message timeout task isTimeout:" + isTimedOut() + " topic:" + getTopic());
            if (listener != null) {
                listener.onTimeout(getTopic(), isTimedOut());
            }
        }

    };

    private void waitAndSend() {
        // Example: a send at t=0 with a 10 s interval gives a delay of 10000, so sendRunnable is
        // posted for 1000 ms and rechecks about ten times. The short steps let a changed
        // getNextSendTime, such as after Wi-Fi drops, take effect within a second.
        long delay = getNextSendTime() - SystemClock.elapsedRealtime();
        if (delay > 0) {
            if (logEnabled) {
                LogUtils.info(tag, "Waiting to start next send for another " + delay / 1000 + " seconds");
            }
            handler.postDelayed(sendRunnable, (delay > 1000) ? 1000 : delay);
        } else {
            LogUtils.info(tag, "Start send message");
            handler.removeCallbacks(sendRunnable);
            sendMessage();
        }
    }

    private boolean isTimedOut() {
        boolean timeOut = false;
        // Before the first message lastReceiveTime is 0, so this reports false.
        if (lastReceiveTime != 0 && SystemClock.elapsedRealtime() - lastReceiveTime >= 60 * 1000) {
            timeOut = true;
        }
        return timeOut;
    }

    abstract String getTopic();

    abstract boolean shouldDefer();

    abstract String getMessage();

    abstract long getNextSendTime();

    abstract boolean isAutoSubscribe();

    abstract boolean canSubscribe();

    abstract String getPublishTopic();

    public abstract boolean isPushEnabled();

    public void reconnect() {
        if (!mqttManager.isConnected()) {
            mqttManager.connect();
        }
    }

    public void setListener(MqttTaskListener listener) {
        this.listener = listener;
    }

    protected void sendMessage() {
        // The stamp and the next wait are set before any check, so a deferred, empty or
        // disconnected round still schedules the following one. Only the disabled branch below
        // removes sendRunnable and ends the loop.
        lastSendTime = SystemClock.elapsedRealtime();
        waitAndSend();
        if (!isPushEnabled()) {
            LogUtils.debug(tag, "Close push switch");
            handler.removeCallbacks(sendRunnable);
            return;
        }
        if (shouldDefer()) {
            LogUtils.debug(tag, "Defter push message " + getPublishTopic());
            return;
        }
        if (StringUtils.isEmpty(getMessage())) {
            LogUtils.debug(tag, "Can not push empty message");
            return;
        }
        // While disconnected, publish is not called, so this round's message is dropped rather
        // than buffered, and the next round tries again.
        if (!mqttManager.isConnected()) {
            LogUtils.debug(tag, "Disconnected! Can not push message");
            if (NetStateUtils.isNetworkAvailable(context)) {
                reconnect();
            }
            return;
        }
        String message = getMessage();
        LogUtils.debug(tag, "Send message: " + message);
        mqttManager.publish(getPublishTopic(), message);
    }

    public void unsubscribe(String topic) {
        mqttManager.unsubscribe(topic);
        handler.removeCallbacks(timeoutRunnable);
        LogUtils.info(tag, "unSubscribe message " + topic);
    }

    /**
     * MqttManager is a single shared instance, so clearing callbacks and disconnecting here also
     * affects every other task that uses it.
     */
    public void destroy() {
        handler.removeCallbacks(sendRunnable);
        handler.removeCallbacks(timeoutRunnable);
        mqttManager.clearCallbacks();
        mqttManager.disconnect();
    }

    public void unsubscribeTopic() {
        mqttManager.unsubscribe(getTopic());
        handler.removeCallbacks(timeoutRunnable);
        LogUtils.info(tag, "unSubscribe message " + getTopic());
    }

    /**
     * Unsubscribes every topic MqttManager has recorded.
     */
    public void unsubscribeAll() {
        mqttManager.unsubscribeAll();
        LogUtils.info(tag, "unSubscribe all message");
    }

    /**
     * Moves from oldTopic (the previous baby's topic) to getTopic(), which follows the "baby_id"
     * preference.
     */
    public void changeTopic(String oldTopic) {
        if (!oldTopic.equals(getTopic())) {
            unsubscribe(oldTopic);
        }
        if (canSubscribe()) {
            subscribe();
        }
    }

    public void subscribe() {
        mqttManager.subscribe(getTopic());
        // Registering again under the current topic is needed because MqttManager routes each
        // message only to the callback stored under its exact topic.
        mqttManager.addCallback(getTopic(), callback);
        LogUtils.info(tag, "Subscribe message " + getTopic());
    }

    protected long calcNextSendTime() {
        if (NetStateUtils.isWifiConnected(context)) {
            return lastSendTime + 10 * 1000;
        } else {
            return lastSendTime + 30 * 1000;
        }
    }

}
