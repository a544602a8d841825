/*
 * Builds a status message about the paired device and publishes it over MQTT, using the scheduling
 * and sending in BaseMqttTask. updateState turns the Bluetooth connection state and the latest
 * readings into a SyncState, fills the shared syncMessage and sets stateChanged when the state
 * differs from the last one. getNextSendTime turns a change into an immediate send and sets
 * pendingSync, which lets shouldDefer release one message even while the device is not connected.
 * startSync and stopSync toggle syncEnabled. Subscribing uses the heartbeat topic and publishing
 * uses the monitor topic, both keyed by the stored "baby_id".
 */
package com.calbenex.diapersapp.mqtt;

import android.content.Context;
import android.os.SystemClock;

import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.BlueDataEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.message.RemoteSyncMsgEntity;
import com.calbenex.diapersapp.entity.message.SyncState;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

/**
 * 云同步
 */
public class RemoteSyncManager extends BaseMqttTask {

    /**
     * Turned on by startSync and off by stopSync; isPushEnabled reports this flag.
     */
    private boolean syncEnabled = false;
    /**
     * Set by updateState when the new SyncState differs from the previous one; getNextSendTime
     * reads it and clears it.
     */
    private boolean stateChanged = false;

    /**
     * Relation text of the current user. It is loaded in the constructor and again in updateState
     * while empty, and stays null if there is no current user.
     */
    private String relation;

    private ConnectState connectState;
    private SyncState syncState;

    /**
     * One entity reused for every update: updateState reinitialises it and getMessage serialises
     * it.
     */
    private RemoteSyncMsgEntity syncMessage;

    /**
     * Set when a state change is scheduled for immediate sending. shouldDefer clears it to let
     * exactly one message through while disconnected, such as the DISCONNECTED state itself.
     */
    private boolean pendingSync = false;

    public RemoteSyncManager(Context context) {
        super(context);
        this.syncMessage = new RemoteSyncMsgEntity();
        loadRelation();
    }

    /**
     * Same heartbeat prefix as getTopic, but with a caller-supplied id instead of the stored one.
     */
    public String buildIdKey(int id) {
        return AppConfig.heartbeatTopicPrefix + id;
    }

    public void updateState(ConnectState connectState, BlueDataEntity bluDataEntity,
                            AnalysisData analysisData) {
        this.connectState = connectState;
        SyncState newState = SyncState.DISCONNECTED;
        // The message id comes from the "id" preference, while the topics use "baby_id"; both
        // default to 0.
        int id = PrefsUtils.getInt(context, "id", 0);
        if(StringUtils.isEmpty(relation)){
            loadRelation();
        }

        // Any connection state other than these three leaves newState as DISCONNECTED and keeps
        // syncMessage's previous contents.
        switch (connectState) {
            case NORMAL:
                newState = SyncState.DISCONNECTED;
                syncMessage.init(id, newState.state, relation);
                break;
            case CONNECTING:
                newState = SyncState.CONNECTING;
                syncMessage.init(id, newState.state, relation);
                break;

            case CONNECTED:
                // Without fresh data the state is CONNECTED and syncMessage carries only that
                // state.
                if (analysisData == null || bluDataEntity == null) {
                    newState = SyncState.CONNECTED;
                    syncMessage.init(id, newState.state, relation);
                } else {
                    // With fresh data, toSycnState maps the device status to a sync state, and the
                    // message also carries capacity, humidity and temperature.
                    newState = syncMessage.toSycnState(analysisData.status);
                    syncMessage.init(id, newState.state, analysisData.urineCapacity,
                            bluDataEntity.humidity, bluDataEntity.temperature, relation);
                }
                break;
        }
        // syncState starts as null, so the first call always counts as a change.
        if (this.syncState != newState) {
            stateChanged = true;
            LogUtils.debug(tag, "State changed " + this.syncState + "-->" + newState);
        }
        this.syncState = newState;
    }

    @Override
    String getTopic() {
        // A missing id gives the prefix plus "0"; shouldDefer holds back sending while baby_id is
        // 0 or less.
        int id = PrefsUtils.getInt(context, "baby_id", 0);
        return AppConfig.heartbeatTopicPrefix + id;
    }

    @Override
    String getPublishTopic() {
        int id = PrefsUtils.getInt(context, "baby_id", 0);
        return AppConfig.monitorTopicPrefix + id;
    }

    @Override
    public boolean isPushEnabled() {
        return syncEnabled;
    }

    @Override
    boolean shouldDefer() {
        // Defers when there is no baby id, no network, AppConfig.isRemoteMode is set, or the device
        // is not connected. The one exception is a device that is not connected with pendingSync
        // set: the flag is cleared and one message goes out, even if the other conditions hold.
        if (PrefsUtils.getInt(context, "baby_id", 0) <= 0
                || !NetStateUtils.isNetworkAvailable(context)
                || AppConfig.isRemoteMode
                || connectState != ConnectState.CONNECTED) {
            // 未连接但有待发送的状态变化时，清除标记并放行一次
            if (connectState != ConnectState.CONNECTED && pendingSync) {
                pendingSync = false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    String getMessage() {
        if (syncMessage != null) {
            return syncMessage.toSendString();
        }
        return null;
    }

    @Override
    long getNextSendTime() {
        long sendTime;
        // A pending change is sent at the current elapsed time instead of waiting for
        // calcNextSendTime's schedule.
        if (stateChanged) {
            sendTime = SystemClock.elapsedRealtime();
            stateChanged = false;
            pendingSync = true;
        } else {
            sendTime = calcNextSendTime();
        }
        return sendTime;
    }

    @Override
    boolean isAutoSubscribe() {
        // Subscribes automatically only when a current status exists and its status value is
        // positive.
        return AppConfig.currentStatus != null
                && AppConfig.currentStatus.status > 0;
    }

    @Override
    boolean canSubscribe() {
        return !AppConfig.isRemoteMode;
    }

    public void startSync() {
        // Only the first call after a timeout sends. Later calls do nothing until stopSync
        // clears the flag.
        if (!syncEnabled) {
            syncEnabled = true;
            sendMessage();
        }
    }

    public void stopSync() {
        syncEnabled = false;
    }

    /**
     * If no user is logged in, the previous relation is kept.
     */
    public void loadRelation() {
        UserInfoEntity userInfoEntity = MainApplication.getInstance().getCurrentUser();
        if (userInfoEntity != null) {
            this.relation = userInfoEntity.getRelation(context);
        }
    }
}
