/*
 * Sends a heartbeat JSON with the stored baby and user ids every 10 s on Wi-Fi or 30 s otherwise.
 * It publishes to the heartbeat prefix plus baby_id and listens on the monitor prefix plus
 * baby_id. start() begins the loop, and stop() clears the flag, so the loop ends at its next
 * sendMessage round.
 */
package com.calbenex.diapersapp.mqtt;

import android.content.Context;

import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.message.HeartbeatMsg;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;

public class HeartbeatTask extends BaseMqttTask {

    private boolean enabled = false;

    public HeartbeatTask(Context context) {
        super(context);
    }

    /**
     * Builds the monitor topic for any given baby id, in the same form getTopic() uses for the
     * stored one.
     */
    public String getBabyTopic(int baby_id) {
        return AppConfig.monitorTopicPrefix + baby_id;
    }

    @Override
    boolean canSubscribe() {
        // Subscriptions happen only while remote mode is on.
        return AppConfig.isRemoteMode;
    }

    @Override
    String getMessage() {
        int userId = PrefsUtils.get(context, "id", 0);
        int baby_id = PrefsUtils.get(context, "baby_id", 0);
        return HeartbeatMsg.toJsonString(baby_id, userId);
    }

    @Override
    long getNextSendTime() {
        return calcNextSendTime();
    }

    @Override
    String getPublishTopic() {
        int baby_id = PrefsUtils.get(context, "baby_id", 0);
        return AppConfig.heartbeatTopicPrefix + baby_id;
    }

    @Override
    String getTopic() {
        int baby_id = PrefsUtils.get(context, "baby_id", 0);
        return AppConfig.monitorTopicPrefix + baby_id;
    }

    @Override
    boolean isAutoSubscribe() {
        return true;
    }

    @Override
    public boolean isPushEnabled() {
        return enabled;
    }

    @Override
    boolean shouldDefer() {
        // When no baby is chosen (id ≤ 0) or there is no network, the round is skipped but the
        // timer keeps running.
        return PrefsUtils.get(context, "baby_id", 0) <= 0 || !NetStateUtils.isNetworkAvailable(context);
    }

    // Starts the periodic heartbeat unless it is already running
    public void start() {
        if (!enabled) {
            enabled = true;
            sendMessage();
        }
    }

    public void stop() {
        enabled = false;
    }
}
