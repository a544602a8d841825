/*
 * Lets a task owner receive incoming messages, sixty-second receive timeouts and connection losses
 * from BaseMqttTask.
 */
package com.calbenex.diapersapp.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttTaskListener {
    public void onMessage(String topic, MqttMessage message);

    public void onTimeout(String topic, boolean isTimeout);

    public void onConnectionLost(Throwable cause);
}
