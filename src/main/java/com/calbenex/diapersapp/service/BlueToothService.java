/*
 * Runs a background Android service that keeps one bound diaper sensor connected over Bluetooth
 * LE, turns each reading it sends into an analysed diaper status, stores it, raises notices and
 * alarms, and mirrors the state to remote sync. Control enters through onStartCommand and
 * handleAction, which start connectDevice. The GATT callback then runs a fixed chain: services
 * discovered, write pair code, read device time on a successful pair write, then configureGatt,
 * with the time write only when the clock has drifted. Every characteristic change goes to
 * sendConnectBroadcast. That method feeds AlgorithmManager, saves the row, runs handleAnalysis for
 * notices and posts a BleEvent on EventBus. Fields such as connectedAddress, connectPending,
 * uploadPending, lastStatus and normalFlag are shared between GATT callbacks, the main-looper
 * handler and EventBus handlers.
 */
package com.calbenex.diapersapp.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.blakequ.bluetooth_manager_lib.connect.BluetoothSubScribeData;
import com.blakequ.bluetooth_manager_lib.connect.ConnectState;
import com.blakequ.bluetooth_manager_lib.connect.b;
import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.activity.main.ScreenLightActivity;
import com.calbenex.diapersapp.algorithm.AlgorithmListener;
import com.calbenex.diapersapp.algorithm.AlgorithmManager;
import com.calbenex.diapersapp.algorithm.AlgorithmUpdater;
import com.calbenex.diapersapp.algorithm.BluetoothScanner;
import com.calbenex.diapersapp.algorithm.SensorDecoder;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.db.dao2.ComfortAvgDao;
import com.calbenex.diapersapp.db.dao2.DataDao;
import com.calbenex.diapersapp.db.helper.StatsCalculator;
import com.calbenex.diapersapp.entity.ActivityStatus;
import com.calbenex.diapersapp.entity.AlgorithmEntity;
import com.calbenex.diapersapp.entity.AnalysisData;
import com.calbenex.diapersapp.entity.BabyEntity;
import com.calbenex.diapersapp.entity.BlueDataEntity;
import com.calbenex.diapersapp.entity.DataEntity;
import com.calbenex.diapersapp.entity.SimpleResultEntity;
import com.calbenex.diapersapp.entity.message.BabyState;
import com.calbenex.diapersapp.entity.message.HeartbeatMsg;
import com.calbenex.diapersapp.entity.message.MsgType;
import com.calbenex.diapersapp.entity.message.SendMsgEntity;
import com.calbenex.diapersapp.event.BleEvent;
import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.diapersapp.metrics.DiaperMetrics;
import com.calbenex.diapersapp.mqtt.MqttTaskListener;
import com.calbenex.diapersapp.mqtt.RemoteSyncManager;
import com.calbenex.diapersapp.request.RequestHelper;
import com.calbenex.diapersapp.util.AlarmScheduler;
import com.calbenex.diapersapp.util.ByteUtils;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.diapersapp.util.NoticeHelper;
import com.calbenex.diapersapp.util.ScreenStateObserver;
import com.calbenex.diapersapp.util.TaskUtils;
import com.calbenex.lib.event.NetStateHolder;
import com.calbenex.lib.service.BaseService;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.task.TrackedAsyncTask;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.FileDownloader;
import com.calbenex.lib.util.ListUtil;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.NetStateUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 蓝牙服务
 * <p>
 * 1. 用于后台自动连接尿布
 * <p>
 * 2. 尿布的数据解析和尿布状包还有尿布状态提示
 * <p>
 * 3. 数据存储
 */
public class BlueToothService extends BaseService {

    private static final String TAG = BlueToothService.class.getSimpleName();
    private NoticeHelper notifier;
    private DataDao dataDao;
    private ComfortAvgDao comfortDao;
    private RemoteSyncManager remoteSyncManager;
    /**
     * Assigned in onCreate; every call that touches the device goes through it, so any method that
     * uses it before onCreate would fail with a null reference.
     */
    private b bluetoothManager;
    /**
     * State of the last broadcast sent by sendConnectBroadcast; together with lastBroadcastAddress
     * it lets state-only repeats be dropped.
     */
    private ConnectState connectState;
    private AlgorithmManager algorithmManager;
    /**
     * Last BleEvent built, including events for bad data, returned by getLastEvent to callers that
     * missed the EventBus post.
     */
    private BleEvent lastEvent;
    private ScreenStateObserver screenWatcher;
    private String lastBroadcastAddress;
    /**
     * Set in onCreate, so getInstance returns null until the service has been created once.
     */
    private static BlueToothService instance;
    /**
     * 600 * 1000 = 600000 ms, ten minutes; a device clock off by this much or more in either
     * direction gets rewritten, both here and in onCharacteristicRead.
     */
    private final int timeoutMillis = 600 * 1000;
    /**
     * Counts consecutive offline readings so only the first of a run posts a UI event; any live
     * reading resets it to 0.
     */
    private int offlineCount = 0;
    private BabyEntity baby = null;
    private ActivityStatus currentStatus;
    /**
     * Previous status that handleAnalysis compares against to detect transitions; starting at
     * BLUETOOTH_OFF means the first real status after start never counts as a normal-to-abnormal
     * change.
     */
    private ActivityStatus lastStatus = ActivityStatus.BLUETOOTH_OFF;
    /**
     * Status of the last stored reading, exposed by getActivityStatus and copied into
     * AppConfig.currentStatus.
     */
    private ActivityStatus activityStatus = ActivityStatus.BLUETOOTH_OFF;
    /**
     * Arms the leak handling: cleared after the first urine alert and set again by any normal
     * status or by a non-CONNECTED broadcast, so the comfort record and screen wake happen once
     * per episode.
     */
    private boolean normalFlag = true;
    private StatsCalculator statCache;
    /**
     * Empty when no device is known to be connected; set by the connection listener and
     * onCharacteristicChanged, cleared on every GATT state change and on every NORMAL broadcast.
     */
    private String connectedAddress = "";
    private boolean noPower = false;
    private boolean dataError = false;
    /**
     * Counts NORMAL broadcasts since the last CONNECTED one; onDisconnectNotify alerts only when
     * it equals the limit exactly.
     */
    private int noticeCount = 0;
    private int lastUrineNum = 0;
    /**
     * Decides whether a wear-time urine reminder alarm is scheduled after a diaper change; it
     * becomes false once a stool status is seen.
     */
    private boolean urineNoticeEnabled = true;
    /**
     * Set when a clock-correction write is queued and cleared only by a NORMAL broadcast, so each
     * connection gets at most one write from checkAndUploadTime.
     */
    private boolean uploadPending = false; // 是否正在上传时间
    /**
     * True from a successful connect request until CONNECTED or the 15 s timeout message; while
     * true, connectDevice posts no further timeout messages.
     */
    private boolean connectPending = false; // 是否正在连接
    private long lastSampleTime = 0;

