/*
 * Wraps a single Paho MqttAndroidClient shared by the whole process and built once by getInstance.
 * Its client callback passes connect, lost-connection and delivery events to every registered task
 * callback. An arrived message, however, goes only to the callback stored under that exact topic.
 * subscribedTopics records each topic subscribed through it so that unsubscribeAll can walk them.
 * The map is cleared only after a successful disconnect, which also closes the client.
 */
package com.calbenex.diapersapp.mqtt;

import android.content.Context;
import android.os.Build;

import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttManager {

    private static Object lock = new Object();
    private static MqttManager instance;
    private MqttAndroidClient client;
    private IMqttActionListener actionListener;
    private MqttConnectOptions connectOptions;
    private DisconnectedBufferOptions bufferOptions;
    private final String serverUri = AppConfig.brokerUrl;
    private final String clientId;
    private Context context;
    private Map<String, Long> subscribedTopics;

    private Map<String, MqttCallbackExtended> callbacks;

    private MqttManager(Context context) {
        this.context = context;
        subscribedTopics = new HashMap<String, Long>();
        // Example: user id 42 and serial "ABC" give "user.42.ABC". If the serial is empty, the
        // current time in ms is used instead, so the id then differs for each new instance.
        String androidId = Build.SERIAL;
        if (StringUtils.isEmpty(androidId)) {
            androidId = String.valueOf(System.currentTimeMillis());
        }
        clientId = "user." + String.valueOf(PrefsUtils.get(context, "id", 0)) + "." + androidId;
        // ConcurrentHashMap lets the loops below iterate while tasks add or clear callbacks,
        // without ConcurrentModificationException.
        callbacks = new ConcurrentHashMap<String, MqttCallbackExtended>();
        initClient();
    }

    /**
     * The first caller's context is kept for the client's whole lifetime, and later contexts are
     * ignored.
     */
    public static synchronized MqttManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MqttManager(context);
                }
            }
        }
        return instance;
    }

    private void initClient() {
        client = new MqttAndroidClient(context, serverUri, clientId);

        connectOptions = new MqttConnectOptions();
        // Automatic reconnect lets Paho restore the link by itself after a loss. A cleanSession of
        // false asks the broker to keep this client id's session, including its subscriptions,
        // across reconnects.
        connectOptions.setAutomaticReconnect(true);
        connectOptions.setCleanSession(false);

        bufferOptions = new DisconnectedBufferOptions();
        bufferOptions.setBufferEnabled(true);
        // While disconnected, up to 10 publishes are held in memory only. Because
        // deleteOldestMessages is false, a full buffer rejects new messages instead of dropping
        // old ones, and publish only logs that failure.
        bufferOptions.setBufferSize(10);
        bufferOptions.setPersistBuffer(false);
        bufferOptions.setDeleteOldestMessages(false);

        client.setCallback(new MqttCallbackExtended() {

            @Override
            public void connectComplete(boolean reconnect, String serverUri) {
                if (reconnect) {
                    LogUtils.info("MqttManager", "Reconnected to " + serverUri);
                } else {
                    LogUtils.info("MqttManager", "Connected to " + serverUri);
                }
                try {
                    if (client != null) {
                        // Buffer options are applied at each completed connect, not at
                        // construction.
                        client.setBufferOpts(bufferOptions);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error("MqttManager", e.getMessage());
                }
                if (callbacks.size() > 0) {
                    // Every registered task hears connect events, so each one decides for itself
                    // whether to subscribe.
                    for (MqttCallbackExtended callback : callbacks.values()) {
                        if (callback != null)
                            callback.connectComplete(reconnect, serverUri);
                    }
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                LogUtils.error("MqttManager", "The Connection was lost." + cause);
                if (cause != null) {
                    cause.printStackTrace();
                }
                if (callbacks.size() > 0) {
                    for (MqttCallbackExtended callback : callbacks.values()) {
                        if (callback != null)
                            callback.connectionLost(cause);
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                LogUtils.info("MqttManager", "Delivery message complete");
                if (callbacks.size() > 0) {
                    for (MqttCallbackExtended callback : callbacks.values()) {
                        if (callback != null)
                            callback.deliveryComplete(token);
                    }
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                LogUtils.debug("MqttManager", "Incoming message: " + new String(message.getPayload()) + " topic:" + topic);
                // A message on a topic with no callback under that exact string, such as one
                // matched only through a wildcard, is logged and dropped.
                if (callbacks.containsKey(topic)) {
                    callbacks.get(topic).messageArrived(topic, message);
                }
            }

        });
    }

    public void unsubscribeAll() {
        if (subscribedTopics.size() <= 0) {
            return;
        }
        // unsubscribe() does not remove entries, so the map keeps its topics until a disconnect
        // succeeds.
        for (String topic : subscribedTopics.keySet()) {
            unsubscribe(topic);
        }
    }

    public void subscribe(String topic) {
        subscribe(topic, null);
    }

    public void publish(String topic, String message) {
        try {
            MqttMessage mqttMessage = new MqttMessage();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            mqttMessage.setPayload(message.getBytes());
            // If the client is not connected, the message goes to the disconnected buffer. Any
            // exception, including a full buffer, is caught and only logged.
            client.publish(topic, mqttMessage);
            LogUtils.info("MqttManager", "Message Published " + message + " topic:" + topic);
            if (!client.isConnected()) {
                LogUtils.debug("MqttManager", client.getBufferedMessageCount() + " messages in buffer.");
            }
        } catch (Exception e) {
            LogUtils.info("MqttManager", "Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void subscribe(final String topic, final IMqttActionListener listener) {
        // The topic is recorded before the request is made, so it stays listed even when the
        // subscription fails.
        subscribedTopics.put(topic, System.currentTimeMillis());
        try {
            // QoS 0 means incoming messages on this topic are delivered at most once.
            client.subscribe(topic, 0, null, new IMqttActionListener() {

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtils.info("MqttManager", "Failed to subscribe " + topic + " " + exception);
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onFailure(asyncActionToken, exception);
                    }
                }

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtils.info("MqttManager", "Subscribed " + topic + " success!");
                    if (listener != null) {
                        listener.onSuccess(asyncActionToken);
                    }
                }

            });
        } catch (Exception e) {
            LogUtils.error("MqttManager", "Exception while subscribing " + e.toString());
            e.printStackTrace();
        }
    }

    public void addCallback(String topic, MqttCallbackExtended callback) {
        synchronized (callbacks) {
            // Only one callback is kept per topic, so adding another for the same topic replaces
            // the earlier one.
            callbacks.put(topic, callback);
        }
    }

    public void unsubscribe(final String topic) {
        try {
            // Failures, whether thrown here or reported later, are only logged, and callers are
            // not told.
            client.unsubscribe(topic, null, new IMqttActionListener() {

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtils.info("MqttManager", "Fail to unsubscribe " + topic);
                }

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtils.info("MqttManager", "Success to unsubscribe " + topic);
                }

            });
        } catch (Exception e) {
            LogUtils.info("MqttManager", "Fail to unsubscribe message : " + topic + " exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        if (client == null) {
            return false;
        }
        return client.isConnected();
    }

    public void connect() {
        try {
            // Connecting is asynchronous: completion arrives through connectComplete above, and a
            // thrown exception is only printed.
            client.connect(connectOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            // disconnect() returns a token, and the handlers attached to it run once the outcome
            // is known.
            client.disconnect().setActionCallback(new IMqttActionListener() {

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                    LogUtils.error("MqttManager", "onDestroy mqtt fail disconnect " + e);
                    if (e != null) {
                        e.printStackTrace();
                    }
                    if (actionListener != null) {
                        actionListener.onFailure(asyncActionToken, e);
                    }
                }

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtils.info("MqttManager", "onDestroy mqtt disconnect");
                    // Topics are forgotten and the client closed only after the disconnect
                    // succeeds; on failure both stay as they were.
                    subscribedTopics.clear();
                    client.close();
                    if (actionListener != null) {
                        actionListener.onSuccess(asyncActionToken);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCallbacks() {
        synchronized (callbacks) {
            // Every task's callback is removed, because all tasks share this one map.
            callbacks.clear();
        }
    }

}