    /**
     * Runs on the main looper. what 0 is the connect timeout posted by connectDevice; what 1 is a
     * delayed disconnect posted when the sensor service is missing, which any characteristic read
     * or write cancels with removeMessages(1).
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) { // connect
                // If the request is still pending after the delay and the library check on this
                // context returns false, a NORMAL broadcast reports failure for the address in
                // message.obj; the flag is cleared either way so the next connectDevice can post a
                // new timeout.
                if (connectPending && !com.blakequ.bluetooth_manager_lib.a.b(BlueToothService.this)) {
                    sendConnectBroadcast(ConnectState.NORMAL, null, (String) message.obj);
                }
                connectPending = false;
            } else if (message.what == 1) { // disconnect
                disconnectDevice((String) message.obj);
            }

            // Returning false lets the Handler's own handleMessage run too; it is not overridden
            // here, so nothing more happens.
            return false;
        }
    });

    public BlueToothService() {
        super();
    }

    /**
     * 返回服务实例
     */
    public static BlueToothService getInstance() {
        return instance;
    }

    /**
     * 检查设备时钟
     */
    private void checkAndUploadTime(long adTime) {
        // Example: a live reading stamped 12 minutes behind the phone gives 720000 >= 600000, so
        // the current phone time is written; a reading 9 minutes off gives 540000 and nothing is
        // written.
        if (!uploadPending && Math.abs(System.currentTimeMillis() - adTime) >= timeoutMillis) {
            // The mac_address preference holds the bound device; when it is empty nothing is bound
            // and no write is queued.
            String address = PrefsUtils.get(this, "mac_address", "");
            if (!StringUtils.isEmpty(address)) {
                uploadPending = true;
                // Encodes the phone's current time and logs both the wrong device time and the
                // decoded value being written, so the log shows the correction.
                byte[] value = SensorDecoder.getCurrentTimeBytes();
                logRecord("11*write time*device upload error time " + DateUtils.formatDateTime(adTime)
                        + " write:" + ByteUtils.bytesToHex(value) + "--"
                        + DateUtils.formatDateTime(SensorDecoder.convertTime(value)));
                // Uses the same three-call sequence as writePairCode and writeFastHeatFlag: g(),
                // an a(...) entry built with the aa23 UUID and value, then d(...) with the device
                // looked up by the bound address.
                bluetoothManager.g();
                bluetoothManager.a(new BluetoothSubScribeData.a()
                        .a(UUID.fromString("0000aa23-0000-1000-8000-00805f9b34fb"), value).a());
                bluetoothManager.d(bluetoothManager.a(address));
            }
        }
    }

    /**
     * 订阅服务
     *
     * @param needWriteTime 是否写入时间
     */
    private void configureGatt(BluetoothGatt gatt, boolean needWriteTime) {
        // Does nothing when no device is bound. Otherwise it queues, in this order, entries for
        // aa21, optionally aa23 with the current phone time, aa22 built through the builder's b
        // method, and aa24, then passes the gatt given by the callback to d.
        String address = PrefsUtils.get(this, "mac_address", "");
        if (!StringUtils.isEmpty(address)) {
            bluetoothManager.g();
            bluetoothManager.a(new BluetoothSubScribeData.a()
                    .a(UUID.fromString("0000aa21-0000-1000-8000-00805f9b34fb")).a()); // 软件版本
            // 写时间
            if (needWriteTime) {
                // needWriteTime is true after a failed or missing time read, or when the device
                // time read back drifted by ten minutes or more.
                bluetoothManager.a(new BluetoothSubScribeData.a()
                        .a(UUID.fromString("0000aa23-0000-1000-8000-00805f9b34fb"),
                                SensorDecoder.getCurrentTimeBytes()).a());
            }
            bluetoothManager.a(new BluetoothSubScribeData.a()
                    .b(UUID.fromString("0000aa22-0000-1000-8000-00805f9b34fb")).a()); // 原始数据
            bluetoothManager.a(new BluetoothSubScribeData.a()
                    .a(UUID.fromString("0000aa24-0000-1000-8000-00805f9b34fb")).a()); // 配对
            bluetoothManager.d(gatt);
        }
    }

    private void handleCharacteristicData(BluetoothGattCharacteristic characteristic) {
        // Pair characteristic aa24: its first three bytes are stored as hex strings, byte 2 under
        // jinxiao_id, byte 1 under company_id and byte 0 under unspcial_id.
        if (characteristic.getUuid().toString().equals("0000aa24-0000-1000-8000-00805f9b34fb")) { // 是否配对
            LogUtils.debug(TAG, "onCharacteristicRead channel data success " + ByteUtils.bytesToHex(characteristic.getValue()));
            // A null value or one shorter than 3 bytes is ignored, so indexes 0 to 2 cannot go out
            // of bounds and the IDs stored earlier stay in place.
            if (characteristic.getValue() == null || characteristic.getValue().length < 3) {
                return;
            }

            PrefsUtils.put(this, "jinxiao_id", ByteUtils.byteToHex(characteristic.getValue()[2]));
            PrefsUtils.put(this, "company_id", ByteUtils.byteToHex(characteristic.getValue()[1]));
            PrefsUtils.put(this, "unspcial_id", ByteUtils.byteToHex(characteristic.getValue()[0]));

        } else if (characteristic.getUuid().toString().equals("0000aa21-0000-1000-8000-00805f9b34fb")) { // 获取版本信息
            // Version characteristic aa21: the decoded flag goes to AppConfig.hardwareVersion and
            // the version preference, and sensor_type and hd_type are stored from the same bytes.
            int version = SensorDecoder.getFlag(characteristic.getValue());
            AppConfig.hardwareVersion = version;
            LogUtils.debug(TAG, "onCharacteristicRead version data success " + ByteUtils.bytesToHex(characteristic.getValue())
                    + " sensorType:" + SensorDecoder.getDataType(characteristic.getValue()) + " paType:"
                    + SensorDecoder.getStatus(characteristic.getValue()) + " hdVersion:" + version);

            PrefsUtils.put(this, "sensor_type", SensorDecoder.getDataType(characteristic.getValue()));
            PrefsUtils.put(this, "hd_type", SensorDecoder.getStatus(characteristic.getValue()));
            PrefsUtils.put(this, "version", version);

            // Called after the preferences are written, the same order sendConnectBroadcast uses
            // when it corrects the stored version.
            algorithmManager.setSensorType(); // 重新设置滤波类型
        }
    }

    /**
     * 启动服务
     *
     * @param context 上下文
     * @param action  操作类型
     */
    public static void startService(Context context, String action) {
        // Any exception from Context.startService is printed and swallowed, so the caller gets no
        // sign of failure; onDestroy uses this method to start the service again.
        try {

            Intent serviceIntent = new Intent(context, BlueToothService.class);
            serviceIntent.setAction(action);
            context.startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动服务，带硬件地址
     */
    public static void startServiceWithAddress(Context context, String action, String address) {
        try {

            Intent serviceIntent = new Intent(context, BlueToothService.class);
            serviceIntent.setAction(action);
            // The address extra is read by onStartCommand only when the action is
            // ACTION_BLE_CONNECT.
            serviceIntent.putExtra("address", address);
            context.startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知广播
     */
    private synchronized void sendConnectBroadcast(ConnectState state,
                                                   BluetoothGattCharacteristic characteristic, String mBluetoothDeviceAddress) {
        // NORMAL marks a disconnect or a failed connect. It clears connectedAddress and re-arms
        // the clock correction before the duplicate filter runs, so this reset happens even for
        // filtered repeats.
        if (state == ConnectState.NORMAL) {
            connectedAddress = "";
            uploadPending = false; // 初始化上传设备时间
        }

        // Only state-only broadcasts, with no characteristic, that repeat both the previous state
        // and address are dropped; data broadcasts always pass, even for the same device.
        if (characteristic == null && connectState == state && !StringUtils.isEmpty(mBluetoothDeviceAddress)
                && mBluetoothDeviceAddress.equals(lastBroadcastAddress)) {
            LogUtils.info(TAG, "is same broadcast and filter " + state + " " + mBluetoothDeviceAddress);
            return;
        }

        // An empty address is refused; handleAction can pass an empty getConnectedAddress()
        // result, so that broadcast is skipped.
        if (StringUtils.isEmpty(mBluetoothDeviceAddress)) {
            LogUtils.info(TAG, "refuse send broadcast address is null");
            return;
        }

        BleEvent event = new BleEvent();
        connectState = state;
        lastBroadcastAddress = mBluetoothDeviceAddress;

        event.state = state;
        event.address = mBluetoothDeviceAddress;
        event.setCharacteristic(this, characteristic);
        event.isDataError = false;
        event.isNoPower = false;
        // The offline flag and dataError start cleared for each broadcast; only inputData below
        // can set them again, so state-only broadcasts always count as live.
        algorithmManager.getAnalysisData().isOffLineData = false;
        dataError = false;

        // Any state other than CONNECTED forces the analysed status to BLUETOOTH_OFF, clears the
        // low-battery flag and re-arms leak handling. NORMAL also counts toward the disconnect
        // notice, and CONNECTED resets that count.
        if (state != ConnectState.CONNECTED) {
            algorithmManager.getAnalysisData().status = ActivityStatus.BLUETOOTH_OFF;
            noPower = false;
            normalFlag = true;

            // 连接失败提示
            if (state == ConnectState.NORMAL) {
                onDisconnectNotify();
            }
        } else {
            noticeCount = 0;
        }

        if (characteristic != null) {
            BlueDataEntity data = event.getData();
            // The battery value from each reading is kept in the electricity preference, even when
            // the reading later turns out to be bad.
            PrefsUtils.put(this, "electricity", data.electricity);
            LogUtils.info(TAG, "service data:" + data);

            // 补充设备类型
            if (data.bytes != null && data.bytes.length > 0) {
                AppConfig.hardwareVersion = SensorDecoder.getDeviceType(this, data);
                int originalType = PrefsUtils
                        .get(this, "version", 0);
                if (AppConfig.hardwareVersion != originalType) {
                    LogUtils.error(TAG, "Read hardware type error, and reset value! origialType:"
                            + originalType + " newType:" + AppConfig.hardwareVersion);

                    PrefsUtils.put(this, "version", AppConfig.hardwareVersion);
                    algorithmManager.setSensorType();
                }
            }

            // 是否要清空数据缓存
            boolean cleanData = isDataExpired(algorithmManager, data);
            // A gap of five minutes or more since the previous input resets the algorithm first,
            // so the new reading is not analysed against stale history.
            if (cleanData) {
                algorithmManager.reset();
            }

            // 算法分析
            algorithmManager.inputData(data, true);
            AnalysisData calResult = algorithmManager.getAnalysisData();
            this.dataError = calResult.isDataError; // 存储数据错误标志
            event.isDataError = dataError;
            // noPower is copied into the event, but only dataError decides whether the reading is
            // dropped below.
            this.noPower = calResult.isNoPower; // 存储没电标志
            event.isNoPower = noPower;

            // A bad reading is posted with its analysis and kept as lastEvent. The return skips
            // storage, status tracking, notices and the remote update for that reading.
            if (dataError) { // 没电或数据错误
                LogUtils.error(TAG, "blue data is bad !" + data.toErrorString());
                logRecord("4*not power or data error*" + data.toErrorString());
                event.analysisData = algorithmManager.getAnalysisData();
                this.lastEvent = event;
                EventBus.getDefault().post(event);
                return;
            }

            // 快速加热
            if (calResult.writeFastHeat) {
                writeFastHeatFlag();
            }

            // 状态存储
            saveData(data, calResult);

            activityStatus = algorithmManager.getAnalysisData().status;
            AppConfig.currentStatus = activityStatus;

            // 尿量日志
            int currentUrineNum = algorithmManager.getAnalysisData().urineNums;
            // Logs the urine count only when it changes to a non-zero value. For counts 0, 1, 1, 2
            // it logs 1 and 2, and a return to 0 resets the tracker so a later 1 is logged again.
            if (currentUrineNum == 0) {
                lastUrineNum = 0;
            } else if (currentUrineNum != lastUrineNum) {
                lastUrineNum = currentUrineNum;
                logRecord("9*urine number*current urine number " + currentUrineNum + " " + DateUtils.formatDateTime(data.getTime()));
            }

            // 如果是脱机数据，只更新UI一次，不统计数据
            if (data.isOutLineData) {
                offlineCount++;
                if (offlineCount == 1) { // 只发送一次
                    event.analysisData = algorithmManager.getAnalysisData();
                    EventBus.getDefault().post(event);
                    if (characteristic != null) {
                        logRecord("5*first offline data*" + event.getData().toErrorString());
                    }
                }

            } else {
                offlineCount = 0;

                // 检查是否要手动写入设备时间
                checkAndUploadTime(data.getTime());
            }

            // Remote sync gets every non-bad reading, offline or live.
            remoteSyncManager.updateState(state, data, algorithmManager.getAnalysisData());

        } else { // 连接失败
            remoteSyncManager.updateState(state, null, null);
        }

        event.analysisData = algorithmManager.getAnalysisData();

        // isOffLineData comes from this broadcast's analysis. When it is set, notifier,
        // handleAnalysis and the post are skipped, because the offline branch above already posted
        // once.
        if (!algorithmManager.getAnalysisData().isOffLineData) {
            offlineCount = 0;

            if (characteristic != null) {
                notifier.onAnalysisData(algorithmManager.getAnalysisData());
            }

            handleAnalysis(algorithmManager.getAnalysisData());
            EventBus.getDefault().post(event);
        }

        // Stored even for offline readings that were not posted, so getLastEvent reflects the
        // newest reading.
        lastEvent = event;
    }

    /**
     * 处理尿布状态
     */
    private void handleAnalysis(AnalysisData result) {

        // A null result maps to BLUETOOTH_OFF and goes to the else branch, which only records the
        // change.
        currentStatus = (result == null ? ActivityStatus.BLUETOOTH_OFF : result.status);
        if (result != null) {

            boolean isShitStatus = (currentStatus == ActivityStatus.SHIT);

            // Transition logic runs only when the status changed. lastStatus is updated after all
            // checks, so every comparison inside uses the previous status.
            if (lastStatus != currentStatus) {
                LogUtils.info(TAG, "status changed " + lastStatus + "->" + currentStatus);
                logRecord("13*state changed*" + lastStatus + "-" + currentStatus);

                // 判断大小便状态
                if ((lastStatus == ActivityStatus.URINE_LESS || lastStatus == ActivityStatus.URINE_MORE)
                        && (currentStatus == ActivityStatus.SHIT)) {
                    sendBabyNotice(BabyState.SHIT);
                }

                // 提示动画+语音，没动作->防漏
                if ((lastStatus != ActivityStatus.BLUETOOTH_OFF) && (!ActivityStatus.isNotNormal(lastStatus))) {

                    // 是否是更换尿布提示
                    if (ActivityStatus.isNotNormal(currentStatus)) {
                        urineNoticeEnabled = (currentStatus == ActivityStatus.URINE_LESS) || (currentStatus == ActivityStatus.URINE_MORE);
                        // 播放消息动画、语音、振动
                        if (currentStatus == ActivityStatus.SHIT) {
                            sendBabyNotice(BabyState.SHIT);
                            scheduleDiapersChangeNotice(true);
                        } else if ((currentStatus == ActivityStatus.URINE_LESS) || (currentStatus == ActivityStatus.URINE_MORE)) {
                            sendBabyNotice(BabyState.URINE);
                            scheduleDiapersChangeNotice(true);
                        }
                    }
                }

                // 提示动画状态改变，防漏->没动作
                if ((currentStatus != ActivityStatus.BLUETOOTH_OFF)
                        && (ActivityStatus.isNotNormal(lastStatus))
                        && (!ActivityStatus.isNotNormal(currentStatus))) {
                    sendBabyNotice(BabyState.NORMAL);
                    scheduleDiapersChangeNotice(false);

                    // 根据用户选择再进行通知
                    boolean enableNoticeShit = PrefsUtils.get(this,
                            "notice_shit", false);
                    // With notice_shit off the sound always plays; with it on, only a change from
                    // SHIT plays. For example notice_shit on and URINE_MORE to normal stays
                    // silent.
                    if (!enableNoticeShit
                            || (enableNoticeShit && lastStatus == ActivityStatus.SHIT)) { // 如果只有便便才提示，则只有便便提示
                        notifier.playRingtoneUri(AppConfig.getLaunchImageUri(this));
                    }

                    // 提示尿液排泄时间，如果尿布被更换了
                    BabyEntity baby = this.baby;
                    // The reminder needs a baby with a positive birthday and urineNoticeEnabled
                    // still true, so it is not scheduled after a stool episode. The wear time
                    // comes from the baby's age in days.
                    if (baby != null && baby.getBirthday() > 0 && urineNoticeEnabled) {
                        int minutes = DiaperMetrics
                                .calculateWearTime((int) DateUtils
                                        .daysBetween(baby.getBirthday(), System
                                                .currentTimeMillis()));

                        // Times use elapsedRealtime, counted from boot. With minutes = 120 and
                        // flagTime = 1,000,000 ms, nextTime is 1,120,000 (two minutes later) and
                        // endTime is 8,200,000.
                        if (minutes > 0) {
                            long flagTime = SystemClock.elapsedRealtime();
                            Bundle bundle = new Bundle();
                            bundle.putLong("flagTime", flagTime);

                            long triggerTime = flagTime + 2 * 1000 * 60;
                            bundle.putLong("nextTime", triggerTime);
                            long endTime = flagTime + minutes * 1000 * 60;

                            bundle.putLong("endTime", endTime);
                            LogUtils.info(TAG, "start urine notice time " + minutes
                                    + " min  end time:" + (endTime / 60000) + " mins later");

                            // The time preference keeps the wear-time minutes; onCreate resets it
                            // to 0.
                            PrefsUtils.put(this.getApplicationContext(),
                                    "time", minutes);
                            // Cancelling before scheduling leaves at most one pending urine
                            // reminder under this action string.
                            AlarmScheduler.cancelAlarm(
                                    MainApplication.getInstance(),
                                    NoticeUrineReceiver.class,
                                    "com.calbenex.urinenotice");
                            AlarmScheduler.scheduleAlarm(
                                    MainApplication.getInstance(), triggerTime,
                                    NoticeUrineReceiver.class,
                                    "com.calbenex.urinenotice", bundle);

                            AppConfig.lastTimestamp = flagTime;
                        }
                    }
                }
                lastStatus = currentStatus;
            }

            // 判断收到警告信息
            if (!ActivityStatus.isNotNormal(currentStatus)) {
                normalFlag = true;
            }

            // Runs for every abnormal reading, not only transitions: it cancels any pending urine
            // reminder and allows the next one only if the current status is not stool.
            if (ActivityStatus.isNotNormal(currentStatus)) { // 不正常才提示

                // (** 取消更换尿布闹铃功能*)
                urineNoticeEnabled = !isShitStatus;
                AlarmScheduler.cancelAlarm(MainApplication.getInstance(), NoticeUrineReceiver.class,
                        "com.calbenex.urinenotice");

                // (** 防漏*)
                if (normalFlag
                        && ((currentStatus == ActivityStatus.URINE_LESS) || (currentStatus == ActivityStatus.URINE_MORE))) {
                    normalFlag = false;

                    // 存储舒适度
                    comfortDao.insert(result.getComfortEntity(this));

                    // 发送舒适度改变事件
                    EventBus.getDefault().post(
                            new RefreshEvent(RefreshEvent.Type.COMFORT_ADD));

                    // 防漏亮屏
                    boolean notifyScreen = PrefsUtils.get(this, "notice_screen", false); // 是否配置手机亮屏
                    // Waking the screen needs the notice_screen preference, a phone that is
                    // neither silent nor muted, and either the screen off or the main activity
                    // closed.
                    if (notifyScreen && !NoticeHelper.isSilentMode(this)
                            && !NoticeHelper.isMuteMode(this) && (!AppConfig.isScreenOn || TaskUtils.isMainActivityClosed(this))) {
                        Intent screenIntent = new Intent(this, ScreenLightActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service
                        // context.
                        screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(screenIntent);
                    }
                }
            }

        } else {

            // With no result only the change is logged and lastStatus becomes BLUETOOTH_OFF, so
            // the next real status is compared against OFF and the normal-to-abnormal branch sends
            // no notice.
            if (lastStatus != currentStatus) {
                logRecord("13*state changed2*" + lastStatus + "-"
                        + currentStatus);
                LogUtils.info(TAG, "status changed2 " + lastStatus + "->" + currentStatus);
                lastStatus = currentStatus;
            }
        }
    }

    /**
     * 存储状态
     */
    private void saveData(BlueDataEntity data, AnalysisData status) {
        // With no baby selected nothing is stored. Each successful insert starts its own StatTask
        // on the shared thread pool, so statistics are refreshed off the main thread after every
        // stored reading.
        if (baby != null) {
            boolean saveSuc = dataDao.insert(new DataEntity(this, data, status));
            if (saveSuc) {
                // 刷新统计
                StatTask statTask = new StatTask();
                statTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
            }
        } else {
            LogUtils.error(TAG, "baby info is null, not save data to db");
        }
    }

    /**
     * 发送宝宝状态消息
     */
    private void sendBabyNotice(BabyState state) {
        MsgUtils.saveBabyStateMsg(BlueToothService.this, state, MsgType.TYPE_TEXT);
    }

    /**
     * 处理action
     */
    private void handleAction(String action, String address) {
        // Startup path, also used when the intent has no action: the address argument, which
        // callers pass as null here, is replaced by the saved bound address.
        if (action.equals("com.calbenex.blutooth.le.ACTION_BLE_STATE")) { // 应用启动
            // 获取上一次连接的mac地址，然后自动连接
            if (com.blakequ.bluetooth_manager_lib.util.a.a(this).b()
                    && (getConnectState() == ConnectState.NORMAL)) { // 蓝牙开启且当前未连接时才发起连接
                address = PrefsUtils.get(this, "mac_address", "");
                if (!StringUtils.isEmpty(address)) {
                    connectDevice(address);
                }
            }

        } else if (action.equals("com.calbenex.blutooth.le.ACTION_BLE_CONNECT")) { // 连接蓝牙
            // ACTION_BLE_CONNECT needs an address. When it differs from the current device, a
            // NORMAL broadcast first closes out the current one (refused if that address is
            // empty), then a connect is tried. For example, connected to A and asked for B: NORMAL
            // for A, then connect B.
            if (!StringUtils.isEmpty(address)) { // 连接蓝牙时才有地址

                // 如果已经连上此设备，则不进行连接，否则先断开再连接
                String connectedAddress = getConnectedAddress();
                if (!address.equals(connectedAddress)) {
                    sendConnectBroadcast(ConnectState.NORMAL, null, connectedAddress);
                    if (!connectDevice(address)) {
                        LogUtils.info(TAG, "Connect bluetooth device fail! " + address);
                        // A refused connect, including one refused in remote mode, is reported as
                        // NORMAL for the requested address, so listeners see the failure at once
                        // instead of after the 15 s timeout.
                        sendConnectBroadcast(ConnectState.NORMAL, null, address);
                    }
                } else {
                    LogUtils.warn(TAG, "Device is connected! " + address);
                }
            }
        } else if (action.equals("com.calbenex.blutooth.le.ACTION_BLE_DISCONNECT")) { // 断开蓝牙
            // Disconnect always targets the saved bound address, not the intent's, and stops any
            // ringing or vibration first.
            address = PrefsUtils.get(this, "mac_address", "");
            if (!StringUtils.isEmpty(address)) {
                notifier.stopSoundAndVibrate();
                disconnectDevice(address);
            }
        }
    }

    /**
     * 换尿布自动定时器
     *
     * @param isOpen 打开开关，true：开启，false：关闭
     */
    private void scheduleDiapersChangeNotice(boolean isOpen) {
        // The delay comes from NoticeDiapersChangeReceiver with flagTime as both arguments.
        // Cancelling before scheduling keeps a single pending alarm per action string, and false
        // only cancels.
        if (isOpen) {
            long flagTime = SystemClock.elapsedRealtime();
            long delayTime = NoticeDiapersChangeReceiver.getNoticeInterval(flagTime, flagTime);

            Bundle bundle = new Bundle();
            bundle.putLong("flagTime", flagTime);
            long triggerTime = flagTime + delayTime;
            bundle.putLong("nextTime", triggerTime);
            LogUtils.info(TAG, "start not changed notice start time " + (flagTime / 60000)
                    + " ,next time:" + (triggerTime / 60000));
            AlarmScheduler.cancelAlarm(MainApplication.getInstance(),
                    NoticeDiapersChangeReceiver.class,
                    "com.calbenex.diaperschangednotice");
            AlarmScheduler.scheduleAlarm(MainApplication.getInstance(), triggerTime,
                    NoticeDiapersChangeReceiver.class,
                    "com.calbenex.diaperschangednotice", bundle);
        } else {
            LogUtils.info(TAG, "cancel not changed notice");
            AlarmScheduler.cancelAlarm(MainApplication.getInstance(),
                    NoticeDiapersChangeReceiver.class,
                    "com.calbenex.diaperschangednotice");
        }
    }

    /**
     * 读取时间
     *
     * @return True：读取成功，false：读取失败
     */
    private boolean readTimeCharacteristic(BluetoothGatt gatt) {
        // Returns true only when a device is bound, gatt is non-null, service aa20 and
        // characteristic aa23 exist and the library property check passes. The read result then
        // arrives in onCharacteristicRead; false makes the caller configure with a time write
        // right away.
        String address = PrefsUtils.get(this, "mac_address", "");
        if (!StringUtils.isEmpty(address)) {

            // 读取时间
            if (gatt != null) {
                BluetoothGattService gattService = gatt.getService(UUID.fromString("0000aa20-0000-1000-8000-00805f9b34fb"));
                if (gattService == null) {
                    return false;
                }

                BluetoothGattCharacteristic characteristic = gattService
                        .getCharacteristic(UUID.fromString("0000aa23-0000-1000-8000-00805f9b34fb"));
                if (characteristic == null) {
                    return false;
                }

                if (com.blakequ.bluetooth_manager_lib.util.a.a(characteristic.getProperties())) {
                    gatt.readCharacteristic(characteristic); // 读取时间
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 数据是否过期，超过5分钟则清空缓存
     *
     * @param algorithmManager 算法管理类
     * @param newData          新数据
     * @return True：过期，False：未过期
     */
    private boolean isDataExpired(AlgorithmManager algorithmManager, BlueDataEntity newData) {
        // True only when a previous reading exists and the new one is at least 300000 ms later.
        // 10:00:00 then 10:05:00 is expired, 10:04:59 is not, and a new reading older than the
        // previous gives a negative gap and is not expired.
        BlueDataEntity preData = algorithmManager.getLastData();
        boolean needCleanCache = (preData != null && (5 * 60 * 1000 <= (newData
                .getTime() - preData.getTime())));
        if (needCleanCache) {
            logRecord("3*clean status queue*preData-" + DateUtils.formatDateTime(preData.getTime())
                    + " newData-" + DateUtils.formatDateTime(newData.getTime()));
            LogUtils.warn(TAG, "===clean data===");
        }
        return needCleanCache;
    }

    /**
     * 记录日志
     *
     * @param content 内容
     */
    private void logRecord(String content) {
        // Log lines are kept only while a baby is set, so lines such as the start entry in
        // onCreate are dropped when baby_id is 0.
        if (baby != null) {
            dataDao.saveLog(content);
        }
    }

    /**
     * 写入配对码
     */
    private void writePairCode() {
        // Writes the encoded address suffix to aa24. A successful write of aa24 is what moves
        // onCharacteristicWrite on to the time read.
        String address = PrefsUtils.get(this, "mac_address", "");
        if (!StringUtils.isEmpty(address)) {
            bluetoothManager.g();
            bluetoothManager.a(new BluetoothSubScribeData.a().a(UUID.fromString("0000aa24-0000-1000-8000-00805f9b34fb"),
                    SensorDecoder.encodeMacSuffix(address)).a());
            bluetoothManager.d(bluetoothManager.a(address));
        }
    }

    /**
     * 快速加热
     */
    private void writeFastHeatFlag() {
        // Writes AppConfig.fastHeatFlag to aa21, the same characteristic whose value configureGatt
        // uses for the version.
        String address = PrefsUtils.get(this, "mac_address", "");
        if (!StringUtils.isEmpty(address)) {
            logRecord("15*write heat flag*write fast heat to device");
            bluetoothManager.g();
            bluetoothManager.a(new BluetoothSubScribeData.a().a(UUID.fromString("0000aa21-0000-1000-8000-00805f9b34fb"),
                    AppConfig.fastHeatFlag).a());
            bluetoothManager.d(bluetoothManager.a(address));
        }
    }

    /**
     * 重新算法占用脱机数据
     */
    private void reloadOfflineData() {
        // 序列化数据给算法用
        if (algorithmManager != null && dataDao != null) {
            // Takes the newest six stored records, marks each as offline and feeds them from the
            // last list element to the first, passing false where live readings pass true. It runs
            // after a successful algorithm reload.
            List<DataEntity> dataList = dataDao.findNewestMeasured(6L);
            if (!ListUtil.isEmpty(dataList)) {
                for (int i = (dataList.size() - 1); i >= 0; i--) {
                    BlueDataEntity blueData = dataList.get(i).getBlueData();
                    blueData.setIsOutLineData(true);
                    algorithmManager.inputData(blueData, false);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    protected class StatTask extends TrackedAsyncTask {

        private boolean needRefresh = false;

        public StatTask() {
            super();
        }

        /**
         * needRefresh becomes true when flag_24 differs from today's day start plus 1 ms and the
         * DAO reports a night flag today; yesterday's statistics are then saved in either case.
         */
        protected Integer runStatCache(Integer... params) {
            // 上次统计时间不是当天时需要刷新
            if (PrefsUtils.get(getApplicationContext(), "flag_24", 0L)
                    != DateUtils.getDayStartOf(System.currentTimeMillis()).getTime() + 1L
                    && dataDao.hasNightFlagToday()) {
                needRefresh = true;
            }

            // 统计缓存
            statCache.autoSaveYesterday(getApplicationContext());
            return null;
        }

        /**
         * Posts REFRESH_STAT_DATA with count 1 or 0 from needRefresh, then starts an upload
         * through SynchService.
         */
        protected void onStatResult(Integer result) {
            super.onPostExecute(result);
            EventBus.getDefault().post(
                    new RefreshEvent(RefreshEvent.Type.REFRESH_STAT_DATA, needRefresh ? 1 : 0));
            SynchService.startAction(BlueToothService.this, "upload");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The untyped AsyncTask entry points only forward to runStatCache and onStatResult
            // with casts.
            return runStatCache((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onStatResult((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before each run so the flag reflects only the current check.
            needRefresh = false;
        }
    }

    /**
     * 连接蓝牙设备
     */
    public boolean connectDevice(String address) {
        // Remote mode refuses local connections. An exception from the library is treated as a
        // failed request.
        if (AppConfig.isRemoteMode) {
            LogUtils.warn(TAG, "Can not connect device! current is remote page");
            return false;
        }

        boolean ret = false;
        try {
            ret = bluetoothManager.e(address);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first successful request while nothing is pending posts a timeout, 15 * 1000 =
        // 15000 ms later; repeated calls add no further messages.
        if (ret && !connectPending) {
            connectPending = true;

            Message message = new Message();
            message.what = 0;
            message.obj = address;
            handler.sendMessageDelayed(message, 15 * 1000);
        }

        return ret;
    }

    @Override
    public void onMessage(TaskMessage taskMessage, Object... params) {
        // Only results with code 1000 are handled.
        if (taskMessage.resultCode == 1000) {
            switch (taskMessage.taskId) {
                case 151:
                    SimpleResultEntity timeResult = (SimpleResultEntity) taskMessage.result;
                    if (timeResult != null && timeResult.isResultOk()) {

                    }
                    break;
                // The update runs only with a non-empty URL and a server version above the stored
                // diapers_version. Stored 3 with server 3 is skipped; server 4 downloads the file,
                // then reloads the algorithm from its path.
                case 300: // 检查算法是否更新
                    AlgorithmEntity algorithmEntity = (AlgorithmEntity) taskMessage.result;
                    LogUtils.debug(TAG, "Get algorithm result:" + algorithmEntity);
                    if (algorithmEntity != null) {
                        int diapersVersion = PrefsUtils.get(this, "diapers_version", 0);
                        if (StringUtils.isEmpty(algorithmEntity.getDownloadUrl()) || algorithmEntity.getVersion() <= diapersVersion) { // 是否需要更新算法
                            LogUtils.warn(TAG, "Fail to update algorithm version " + diapersVersion + " to " + algorithmEntity.getVersion());
                        } else { // 开始算法更新
                            AlgorithmUpdater algorithmUpdater = new AlgorithmUpdater(this);
                            algorithmUpdater.download(algorithmEntity.getDownloadUrl(),
                                    new FileDownloader.DownloadListener() {

                                        @Override
                                        public void onProgress(int percent) {
                                        }

                                        @Override
                                        public void onComplete() {
                                            LogUtils.debug(TAG, "download algor success, and start reload");
                                            algorithmManager.reload(algorithmUpdater.getPath(), algorithmEntity.getVersion());
                                        }
                                    });
                        }
                    } else {
                        LogUtils.debug(TAG, "Not algorithm update");
                    }
                    break;
            }
        }
    }

    /**
     * 退出应用时释放连接
     */
    public void release() {
        LogUtils.info(TAG, TAG + " exitApp");
        bluetoothManager.f();
        remoteSyncManager.destroy();
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnectDevice(String address) {
        bluetoothManager.g(address);
    }

    @Override
    public boolean canStop() {
        return false;
    }

    /**
     * 获取当前连接状态
     */
    public ConnectState getConnectState() {
        // Asks the library each time instead of returning the connectState field, so the result
        // can differ from the last broadcast state.
        return bluetoothManager.j();
    }

    /**
     * 获取当前尿布状态
     */
    public ActivityStatus getActivityStatus() {
        return activityStatus;
    }

    /**
     * 是否没电
     */
    public boolean isNoPower() {
        return noPower;
    }

    /**
     * 是否数据错误
     */
    public boolean isDataError() {
        return dataError;
    }


    /**
     * 获取当前连接的设备mac地址
     */
    public String getConnectedAddress() {
        // Returns connectedAddress when the library's device list contains it, otherwise the first
        // listed device. For the list [X, Y] and own Y it returns Y; with own empty it returns X;
        // with an empty list it returns connectedAddress, possibly empty.
        List<BluetoothDevice> devices = bluetoothManager.i();
        String connected = connectedAddress;
        if (!ListUtil.isEmpty(devices)) {

            // 如果已连接设备为自己的设备则返回自己的，否则返回外部的设备mac地址
            boolean isOwn = false;
            for (int i = 0; i < devices.size(); i++) {
                if (!devices.get(i).getAddress().equals(connected)) {
                    continue;
                } else {
                    isOwn = true;
                    break;
                }
            }

            if (isOwn) {
                LogUtils.debug(TAG, "get current connect own device " + connected);
                connected = connectedAddress;
            } else {
                LogUtils.debug(TAG, "get current connect not own device " + devices.get(0).getAddress());
                connected = devices.get(0).getAddress();
            }
        } else {
            LogUtils.debug(TAG, "get current connect device2 " + connected);
        }

        return connected;
    }

    /**
     * 返回最后事件对象
     */
    public BleEvent getLastEvent() {
        return lastEvent;
    }

    /**
     * 是否连接设备
     */
    public boolean isDeviceConnected() {
        // Connected means the library check passes and some address is known; an empty address
        // counts as not connected.
        if (com.blakequ.bluetooth_manager_lib.util.a.a(this).b()) {
            return !StringUtils.isEmpty(getConnectedAddress());
        } else {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other components use startService with an action string.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed for both onEventMainThread handlers; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        LogUtils.info(TAG, TAG + " onCreate");
        instance = this;
        statCache = new StatsCalculator();

        // The library's global setting is applied before the manager instance is obtained.
        com.blakequ.bluetooth_manager_lib.a.a(
                new com.blakequ.bluetooth_manager_lib.b.a()
                        .a(false).a());
        bluetoothManager = com.blakequ.bluetooth_manager_lib.a.a(this);
        bluetoothManager.a(gattCallback);
        bluetoothManager.d("0000aa20-0000-1000-8000-00805f9b34fb");

        // 创建连接监听
        bluetoothManager.a(new com.blakequ.bluetooth_manager_lib.connect.e() {

            @Override
            public void a(String address, ConnectState state) {
                sendConnectBroadcast(state, null, address);
                if (state == ConnectState.CONNECTED) {
                    connectPending = false;
                    connectedAddress = address;
                } else {
                    connectedAddress = "";
                }
            }
        });

        // 初始化算法
        algorithmManager = AlgorithmManager.getInstance(this.getApplicationContext());
        // After a successful algorithm update the last six stored readings are replayed so the new
        // algorithm has recent history.
        algorithmManager.setListener(new AlgorithmListener() {

            @Override
            public void onResult(boolean result) {
                if (result) { // 算法更新成功后重新装载数据
                    LogUtils.debug(TAG, "add 6 data to queue");
                    reloadOfflineData();
                }
            }
        });

        // 初始化通知类
        notifier = NoticeHelper.getInstance();
        dataDao = MainApplication.getInstance().getDiaperRecordDao();
        comfortDao = MainApplication.getInstance().getComfortAvgDao();
        remoteSyncManager = new RemoteSyncManager(this);
        // A heartbeat with non-zero user and baby IDs from a user other than the stored id starts
        // sync. A timeout that succeeded stops sync, and a failed one starts it.
        remoteSyncManager.setListener(new MqttTaskListener() {
            @Override
            public void onMessage(String topic, MqttMessage message) {
                HeartbeatMsg msg = HeartbeatMsg.jsonToMessage(new String(message.getPayload()));
                if(msg != null) {
                    if(msg.getUserId() != 0 && msg.getBabyId() != 0) {
                        int id = PrefsUtils.get(getApplicationContext(), "id", 0);
                        if(msg.getUserId() != id) {
                            remoteSyncManager.startSync();
                        }
                    }
                }
            }

            @Override
            public void onTimeout(String topic, boolean success) {
                if(success) {
                    remoteSyncManager.stopSync();
                } else {
                    remoteSyncManager.startSync();
                }
            }

            @Override
            public void onConnectionLost(Throwable cause) {

            }
        });
        // baby_id 0 leaves baby null, so saveData and logRecord do nothing until an
        // UPDATE_BABY_INFO event supplies one.
        int babyId = PrefsUtils.get(this.getApplicationContext(), "baby_id", 0);
        if (babyId != 0) {
            baby = MainApplication.getInstance().getBaby(babyId);
        }
        // The wear-time preference is reset on each service creation, and UPDATE_NOTICE_TIME tells
        // listeners to re-read it.
        PrefsUtils.put(this.getApplicationContext(), "time", 0);
        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.UPDATE_NOTICE_TIME));

        // 启动服务在开屏时自动连接设备
        screenWatcher = new ScreenStateObserver(this);
        screenWatcher.startObserver(new ScreenStateObserver.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                AppConfig.isScreenOn = true;
                String address = PrefsUtils.getString(getApplicationContext(),
                        "mac_address");
                // Turning the screen on reconnects the bound device when it is not connected,
                // unless remote mode is on, through the same path as an explicit connect intent.
                if (!StringUtils.isEmpty(address) && !isDeviceConnected()) { // 未连接时要重连蓝牙
                    if (!AppConfig.isRemoteMode) {
                        logRecord("9*open screen*start connect device " + address);
                        LogUtils.info(TAG, "open screen and connect device " + address);
                        handleAction("com.calbenex.blutooth.le.ACTION_BLE_CONNECT", address);
                    }
                }
            }

            @Override
            public void onScreenOff() {
                AppConfig.isScreenOn = false;
            }

            @Override
            public void onUserPresent() {
                EventBus.getDefault().post(new RefreshEvent(
                        RefreshEvent.Type.REFRESH_STAT_DATA_RESUME));
            }
        });
        logRecord("1*start app");

        // 自动配对设备
        String macAddress = PrefsUtils.getString(getApplicationContext(), "mac_address");
        // With no bound device the scanner tries to bind one automatically.
        if (StringUtils.isEmpty(macAddress)) {
            BluetoothScanner.getInstance(this).autoBind();
        }

        // 上传算法条件
        RequestHelper.sendAlgorCondition(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogUtils.info(TAG, TAG + " onDestroy");

        bluetoothManager.f(); // 释放连接设备
        // Destroying the service starts it again with the startup action, which reconnects the
        // saved device if Bluetooth allows it.
        startService(getApplicationContext(), "com.calbenex.blutooth.le.ACTION_BLE_STATE"); // 重新启动服务
        if (screenWatcher != null) {
            screenWatcher.stopObserver();
        }
        logRecord("2*exit app");
    }

    // 接收EventBus消息
    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            // Cases that return skip the final unsubscribeAll. Only UPDATE_BABY_INFO without a
            // valid baby and UPDATE_FAMILY with count 2 or 10 break out and reach it.
            switch (event.type) {
                case UPDATE_BABY_INFO:
                    BabyEntity baby = (BabyEntity) event.data;
                    // A baby with id > 0 is kept. A null baby or id <= 0 clears it and falls
                    // through to unsubscribeAll.
                    if (baby != null && baby.getId() > 0) {
                        this.baby = baby;
                        return;
                    }
                    this.baby = null;
                    break;
                case USER_SWITCH: // 用户切换完成
                    dataDao = MainApplication.getInstance().getDiaperRecordDao();

                    // 重新绑定数据统计
                    if (statCache != null) {
                        statCache.rebindDaos();
                    }

                    // For USER_SWITCH, event.count carries the new baby id. Only a change from the
                    // stored baby_id moves remote sync to a new topic and stops it; relations are
                    // reloaded in every case.
                    int newBabyId = event.count;
                    if (newBabyId != PrefsUtils.get(this, "baby_id", 0)) {
                        remoteSyncManager.changeTopic(remoteSyncManager.buildIdKey(newBabyId));
                        remoteSyncManager.stopSync();
                    }
                    remoteSyncManager.loadRelation();
                    return;

                case UPDATE_FAMILY: // 家庭关系改变

                    dataDao = MainApplication.getInstance().getDiaperRecordDao();

                    // 重新绑定数据统计
                    if (statCache != null) {
                        statCache.rebindDaos();
                    }

                    remoteSyncManager.loadRelation();
                    // Only counts 2 and 10 go on to unsubscribe from every topic; other family
                    // changes end after the reload.
                    if (event.count != 2 && event.count != 10) {
                        return;
                    }
                    LogUtils.info(TAG, "unsubscribe all message");
                    break;

                case SYNC_TIMES_DATA:
                    SendMsgEntity msg = (SendMsgEntity) event.data;
                    int version = MainApplication.getInstance().getPersonConfigDao()
                            .getVersion(); // 当前版本
                    LogUtils.info(TAG, "receive sync times data msg " + msg + " localversion:" + version);
                    // An upload starts when the message content differs from the local version as
                    // text, for example content "5" against local 4.
                    if (!msg.getContent().equals(String.valueOf(version))) {
                        SynchService.startAction(this, "upload");
                    }
                    return;

                case REMOTE_SCREEN:
                    // Count 1 turns the remote screen off: unsubscribe, stop sync and disconnect
                    // the bound device. Any other count reconnects if needed and subscribes.
                    boolean isDisable = (event.count == 1);
                    String address = PrefsUtils.get(this, "mac_address", "");
                    if (isDisable) {
                        remoteSyncManager.unsubscribeTopic();
                        remoteSyncManager.stopSync();
                        disconnectDevice(address);
                    } else {
                        if (!isDeviceConnected()) {
                            connectDevice(address);
                        }
                        remoteSyncManager.subscribe();
                    }
                    return;

                default:
                    return;
            }
            remoteSyncManager.unsubscribeAll();
        }
    }

    public void onEventMainThread(NetStateHolder event) {
        // Each network-state event with the network available starts an upload, resends the
        // algorithm conditions and uploads unsent messages; without a network nothing happens.
        if (NetStateUtils.isNetworkAvailable(this)) {
            SynchService.startAction(this, "upload"); // 开始同步
            RequestHelper.sendAlgorCondition(this, this);

            MsgUtils.getInstance().uploadUnsentMsgs();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info(TAG, TAG + " onStart");

        // A null intent does nothing here. An intent without an action acts as the startup action,
        // and only ACTION_BLE_CONNECT passes the address extra on.
        if (intent != null) {
            String action = intent.getAction();
            LogUtils.info(TAG, TAG + " onStart " + action + " isLogin:"
                    + MainApplication.isActive());

            if (action != null) {

                if (action.equals("com.calbenex.blutooth.le.ACTION_BLE_CONNECT")) {
                    handleAction(action, intent.getStringExtra("address"));
                } else {
                    handleAction(action, null);
                }
            } else {
                handleAction("com.calbenex.blutooth.le.ACTION_BLE_STATE", null);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bluetoothManager.f(); // 断开所有蓝牙连接
        return super.onUnbind(intent);
    }

    private void onDisconnectNotify() {
        // The alert fires only when the count equals the limit, and only when the phone is neither
        // silent nor muted and notices are enabled. With a limit of 3 the third NORMAL broadcast
        // alerts; later ones stay silent until a CONNECTED broadcast resets the count.
        noticeCount++;

        if (noticeCount == AppConfig.disconnectLimit && !NoticeHelper.isSilentMode(this)
                && !NoticeHelper.isMuteMode(this) && NoticeHelper.isNoticeEnabled(this)) { // 断开次数达到上限则提示，如果是静音模式则不提示
            EventBus.getDefault().post(
                    new RefreshEvent(RefreshEvent.Type.BLE_DISCONNECTED));
            notifier.showNotification(getString(R.string.main_ble_disconnected),
                    23, AppConfig.launchFlagDisconnected);
        }
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Cleared on every state change; onCharacteristicChanged or the connection listener
            // sets it again.
            connectedAddress = "";
            // A successful change to connected subscribes remote sync. A successful disconnect or
            // any GATT error logs the status and unsubscribes the topic.
            if (status == BluetoothGatt.GATT_SUCCESS) { // 连接成功
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // 记录连接状态
                    logRecord("8*connected device*"
                            + gatt.getDevice()
                            .getAddress());
                    remoteSyncManager.subscribe();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // 记录连接状态
                    logRecord("6*bluetooth disconnect*DISCONNECTED*"
                            + "BLE close or disconnect():gattStatus="
                            + com.blakequ.bluetooth_manager_lib.connect.f
                            .a(status)
                            + ", newStatus="
                            + (newState == BluetoothProfile.STATE_CONNECTED ? "CONNECTED"
                            : "DISCONNECTED")
                            + ", mac:"
                            + gatt.getDevice().getAddress());

                    remoteSyncManager.unsubscribeTopic();
                }

            } else { // 失败或自动断开
                // 记录连接状态
                logRecord("6*bluetooth disconnect*GATT_ERROR*"
                        + "connect error or auto disconnect:gattStatus="
                        + com.blakequ.bluetooth_manager_lib.connect.f.a(status)
                        + ", newStatus="
                        + (newState == BluetoothProfile.STATE_CONNECTED ? "CONNECTED"
                        : "DISCONNECTED")
                        + ", mac:"
                        + gatt.getDevice().getAddress());

                remoteSyncManager.unsubscribeTopic();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // 发送配对信息
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.debug(TAG, "Start Gatt write pair code ");

                BluetoothGattService gattService = gatt.getService(UUID.fromString("0000aa20-0000-1000-8000-00805f9b34fb"));
                if (gattService == null) {
                    LogUtils.error(TAG, "Fail to get service uuid :0000aa20-0000-1000-8000-00805f9b34fb");
                    Message message = new Message();
                    message.what = 1;
                    message.obj = gatt.getDevice().getAddress();
                    handler.sendMessageDelayed(message, 15 * 1000);
                }
                // 写入配对码
                writePairCode();
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Pair and version values are stored only from successful reads; the pending
                // disconnect is cancelled for any read result.
                handleCharacteristicData(characteristic);
            }

            // remove disconnect timeout
            handler.removeMessages(1);

            if (characteristic.getUuid().toString()
                    .equals("0000aa23-0000-1000-8000-00805f9b34fb")) {
                // A failed time read leaves hasError false, so configuration goes ahead without a
                // time write. A successful read writes the time only when the drift is ten minutes
                // or more.
                boolean hasError = false;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    long adTime = SensorDecoder.convertTime(characteristic.getValue());
                    LogUtils.debug(TAG, "onCharacteristicRead time data:"
                            + com.blakequ.bluetooth_manager_lib.util.b.a(characteristic.getValue()) + " time:"
                            + DateUtils.formatDateTime(adTime));

                    hasError = (Math.abs(System.currentTimeMillis() - adTime) >= timeoutMillis); // 时间不一致
                    if (hasError) {
                        logRecord("11*write time*device upload error time "
                                + DateUtils.formatDateTime(adTime)
                                + " data:" + com.blakequ.bluetooth_manager_lib.util.b.a(characteristic.getValue()));
                    }
                }

                // 上传时间
                LogUtils.debug(TAG, "Start Gatt read and write config");
                configureGatt(gatt, hasError);
            }
        }

        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Every notification counts as a CONNECTED data broadcast. The address is set first so
            // getConnectedAddress reports this device while the reading is handled.
            connectedAddress = gatt.getDevice().getAddress();
            sendConnectBroadcast(ConnectState.CONNECTED, characteristic, gatt.getDevice().getAddress());
        }

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            // remove disconnect timeout
            handler.removeMessages(1);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().toString().equals("0000aa24-0000-1000-8000-00805f9b34fb")) {
                    LogUtils.debug(TAG, "Start Gatt readTime time");
                    if (!readTimeCharacteristic(gatt)) {
                        LogUtils.debug(TAG, "Start Gatt read and write config");
                        configureGatt(gatt, true);
                    }
                }
            }
        }
    };
}
